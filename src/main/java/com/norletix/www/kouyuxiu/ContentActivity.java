/*
 * Shows one lesson: its text and audio from local files, a hold-to-record button, playback of the
 * latest recording and of a saved copy, upload, social login, and a list of other users'
 * recordings. onCreate reads the lesson id from the intent and builds the models and login helper.
 * bindButtonFeatrues then wires every view, the receiver is registered, and showMyLocalAudio
 * reveals any saved recording. ContentReceiver turns broadcasts with action
 * "com.norletix.receiver.CONTENTRECEIVER" into UI changes according to their "flag" extra. The
 * lesson counter lives in static fields of KouYuXiuApplication, so it carries over between
 * instances of this activity.
 */
package com.norletix.www.kouyuxiu;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.baidu.sociallogin.BaiduSocialLogin;
import com.norletix.www.kouyuxiu.db.UserLocalSavedModel;
import com.norletix.www.kouyuxiu.db.UserProgressModel;
import com.norletix.www.kouyuxiu.logic.FetchUserRecordDatasLogic;
import com.norletix.www.kouyuxiu.logic.LoginSinaWeiboListener;
import com.norletix.www.kouyuxiu.logic.LoginTecentWeiboListener;
import com.norletix.www.kouyuxiu.logic.LogoutListener;
import com.norletix.www.kouyuxiu.logic.UploadAudioClickListener;
import com.norletix.www.kouyuxiu.obj.LessonListItem;
import com.norletix.www.kouyuxiu.tools.ApplicationInit;
import com.norletix.www.kouyuxiu.tools.DateTool;
import com.norletix.www.kouyuxiu.tools.FeedbackTool;
import com.norletix.www.kouyuxiu.tools.FileManager;
import com.norletix.www.kouyuxiu.tools.MyRecorder;
import com.norletix.www.kouyuxiu.tools.TimeoutChecker;
import com.norletix.www.kouyuxiu.tools.UserConfigDatas;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;

public class ContentActivity extends Activity {

	/**
	 * Lesson shown, taken from the "lessonid" intent extra; 0 means the extra was absent and ends
	 * the process in onCreate.
	 */
	private int lessonid;
	/**
	 * Supplies the lesson item and the next lesson id, and marks the lesson over after an upload.
	 */
	private UserProgressModel upModel = null; 
	/**
	 * Records which lessons have a saved recording and when it was saved.
	 */
	private UserLocalSavedModel model = null;
	private LessonListItem item = null;
	/**
	 * Plays the lesson mp3; it is created once and reused, so pausing and then pressing play
	 * resumes where it stopped.
	 */
	private MediaPlayer mediaPlayer = null;
	/**
	 * Plays the saved copy record_audio_saved/<lessonid>.amr.
	 */
	private MediaPlayer localPlayer = null;
	/**
	 * Plays the latest recording record_audio/record.amr and is recreated on every click.
	 */
	private MediaPlayer myMediaPlayer = null;
	
	/**
	 * Time in ms when the record button was pressed; used to reject recordings of 1000 ms or less,
	 * and reset to 0 on release.
	 */
	private long timeFlag;
	private MyRecorder recorder = new MyRecorder();
	private Button uploadMyAudioButton = null;
	
	private BaiduSocialLogin socialLogin = null;
	private UserConfigDatas userConfig = null;
	private Button logoutButton = null;
	private ListView newestRecordDatas = null;
	private ProgressBar waitListRecordDatas = null;
	/**
	 * Started when the record button is pressed and ended on release; a "timeout" broadcast stops
	 * the recorder.
	 */
	private TimeoutChecker timeoutChecker = new TimeoutChecker(this,60);
	
	private BroadcastReceiver receiver = new ContentReceiver();
	
	private Button loginSinaButton = null;
	private Button loginTweiboButton = null;
	private Button loginQQButton = null;
	private RelativeLayout rLoginedLayout = null;
	private LinearLayout rLogoutedLayout = null;
	private ImageView touxiangImageView = null;
	private TextView usernameTextView = null;
	private TextView noUserUploadTextView = null;
	private SeekBar mediaProgressBar = null;
	private SeekBar lessonProgressBar = null;
	private Button pauseButton = null;
	private Button playLocalAudioButton = null;
	private TextView guankaTitle = null;
	
