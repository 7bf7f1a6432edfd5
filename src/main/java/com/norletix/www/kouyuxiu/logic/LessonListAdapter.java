/*
 * Feeds a ListView from a caller-supplied list of lessons. The count and the items come straight
 * from that list, which is kept rather than copied, and each row shows the lesson title with a
 * finished or unfinished label.
 */
package com.norletix.www.kouyuxiu.logic;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norletix.www.kouyuxiu.R;
import com.norletix.www.kouyuxiu.obj.LessonListItem;

import java.util.List;

/**
 * 课程列表适配器:每行显示课程标题和是否已完成
 */
public class LessonListAdapter extends BaseAdapter {

	private LayoutInflater inflater = null;
	private List<LessonListItem> items = null;

	public LessonListAdapter(Context context, List<LessonListItem> items) {
		this.inflater = LayoutInflater.from(context);
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are just positions: row 0 has id 0.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reuses a recycled row when the ListView offers one and inflates the layout only
		// otherwise.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.lesson_list_item, null);
		}
		// An isfinish value of 1 reads "已完成"; any other value, including 0, reads "未完成".
		LessonListItem item = items.get(position);
		((TextView) convertView.findViewById(R.id.lesson_title)).setText(item.getTitle());
		((TextView) convertView.findViewById(R.id.lesson_finish)).setText(item.getIsfinish() == 1 ? "已完成" : "未完成");
		return convertView;
	}
}
