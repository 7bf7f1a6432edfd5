/*
 * Uploads the local lesson recording when a view is clicked. onClick checks connectivity, shows a
 * dialog and starts a thread on this same object's run(). run() opens the recording, sends it by
 * FTP under a generated name, then POSTs its metadata to a web endpoint. Failures are posted as
 * flags to the handler, which dismisses the dialog and shows a toast. Success sends a broadcast
 * with flag "upload_ok". The context, lesson item, config and dialog are shared by the click
 * thread and the upload thread.
 */
package com.norletix.www.kouyuxiu.logic;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.norletix.www.kouyuxiu.obj.LessonListItem;
import com.norletix.www.kouyuxiu.tools.FileManager;
import com.norletix.www.kouyuxiu.tools.FileUploader;
import com.norletix.www.kouyuxiu.tools.HttpGP;
import com.norletix.www.kouyuxiu.tools.MacFetcher;
import com.norletix.www.kouyuxiu.tools.MyDialog;
import com.norletix.www.kouyuxiu.tools.NetworkUtils;
import com.norletix.www.kouyuxiu.tools.UserConfigDatas;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * 功能描述：录音上传按钮事件捕获类
 */
public class UploadAudioClickListener implements View.OnClickListener,Runnable {
	
	
	private Context context=null;
	private LessonListItem item=null;
	private UserConfigDatas config=null;
	private MyDialog mDialog=null;
	private Thread thread=null;
	
	//网络不可用时的flag
	private static final int FLAG_NONETWORK=0;
	//未登录时的flag
	private static final int FLAG_NOT_LOGIN=1;
	//录音上传错误的flag
	private static final int FLAG_UPLOAD_ERROR_1=3;
	private static final int FLAG_UPLOAD_ERROR_2=4;
	private static final int FLAG_UPLOAD_ERROR_3=5;
	//录音文件无法找到
	private static final int FLAG_AUDIOFILE_NOTFOUND=6;
	
	private static final int FLAG_MAC_ERROR=7;
	
	/**
	 * A Handler built with no looper argument binds to the looper of the thread that constructs
	 * this listener. The listener must therefore be created on a looper thread, normally the UI
	 * thread, so that messages from the upload thread are handled there.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			//首先，不管执行如何结果，都将首先取消Dialog
			mDialog.dismissDialog();
			// Each case maps one flag sent from onClick or run() to a toast; the dialog is
			// dismissed first in every case.
			switch (msg.what) {
			case FLAG_NONETWORK:
				Toast.makeText(context, "请检查您的网络连接!", 1500).show();
				break;
			case FLAG_NOT_LOGIN:
				Toast.makeText(context, "请先登录再进行上传操作!", 1500).show();
				break;
			case FLAG_UPLOAD_ERROR_1:
				Toast.makeText(context, "录音上传失败_1!", 1500).show();
				break;
			case FLAG_UPLOAD_ERROR_2:
				Toast.makeText(context, "录音上传失败_2!", 1500).show();
				break;
			case FLAG_UPLOAD_ERROR_3:
				Toast.makeText(context, "录音上传失败_3!", 1500).show();
				break;
			case FLAG_AUDIOFILE_NOTFOUND:
				Toast.makeText(context, "录音文件不存在!", 1500).show();
				break;
			// Raised when MacFetcher returns null, since that value is used as the media id.
			case FLAG_MAC_ERROR:
				Toast.makeText(context, "请检查您的网络连接状态!", Toast.LENGTH_SHORT).show();
			default:
				break;
			}
		}
		
	};//handler

	/**
	 * 构造方法
	 * @param context
	 * @param item
	 */
	public UploadAudioClickListener(Context context,LessonListItem item){
		this.context=context;
		this.item=item;
		this.config=new UserConfigDatas(context);
		mDialog=new MyDialog();
	}//UploadAudioClickListener
	
	//事件触发方法
	@Override
	public void onClick(View v) {
		//第一步：判断网络是否可用，若不可用即发出消息，不再进行下一步操作，并提示“请检查您的网络连接!”
		if(!NetworkUtils.isNetworkExists(context)){//网络不可用
			// The no-network path still goes through the handler, so all user feedback stays in
			// handleMessage.
			handler.sendEmptyMessage(FLAG_NONETWORK);
		}else{//第二步：如果网络可用，先显示一个Dialog，然后另起一个线程执行上传操作：
			mDialog.showDialog(context);
			// Each click starts a new thread on this same object, so overlapping clicks run
			// concurrent uploads that share the recording file and dialog.
			thread=new Thread(this);
			thread.start();
		}
	}//onClick

