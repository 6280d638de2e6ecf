package com.message.ui.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Base64;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Keeps each account's remembered password for auto-login, AES-encrypted in the app's
 * preferences with a random key made on first use and kept on the device. Also decodes the
 * Base64 payload of "KMSG+" QR codes.
 */
public class EncryptUtil {

	private static final String KEY_PREF = "crypto_key";
	private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

	private static String passwordPref(String account) {
		return "crypto_password_" + account;
	}

	private static SecretKeySpec getKey(SharedPreferences preferences) {
		String stored = preferences.getString(KEY_PREF, null);
		byte[] key;
		if (stored == null) {
			key = new byte[16];
			new SecureRandom().nextBytes(key);
			preferences.edit().putString(KEY_PREF, Base64.encodeToString(key, Base64.NO_WRAP)).commit();
		} else {
			key = Base64.decode(stored, Base64.NO_WRAP);
		}
		return new SecretKeySpec(key, "AES");
	}

	/** Stores the password of this account, encrypted; the stored text is the IV then the cipher text. */
	public static void encyptCrypto(Context context, String account, String password) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		try {
			byte[] iv = new byte[16];
			new SecureRandom().nextBytes(iv);
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.ENCRYPT_MODE, getKey(preferences), new IvParameterSpec(iv));
			byte[] encrypted = cipher.doFinal(password.getBytes("UTF-8"));
			byte[] stored = new byte[iv.length + encrypted.length];
			System.arraycopy(iv, 0, stored, 0, iv.length);
			System.arraycopy(encrypted, 0, stored, iv.length, encrypted.length);
			preferences.edit().putString(passwordPref(account), Base64.encodeToString(stored, Base64.NO_WRAP)).commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** The remembered password of this account, or "" when there is none. */
	public static String decryptCrypto(Context context, String account) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		String stored = preferences.getString(passwordPref(account), null);
		if (stored == null) {
			return "";
		}
		try {
			byte[] data = Base64.decode(stored, Base64.NO_WRAP);
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.DECRYPT_MODE, getKey(preferences), new IvParameterSpec(data, 0, 16));
			return new String(cipher.doFinal(data, 16, data.length - 16), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	public static void removeCrypto(Context context, String account) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().remove(passwordPref(account)).commit();
	}

	/** The UTF-8 text that the Base64 string encodes, or null when it is not Base64. */
	public static String decryptBASE64(String key) {
		try {
			return new String(Base64.decode(key, Base64.DEFAULT), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
