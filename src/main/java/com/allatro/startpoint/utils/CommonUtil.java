/*
 * Formats the current local time as "yyyy-MM-dd HH:mm:ss" with a 24-hour clock.
 */
package com.allatro.startpoint.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class CommonUtil {

	// 当前日期时间，用于列表的最后更新时间
	public static String getStringDate() {
		// A new formatter on each call, since SimpleDateFormat is not thread-safe and cannot be
		// shared.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return formatter.format(new Date());
	}
}
