package com.message.ui.mediachooser;

/**
 * Entry point of the picture chooser: the caller sets the limit and resets the count before it
 * starts MediaChooserActivity; ImageFragment counts each selection against the limit.
 */
public class MediaChooser {

	private static int sSelectedMediaCount;

	public static void setSelectionLimit(int limit) {
		MediaChooserConstants.MAX_MEDIA_LIMIT = limit;
	}

	public static int getSelectedMediaCount() {
		return sSelectedMediaCount;
	}

	public static void setSelectedMediaCount(int count) {
		sSelectedMediaCount = count;
	}
}
