/*
 * Sets a ListView's height to the sum of its measured rows plus the dividers between them.
 */
package com.norletix.www.kouyuxiu.tools;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * ListView工具类
 *
 */
public class ListViewTool {

	/**
	 * 根据所有子项的高度设置ListView的高度,使其嵌套在ScrollView中时能完整显示
	 * @param listView
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null) {
			return;
		}
		int totalHeight = 0;
		// 按ListView自己的宽度测量子项,文字折行后的高度才准确
		int widthSpec = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.EXACTLY);
		for (int i = 0; i < adapter.getCount(); i++) {
			View item = adapter.getView(i, null, listView);
			// A height spec of 0 is UNSPECIFIED, so each row reports its full natural height.
			item.measure(widthSpec, 0);
			totalHeight += item.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Dividers sit only between rows: three 50-pixel rows with 2-pixel dividers give 150 + 2 ×
		// 2 = 154.
		params.height = totalHeight + listView.getDividerHeight() * (adapter.getCount() - 1);
		listView.setLayoutParams(params);
	}
}
