/*
 * Builds the user's personal page. onViewCreated sets up the top bar and makes this fragment the
 * click listener for the menu rows. onStart fills in the user's name and avatar from
 * BaseApplication, and onClick turns a tapped row into a new screen or a share dialog. The host
 * Activity captured in onAttach is the context for the launched intents, and every launch is
 * followed by handing the host activity to BaseApplication.pushInActivity.
 */
package com.dorbelor.pm.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelnodor.BaseApplication;
import com.pelnodor.hotbar.R;
import com.lidroid.xutils.util.LogUtils;
import com.message.ui.activity.QRCodeResultActivity;
import com.message.ui.activity.SettingDetailActivity;
import com.message.ui.activity.UserInfoDetailsActivity;
import com.message.ui.fragment.BaseFragment;
import com.message.ui.models.NewUserInfo;
import com.message.ui.utils.UMengSahreUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dorbelor.pm.activity.ActTrackActivity;
import com.dorbelor.pm.activity.MoreSettingActivity;
import com.dorbelor.pm.activity.MyAttentionActivity;

public class MyFragment extends BaseFragment implements View.OnClickListener {

	/**
	 * Host captured in onAttach and used as the intent context and for the share dialog; it is set
	 * before any row can be clicked.
	 */
	private Activity activity;

	private LinearLayout llMy;
	private LinearLayout llActTrack;
	private LinearLayout llMyAttention;
	private LinearLayout llAboutUs;
	private LinearLayout llFeedback;
	private LinearLayout llMoreSetting;
	private LinearLayout llSoftShare;
	private LinearLayout llVersionContent;
	
	/**
	 * Snapshot of the current user from BaseApplication, refreshed in onStart; onClick reads this
	 * field, so a tap on the profile row uses the value from the latest onStart.
	 */
	private NewUserInfo userInfo;
	private TextView name;
	private ImageView headIcon;
	
	private DisplayImageOptions options;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_my, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// Hides both side buttons of the shared top bar so only the title shows, then looks up the
		// menu rows and routes all their clicks to onClick.
		super.onViewCreated(view, savedInstanceState);
		userInfo = BaseApplication.getInstance().getNewUserInfo();
		view.findViewById(R.id.leftButton).setVisibility(View.INVISIBLE);
		((TextView)view.findViewById(com.ericssonlabs.R.id.topbar_title)).setText("我");
		view.findViewById(R.id.rightButton).setVisibility(View.INVISIBLE);
	    
 llMy=(LinearLayout) view.findViewById(R.id.ll_my);
 llActTrack=(LinearLayout) view.findViewById(R.id.ll_act_track);
 llMyAttention=(LinearLayout) view.findViewById(R.id.ll_my_attention);
 llAboutUs=(LinearLayout) view.findViewById(R.id.ll_about_us);
 llFeedback=(LinearLayout) view.findViewById(R.id.ll_feedback);
 llMoreSetting=(LinearLayout) view.findViewById(R.id.ll_more_setting);
 llSoftShare=(LinearLayout) view.findViewById(R.id.ll_soft_share);
 llVersionContent=(LinearLayout) view.findViewById(R.id.ll_version_content);
		name = (TextView) view.findViewById(R.id.name);
		headIcon = (ImageView) view.findViewById(R.id.head_icon);
		llMy.setOnClickListener(this);
		llActTrack.setOnClickListener(this);
		llMyAttention.setOnClickListener(this);
		llAboutUs.setOnClickListener(this);
		llFeedback.setOnClickListener(this);
		llMoreSetting.setOnClickListener(this);
		llSoftShare.setOnClickListener(this);
		llVersionContent.setOnClickListener(this);
	}

	@Override
	public void onStart() {
		// Runs each time the fragment becomes visible, so a name or avatar changed on another
		// screen shows up on return.
		super.onStart();
		userInfo = BaseApplication.getInstance().getNewUserInfo();
		if (userInfo != null) {
			name.setText(userInfo.getName());
		}
		// The account is used only to build the cache key for the fallback avatar.
		String account  = BaseApplication.getInstance().getUserInfoAccount();
		String imgURL= "";
		if (BaseApplication.getInstance().getNewUserInfo() != null) {
			imgURL = BaseApplication.getInstance().getNewUserInfo().getIcon();
		} else {		
			// fall back to the icon cached for this account
			SharedPreferences sp = BaseApplication.getInstance().getSharedPreferences();
			// With account "abc" the key is "abc_icon"; a missing entry yields the empty string,
			// which the next check treats as no avatar.
			imgURL = sp.getString(account+"_icon", "");
		}
		// An empty URL skips loading and leaves whatever image the view already shows.
		if(!TextUtils.isEmpty(imgURL)){
			ImageLoader.getInstance().displayImage(imgURL, 
					headIcon, 
					BaseApplication.getInstance().getDisplayImageOptions());
		}		
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		// Dispatches on the id of the tapped row; an id with no case here is ignored.
		switch (v.getId()) {
		case R.id.ll_about_us:
			Intent aboutUsIntent = new Intent(activity,SettingDetailActivity.class);
			aboutUsIntent.putExtra("setting_index", 6);
			startActivity(aboutUsIntent);
			 BaseApplication.getInstance().pushInActivity(activity);
			break;
		case  R.id.ll_my:
			// Without a user snapshot there is no owner id to pass, so the tap does nothing.
			if (userInfo == null) {
				break;
			}
			Intent actTrackIntent = new Intent(activity,ActTrackActivity.class);
			actTrackIntent.putExtra("id", userInfo.getOwnerid());
			LogUtils.i(userInfo.getOwnerid()+"");
			startActivity(actTrackIntent);
		    BaseApplication.getInstance().pushInActivity(getActivity());
			
			break;
		case R.id.ll_my_attention:
			Intent myAttentionIntent = new Intent(activity,MyAttentionActivity.class);
			startActivity(myAttentionIntent);
		    BaseApplication.getInstance().pushInActivity(getActivity());
			break;
		case R.id.ll_feedback:
			Intent feedbackIntent = new Intent(activity,UserInfoDetailsActivity.class);
			feedbackIntent.putExtra("userinfo_index", 6);
			startActivity(feedbackIntent);
			 BaseApplication.getInstance().pushInActivity(activity);

			break;
		case R.id.ll_soft_share:
			// Opens a share dialog over this screen instead of starting an activity, so nothing is
			// pushed to BaseApplication here.
			UMengSahreUtil.getInstance(activity).showSoftShareDialog();
			break;
		case R.id.ll_version_content:
			Intent versioncontentIntent = new Intent(getActivity(),QRCodeResultActivity.class);
			// Reuses QRCodeResultActivity to show a fixed web page, passed as the "result" extra.
			versioncontentIntent.putExtra("result", "http://oauth.sample.example/view/h5/version/index.html");
			startActivity(versioncontentIntent);
		    BaseApplication.getInstance().pushInActivity(getActivity());
		    break; 
		case R.id.ll_more_setting:
			Intent moreSettingIntent = new Intent(getActivity(),MoreSettingActivity.class);
			startActivity(moreSettingIntent);
			BaseApplication.getInstance().pushInActivity(getActivity());
		    break; 
		}
	}
}
