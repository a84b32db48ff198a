package com.norvevo.workday;

/**
 * Stand-in for the maker's calendar day: the day (yyyy-MM-dd), whether it is a working day, and its
 * day of the week (1 = Monday … 7 = Sunday).
 */
public class Workday {
	private String day;
	private boolean workday;
	private int weekDay;

	public Workday() {
	}

	public Workday(String day, boolean workday, int weekDay) {
		this.day = day;
		this.workday = workday;
		this.weekDay = weekDay;
	}

	public String getDay() {
		return day;
	}

	public void setDay(String day) {
		this.day = day;
	}

	public boolean isWorkday() {
		return workday;
	}

	public void setWorkday(boolean workday) {
		this.workday = workday;
	}

	public int getWeekDay() {
		return weekDay;
	}

	public void setWeekDay(int weekDay) {
		this.weekDay = weekDay;
	}
}
