/*
 * Formats the current moment as local 24-hour date and time text, building a fresh
 * SimpleDateFormat on each call.
 */
package com.norletix.www.kouyuxiu.tools;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期时间工具类
 *
 */
public class DateTool {

	/**
	 * 获得当前的本地日期和时间
	 * @return 如 2013-08-05 14:30:00
	 */
	public static String getNowTime() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}
}
