package com.message.ui.cropImage;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Builds the intent that crops a source picture to outputX by outputY pixels and saves it to the
 * output Uri (see CropImageActivity).
 */
public class CropImageIntentBuilder {

	static final String EXTRA_OUTPUT_X = "outputX";
	static final String EXTRA_OUTPUT_Y = "outputY";

	private final int mOutputX;
	private final int mOutputY;
	private final Uri mSaveUri;
	private Uri mSourceImage;

	public CropImageIntentBuilder(int outputX, int outputY, Uri saveUri) {
		mOutputX = outputX;
		mOutputY = outputY;
		mSaveUri = saveUri;
	}

	public CropImageIntentBuilder setSourceImage(Uri sourceImage) {
		mSourceImage = sourceImage;
		return this;
	}

	public Intent getIntent(Context context) {
		Intent intent = new Intent(context, CropImageActivity.class);
		intent.setData(mSourceImage);
		intent.putExtra(EXTRA_OUTPUT_X, mOutputX);
		intent.putExtra(EXTRA_OUTPUT_Y, mOutputY);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, mSaveUri);
		return intent;
	}
}
