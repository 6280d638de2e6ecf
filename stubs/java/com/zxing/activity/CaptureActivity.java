/*
 * Stand-in for the zxing wrapper library's camera scanner (a device): instead of the camera it
 * reads the picture file that the Scan_Image setting of assets/config.properties names (a name
 * without a folder is looked up in the app's files folder: what the camera would see), decodes
 * its QR code with zxing core and finishes with RESULT_OK and the text as the "result" extra.
 * Without a setting, a readable picture or a code in it, it finishes with RESULT_CANCELED.
 */
package com.zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.zxing.encoding.RGBLuminanceSource;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.EnumMap;
import java.util.Map;
import java.util.Properties;

public class CaptureActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String name = scanImagePath();
		String text = name == null || name.length() == 0 ? null
				: decode(new File(name).isAbsolute() ? name : new File(getFilesDir(), name).getPath());
		if (text == null) {
			setResult(RESULT_CANCELED);
		} else {
			setResult(RESULT_OK, new Intent().putExtra("result", text));
		}
		finish();
	}

	private String scanImagePath() {
		Properties config = new Properties();
		try {
			InputStream in = getAssets().open("config.properties");
			try {
				config.load(new InputStreamReader(in, "UTF-8"));
			} finally {
				in.close();
			}
		} catch (IOException e) {
			return null;
		}
		return config.getProperty("Scan_Image", "").trim();
	}

	private static String decode(String path) {
		if (path == null || path.length() == 0) {
			return null;
		}
		Bitmap bitmap;
		try {
			InputStream in = new FileInputStream(path);
			try {
				bitmap = BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			return null;
		}
		if (bitmap == null) {
			return null;
		}
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		hints.put(DecodeHintType.CHARACTER_SET, "utf-8");
		hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
		try {
			BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(bitmap)));
			return new QRCodeReader().decode(image, hints).getText();
		} catch (ReaderException e) {
			return null;
		}
	}
}