	/**
	 * Created anew on each play press; the pause and completion handlers cancel it, and they only
	 * act after play has started the player.
	 */
	private Timer timer = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_content);
		StatService.setAppKey("YOUR_BAIDU_STAT_APP_KEY"); //设置百度统计的appkey
		lessonid = this.getIntent().getIntExtra("lessonid", 0);
		// getIntExtra returns the default 0 when the extra is missing.
		if(lessonid==0){
			Toast.makeText(ContentActivity.this, "数据出错!", Toast.LENGTH_SHORT).show();
			System.exit(0);
		}
		userConfig = new UserConfigDatas(this);
		upModel = new UserProgressModel(ContentActivity.this);
		// The item must be loaded before bindButtonFeatrues, which builds file names from its
		// lesson id.
		item = upModel.getItem(lessonid);
		model = new UserLocalSavedModel(ContentActivity.this);
		socialLogin = BaiduSocialLogin.getInstance(ContentActivity.this,"YOUR_BAIDU_API_KEY");
		socialLogin.supportQQSso("YOUR_QQ_APP_ID");
		socialLogin.supportWeiBoSso("YOUR_WEIBO_APP_KEY");
		// Runs after socialLogin is built because the login and logout listeners receive it.
		bindButtonFeatrues();//这里是把直接能在本页面显示的控件的功能显示
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.norletix.receiver.CONTENTRECEIVER");
		// 只接收持有本应用签名权限的发送者(即应用自己)的广播
		registerReceiver(receiver,filter,"com.norletix.www.kouyuxiu.permission.CONTENTRECEIVER",null);
		// Runs after the views are bound and the model exists.
		showMyLocalAudio();
	}

	/**
	 * If the model has saved data for this lesson, rebuilds localPlayer from
	 * record_audio_saved/<id>.amr (lesson 12 gives "12.amr"), fills in the save time and the asset
	 * avatar, and makes main_play start it. Called at startup and again after each upload.
	 */
	public void showMyLocalAudio(){
		if(model.hasLocalData(item.getLessonid())){
			String path = "record_audio_saved/";
			String fileName = item.getLessonid()+".amr";
			String fullPath = FileManager.getPath(path,fileName);
			// Releases the earlier player so that repeated calls after uploads keep only one open.
			if(localPlayer!=null){
				localPlayer.release();
			}
			localPlayer = MediaPlayer.create(this, Uri.parse(fullPath));
			final RelativeLayout layout = (RelativeLayout)findViewById(R.id.my_local_audio_layout);
			final Button playButton = (Button)findViewById(R.id.main_play);
			final TextView pubtime = (TextView)findViewById(R.id.pub_time);
			final ImageView touxiang = (ImageView)findViewById(R.id.tx_my);
			String pubtimeString = model.getSavedTime(item.getLessonid());
			pubtime.setText(pubtimeString);
			AssetManager mAsset = this.getAssets();
			InputStream avatarStream = null;
			try {
				avatarStream = mAsset.open("avatar_local.png");
			} catch (IOException e) {
				e.printStackTrace();
			}
			// If the asset could not be opened, the layout's default image stays.
			if(avatarStream!=null){
				Bitmap bitmap = BitmapFactory.decodeStream(avatarStream);
				touxiang.setImageBitmap(bitmap);
				try {
					avatarStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			playButton.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View arg0) {
					// A tap during playback does nothing; playback is not restarted.
					if(!localPlayer.isPlaying()){
						localPlayer.start();
					}
				}
			});
			layout.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Builds a new fetch each call, at startup and after an upload, so the list is refreshed; the
	 * three views must already be assigned.
	 */
	private void getUserRecordListThread(){
		FetchUserRecordDatasLogic logic = new FetchUserRecordDatasLogic(this,item);
		logic.useViewByView(noUserUploadTextView,waitListRecordDatas,newestRecordDatas);
		logic.startFetchDatas();
	}
	
	private void bindButtonFeatrues(){
		ImageButton btnBack = (ImageButton)findViewById(R.id.btn_back);
		waitListRecordDatas = (ProgressBar)findViewById(R.id.progressBar1);
		newestRecordDatas = (ListView)findViewById(R.id.newest_record);
		noUserUploadTextView = (TextView)findViewById(R.id.no_user_upload);
		playLocalAudioButton = (Button)findViewById(R.id.btn_org_play);
		pauseButton = (Button)findViewById(R.id.btn_org_pause);
		Button recordButton = (Button)findViewById(R.id.main_luyin);
		final Button playMyAudioButton = (Button)findViewById(R.id.main_shiting);
		uploadMyAudioButton = (Button)findViewById(R.id.main_upload);
		loginQQButton = (Button)findViewById(R.id.btn_denglu_tecent);
		loginSinaButton = (Button)findViewById(R.id.btn_denglu_sina);
		logoutButton = (Button)findViewById(R.id.btn_logout);
		loginQQButton.setOnClickListener(new LoginTecentWeiboListener(this, socialLogin));
		loginSinaButton.setOnClickListener(new LoginSinaWeiboListener(this, socialLogin));
		logoutButton.setOnClickListener(new LogoutListener(this, socialLogin));
		rLoginedLayout = (RelativeLayout)findViewById(R.id.bottom_content_logined);
		rLogoutedLayout = (LinearLayout)findViewById(R.id.bottom_content_logouted);
		touxiangImageView = (ImageView)findViewById(R.id.touxiang);
		usernameTextView = (TextView)findViewById(R.id.user_name);
		TextView mainTextView = (TextView)findViewById(R.id.main_content);
		mediaProgressBar = (SeekBar)findViewById(R.id.seekBar_s);
		Button nextLessonButton = (Button)findViewById(R.id.btn_next);
		lessonProgressBar = (SeekBar)findViewById(R.id.seekBar_b);
		//这里从内存中加载阶段总长度和当前进度
		lessonProgressBar.setMax(KouYuXiuApplication.lessonLength);
		lessonProgressBar.setProgress(KouYuXiuApplication.lessonProgress);
		guankaTitle = (TextView)findViewById(R.id.guanka_title);
		guankaTitle.setText(KouYuXiuApplication.lessonProgress+" / "+KouYuXiuApplication.lessonLength);
		
		nextLessonButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				int nid =upModel.getNextLessonid(lessonid);
				// A next id of 0 means this is the last lesson.
				if(nid==0){
					Toast.makeText(ContentActivity.this, "已是最后一课!", Toast.LENGTH_SHORT).show();
					return;
				}
				// Increments before the new activity starts, so its bindButtonFeatrues reads the
				// new value, e.g. 3 / 10 becomes 4 / 10; finish keeps the back stack from growing.
				KouYuXiuApplication.lessonProgress++;
				guankaTitle.setText(KouYuXiuApplication.lessonProgress+" / "+KouYuXiuApplication.lessonLength);
				Intent intent = new Intent(ContentActivity.this,ContentActivity.class);
				intent.putExtra("lessonid", nid);
				startActivity(intent);
				finish();
			}
		});
		
		btnBack.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		// If the text file is missing, the text view keeps its layout content.
		try {
			String content = FileManager.getFileContents("lesson_datas/", item.getLessonid()+".txt");
			mainTextView.setText(content);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Starts only after its progress bar, list and empty-text views have been found above.
		getUserRecordListThread();
		pauseButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mediaPlayer != null && mediaPlayer.isPlaying()){
					mediaPlayer.pause();
					timer.cancel();
					playLocalAudioButton.setVisibility(View.VISIBLE);
					v.setVisibility(View.INVISIBLE);
				}
			}
		});
		String audioFile = FileManager.getPath("lesson_datas/", item.getLessonid()+".mp3");
		mediaPlayer = MediaPlayer.create(ContentActivity.this, Uri.parse(audioFile)); 
		// At the end of playback: stop polling, reset the seek bar and swap the buttons back.
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){
			@Override
			public void onCompletion(MediaPlayer arg0) {
				timer.cancel();
				mediaProgressBar.setProgress(0);
				playLocalAudioButton.setVisibility(View.VISIBLE);
				pauseButton.setVisibility(View.INVISIBLE);
			}
		});
		playLocalAudioButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				StatService.onEvent(ContentActivity.this, "play_local_audio", "播放本地音频", 1) ;
				v.setVisibility(View.INVISIBLE);
				pauseButton.setVisibility(View.VISIBLE);
				// A cancelled java.util.Timer cannot schedule again, so each play press needs a
				// fresh one.
				timer = new Timer();
				// Polls every 100 ms with no initial delay, resetting the max from the duration on
				// each tick.
				timer.schedule(new TimerTask() {
					public void run() {
						if(mediaPlayer.isPlaying()){
							mediaProgressBar.setMax(mediaPlayer.getDuration());
							mediaProgressBar.setProgress(mediaPlayer.getCurrentPosition());
						}
					}
				},0,100);
				// Playback starts after polling is scheduled; the first ticks skip the update
				// until isPlaying is true.
				mediaPlayer.start();
			}
		});
		
		recordButton.setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Hides play and upload so an older recording cannot be played or uploaded while a
				// new one is being made.
				if(event.getAction()==MotionEvent.ACTION_DOWN){
					StatService.onEvent(ContentActivity.this, "record_audio", "录音", 1) ;
					timeFlag = System.currentTimeMillis();
					playMyAudioButton.setVisibility(View.INVISIBLE);
					uploadMyAudioButton.setVisibility(View.INVISIBLE);
					recorder.startRecord();
					timeoutChecker.startCheck();
				}else if(event.getAction()==MotionEvent.ACTION_UP){
					timeoutChecker.endCheck();
					// E.g. pressed at 5000 ms and released at 5800 ms: 800 ≤ 1000, so the take is
					// discarded and the buttons stay hidden.
					if(System.currentTimeMillis()-timeFlag<=1000){
						Toast.makeText(ContentActivity.this, "录音时间太短!", Toast.LENGTH_SHORT).show();
						timeFlag = 0;
						recorder.stopRecord();	
						return false;
					}
					timeFlag = 0;
					playMyAudioButton.setVisibility(View.VISIBLE);
					uploadMyAudioButton.setVisibility(View.VISIBLE);
					// The timeout broadcast may already have stopped the recorder, so stop it only
					// if it is still running.
					if(!recorder.hadStoped()){
						recorder.stopRecord();	
					}
					return false;
				}
				// Returning false for every event leaves the touch to other handling.
				return false;
			}
		});
		playMyAudioButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				StatService.onEvent(ContentActivity.this, "play_my_audio", "播放我的音频", 1) ;
				// Always plays the most recent recording, not the saved copy.
				String file = FileManager.getPath("record_audio/", "record.amr");
				
				if(myMediaPlayer!=null){
					myMediaPlayer.release();
				}
				myMediaPlayer = MediaPlayer.create(ContentActivity.this, Uri.parse(file)); 
				myMediaPlayer.start();
			}
		});
		
		// A successful upload is expected back as the "upload_ok" broadcast.
		uploadMyAudioButton.setOnClickListener(new UploadAudioClickListener(ContentActivity.this,item));
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(mediaPlayer!=null){
			mediaPlayer.release();
		}
		if(myMediaPlayer!=null){
			myMediaPlayer.release();
		}
		if(localPlayer!=null){
			localPlayer.release();
		}
		if(receiver!=null){
			// Unregistered here to match the registration in onCreate.
			unregisterReceiver(receiver);
		}
		if(timer!=null){
			timer.cancel();
		}
	}
	@Override
	protected void onPause() {
		// Baidu statistics pause and resume calls pair up around the page's visible time.
		StatService.onPause(this);
		super.onPause();
	}
	@Override
	protected void onResume() {
		StatService.onResume(this);
		super.onResume();
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item){
		if(item.getItemId()==R.id.item_check_version){
			// Clears ApplicationInit's context before getting an instance built with this
			// activity, then shows the version check dialog.
			ApplicationInit.clearContext();
			ApplicationInit.getInstance(this).checkVersionInDialog();
		}else if(item.getItemId()==R.id.item_feedback){
			FeedbackTool feedback = new FeedbackTool(ContentActivity.this);
			feedback.showInterface();
		}
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * An inner class, so it can reach the recorder, models and views of the activity.
	 */
	public class ContentReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			String flag = intent.getStringExtra("flag");
			System.out.println("接收到了广播!");
			if(flag.equals("timeout")){
				// On release after a timeout, the elapsed time is usually over 1000 ms, so the
				// buttons reappear and hadStoped prevents a second stop.
				if(!recorder.hadStoped()){
					recorder.stopRecord();
				}
				Toast.makeText(context, "录音已超时!", Toast.LENGTH_SHORT).show();
			}else if(flag.equals("upload_ok")){
				// Order matters: the saved-data row and the copied file must both exist before
				// showMyLocalAudio runs, since it checks the row and plays the file.
				upModel.setLessonOver(item.getLessonid());
				uploadMyAudioButton.setVisibility(View.GONE);
				getUserRecordListThread();
				model.insertSavedData(item.getLessonid(), DateTool.getNowTime());
				FileManager.copyFile("record_audio/record.amr", "record_audio_saved/"+item.getLessonid()+".amr");
				showMyLocalAudio();
				Toast.makeText(ContentActivity.this, "录音上传完毕!", 1500).show();
			}else if(flag.equals("loginok")){
				// Swaps to the logged-in layout and loads the avatar from avatar/avatar.jpg and
				// the name from userConfig.
				rLoginedLayout.setVisibility(View.VISIBLE);
				rLogoutedLayout.setVisibility(View.INVISIBLE);
				try {
					FileInputStream avatar = new FileInputStream(FileManager.getPath("avatar/","avatar.jpg"));
					touxiangImageView.setImageBitmap(BitmapFactory.decodeStream(avatar));
					avatar.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				usernameTextView.setText(userConfig.getConfigString("username"));
				Toast.makeText(ContentActivity.this, userConfig.getConfigString("username")+" 登录成功!", Toast.LENGTH_LONG).show();
			}else if(flag.equals("logout")){
				// Restores the logged-out layout with the login buttons.
				rLoginedLayout.setVisibility(View.INVISIBLE);
				rLogoutedLayout.setVisibility(View.VISIBLE);
				Toast.makeText(ContentActivity.this, "成功退出登录!", 1000).show();
			}
		}
	}
	
}
