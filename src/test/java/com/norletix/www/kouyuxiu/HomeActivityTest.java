/*
 * Checks the home page and stage loading: on launch the grid holds six stages with only the first
 * unlocked and the storage folders exist; a locked stage refuses to open; the first visit
 * downloads and unpacks a stage while later visits read the local database; server and network
 * failures are toasted; finishing all ten lessons unlocks stage 2. It also checks that ZipTool
 * rejects a file that is not a zip.
 */
package com.norletix.www.kouyuxiu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.norletix.www.kouyuxiu.db.UserProgressModel;
import com.norletix.www.kouyuxiu.tools.FileManager;
import com.norletix.www.kouyuxiu.tools.ZipTool;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;

public class HomeActivityTest extends AppTestBase {

	@Test
	public void launcherOpensHomeWithStagesAndFolders() throws Exception {
		HomeActivity home = startHome();
		assertEquals(home.getString(R.string.app_introduce),
				((TextView) home.findViewById(R.id.app_introduce)).getText().toString());
		assertEquals(6, ((GridView) home.findViewById(R.id.gridview)).getAdapter().getCount());
		for (int i = 0; i < 6; i++) {
			// On a fresh install only stage 1 is unlocked.
			assertEquals(i == 0, isUnlocked(home, i + 1));
		}
		for (String dir : new String[] { "lesson_datas", "record_audio", "record_audio_saved", "avatar", "temp", "user_audios" }) {
			assertTrue(dir, new File(FileManager.getPath(dir, null)).isDirectory());
		}
		// The first back press only warns; the second finishes the page.
		home.onBackPressed();
		assertEquals("再按一次退出应用", ShadowToast.getTextOfLatestToast());
		assertFalse(home.isFinishing());
		home.onBackPressed();
		assertTrue(home.isFinishing());
	}

	/**
	 * Builds a fresh grid cell for the stage and reads its state from which button id it holds;
	 * its label must be the stage number, e.g. "2" for stage 2.
	 */
	private static boolean isUnlocked(HomeActivity home, int stage) {
		GridView grid = (GridView) home.findViewById(R.id.gridview);
		View view = grid.getAdapter().getView(stage - 1, null, grid);
		Button button = (Button) view.findViewById(R.id.my_btn_unlock);
		if (button == null) {
			button = (Button) view.findViewById(R.id.my_btn_lock);
		}
		assertEquals(String.valueOf(stage), button.getText().toString());
		return button.getId() == R.id.my_btn_unlock;
	}

	@Test
	public void lockedStageAsksToPassThePreviousOne() throws Exception {
		HomeActivity home = startHome();
		clickStage(home, 2);
		assertEquals("请先通过第1关!", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(home).getNextStartedActivity());
	}

	@Test
	public void stageDownloadsOnceThenOpensFromDatabase() throws Exception {
		HomeActivity home = startHome();
		ListActivity list = openStage(home, 1);
		// The download shows a progress dialog.
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		// Lessons 101 and 110 are the first and last of stage 1; the zip is gone from temp after
		// unpacking.
		assertTrue(FileManager.isExists("lesson_datas/101.txt") && FileManager.isExists("lesson_datas/110.mp3"));
		assertFalse(FileManager.isExists("temp/1.zip"));
		ListView lessons = (ListView) list.findViewById(R.id.lesson_list);
		assertEquals(10, lessons.getAdapter().getCount());
		View row = lessons.getAdapter().getView(0, null, lessons);
		assertEquals("Lesson 1 Greetings", ((TextView) row.findViewById(R.id.lesson_title)).getText().toString());
		assertEquals("未完成", ((TextView) row.findViewById(R.id.lesson_finish)).getText().toString());
		// 第二次进入只读数据库:服务器停掉也能打开
		server.stopHttp();
		// finally restarts HTTP even when the assertion fails, so later steps see a running
		// server.
		try {
			assertNotNull(openStage(home, 1));
		} finally {
			server.startHttp();
		}
	}

	@Test
	public void stageWithoutServerOrNetworkShowsError() throws Exception {
		HomeActivity home = startHome();
		server.stopHttp();
		try {
			clickStage(home, 1);
			waitFor(() -> "获取课程列表数据失败!".equals(ShadowToast.getTextOfLatestToast()));
			// The progress dialog is closed again after the failure.
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
		} finally {
			server.startHttp();
		}
		noNetwork();
		clickStage(home, 1);
		waitFor(() -> "请检查您的网络连接!".equals(ShadowToast.getTextOfLatestToast()));
		// No list page was started for either failure.
		assertNull(shadowOf(home).getNextStartedActivity());
	}

	@Test
	public void finishingTenLessonsUnlocksTheNextStage() throws Exception {
		// The controller is kept so the page can be paused and resumed; that pause and resume is
		// what brings the new progress onto the grid here.
		ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class, launcherIntent()).setup();
		HomeActivity home = controller.get();
		openStage(home, 1);
		UserProgressModel progress = new UserProgressModel(home);
		// Ids 101 to 110 are all ten lessons of stage 1.
		for (int lessonid = 101; lessonid <= 110; lessonid++) {
			progress.setLessonOver(lessonid);
		}
		controller.pause().resume();
		assertTrue(isUnlocked(home, 2));
		assertFalse(isUnlocked(home, 3));
		ListActivity list = openStage(home, 2);
		// The server's stage 2 holds two lessons.
		assertEquals(2, ((ListView) list.findViewById(R.id.lesson_list)).getAdapter().getCount());
	}

	@Test
	public void unZipRejectsABadFile() throws Exception {
		File bad = new File(FileManager.getPath("temp/", "bad.zip"));
		// setUp wiped the storage root and no page ran in this test, so temp must be created
		// first.
		bad.getParentFile().mkdirs();
		FileWriter writer = new FileWriter(bad);
		writer.write("not a zip");
		writer.close();
		// The IOException from opening a non-zip file makes unZip return false.
		assertFalse(ZipTool.unZip(bad.getPath(), FileManager.getPath("lesson_datas/", null)));
	}
}
