/*
 * Hosts one editing screen for the user profile or a group chat, selected by the integer extra
 * "userinfo_index". onCreate sets the top-bar title and reshapes the right button per screen with
 * a label, an icon or by hiding it. It stores the created fragment in the matching field and
 * commits it into userinfo_details_layout. The right-button listener uses the same captured index
 * to call undate() on that stored field, so it relies on onCreate having filled it, and then hides
 * the soft keyboard. The left button finishes the activity and passes it to pushOutActivity.
 */
package com.message.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import com.joysim.kmsgpublic.R;
import com.pelnodor.BaseApplication;
import com.pelnodor.ClassPathManager;
import com.message.ui.fragment.EditGroupChatMineNameFragment;
import com.message.ui.fragment.EditGroupChatNameFragment;
import com.message.ui.fragment.EditUserAddFriendsFragment;
import com.message.ui.fragment.EditUserBindMobileFragment;
import com.message.ui.fragment.EditUserCodeFragment;
import com.message.ui.fragment.EditUserFeedbackFragment;
import com.message.ui.fragment.EditUserGenderFragment;
import com.message.ui.fragment.EditUserNickNameFragment;
import com.message.ui.fragment.EditUserPassWordFragment;
import com.message.ui.fragment.EditUserRelateAccountFragment;
import com.message.ui.fragment.EditUserSignatureFragment;
import com.message.ui.fragment.EditUserThirdBindMobileFragment;

import java.lang.reflect.Method;

// personal-MyInfo
public class UserInfoDetailsActivity extends BaseActivity {

	private Button leftButton;
	private Button rightButton;

	// first level
	private EditUserNickNameFragment fragmentEditUserNickName;
	private EditUserGenderFragment fragmentEditUserGender;
	private EditUserCodeFragment fragmentEditUserCode;
	private EditGroupChatNameFragment fragmentEditGroupChatName;
	private EditGroupChatMineNameFragment fragmentEditGroupChatMineName;

	private EditUserSignatureFragment fragmentEditUserSignature;
	private EditUserPassWordFragment fragmentEditUserPassWord;
	private EditUserFeedbackFragment fragmentEditUserFeedback;
	private EditUserAddFriendsFragment fragmentEditUserAddFriends;

