package com.message.ui.utils;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

/**
 * Downloads a voice message's file into path + fileName as VideoDownloader does, and reports the
 * end as its caller's handler reads it: message 0 with the saved file's "path".
 */
public class AudioDownloader extends VideoDownloader {

	public AudioDownloader(Context context, String urlStr, final String path, final String fileName, final Handler myHandler) {
		super(context, urlStr, path, fileName, new Handler(myHandler.getLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// VideoDownloader's 3: the file is there (already, or downloaded).
				if (msg.what == 3) {
					Message done = myHandler.obtainMessage(0);
					Bundle data = new Bundle();
					data.putString("path", path + fileName);
					done.setData(data);
					done.sendToTarget();
				}
			}
		});
		TAG = "AudioDownloader";
	}
}
