/*
 * Handles taps on a stage's lesson list: it records the tapped position as the app-wide
 * lessonProgress, then opens ContentActivity with the lesson id only when both the audio and text
 * files for that lesson exist, and otherwise shows a long toast.
 */
package com.norletix.www.kouyuxiu.logic;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.norletix.www.kouyuxiu.ContentActivity;
import com.norletix.www.kouyuxiu.KouYuXiuApplication;
import com.norletix.www.kouyuxiu.obj.LessonListItem;
import com.norletix.www.kouyuxiu.tools.FileManager;

import java.util.List;

/**视频列表监听器--适用于每一个关卡
 */
public class LessonListListener implements AdapterView.OnItemClickListener {
	private Context context = null;
	private List<LessonListItem> items = null;

	public LessonListListener(Context context, List<LessonListItem> items) {
		this.context = context;
		this.items = items;
	}

	public void onItemClick(AdapterView<?> parent, 
			View view, int position, long id) {
		
		//设置当前的播放进度
		KouYuXiuApplication.lessonProgress = position+1;
		LessonListItem item = items.get(position);
		// Both paths come from lessonid, so lesson 12 gives lesson_datas/12.mp3 and
		// lesson_datas/12.txt.
		final String fileName = "lesson_datas/" + item.getLessonid() + ".mp3";
		final String textName = "lesson_datas/" + item.getLessonid() + ".txt";
		/**
		 * 音视斯能读完整的条件是音视频文件和文本文件同时存在
		 * */
		boolean isAudioExists = FileManager.isExists(fileName);
		boolean isTextExists = FileManager.isExists(textName);
		
		if (isAudioExists && isTextExists) {
			// 播放界面
			Intent intent = new Intent(context, ContentActivity.class);
			intent.putExtra("lessonid", item.getLessonid());
			context.startActivity(intent);
		} else {
			Toast.makeText(context,
					"课程数据丢失或损坏,请重新安装应用再进行操作!",
					Toast.LENGTH_LONG).show();
		}
	}
}