	private EditUserBindMobileFragment fragmentEditUserBindMobile;
	private EditUserThirdBindMobileFragment fragmentEditUserThirdBindMobile;
	private EditUserRelateAccountFragment fragmentEditUserRelateAccount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_edit_userinfo_details_layout);

		leftButton = (Button) findViewById(R.id.leftButton);
		rightButton = (Button) findViewById(R.id.rightButton);
		TextView topbarTitle = (TextView) findViewById(R.id.topbar_title);

		// Sets the default right button, a visible transparent button labelled with the save
		// string. The branches below override it: index 3 swaps in an icon, 4 and 6 set literal
		// label text, 7 and 8 use the next and search strings, and 5, 12, 13 and 14 hide it.
		rightButton.setVisibility(View.VISIBLE);
		rightButton.setBackgroundResource(android.R.color.transparent);
		rightButton.setText(R.string.save); // default name-"save"

		// Declared final so the right-button listener can capture it; defaults to 2 when the extra
		// is absent.
		final int index = getIntent().getIntExtra("userinfo_index", 2);
		getIntent().getBooleanExtra("fromMyInfo", false);

		leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				BaseApplication.getInstance().pushOutActivity(
						UserInfoDetailsActivity.this);
			}
		});

		FragmentManager fragmentMessageManager = getSupportFragmentManager();
		FragmentTransaction ft = fragmentMessageManager.beginTransaction();

		if (index == 1) {// EditUserNickNameFragment
			topbarTitle.setText(R.string.userinfo_nickname);
			fragmentEditUserNickName = new EditUserNickNameFragment();
			ft.replace(R.id.userinfo_details_layout, fragmentEditUserNickName,
					"Fragment");

		}
		// Indices 1, 3 and 4 are tested by separate ifs rather than by the else-if chain below. At
		// most one test is still true, since index holds a single value.
		if (index == 3) {// EditUserCodeFragment
			final int groupChatId = getIntent().getIntExtra("chat_groupId",
					0);
			// A chat_groupId of 0, the default, selects the user's own code title; any other
			// value, for example 42, selects the group-code title.
			if (groupChatId != 0) {// group chat, default==0(my code)
				topbarTitle.setText(R.string.chat_group_code);
			} else {
				topbarTitle.setText(R.string.userinfo_code);
			}
			rightButton.setVisibility(View.VISIBLE);
			rightButton.setBackgroundResource(R.drawable.btn_more);
			rightButton.setText("");

			try {
				// Builds the fragment by reflection. It looks up a public newInstance(int) on the
				// superclass of the class that ClassPathManager returns, invokes it with
				// groupChatId and casts the result. On any exception the stack trace is printed
				// and fragmentEditUserCode is not assigned.
				Method method = ClassPathManager.getInstance()
						.getEditUserCodeFragment().getSuperclass()
						.getMethod("newInstance", int.class);
				fragmentEditUserCode = (EditUserCodeFragment) method
						.invoke(ClassPathManager.getInstance()
								.getEditUserCodeFragment().getSuperclass(),
								groupChatId);
			} catch (Exception e) {
				e.printStackTrace();
			}

			ft.replace(R.id.userinfo_details_layout, fragmentEditUserCode,
					"Fragment");

		}

		if (index == 4) {// EditUserSignatureFragment
			topbarTitle.setText(R.string.userinfo_signature);
			rightButton.setText("保存");
			fragmentEditUserSignature = new EditUserSignatureFragment();
			ft.replace(R.id.userinfo_details_layout,
					fragmentEditUserSignature, "Fragment");

		}
		if (index == 5) {// EditUserPassWordFragment
			rightButton.setVisibility(View.INVISIBLE);
			topbarTitle.setText(R.string.set_new_password);
			fragmentEditUserPassWord = new EditUserPassWordFragment();
			ft.replace(R.id.userinfo_details_layout, fragmentEditUserPassWord,
					"Fragment");

		} else if (index == 6) {// EditUserFeedbackFragment
			topbarTitle.setText(R.string.userinfo_feedback);
			rightButton.setText("提交");
			fragmentEditUserFeedback = new EditUserFeedbackFragment();
			ft.replace(R.id.userinfo_details_layout,
					fragmentEditUserFeedback, "Fragment");

		} else if (index == 7) {// EditUserBindMobileFragment
			// flag decides the title below: a non-empty value picks the retrieve-password title,
			// and null or "" picks the bind-mobile title. It is passed to newInstance unchanged in
			// both cases.
			String flag = getIntent()
					.getStringExtra("login_forgotpassword");
			// from forgot password Activity
			if (!TextUtils.isEmpty(flag)) {
				topbarTitle
						.setText(R.string.login_forgotpassword_retrieve_password);
			} else {
				topbarTitle.setText(R.string.setting_bindmobile);
			}

			rightButton.setText(R.string.next);
			fragmentEditUserBindMobile = EditUserBindMobileFragment
					.newInstance(flag);
			ft.replace(R.id.userinfo_details_layout,
					fragmentEditUserBindMobile, "Fragment");

		} else if (index == 8) {// EditUserAddFriendsFragment
			topbarTitle.setText(R.string.userinfo_addfriends);
			rightButton.setText(R.string.search);
			fragmentEditUserAddFriends = new EditUserAddFriendsFragment();
			ft.replace(R.id.userinfo_details_layout,
					fragmentEditUserAddFriends, "Fragment");

		} else if (index == 9) {// EditGroupChatNameFragment
			topbarTitle.setText(R.string.chat_group_name);
			// Both group-name screens read chat_groupId with default 0 and pass it straight to the
			// fragment's newInstance.
			int groupid = getIntent().getIntExtra("chat_groupId", 0);
			fragmentEditGroupChatName = EditGroupChatNameFragment
					.newInstance(groupid);
			ft.replace(R.id.userinfo_details_layout,
					fragmentEditGroupChatName, "Fragment");

		} else if (index == 10) {// EditGroupChatMineNameFragment
			topbarTitle.setText(R.string.chat_group_mine_name);
			int groupid = getIntent().getIntExtra("chat_groupId", 0);
			fragmentEditGroupChatMineName = EditGroupChatMineNameFragment
					.newInstance(groupid);
			ft.replace(R.id.userinfo_details_layout,
					fragmentEditGroupChatMineName, "Fragment");

		} else if (index == 11) {

		} else if (index == 12) {// EditUserGenderFragment
			topbarTitle.setText(R.string.userinfo_gender);
			rightButton.setVisibility(View.INVISIBLE);
			fragmentEditUserGender = new EditUserGenderFragment();
			ft.replace(R.id.userinfo_details_layout, fragmentEditUserGender,
					"Fragment");

		} else if (index == 13) {// EditUserThirdBindMobileFragment
			topbarTitle.setText(R.string.setting_bindmobile);
			rightButton.setVisibility(View.INVISIBLE);
			fragmentEditUserThirdBindMobile = new EditUserThirdBindMobileFragment();
			ft.replace(R.id.userinfo_details_layout,
					fragmentEditUserThirdBindMobile, "Fragment");
		} else if (index == 14) {
			topbarTitle.setText(R.string.userinfo_relate_account);
			rightButton.setVisibility(View.INVISIBLE);
			fragmentEditUserRelateAccount = new EditUserRelateAccountFragment();
			ft.replace(R.id.userinfo_details_layout,
					fragmentEditUserRelateAccount, "Fragment");
		}

		// Commits before the right-button listener is attached. The commit itself is scheduled,
		// but the fragment fields the listener reads are already assigned by this point.
		ft.commit();

		rightButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Maps index to the fragment field set in onCreate and calls its undate(). Index 2
				// and indices 11 to 14 reach default and only hide the keyboard.
				switch (index) {
				case 1:
					fragmentEditUserNickName.undate();
					break;
				case 3:
					fragmentEditUserCode.undate();
					break;
				case 4:
					fragmentEditUserSignature.undate();
					break;
				case 5:
					fragmentEditUserPassWord.undate();
					break;
				case 6:
					fragmentEditUserFeedback.undate();
					break;
				case 7:
					fragmentEditUserBindMobile.undate();
					break;
				case 8:
					fragmentEditUserAddFriends.undate();
					break;
				case 9:
					fragmentEditGroupChatName.undate();
					break;
				case 10:
					fragmentEditGroupChatMineName.undate();
					break;
				default:
					break;
				}

				// Runs after every click whatever the index, using the clicked button's window
				// token to close the soft keyboard if it is open.
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			}
		});

	}

}
