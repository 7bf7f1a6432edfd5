/*
 * Reads and updates lesson rows in user_progress, grouped by stageid. getItems and getItem map
 * rows into LessonListItem objects, setLessonOver marks a lesson finished by setting isfinish to
 * 1, and isStageOver and isUploaded read that flag back; getNextLessonid walks lessons by
 * ascending lessonid across the whole table. Every method opens its own database handle and closes
 * it before returning, so the calls need no particular order.
 */
package com.norletix.www.kouyuxiu.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norletix.www.kouyuxiu.obj.LessonListItem;

import java.util.ArrayList;
import java.util.List;

/*
 * 用户进度表 记录用户进行学习课程进度
 */
public class UserProgressModel extends CommonModel {
	public UserProgressModel(Context context) {
		super(context);
	}

	/**
	 * 判断此父栏目相关的课程列表是否已经创建成功
	 * 
	 * @param stageid--当前的父栏目(关卡)id号
	 * */
	public boolean parentIDExists(String stageid) {
		SQLiteDatabase db = this.getReadableDatabase();
		String sql = "SELECT _id FROM user_progress WHERE stageid=?";
		String[] args = { stageid };
		Cursor c = db.rawQuery(sql, args);
		int counts = c.getCount();
		c.close();
		db.close();
		// True as soon as one row carries the stage id; how many rows exist is not checked.
		return counts > 0;
	}

	/**
	 * 通过父栏目ID号获得其子栏目相关数据列表
	 * 
	 * @param stageid--当前在哪一个关卡
	 * */
	public List<LessonListItem> getItems(int stageid) {
		List<LessonListItem> items = new ArrayList<LessonListItem>();
		SQLiteDatabase db = this.getReadableDatabase();
		String sql = "SELECT * FROM user_progress WHERE stageid=?";
		String[] args = { String.valueOf(stageid) };
		Cursor c = db.rawQuery(sql, args);
		// Each row becomes a new LessonListItem in cursor order; an unknown stage yields an empty
		// list, never null.
		while (c.moveToNext()) {

			LessonListItem item = new LessonListItem();

			// Columns are looked up by name, so the mapping holds even if the column order in
			// CREATE TABLE changes.
			int catid = c.getInt(c.getColumnIndex("catid"));
			item.setCatid(catid);

			int isfinish = c.getInt(c.getColumnIndex("isfinish"));
			item.setIsfinish(isfinish);

			int lessonid = c.getInt(c.getColumnIndex("lessonid"));
			item.setLessonid(lessonid);

			String mediafile = c.getString(c.getColumnIndex("mediafile"));
			item.setMediafile(mediafile);

			String title = c.getString(c.getColumnIndex("title"));
			item.setTitle(title);
			
			int sid = c.getInt(c.getColumnIndex("stageid"));
			item.setStageid(sid);

			items.add(item);
		}

		c.close();
		db.close();
		return items;
	}

	/**
	 * 更新音频文件下载状态
	 * 
	 * @param lessonid--主栏目ID
	 * @param parentAudioStatus--音频文件的下载状态:0代表没有下载,1代表已经下载
	 * */
	public void updateAudioStatus(int lessonid, int parentAudioStatus) {
		SQLiteDatabase db = this.getWritableDatabase();
		String sql = "UPDATE user_progress SET isdownloadaudio=? WHERE lessonid=?";
		Object[] args = { parentAudioStatus, lessonid };
		db.execSQL(sql, args);
		db.close();
	}

	/**
	 * 更新文本文件下载状态
	 * 
	 * @param lessonid--主栏目ID
	 * @param parentTextStatus--文本文件的下载状态:0代表未下载,1代表已经下载
	 * */
	public void updateTextStatus(int lessonid, int parentTextStatus) {
		SQLiteDatabase db = this.getWritableDatabase();
		String sql = "UPDATE user_progress SET isdownloadtext=? WHERE lessonid=?";
		Object[] args = { parentTextStatus, lessonid };
		db.execSQL(sql, args);
		db.close();
	}

