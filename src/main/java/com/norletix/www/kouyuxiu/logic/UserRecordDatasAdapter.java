/*
 * Binds other users' server recordings to list rows showing an avatar, the upload time,
 * dislike/like counts and a play button. On play, a recording that UserAudiosModel marks as
 * downloaded and that still exists at "user_audios/<maxid>.amr" is posted straight to the handler.
 * Otherwise the dialog is shown and MyRun downloads the file on a new thread, records it in the
 * model and then posts it. The handler, on the main looper, owns the single MediaPlayer and
 * releases the previous player before each new playback.
 */
package com.norletix.www.kouyuxiu.logic;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.norletix.www.kouyuxiu.R;
import com.norletix.www.kouyuxiu.db.UserAudiosModel;
import com.norletix.www.kouyuxiu.db.UserDingCaiModel;
import com.norletix.www.kouyuxiu.obj.ServerAudioRecord;
import com.norletix.www.kouyuxiu.tools.AbsOption;
import com.norletix.www.kouyuxiu.tools.FileManager;
import com.norletix.www.kouyuxiu.tools.HttpDownloader;
import com.norletix.www.kouyuxiu.tools.MyDialog;
import com.norletix.www.kouyuxiu.tools.OptionCai;
import com.norletix.www.kouyuxiu.tools.OptionDing;
import com.norletix.www.kouyuxiu.tools.UserConfigDatas;

import java.io.IOException;
import java.util.List;

public class UserRecordDatasAdapter extends BaseAdapter{
	
	private LayoutInflater inflater=null;
	private Context context=null;
	/**
	 * Created and released only inside handleMessage, so one player at a time lives on the main
	 * thread.
	 */
	private MediaPlayer myMediaPlayer=null;
	
	//Flag标志：
	private static final int FLAG_TO_PLAY=0;
	private static final int FLAG_DOWNLOAD_ERROR=1;
	
	private UserConfigDatas config=null;
	
	//添加一个Dialog:
	private MyDialog dialog=new MyDialog();

	//记录用户音频的model:
	private UserAudiosModel model=null;
	
	//网友的录音数据：
	private List<ServerAudioRecord> recordDatas=null;
	
	public UserRecordDatasAdapter(Context context,List<ServerAudioRecord> recordDatas){
		this.context=context;
		this.inflater=LayoutInflater.from(context);
		this.recordDatas=recordDatas;
		// The list must be non-null, because size() is called here; the adapter keeps the caller's
		// list reference.
		System.out.println("网友的录音数:"+recordDatas.size());
		this.config=new UserConfigDatas(context);
		this.model=new UserAudiosModel(context);
	}

	@Override
	public int getCount() {
		return recordDatas.size();
	}

	@Override
	public Object getItem(int position) {
		return recordDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as the item id.
		return position;
	}
	
	/**
	 * Bound to the main looper, so messages posted from MyRun threads are handled on the UI
	 * thread, where toasts and the player live.
	 */
	@SuppressLint("HandlerLeak") 
	private Handler handler=new Handler(Looper.getMainLooper()){

		@Override
		public void handleMessage(Message msg) {
			//关闭Dialog：
			dialog.dismissDialog();
			switch (msg.what) {
			case FLAG_TO_PLAY:
				//开始播放录音,先停止并释放上一次的播放器：
				if(myMediaPlayer!=null){
					// Releasing the previous player stops any recording still playing before the
					// new one starts.
					myMediaPlayer.release();
				}
				myMediaPlayer =new MediaPlayer();
				try {
					//使用从服务端下载的用户音频文件：
					System.out.println("播放的文件为:"+msg.obj);
					myMediaPlayer .setDataSource((String) msg.obj);
					// prepare() is synchronous, so reading the local file happens on the UI
					// thread.
					myMediaPlayer.prepare();
					if(!myMediaPlayer.isPlaying()){
						myMediaPlayer.start();
					}
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
					Toast.makeText(context, "IllegalArgumentException", Toast.LENGTH_SHORT).show();
				} catch (SecurityException e) {
					e.printStackTrace();
					Toast.makeText(context, "SecurityException", Toast.LENGTH_SHORT).show();
				} catch (IllegalStateException e) {
					e.printStackTrace();
					Toast.makeText(context, "IllegalStateException", Toast.LENGTH_SHORT).show();
				} catch (IOException e) {
					e.printStackTrace();
					Toast.makeText(context, "IOException", Toast.LENGTH_SHORT).show();
				}
				break;
			case FLAG_DOWNLOAD_ERROR:
				Toast.makeText(context, "录音加载失败!", Toast.LENGTH_SHORT).show();
				break;
			}
		}
		
	};

