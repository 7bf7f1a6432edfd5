/*
 * Reads the MAC address from WifiManager's connection info, returning null when the service or its
 * info is missing. get() gives the same value with colons changed to hyphens.
 */
package com.norletix.www.kouyuxiu.tools;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

/**
 * 获取设备的MAC地址（无连接Wifi的时候获取的就是Null）
 *
 */
public class MacFetcher {
	
	/**
	 * 获取设备的MAC地址
	 * @param context
	 * @return	返回获取的MAC设备内容，没有连WIFI就返回Null
	 */
	public static String getMac(Context context)
    {
        WifiManager mWifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = mWifi == null ? null : mWifi.getConnectionInfo();
        return info == null ? null : info.getMacAddress();
    }
	
	/**
	 * 获取设备MAC地址，针对服务器的一些处理
	 */
	public static String get(Context context) {
		String mac = getMac(context);
		if(mac == null) {
			return null;
		}else {
			// Each colon becomes a hyphen, so six colon-separated hex pairs come out
			// hyphen-separated.
			return mac.replace(":", "-");
		}
	}
}
