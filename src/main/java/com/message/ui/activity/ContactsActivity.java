package com.message.ui.activity;

import android.os.Bundle;

import com.message.ui.fragment.ContactsFragment;

/**
 * 通讯录: hosts ContactsFragment (friends and circles), which the messages tab opens. The
 * fragment goes straight into the window's content frame, so the only R.id.content in the
 * window is ContactsFragment's own, which its child fragments are added to.
 */
public class ContactsActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().add(android.R.id.content, new ContactsFragment()).commit();
		}
	}
}
