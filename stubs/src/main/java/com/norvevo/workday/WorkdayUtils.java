package com.norvevo.workday;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import standin.Store;

/**
 * Stand-in for the maker's working-day calendar. A day not set is a working day Monday to Friday
 * and a rest day on Saturday and Sunday; the days set (holidays, working weekends) are the rows
 * {day: "yyyy-MM-dd", workday: "T"/"F"} of the store's table "workday".
 */
public class WorkdayUtils {
	private static final String TABLE = "workday";
	/** The longest run of rest days afterWorkday walks through before it gives up. */
	private static final int MAX_REST_RUN = 3660;
	private static final WorkdayUtils instance = new WorkdayUtils();

	private WorkdayUtils() {
	}

	public static WorkdayUtils getInstance() {
		return instance;
	}

	/** Marks the day (yyyy-MM-dd) as a working day or a rest day. */
	public synchronized void setDay(String day, boolean isWorkday) {
		LocalDate date = parse(day);
		Map<String, Object> row = new LinkedHashMap<String, Object>();
		row.put("day", date.toString());
		row.put("workday", isWorkday ? "T" : "F");
		if (Store.get().update(TABLE, Store.eq("day", date.toString()), row) == 0) {
			Store.get().insert(TABLE, row);
		}
	}

	/**
	 * The n-th working day after the day (yyyy-MM-dd), as yyyy-MM-dd; a negative n counts back, 0
	 * gives the day itself.
	 */
	public String afterWorkday(String day, int n) {
		LocalDate date = parse(day);
		Map<String, Boolean> set = setDays(null);
		int step = n < 0 ? -1 : 1;
		int left = Math.abs(n);
		int rest = 0;
		while (left > 0) {
			date = date.plusDays(step);
			if (isWorkday(date, set)) {
				left--;
				rest = 0;
			} else if (++rest > MAX_REST_RUN) {
				throw new IllegalStateException("日历中" + MAX_REST_RUN + "天内没有工作日：" + day);
			}
		}
		return date.toString();
	}

	/** Every day of the year, in order, with whether it is a working day. */
	public List<Workday> getDayListOfYear(String year) {
		int y;
		try {
			y = Integer.parseInt(year == null ? "" : year.trim());
		} catch (NumberFormatException e) {
			throw new IllegalArgumentException("无效的年份：" + year);
		}
		if (y < 1 || y > 9999) {
			throw new IllegalArgumentException("无效的年份：" + year);
		}
		Map<String, Boolean> set = setDays(String.format("%04d-", y));
		List<Workday> days = new ArrayList<Workday>();
		for (LocalDate date = LocalDate.of(y, 1, 1); date.getYear() == y; date = date.plusDays(1)) {
			days.add(new Workday(date.toString(), isWorkday(date, set), date.getDayOfWeek().getValue()));
		}
		return days;
	}

	private static boolean isWorkday(LocalDate date, Map<String, Boolean> set) {
		Boolean workday = set.get(date.toString());
		if (workday != null) {
			return workday;
		}
		DayOfWeek week = date.getDayOfWeek();
		return week != DayOfWeek.SATURDAY && week != DayOfWeek.SUNDAY;
	}

	/** The days set, those starting with the prefix (all when null). */
	private static Map<String, Boolean> setDays(final String prefix) {
		Map<String, Boolean> set = new HashMap<String, Boolean>();
		for (Map<String, Object> row : Store.get().select(TABLE, new Store.Where() {
			public boolean test(Map<String, Object> row) {
				return prefix == null || String.valueOf(row.get("day")).startsWith(prefix);
			}
		})) {
			Object flag = row.get("workday");
			set.put(String.valueOf(row.get("day")),
					"T".equals(String.valueOf(flag)) || "true".equalsIgnoreCase(String.valueOf(flag)));
		}
		return set;
	}

	private static LocalDate parse(String day) {
		try {
			return LocalDate.parse(day == null ? "" : day.trim());
		} catch (DateTimeParseException e) {
			throw new IllegalArgumentException("日期格式应为yyyy-MM-dd：" + day);
		}
	}
}
