/*
 * Static helpers for display values: a millisecond count as a zero-padded mm:ss string, a dip size
 * converted to pixels with the device's display metrics, and a ratio written as a whole percent.
 */
package com.norletix.www.kouyuxiu.tools;

import android.content.Context;
import android.util.TypedValue;

import java.text.NumberFormat;

/**
 * 静态类,封装数据格式化功能
 *
 */
public class DataFormat {
	/**
	 * 将指定的毫秒数转为分秒的格式,给时间轴进行显示
	 * 
	 * @param msec
	 *            毫秒数
	 * @return xx:xx 如00:35 44:38分秒
	 */
	public static String formatSecond(double msec) {
		// For example, 2,138,000 ms is 2138 s, so min = 35 and sec = 38, which gives "35:38";
		// minutes are not capped at 59, so a time of 100 minutes or more shows three digits.
		double second = msec / 1000;
		int min, sec;
		min = (int) (second / 60);
		sec = (int) (second % 60);
		String smin = min + "";
		String ssec = sec + "";
		if (min < 10) {
			smin = "0" + min;
		}
		if (sec < 10) {
			ssec = "0" + sec;
		}
		return smin + ":" + ssec;
	}
	
	
	/**
	 * 将dip值转为与系统相关的px
	 * @param context
	 * @param dip
	 * @return
	 */
	public static int transDipToPx(Context context,int dip) {
		int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, context.getResources().getDisplayMetrics());
		return px;
	}
	
	/**
	 * 将指定的两值转为相应的百分制百分值,例如进度条等等
	 * @param progress 使用率值
	 * @param total 总值
	 */
	public static String transToPercent(int progress,int total) {
		NumberFormat format = NumberFormat.getInstance();
		format.setMaximumFractionDigits(0);
		// Float division means a total of 0 does not throw. With no fraction digits the value is
		// rounded, so 2/3 gives 66.67 and then "67%".
		String percent = format.format((float)progress/(float)total*100);
		return percent+"%";
	}
}
