/*
 * Keeps one saved time per lesson in user_local_saved. insertSavedData is the entry point: it
 * calls hasLocalData, then either updateSavedTime or a plain insert, so repeated saves for a
 * lesson update its row instead of adding new ones; getSavedTime reads the value back.
 */
package com.norletix.www.kouyuxiu.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 *用户的录音文件保存数据库
 */
public class UserLocalSavedModel extends CommonModel {

	public UserLocalSavedModel(Context context) {
		super(context);
	}
    
	/**
	 * 查看某一份录音文件是否己经保存
	 * @param lessonid--课程的id
	 * */
	public boolean hasLocalData(int lessonid) {
		SQLiteDatabase db = this.getReadableDatabase();
		String sql = "SELECT * FROM user_local_saved WHERE lessonid=?";
		String[] args = { String.valueOf(lessonid) };
		Cursor c = db.rawQuery(sql, args);
		int len = c.getCount();
		c.close();
		db.close();
		return len > 0;
	}

	/**
	 * 获取某一份录音文件的保存时间
	 * 
	 * @param lessonid -- lesson id
	 * */
	public String getSavedTime(int lessonid) {
		// Stays empty when the lesson has no row, so a missing record gives an empty string rather
		// than null.
		String time = "";
		SQLiteDatabase db = this.getReadableDatabase();
		String sql = "SELECT addtime FROM user_local_saved WHERE lessonid=?";
		String[] args = { String.valueOf(lessonid) };
		Cursor c = db.rawQuery(sql, args);
		// If several rows share the lessonid, the loop keeps the value of the last one read.
		while (c.moveToNext()) {
			time = c.getString(c.getColumnIndex("addtime"));
		}
		c.close();
		db.close();
		return time;
	}

	/**
	 * 跟新录音文件保存时间 首先，要对用户原本的录音文件进行覆盖，这里覆盖在本地addtime字段被更新
	 * 
	 * @param lessonid--课程id
	 * */
	public void updateSavedTime(int lessonid, String time) {
		SQLiteDatabase db = this.getWritableDatabase();
		String sql = "UPDATE user_local_saved SET addtime=? WHERE lessonid=?";
		
		//参数顺序须与占位符顺序一致
		Object[] args = { time, lessonid };
		db.execSQL(sql, args);
		db.close();
	}

	/**
	 * 进行用户保存课程时间的更新或者插入
	 * 
	 * @param lessonid--课程id
	 * */
	public void insertSavedData(int lessonid, String time) {
		
		// hasLocalData opens and closes its own database handle before the write below opens a new
		// one.
		if (this.hasLocalData(lessonid)) {
			updateSavedTime(lessonid, time);
		} else {
			SQLiteDatabase db = this.getWritableDatabase();
			
			/*这里的字段有顺序放置原则
			 * lessonid INTEGER,addtime TEXT
			 * */
			String sql = "INSERT INTO user_local_saved VALUES (?,?)";
			Object[] args = { lessonid, time };
			db.execSQL(sql, args);
			
			db.close();
		}
	}
}
