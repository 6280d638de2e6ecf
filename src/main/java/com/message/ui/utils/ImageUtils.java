package com.message.ui.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

/**
 * Shrinks pictures before they are uploaded or stored, and makes the small Base64 thumbnails
 * that picture and video messages carry.
 */
public class ImageUtils {

	/** Longest side of a picture that is compressed for upload or storage. */
	private static final int MAX_SIDE = 1280;
	/** Longest side of a message thumbnail. */
	private static final int THUMB_SIDE = 200;

	/** Reads the picture, halving its size while its longest side exceeds maxSide. */
	private static Bitmap decode(String path, int maxSide) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		while (Math.max(options.outWidth, options.outHeight) / (sample * 2) >= maxSide) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}

	private static byte[] toJpeg(Bitmap bitmap, int quality) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		return out.toByteArray();
	}

	private static String write(byte[] data, File file) {
		try {
			FileOutputStream out = new FileOutputStream(file);
			try {
				out.write(data);
			} finally {
				out.close();
			}
			return file.getPath();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private static String toBase64Thumbnail(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		float scale = Math.min(1f, (float) THUMB_SIDE / Math.max(bitmap.getWidth(), bitmap.getHeight()));
		Bitmap thumb = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
				Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
		return Base64.encodeToString(toJpeg(thumb, 70), Base64.NO_WRAP);
	}

	/**
	 * Writes a smaller JPEG copy of the picture at srcPath (size bytes) to dstPath. Returns
	 * dstPath, or null when the picture can't be read or written.
	 */
	public String getCompressionImage(long size, String srcPath, String dstPath) {
		Bitmap bitmap = decode(srcPath, MAX_SIDE);
		if (bitmap == null) {
			return null;
		}
		return write(toJpeg(bitmap, size > 200 * 1024 ? 80 : 95), new File(dstPath));
	}

	/** A Base64 JPEG thumbnail of the picture file, or null when it can't be read. */
	public String getCompressionImage(String path) {
		return toBase64Thumbnail(decode(path, THUMB_SIDE));
	}

	/** A Base64 JPEG thumbnail of the bitmap, or null for no bitmap. */
	public String getCompressionImage(Bitmap bitmap) {
		return toBase64Thumbnail(bitmap);
	}

	public static String bitmapToString(String path) {
		return toBase64Thumbnail(decode(path, THUMB_SIDE));
	}

	/** Writes the picture at srcPath to dstPath as a JPEG of at most maxKB kilobytes where it can. */
	public static void compressImage(String srcPath, String dstPath, int maxKB) {
		compressImage(decode(srcPath, MAX_SIDE), dstPath, maxKB);
	}

	/** Writes the bitmap to dstPath as a JPEG, lowering the quality until it fits in maxKB. */
	public static void compressImage(Bitmap bitmap, String dstPath, int maxKB) {
		if (bitmap == null) {
			return;
		}
		int quality = 90;
		byte[] data = toJpeg(bitmap, quality);
		while (data.length > maxKB * 1024 && quality > 10) {
			quality -= 10;
			data = toJpeg(bitmap, quality);
		}
		write(data, new File(dstPath));
	}

	/** Saves the bitmap as a JPEG named fileName in dir; returns its path, or null. */
	public static String saveImage(Bitmap bitmap, File dir, String fileName) {
		if (bitmap == null) {
			return null;
		}
		return write(toJpeg(bitmap, 100), new File(dir, fileName));
	}
}
