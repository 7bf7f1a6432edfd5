package com.norletix.www.kouyuxiu.tools;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.norletix.www.kouyuxiu.R;
import com.norletix.www.kouyuxiu.VersionActivity;

import java.io.IOException;

/**
 * 设置单例模式,执行以下功能:
 * 
 * 1检查正课音频目录,录音目录,头像目录是否存在,不存在就创建
 * 
 * 2在通知栏或对话框中给出新版本
 *
 */
public class ApplicationInit {
	private static ApplicationInit init = null;
	private Context context = null;
	
	private ApplicationInit(Context context) {
		this.context = context;
	}
	
	/**
	 * 单例模式
	 * @param context
	 * @return
	 */
	public static ApplicationInit getInstance(Context context) {
		// The first caller's context is kept; later calls with a different context get the same
		// instance until clearContext() resets it.
		if(init == null) {
			init = new ApplicationInit(context);
		}
		return init;
	}
	
	/**
	 * 检测存放音频文件和录音文件的文件夹是否存在,不存在就创建
	 */
	public void generalDirectories() {
		// FileManager resolves each name under its fixed root, and each folder is created only
		// when it is missing, so calling this again does nothing.
		if(!FileManager.isExists("lesson_datas")) {
			FileManager.createDir("lesson_datas");
		}
		if(!FileManager.isExists("record_audio_saved")) {
			FileManager.createDir("record_audio_saved");
		}
		if(!FileManager.isExists("record_audio")) {
			FileManager.createDir("record_audio");
		}
		if(!FileManager.isExists("avatar")) {
			FileManager.createDir("avatar");
		}
		if(!FileManager.isExists("temp")) {
			FileManager.createDir("temp");
		}
		
		if(!FileManager.isExists("user_audios")) {
			FileManager.createDir("user_audios");
		}
	}
	
	/**
	 * 检查版本更新 ，在通知栏中给出提示，点击通知栏起作用
	 */
	public void checkVersionInNotification() {
		// When there is no network this method returns without any message.
		if(NetworkUtils.isNetworkExists(context)) {
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					// 检查版本更新
					HttpGP gp = new HttpGP();
					String params = "version=1.0.130805";
					try {
						String result = gp.getStringWithPost("http://www.app-host.example/index.php?m=android&c=android_kouyubao&a=check_version", params);
						if(result.startsWith("http://")) { //检测到更新了
							NotificationManager nManager  = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
							Notification notification = new Notification();
							notification.icon = R.drawable.ic_launcher;
							notification.flags = Notification.FLAG_AUTO_CANCEL;
							notification.tickerText = "检测到新版本!";
							notification.defaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE;
							Intent intent = new Intent(context,VersionActivity.class);
							// The reply splits on "_@_": part 0 becomes the url extra and part 1
							// the des extra read by VersionActivity.
							String []results = result.split("_@_");
							intent.putExtra("url", results[0]);
							intent.putExtra("des", results[1]);
							PendingIntent pIntent = PendingIntent.getActivity(context, 0,intent, 0);
							notification.setLatestEventInfo(context, "检测到新版本!", "英语口语训练宝有新版本啦!", pIntent);
							// Notification id 0 is used on every call, so a newer notice replaces
							// the old one, and FLAG_AUTO_CANCEL removes it once tapped.
							nManager.notify(0, notification);
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}).start();
		}
	}
	
	/**
	 * 通过对话框给出版本更新提示
	 */
	public void checkVersionInDialog() {
		if(NetworkUtils.isNetworkExists(context)) {
			new Thread(new Runnable() {
				String result;
				@Override
				public void run() {
					// The worker thread needs its own Looper before it can create the Handler and
					// AlertDialog below, and Looper.loop() at the end keeps the thread handling
					// their messages.
					Looper.prepare();
					final Handler handler = new Handler() {
						@Override
						public void handleMessage(Message msg) {
							String toastmsg = null;
							switch (msg.what) {
							case 1114113:
								toastmsg = "已是最新版本!";
								break;
							case 1114114:
								toastmsg = "版本检测出错,请稍后重试!";
								break;
							default:
								break;
							}
							// Only the two codes sent below set a text; any other code leaves
							// toastmsg null.
							Toast.makeText(context, toastmsg, 1500).show();
						}
					};
					
					HttpGP gp = new HttpGP();
					String params = "version=1.0.130805";
					try {
						result = gp.getStringWithPost("http://www.app-host.example/index.php?m=android&c=android_kouyubao&a=check_version", params);
						if(result.equals("NO")) {//没有检测到新版本
							handler.sendEmptyMessage(1114113);
						}else if(result.startsWith("http://")) { //检测到更新了
							AlertDialog.Builder dialog = new AlertDialog.Builder(context);
							dialog.setTitle("检查更新");
							dialog.setMessage("检测到新的软件版本，是否立即升级?");
							dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									Intent link = new Intent(context,VersionActivity.class);
									// result is a field of the Runnable, so this click listener
									// can read the reply after run() has assigned it.
									String []results = result.split("_@_");
									link.putExtra("url", results[0]);
									link.putExtra("des", results[1]);
									context.startActivity(link);
								}
							});
							dialog.setNegativeButton("取消",null);
							dialog.show();
						}else {
							handler.sendEmptyMessage(1114114);
						}
					} catch (IOException e) {
						e.printStackTrace();
						handler.sendEmptyMessage(1114114);
					}
					Looper.loop();
				}
			}).start();
		}else {
			Toast.makeText(context, "请检查您的网络连接!", 1500).show();
		}
	}
	
	
	/**
	 * Dropping the instance makes the next getInstance call bind the context it is given.
	 */
	public static void clearContext() {
		init = null;
	}
}