	//上传时的线程运行run()
	@Override
	public void run() {
			//第一步：添加一个统计事件
			StatService.onEvent(context, "upload_audio","上传音频" , 1);
			
			//第二步：上传操作：
			//1：读取录音文件
			String soundFile=FileManager.getPath("record_audio/", "record.amr");
			System.out.println("soundFile:"+soundFile);
			try {
				// The stream is opened before any other step, so a missing recording goes straight
				// to the outer catch and FLAG_AUDIOFILE_NOTFOUND.
				FileInputStream fis=new FileInputStream(soundFile);
				//读取文件成功
				//2：上传数据获取：
				//...获取当前时间：(当前升序id)
				long nowtime=System.currentTimeMillis();
				//...获取mediauid(media_uid)
				String mediauid=MacFetcher.get(context);
				// The stream is closed here because the early return happens before the uploader
				// ever receives it.
				if(mediauid==null){
					handler.sendEmptyMessage(FLAG_MAC_ERROR);
					try {
						fis.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
					return;
				}
				//...获取mediatype(mediatype)
				String mediatype="anonymous";
				//...获取username(username)
				String username=MacFetcher.get(context);
				//...获取avatarurl(tinyurl)
				String avatarurl="http://www.audioclass.example/android/kouyubao/avatar.png";
				//...获取lessonid(lessonid)
				int lessonid=item.getLessonid();
				//...获取录音标题
				String title=item.getTitle();
				/*
				 * -----------------------------------------------------------
				 * 传递过去期望的格式：
				*/
				String remoteFileName="record_@_"+mediatype+"_@_"+mediauid+"_@_"+nowtime+".amr";
				/*
				 * -----------------------------------------------------------
				 */
				
				//3：开始上传：
				FileUploader uploader=new FileUploader(config.contains("ftp_host") ? config.getConfigString("ftp_host") : "203.0.113.10", 21, "FTP_USERNAME", "FTP_PASSWORD", "/", remoteFileName, fis);
				// The metadata POST happens only after the FTP upload succeeds; a false result
				// reports FLAG_UPLOAD_ERROR_3.
				boolean result=uploader.upload();
				if(result){//如果录音上传到了ftp服务器成功，这里才开始执行下一步操作：将录音数据存入mysql数据库
					HttpGP http=new HttpGP();
					// Only the title is URI-encoded; the other values are concatenated as they
					// are. uptime reuses nowtime, so the stored row and the remote file name carry
					// the same timestamp.
					String params="mediauid="+mediauid+"&mediatype="+mediatype+
							      "&username="+username+"&avatarurl="+avatarurl+
							      "&uptime="+nowtime+"&lessonid="+lessonid+
							      "&title="+Uri.encode(title);
					try {
						String rescode=http.getStringWithPost("http://www.audioclass.example/index.php?m=android&c=android_kouyubao&a=init", params);
						// Only an exact "ok" body counts as stored. Any other body gives
						// FLAG_UPLOAD_ERROR_1, and an IOException from the POST gives
						// FLAG_UPLOAD_ERROR_2.
						if(rescode.equals("ok")){//数据插入到了mysql数据库
							//发送广播：
							Intent intent=new Intent();
							intent.setAction("com.norletix.receiver.CONTENTRECEIVER");
							intent.putExtra("flag", "upload_ok");//录音上传成功
							// On success the dialog is dismissed here directly, because no handler
							// message is sent on this path.
							context.sendBroadcast(intent);
							//取消Dialog显示：
							mDialog.dismissDialog();
						}else{//录音数据入库出现错误
							handler.sendEmptyMessage(FLAG_UPLOAD_ERROR_1);
						}
					} catch (IOException e) {
						handler.sendEmptyMessage(FLAG_UPLOAD_ERROR_2);
						e.printStackTrace();
					}
				}else{//上传未成功，提示“录音上传失败_3!”
					handler.sendEmptyMessage(FLAG_UPLOAD_ERROR_3);
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				handler.sendEmptyMessage(FLAG_AUDIOFILE_NOTFOUND);
			}//读取文件异常
	}//run
	
}//end_class
