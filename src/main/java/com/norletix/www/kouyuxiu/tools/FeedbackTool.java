/*
 * Builds a feedback dialog from layout_feedback and posts its text and contact fields to the
 * server on a worker thread. Results come back as toasts through a main-looper Handler. The
 * "submit" and "cancel" buttons use reflection to change the dialog's mShowing flag, which
 * controls whether the automatic dismiss after a button click closes the dialog. This keeps it
 * open when the content is blank.
 */
package com.norletix.www.kouyuxiu.tools;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.norletix.www.kouyuxiu.R;

import java.io.IOException;
import java.lang.reflect.Field;

/**
 * 反馈工具类.使用只需要监听反馈的按钮即可,使用方法如下: FeedbackTool feedback = new FeedbackTool(context);
 * feedback.showInterface();
 * 
 */
public class FeedbackTool {
	private Context context = null;
	/**
	 * The handler is bound to the main looper, so toasts posted from the worker thread run on the
	 * UI thread.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());
	private LayoutInflater inflater = null;
	private EditText feedbackContent = null;
	private EditText feedbackEmailOrQQ = null;
	private ProgressBar waitToFeedback = null;
	private View view = null;

	public FeedbackTool(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		// The view is inflated once here and reused each time showInterface builds a dialog.
		view = inflater.inflate(R.layout.layout_feedback, null);
		feedbackContent = (EditText) view.findViewById(R.id.feedback_content);
		feedbackEmailOrQQ = (EditText) view.findViewById(R.id.feedback_qq_email);
		waitToFeedback = (ProgressBar) view.findViewById(R.id.wait_to_feedback);
	}

	/**
	 * 调出反馈的交互对话框
	 */
	public void showInterface() {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("给我们提建议或意见:");
		builder.setView(view);
		builder.setPositiveButton("提交", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// 反射获得dialog的mShowing字段,即可设置Dialog继续显示,等于进行了拦截操作
				Field field = null;
				try {
					// The dialog's superclass declares mShowing. If the lookup fails, the
					// exception is swallowed and field stays null.
					field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
					field.setAccessible(true);
				} catch (Exception e) {
				}
				//判断是否输入了内容
				if (feedbackContent.getText().toString().trim().equals("")) {
					try {
						// With mShowing false, dismiss() treats the dialog as already hidden and
						// does nothing, so the dialog stays on screen while the toast asks for
						// content.
						field.set(dialog, false);
						dialog.dismiss();
						Toast.makeText(context, "请输入内容!", Toast.LENGTH_SHORT).show();
					} catch (IllegalAccessException e1) {
						e1.printStackTrace();
					}
				} else {//向服务器端发送反馈信息
					try {
						field.set(dialog, true);//恢复显示标志,对话框才能在提交后关闭
					} catch (IllegalAccessException e1) {
						e1.printStackTrace();
					}
					new Thread(new Runnable() {
						@Override
						public void run() {
							String content = feedbackContent.getText().toString();
							int catid = 0;
							String catname = "";
							String ip = "";
							String version = "1.0";
							String contact = feedbackEmailOrQQ.getText().toString();
							int topid = 101;
							// Only content and contact go through Uri.encode; catname and ip are
							// sent empty, and app_type is always 101.
							String params = "feedback_content=" + Uri.encode(content) + "&catid=" + catid + "&catname=" + catname
									+ "&feedback_ip=" + ip + "&feedback_version=" + version + "&feedback_contact="
									+ Uri.encode(contact) + "&app_type=" + topid;
							HttpGP gp = new HttpGP();
							try {
								// Only an exact "OK" reply counts as success; any other text or an
								// IOException shows the error toast.
								if (gp.getStringWithPost("http://www.app-host.example/index.php?m=android&c=android_union_v2up&a=feedback", params).equals("OK")) {
									handler.post(new Runnable() {
										@Override
										public void run() {
											Toast.makeText(context, "感谢您的反馈!", Toast.LENGTH_SHORT).show();
										}
									});
								} else {
									handler.post(new Runnable() {
										@Override
										public void run() {
											Toast.makeText(context, "提交反馈出错!请稍后重试!", Toast.LENGTH_SHORT).show();
										}
									});
								}
							} catch (IOException e) {
								e.printStackTrace();
								handler.post(new Runnable() {
									@Override
									public void run() {
										Toast.makeText(context, "提交反馈出错!请稍后重试!", Toast.LENGTH_SHORT).show();
									}
								});
							}
						}
					}).start();
				}
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Field field = null;
				try {
					field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
					field.setAccessible(true);
				} catch (Exception e) {
				}
				try {
					// Setting the flag back to true lets a dialog kept open after a blank submit
					// be closed by cancel.
					field.set(dialog, true);
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
}
