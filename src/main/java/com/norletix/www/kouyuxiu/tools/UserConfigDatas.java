/*
 * Wraps the private "user_config" SharedPreferences and reuses one editor created in the
 * constructor. Each save commits at once.
 */
package com.norletix.www.kouyuxiu.tools;

import android.content.Context;
import android.content.SharedPreferences;

public class UserConfigDatas {

	private SharedPreferences sp = null;
	private SharedPreferences.Editor editor = null;
	
	public UserConfigDatas(Context ctx){
		sp = ctx.getSharedPreferences("user_config", Context.MODE_PRIVATE);
		editor = sp.edit();
	}
	
	public void save(String key,String value){
		editor.putString(key, value);
		editor.commit();
	}
	
	public void save(String key,int value){
		editor.putInt(key, value);
		editor.commit();
	}
	
	public void save(String key,long value){
		editor.putLong(key, value);
		editor.commit();
	}
	
	public boolean contains(String key){
		return sp.contains(key);
	}
	
	public int getConfigInt(String key){
		// A missing key returns 0, so use contains to tell "absent" apart from a stored zero.
		return sp.getInt(key,0);
	}
	
	public String getConfigString(String key){
		// A missing key returns null.
		return sp.getString(key,null);
	}
	
	public boolean getConfigBoolean(String key){
		// Reading a key stored under another type throws ClassCastException.
		return sp.getBoolean(key, false);
	}
	
}