	/**
	 * 通过课程id获得课程信息
	 * 
	 * @param lessonid
	 * @return item对象里面包含了一个视频文件的全部信息
	 * */
	public LessonListItem getItem(int lessonid) {
		SQLiteDatabase db = this.getReadableDatabase();
		String sql = "SELECT * FROM user_progress WHERE lessonid=?";
		String[] args = { String.valueOf(lessonid) };
		Cursor c = db.rawQuery(sql, args);
		// The item is created before the loop, so a lessonid with no row returns an empty
		// LessonListItem rather than null, and with several rows the last row's values win.
		LessonListItem item = new LessonListItem();
		while (c.moveToNext()) {
			int catid = c.getInt(c.getColumnIndex("catid"));
			item.setCatid(catid);

			int isfinish = c.getInt(c.getColumnIndex("isfinish"));
			item.setIsfinish(isfinish);

			int lid = c.getInt(c.getColumnIndex("lessonid"));
			item.setLessonid(lid);

			String mediafile = c.getString(c.getColumnIndex("mediafile"));
			item.setMediafile(mediafile);

			int stageid = c.getInt(c.getColumnIndex("stageid"));
			item.setStageid(stageid);

			String title = c.getString(c.getColumnIndex("title"));
			item.setTitle(title);
		}
		c.close();
		db.close();

		return item;
	}
	
	/**
	 * 某一个关卡【十个视频文件】是否都完成
	 * @param stageid--父栏目ID，即关卡
	 * */
	public boolean isStageOver(int stageid) {
		
		//总共10个课程
		int num = 0;
		SQLiteDatabase db = this.getReadableDatabase();
		String sql = "SELECT _id FROM user_progress WHERE stageid=? AND isfinish=1";
		String[] args = { String.valueOf(stageid) };
		Cursor c = db.rawQuery(sql, args);
		num = c.getCount();
		
		c.close();
		db.close();
		
		// The stage counts as over only when exactly 10 finished rows exist; for example 9
		// finished lessons give false, and so would 11.
		return num==10;
	}

	/**
	 * 设置某一个视频小节已经完成
	 * 
	 * @param lessonid
	 *            -- lesson id
	 * */
	public void setLessonOver(int lessonid) {
		SQLiteDatabase db = this.getWritableDatabase();
		// Every row with this lessonid is updated.
		String sql = "UPDATE user_progress SET isfinish=1 WHERE lessonid=?";
		Object[] args = { lessonid };
		db.execSQL(sql, args);
		db.close();
	}

	/**
	 * 判断是否已经上传过
	 * 
	 * @param lid
	 *            -- lesson id
	 * @return true试题已经上传完成,fasle只通过了视频测试,试题还没有上传成功
	 * */
	public boolean isUploaded(int lid) {
		
		int status = 0;
		SQLiteDatabase db = this.getReadableDatabase();
		String sql = "SELECT isfinish FROM user_progress WHERE lessonid=?";
		String[] args = { String.valueOf(lid) };
		Cursor c = db.rawQuery(sql, args);
		while (c.moveToNext()) {
			// With several rows for the same lessonid the last row read decides; no row keeps
			// status at 0 and gives false.
			status = c.getInt(c.getColumnIndex("isfinish"));
		}
		c.close();
		db.close();
		return status == 1;
	}
	
	
	/**获得某一个视频的下一个,不包括它自身
	 * @param lessonid--当前视频的id
	 * @return 返回下一个视频的id,如果为0则代表是最后一个视频
	 * */
	public int getNextLessonid(int lessonid) {
		int result = 0;
		int nid = 0;
		SQLiteDatabase db = this.getReadableDatabase();
		// Picks the smallest lessonid above the current one with no stage filter, so for ids 5, 7
		// and 12 a call with 7 returns 12 even if 12 belongs to another stage.
		String sql = "SELECT lessonid FROM user_progress WHERE lessonid>? ORDER BY lessonid ASC LIMIT 1";
		String[] args = { String.valueOf(lessonid) };
		Cursor c = db.rawQuery(sql, args);
		// LIMIT 1 means the loop reads at most one row; with no larger lessonid the count is 0 and
		// result keeps its initial 0.
		if (c.getCount() > 0) {//lessonid>?:返回下一个课程
			while (c.moveToNext()) {
				nid = c.getInt(c.getColumnIndex("lessonid"));
			}
			result = nid;
		}
		
		c.close();
		db.close();
		
		return result;
	}
}
