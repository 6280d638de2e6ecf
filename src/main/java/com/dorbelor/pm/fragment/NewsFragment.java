/*
 * Shows a menu screen of six entry rows and a scan button in the top bar. Each tap is dispatched
 * by view id in onClick, starts the matching activity and registers the host activity through
 * pushInActivity. The scan button starts CaptureActivity for a result. A RESULT_OK reply has its
 * extras forwarded to the activity class that ClassPathManager supplies.
 */
package com.dorbelor.pm.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelnodor.BaseApplication;
import com.pelnodor.ClassPathManager;
import com.pelnodor.hotbar.R;
import com.message.ui.fragment.BaseFragment;
import com.dorbelor.pm.activity.ExcellentDisplayActivity;
import com.dorbelor.pm.activity.NearUserActivity;
import com.dorbelor.pm.activity.NewsActActivity;
import com.dorbelor.pm.activity.NewsCircleActivity;
import com.dorbelor.pm.activity.SupplyDemandInfoActivity;
import com.dorbelor.pm.activity.UnionBusinessActivity;
import com.zxing.activity.CaptureActivity;

public class NewsFragment extends BaseFragment implements View.OnClickListener{
	
	private Button mNews_sweep;
	private LinearLayout mNews_circle,mNews_activity,mNews_nearby,mNews_display,mNews_supply,mNews_love_united;
	/**
	 * Set in onAttach and used in onActivityResult; the click handlers use getActivity() instead.
	 */
	private Activity mActivity;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_tab_news_layout, container, false);
	}
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The top bar's left button is hidden. Its right button is reused below as the scan entry
		// with a transparent background and the sweep label.
		view.findViewById(R.id.leftButton).setVisibility(View.INVISIBLE);
		TextView mTopbar_title = (TextView) view.findViewById(com.ericssonlabs.R.id.topbar_title);
		// Visitors see a different title string than signed-in users.
		mTopbar_title.setText(BaseApplication.getInstance().isVisitor()?R.string.tab_news_visitor:R.string.tab_news);
		mNews_sweep = (Button) view.findViewById(R.id.rightButton);
		mNews_sweep.setVisibility(View.VISIBLE);
		mNews_sweep.setBackgroundResource(android.R.color.transparent);
		mNews_sweep.setText(R.string.chat_more_sweep);
		// 微社区
		mNews_circle = (LinearLayout) view.findViewById(R.id.news_circle);
		// 最新活动
		mNews_activity = (LinearLayout) view.findViewById(R.id.news_activity);
		// 附近的人
		mNews_nearby = (LinearLayout) view.findViewById(R.id.news_nearby);
		// 优秀展示
		mNews_display = (LinearLayout) view.findViewById(R.id.news_display);
		// 供求信息
		mNews_supply = (LinearLayout) view.findViewById(R.id.news_supply);	
		// 联合业务
		mNews_love_united = (LinearLayout) view.findViewById(R.id.news_love_united);
		// Each of the seven clickable views is routed to this fragment's onClick, which tells them
		// apart by id.
		mNews_circle.setOnClickListener(this);
		mNews_activity.setOnClickListener(this);
		mNews_nearby.setOnClickListener(this);
		mNews_sweep.setOnClickListener(this);
		mNews_display.setOnClickListener(this);
		mNews_supply.setOnClickListener(this);
		mNews_love_united.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.news_circle:
			Intent newsCircleIntent = new Intent(getActivity(), NewsCircleActivity.class);
			startActivity(newsCircleIntent);
			BaseApplication.getInstance().pushInActivity(getActivity());
			break;
		case R.id.news_activity:
			Intent newsActActivityIntent = new Intent(getActivity(), NewsActActivity.class);
			startActivity(newsActActivityIntent);
			BaseApplication.getInstance().pushInActivity(getActivity());
			break;
		case R.id.news_nearby:
			Intent nearUserIntent = new Intent(getActivity(), NearUserActivity.class);
			startActivity(nearUserIntent);
			BaseApplication.getInstance().pushInActivity(getActivity());
			break;
		case R.id.news_display:
			Intent excellentDisplayIntent = new Intent(getActivity(), ExcellentDisplayActivity.class);
			startActivity(excellentDisplayIntent);
			BaseApplication.getInstance().pushInActivity(getActivity());
			break;
		case R.id.news_supply:
			Intent informationIntent = new Intent(getActivity(), SupplyDemandInfoActivity.class);
			startActivity(informationIntent);
			BaseApplication.getInstance().pushInActivity(getActivity());
			break;
		case R.id.news_love_united:
			Intent unionBusinessIntent = new Intent(getActivity(), UnionBusinessActivity.class);
			startActivity(unionBusinessIntent);
			BaseApplication.getInstance().pushInActivity(getActivity());
			break;
		case R.id.rightButton:
			Intent openCameraIntent = new Intent(getActivity(), CaptureActivity.class);
			// Request code 0 is not checked in onActivityResult, so any RESULT_OK result delivered
			// to this fragment is forwarded the same way.
			startActivityForResult(openCameraIntent, 0);
			BaseApplication.getInstance().pushInActivity(getActivity());
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Only RESULT_OK is acted on; a cancelled scan starts nothing. The scanner's extras are
		// copied whole into the intent for the result activity.
		if (resultCode == android.app.Activity.RESULT_OK) {	
			Bundle bundle = data.getExtras();		
			Intent intent = new Intent(mActivity, ClassPathManager.getInstance().getQRCodeResultActivity());
			intent.putExtras(bundle);
			startActivity(intent);			
			BaseApplication.getInstance().pushInActivity(mActivity);
		}
	}
	
}
