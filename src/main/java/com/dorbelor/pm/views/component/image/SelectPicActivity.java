/*
 * Lets the user pick a picture from the album or take a photo, then starts the upload. The chosen
 * source answers in onActivityResult, which turns that answer into a file path, checks that the
 * file exists and passes it on to UploadImage together with the caller's receiver action. Any
 * other clicked view, such as the back button, closes the screen.
 */
package com.dorbelor.pm.views.component.image;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.pelnodor.BaseApplication;
import com.pelnodor.hotbar.R;
import com.message.ui.activity.BaseActivity;
import com.message.ui.utils.FileUtil;
import com.message.ui.utils.MediaStoreUtils;
import com.message.ui.view.ToastHelper;

import java.io.File;

/**
 * Picks a picture from the gallery or takes a photo, then hands it to UploadImage with
 * "photo_path" and the caller's "action_receiver", which uploads it and broadcasts the address.
 */
public class SelectPicActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_pic_layout);
		((TextView) findViewById(com.ericssonlabs.R.id.topbar_title)).setText("选择图片");
		findViewById(R.id.leftButton).setOnClickListener(this);
		findViewById(R.id.select_pic_album).setOnClickListener(this);
		findViewById(R.id.select_pic_camera).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.select_pic_album:
			MediaStoreUtils.pickImage(this);
			break;
		case R.id.select_pic_camera:
			// The camera writes to the default photo path, which is the same file onActivityResult
			// reads back for REQUEST_PHOTO.
			MediaStoreUtils.pickPhoto(this, Uri.fromFile(new File(FileUtil.getDefultPhotoPath())));
			break;
		default:
			finish();
			BaseApplication.getInstance().pushOutActivity(this);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled album pick or photo ends here: nothing is shown and the screen stays open.
		if (resultCode != RESULT_OK) {
			return;
		}
		String picPath = null;
		// Only an album result carries its Uri in the data intent; a camera result is found
		// through the fixed path instead.
		if (requestCode == MediaStoreUtils.REQUEST_PICK && data != null && data.getData() != null) {
			picPath = getPath(data.getData());
		} else if (requestCode == MediaStoreUtils.REQUEST_PHOTO) {
			picPath = FileUtil.getDefultPhotoPath();
		}
		// An unresolved path and a path to a missing file both show the error toast and keep the
		// chooser open for another try.
		if (picPath == null || !new File(picPath).exists()) {
			ToastHelper.makeTextShow(this, MediaStoreUtils.getErrorMessage(), Toast.LENGTH_SHORT);
			return;
		}
		Intent intent = new Intent(this, UploadImage.class);
		intent.putExtra("photo_path", picPath);
		// The receiver action is passed through unchanged, and it is null if the caller gave none.
		intent.putExtra("action_receiver", getIntent().getStringExtra("action_receiver"));
		startActivity(intent);
		// Because this screen finishes, leaving UploadImage goes back to the caller rather than to
		// this chooser.
		finish();
	}

	/**
	 * The file behind a picked picture: a file Uri gives its path, a content Uri the media
	 * store's DATA column.
	 */
	private String getPath(Uri uri) {
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		// The query asks only for the DATA column, so column 0 holds the path.
		Cursor cursor = getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		if (cursor == null) {
			return null;
		}
		try {
			// An empty cursor gives null, which onActivityResult reports as an error; the finally
			// block closes the cursor on every path.
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			cursor.close();
		}
	}
}
