/*
 * Replacement for the zxing wrapper library's encoder (not served by any registry): encodes text
 * as a QR code with zxing core and draws it black on white into a bitmap.
 */
package com.zxing.encoding;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.EnumMap;
import java.util.Map;

public class EncodingHandler {

	/** A widthAndHeight square bitmap of the code with zxing's quiet zone around it. */
	public static Bitmap createQRCode(String str, int widthAndHeight) throws WriterException {
		return encode(str, widthAndHeight, null);
	}

	/** The same without the quiet zone around the code. */
	public static Bitmap createQRCodeWithoutBorder(String str, int widthAndHeight) throws WriterException {
		return encode(str, widthAndHeight, 0);
	}

	private static Bitmap encode(String str, int size, Integer margin) throws WriterException {
		Map<EncodeHintType, Object> hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
		hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
		if (margin != null) {
			hints.put(EncodeHintType.MARGIN, margin);
		}
		BitMatrix matrix = new QRCodeWriter().encode(str, BarcodeFormat.QR_CODE, size, size, hints);
		int width = matrix.getWidth();
		int height = matrix.getHeight();
		int[] pixels = new int[width * height];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				pixels[y * width + x] = matrix.get(x, y) ? 0xff000000 : 0xffffffff;
			}
		}
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		return bitmap;
	}
}
