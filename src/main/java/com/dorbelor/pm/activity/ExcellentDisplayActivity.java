/*
 * Hosts three tabs that each show an ExcellentDisplayFragment in R.id.content, switching between
 * them by hiding and showing fragments that are created once and tagged. The tab types come from a
 * server request: a response of type 2 is parsed into mTypes, and message 0 on mHandler then
 * renames the tabs and loads the visible tab. Tab i always uses the id of mTypes.get(i). Until the
 * types arrive, selecting a tab only shows its fragment, with no type id set.
 */
package com.dorbelor.pm.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.gau.utils.net.IConnectListener;
import com.gau.utils.net.request.THttpRequest;
import com.gau.utils.net.response.IResponse;
import com.pelnodor.BaseApplication;
import com.pelnodor.hotbar.R;
import com.message.ui.activity.BaseActivity;
import com.dorbelor.pm.fragment.ExcellentDisplayFragment;
import com.dorbelor.pm.http.HttpAdapter;
import com.dorbelor.pm.http.HttpDataPaser;
import com.dorbelor.pm.model.PearlTypeInfo;

import java.util.ArrayList;

import org.json.JSONObject;

public class ExcellentDisplayActivity extends BaseActivity implements View.OnClickListener,RadioGroup.OnCheckedChangeListener{
	private FragmentManager fragmentManager;
	private RadioGroup mTabbar_radiogroup;
	private RadioButton mTabbar_left;
	private RadioButton mTabbar_center;
	private RadioButton mTabbar_right;
	private ExcellentDisplayFragment currentFragment;
	private ExcellentDisplayFragment mPersonFragment;
	private ExcellentDisplayFragment mTeamFragment;
	private ExcellentDisplayFragment mProjectFragment;
	/**
	 * Starts empty and is replaced as a whole by the parser result, so the tabs have no type id
	 * before the response.
	 */
	private ArrayList<PearlTypeInfo> mTypes = new ArrayList<PearlTypeInfo>();
	/**
	 * Remembered so that reshExcellentDisplayTitle can load the tab that is visible when the types
	 * arrive.
	 */
	private int currentIndex = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_excellent_display_layout);
		initViews();
		fragmentManager = getSupportFragmentManager();
		// Looking fragments up by tag reuses those restored with the activity instead of adding
		// duplicates to the container.
		mPersonFragment = (ExcellentDisplayFragment) fragmentManager.findFragmentByTag("tab_person");
		mTeamFragment = (ExcellentDisplayFragment) fragmentManager.findFragmentByTag("tab_team");
		mProjectFragment = (ExcellentDisplayFragment) fragmentManager.findFragmentByTag("tab_project");
		// This runs before reqPearlTypes, so the first tab is shown while mTypes is still empty;
		// its data is loaded later from reshExcellentDisplayTitle.
		setTabSelection(0);
		reqPearlTypes(getApplicationContext());
		isNetworkConnectedShow = true;
	}

	private void initViews() {
		mTabbar_radiogroup = (RadioGroup) findViewById(R.id.tabbar_radiogroup);
		mTabbar_left = (RadioButton) findViewById(R.id.tabbar_left);
		mTabbar_center = (RadioButton) findViewById(R.id.tabbar_center);
		mTabbar_right = (RadioButton) findViewById(R.id.tabbar_right);
		mTabbar_left.setText(getString(R.string.excellent_person));
		mTabbar_center.setText(getString(R.string.excellent_team));
		mTabbar_right.setText(getString(R.string.excellent_project));
		findViewById(R.id.tabbar_leftButton).setOnClickListener(this);
		mTabbar_radiogroup.setOnCheckedChangeListener(this);
	}

	/**
	 * Every existing fragment is hidden, then the chosen one is added or shown, all in one
	 * transaction; an index outside 0..2 hides all three and leaves currentFragment unchanged.
	 */
	private void setTabSelection(int index) {
		currentIndex = index;
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		hideFragments(transaction);
		switch (index) {
		case 0:
			if (mPersonFragment == null) {
				// 如果Fragment为空，则创建一个并添加到界面上
				mPersonFragment = new ExcellentDisplayFragment();
				transaction.add(R.id.content, mPersonFragment, "tab_person");
			} else {
				// 如果Fragment不为空，则直接将它显示出来
				transaction.show(mPersonFragment);
			}
			currentFragment = mPersonFragment;
			break;
		case 1:
			if (mTeamFragment == null) {
				// 如果Fragment为空，则创建一个并添加到界面上
				mTeamFragment = new ExcellentDisplayFragment();
				transaction.add(R.id.content, mTeamFragment, "tab_team");
			} else {
				// 如果Fragment不为空，则直接将它显示出来
				transaction.show(mTeamFragment);
			}
			currentFragment = mTeamFragment;
			break;
		case 2:
			if (mProjectFragment == null) {
				// 如果Fragment为空，则创建一个并添加到界面上
				mProjectFragment = new ExcellentDisplayFragment();
				transaction.add(R.id.content, mProjectFragment, "tab_project");
			} else {
				// 如果Fragment不为空，则直接将它显示出来
				transaction.show(mProjectFragment);
			}
			currentFragment = mProjectFragment;
			break;
		default:
			break;
		}
		transaction.commit();
		// The type id is given only if mTypes has an entry at this index; with three types, index
		// 2 uses mTypes.get(2).getId().
		if(currentFragment!=null&&mTypes!=null&&mTypes.size()>index){
			currentFragment.setTypeId(mTypes.get(index).getId());
			// A fragment already added (e.g. restored) has passed onActivityCreated, so it loads here.
			if(currentFragment.isAdded()){
				currentFragment.loadData(mTypes.get(index).getId());
			}
		}
	}

	/**
	 * Fragments not yet created are null and are skipped.
	 */
	private void hideFragments(FragmentTransaction transaction) {
		if (mPersonFragment != null) {
			transaction.hide(mPersonFragment);
		}
		if (mTeamFragment != null) {
			transaction.hide(mTeamFragment);
		}
		if (mProjectFragment != null) {
			transaction.hide(mProjectFragment);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tabbar_leftButton:
			finish();
			BaseApplication.getInstance().pushOutActivity(this);
			break;
		default:
			break;
		}
	}
	/**
	 * Renames as many tabs as there are types, up to three; with two types the right tab keeps the
	 * string resource set in initViews. It then loads the visible fragment with its type's id.
	 */
	private void reshExcellentDisplayTitle(){
		if(mTypes!=null&&mTypes.size()>0){
			if(mTabbar_left!=null&&mTypes.size()>0){
				mTabbar_left.setText(mTypes.get(0).getName());
			}
			if(mTabbar_center!=null&&mTypes.size()>1){
				mTabbar_center.setText(mTypes.get(1).getName());
			}
			if(mTabbar_right!=null&&mTypes.size()>2){
				mTabbar_right.setText(mTypes.get(2).getName());
			}
		}
		if(currentFragment!=null&&mTypes!=null&&mTypes.size()>currentIndex){
			currentFragment.loadData(mTypes.get(currentIndex).getId());
		}
	}
	
	/**
	 * The Handler is built with the activity on the main thread, so handleMessage runs there.
	 * Message 0 refreshes the tabs, and message 1, sent on a request exception, does nothing.
	 */
	public Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				reshExcellentDisplayTitle();
				break;
			case 1:
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * The request uses the application context passed from onCreate; only a non-null response of
	 * type 2 is parsed.
	 */
	public void reqPearlTypes(Context context) {
		HttpAdapter httpAdapter = new HttpAdapter(context,
				new IConnectListener() {

					@Override
					public void onStart(THttpRequest request) {

					}

					@Override
					public void onFinish(THttpRequest request, IResponse iResponse) {
						if (iResponse != null
								&& iResponse.getResponseType() == 2) {
							JSONObject json = (JSONObject) iResponse
									.getResponse();
							// mTypes is replaced here and then read in handleMessage after message
							// 0 is sent.
							mTypes = HttpDataPaser.paserPearTypeList(json);
							mHandler.sendEmptyMessage(0);
						}
					}

					@Override
					public void onException(THttpRequest request, int reason) {
						mHandler.sendEmptyMessage(1);
					}
				});
		httpAdapter.reqPearlTypes();
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// An unknown checked id, such as -1 when the group is cleared, falls back to the first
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
		default:
			break;
		}
		setTabSelection(index);
	}
}
