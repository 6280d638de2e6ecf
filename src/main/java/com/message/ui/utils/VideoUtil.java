package com.message.ui.utils;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;

/**
 * Video thumbnails.
 */
public class VideoUtil {

	/**
	 * A width x height picture from the video; kind is MediaStore.Images.Thumbnails.MINI_KIND or
	 * MICRO_KIND. Null when no frame can be read.
	 */
	public Bitmap getVideoThumbnail(String videoPath, int width, int height, int kind) {
		Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, kind);
		if (bitmap == null) {
			return null;
		}
		return ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
	}
}
