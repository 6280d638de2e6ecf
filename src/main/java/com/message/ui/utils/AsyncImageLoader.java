package com.message.ui.utils;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Loads drawables from URLs on a worker thread and keeps them in memory. loadDrawable returns a
 * cached drawable at once, otherwise null, and reports the loaded one later on the main thread.
 */
public class AsyncImageLoader {

	public interface ImageCallBack {
		void imageLoaded(Drawable imageDrawable);
	}

	private final Map<String, SoftReference<Drawable>> imageCache = new HashMap<String, SoftReference<Drawable>>();
	private final Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * With isVerifyMD5, the downloaded bytes must have the MD5 that the URL's file name (without
	 * extension) gives, or the callback receives null.
	 */
	public Drawable loadDrawable(final String imageUrl, final boolean isVerifyMD5, final ImageCallBack imageCallBack) {
		synchronized (imageCache) {
			SoftReference<Drawable> ref = imageCache.get(imageUrl);
			if (ref != null && ref.get() != null) {
				return ref.get();
			}
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				final Drawable drawable = loadImageFromUrl(imageUrl, isVerifyMD5);
				if (drawable != null) {
					synchronized (imageCache) {
						imageCache.put(imageUrl, new SoftReference<Drawable>(drawable));
					}
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						imageCallBack.imageLoaded(drawable);
					}
				});
			}
		}).start();
		return null;
	}

	private static Drawable loadImageFromUrl(String url, boolean isVerifyMD5) {
		try {
			InputStream in = new URL(url).openStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int len;
			try {
				while ((len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
				}
			} finally {
				in.close();
			}
			byte[] data = out.toByteArray();
			if (isVerifyMD5) {
				String name = FileUtil.filePathGetFileName(url);
				if (name.indexOf('.') > 0) {
					name = name.substring(0, name.lastIndexOf('.'));
				}
				if (!FileUtil.md5(new ByteArrayInputStream(data)).equalsIgnoreCase(name)) {
					return null;
				}
			}
			return Drawable.createFromStream(new ByteArrayInputStream(data), "src");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
