/*
 * Loads other users' uploaded recordings for one lesson on a background thread and shows them in a
 * ListView. The caller must pass the views through useViewByView before startFetchDatas, because
 * run only posts a flag to the Handler and handleMessage then touches those views; the adapter
 * built in run is also read there. The Handler is created with the object, so it delivers messages
 * on the Looper of the constructing thread, which must therefore be the UI thread.
 */
package com.norletix.www.kouyuxiu.logic;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.norletix.www.kouyuxiu.obj.LessonListItem;
import com.norletix.www.kouyuxiu.obj.ServerAudioRecord;
import com.norletix.www.kouyuxiu.tools.AbsOption;
import com.norletix.www.kouyuxiu.tools.HttpGP;
import com.norletix.www.kouyuxiu.tools.JsonParser;
import com.norletix.www.kouyuxiu.tools.ListViewTool;
import com.norletix.www.kouyuxiu.tools.NetworkUtils;

import java.io.IOException;
import java.util.List;

/**从服务器中获得用户上传的录音文件
 */
public class FetchUserRecordDatasLogic implements Runnable {
	private Thread thread = null;
	private Context context = null;
	private LessonListItem item = null;
	private AbsOption dingOption = null;
	private AbsOption caiOption = null;

	private AQuery aQuery = null;
	private UserRecordDatasAdapter adapter = null;
	private TextView noUserUploadTextView = null;
	private ProgressBar waitProgress = null;
	private ListView newestRecordDatas = null;
    
	private static final int FLAG_INIT = -1;
	private static final int FLAG_NONETWORK = 0;
	private static final int FLAG_FETCH_USER_DATA_ERROR = 1;
	private static final int FLAG_NO_USER_UPLOAD_AUDIO = 2;
	private static final int FLAG_DATAS_OK = 3;
	private int txList;
	
	public FetchUserRecordDatasLogic(Context context, LessonListItem item) {
		this.item = item;
		this.context = context;
		aQuery = new AQuery(context);

		// The Thread is made once here, so startFetchDatas works once per instance; a second start
		// throws IllegalThreadStateException.
		thread = new Thread(this);
	}

	public void startFetchDatas() {
		thread.start();
	}

	/**做一些事前的初始化工作
	 * 因为脱离了Acitvity,进行一些绑定工作
	 * @params -- noUserUploadTextView -- 当没有用户上传录音文件时的提示
	 * @params -- waitProgress--加载进度条
	 * @params -- newestRecordDatas -- 顶部的显示listView对象
	 * */
	public void useViewByView(TextView noUserUploadTextView,
			ProgressBar waitProgress, ListView newestRecordDatas) {
		this.noUserUploadTextView = noUserUploadTextView;
		this.waitProgress = waitProgress;
		this.newestRecordDatas = newestRecordDatas;
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {

			// Every flag except FLAG_INIT hides the progress bar; the three failure flags reuse
			// the same TextView with different messages.
			switch(msg.what) {
			case FLAG_INIT:
				
				waitProgress.setVisibility(View.VISIBLE);
				noUserUploadTextView.setVisibility(View.GONE);
				break;
			case FLAG_NONETWORK:
				waitProgress.setVisibility(View.GONE);
				noUserUploadTextView.setText("获取数据失败,请检查您的网络连接!");
				noUserUploadTextView.setVisibility(View.VISIBLE);
				break;
			case FLAG_FETCH_USER_DATA_ERROR:
				waitProgress.setVisibility(View.GONE);
				noUserUploadTextView.setText("获取网友录音数据失败!");
				noUserUploadTextView.setVisibility(View.VISIBLE);
				break;
			case FLAG_NO_USER_UPLOAD_AUDIO:
				waitProgress.setVisibility(View.GONE);
				noUserUploadTextView.setText("本课程尚未有网友上传录音,快来上传吧!");
				noUserUploadTextView.setVisibility(View.VISIBLE);
				break;
			case FLAG_DATAS_OK:
				
				// adapter was assigned in run before this flag was sent, so it is already set when
				// the message is handled.
				newestRecordDatas.setAdapter(adapter);
				
				/*根据子项计算ListView的总高度*/
				ListViewTool.setListViewHeightBasedOnChildren(newestRecordDatas);
				
				//隐藏辅助信息
				waitProgress.setVisibility(View.GONE);
				noUserUploadTextView.setVisibility(View.GONE);
				break;
			}
		}
	};

	public void run() {
		// 首先判断网络是否可用
		if (NetworkUtils.isNetworkExists(context)) {
			
			HttpGP http = new HttpGP();
			try {
				String result = http.getStringWithGet("http://www.app-server.example/index.php?m=android&c=android_kouyubao&a=get_record_datas&lessonid="+item.getLessonid());
				// The server returns the literal text empty when the lesson has no uploads; any
				// other body goes to parseAudioRecord.
				if (result.equals("empty")) {
					//当前课程没有用户上传的录音
					handler.sendEmptyMessage(FLAG_NO_USER_UPLOAD_AUDIO);
				} else {
					JsonParser parser = new JsonParser();
					List<ServerAudioRecord> recordDatas = parser.parseAudioRecord(result);
					
					adapter = new UserRecordDatasAdapter(context,recordDatas);
					
					handler.sendEmptyMessage(FLAG_DATAS_OK);
				}
			} catch (IOException e) {
				// An IOException from the request maps to the fetch-error message; the no-network
				// case is decided earlier by NetworkUtils and never reaches the request.
				e.printStackTrace();
				handler.sendEmptyMessage(FLAG_FETCH_USER_DATA_ERROR);
			}
		} else {
			handler.sendEmptyMessage(FLAG_NONETWORK);
		}
	}

}
