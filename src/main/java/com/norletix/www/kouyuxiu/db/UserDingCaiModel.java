package com.norletix.www.kouyuxiu.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class UserDingCaiModel extends CommonModel {
	/**
	 * These are the values stored in ding_or_cai. setDingOrCai does not check that its argument is
	 * one of them.
	 */
	public static final int CAI = 1;
	public static final int DING = 0;
	public UserDingCaiModel(Context context) {
		super(context);
	}

	/**
	 * 判断用户是否己经对某一个录音发表顶或者踩
	 * 
	 * @param sid-- the recordid on the server-side
	 * @return true代表己经顶或者踩;false代表还没有 控制重复的次数
	 * */
	public boolean hadDingOrCai(int sid) {
		System.out.println("UserDingCaiModel --> sid --> " + sid);
		SQLiteDatabase db = this.getReadableDatabase();
		// Any earlier row for this sid counts, whether it recorded a ding or a cai.
		String sql = "SELECT _id FROM user_ding_cai WHERE sid=?";
		String[] args = { String.valueOf(sid) };
		Cursor c = db.rawQuery(sql, args);
		int len = c.getCount();
		c.close();
		db.close();
		return len > 0;
	}

	/**
	 * 记录用户对于某一个音频文件发表定或者踩的意见
	 * 
	 * @param id--
	 *            the recordid on the server-side
	 * @param lessonid--the
	 *            lesson id on the server-side
	 * @param dingcai--
	 *            顶 or 踩
	 * */
	public void setDingOrCai(int id, int lessonid, int dingcai) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("sid", id);
		cv.put("lessonid", lessonid);
		cv.put("ding_or_cai", dingcai);
		// The millisecond count goes into the TEXT column dctime, so it is stored as text.
		cv.put("dctime", System.currentTimeMillis());
		db.insert("user_ding_cai", null, cv);
		db.close();
	}
}
