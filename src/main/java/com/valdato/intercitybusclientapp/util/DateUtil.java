/*
 * Turns a clock time and a relative-day label into a full date-time string, with the date part
 * computed from the device clock.
 */
package com.valdato.intercitybusclientapp.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {
	public static String StrParseStr(String time, String day) {
		String allTime = "";
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		SimpleDateFormat secondsFormat = new SimpleDateFormat("ss");
		// The labels mean today, tomorrow and the day after tomorrow. Each moves the current time
		// forward by whole 24-hour steps, and the seconds come from the current clock. For
		// example, time "08:30" with "明天" gives tomorrow's yyyy-MM-dd, then " 08:30:", then the
		// current seconds. Any other label returns "", and a null day throws.
		if (day.equals("今天")) {//今天时间
			Date date = new Date(System.currentTimeMillis());
			allTime = dateFormat.format(date) + " " + time + ":" + secondsFormat.format(date);
		} else if (day.equals("明天")) {//明天时间
			Date date = new Date(System.currentTimeMillis() + 24 * 60 * 60 * 1000);
			allTime = dateFormat.format(date) + " " + time + ":" + secondsFormat.format(date);
		} else if (day.equals("后天")) {//后天时间
			Date date = new Date(System.currentTimeMillis() + 24 * 60 * 60 * 2 * 1000);
			allTime = dateFormat.format(date) + " " + time + ":" + secondsFormat.format(date);
		}
		return allTime;
	}
}
