package com.dorbelor.pm.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * Checks a mainland Chinese resident ID number (18 characters): province code, birth date and the
 * final check character (ISO 7064 MOD 11-2, "x" standing for 10).
 */
public class IDCard {

	private static final int[] WEIGHTS = { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2 };

	private static final String CHECK_CHARS = "10x98765432";

	private static final List<String> PROVINCES = Arrays.asList("11", "12", "13", "14", "15", "21",
			"22", "23", "31", "32", "33", "34", "35", "36", "37", "41", "42", "43", "44", "45", "46",
			"50", "51", "52", "53", "54", "61", "62", "63", "64", "65", "71", "81", "82", "91");

	/**
	 * Returns "YES" for a valid number, else the reason it is not.
	 */
	public static String IDCardValidate(String id) {
		if (id == null || id.length() != 18) {
			return "身份证号码长度应该为18位。";
		}
		String id17 = id.substring(0, 17);
		if (!id17.matches("[0-9]{17}")) {
			return "身份证号码前17位应为数字。";
		}
		if (!PROVINCES.contains(id.substring(0, 2))) {
			return "身份证地区编码错误。";
		}
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
		format.setLenient(false);
		try {
			Date birth = format.parse(id.substring(6, 14));
			if (birth.after(new Date()) || id.substring(6, 8).compareTo("19") < 0) {
				return "身份证生日无效。";
			}
		} catch (ParseException e) {
			return "身份证生日无效。";
		}
		int sum = 0;
		for (int i = 0; i < 17; i++) {
			sum += (id17.charAt(i) - '0') * WEIGHTS[i];
		}
		if (Character.toLowerCase(id.charAt(17)) != CHECK_CHARS.charAt(sum % 11)) {
			return "身份证无效，不是合法的身份证号码。";
		}
		return "YES";
	}
}
