/*
 * Tracks which server-side audio ids are marked as downloaded, using the user_audios table from
 * CommonModel: addRecord stores a row and isDownloaded checks for one.
 */
package com.norletix.www.kouyuxiu.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * 语音记录报告
 */
public class UserAudiosModel extends CommonModel {
	public UserAudiosModel(Context context) {
		super(context);
	}

	/**
	 * 判断该语音所属的课程包是否下载
	 * 这里默认是假设所有下载的课程包都包含音频文件
	 * 
	 * @param sid--服务器端的语音文件id
	 * */
	public boolean isDownloaded(int sid) {
		SQLiteDatabase db = this.getReadableDatabase();
		String sql = "SELECT * FROM user_audios WHERE sid=?";
		String[] args = { String.valueOf(sid) };
		Cursor c = db.rawQuery(sql, args);
		// Any matching row counts, so duplicates left by repeated addRecord calls still give true.
		int result = c.getCount();
		c.close();
		db.close();
		return result > 0;
	}

	/**
	 * 添加已下载的课程包相应的语音文件记录
	 * 
	 * @param sid--服务器端的语音文件id
	 * */
	public void addRecord(int sid) {
		SQLiteDatabase db = this.getWritableDatabase();
		String sql = "INSERT INTO user_audios VALUES (?,?)";
		Object[] args = { sid, 1 };
		db.execSQL(sql, args);
		db.close();
	}
}
