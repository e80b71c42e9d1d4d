/*
 * Counts the calendar days, in the default time zone, that two millisecond timestamps span,
 * counting both end days.
 */
package com.qz.liang.toumaps.util;

import java.util.Calendar;

/**
 * 处理时间问题。
 * 
 */
public class DateUtil {

	 /**
	 * 比较两个日期跨越的日历天数（含首尾两天）
	 */
	public static int getDaysBetween(long d1, long d2) {
		int days=1;
		
		Calendar c=Calendar.getInstance();
		// The swap makes the result independent of argument order.
		if (d2 < d1) {
			long l = d1;
			d1=d2;
			d2=l;			
		}
		c.setTimeInMillis(d1);
		int y1=c.get(Calendar.YEAR);
		int mo1=c.get(Calendar.MONTH);
		int day1=c.get(Calendar.DAY_OF_MONTH);
		//修改到d1所在的当天结束时间
		c.set(Calendar.HOUR_OF_DAY,23);
		c.set(Calendar.MINUTE, 59);
		c.set(Calendar.SECOND, 59);
		c.set(Calendar.MILLISECOND, 999);
		long endOfDay1=c.getTimeInMillis();
		c.setTimeInMillis(d2);
		int y2=c.get(Calendar.YEAR);
		int mo2=c.get(Calendar.MONTH);
		int day2=c.get(Calendar.DAY_OF_MONTH);
		if(y1==y2&&mo1==mo2&&day1==day2){			
			//在同一天  不到24小时
			days=1;
		}else{
			//跨天：d2在d1当天结束后的第几天，再加上d1当天
			days=(int) ((d2-endOfDay1-1) / (1000 * 60 * 60 * 24)) + 1;
			// Example: d1 at 10:00 on one day and d2 at 09:00 the next gives (9h)/1day = 0, plus 1
			// is 1, and d2 is past endOfDay1, so the result is 2.
			days=d2>endOfDay1?days+1:days;
		}
		
		return days;
	}
}
