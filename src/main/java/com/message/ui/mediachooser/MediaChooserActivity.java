/*
 * Hosts an image-picking screen: onCreate builds the layout, puts an ImageFragment in the
 * container and wires the two buttons, and the fragment calls back onImageSelected to keep the
 * title count current. Done broadcasts the fragment's selected path list under a custom action,
 * but only when the list has entries, then closes the screen. Cancel just closes it.
 */
package com.message.ui.mediachooser;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.joysim.kmsgpublic.R;
import com.lidroid.xutils.util.LogUtils;

public class MediaChooserActivity extends FragmentActivity implements
		ImageFragment.OnImageSelectedListener {

	private Button btn_cancel;
	private Button btn_done;

	private TextView title;
	private ImageFragment imageFragment;

	public MediaChooserActivity() {

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Must run before setContentView, since Android rejects window feature requests once the
		// content view is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_media_chooser_layout);

		btn_cancel = (Button) findViewById(R.id.btn_cancel);
		btn_done = (Button) findViewById(R.id.btn_done);
		title = (TextView) findViewById(R.id.mediachooser_title);
		// Starts at zero, as "(0/limit)" after the select text, until the fragment reports a count
		// through onImageSelected.
		title.setText(getResources().getString(R.string.select) + "(" + 0 + "/"
				+ MediaChooserConstants.MAX_MEDIA_LIMIT + ")");

		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();

		imageFragment = new ImageFragment();
		ft.replace(R.id.mediachooser_layout, imageFragment);
		ft.commit();

		btn_done.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A null fragment, null list or empty list sends no broadcast, yet the screen
				// still finishes below.
				if (imageFragment != null
						&& imageFragment.getSelectedImageList() != null
						&& imageFragment.getSelectedImageList().size() > 0) {
					Intent imageIntent = new Intent();
					imageIntent.setAction("kmsg_imageSelectedAction");
					imageIntent.putStringArrayListExtra("list",
							imageFragment.getSelectedImageList());
					sendBroadcast(imageIntent);

				}
				finish();
			}
		});
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void onImageSelected(int count) {
		LogUtils.e("count : " + count);
		// Rebuilds the whole title each time, so a count of 3 shows as "(3/limit)" after the
		// select text.
		title.setText(getResources().getString(R.string.select) + "(" + count
				+ "/" + MediaChooserConstants.MAX_MEDIA_LIMIT + ")");
	}
}
