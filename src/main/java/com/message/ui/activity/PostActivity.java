/*
 * Hosts one post editor chosen by the Post_Index extra: 1 is text and also the default, 2 album, 3
 * photo and 4 video. Each editor is built from Post_Id and from Post_Status, which defaults to 0.
 * The chosen fragment is kept in its typed field. The top bar's confirm button passes to that
 * fragment's confirm, while cancel and back finish the activity.
 */
package com.message.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.joysim.kmsgpublic.R;
import com.pelnodor.BaseApplication;
import com.message.ui.fragment.EditPostAlbumFragment;
import com.message.ui.fragment.EditPostPhotoFragment;
import com.message.ui.fragment.EditPostTextFragment;
import com.message.ui.fragment.EditPostVideoFragment;

public class PostActivity extends BaseActivity {

	private EditPostAlbumFragment mEditPostAlbumFragment;
	private EditPostPhotoFragment mEditPostPhotoFragment;
	private EditPostVideoFragment mEditPostVideoFragment;
	private EditPostTextFragment mEditPostTextFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_post_layout);

		TextView topbar_title = (TextView) findViewById(R.id.topbar_title);
		Button rightButton = (Button) findViewById(R.id.rightButton);
		Button leftButton = (Button) findViewById(R.id.leftButton);
		// Transparent backgrounds leave the two top-bar buttons as plain text labels for cancel
		// and confirm.
		leftButton.setBackgroundResource(android.R.color.transparent);
		rightButton.setBackgroundResource(android.R.color.transparent);
		leftButton.setText(R.string.cancel);
		rightButton.setText(R.string.confirm);
		rightButton.setVisibility(View.VISIBLE);

		Intent intent = getIntent();
		// An index outside 1 to 4 adds no editor, and confirm then does nothing.
		int mPostIndex = intent.getIntExtra("Post_Index", 1);
		String mPostId = intent.getStringExtra("Post_Id");
		int mPostStatus = intent.getIntExtra("Post_Status", 0);

		// After recreation the restored editor is kept, with its edit, instead of a new one.
		Fragment restored = getSupportFragmentManager().findFragmentByTag("post");
		// Every editor is added under the same tag, "post", which is how the lookup above finds a
		// restored one.
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		switch (mPostIndex) {
		case 1:
			mEditPostTextFragment = restored != null ? (EditPostTextFragment) restored : EditPostTextFragment.newInstance(mPostId, mPostStatus);
			ft.replace(R.id.post_layout, mEditPostTextFragment, "post");
			break;
		case 2:
			mEditPostAlbumFragment = restored != null ? (EditPostAlbumFragment) restored : EditPostAlbumFragment.newInstance(mPostId, mPostStatus);
			ft.replace(R.id.post_layout, mEditPostAlbumFragment, "post");
			break;
		case 3:
			mEditPostPhotoFragment = restored != null ? (EditPostPhotoFragment) restored : EditPostPhotoFragment.newInstance(mPostId, mPostStatus);
			ft.replace(R.id.post_layout, mEditPostPhotoFragment, "post");
			break;
		case 4:
			mEditPostVideoFragment = restored != null ? (EditPostVideoFragment) restored : EditPostVideoFragment.newInstance(mPostId, mPostStatus);
			ft.replace(R.id.post_layout, mEditPostVideoFragment, "post");
			break;
		default:
			break;
		}
		// Replacing the restored editor with itself would remove and destroy it, so nothing is
		// committed then.
		if (restored == null) {
			ft.commit();
		}

		findViewById(R.id.leftButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				BaseApplication.getInstance().pushOutActivity(PostActivity.this);
			}
		});

		// The switch reads the same mPostIndex as the one above, so for indexes 1 to 4 it reaches
		// the field filled there.
		rightButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (mPostIndex) {
				case 1:
					mEditPostTextFragment.confirm();
					break;
				case 2:
					mEditPostAlbumFragment.confirm();
					break;
				case 3:
					mEditPostPhotoFragment.confirm();
					break;
				case 4:
					mEditPostVideoFragment.confirm();
					break;
				default:
					break;
				}
			}
		});
	}

	/**
	 * Back with repeat count 0 finishes and unregisters this activity, as cancel does. Other keys
	 * return false without calling the superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
			BaseApplication.getInstance().pushOutActivity(this);
			flag = true;
		}
		return flag;
	}

}
