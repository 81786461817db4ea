/*
 * Static state shared by all screens for the life of the process. The language starts as the
 * device locale's language code, and a counter hands out ids for views built in code.
 */
package com.ixsalia.servicecn;

import java.util.Locale;

/**
 * App-wide state shared by the activities: the content language, the page shown and a counter
 * that hands out ids for views made at run time.
 */
public class Data {

	private static String language = Locale.getDefault().getLanguage();
	private static int page = 0;
	private static int count = 0;

	public static String getLanguage() {
		return language;
	}

	public static void setLanguage(String language) {
		Data.language = language;
	}

	public static void setPage(int page) {
		Data.page = page;
	}

	/**
	 * Returns a new number on each call, for use as a view id.
	 */
	public static int int_addcount() {
		// Pre-increment makes the first id 1, and each later call returns one more than the last.
		return ++count;
	}
}
