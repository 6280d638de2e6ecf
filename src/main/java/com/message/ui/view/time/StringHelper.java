package com.message.ui.view.time;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date text helpers for the time picker screens.
 */
public class StringHelper {

	/**
	 * True when the whole text is a valid date in the given pattern, e.g. "2015-02-28" for
	 * "yyyy-MM-dd"; "2015-02-30", "2015-02-28x" or an empty text is false.
	 */
	public static boolean isDate(String text, String pattern) {
		if (text == null)
			return false;
		SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.CHINA);
		format.setLenient(false);
		ParsePosition position = new ParsePosition(0);
		return format.parse(text, position) != null && position.getIndex() == text.length();
	}

	/**
	 * Today as "yyyy-MM-dd".
	 */
	public static String currentDateString() {
		return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date());
	}
}
