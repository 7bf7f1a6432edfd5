/*
 * Tests the list of other users' recordings under a lesson: the empty and error hints, rows filled
 * from recordings uploaded through the app itself, playback that downloads a recording once and
 * then plays it from the local cache, and ding and cai votes that count once per recording and are
 * refused without a network. Helpers open lesson pages from a stage 1 list and wait for the list
 * or hint to settle.
 */
package com.norletix.www.kouyuxiu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norletix.www.kouyuxiu.db.UserAudiosModel;
import com.norletix.www.kouyuxiu.db.UserDingCaiModel;
import com.norletix.www.kouyuxiu.logic.UserRecordDatasAdapter;
import com.norletix.www.kouyuxiu.tools.FileManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

public class RecordsTest extends AppTestBase {

	/** 通过应用自己的上传,在服务器替身上存下第 position 课的一条录音 */
	private static void upload(ListActivity list, int position) throws Exception {
		ContentActivity page = (ContentActivity) clickLesson(list, position);
		ContentActivityTest.putRecording();
		page.findViewById(R.id.main_upload).performClick();
		waitFor(() -> "录音上传完毕!".equals(ShadowToast.getTextOfLatestToast()));
		// Later waits may look for the same toast text, so it is cleared here.
		ShadowToast.reset();
	}

	private static void hint(ContentActivity page, String text) throws Exception {
		View hint = page.findViewById(R.id.no_user_upload);
		// The hint shows once loading ends, and the spinner must be gone by then.
		waitFor(() -> hint.getVisibility() == View.VISIBLE);
		assertEquals(text, ContentActivityTest.text(page.getWindow().getDecorView(), R.id.no_user_upload));
		assertEquals(View.GONE, page.findViewById(R.id.progressBar1).getVisibility());
	}

	/** 打开课程页,等网友录音列表显示出全部 rows 行,且列表至少和各行加起来一样高 */
	private static ListView others(ListActivity list, int position, int rows) throws Exception {
		ContentActivity page = (ContentActivity) clickLesson(list, position);
		ListView others = (ListView) page.findViewById(R.id.newest_record);
		// Waiting until no layout is pending ensures the rows exist as child views before they are
		// counted and measured.
		waitFor(() -> others.getAdapter() != null && others.getAdapter().getCount() == rows && !others.isLayoutRequested());
		// A child per row means the list is tall enough to show every row at once.
		assertEquals(rows, others.getChildCount());
		int height = 0;
		for (int i = 0; i < rows; i++) {
			height += others.getChildAt(i).getHeight();
		}
		assertTrue(others.getHeight() >= height);
		assertEquals(View.GONE, page.findViewById(R.id.no_user_upload).getVisibility());
		return others;
	}

	/**
	 * The view must be laid out, since createBitmap rejects a zero width or height.
	 */
	private static Bitmap draw(View view) {
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	/**
	 * Each vote button's text is its count.
	 */
	private static String count(ListView others, int row, int button) {
		return ((TextView) others.getChildAt(row).findViewById(button)).getText().toString();
	}

	@Test
	public void othersRecordingsAreListedAndPlayedFromCache() throws Exception {
		ListActivity list = openStage(startHome(), 1);
		// Before any upload the lesson shows the empty hint.
		hint((ContentActivity) clickLesson(list, 0), "本课程尚未有网友上传录音,快来上传吧!");
		upload(list, 0);
		ListView others = others(list, 0, 1);
		View row = others.getChildAt(0);
		// Row times show minutes but no seconds.
		assertTrue(ContentActivityTest.text(row, R.id.audio_uptime).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
		assertEquals("0", count(others, 0, R.id.btn_ding));
		assertEquals("0", count(others, 0, R.id.btn_cai));
		waitFor(() -> ((ImageView) row.findViewById(R.id.tx_list)).getDrawable() != null);

		View play = row.findViewById(R.id.user_play_record_button);
		play.performClick();
		// The first play downloads recording 1 into user_audios/1.amr and marks it downloaded.
		waitFor(() -> new UserAudiosModel(list).isDownloaded(1));
		assertTrue(FileManager.isExists("user_audios/1.amr"));
		// myMediaPlayer is private, so reflection reads the adapter's current player.
		Field player = UserRecordDatasAdapter.class.getDeclaredField("myMediaPlayer");
		player.setAccessible(true);
		waitFor(() -> player.get(others.getAdapter()) != null);
		MediaPlayer first = (MediaPlayer) player.get(others.getAdapter());
		// With HTTP stopped, a second play can only succeed from the cached file.
		server.stopHttp();
		try {
			play.performClick();
			waitFor(() -> true);
			assertNotEquals("录音加载失败!", ShadowToast.getTextOfLatestToast());
			// 再次播放前释放上一次的播放器
			assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
			// Once the cached file is deleted too, loading fails.
			FileManager.deleteFile("user_audios/", "1.amr");
			play.performClick();
			waitFor(() -> "录音加载失败!".equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			server.startHttp();
		}
	}

	@Test
	public void recordListErrorsAreShown() throws Exception {
		ListActivity list = openStage(startHome(), 1);
		server.stopHttp();
		try {
			// Server down and no network each give their own hint text.
			hint((ContentActivity) clickLesson(list, 0), "获取网友录音数据失败!");
		} finally {
			server.startHttp();
		}
		noNetwork();
		hint((ContentActivity) clickLesson(list, 0), "获取数据失败,请检查您的网络连接!");
	}

	@Test
	public void dingAndCaiCountOncePerRecording() throws Exception {
		ListActivity list = openStage(startHome(), 1);
		// Three uploads of lesson 101 create server records 1, 2 and 3.
		upload(list, 0);
		upload(list, 0);
		upload(list, 0);
		ListView others = others(list, 0, 3);
		// 顶和踩的数目相同,按钮画出来仍能分辨
		assertFalse(draw(others.getChildAt(0).findViewById(R.id.btn_ding)).sameAs(draw(others.getChildAt(0).findViewById(R.id.btn_cai))));
		// 最新的录音(maxid 3)在最前面
		others.getChildAt(0).findViewById(R.id.btn_ding).performClick();
		// The count shows 1 right after the tap; row 1 is record 2.
		assertEquals("1", count(others, 0, R.id.btn_ding));
		others.getChildAt(1).findViewById(R.id.btn_cai).performClick();
		assertEquals("1", count(others, 1, R.id.btn_cai));
		// Server counts change in the background, and record 3 is then stored locally as voted.
		waitFor(() -> server.record(3, "ding").equals(1) && server.record(2, "cai").equals(1));
		assertTrue(new UserDingCaiModel(list).hadDingOrCai(3));

		// A second vote on record 3 is refused and its cai count stays 0.
		others.getChildAt(0).findViewById(R.id.btn_cai).performClick();
		assertEquals("您已经操作过了!", ShadowToast.getTextOfLatestToast());
		assertEquals("0", count(others, 0, R.id.btn_cai));

		noNetwork();
		others.getChildAt(2).findViewById(R.id.btn_ding).performClick();
		assertEquals("请检查您的网络连接!", ShadowToast.getTextOfLatestToast());
		assertEquals("0", count(others, 2, R.id.btn_ding));
		// The short sleep gives any request from the refused taps time to reach the server before
		// the counts are checked; row 2 is record 1.
		Thread.sleep(200);
		assertEquals(0, server.record(3, "cai"));
		assertEquals(0, server.record(1, "ding"));
	}
}
