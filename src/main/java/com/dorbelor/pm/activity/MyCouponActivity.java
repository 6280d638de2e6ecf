/*
 * A coupon screen with three radio tabs: available, used and invalid. Each tab is a
 * MyCouponFragment built from its own ticket URL in GlobalValue.sRegistVtinfo. Fragments are
 * created lazily on first selection, tagged, and then only hidden or shown, so each keeps its
 * state between switches. The tags are looked up in onCreate, so fragments restored after
 * recreation are reused rather than duplicated.
 */
package com.dorbelor.pm.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.pelnodor.BaseApplication;
import com.pelnodor.hotbar.R;
import com.message.ui.activity.BaseActivity;
import com.dorbelor.pm.fragment.MyCouponFragment;
import com.dorbelor.pm.utils.GlobalValue;

public class MyCouponActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {
	
	private RadioGroup mTabbar_radiogroup;
	private RadioButton mTabbar_left,mTabbar_center,mTabbar_right;
	private FragmentManager fragmentManager;
	private Fragment mAvailableFragment,mUsedFragment,mInvalidFragment;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_coupon_layout);
		bindViews();
		fragmentManager= getSupportFragmentManager();
		// Each lookup is null on a first launch; after recreation it finds the fragment that
		// setTabSelection added under the same tag.
		mAvailableFragment = fragmentManager.findFragmentByTag("tab_available");
		mUsedFragment = fragmentManager.findFragmentByTag("tab_used");
		mInvalidFragment = fragmentManager.findFragmentByTag("tab_invalid");
		// The screen opens on the available tab; the radio group's checked button is not changed
		// here.
		setTabSelection(0);
		isNetworkConnectedShow = true;
	}

	private void bindViews() {
		mTabbar_radiogroup= (RadioGroup) findViewById(R.id.tabbar_radiogroup);
		mTabbar_left= (RadioButton) findViewById(R.id.tabbar_left);
		mTabbar_center= (RadioButton) findViewById(R.id.tabbar_center);
		mTabbar_right= (RadioButton) findViewById(R.id.tabbar_right);
		mTabbar_left.setText("可用劵");
		mTabbar_center.setText("已用劵");
		mTabbar_right.setText("无效劵");
		mTabbar_radiogroup.setOnCheckedChangeListener(this);
		// The title back button finishes the screen and then calls pushOutActivity.
		findViewById(R.id.tabbar_leftButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				BaseApplication.getInstance().pushOutActivity(MyCouponActivity.this);
			}
		});
	}

	/**
	 * Uses a single transaction: it hides every fragment that exists, then adds the chosen one on
	 * its first use or shows it. For example, index 1 when only the available fragment exists
	 * hides that one and adds a new used fragment tagged "tab_used". An index outside 0–2 only
	 * hides the others, leaving the content empty.
	 */
	private void setTabSelection(int index) {
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		hideFragments(transaction);
		switch (index) {
			case 0:
				if (mAvailableFragment == null) {
					mAvailableFragment=MyCouponFragment.newInstance(GlobalValue.sRegistVtinfo.ticket_url_1);
					transaction.add(R.id.content, mAvailableFragment, "tab_available");
				} else {
					transaction.show(mAvailableFragment);
				}
				break;
			case 1:
				if (mUsedFragment == null) {
					mUsedFragment=MyCouponFragment.newInstance(GlobalValue.sRegistVtinfo.ticket_url_2);
					transaction.add(R.id.content, mUsedFragment, "tab_used");
				} else {
					transaction.show(mUsedFragment);
				}
				break;
			case 2:
				if (mInvalidFragment == null) {
					mInvalidFragment=MyCouponFragment.newInstance(GlobalValue.sRegistVtinfo.ticket_url_3);
					transaction.add(R.id.content, mInvalidFragment, "tab_invalid");
				} else {
					transaction.show(mInvalidFragment);
				}
				break;
		}
		transaction.commit();
	}

	/**
	 * Fragments that are still null have not been created yet and are skipped.
	 */
	private void hideFragments(FragmentTransaction transaction) {
		if (mAvailableFragment != null) {
			transaction.hide(mAvailableFragment);
		}
		if (mUsedFragment != null) {
			transaction.hide(mUsedFragment);
		}
		if (mInvalidFragment != null) {
			transaction.hide(mInvalidFragment);
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// An id that is not one of the three tabs keeps index 0 and falls back to the available
		// tab.
		int index = 0;
		switch (checkedId) {
		case R.id.tabbar_left:
			index = 0;
			break;
		case R.id.tabbar_center:
			index = 1;
			break;
		case R.id.tabbar_right:
			index = 2;
			break;
		}
		setTabSelection(index);
	}
	
	
}
