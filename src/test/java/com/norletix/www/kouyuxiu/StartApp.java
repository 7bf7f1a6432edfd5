/*
 * Prints what the home screen shows: its title, the introduction text, then one line per grid
 * cell, built through the grid's adapter, saying whether that cell contains the unlock button.
 */
package com.norletix.www.kouyuxiu;

import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;

/**
 * 启动器(不在普通测试中运行):先启动服务器替身,再像系统启动器一样启动应用,打印首页显示的内容。
 * mvn test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
public class StartApp extends AppTestBase {

	@Test
	public void start() throws Exception {
		HomeActivity home = startHome();
		System.out.println("==== " + home.getTitle() + " ====");
		System.out.println(((TextView) home.findViewById(R.id.app_introduce)).getText());
		GridView grid = (GridView) home.findViewById(R.id.gridview);
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			// A null convertView gives the adapter no view to reuse, so every cell is built anew.
			View view = grid.getAdapter().getView(i, null, grid);
			boolean unlocked = view.findViewById(R.id.my_btn_unlock) != null;
			System.out.println("第" + (i + 1) + "关: " + (unlocked ? "已解锁" : "未解锁"));
		}
	}
}
