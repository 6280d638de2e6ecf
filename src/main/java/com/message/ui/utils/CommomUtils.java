/*
 * Maps a type code to a default drawable resource id. getInstance is a synchronized lazy
 * singleton, but the mapping method is static and needs no instance.
 */
package com.message.ui.utils;

import com.joysim.kmsgpublic.R;

public class CommomUtils {
	private static CommomUtils instance = null;

	public static synchronized CommomUtils getInstance() {
		if (null == instance) {
			instance = new CommomUtils();
		}
		return instance;
	}
	/**
	 * 获取日程默认图片资源id
	 */
	public static int getActivityDefaultImageResource(int acttype) {
		// Codes 301 through 309 each pick their own drawable, and any other value keeps ic_empty.
		// For example, 305 yields ic_default_act_journey_305, while 310 or 0 yields ic_empty.
		int actDefaultImageResource = R.drawable.ic_empty;
		switch (acttype) {
		case 301:
			actDefaultImageResource = R.drawable.ic_default_act_party_301;
			break;
		case 302:
			actDefaultImageResource = R.drawable.ic_default_act_sport_302;
			break;
		case 303:
			actDefaultImageResource = R.drawable.ic_default_act_parenting_303;
			break;
		case 304:
			actDefaultImageResource = R.drawable.ic_default_act_video_304;
			break;
		case 305:
			actDefaultImageResource = R.drawable.ic_default_act_journey_305;
			break;
		case 306:
			actDefaultImageResource = R.drawable.ic_default_act_welfare_306;
			break;
		case 307:
			actDefaultImageResource = R.drawable.ic_default_act_lecture_307;
			break;
		case 308:
			actDefaultImageResource = R.drawable.ic_default_act_education_308;
			break;
		case 309:
			actDefaultImageResource = R.drawable.ic_default_act_exhibition_309;
			break;
		}
		return actDefaultImageResource;
	}
}
