package com.privodex.daoyou.util;

import java.util.Calendar;

/**
 * Month facts for the calendar grid.
 */
public class SpecialCalendar {

	private static final String[] EN_MONTHS = { "January", "February", "March", "April", "May", "June", "July",
			"August", "September", "October", "November", "December" };

	public boolean isLeapYear(int year) {
		// Gregorian rule, e.g. 1900 is not a leap year, 2000 and 1996 are.
		return (year % 4 == 0 && year % 100 != 0) || year % 400 == 0;
	}

	/**
	 * Days of month 1..12; month 0 is the December before, so it has 31.
	 */
	public int getDaysOfMonth(boolean isLeapyear, int month) {
		switch (month) {
		case 0:
		case 1:
		case 3:
		case 5:
		case 7:
		case 8:
		case 10:
		case 12:
			return 31;
		case 2:
			return isLeapyear ? 29 : 28;
		default:
			// April, June, September and November have 30; any other value outside 0..12 also
			// gives 30.
			return 30;
		}
	}

	/**
	 * Weekday of the 1st of the month (1..12), 0 = Sunday.
	 */
	public int getWeekdayOfMonth(int year, int month) {
		Calendar cal = Calendar.getInstance();
		// Clearing first drops the current time fields, so only the date set next counts.
		cal.clear();
		// Calendar months are 0-based, so month 1 maps to January.
		cal.set(year, month - 1, 1);
		// DAY_OF_WEEK runs 1 (Sunday) to 7, so this gives 0..6.
		return cal.get(Calendar.DAY_OF_WEEK) - 1;
	}

	/**
	 * English name of month 1..12.
	 */
	public String getEnOfMonth(int month) {
		// A month outside 1..12 throws ArrayIndexOutOfBoundsException.
		return EN_MONTHS[month - 1];
	}
}
