package com.message.ui.utils;

import android.content.Context;
import android.os.Handler;

/**
 * Downloads a voice message's file into path + fileName, reporting to the handler exactly as
 * VideoDownloader does (1 progress, 2 started, 3 done, 5 session expired).
 */
public class AudioDownloader extends VideoDownloader {

	public AudioDownloader(Context context, String urlStr, String path, String fileName, Handler myHandler) {
		super(context, urlStr, path, fileName, myHandler);
		TAG = "AudioDownloader";
	}
}
