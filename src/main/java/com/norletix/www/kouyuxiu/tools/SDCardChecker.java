/*
 * Reports whether external storage is mounted for use.
 */
package com.norletix.www.kouyuxiu.tools;

import android.os.Environment;

public class SDCardChecker {
	
	public static boolean available(){
		String state_mounted = android.os.Environment.MEDIA_MOUNTED;
		String external_storage_state = Environment.getExternalStorageState();
		// Only MEDIA_MOUNTED counts, so a read-only mount returns false.
		if(external_storage_state.equals(state_mounted)){
			return true;
		}else{
			return false;
		}
	}
}
