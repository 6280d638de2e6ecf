/*
 * Shows two fragments, hot and new, behind a radio tab bar whose center button is hidden, and
 * opens a full-screen search fragment from the top bar's right button. onCreate builds the views,
 * reuses any fragments stored under tab_hot and tab_new, and shows the hot tab. Radio changes call
 * setTabSelection, which hides both fragments and shows or creates the chosen one in a single
 * transaction. The search fragment goes into the activity's root content view on the back stack,
 * and onKeyDown makes the back key remove it before the key can close the activity. The left
 * button, and a back press with no visible search fragment, both finish the screen.
 */
package com.dorbelor.pm.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;

import com.pelnodor.BaseApplication;
import com.pelnodor.hotbar.R;
import com.message.ui.activity.BaseActivity;
import com.dorbelor.pm.fragment.CircleOfHotFragment;
import com.dorbelor.pm.fragment.CircleOfNewFragment;
import com.dorbelor.pm.fragment.CircleSearchDialogFragment;

public class NewsCircleActivity extends BaseActivity implements OnClickListener,
        OnCheckedChangeListener{

    private RadioGroup mTabbar_radiogroup;
    private RadioButton mTabbar_left, mTabbar_center, mTabbar_right;

    private CircleOfHotFragment mCircleOfHotFragment;
    private CircleOfNewFragment  mCircleOfNewFragment;
    private FragmentManager fragmentManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_newscircle_layout);
        initViews();
        fragmentManager = getSupportFragmentManager();
        mCircleOfHotFragment = (CircleOfHotFragment) fragmentManager.findFragmentByTag("tab_hot");
        mCircleOfNewFragment = (CircleOfNewFragment) fragmentManager.findFragmentByTag("tab_new");
        setTabSelection(0);
    }

    private void initViews() {
        mTabbar_radiogroup = (RadioGroup) this.findViewById(R.id.tabbar_radiogroup);
        mTabbar_left = (RadioButton) this.findViewById(R.id.tabbar_left);
        mTabbar_center = (RadioButton) this.findViewById(R.id.tabbar_center);
        mTabbar_right = (RadioButton) this.findViewById(R.id.tabbar_right);

        mTabbar_left.setText(getString(R.string.hot_best));
        // With the center tab gone only left and right can be checked; they map to indexes 0 and 2
        // below.
        mTabbar_center.setVisibility(View.GONE);
        mTabbar_right.setText(getString(R.string.new_best));
        
        //筛选按钮
        Button selectButton=(Button)this.findViewById(R.id.tabbar_rightButton);
        selectButton.setVisibility(View.VISIBLE);
        selectButton.setBackgroundResource(android.R.color.transparent);
        selectButton.setText("筛选");
        selectButton.setOnClickListener(this);
        findViewById(R.id.tabbar_leftButton).setOnClickListener(this);
        mTabbar_radiogroup.setOnCheckedChangeListener(this);
    }

    private void setTabSelection(int index) {
        // 开启一个Fragment事务
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // 先隐藏掉所有的Fragment，以防止有多个Fragment显示在界面上的情况
        hideFragments(transaction);
        switch (index) {
            case 0:
                if (mCircleOfHotFragment == null) {
                    mCircleOfHotFragment = new CircleOfHotFragment();
                    transaction.add(R.id.circle_content, mCircleOfHotFragment, "tab_hot");
                } else {
                    transaction.show(mCircleOfHotFragment);
                }
                break;
            // The right tab is index 2, not 1, because onCheckedChanged keeps the three-button
            // numbering. Index 1 has no case here and would reach default, committing a
            // transaction that only hides both fragments.
            case 2:
                if (mCircleOfNewFragment == null) {
                    mCircleOfNewFragment = new CircleOfNewFragment();
                    transaction.add(R.id.circle_content, mCircleOfNewFragment, "tab_new");
                } else {
                    transaction.show(mCircleOfNewFragment);
                }
                break;
            default:
                break;
        }
        // The hides and the show or add are applied together when the committed transaction runs.
        transaction.commit();
    }

    private void hideFragments(FragmentTransaction transaction) {
        if (mCircleOfHotFragment != null) {
            transaction.hide(mCircleOfHotFragment);
        }
        if (mCircleOfNewFragment != null) {
            transaction.hide(mCircleOfNewFragment);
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
                // The filter button opens the search fragment in this activity instead of starting
                // another screen.
                showDialog();
                break;
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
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
	
	/**
	 * 弹出搜索dialog
	 */
	@SuppressLint("NewApi")
	public void showDialog() {
		// A new search fragment is made on each tap, so no earlier search state carries over.
		CircleSearchDialogFragment circleSearchFragment = new CircleSearchDialogFragment();
		// replace puts the search fragment in android.R.id.content, the activity's root, so it
		// covers the whole screen. replace removes only fragments added with that same container
		// id, so the tab fragments in circle_content stay attached. addToBackStack(null) records
		// the step without a name.
		FragmentTransaction transaction = fragmentManager.beginTransaction();
        // For a little polish, specify a transition animation
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        // To make it fullscreen, use the 'content' root view as the container
        // for the fragment, which is always the root view for the activity

        transaction.replace(android.R.id.content, circleSearchFragment)
                .addToBackStack(null).commit();
        
	}
	
	/**
	 * android  手机上的Back键来 控制DialogFragment的消失
	 */
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first down event of a press acts, so a held key that repeats cannot remove the
        // search fragment and then close the activity in the same press.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            // Looking up by the root content id finds only a fragment that showDialog placed
            // there; the tab fragments sit in circle_content and are not returned.
            Fragment fragment = fragmentManager.findFragmentById(android.R.id.content);
            if (fragment!=null&&fragment.isVisible()) {
				// The removal runs as a new transaction that also goes on the back stack, so each
				// open and each close of the search fragment adds one back stack entry.
				FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
				fragmentTransaction.remove(fragment);
				fragmentTransaction.addToBackStack(null);
				fragmentTransaction.commit();

			} else {
				finish();
				BaseApplication.getInstance().pushOutActivity(this);
			}
           
            // Returning true consumes the back key in both branches, so the default back handling
            // never runs for it here.
            return true;
        }
        return false;
    }
	 
}
