/*
 * Handles social-login callbacks. onApiComplete decodes unicode escapes in the JSON reply, parses
 * it into SocialLoginData, saves five fields through UserConfigDatas, then starts a thread running
 * run(). run() downloads the avatar to "avatar/avatar.jpg" and broadcasts flag "loginok", or posts
 * an error flag to the handler for a toast. socialData is the state shared by the callback and the
 * download thread, so run() relies on onApiComplete having filled it first.
 */
package com.norletix.www.kouyuxiu.logic;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.baidu.social.core.BaiduSocialException;
import com.baidu.social.core.BaiduSocialListener;
import com.baidu.social.core.Utility;
import com.norletix.www.kouyuxiu.obj.SocialLoginData;
import com.norletix.www.kouyuxiu.tools.HttpDownloader;
import com.norletix.www.kouyuxiu.tools.JsonParser;
import com.norletix.www.kouyuxiu.tools.UserConfigDatas;

import java.io.IOException;
import java.net.MalformedURLException;

/**
 * 功能描述：登录授权获取用户信息后的回调类。
 *        同时，由于该类作了多线程下载任务处理，故它将实现SocialListener
 *        接口和Runnable接口。
 *        1: 事件捕获：即实现SocialListener接口，其中，
 *           捕获的事件包括：授权完成/出错/获取用户信息完成。
 *        2: 下载任务：获取用户信息后，从服务端下载用户头像，
 *           该动作以子线程形式执行。
 */
public class UserInfoListener implements BaiduSocialListener,Runnable{

	/**
	 * 
	 * 用于配置用户登录信息
	 */
	private SocialLoginData socialData=null;
	
	
	/**
	 * 配置类对象
	 */
	private UserConfigDatas config=null; 
	
	/**
	 * Used for config storage, toasts and the broadcast.
	 */
	private Context context=null;
	
	//下载错误标志：
	private static final int FLAG_ERROR_MALFORMEDURL=0;
	/**
	 * Both error flags show the same toast; they differ only in which exception was caught.
	 */
	private static final int FLAG_ERROR_IO=1;
	
	public UserInfoListener(Context context){
		this.context=context;
		this.config=new UserConfigDatas(context);
	}//UserInfoListener
	
	/**
	 * 百度授权获取用户信息完成后的回调方法
	 */
	@SuppressLint("DefaultLocale")
	@Override
	public void onApiComplete(String arg0) {
		//解析返回的数据，该数据记录用户所用的第三方登录方式及用户基本信息：
		JsonParser parser=new JsonParser();
		// socialData is assigned before thread.start(), so the download thread sees the parsed
		// value.
		socialData=parser.parseObj(Utility.decodeUnicode(arg0), SocialLoginData.class);
		System.out.println("登录信息:"+Utility.decodeUnicode(arg0));
        
        //使用到的数据：
        /*
         * 3，username,
         * 4，tinyurl 
         * 1，media_type
         * 2，media_uid
         * 6，social_uid
         */
        //第二步：存储用户数据到SharedPreference里：
        config.save("username", socialData.getUsername());
        config.save("avatarurl", socialData.getTinyurl());
        config.save("mediatype", socialData.getMedia_type());
        config.save("mediauid", socialData.getMedia_uid());
        // These five keys are what the rest of the app reads back after login.
        config.save("socialuid", socialData.getSocial_uid());
        
        //四，使用子线程方式处理头像下载任务：
        Thread thread=new Thread(this);
        // The avatar download runs on its own thread so the callback's thread is not held by
        // network I/O.
        thread.start();
	}//onApiComplete

	/**
	 * 授权完成后的回调方法
	 */
	@Override
	public void onAuthComplete(Bundle arg0) {
		// Only logs; the user data arrives later through onApiComplete.
		System.out.println("aaaaaaaaaaaaaaaaa");			
	}//onAuthComplete

	/**
	 * 登录发生错误时的回调方法
	 */
	@Override
	public void onError(BaiduSocialException arg0) {
		// Failures are only logged, so socialData and the stored config keep their previous
		// values.
		System.out.println("失败:"+arg0.getMessage());
	}//

	/*
	 * =============================================================================
	 * =============================================================================
	 * 线程部分
	 */
	
	/**
	 * 错误handler:处理线程任务产生的错误
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler=new Handler(){

		// This handler binds to the looper of the thread that constructs the listener, so toasts
		// from run() are shown there.
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case FLAG_ERROR_MALFORMEDURL:
				Toast.makeText(context, "头像获取失败!", 1500).show();
				break;
			case FLAG_ERROR_IO:
				Toast.makeText(context, "头像获取失败!", 1500).show();
				break;
			}
		}
	};
	
	/**
	 * 子线程任务：下载用户头像
	 */
	@Override
	public void run() {
		//1：创建HttpDownloader对象：
		HttpDownloader downloader=new HttpDownloader();
		//2：使用download()方法下载用户头像到SDcard中：
		try {
			// The broadcast below is sent only if this download returns without throwing.
			downloader.download(socialData.getTinyurl(), "avatar/", "avatar.jpg");
			//发送广播：
			Intent intent=new Intent();
			intent.setAction("com.norletix.receiver.CONTENTRECEIVER");
			intent.putExtra("flag", "loginok");//登录后响应头像改变事件
			context.sendBroadcast(intent);
		} catch (MalformedURLException e) {
			//文件下载失败：头像获取失败
			//使用Handler传递消息：
			handler.sendEmptyMessage(FLAG_ERROR_MALFORMEDURL);
			// MalformedURLException extends IOException, so it has to be caught before the general
			// IOException clause.
			e.printStackTrace();
		} catch (IOException e) {
			handler.sendEmptyMessage(FLAG_ERROR_IO);
			e.printStackTrace();
		}
	}//run
	
}//end_class
