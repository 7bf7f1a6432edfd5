/*
 * Classifies current connectivity from ConnectivityManager into one of three codes: 0 for none, 1
 * for Wi-Fi and 2 for mobile. isNetworkExists is true for either connected code.
 */
package com.norletix.www.kouyuxiu.tools;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {

	/**
	 * These fields are mutable statics, so compare against the fields rather than the literal
	 * numbers.
	 */
	public static int NETWORK_WIFI = 1;
	public static int NETWORK_3G = 2;
	public static int NETWORK_UNVILIABLE = 0;

	public static boolean isNetworkExists(Context ctx) {
		int network_type = NetworkUtils.getNetworkType(ctx);
		return network_type != NETWORK_UNVILIABLE;
	}

	public static int getNetworkType(Context ctx) {
		ConnectivityManager conman = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		// devices without a mobile radio (or wifi) return no NetworkInfo for that type
		NetworkInfo mobileInfo = conman.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo wifiInfo = conman.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo.State mobile = mobileInfo != null ? mobileInfo.getState() : null;
		NetworkInfo.State wifi = wifiInfo != null ? wifiInfo.getState() : null;
		// Mobile is checked first, so with both mobile and Wi-Fi up the result is 2, not 1. A
		// CONNECTING state already counts as available.
		if (mobile == NetworkInfo.State.CONNECTED || mobile == NetworkInfo.State.CONNECTING) {
			return NETWORK_3G;
		}
		if (wifi == NetworkInfo.State.CONNECTED || wifi == NetworkInfo.State.CONNECTING) {
			return NETWORK_WIFI;
		}
		return NETWORK_UNVILIABLE;
	}

}
