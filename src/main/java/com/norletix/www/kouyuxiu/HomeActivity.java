/*
 * Shows the home screen's six stage buttons and unlocks each stage once the stage before it is
 * passed. Tapping an open stage records it in the shared application object and runs
 * initStageDatas on a background thread. If the stage's rows already exist, it opens ListActivity
 * at once; otherwise it downloads a zip, unpacks it, fetches the lesson list as JSON and stores
 * one row per lesson. The worker never touches views: it posts codes to handler, which updates the
 * progress dialog, shows toasts and starts the list screen, while a timer polls the downloader
 * every 100 ms.
 */
package com.norletix.www.kouyuxiu;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.norletix.www.kouyuxiu.db.UserProgressModel;
import com.norletix.www.kouyuxiu.obj.LessonListItem;
import com.norletix.www.kouyuxiu.tools.ApplicationInit;
import com.norletix.www.kouyuxiu.tools.DataFormat;
import com.norletix.www.kouyuxiu.tools.FeedbackTool;
import com.norletix.www.kouyuxiu.tools.FileManager;
import com.norletix.www.kouyuxiu.tools.HttpDownloader;
import com.norletix.www.kouyuxiu.tools.HttpGP;
import com.norletix.www.kouyuxiu.tools.JsonParser;
import com.norletix.www.kouyuxiu.tools.MyDialog;
import com.norletix.www.kouyuxiu.tools.NetworkUtils;
import com.norletix.www.kouyuxiu.tools.ZipTool;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class HomeActivity extends Activity{
	private KouYuXiuApplication kouyuxiu = null;
	private MyDialog dialog = null;
	private static final int FLAG_PREPARE_DATA = 0;
	private static final int FLAG_DOWNLOADING = 1;
	private static final int FLAG_UNZIP_DATA = 2;
	private static final int FLAG_UNZIP_ERROR = 3;
	/**
	 * Built as a field on the main thread, so handleMessage runs there and is the only path by
	 * which worker results reach the views. Each message first dismisses the MyDialog and then
	 * acts on msg.what. progressDialog already exists by then, because initStageDatas creates it
	 * before starting the worker.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			dialog.dismissDialog();
			switch (msg.what) {
				case FLAG_PREPARE_DATA:
					progressDialog.setMessage("准备数据中...");
					progressDialog.show();
					break;	
				case FLAG_DOWNLOADING:
					// arg1 is the downloader's progress and arg2 its total, as put there by the
					// timer task, which only posts when both are nonzero.
					progressDialog.setMessage("下载数据: "+DataFormat.transToPercent(msg.arg1, msg.arg2));
					break;
				case FLAG_UNZIP_DATA:
					// The download has ended, so polling stops here; otherwise the timer would
					// keep replacing the unzip message with progress text.
					timer.cancel();
					progressDialog.setMessage("解压数据中...");
					break;
				case FLAG_UNZIP_ERROR:
					timer.cancel();
					if(progressDialog.isShowing()){
						progressDialog.dismiss();
					}
					Toast.makeText(HomeActivity.this, "数据解压失败!", Toast.LENGTH_SHORT).show();
					break;
				case 65539:
					// Sent when the download or the lesson-list request throws an IOException.
					if(progressDialog.isShowing()){
						progressDialog.dismiss();
					}
					Toast.makeText(HomeActivity.this, "获取课程列表数据失败!", Toast.LENGTH_LONG).show();
					break;
				case 65537:
					// Sent when no network is found; the progress dialog was never shown on that
					// path, so a toast is enough.
					Toast.makeText(HomeActivity.this, "请检查您的网络连接!", Toast.LENGTH_SHORT).show();
					break;
				case 65538:
					// Reached both when the stage's rows already exist (the dialog was never
					// shown, hence the check) and after a fresh download is stored; arg1 carries
					// the stage number on as the stageid extra.
					if(progressDialog.isShowing()){
						progressDialog.dismiss();
					}
					Intent intent = new Intent(HomeActivity.this, ListActivity.class);
					intent.putExtra("stageid", msg.arg1);
					startActivity(intent);
					break;
				case 65540:
					if(msg.arg1 == msg.arg2){
						timer.cancel();
						Toast.makeText(HomeActivity.this, "下载完毕!", Toast.LENGTH_SHORT).show();
					}
				default:
					break;
			}
		}
	};
	
	private UserProgressModel upModel = null;
	/**
	 * The same array the application object holds, one entry per stage, true when the stage can be
	 * entered; index 0 is stage 1.
	 */
	private boolean[] datas;
	/**
	 * Time of the last back press that showed the exit hint, in milliseconds.
	 */
	private long usetime = 0;
	private boolean backpressed = false;
	private GridView gridView = null;
	private TextView downloadProgress = null;//用户反馈下载进度
	private LayoutInflater inflater = null;
	private Toast toast = null;
	private Timer timer = null;
	private HttpDownloader downloder = null;
	private ProgressDialog progressDialog = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);
		StatService.setAppKey("YOUR_BAIDU_APP_KEY");
		inflater = this.getLayoutInflater();
		this.kouyuxiu = (KouYuXiuApplication) getApplication();
		this.dialog = new MyDialog();
		// Built once and reused, so repeated taps on locked stages change its text instead of
		// queueing new toasts.
		this.toast = Toast.makeText(HomeActivity.this, "", 1000);
		upModel = new UserProgressModel(HomeActivity.this);
		ApplicationInit ai = ApplicationInit.getInstance(HomeActivity.this);
		ai.generalDirectories();
		ai.checkVersionInNotification();
		initAppIntroduce();
	}

	private void initAppIntroduce() {
		TextView appintro = (TextView) findViewById(R.id.app_introduce);
		appintro.setText(HomeActivity.this.getResources().getString(R.string.app_introduce));
	}
	
	private void initStageButtons() {
		this.gridView = (GridView) this.findViewById(R.id.gridview);
		// Stage 1 (index 0) is always open, and stage i+1 opens when stage i is over; for example,
		// with stages 1 and 2 over, the flags become true, true, true, false, false, false. Flags
		// are only ever set to true here, never cleared.
		kouyuxiu.setStageStatus(0, true);
		for (int i = 1; i < 6; i++) {
			if (upModel.isStageOver(i)) {
				if ((i + 1) >6) {
					i = 5;
				}
				kouyuxiu.setStageStatus(i, true);
			}
		}
		// Read after the loop so the adapter and click listener see the updated flags;
		// getStagesStatus returns the application's own array.
		this.datas = this.kouyuxiu.getStagesStatus();
		System.out.println("过关状态:" + Arrays.toString(datas));
		this.gridView.setAdapter(new StageAdapter());
		this.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// For a locked stage, the highest open index names the stage to pass: with flags
				// true, true, false, and so on, tapping position 4 gives nowstage 1, then 2 after
				// the offset, so the toast asks for stage 2.
				if (!datas[position]) {
					int nowstage = 0;//正在进行的关卡
					for(int flag = 0; flag < datas.length; flag++){
						if(datas[flag]){
							nowstage = flag;
						}
					}
					nowstage += 1;//状态数组与关卡数相差 1
					toast.setText("请先通过第" + nowstage +"关!");
					toast.show();
				}else{
					int stage = position +1;//点击的关卡
					System.out.println("点击了第 " + stage + " 关!!" );
					// Must be set before initStageDatas, which reads the stage back from the
					// application object.
					kouyuxiu.setContextStage(stage);//标记当前进入到某关卡
					initStageDatas();
				}
			}
		});
	}
	/**
	 * 关卡数据初始化,主要对应关卡的课程列表数据库创建和数据下载
	 */
	public void initStageDatas() {
		// Captured once as a final local, so the worker and the URLs it builds keep the stage
		// chosen at tap time.
		final int stageID = kouyuxiu.getContextStage();
		progressDialog = new ProgressDialog(HomeActivity.this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setTitle("英语口语训练宝");
		progressDialog.setIcon(R.drawable.ic_launcher);
		// The user cannot dismiss it; the handler dismisses it on success or on failure.
		progressDialog.setCancelable(false);
		// Database checks, download, unzip and HTTP all run off the main thread; every view change
		// goes through handler.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				boolean flag = upModel.parentIDExists(stageID+"");//判定是否已经建立了课程列表数据库
				if(flag){//如果已经建立了，则
					Message message = handler.obtainMessage();
					message.what = 65538;
					message.arg1 = stageID;
					handler.sendMessage(message);
				}else{//如果没有建立
					boolean netisFine = NetworkUtils.isNetworkExists(HomeActivity.this);
					if (netisFine) {
						handler.sendEmptyMessage(FLAG_PREPARE_DATA);
						downloder = new HttpDownloader();//每次启动下载前都建立一个新实例
						try {
							// 已取消的 Timer 不能再调度任务，每次下载都新建一个
							timer = new Timer();
							timer.schedule(new TimerTask() {
								
								@Override
								public void run() {
									int progress = downloder.getDownloadProgress();
									int total = downloder.getTotal();
									// Skips ticks before the downloader reports anything, so no
									// percentage is built from a zero total.
									if (progress != 0 && total != 0) {
										Message message = handler.obtainMessage();
										message.what = FLAG_DOWNLOADING;
										message.arg1 = progress;
										message.arg2 = total;
										handler.sendMessage(message);
									}
								}
							}, 0, 100);
							System.out.println("开始下载压缩文件:"+"http://www.lessons.example/android/kouyubao/zip/"+stageID+".zip");
							// The zip is saved under temp/ as the stage number plus .zip, and the
							// unzip step only starts after this call returns.
							downloder.download("http://www.lessons.example/android/kouyubao/zip/"+stageID+".zip",
									"temp/", stageID+".zip");
							Message message = handler.obtainMessage();
							message.what = FLAG_UNZIP_DATA;
							handler.sendMessage(message);
							//下载完成后解压缩到相应目录
							String zipfile = FileManager.getPath("temp/", stageID+".zip");
							String target = FileManager.getPath("lesson_datas/", null);
							// On false the handler stops the timer and reports the failure, and no
							// lesson rows are written.
							boolean flag1 = ZipTool.unZip(zipfile, target);
							if (flag1) {
								//解压成功后，开始获取课程列表信息并存入数据库当中
								HttpGP http = new HttpGP();
								JsonParser jsonParser = new JsonParser();
								// Posts the stage id and receives that stage's lesson list as
								// JSON.
								String jsonString = http.getStringWithPost("http://www.lessons.example/index.php?m=android&c=android_kouyubao&a=export_list_datas", "stageid="+stageID);
								List<LessonListItem> lessonListItems = jsonParser.parseLessonList(jsonString);
								for(LessonListItem item:lessonListItems){
									ContentValues values = new ContentValues();
									values.put("title", item.getTitle());
									values.put("lessonid", item.getLessonid());
									values.put("catid", item.getCatid());
									values.put("mediafile", item.getMediafile());
									// Each lesson starts as not finished and is tagged with its
									// stage id.
									values.put("isfinish", 0);
									values.put("stageid", stageID);
									upModel.insert("user_progress", values);
								}
								Message message2 = handler.obtainMessage();
								message2.what = 65538;
								message2.arg1 = stageID;
								handler.sendMessage(message2);
								// The zip is removed only after its rows are stored; if unzipping
								// fails, it stays in temp/.
								FileManager.deleteFile("temp/", stageID+".zip");
							}else{
								Message message2 = handler.obtainMessage();
								message2.what = FLAG_UNZIP_ERROR;
								handler.sendMessage(message2);
							}
						} catch (MalformedURLException e) {
							// Must be caught before IOException because it is a subclass of it;
							// the timer is stopped so polling ends.
							e.printStackTrace();
							timer.cancel();
						} catch (IOException e) {
							e.printStackTrace();
							timer.cancel();
							handler.sendEmptyMessage(65539);

						}
					}else{
						Message message = handler.obtainMessage();
						message.what = 65537;
						handler.sendMessage(message);
					}
				}
			}
		}).start();
	}
	@Override
	protected void onResume() {
		StatService.onResume(this);
		// Rebuilt on every resume, so a stage passed in the list screen shows as open on return.
		initStageButtons();
		super.onResume();
	}
	@Override
	protected void onPause() {
		StatService.onPause(this);
		super.onPause();
	}
	@Override
	public void onBackPressed() {
		backpressed = true;
		// Two presses within 1500 ms exit the app; a single press only shows the hint and stamps
		// the time. Since usetime starts at 0, the first press always shows the hint.
		if ((System.currentTimeMillis() - usetime) < 1500) {
			super.onBackPressed();
			this.finish();
		} else {
			Toast.makeText(HomeActivity.this, "再按一次退出应用",
					1500).show();
			usetime = System.currentTimeMillis();
		}
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.item_check_version) {
			ApplicationInit.clearContext();
			ApplicationInit ai = ApplicationInit.getInstance(HomeActivity.this);
			ai.checkVersionInDialog();
		}else if(item.getItemId() == R.id.item_feedback){
			FeedbackTool feedback = new FeedbackTool(HomeActivity.this);
			feedback.showInterface();
		}
		return super.onOptionsItemSelected(item);
	}
	
	
	/**
	 * Draws one button per stage flag, numbered from 1; true entries use the stage_status_lock
	 * layout and false ones use stage_status_unlock.
	 */
	private class StageAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return datas.length;
		}
		@Override
		public Object getItem(int position) {
			return datas[position];
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = null;
			Button button = null;
			if (datas[position]) {
				view = inflater.inflate(R.layout.stage_status_lock, null);
				button = (Button) view.findViewById(R.id.my_btn_unlock);
			} else {
				view = inflater.inflate(R.layout.stage_status_unlock, null);
				button = (Button) view.findViewById(R.id.my_btn_lock);
			}
			button.setText(position + 1 + "");
			return view;
		}

	}

}
