/*
 * Opens a single SQLite database through SQLiteOpenHelper and defines its four tables when that
 * database is first created; the model classes extend it, so they share one schema and this insert
 * helper. The one-argument constructor fixes the file name and version 1, so onCreate runs only
 * when that file does not yet exist, and onUpgrade is the hook a version bump would call.
 */
package com.norletix.www.kouyuxiu.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 实现通用的操作数据库的方法，被其它每个模块继承
 * 统一维护数据结构
 *
 */
public class CommonModel extends SQLiteOpenHelper {
	/*
	 * 父类构造方法
	 * */
	public CommonModel(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);
	}
	
	public CommonModel(Context context) {

		//与数据表相关
		super(context, "kouyubao", null, 1);
	}

	/*
	 * 创建进度记录表、顶踩记录表、语音记录表和本地保存记录表
	 * db变量是可写的SQLiteDatabase，已经由正在运行的SQLiteOpenHelper 创建/打开。 
	 * */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// Only user_progress and user_ding_cai get an autoincrement _id; the other two tables hold
		// just their listed columns, which is why their models insert with positional VALUES
		// (?,?).
		String tabel1 = "CREATE TABLE user_progress (_id INTEGER PRIMARY KEY AUTOINCREMENT,title TEXT,lessonid INTEGER,catid INTEGER,mediafile TEXT,stageid INTEGER,isfinish INTEGER DEFAULT 0)";
		
		String tabel2 = "CREATE TABLE user_ding_cai ( _id INTEGER PRIMARY KEY AUTOINCREMENT,sid INTEGER,lessonid INTEGER,ding_or_cai INTEGER,dctime TEXT)";
	    
		         /*sid字段表示服务器端的id值*/
		String table3 = "CREATE TABLE user_audios (sid INTEGER,isdownloaded)";
		
		String table4 = "CREATE TABLE user_local_saved (lessonid INTEGER,addtime TEXT)";
		
		db.execSQL(tabel1);
		db.execSQL(tabel2);
		db.execSQL(table3);
		db.execSQL(table4);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	/*
	 *  @param tableName -- 数据库相关表名
	 *  @param cv -- ContentValues 相关字段与值的映射对象
	 *   */
	public void insert(String tableName, ContentValues cv) {

		// Each call opens the writable database and closes it afterwards; the row id that insert
		// returns, -1 on error, is not passed back to the caller.
		SQLiteDatabase db = getWritableDatabase();
		db.insert(tableName, null, cv);
		db.close();
	}
}
