/*
 * Holds two static methods taking a Context; both bodies are empty.
 */
package com.message.ui.utils;

import android.content.Context;

public class MemoryUtil {

    public static void getRunningAppProcessInfo(Context cxt) {
    }

    public static void getMyAppProcessInfo(Context cxt) {
    }
}