	@SuppressLint("NewApi")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Views are recycled, but every listener below is set again for the current position, so a
		// reused row never acts on an old item.
		if(convertView==null){
			convertView=inflater.inflate(R.layout.record_list_item, null);
		}
		AQuery aQuery=new AQuery(convertView);
		// The avatar is loaded with memory and file caching and fades in when it comes from the
		// network.
		aQuery.id(R.id.tx_list).image(recordDatas.get(position).getAvatarurl(), true, true, 0, 0, null, AQuery.FADE_IN_NETWORK, 1.0f);
		aQuery.id(R.id.audio_uptime).text(recordDatas.get(position).getUptime());
		aQuery.id(R.id.user_play_record_button).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
					// Both checks must pass to play locally. If the model says the file was
					// downloaded but it has since been deleted, or it was never downloaded, the
					// file is fetched again.
					if(model.isDownloaded(recordDatas.get(position).getMaxid())){//文件已下载
						//判断文件是否存在：
						String file="user_audios/"+recordDatas.get(position).getMaxid()+".amr";
						if(FileManager.isExists(file)){//音频存在！
							//发送Message到Handler中进行播放：
							Message message=handler.obtainMessage();
							message.what=FLAG_TO_PLAY;//播放文件
							// The handler receives the full file path through msg.obj.
							message.obj=FileManager.getPath("user_audios/", recordDatas.get(position).getMaxid()+".amr");
							handler.sendMessage(message);
						}else{//文件已不存在，重新下载录音
							//显示Dialog
						    dialog.showDialog(context);
						    //开启线程：
							Thread thread=new Thread(new MyRun(position));
							thread.start();
						}
					}else{//文件未下载
						//显示Dialog
						dialog.showDialog(context);
						//开启线程：
						Thread thread=new Thread(new MyRun(position));
						thread.start();
					}
			}
		});
		aQuery.id(R.id.btn_cai).text(recordDatas.get(position).getCai()+"");
		aQuery.id(R.id.btn_ding).text(recordDatas.get(position).getDing()+"");
		// A new option object is created for each bind, keyed by the record's maxid and lessonid.
		AbsOption optionCai=new OptionCai(context, recordDatas.get(position).getMaxid(),recordDatas.get(position).getLessonid());
		aQuery.id(R.id.btn_cai).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//执行踩操作方法
				int flag=optionCai.execOption(UserDingCaiModel.CAI);
				// Only a return of NO_OPTION bumps the count.
				if(flag==AbsOption.NO_OPTION){//正常执行
					// The count is taken from the text currently shown, not from recordDatas. For
					// example "12" becomes "13", but a later rebind shows the list value again.
					aQuery.id(R.id.btn_cai).text((Integer.parseInt(aQuery.id(R.id.btn_cai).getText().toString())+1)+"");
				}
			}
		});
		AbsOption optionDing=new OptionDing(context, recordDatas.get(position).getMaxid(),recordDatas.get(position).getLessonid());
		aQuery.id(R.id.btn_ding).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//执行顶操作方法
				int flag=optionDing.execOption(UserDingCaiModel.DING);
				if(flag==AbsOption.NO_OPTION){//正常执行
					// Same rule as for dislike: the shown number goes up by one only when
					// execOption returns NO_OPTION.
					aQuery.id(R.id.btn_ding).text((Integer.parseInt(aQuery.id(R.id.btn_ding).getText().toString())+1)+"");
				}
			}
		});
		return convertView;
	}
	
	/**
	 * 线程任务：下载录音并播放
	 */
	private class MyRun implements Runnable{
		
		/**
		 * The position is fixed when the click creates the task, so the thread downloads that
		 * row's record.
		 */
		private int position=0;
		
		public MyRun(int position){
			this.position=position;
		}
		
		@Override
		public void run() {
			//开始执行线程任务：
			//1：创建HttpDownloader对象：
			HttpDownloader downloader=new HttpDownloader();
			// The remote URL is a fixed base followed by the record's audiofile name.
			String audioFile="http://www.audioclass.example/android/kouyubao/record/"+recordDatas.get(position).getAudiofile();
			System.out.println("要下载的远程录音地址:"+audioFile);
			//2：下载录音：
			try {
				String path="user_audios/";
				String fileName=recordDatas.get(position).getMaxid()+".amr";
				// The record is added to the model only after the download returns, so a failed
				// download is never marked as downloaded.
				downloader.download(audioFile,path,fileName);
				//计入数据库：
				model.addRecord(recordDatas.get(position).getMaxid());
				//发送Message到Handler中进行播放：
				Message message=handler.obtainMessage();
				message.what=FLAG_TO_PLAY;//播放文件
				//使用obj值传递数据：
				message.obj=FileManager.getPath(path, fileName);
				handler.sendMessage(message);
			} catch (IOException e) {
				// A failed download posts FLAG_DOWNLOAD_ERROR; the handler dismisses the dialog
				// and shows "录音加载失败!".
				e.printStackTrace();
				//发出消息，录音加载失败：
				handler.sendEmptyMessage(FLAG_DOWNLOAD_ERROR);
			}
		}//run
		
	}//end_class

}
