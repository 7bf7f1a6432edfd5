package com.norletix.www.kouyuxiu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.norletix.www.kouyuxiu.tools.FileManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

public class HomeActivityTest extends AppTestBase {

	@Test
	public void launcherOpensHomeWithStagesAndFolders() throws Exception {
		HomeActivity home = startHome();
		assertEquals(home.getString(R.string.app_introduce),
				((TextView) home.findViewById(R.id.app_introduce)).getText().toString());
		GridView grid = (GridView) home.findViewById(R.id.gridview);
		assertEquals(6, grid.getAdapter().getCount());
		for (int i = 0; i < 6; i++) {
			View view = grid.getAdapter().getView(i, null, grid);
			Button button = (Button) view.findViewById(i == 0 ? R.id.my_btn_unlock : R.id.my_btn_lock);
			assertEquals(String.valueOf(i + 1), button.getText().toString());
		}
		for (String dir : new String[] { "lesson_datas", "record_audio", "record_audio_saved", "avatar", "temp", "user_audios" }) {
			assertTrue(dir, new File(FileManager.getPath(dir, null)).isDirectory());
		}
		home.onBackPressed();
		assertEquals("再按一次退出应用", ShadowToast.getTextOfLatestToast());
		assertFalse(home.isFinishing());
		home.onBackPressed();
		assertTrue(home.isFinishing());
	}
}
