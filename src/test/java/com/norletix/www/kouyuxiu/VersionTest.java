/*
 * Robolectric tests for the version check and the feedback dialog, run against the server object
 * inherited from the base class. Each test starts the home activity, triggers a menu item or reads
 * a notification, and then waits for the resulting toast, dialog or started activity rather than
 * checking at once. Server fields such as latestVersion are set before the action that queries
 * them. Both stopHttp calls sit in a try whose finally calls startHttp, so later steps find HTTP
 * running again even when a wait fails.
 */
package com.norletix.www.kouyuxiu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

public class VersionTest extends AppTestBase {
	/**
	 * Set as the server's latest version so that it differs from the default one and the server
	 * reports an update.
	 */
	private static final String NEWER = "1.0.140101";
	/**
	 * The server builds this download address from latestVersion in its check_version answer; the
	 * version page's download button must open exactly this address.
	 */
	private static final String APK = "http://www.app-host.example/android/kouyubao/apk/" + NEWER + ".apk";

	/**
	 * Waits until the most recent toast shows exactly this text, so only the last message is
	 * checked, not every toast shown in between.
	 */
	private static void toast(String text) throws Exception {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** 新版本页面显示说明,按钮打开下载地址 */
	private void checkVersionPage(Intent intent) throws Exception {
		VersionActivity page = (VersionActivity) launch(intent);
		assertEquals(server.versionDescription, ContentActivityTest.text(page.getWindow().getDecorView(), R.id.version_des));
		page.findViewById(R.id.btn_download).performClick();
		// getNextStartedActivity takes the intent off Robolectric's queue, so each started
		// activity is checked only once.
		Intent view = shadowOf(page).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(APK, view.getDataString());
	}

	@Test
	public void checkVersionFromMenu() throws Exception {
		HomeActivity home = startHome();
		// latestVersion still holds its default here, so the expected result is the up-to-date
		// toast and no dialog.
		shadowOf(home).clickMenuItem(R.id.item_check_version);
		toast("已是最新版本!");

		// Changed before opening stage 1, so the next check finds an update; running it from the
		// list screen also covers that activity's menu.
		server.latestVersion = NEWER;
		ListActivity list = openStage(home, 1);
		shadowOf(list).clickMenuItem(R.id.item_check_version);
		// The dialog appears only after the server answers, so the test waits for the latest
		// dialog to carry the update title before pressing its positive button.
		waitFor(() -> "检查更新".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// peekNextStartedActivity leaves the intent queued, so getNextStartedActivity below can
		// still take it.
		waitFor(() -> shadowOf(list).peekNextStartedActivity() != null);
		checkVersionPage(shadowOf(list).getNextStartedActivity());

		// With HTTP stopped the request fails outright, which must give the error toast rather
		// than the up-to-date one.
		server.stopHttp();
		try {
			shadowOf(list).clickMenuItem(R.id.item_check_version);
			toast("版本检测出错,请稍后重试!");
		} finally {
			server.startHttp();
		}
		noNetwork();
		shadowOf(list).clickMenuItem(R.id.item_check_version);
		toast("请检查您的网络连接!");
	}

	@Test
	public void newerVersionIsNotifiedAtStart() throws Exception {
		// Set before startHome, so the check made while the app starts already sees the newer
		// version.
		server.latestVersion = NEWER;
		HomeActivity home = startHome();
		NotificationManager manager = (NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE);
		// Exactly one notification is expected; its content intent must lead to the same version
		// page as the menu path.
		waitFor(() -> shadowOf(manager).getAllNotifications().size() == 1);
		Notification notification = shadowOf(manager).getAllNotifications().get(0);
		assertEquals("检测到新版本!", notification.tickerText.toString());
		// getSavedIntent reads the intent wrapped in the PendingIntent, so the page is launched as
		// tapping the notification would launch it.
		checkVersionPage(shadowOf(notification.contentIntent).getSavedIntent());
	}

	@Test
	public void feedbackNeedsContentAndReachesServer() throws Exception {
		HomeActivity home = startHome();
		shadowOf(home).clickMenuItem(R.id.item_feedback);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// With empty content the positive button must show a prompt and leave the dialog attached
		// instead of dismissing it.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		toast("请输入内容!");
		assertTrue(dialog.getWindow().getDecorView().isAttachedToWindow());

		((EditText) dialog.findViewById(R.id.feedback_content)).setText("希望多一些课程 & 练习=100%+");
		((EditText) dialog.findViewById(R.id.feedback_qq_email)).setText("12345@qq.com");
		// The content mixes &, = and %, so this checks that those characters survive the form
		// encoding and reach the server intact.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		toast("感谢您的反馈!");
		assertFalse(dialog.isShowing());
		// The server keeps each feedback as its decoded parameter map, so the app's field names
		// are checked directly.
		Map<String, String> feedback = server.feedbacks.get(0);
		assertEquals("希望多一些课程 & 练习=100%+", feedback.get("feedback_content"));
		assertEquals("12345@qq.com", feedback.get("feedback_contact"));

		shadowOf(home).clickMenuItem(R.id.item_feedback);
		AlertDialog second = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) second.findViewById(R.id.feedback_content)).setText("再次反馈");
		// A failed submission must give the error toast; finally restarts HTTP for the rest of the
		// test.
		server.stopHttp();
		try {
			second.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			toast("提交反馈出错!请稍后重试!");
		} finally {
			server.startHttp();
		}

		shadowOf(home).clickMenuItem(R.id.item_feedback);
		AlertDialog third = ShadowAlertDialog.getLatestAlertDialog();
		// The negative button must close the dialog without any content check.
		third.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		waitFor(() -> true);
		assertFalse(third.isShowing());
	}
}
