package com.message.ui.cropImage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.message.ui.utils.MediaStoreUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Crops the picture in the intent's data to the largest centred area with the aspect of
 * outputX:outputY, scales it to outputX by outputY and writes it as JPEG to the EXTRA_OUTPUT Uri.
 * Returns RESULT_OK with the output Uri as data, or MediaStoreUtils.RESULT_ERROR when the
 * picture cannot be read or written. It shows nothing.
 */
public class CropImageActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		Uri output = intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		try {
			crop(intent.getData(), output, intent.getIntExtra(CropImageIntentBuilder.EXTRA_OUTPUT_X, 0),
					intent.getIntExtra(CropImageIntentBuilder.EXTRA_OUTPUT_Y, 0));
			setResult(RESULT_OK, new Intent().setData(output));
		} catch (Exception e) {
			setResult(MediaStoreUtils.RESULT_ERROR);
		}
		finish();
	}

	private void crop(Uri source, Uri output, int width, int height) throws IOException {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		decode(source, options);
		if (options.outWidth <= 0 || options.outHeight <= 0 || width <= 0 || height <= 0)
			throw new IOException("cannot read " + source);
		// The centred area with the output's aspect, e.g. 1000x600 cropped for 200x200 is 600x600.
		int sourceWidth = options.outWidth;
		int cropWidth = sourceWidth, cropHeight = options.outHeight;
		if ((long) cropWidth * height > (long) cropHeight * width)
			cropWidth = (int) ((long) cropHeight * width / height);
		else
			cropHeight = (int) ((long) cropWidth * height / width);
		options.inJustDecodeBounds = false;
		options.inSampleSize = 1;
		while (cropWidth / (options.inSampleSize * 2) >= width && cropHeight / (options.inSampleSize * 2) >= height)
			options.inSampleSize *= 2;
		Bitmap bitmap = decode(source, options);
		if (bitmap == null)
			throw new IOException("cannot decode " + source);
		float scale = bitmap.getWidth() / (float) sourceWidth;
		int w = Math.max(1, Math.min(bitmap.getWidth(), Math.round(cropWidth * scale)));
		int h = Math.max(1, Math.min(bitmap.getHeight(), Math.round(cropHeight * scale)));
		Bitmap cropped = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - w) / 2, (bitmap.getHeight() - h) / 2, w, h);
		Bitmap scaled = Bitmap.createScaledBitmap(cropped, width, height, true);
		OutputStream out;
		if ("file".equals(output.getScheme())) {
			new File(output.getPath()).getParentFile().mkdirs();
			out = new FileOutputStream(output.getPath());
		} else {
			out = getContentResolver().openOutputStream(output);
			if (out == null)
				throw new IOException("cannot write " + output);
		}
		try {
			scaled.compress(Bitmap.CompressFormat.JPEG, 90, out);
		} finally {
			out.close();
		}
	}

	private Bitmap decode(Uri source, BitmapFactory.Options options) throws IOException {
		InputStream in = "file".equals(source.getScheme()) ? new FileInputStream(source.getPath())
				: getContentResolver().openInputStream(source);
		if (in == null)
			throw new IOException("cannot open " + source);
		try {
			return BitmapFactory.decodeStream(in, null, options);
		} finally {
			in.close();
		}
	}
}
