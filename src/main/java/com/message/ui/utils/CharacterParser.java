/*
 * Converts each Chinese character of a string to toneless lower-case pinyin. It uses one shared
 * pinyin4j format, which the private constructor sets up and getInstance hands out.
 */
package com.message.ui.utils;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * Turns Chinese text into lower-case pinyin without tones, so a search can match "zhangsan"
 * against "张三". Other characters are kept as they are.
 */
public class CharacterParser {

	private static CharacterParser characterParser = new CharacterParser();

	private final HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();

	private CharacterParser() {
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		// WITH_V writes ü as v, so 绿 comes out as lv.
		format.setVCharType(HanyuPinyinVCharType.WITH_V);
	}

	public static CharacterParser getInstance() {
		return characterParser;
	}

	public String getSelling(String chs) {
		StringBuilder buffer = new StringBuilder();
		// A null string yields an empty string rather than an exception.
		if (chs == null) {
			return "";
		}
		for (char c : chs.toCharArray()) {
			String[] pinyin = null;
			try {
				pinyin = PinyinHelper.toHanyuPinyinStringArray(c, format);
			} catch (BadHanyuPinyinOutputFormatCombination e) {
				e.printStackTrace();
			}
			// A character with several readings takes the first one pinyin4j lists. A character
			// with none, such as a digit or Latin letter, is copied as it is, so "张三A" gives
			// "zhangsanA".
			if (pinyin != null && pinyin.length > 0) {
				buffer.append(pinyin[0]);
			} else {
				buffer.append(c);
			}
		}
		return buffer.toString();
	}
}
