/*
 * Hosts two tab fragments in R.id.content, one for all merchants and one for nearby merchants,
 * plus a search fragment opened from the top-right button. A tab change maps the checked radio
 * button to an index. setTabSelection then hides every existing tab fragment, and in the same
 * transaction adds the chosen one on first use or shows it afterwards. Fragments are looked up by
 * tag in onCreate, so that after the activity is recreated the ones the FragmentManager restored
 * are reused rather than added a second time.
 */
package com.dorbelor.pm.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;

import com.pelnodor.BaseApplication;
import com.pelnodor.hotbar.R;
import com.message.ui.activity.BaseActivity;
import com.dorbelor.pm.fragment.BusinessOfAllFragment;
import com.dorbelor.pm.fragment.BusinessOfNearFragment;
import com.dorbelor.pm.fragment.SearchDialogFragment;

/**
 * 联盟商家界面
 * 
 * 
 */
public class UnionBusinessActivity extends BaseActivity implements
		OnClickListener, OnCheckedChangeListener {
	private FragmentManager fragmentManager;
	private BusinessOfAllFragment mBusinessOfAllFragment;
	private BusinessOfNearFragment mBusinessOfNearFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_unionbusiness_layout);
		initViews();
		fragmentManager = getSupportFragmentManager();
		// After recreation these lookups return the restored fragments; on a fresh start they
		// return null, and setTabSelection creates them.
		mBusinessOfAllFragment = (BusinessOfAllFragment) fragmentManager.findFragmentByTag("tab_all");
		mBusinessOfNearFragment = (BusinessOfNearFragment) fragmentManager.findFragmentByTag("tab_near");
		// Shows the all-merchants tab at startup without waiting for a check-change event.
		setTabSelection(0);
	}

	private void initViews() {
		RadioGroup mTabbar_radiogroup = (RadioGroup) findViewById(R.id.tabbar_radiogroup);
		RadioButton mTabbar_left = (RadioButton) findViewById(R.id.tabbar_left);
		RadioButton mTabbar_center = (RadioButton) findViewById(R.id.tabbar_center);
		RadioButton mTabbar_right = (RadioButton) findViewById(R.id.tabbar_right);

		mTabbar_left.setText(getString(R.string.all_business));
		mTabbar_center.setVisibility(android.view.View.GONE);
		mTabbar_right.setText(getString(R.string.near_business));
		Button searchButton = ((Button) findViewById(R.id.tabbar_rightButton));
		searchButton.setVisibility(android.view.View.VISIBLE); // 显示右上角按钮
		searchButton.setOnClickListener(this);
		findViewById(R.id.tabbar_leftButton).setOnClickListener(this);

		// 监听
		mTabbar_radiogroup.setOnCheckedChangeListener(this);
	}

	/**
	 * Index 0 selects all merchants and 2 selects nearby merchants. Index 1, from the hidden
	 * centre button, or any other value hides everything and shows nothing.
	 */
	private void setTabSelection(int index) {
		// 每次选中之前先隐藏掉所有的Fragment
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		// Hiding first leaves at most one tab fragment visible; without this step both could be
		// drawn over each other in the same container.
		hideFragments(transaction);
		switch (index) {
		case 0:
			if (mBusinessOfAllFragment == null) {
				// 如果BusinessOfAllFragment为空，则创建一个并添加到界面上
				mBusinessOfAllFragment = new BusinessOfAllFragment();
				// This tag must match the findFragmentByTag lookup in onCreate, or a recreated
				// activity would add a second copy.
				transaction.add(R.id.content, mBusinessOfAllFragment, "tab_all");
			} else {
				// 如果BusinessOfAllFragment不为空，则直接将它显示出来
				transaction.show(mBusinessOfAllFragment);
			}
			break;
		case 2:
			if (mBusinessOfNearFragment == null) {
				mBusinessOfNearFragment = new BusinessOfNearFragment();
				// Same rule applies here: the tag "tab_near" must match the lookup in onCreate.
				transaction.add(R.id.content, mBusinessOfNearFragment, "tab_near");
			} else {
				transaction.show(mBusinessOfNearFragment);
			}
			break;
		}
		// The hide, add and show steps take effect together when this transaction is committed.
		transaction.commit();
	}

	/**
	 * 将所有的Fragment都置为隐藏状态。
	 * 
	 * @param transaction
	 *            用于对Fragment执行操作的事务
	 */
	private void hideFragments(FragmentTransaction transaction) {
		if (mBusinessOfAllFragment != null) {
			transaction.hide(mBusinessOfAllFragment);
		}
		if (mBusinessOfNearFragment != null) {
			transaction.hide(mBusinessOfNearFragment);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tabbar_leftButton:
			finish();
			BaseApplication.getInstance().pushOutActivity(this);
			break;
		case R.id.tabbar_rightButton:
			// 显示Fragment
			showDialog();
			break;
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Ids that match no case leave the position at 0, which selects the all-merchants tab.
		int position = 0;
		switch (checkedId) {
		case R.id.tabbar_left:
			position = 0;
			break;
		case R.id.tabbar_center:
			position = 1;
			break;
		case R.id.tabbar_right:
			position = 2;
			break;
		}
		setTabSelection(position);

	}

	@SuppressLint("NewApi")
	public void showDialog() {
		// A new search fragment is created on every click. It is added to the window's root
		// content view, and addToBackStack lets the Back key remove it again.
		SearchDialogFragment searchFragment = new SearchDialogFragment();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		transaction.add(android.R.id.content, searchFragment)
				.addToBackStack(null).commit();

	}
}
