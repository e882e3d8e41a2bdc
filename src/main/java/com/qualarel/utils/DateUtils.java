/*
 * Parses date text with a fallback list of formats and tells whether a date falls in the current
 * year. Both year checks go through isThisYear; deteYearCompare2 parses its text with parse first.
 */
package com.qualarel.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 日期工具类
 * 
 */
public class DateUtils {
	private static final String LONG_PATTERN = "yyyy-MM-dd HH:mm:ss";
	private static final String SHORT_PATTERN = "yyyy-MM-dd HH:mm";

	/**
	 * 按"yyyy-MM-dd HH:mm:ss"解析
	 */
	public static Date parse(String text) {
		return parse(text, LONG_PATTERN);
	}

	/**
	 * 按pattern解析，不成时再按"yyyy-MM-dd HH:mm:ss"和"yyyy-MM-dd HH:mm"解析，都不成时返回null
	 */
	public static Date parse(String text, String pattern) {
		if (text == null) {
			return null;
		}
		// Tries pattern, then the long format, then the short one, and returns the first that
		// parses. With the long pattern, text without seconds fails the first two tries and
		// succeeds with the short one. A new SimpleDateFormat is made on each try, so nothing is
		// shared between threads.
		for (String p : new String[] { pattern, LONG_PATTERN, SHORT_PATTERN }) {
			try {
				return new SimpleDateFormat(p).parse(text);
			} catch (ParseException e) {
			}
		}
		return null;
	}

	/**
	 * 毫秒时间是否在今年
	 */
	public static boolean deteYearCompare(String millis) {
		try {
			// millis is epoch milliseconds. Text that is not a number gives false instead of an
			// exception.
			return isThisYear(new Date(Long.parseLong(millis)));
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/**
	 * "yyyy-MM-dd HH:mm[:ss]"的日期是否在今年
	 */
	public static boolean deteYearCompare2(String date) {
		Date d = parse(date);
		return d != null && isThisYear(d);
	}

	/**
	 * Compares calendar years in the default time zone with a single Calendar. It reads the
	 * current year first, then sets the calendar to date and reads that year.
	 */
	private static boolean isThisYear(Date date) {
		Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
		calendar.setTime(date);
		return calendar.get(Calendar.YEAR) == year;
	}
}
