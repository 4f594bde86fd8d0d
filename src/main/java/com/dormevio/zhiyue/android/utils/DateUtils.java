/*
 * Formats millisecond timestamps for display in the China locale and the device time zone, and
 * does small calendar sums. friendDate picks a relative label by comparing against startOfDay of
 * the current time. expire parses several deadline forms into millis before comparing. Each
 * formatting call builds its own SimpleDateFormat, so no formatter is shared between calls.
 */
package com.dormevio.zhiyue.android.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 时间显示。参数里的时间都是毫秒
 */
public class DateUtils {

	private static final long MINUTE = 60 * 1000L;
	private static final long HOUR = 60 * MINUTE;
	private static final long DAY = 24 * HOUR;

	private static String fmt(String pattern, long time) {
		return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(time));
	}

	/**
	 * 刚刚、x分钟前、x小时前、昨天、x天前，更早的显示日期
	 */
	public static String friendDate(long time) {
		long now = System.currentTimeMillis();
		long diff = now - time;
		// A time in the future has a negative diff and also shows as just now.
		if (diff < MINUTE) {
			return "刚刚";
		}
		if (diff < HOUR) {
			return diff / MINUTE + "分钟前";
		}
		long todayStart = startOfDay(now);
		// Reached only with a diff of at least an hour, e.g. 90 minutes earlier today gives 1小时前.
		if (time >= todayStart) {
			return diff / HOUR + "小时前";
		}
		if (time >= todayStart - DAY) {
			return "昨天 " + fmt("HH:mm", time);
		}
		if (time >= todayStart - 6 * DAY) {
			// e.g. a time 1.5 days before today's midnight gives 1 + 1 = 2天前; the earliest time in
			// range, exactly 6 days before, gives 7天前.
			return (todayStart - time) / DAY + 1 + "天前";
		}
		// Times in the current calendar year drop the year; older times keep the year and drop the
		// clock.
		if (fmt("yyyy", time).equals(fmt("yyyy", now))) {
			return fmt("MM-dd HH:mm", time);
		}
		return fmt("yyyy-MM-dd", time);
	}

	/**
	 * 那一天0点，设备时区
	 */
	public static long startOfDay(long time) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(time);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar.getTimeInMillis();
	}

	/**
	 * from到to相隔几个日历日，设备时区
	 */
	public static long daysBetween(long from, long to) {
		// Rounding absorbs days shorter or longer than 24 hours, such as daylight saving changes,
		// which plain integer division would truncate.
		return Math.round((startOfDay(to) - startOfDay(from)) / (double) DAY);
	}

	public static String dateyyyy_MM_dd_HH_mm(long time) {
		return fmt("yyyy-MM-dd HH:mm", time);
	}

	public static String format(long time) {
		return fmt("yyyy-MM-dd HH:mm:ss", time);
	}

	public static String dateFormat(long time) {
		return fmt("yyyy-MM-dd", time);
	}

	public static String dateFormat1(long time) {
		return fmt("yyyy年MM月dd日", time);
	}

	public static String dateFormat2(long time) {
		return fmt("MM月dd日", time);
	}

	public static String dateFormatMM_dd(long time) {
		return fmt("MM-dd", time);
	}

	/**
	 * 从time（秒，用户的createTime）到现在的天数，不足一天算一天
	 */
	public static String formatBetweenDays(long time) {
		// time is in seconds, so it is scaled by 1000. e.g. half a day ago gives 0 + 1 = "1"; a
		// future time is clamped to a diff of 0 and also gives "1".
		long diff = System.currentTimeMillis() - time * 1000;
		if (diff < 0) {
			diff = 0;
		}
		return String.valueOf(diff / DAY + 1);
	}

	/**
	 * month 从0开始
	 */
	public static int getMonthDays(int year, int month) {
		Calendar c = Calendar.getInstance();
		// clear() resets the day of month to 1, so setting the month can't roll over from the
		// current day, e.g. 31 into a 30-day month.
		c.clear();
		c.set(Calendar.YEAR, year);
		c.set(Calendar.MONTH, month);
		return c.getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	/**
	 * 把“yyyy-MM-dd HH:mm:ss”格式的时间转成毫秒
	 */
	public static long genTimeMillisForDateTime(String dateTime) throws ParseException {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(dateTime).getTime();
	}

	/**
	 * 到期时间已过。时间可以是毫秒数，或“yyyy-MM-dd”、“yyyy-MM-dd HH:mm:ss”格式
	 */
	public static boolean expire(String to) {
		if (StringUtils.isBlank(to)) {
			return false;
		}
		String t = to.trim();
		long end;
		try {
			end = Long.parseLong(t);
		} catch (NumberFormatException e) {
			try {
				// "yyyy-MM-dd" is exactly 10 characters, so anything longer is parsed as a full
				// date and time. A malformed full form throws ParseException and lands in the same
				// catch.
				if (t.length() > 10) {
					end = genTimeMillisForDateTime(t);
				} else {
					// 当天结束前都不算过期
					end = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).parse(t).getTime() + DAY;
				}
			} catch (ParseException pe) {
				// Blank or unparseable input counts as not expired.
				return false;
			}
		}
		return System.currentTimeMillis() > end;
	}
}
