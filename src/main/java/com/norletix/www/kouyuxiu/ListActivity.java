/*
 * Lists the lessons of one stage, whose number arrives as the stageid extra from the home screen.
 * Rows are read from the local progress database on each resume and passed to both the adapter and
 * the click listener, which share the same list. The stage's lesson count is also copied into the
 * application's static lessonLength.
 */
package com.norletix.www.kouyuxiu;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.norletix.www.kouyuxiu.db.UserProgressModel;
import com.norletix.www.kouyuxiu.logic.LessonListAdapter;
import com.norletix.www.kouyuxiu.logic.LessonListListener;
import com.norletix.www.kouyuxiu.obj.LessonListItem;
import com.norletix.www.kouyuxiu.tools.ApplicationInit;
import com.norletix.www.kouyuxiu.tools.FeedbackTool;
import com.norletix.www.kouyuxiu.tools.MyDialog;

import java.util.List;

public class ListActivity extends Activity {
	private int stageid;
	private UserProgressModel upModel = null;
	private List<LessonListItem> items = null;
	private LayoutInflater inflater = null;
	private MyDialog dialog = new MyDialog();
	private ListView lessonList = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list);
		StatService.setAppKey("YOUR_BAIDU_APP_KEY");
		stageid = this.getIntent().getIntExtra("stageid", 0);
		// 0 is the default when the extra is missing; stages start at 1, so 0 means no valid stage
		// and the screen closes before touching the database.
		if (stageid == 0) {
			Toast.makeText(ListActivity.this, "数据出错!", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		upModel = new UserProgressModel(ListActivity.this);
		inflater = (LayoutInflater) super
				.getSystemService(LAYOUT_INFLATER_SERVICE);
		ImageButton btnBack = (ImageButton) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				ListActivity.this.finish();
			}
		});
	}

	@Override
	protected void onResume() {
		StatService.onResume(this);
		// Reloaded on every resume rather than in onCreate, so the list reflects the database each
		// time the screen comes back to the front.
		items = upModel.getItems(stageid);
		// Kept in a static field so that other screens can read this stage's lesson count.
		KouYuXiuApplication.lessonLength = items.size();
		lessonList = (ListView) findViewById(R.id.lesson_list);
		lessonList.setAdapter(new LessonListAdapter(ListActivity.this, items));
		lessonList.setOnItemClickListener(new LessonListListener(
				ListActivity.this, items));
		super.onResume();
	}
	@Override
	protected void onPause() {
		StatService.onPause(this);
		super.onPause();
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
			ApplicationInit ai = ApplicationInit.getInstance(ListActivity.this);
			ai.checkVersionInDialog();
		}else if(item.getItemId() == R.id.item_feedback){
			FeedbackTool feedback = new FeedbackTool(ListActivity.this);
			feedback.showInterface();
		}
		return super.onOptionsItemSelected(item);
	}

}
