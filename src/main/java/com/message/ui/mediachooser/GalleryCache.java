package com.message.ui.mediachooser;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Memory cache of thumbnails, limited to size bytes. A bitmap larger than maxWidth by maxHeight
 * is scaled down to fit before it is stored.
 */
public class GalleryCache {

	private final LruCache<String, Bitmap> mCache;
	private final int mMaxWidth;
	private final int mMaxHeight;

	public GalleryCache(int size, int maxWidth, int maxHeight) {
		mMaxWidth = maxWidth;
		mMaxHeight = maxHeight;
		mCache = new LruCache<String, Bitmap>(size) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				return bitmap.getByteCount();
			}
		};
	}

	/**
	 * A null key or bitmap is not stored.
	 */
	public void addBitmapToCache(String key, Bitmap bitmap) {
		if (key == null || bitmap == null)
			return;
		float scale = Math.min(mMaxWidth / (float) bitmap.getWidth(), mMaxHeight / (float) bitmap.getHeight());
		if (scale < 1)
			bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
					Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
		mCache.put(key, bitmap);
	}

	public Bitmap getBitmapFromCache(String key) {
		return key == null ? null : mCache.get(key);
	}
}
