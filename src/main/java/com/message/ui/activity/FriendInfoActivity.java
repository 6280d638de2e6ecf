/*
 * Shows a Friend's profile, read from the serializable "friendinfo_key" extra, and offers two
 * actions: opening a chat with that friend or reporting them. onCreate binds the views, then loads
 * the avatar through the shared ImageLoader and copies each non-empty text field into its view,
 * leaving the layout's own text where a field is empty. One onClick handles the back, dialogue and
 * report buttons by comparing the clicked view against the stored references. Leaving through the
 * left button or the back key calls finish() and then BaseApplication.pushOutActivity.
 */
package com.message.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.joysim.kmsg.data.KID;

import com.joysim.kmsgpublic.R;
import com.pelnodor.BaseApplication;
import com.message.ui.Chat;
import com.message.ui.models.Friend;
import com.nostra13.universalimageloader.core.ImageLoader;

public class FriendInfoActivity extends BaseActivity implements
		View.OnClickListener {
	private Button leftButton;
	private TextView topbarTitle;

	private ImageView mFriendinfo_headIcon;
	private TextView mFriendinfo_name;
	private TextView mFriendinfo_account;
	private LinearLayout mFriendinfo_detail_layout;
	private TextView mFriendinfo_birthday;
	private TextView mFriendinfo_department;
	private TextView friendinfo_address;
	private int mFriendInfoIndex;

	/**
	 * Null when the intent has no extras or the key is absent; in that case onCreate skips all the
	 * display code and the report button does nothing.
	 */
	private Friend mFriend;

	private Button mBtn_friendinfo_dialogue;
	private Button mBtn_friendinfo_report;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_friend_info_layout);

		topbarTitle = (TextView) findViewById(R.id.topbar_title);
		leftButton = (Button) findViewById(R.id.leftButton);

		topbarTitle.setText(R.string.friendinfo_detail);
		leftButton.setOnClickListener(this);

		// bindViews has to run before the Friend data is applied, because the setText calls below
		// use the fields it assigns.
		bindViews();

		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		if (bundle != null) {
			mFriend = (Friend) bundle.getSerializable("friendinfo_key");
		}

		if (mFriend != null) {
			ImageLoader.getInstance().displayImage(mFriend.getIcon(),
					mFriendinfo_headIcon,
					BaseApplication.getInstance().getDisplayImageOptions());
			if (!TextUtils.isEmpty(mFriend.getName()))
				mFriendinfo_name.setText(mFriend.getName());

			if (!TextUtils.isEmpty(mFriend.getNhvaid()))
				mFriendinfo_account.setText(mFriend.getNhvaid());

			if (!TextUtils.isEmpty(mFriend.getBirth()))
				mFriendinfo_birthday.setText(mFriend.getBirth());

			if (!TextUtils.isEmpty(mFriend.getDeptname()))
				mFriendinfo_department.setText(mFriend.getDeptname());

			if (!TextUtils.isEmpty(mFriend.getAddress()))
				friendinfo_address.setText(mFriend.getAddress());
		}

	}

	private void bindViews() {
		mFriendinfo_headIcon = (ImageView) findViewById(R.id.friendinfo_headIcon);
		mFriendinfo_name = (TextView) findViewById(R.id.friendinfo_name);
		mFriendinfo_account = (TextView) findViewById(R.id.friendinfo_account);
		mFriendinfo_detail_layout = (LinearLayout) findViewById(R.id.friendinfo_detail_layout);
		mFriendinfo_birthday = (TextView) findViewById(R.id.friendinfo_birthday);
		mFriendinfo_department = (TextView) findViewById(R.id.friendinfo_department);
		friendinfo_address = (TextView) findViewById(R.id.friendinfo_address);
		mBtn_friendinfo_dialogue = (Button) findViewById(R.id.btn_friendinfo_dialogue);
		mBtn_friendinfo_report = (Button) findViewById(R.id.btn_friendinfo_report);
		// Both buttons route to this activity's onClick, which tells them apart by reference.
		mBtn_friendinfo_dialogue.setOnClickListener(this);
		mBtn_friendinfo_report.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v == leftButton) {
			finish();
			BaseApplication.getInstance().pushOutActivity(this);
		} else if (v == mBtn_friendinfo_dialogue) {
			try {
				// The ActivityGroup flag is passed through from this activity's own intent to
				// Chat, false when the extra is absent.
				boolean isActivityGroup = getIntent().getBooleanExtra("ActivityGroup", false);

				Intent intent = new Intent(FriendInfoActivity.this, Chat.class);
				// The chat partner is identified by a KID built from the app id, the friend's
				// owner id and a zero short; Chat receives its string form as "kid", with groupId
				// fixed at 0 and the friend's name as userName.
				KID kid = new KID(BaseApplication.getInstance().getAppId(),mFriend.getOwnerid(), (short) 0);
				intent.putExtra("ActivityGroup", isActivityGroup);
				intent.putExtra("groupId",0);
				intent.putExtra("kid", kid.toString());
				intent.putExtra("userName", mFriend.getName());
				startActivity(intent);
				// This activity finishes after launching Chat, so going back from the chat does
				// not return to this profile; any exception while building the intent is printed
				// and the profile stays open.
				finish();
				BaseApplication.getInstance().pushInActivity(this);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else if(v ==mBtn_friendinfo_report && mFriend != null){
			// Report type 2 carries the friend's owner id; unlike the chat path, this activity is
			// not finished, so it is still there when the report screen closes.
			Intent intent=new Intent(this,ReportActivity.class);
			intent.putExtra("type",2);
			intent.putExtra("userid",mFriend.getOwnerid());
			startActivity(intent);
			BaseApplication.getInstance().pushInActivity(this);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean returnValue = true;
		// Only the first back event finishes the screen; key repeats and other keys return false.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			finish();
			BaseApplication.getInstance().pushOutActivity(this);
		} else {
			returnValue = false;
		}
		return returnValue;
	}

}
