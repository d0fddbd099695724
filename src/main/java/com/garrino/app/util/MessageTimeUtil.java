/*
 * Turns a date-time string into a short label for a message list.
 */
package com.garrino.app.util;

import hirondelle.date4j.DateTime;

import java.util.TimeZone;

public class MessageTimeUtil {
	/**
	 * 将时间格式化为"今天"、"昨天"或"月-日"开头的显示文字
	 * 
	 * @return
	 */
	public static String formatMessageTime( String time) {
		DateTime itemDate = new DateTime(time);
		DateTime now = DateTime.now(TimeZone.getDefault());
		String returnTime="";
		// isSameDayAs compares only the date parts; yesterday is one day before now in the default
		// time zone, and anything older shows month and day.
		if (itemDate.isSameDayAs(now)) {// 同一天显示时间（今天 00:00）
			returnTime=itemDate.format("今天 hh:mm");
		} else if (itemDate.isSameDayAs(now.minusDays(1))) {// 昨天
			returnTime = itemDate.format("昨天 hh:mm");
		} else {
			returnTime = itemDate.format("M-D hh:mm");
		}
		return returnTime;
		
	}
}
