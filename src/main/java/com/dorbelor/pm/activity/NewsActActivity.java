/*
 * Hosts three list fragments behind a three-button radio tab bar and switches which one is
 * visible. onCreate builds the views, looks up any fragments the FragmentManager already holds
 * under the tags tab_hot, tab_new and tab_near, and then shows the first tab. Each later radio
 * change maps the checked button to an index and calls setTabSelection again. setTabSelection
 * hides every fragment it knows of, then shows the chosen one or creates and adds it, all in one
 * transaction, so the three fields act as a cache for the activity's lifetime. The top bar's left
 * button closes the screen, and its right button opens SelectActivityType and closes this one.
 */
package com.dorbelor.pm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.dorbelor.pm.fragment.ActivityOfHotFragment;
import com.dorbelor.pm.fragment.ActivityOfNearFragment;
import com.dorbelor.pm.fragment.ActivityOfNewFragment;

public class NewsActActivity extends BaseActivity implements OnClickListener,
		OnCheckedChangeListener{

	private RadioGroup mTabbar_radiogroup;
	private RadioButton mTabbar_left, mTabbar_center, mTabbar_right;

	private ActivityOfHotFragment mActivityOfHotFragment;
	private ActivityOfNearFragment mActivityOfNearFragment;
	private ActivityOfNewFragment mActivityOfNewFragment;
	private FragmentManager fragmentManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news_activity_layout);
		initViews();

		fragmentManager = getSupportFragmentManager();
		// Looking fragments up by tag means that when the activity is recreated from saved state,
		// the fragments the manager restored are reused instead of new copies being stacked over
		// them; on a fresh start all three lookups return null.
		mActivityOfHotFragment = (ActivityOfHotFragment) fragmentManager.findFragmentByTag("tab_hot");
		mActivityOfNewFragment = (ActivityOfNewFragment) fragmentManager.findFragmentByTag("tab_new");
		mActivityOfNearFragment = (ActivityOfNearFragment) fragmentManager.findFragmentByTag("tab_near");
		// Called directly rather than through the radio listener, so the hot tab appears even
		// though no check change has fired yet.
		setTabSelection(0);

        isNetworkConnectedShow = true;
	}

	private void initViews() {
		mTabbar_radiogroup = (RadioGroup) this.findViewById(R.id.tabbar_radiogroup);
		mTabbar_left = (RadioButton) this.findViewById(R.id.tabbar_left);
		mTabbar_center = (RadioButton) this.findViewById(R.id.tabbar_center);
		mTabbar_right = (RadioButton) this.findViewById(R.id.tabbar_right);

		mTabbar_left.setText(getString(R.string.hot_best));
		mTabbar_center.setText(getString(R.string.new_best));
		mTabbar_right.setText(getString(R.string.activity_near));
		
		// Turns the shared top bar's right button into a transparent text button labelled 筛选
		// (filter), handled by this activity's onClick.
		Button selectButton=(Button)this.findViewById(R.id.tabbar_rightButton);
		selectButton.setVisibility(View.VISIBLE);
		selectButton.setBackgroundResource(android.R.color.transparent);
		selectButton.setText("筛选");
		selectButton.setOnClickListener(this);
		findViewById(R.id.tabbar_leftButton).setOnClickListener(this);
		mTabbar_radiogroup.setOnCheckedChangeListener(this);
	}

	/**
	 * Indexes 0, 1 and 2 match the left, center and right tabs. Any other index still commits a
	 * transaction that only hides, which would leave the content area empty.
	 */
	private void setTabSelection(int index) {
		// 开启一个Fragment事务
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		// 先隐藏掉所有的Fragment，以防止有多个Fragment显示在界面上的情况
		hideFragments(transaction);
		switch (index) {
		case 0:
			// A null field means this tab was never created or restored, so it is built and added
			// under the same tag that onCreate searches for; otherwise the hidden instance keeps
			// its state and is just shown again.
			if (mActivityOfHotFragment == null) {
				mActivityOfHotFragment = new ActivityOfHotFragment();
				transaction.add(R.id.activity_content, mActivityOfHotFragment, "tab_hot");
			} else {
				transaction.show(mActivityOfHotFragment);
			}
			break;
		case 1:
			if (mActivityOfNewFragment == null) {
				mActivityOfNewFragment = new ActivityOfNewFragment();
				transaction.add(R.id.activity_content, mActivityOfNewFragment, "tab_new");
			} else {
				transaction.show(mActivityOfNewFragment);
			}
			break;
		case 2:
			if (mActivityOfNearFragment == null) {
				mActivityOfNearFragment = new ActivityOfNearFragment();
				transaction.add(R.id.activity_content, mActivityOfNearFragment, "tab_near");
			} else {
				transaction.show(mActivityOfNearFragment);
			}
			break;
		default:
			break;
		}
		// commit() schedules the transaction instead of running it at once, so the hides and the
		// show take effect together on a later pass of the main thread.
		transaction.commit();
	}

	/**
	 * Only fragments that already exist are hidden; a tab never opened has a null field and
	 * nothing to hide.
	 */
	private void hideFragments(FragmentTransaction transaction) {
		if (mActivityOfHotFragment != null) {
			transaction.hide(mActivityOfHotFragment);
		}
		if (mActivityOfNewFragment != null) {
			transaction.hide(mActivityOfNewFragment);
		}
		if (mActivityOfNearFragment != null) {
			transaction.hide(mActivityOfNearFragment);
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.tabbar_leftButton:
			finish();
			BaseApplication.getInstance().pushOutActivity(this);
			break;
		case R.id.tabbar_rightButton:
			// Finishing right after starting SelectActivityType removes this screen from the back
			// stack, so going back from the filter screen does not return here.
			intent=new Intent(NewsActActivity.this, SelectActivityType.class);
			startActivity(intent);
			finish();
			BaseApplication.getInstance().pushInActivity(this);
			break;
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// index starts at 0, so a checked id that matches none of the three buttons falls back to
		// the hot tab.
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
	
	public Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {

			}
		}
	};
}
