package com.message.ui.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Labels for the server's "yyyy-MM-dd HH:mm:ss" times.
 */
public class DateUtils {

	private static final long MINUTE = 60 * 1000L;
	private static final long HOUR = 60 * MINUTE;

	private static Date parse(String time, String pattern) {
		if (time == null) {
			return null;
		}
		try {
			return new SimpleDateFormat(pattern, Locale.CHINA).parse(time);
		} catch (ParseException e) {
			return null;
		}
	}

	private static long startOfDay(Date date) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis();
	}

	/** Whole calendar days from "from" to "to" (negative when "to" is earlier). */
	private static int daysBetween(Date from, Date to) {
		return (int) Math.round((startOfDay(to) - startOfDay(from)) / (24 * HOUR * 1.0));
	}

	/**
	 * "今天", "昨天", "N天前" (2 to 6 days back) or "一周前"; a later day gives its date
	 * "yyyy-MM-dd", and an unreadable time is returned as it is.
	 */
	public static String setTime(String time) {
		Date date = parse(time, "yyyy-MM-dd HH:mm:ss");
		if (date == null) {
			return time;
		}
		int days = daysBetween(date, new Date());
		if (days == 0) {
			return "今天";
		} else if (days == 1) {
			return "昨天";
		} else if (days > 1 && days < 7) {
			return days + "天前";
		} else if (days >= 7) {
			return "一周前";
		}
		return time.split(" ")[0];
	}

	/**
	 * How long ago a notice or comment was made: "刚刚", "N分钟前", "N小时前" (today), "昨天 HH:mm",
	 * "MM-dd HH:mm" this year, else "yyyy-MM-dd HH:mm". An unreadable time is returned as it is.
	 */
	public static String getDateTime(String time) {
		Date date = parse(time, "yyyy-MM-dd HH:mm:ss");
		if (date == null) {
			return time;
		}
		Date now = new Date();
		long diff = now.getTime() - date.getTime();
		int days = daysBetween(date, now);
		if (days == 0 && diff >= 0) {
			if (diff < MINUTE) {
				return "刚刚";
			} else if (diff < HOUR) {
				return diff / MINUTE + "分钟前";
			}
			return diff / HOUR + "小时前";
		} else if (days == 1) {
			return "昨天 " + new SimpleDateFormat("HH:mm", Locale.CHINA).format(date);
		}
		Calendar c = Calendar.getInstance();
		int year = c.get(Calendar.YEAR);
		c.setTime(date);
		String pattern = c.get(Calendar.YEAR) == year ? "MM-dd HH:mm" : "yyyy-MM-dd HH:mm";
		return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
	}

	/** Days from the day "today" to the day "end", both "yyyy-MM-dd"; 0 when either is unreadable. */
	public static int getDay(String end, String today) {
		Date endDate = parse(end, "yyyy-MM-dd");
		Date todayDate = parse(today, "yyyy-MM-dd");
		if (endDate == null || todayDate == null) {
			return 0;
		}
		return daysBetween(todayDate, endDate);
	}
}
