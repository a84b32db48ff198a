package com.norvevo.tools;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Stand-in for the maker's date helpers: formatting of dates and epoch milliseconds, now, day arithmetic.
 * A new SimpleDateFormat per call, as instances are not thread-safe; the JVM's default time zone.
 */
public class DateUtils {

	/** The patterns longToStr knows. */
	public enum FmtStr {
		CN_yyyyMMdd_HHmmss("yyyy年MM月dd日 HH:mm:ss");

		private final String pattern;

		FmtStr(String pattern) {
			this.pattern = pattern;
		}

		public String getPattern() {
			return pattern;
		}
	}

	/** The present moment in fixed patterns. */
	public static class Now {

		/** Now as "yyyy-MM-dd HH:mm:ss". */
		public static String fmt_yyyyMMdd_HHmmss() {
			return format(new Date(), "yyyy-MM-dd HH:mm:ss");
		}

		/** The current year, four digits. */
		public static String fmt_yyyy() {
			return format(new Date(), "yyyy");
		}
	}

	/** The date in the given SimpleDateFormat pattern; "" for a null date. */
	public static String format(Date date, String pattern) {
		if (date == null) {
			return "";
		}
		return new SimpleDateFormat(pattern).format(date);
	}

	/** Epoch milliseconds in one of the FmtStr patterns; "" for null. */
	public static String longToStr(Long millis, FmtStr fmt) {
		if (millis == null) {
			return "";
		}
		return format(new Date(millis.longValue()), fmt.getPattern());
	}

	/** The Date of epoch milliseconds; null for null. */
	public static Date fromLong(Long millis) {
		if (millis == null) {
			return null;
		}
		return new Date(millis.longValue());
	}

	/** Now as "yyyy-MM-dd HH:mm:ss". */
	public static String getNow() {
		return Now.fmt_yyyyMMdd_HHmmss();
	}

	/** The date moved by the given number of days (negative goes back). */
	public static Date after(Date date, int days) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		cal.add(Calendar.DAY_OF_MONTH, days);
		return cal.getTime();
	}
}
