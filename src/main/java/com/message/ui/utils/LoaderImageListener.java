package com.message.ui.utils;

import android.graphics.drawable.Drawable;

/**
 * Told by LoaderImageUtils when a view got its image, or null when it shows the placeholder.
 */
public interface LoaderImageListener {
	void LoaderImageFinish(Drawable drawable);
}
