/*
 * Formats, parses and steps through calendar days, with the yyyy-MM-dd string as the common form.
 * Every parser goes through getStringToDateyyyyMMdd and every comparison goes through
 * getYearAndMonthAndDay, so time of day never matters.
 */
package com.ralnotec.xmteacher.common;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Day strings are yyyy-MM-dd. Comparisons with "now" are by day.
 */
public class DateUtils {

	private static final String[] WEEK = { "星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六" };

	/**
	 * A new formatter per call because SimpleDateFormat is not thread-safe. Non-lenient, so an
	 * impossible day such as 2015-02-30 fails to parse instead of rolling into March; Locale.US
	 * keeps the digits ASCII.
	 */
	private static SimpleDateFormat format(String pattern) {
		SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.US);
		f.setLenient(false);
		return f;
	}

	/** yyyy-MM-dd of the calendar's day. */
	public static String toStringYearMonthDay(Calendar calendar) {
		return getYearAndMonthAndDay(calendar.getTime());
	}

	/** yyyy-MM */
	public static String getYearAndMonth(Date date) {
		return format("yyyy-MM").format(date);
	}

	/** The last day of the date's month, yyyy-MM-dd. */
	public static String getMonthMaxday(Date date) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		// getActualMaximum follows the month and year: 2016-02-10 gives 2016-02-29, and 2015-02-10
		// gives 2015-02-28.
		c.set(Calendar.DAY_OF_MONTH, c.getActualMaximum(Calendar.DAY_OF_MONTH));
		return getYearAndMonthAndDay(c.getTime());
	}

	/** yyyy-MM-dd */
	public static String getYearAndMonthAndDay(Date date) {
		return format("yyyy-MM-dd").format(date);
	}

	/** yyyy-MM-dd and the weekday, e.g. "2015-06-12 星期五". */
	public static String getYearAndMonthAndDayAndWeek(Date date) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so minus one indexes WEEK, which
		// starts on Sunday.
		return getYearAndMonthAndDay(date) + " " + WEEK[c.get(Calendar.DAY_OF_WEEK) - 1];
	}

	/** Same for a day string; a string that is no day comes back as it is. */
	public static String getYearAndMonthAndDayAndWeek(String day) {
		Date date = getStringToDateyyyyMMdd(day);
		return date == null ? day : getYearAndMonthAndDayAndWeek(date);
	}

	/** Whether the date's day is after today (today itself is not). */
	public static boolean isGreaterNowDate(Date date) {
		// Zero-padded yyyy-MM-dd strings sort in the same order as the days they name, so a string
		// compare is a day compare.
		return getYearAndMonthAndDay(date).compareTo(getYearAndMonthAndDay(new Date())) > 0;
	}

	/** Same for a day string; false for a string that is no day. */
	public static boolean isGreaterNowDate(String day) {
		Date date = getStringToDateyyyyMMdd(day);
		return date != null && isGreaterNowDate(date);
	}

	/** The day string days before day; a string that is no day comes back as it is. */
	public static String reduceDate(String day, int days) {
		return addDate(day, -days);
	}

	/** The day string days after day; a string that is no day comes back as it is. */
	public static String addDate(String day, int days) {
		Date date = getStringToDateyyyyMMdd(day);
		if (date == null) {
			return day;
		}
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		// Calendar.add carries across months and years: 2015-12-31 plus 1 is 2016-01-01, and
		// 2015-03-01 minus 1 is 2015-02-28.
		c.add(Calendar.DAY_OF_MONTH, days);
		return getYearAndMonthAndDay(c.getTime());
	}

	/** Every day from beginDate to endDate, both included, at midnight; empty if either is no day. */
	public static List<Date> getBeginDateInEndDate(String beginDate, String endDate) {
		List<Date> list = new ArrayList<Date>();
		Date begin = getStringToDateyyyyMMdd(beginDate);
		Date end = getStringToDateyyyyMMdd(endDate);
		if (begin == null || end == null) {
			return list;
		}
		Calendar c = Calendar.getInstance();
		c.setTime(begin);
		// Both ends are midnights from the same parser, so end itself is included. If begin is
		// after end the list is empty; 2015-06-29 to 2015-07-01 gives three dates.
		while (!c.getTime().after(end)) {
			list.add(c.getTime());
			c.add(Calendar.DAY_OF_MONTH, 1);
		}
		return list;
	}

	/** Whether both dates fall on the same day; false if either is null. */
	public static boolean isSameDay(Date date1, Date date2) {
		return date1 != null && date2 != null
				&& getYearAndMonthAndDay(date1).equals(getYearAndMonthAndDay(date2));
	}

	/** The day string's midnight, or null if it is no day. */
	public static Date getStringToDateyyyyMMdd(String day) {
		if (day == null) {
			return null;
		}
		try {
			// trim lets surrounding spaces through.
			return format("yyyy-MM-dd").parse(day.trim());
		} catch (ParseException e) {
			return null;
		}
	}
}
