package com.message.ui.utils;

import android.content.Context;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

/**
 * Sets up Universal Image Loader and builds its display options.
 */
public class ImageLoaderHelper {

	public static void initImageLoaderConfiguration(Context context) {
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.diskCacheFileNameGenerator(new Md5FileNameGenerator())
				.diskCacheSize(50 * 1024 * 1024)
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.defaultDisplayImageOptions(getDefaultImageOptions())
				.build();
		ImageLoader.getInstance().init(config);
	}

	/** Cached in memory and on disk, turned by the EXIF data, with no placeholder. */
	public static DisplayImageOptions getDefaultImageOptions() {
		return new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).build();
	}

	/** The image resource shows while loading, for an empty URL and on failure. */
	public static DisplayImageOptions getDisplayImageOptions(int defaultImageId) {
		return getDisplayImageOptions(defaultImageId, defaultImageId, defaultImageId, false);
	}

	public static DisplayImageOptions getDisplayImageOptions(int defaultImageId, boolean rounded) {
		return getDisplayImageOptions(defaultImageId, defaultImageId, defaultImageId, rounded);
	}

	/** Resource 0 shows nothing in that state; rounded draws the picture with rounded corners. */
	public static DisplayImageOptions getDisplayImageOptions(int loadingImageId, int emptyImageId, int failImageId, boolean rounded) {
		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder()
				.showImageOnLoading(loadingImageId)
				.showImageForEmptyUri(emptyImageId)
				.showImageOnFail(failImageId)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true);
		if (rounded) {
			builder.displayer(new RoundedBitmapDisplayer(20));
		}
		return builder.build();
	}
}
