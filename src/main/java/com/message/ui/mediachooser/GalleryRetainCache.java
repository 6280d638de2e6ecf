package com.message.ui.mediachooser;

/**
 * Keeps one GalleryCache for the life of the process, so thumbnails outlive the adapters that
 * show them.
 */
public class GalleryRetainCache {

	private static GalleryRetainCache sInstance;

	public GalleryCache mRetainedCache;

	public static synchronized GalleryRetainCache getOrCreateRetainableCache() {
		if (sInstance == null)
			sInstance = new GalleryRetainCache();
		return sInstance;
	}
}
