/*
 * Shows one settings screen chosen by the integer extra "setting_index". onCreate sets the top-bar
 * title and places the matching fragment into the setting_details_layout container in a single
 * transaction. The values 1 to 6 and 11 each pick a fragment. The left top-bar button and an
 * unrepeated back key both finish the activity and pass it to BaseApplication's pushOutActivity.
 */
package com.message.ui.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.joysim.kmsgpublic.R;
import com.pelnodor.BaseApplication;
import com.message.ui.fragment.EditSettingAboutsFragment;
import com.message.ui.fragment.EditSettingBindMobileFragment;
import com.message.ui.fragment.EditSettingCommonFragment;
import com.message.ui.fragment.EditSettingNotificationFragment;
import com.message.ui.fragment.EditSettingPrivacyFragment;
import com.message.ui.fragment.EditSettingSecurityFragment;
import com.message.ui.fragment.EditSettingShareFragment;

public class SettingDetailActivity extends BaseActivity {

	private Button leftButton;

	// first level
	private EditSettingNotificationFragment fragmentEditSettingNotification;
	private EditSettingSecurityFragment fragmentEditSettingSecurity;
	private EditSettingCommonFragment fragmentEditSettingCommon;
	private EditSettingPrivacyFragment fragmentEditSettingPrivacy;
	private EditSettingBindMobileFragment fragmentEditSettingBindMobile;
	private EditSettingAboutsFragment fragmentEditSettingAbouts;
	private EditSettingShareFragment fragmentEditSettingShare;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_edit_setting_details_layout);

		leftButton = (Button) findViewById(R.id.leftButton);
		TextView topbarTitle = (TextView) findViewById(R.id.topbar_title);

		leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Finishes first, then hands this activity to pushOutActivity; the back-key path
				// in onKeyDown does the same two steps in the same order.
				finish();
				BaseApplication.getInstance().pushOutActivity(
						SettingDetailActivity.this);
			}
		});

		// Falls back to 1 when the extra is missing, so an intent without "setting_index" gets the
		// first branch below.
		int index = getIntent().getIntExtra("setting_index", 1);

		FragmentManager fragmentMessageManager = getSupportFragmentManager();
		FragmentTransaction ft = fragmentMessageManager.beginTransaction();

		// At most one branch can match because the chain tests a single value. An index outside
		// 1–6 and 11, such as 7, matches none: the title keeps the layout's text and the
		// transaction commits with no replace.
		if (index == 1) {// SettingNotificationFragment
			topbarTitle.setText(R.string.setting_notification);
			fragmentEditSettingNotification = new EditSettingNotificationFragment();
			// Every branch uses the tag "Fragment", so whichever screen was chosen can be found by
			// that one tag; replace first removes any fragment already in the container.
			ft.replace(R.id.setting_details_layout,
					fragmentEditSettingNotification, "Fragment");

		} else if (index == 2) {// SettingSecurityFragment
			topbarTitle.setText(R.string.setting_security);
			fragmentEditSettingSecurity = new EditSettingSecurityFragment();
			ft.replace(R.id.setting_details_layout,
					fragmentEditSettingSecurity, "Fragment");

		} else if (index == 3) {// SettingCommonFragment
			topbarTitle.setText(R.string.setting_common);
			fragmentEditSettingCommon = new EditSettingCommonFragment();
			ft.replace(R.id.setting_details_layout, fragmentEditSettingCommon,
					"Fragment");

		} else if (index == 4) {// SettingPrivacyFragment
			topbarTitle.setText(R.string.setting_privacy);
			fragmentEditSettingPrivacy = new EditSettingPrivacyFragment();
			ft.replace(R.id.setting_details_layout, fragmentEditSettingPrivacy,
					"Fragment");

		} else if (index == 5) {// SettingBindMobileFragment
			topbarTitle.setText(R.string.setting_bindmobile);
			fragmentEditSettingBindMobile = new EditSettingBindMobileFragment();
			ft.replace(R.id.setting_details_layout,
					fragmentEditSettingBindMobile, "Fragment");

		} else if (index == 6) {// SettingAboutsFragment
			topbarTitle.setText(R.string.abouts);
			fragmentEditSettingAbouts = new EditSettingAboutsFragment();
			ft.replace(R.id.setting_details_layout, fragmentEditSettingAbouts,
					"Fragment");
		}

		else if (index == 11) {// Share
			topbarTitle.setText(R.string.share);
			fragmentEditSettingShare = new EditSettingShareFragment();
			ft.replace(R.id.setting_details_layout, fragmentEditSettingShare,
					"Fragment");
		}

		// The commit is scheduled rather than run at once, so the fragment attaches after onCreate
		// returns, not on this line.
		ft.commit();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first event of a held back key is handled, and returning true consumes it. Any
		// other key, or a repeat with a count above 0, returns false and is reported as unhandled.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			finish();
			BaseApplication.getInstance().pushOutActivity(
					SettingDetailActivity.this);
			return true;
		} else {
			return false;
		}
	}
}
