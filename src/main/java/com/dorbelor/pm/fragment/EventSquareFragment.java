package com.dorbelor.pm.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.joysim.kmsg.data.KID;

import com.pelnodor.BaseApplication;
import com.pelnodor.hotbar.R;
import com.message.ui.Chat;
import com.message.ui.fragment.BaseFragment;
import com.message.ui.utils.KidGetUserInfoUtil;
import com.message.ui.view.MorePopWindow;
import com.dorbelor.pm.activity.ActManageActivity;
import com.dorbelor.pm.activity.CreateActivityType;

/**
 * Hosts two tabs as child content of R.id.event_square_content: 0 is recommended and 1 is newest.
 * Each tab fragment is created on first selection and then kept, so switching tabs hides and shows
 * them instead of replacing them.
 */
public class EventSquareFragment extends BaseFragment implements View.OnClickListener,RadioGroup.OnCheckedChangeListener{

	private Activity mActivity = null;	
	private NewestFragment mNewestFragment;
	private RecommendActivityFragment mRecommendActivityFragment;
	private FragmentManager fragmentManager;
	
	Button tabbar_leftButton;
	Button searchButton;
	ImageView unread_image;
	private int unreadCount = 0;
	private MorePopWindow morePopWindow;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity=activity;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_tab_activities_layout, container, false);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);							
		initViews();
		// This must be assigned before setTabSelection(0), which begins a transaction on it. The
		// radio listener registered in initViews calls setTabSelection only on a later check
		// change.
		fragmentManager = ((FragmentActivity)mActivity).getSupportFragmentManager();
		mRecommendActivityFragment = (RecommendActivityFragment) fragmentManager.findFragmentByTag("square_recommend");
		mNewestFragment = (NewestFragment) fragmentManager.findFragmentByTag("square_newest");
		setTabSelection(0);
	}

	private void initViews() {
		RadioGroup mTabbar_radiogroup	= (RadioGroup)getView().findViewById(R.id.tabbar_radiogroup);
		RadioButton mTabbar_left		= (RadioButton)getView().findViewById(R.id.tabbar_left);
		RadioButton mTabbar_center		= (RadioButton)getView().findViewById(R.id.tabbar_center);
		RadioButton mTabbar_right		= (RadioButton)getView().findViewById(R.id.tabbar_right);		

		mTabbar_left.setText(getString(R.string.recommended));
		mTabbar_center.setVisibility(View.GONE);
		mTabbar_right.setText(getString(R.string.new_best));
		
		tabbar_leftButton = (Button)getView().findViewById(R.id.tabbar_leftButton);
		searchButton = (Button)getView().findViewById(R.id.tabbar_rightButton);
		// Both header buttons start invisible. setUnreadActDynamicCount toggles only unread_image,
		// not these buttons.
		tabbar_leftButton.setVisibility(View.INVISIBLE);
		searchButton.setVisibility(View.INVISIBLE);
		unread_image = (ImageView)getView().findViewById(R.id.unread_image);
		getView().findViewById(R.id.tabbar_leftButton).setOnClickListener(this);

		mTabbar_radiogroup.setOnCheckedChangeListener(this);
	}
	
	/**
	 * 根据传入的index参数来设置选中的tab页。
	 * 
	 * @param index
	 *            每个tab页对应的下标。0表示推荐，1表示最新。
	 */
	public void setTabSelection(int index) {
		// 开启一个Fragment事务
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		// 先隐藏掉所有的Fragment，以防止有多个Fragment显示在界面上的情况
		hideFragments(transaction);
		// An index other than 0 or 1 adds nothing, so the commit only hides whichever tabs exist.
		switch (index) {
		case 0:
			if (mRecommendActivityFragment == null) {
				// 如果RecommendActivityFragment为空，则创建一个并添加到界面上
				mRecommendActivityFragment = new RecommendActivityFragment();
				transaction.add(R.id.event_square_content, mRecommendActivityFragment, "square_recommend");
			} else {
				// 如果RecommendActivityFragment不为空，则直接将它显示出来
				transaction.show(mRecommendActivityFragment);
				// Showing a hidden fragment does not rerun its onResume, so it is called directly
				// to let the tab refresh each time it is shown again.
				mRecommendActivityFragment.onResume();
			}
			break;
		case 1:
			if (mNewestFragment == null) {
				// 如果NewestFragment为空，则创建一个并添加到界面上
				mNewestFragment = new NewestFragment();
				transaction.add(R.id.event_square_content, mNewestFragment, "square_newest");
			} else {
				// 如果NewestFragment不为空，则直接将它显示出来
				transaction.show(mNewestFragment);
				mNewestFragment.onResume();
			}
			break;
		}
		transaction.commit();
	}
	/**
	 * 将所有的Fragment都置为隐藏状态。
	 * @param transaction
	 *            用于对Fragment执行操作的事务
	 */
	@SuppressWarnings("deprecation")
	private void hideFragments(FragmentTransaction transaction) {
		// A tab that was never selected has no fragment yet, so there is nothing to hide.
		if (mRecommendActivityFragment != null) {
			transaction.hide(mRecommendActivityFragment);
		}
		if (mNewestFragment != null) {
			transaction.hide(mNewestFragment);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tabbar_leftButton:{
				Intent intent = new Intent(mActivity, CreateActivityType.class); 
				startActivity(intent); 
				BaseApplication.getInstance().pushOutActivity(mActivity);
			}
			break;
		case R.id.tabbar_rightButton:
				showMorePopupWindow(searchButton);
			break;
		default:
			break;
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// An unknown id leaves posItem at 0, so the recommended tab is shown.
		int posItem = 0;
		switch (checkedId) {
		case R.id.tabbar_left:
			posItem = 0;
			break;
		case R.id.tabbar_right:
			posItem = 1;
			break;
		default:
			break;
		}
		setTabSelection(posItem);
	}
	
	private void showMorePopupWindow(View v) {
		// The popup and its content view are built once and reused, so the item listeners are
		// attached only on that first call.
		if (morePopWindow == null) {
			morePopWindow = new MorePopWindow(getActivity());
			LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View contentView = inflater.inflate(R.layout.activity_management_popup_dialog, null);
			
			contentView.findViewById(R.id.activity_manage).setOnClickListener(
					new View.OnClickListener() {
						public void onClick(View v) {
							morePopWindow.dismiss();
							Intent intent = new Intent(getActivity(), ActManageActivity.class); 
							startActivity(intent);
							BaseApplication.getInstance().pushInActivity(getActivity());
						}
					});
			
			contentView.findViewById(R.id.activity_dynamic).setOnClickListener(
					new View.OnClickListener() {
						public void onClick(View v) {
							morePopWindow.dismiss();
							// The chat target is built from the app id and a fixed id. Its string
							// form is used both as the "kid" extra and to look up the user name,
							// so the two always match.
							KID kid = new KID(BaseApplication.getInstance().getAppId(), 20201643L, (short) 0);
							String kidString = kid.toString();
							Intent intent = new Intent(mActivity, Chat.class); 
							String userName = KidGetUserInfoUtil.GetUserName(getActivity(), kidString, 0);
							intent.putExtra("userName", userName);
							intent.putExtra("groupId", 0);
							intent.putExtra("kid", kidString);
							startActivity(intent);
						}
					});
			
			morePopWindow.setContentView(contentView);
		}
		
		// The badge is recomputed every time the popup opens, using the last unreadCount. A value
		// of 0 or below hides it, 1 to 99 shows the number, and 100 or more shows "99+".
		TextView fragment_unread_text = (TextView)morePopWindow.getContentView().findViewById(R.id.fragment_unread_text);
		if(unreadCount <=0){
			fragment_unread_text.setVisibility(View.GONE);
		}else{
			fragment_unread_text.setVisibility(View.VISIBLE);
			if(unreadCount >99){
				fragment_unread_text.setText("99+");
			}else{
				fragment_unread_text.setText(String.valueOf(unreadCount));
			}
		}
		morePopWindow.showPopupWindowDrop(v);
	}
	
	/**
	 * The count is stored even when it is zero or negative, and only a positive count shows the
	 * header dot. Call this only after initViews has set unread_image.
	 */
	public void setUnreadActDynamicCount(int unread){
		if(unread > 0){
			unreadCount = unread;
			unread_image.setVisibility(View.VISIBLE);
		}else{
			unreadCount = unread;
			unread_image.setVisibility(View.GONE);
		}
	}
}
