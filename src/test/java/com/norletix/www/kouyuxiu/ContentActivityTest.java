/*
 * Drives the lesson page: showing the lesson text, playing and pausing its audio, moving to the
 * next lesson, recording with a one-second minimum and a timeout, uploading a recording and
 * reporting each upload failure. Each test reaches the page through the home page and the stage 1
 * list, so the stage data is downloaded first and lesson ids run from 101 to 110.
 */
package com.norletix.www.kouyuxiu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.norletix.www.kouyuxiu.db.UserProgressModel;
import com.norletix.www.kouyuxiu.tools.FileManager;
import com.norletix.www.kouyuxiu.tools.TimeoutChecker;
import com.norletix.www.kouyuxiu.tools.UserConfigDatas;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;

public class ContentActivityTest extends AppTestBase {

	/**
	 * Position counts from 0 within stage 1, so position 8 opens lesson 109.
	 */
	static ContentActivity openLesson(int position) throws Exception {
		return (ContentActivity) clickLesson(openStage(startHome(), 1), position);
	}

	static String text(View page, int id) {
		return ((TextView) page.findViewById(id)).getText().toString();
	}

	/**
	 * Writes the recording file that listening and uploading read; its bytes start with the AMR
	 * file header. The record_audio folder must already exist, which the home page creates on
	 * launch, since FileOutputStream creates no folders.
	 */
	static void putRecording() throws Exception {
		FileOutputStream out = new FileOutputStream(FileManager.getPath("record_audio/", "record.amr"));
		out.write(new byte[] { '#', '!', 'A', 'M', 'R', '\n', 1, 2, 3 });
		out.close();
	}

	@Test
	public void lessonPageShowsTextPlaysAndMovesOn() throws Exception {
		ContentActivity page = openLesson(8);
		View root = page.getWindow().getDecorView();
		assertEquals(FileManager.getFileContents("lesson_datas/", "109.txt"), text(root, R.id.main_content));
		// Lesson 109 is the 9th of the stage's 10 lessons.
		assertEquals("9 / 10", text(root, R.id.guanka_title));

		View play = page.findViewById(R.id.btn_org_play);
		View pause = page.findViewById(R.id.btn_org_pause);
		SeekBar progress = (SeekBar) page.findViewById(R.id.seekBar_s);
		play.performClick();
		assertEquals(View.VISIBLE, pause.getVisibility());
		assertEquals(View.INVISIBLE, play.getVisibility());
		// Advancing the looper clock one second lets the periodic progress updates run; the bar's
		// maximum is the 5000 ms duration registered in setUp.
		Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		waitFor(() -> progress.getMax() == 5000 && progress.getProgress() > 0);
		pause.performClick();
		assertEquals(View.VISIBLE, play.getVisibility());
		assertEquals(View.INVISIBLE, pause.getVisibility());

		// Next finishes this page and starts lesson 110; on the last lesson it only shows a toast.
		page.findViewById(R.id.btn_next).performClick();
		assertTrue(page.isFinishing());
		ContentActivity next = (ContentActivity) follow(page);
		assertEquals(110, next.getIntent().getIntExtra("lessonid", 0));
		assertEquals("10 / 10", text(next.getWindow().getDecorView(), R.id.guanka_title));
		next.findViewById(R.id.btn_next).performClick();
		assertEquals("已是最后一课!", ShadowToast.getTextOfLatestToast());
		next.findViewById(R.id.btn_back).performClick();
		assertTrue(next.isFinishing());
	}

