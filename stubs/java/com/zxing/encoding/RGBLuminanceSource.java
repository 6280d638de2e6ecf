/*
 * Replacement for the zxing wrapper library's luminance source (not served by any registry): the
 * luminance of each pixel of a bitmap, for zxing core's binarizers.
 */
package com.zxing.encoding;

import android.graphics.Bitmap;

import com.google.zxing.LuminanceSource;

public class RGBLuminanceSource extends LuminanceSource {
	private final byte[] mLuminances;

	public RGBLuminanceSource(Bitmap bitmap) {
		super(bitmap.getWidth(), bitmap.getHeight());
		int width = getWidth();
		int height = getHeight();
		int[] pixels = new int[width * height];
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		mLuminances = new byte[width * height];
		for (int i = 0; i < pixels.length; i++) {
			int r = (pixels[i] >> 16) & 0xff;
			int g = (pixels[i] >> 8) & 0xff;
			int b = pixels[i] & 0xff;
			mLuminances[i] = (byte) ((r * 299 + g * 587 + b * 114) / 1000);
		}
	}

	@Override
	public byte[] getRow(int y, byte[] row) {
		int width = getWidth();
		if (row == null || row.length < width) {
			row = new byte[width];
		}
		System.arraycopy(mLuminances, y * width, row, 0, width);
		return row;
	}

	@Override
	public byte[] getMatrix() {
		return mLuminances;
	}
}
