/*
 * Gives each test a fresh install: before every test it starts and resets the AppServer, wipes the
 * app's storage, resets the static lesson counters and points the FTP host at the local machine.
 * The static helpers then drive the app as a user would: startHome resolves the launcher Intent,
 * clickStage and clickLesson tap items, follow launches whatever Intent the previous page started,
 * and waitFor pumps the main looper while background work finishes.
 */
package com.norletix.www.kouyuxiu;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ListView;

import com.norletix.www.kouyuxiu.tools.ApplicationInit;
import com.norletix.www.kouyuxiu.tools.FileManager;
import com.norletix.www.kouyuxiu.tools.UserConfigDatas;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.util.concurrent.Callable;

import standin.AppServer;

/**
 * 测试的公用部分:启动服务器替身,清空存储,按应用自己的方式打开各页面
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected AppServer server;

	@Before
	public void setUpApp() throws Exception {
		server = AppServer.start();
		server.reset();
		// getPath("", null) names the storage root; wiping it removes lessons, recordings and
		// avatars from earlier tests.
		delete(new File(FileManager.getPath("", null)));
		ApplicationInit.clearContext();
		// These are static, so without a reset a value set by one test would carry into the next.
		KouYuXiuApplication.lessonProgress = 1;
		KouYuXiuApplication.lessonLength = 10;
		// 本机上指向 FTP 替身的设置
		new UserConfigDatas(RuntimeEnvironment.getApplication()).save("ftp_host", "127.0.0.1");
		// 设备会解码音频,这里为每个音频登记时长
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 0));
	}

	/**
	 * Children go first because File.delete fails on a non-empty folder; listFiles is null for a
	 * plain file or a missing path, which ends the recursion.
	 */
	private static void delete(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		file.delete();
	}

	/** 反复处理主线程消息,直到条件成立 */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		// 200 rounds with a 50 ms sleep allow about 10 seconds. Each round runs pending
		// main-thread tasks before checking, so waitFor(() -> true) simply drains the looper once.
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(50);
		}
		fail("条件未在 10 秒内成立");
	}

	/** 与系统启动器一样,解析清单中的启动入口并启动它 */
	public static HomeActivity startHome() throws Exception {
		return (HomeActivity) launch(launcherIntent());
	}

	public static Intent launcherIntent() {
		return RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.norletix.www.kouyuxiu");
	}

	/** 启动某个页面发出的下一个 Intent 所指的页面 */
	public static Activity follow(Activity from) throws Exception {
		// getNextStartedActivity removes the Intent from the queue, so each started page can be
		// followed only once.
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null) {
			fail(from.getClass().getSimpleName() + " 没有打开新页面");
		}
		return launch(intent);
	}

	@SuppressWarnings("unchecked")
	public static Activity launch(Intent intent) throws Exception {
		// The Intent must name its component; setup runs the page through create, start and
		// resume.
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** 从首页进入第 stage 关的课程列表 */
	public static ListActivity openStage(HomeActivity home, int stage) throws Exception {
		clickStage(home, stage);
		// The list opens only after the stage data is ready, so this waits with peek, which leaves
		// the Intent for follow to take.
		waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
		return (ListActivity) follow(home);
	}

	/** 在课程列表中点击第 position 课 */
	public static Activity clickLesson(ListActivity list, int position) throws Exception {
		((ListView) list.findViewById(R.id.lesson_list)).performItemClick(null, position, position);
		return follow(list);
	}

	/** 让手机网络断开 */
	public static void noNetwork() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED));
	}

	/** 在首页点击第 stage 关 */
	public static void clickStage(HomeActivity home, int stage) {
		GridView grid = (GridView) home.findViewById(R.id.gridview);
		// Stages count from 1 and grid positions from 0: stage 2 is position 1.
		grid.performItemClick(null, stage - 1, stage - 1);
	}
}
