package com.message.ui.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * The SIM card's own phone number, offered when binding a mobile number.
 */
public class SIMCardInfo {

	private final TelephonyManager telephonyManager;

	public SIMCardInfo(Context context) {
		telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}

	/** The number, or null when there is no SIM, no number on it, or no permission to read it. */
	public String getNativePhoneNumber() {
		try {
			return telephonyManager == null ? null : telephonyManager.getLine1Number();
		} catch (SecurityException e) {
			return null;
		}
	}
}
