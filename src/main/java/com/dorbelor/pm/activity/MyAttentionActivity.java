/*
 * A screen titled "动态" that hosts one MyActivityFragment in R.id.framelayout below a title bar
 * with the right button hidden. The back key, onBackPressed and the title back button each end the
 * same way: finish() followed by pushOutActivity.
 */
package com.dorbelor.pm.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pelnodor.BaseApplication;
import com.pelnodor.hotbar.R;
import com.message.ui.activity.BaseActivity;
import com.dorbelor.pm.fragment.MyActivityFragment;

public class MyAttentionActivity extends BaseActivity implements View.OnClickListener {
	
	private Button leftButton;
	private FragmentManager fragmentManager;
	private MyActivityFragment mMyActivityFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_attention);
        leftButton = (Button) findViewById(R.id.leftButton);
		((TextView) findViewById(com.ericssonlabs.R.id.topbar_title)).setText("动态");
		findViewById(R.id.rightButton).setVisibility(View.INVISIBLE);
		leftButton.setOnClickListener(this);
		
		
		fragmentManager = getSupportFragmentManager();
		// The fragment is added only on first creation. After recreation the fragment manager has
		// already restored it, so it is looked up by container id instead of being added a second
		// time.
		if (savedInstanceState == null) {
			FragmentTransaction transaction = fragmentManager.beginTransaction();
			mMyActivityFragment = new MyActivityFragment();
			transaction.add(R.id.framelayout, mMyActivityFragment);
			transaction.commit();
		} else {
			mMyActivityFragment = (MyActivityFragment) fragmentManager.findFragmentById(R.id.framelayout);
		}
	}

	@Override
	public void onBackPressed() {
		// Delegates to the title button, so the same finish-and-pop code runs.
		leftButton.performClick();
	}
	
	/**
	 * Only back is handled here: it finishes this activity and pops it, as
	 * the title button does.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			finish();
			BaseApplication.getInstance().pushOutActivity(MyAttentionActivity.this);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		// Only leftButton is registered with this listener; other ids fall through.
		switch (v.getId()) {
		case R.id.leftButton:
			finish();
			BaseApplication.getInstance().pushOutActivity(MyAttentionActivity.this);
			break;
		default:
			break;
		}
	}
}
