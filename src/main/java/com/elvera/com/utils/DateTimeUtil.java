package com.elvera.com.utils;

import android.content.Context;
import android.text.format.DateFormat;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期时间工具
 */
public class DateTimeUtil {

	public static String getTime(Date date, String pattern) {
		// A new formatter on every call, because SimpleDateFormat keeps state and is not
		// thread-safe. This lets these helpers run on any thread.
		return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
	}

	public static String getStringByDate(Date date, String pattern) {
		return getTime(date, pattern);
	}

	/**
	 * The date that many days before the given one; a negative count goes forward.
	 */
	public static Date getDateBefore(Date date, int days) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		// Calendar carries across month and year ends, so one day before the first of a month is
		// the last day of the month before.
		calendar.add(Calendar.DAY_OF_MONTH, -days);
		return calendar.getTime();
	}

	/**
	 * Whether the date's day is before today's.
	 */
	public static boolean isBeforeToday(Date date) {
		// Fixed-width yyyyMMdd strings sort in the same order as the days they name. Comparing
		// them as text compares whole days and ignores the time of day.
		return getTime(date, "yyyyMMdd").compareTo(getTime(new Date(), "yyyyMMdd")) < 0;
	}

	/**
	 * Seconds as HH:mm:ss.
	 */
	public static String secToTime(long seconds) {
		// For example, 3725 gives 01:02:05. Hours are not wrapped at 24; from 100 on they just
		// widen.
		return String.format(Locale.getDefault(), "%02d:%02d:%02d", seconds / 3600,
				seconds % 3600 / 60, seconds % 60);
	}

	public static String getCurFormattedDateTime(long time, String pattern) {
		return getTime(new Date(time), pattern);
	}

	/**
	 * Only the time of day (HH:mm) when onlyTime is true, otherwise date and time.
	 */
	public static String getCurFormattedDateTime(long time, boolean onlyTime) {
		return getCurFormattedDateTime(time, onlyTime ? "HH:mm" : "yyyy-MM-dd HH:mm");
	}

	/**
	 * Parses the text with the pattern; text that does not match gives null.
	 */
	public static Date getDateFromTime(String time, String pattern) {
		try {
			// A fresh formatter per call here as well. Only a ParseException maps to null.
			return new SimpleDateFormat(pattern, Locale.getDefault()).parse(time);
		} catch (ParseException e) {
			return null;
		}
	}

	/**
	 * The date in the device's own date format.
	 */
	public static String getStandardDate(Context context, long time) {
		return DateFormat.getDateFormat(context).format(new Date(time));
	}

	public static String getStandardTime(long time) {
		return getCurFormattedDateTime(time, true);
	}
}