	/**
	 * Sends a single touch with the given action at 0, 0.
	 */
	private static void touch(View view, int action) {
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, 0, 0));
	}

	@Test
	public void recordingNeedsOneSecondAndTimesOut() throws Exception {
		ContentActivity page = openLesson(0);
		View record = page.findViewById(R.id.main_luyin);
		View listen = page.findViewById(R.id.main_shiting);
		View upload = page.findViewById(R.id.main_upload);
		// An immediate release counts as too short and leaves the listen button hidden.
		touch(record, MotionEvent.ACTION_DOWN);
		touch(record, MotionEvent.ACTION_UP);
		assertEquals("录音时间太短!", ShadowToast.getTextOfLatestToast());
		assertEquals(View.INVISIBLE, listen.getVisibility());

		touch(record, MotionEvent.ACTION_DOWN);
		// A real 1100 ms hold passes the one-second minimum, after which listen and upload appear.
		Thread.sleep(1100);
		touch(record, MotionEvent.ACTION_UP);
		assertEquals(View.VISIBLE, listen.getVisibility());
		assertEquals(View.VISIBLE, upload.getVisibility());
		putRecording();
		listen.performClick();

		// timeoutChecker is private, so reflection reaches it; a timeline of 1 makes the next
		// press time out quickly.
		Field checker = ContentActivity.class.getDeclaredField("timeoutChecker");
		checker.setAccessible(true);
		((TimeoutChecker) checker.get(page)).setTimeline(1);
		touch(record, MotionEvent.ACTION_DOWN);
		waitFor(() -> "录音已超时!".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void uploadStoresRecordingAndShowsIt() throws Exception {
		ContentActivity page = openLesson(0);
		// 别的应用发来的同名广播不被接收:不标记完成,缺少 flag 也不出错
		PackageInfo other = new PackageInfo();
		other.packageName = "com.example.other";
		other.applicationInfo = new ApplicationInfo();
		other.applicationInfo.packageName = other.packageName;
		// Installing a package lets createPackageContext return a context for it, so both
		// broadcasts come from another app.
		shadowOf(page.getPackageManager()).installPackage(other);
		Context otherApp = page.createPackageContext(other.packageName, 0);
		otherApp.sendBroadcast(new Intent("com.norletix.receiver.CONTENTRECEIVER").putExtra("flag", "upload_ok"));
		otherApp.sendBroadcast(new Intent("com.norletix.receiver.CONTENTRECEIVER"));
		// A condition that is always true drains the looper once, so any delivered broadcast is
		// handled before the check.
		waitFor(() -> true);
		assertFalse(new UserProgressModel(page).isUploaded(101));

		putRecording();
		page.findViewById(R.id.main_upload).performClick();
		assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.loading_dialog));
		waitFor(() -> "录音上传完毕!".equals(ShadowToast.getTextOfLatestToast()));
		// Success marks lesson 101 uploaded, hides upload, keeps a copy named by lesson id and
		// shows the local recording with a time precise to the second.
		assertTrue(new UserProgressModel(page).isUploaded(101));
		assertEquals(View.GONE, page.findViewById(R.id.main_upload).getVisibility());
		assertTrue(FileManager.isExists("record_audio_saved/101.amr"));
		assertEquals(View.VISIBLE, page.findViewById(R.id.my_local_audio_layout).getVisibility());
		assertTrue(text(page.getWindow().getDecorView(), R.id.pub_time).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
		assertNotNull(((ImageView) page.findViewById(R.id.tx_my)).getDrawable());
		page.findViewById(R.id.main_play).performClick();
		ListView others = (ListView) page.findViewById(R.id.newest_record);
		// The other users' list then holds the one recording just uploaded.
		waitFor(() -> others.getAdapter() != null && others.getAdapter().getCount() == 1);
		// Record 1 is the first stored on the server; its file name must carry the expected
		// prefix.
		assertTrue(((String) server.record(1, "audiofile")).startsWith("record_@_anonymous_@_02-00-00-00-00-00_@_"));
	}

	@Test
	public void uploadErrorsAreToasted() throws Exception {
		ContentActivity page = openLesson(0);
		View upload = page.findViewById(R.id.main_upload);
		// No recording has been written yet, so this reports a missing file.
		upload.performClick();
		waitFor(() -> "录音文件不存在!".equals(ShadowToast.getTextOfLatestToast()));

		putRecording();
		new UserConfigDatas(page).save("ftp_host", "127.0.0.2");
		upload.performClick();
		waitFor(() -> "录音上传失败_3!".equals(ShadowToast.getTextOfLatestToast()));

		new UserConfigDatas(page).save("ftp_host", "127.0.0.1");
		server.acceptUploads = false;
		// The expected text matches the previous step, so the reset makes the wait pass only on a
		// new toast.
		ShadowToast.reset();
		putRecording();
		upload.performClick();
		waitFor(() -> "录音上传失败_3!".equals(ShadowToast.getTextOfLatestToast()));
		ShadowToast.reset();

		server.acceptUploads = true;
		// With only acceptRecords off, the reported failure number becomes 1.
		server.acceptRecords = false;
		putRecording();
		upload.performClick();
		waitFor(() -> "录音上传失败_1!".equals(ShadowToast.getTextOfLatestToast()));

		noNetwork();
		upload.performClick();
		waitFor(() -> "请检查您的网络连接!".equals(ShadowToast.getTextOfLatestToast()));
	}
}
