/*
 * Checks the lesson list: tapping a row opens that lesson and records its position, a lesson whose
 * files are missing is refused with a toast, back closes the list, and a lesson marked finished in
 * the database shows as finished.
 */
package com.norletix.www.kouyuxiu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.TextView;

import com.norletix.www.kouyuxiu.db.UserProgressModel;
import com.norletix.www.kouyuxiu.tools.FileManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ListActivityTest extends AppTestBase {

	@Test
	public void lessonListOpensLessonsAndGoesBack() throws Exception {
		HomeActivity home = startHome();
		ListActivity list = openStage(home, 1);
		ContentActivity content = (ContentActivity) clickLesson(list, 2);
		// Position 2 opens lesson 103 and sets the static lessonProgress to 3, one more than the
		// position.
		assertEquals(103, content.getIntent().getIntExtra("lessonid", 0));
		assertEquals(3, KouYuXiuApplication.lessonProgress);

		// With lesson 104's audio gone, tapping position 3 toasts and opens nothing.
		FileManager.deleteFile("lesson_datas/", "104.mp3");
		((ListView) list.findViewById(R.id.lesson_list)).performItemClick(null, 3, 3);
		assertEquals("课程数据丢失或损坏,请重新安装应用再进行操作!", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(list).getNextStartedActivity());

		list.findViewById(R.id.btn_back).performClick();
		assertTrue(list.isFinishing());
	}

	@Test
	public void finishedLessonShowsAsFinished() throws Exception {
		HomeActivity home = startHome();
		openStage(home, 1);
		new UserProgressModel(home).setLessonOver(101);
		// Reopening builds new rows from the database.
		ListActivity list = openStage(home, 1);
		ListView lessons = (ListView) list.findViewById(R.id.lesson_list);
		TextView finish = (TextView) lessons.getAdapter().getView(0, null, lessons).findViewById(R.id.lesson_finish);
		assertEquals("已完成", finish.getText().toString());
	}
}
