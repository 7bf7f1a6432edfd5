/*
 * 替身(stand-in): 百度移动统计 SDK 的 StatService。
 * 真实的统计服务在这里无法获得,这里只有本应用调用到的静态成员,它们不产生任何效果。
 */
package com.baidu.mobstat;

import android.content.Context;

/**
 * Every method here is empty, whereas Baidu's SDK reports usage and events.
 */
public class StatService {

	public static void setAppKey(String appKey) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void onEvent(Context context, String eventId, String label, int acc) {
	}
}
