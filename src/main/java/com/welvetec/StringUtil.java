package com.welvetec;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * String and date helpers.
 */
public class StringUtil {

	/**
	 * Now as yyyy-MM-dd HH:mm:ss.
	 */
	public static String getFullDate() {
		// Uses a new format on each call, so threads share none; the time is in the device's zone.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	public static boolean isEmptyOrNull(String s) {
		// Whitespace counts as not empty.
		return s == null || s.length() == 0;
	}
}
