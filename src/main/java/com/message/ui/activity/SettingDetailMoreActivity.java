/*
 * Shows a second group of settings screens, picked by the "setting_index" extra: 7 gives the
 * font-size fragment, 8 the bind-mobile verify-code fragment and 10 the chat-background fragment.
 * onCreate titles the top bar and builds the fragment, reading more intent extras where needed. It
 * then places the fragment into setting_details_layout in one transaction. The left button and an
 * unrepeated back key finish the activity and pass it to pushOutActivity.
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
import com.message.ui.fragment.EditSettingBindMobileVerifyCodeFragment;
import com.message.ui.fragment.EditSettingChatBackgroundFragment;
import com.message.ui.fragment.EditSettingFontSizeFragment;

public class SettingDetailMoreActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_edit_setting_details_layout);

		Button leftButton = (Button) findViewById(R.id.leftButton);
		TextView topbarTitle = (TextView) findViewById(R.id.topbar_title);

		leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				BaseApplication.getInstance().pushOutActivity(
						SettingDetailMoreActivity.this);
			}
		});

		FragmentManager fragmentMessageManager = getSupportFragmentManager();
		FragmentTransaction ft = fragmentMessageManager.beginTransaction();
		// Defaults to 1, which none of the branches below test, so a missing extra commits a
		// transaction with no replace.
		int index = getIntent().getIntExtra("setting_index", 1);

		if (index == 7) {// SettingFontSizeFragment
			topbarTitle.setText(R.string.setting_fontsize);
			ft.replace(R.id.setting_details_layout,
					new EditSettingFontSizeFragment(), "Fragment");

		} else if (index == 8) {// SettingBindMobileVerifyCodeFragment
			// getStringExtra returns null for an absent key, so either argument passed to
			// newInstance may be null.
			String mobilephonenumber = getIntent().getStringExtra(
					"setting_index_eight_mobilephonenumber");
			String flagBindMobile = getIntent().getStringExtra("bind_mobile");
			topbarTitle.setText(R.string.setting_bindmobile_verifycode);
			ft.replace(
					R.id.setting_details_layout,
					EditSettingBindMobileVerifyCodeFragment.newInstance(
							mobilephonenumber, flagBindMobile), "Fragment");

		} else if (index == 10) {// SettingChatBackgroundFragment
			topbarTitle.setText(R.string.chat_background_choose_wallpaper);
			int contactGroupId = 0;
			String contactKid = "";
			// getExtras can return null; in that case contactGroupId stays 0 and contactKid stays
			// the empty string.
			Bundle bundle = getIntent().getExtras();
			if (bundle != null) {
				contactGroupId = bundle.getInt("contactGroupId", 0);
				// Once a bundle exists, a missing "kid" key yields null rather than the "" set
				// above; for example, extras holding only contactGroupId 5 pass (5, null).
				contactKid = bundle.getString("kid");

			}

			ft.replace(
					R.id.setting_details_layout,
					EditSettingChatBackgroundFragment.newInstance(
							contactGroupId, contactKid), "Fragment");
		}

		ft.commit();

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			finish();
			BaseApplication.getInstance().pushOutActivity(
					SettingDetailMoreActivity.this);
			return true;
		} else {
			return false;
		}
	}

}
