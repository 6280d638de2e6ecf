/*
 * Shows one entry of a cached list as a web page and lets the user toggle a praise mark on it. The
 * entry is found through the "TypeId" and "position" extras in the list that RequestUtils keeps
 * per type id. A praise tap by a visitor opens LoginActivity. For anyone else it sends a praise or
 * withdraw request. Only after a response of type 2 is the shared PearlInfo changed, the icon
 * redrawn, the page reloaded and the list stored back into the map.
 */
package com.dorbelor.pm.activity;

import com.dorbelor.pm.utils.GlobalValue;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.gau.utils.net.IConnectListener;
import com.gau.utils.net.request.THttpRequest;
import com.gau.utils.net.response.IResponse;
import com.pelnodor.BaseApplication;
import com.pelnodor.hotbar.R;
import com.lidroid.xutils.util.LogUtils;
import com.message.ui.activity.BaseActivity;
import com.dorbelor.pm.http.HttpAdapter;
import com.dorbelor.pm.model.PearlInfo;
import com.dorbelor.pm.utils.RequestUtils;

import java.util.ArrayList;

public class ExcellentDetailActivity extends BaseActivity implements View.OnClickListener {
	private ArrayList<PearlInfo> mDataList;
	private int mTypeId;
	private WebView detailView;
	private ImageView praise;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_excellent_detail_layout);
		findViewById(R.id.leftButton).setOnClickListener(this);
		TextView topbarTitle = (TextView ) findViewById(com.ericssonlabs.R.id.topbar_title);
		praise= (ImageView) findViewById(R.id.excellent_detail_praise);
		// -1 marks a missing extra; the page, title and praise listener are set up only when both
		// extras are present and a list is cached for the type id.
		int position = getIntent().getIntExtra("position", -1);
		mTypeId = getIntent().getIntExtra("TypeId", -1);
		if(mTypeId!=-1&&RequestUtils.getInstance().getPearlInfoListHashMap()!=null&&RequestUtils.getInstance().getPearlInfoListHashMap().containsKey(mTypeId)){
			mDataList = RequestUtils.getInstance().getPearlInfoListHashMap().get(mTypeId);
		}
		if (position != -1&&mDataList!=null) {
			final PearlInfo info = mDataList.get(position);
			if(info!=null){
				String strName = info.name;
				// The URL is the configured IP followed by the path and the entry's pearlid, so
				// pearlid 7 ends in "/volunteer/per?id=7".
				String strUrl = GlobalValue.HttpValue.IP + "/volunteer/per?id="
						+ info.pearlid;
				// Only type ids 101, 102 and 103 set a title; any other id keeps the layout's
				// default title text.
				if (mTypeId == 101) {
					topbarTitle.setText("优秀个人");
				}else if (mTypeId == 102) {
					topbarTitle.setText("优秀团队");
				}else if(mTypeId==103){
					topbarTitle.setText("优秀项目");
				}
				LogUtils.e(strName + " = " + strUrl);
				detailView = (WebView) findViewById(R.id.detail);
				WebSettings settings = detailView.getSettings();
				settings.setUseWideViewPort(true);
				settings.setLoadWithOverviewMode(true);
				detailView.loadUrl(strUrl);
				// The icon starts from the flag of the cached entry, so it matches whatever
				// earlier toggles stored in that object.
				updateParise(info.flag);
				praise.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if(BaseApplication.getInstance().isVisitor()){
							Intent intent = new Intent(ExcellentDetailActivity.this,LoginActivity.class);
							startActivity(intent);
							BaseApplication.getInstance().pushOutActivity(ExcellentDetailActivity.this);
						}else{
							// info.flag is read at click time: a praised entry sends 0 and an
							// unpraised one sends 1, so after a successful toggle the next tap
							// sends the opposite value.
							sendPraiseNum(info, info.flag ? 0 : 1);
						}
					}
				});
			}
		}
		
	}
	
	/**
	 * A true flag shows the pressed drawable and false shows the normal one.
	 */
	private void updateParise(boolean flag){
		if(flag){
			praise.setBackgroundResource(R.drawable.btn_detail_praise_pressed);
		}else{
			praise.setBackgroundResource(R.drawable.btn_detail_praise_normal);
		}
	}

	/**
	 * Local state changes only inside onFinish for response type 2; a failed or null response, or
	 * an exception, leaves the flag, count and icon as they were.
	 */
	private void sendPraiseNum(final PearlInfo piInfo, final int nice) {
		HttpAdapter httpAdapter = new HttpAdapter(ExcellentDetailActivity.this, new IConnectListener() {

			@Override
			public void onStart(THttpRequest request) {

			}

			@Override
			public void onFinish(THttpRequest request, IResponse response) {
				if (response != null
						&& response.getResponseType() == 2) {
					if (nice == 1) {
						piInfo.flag = true;
						// The count moves by one in the same direction as the flag, on the
						// PearlInfo object that mDataList holds.
						piInfo.praisenum = piInfo.praisenum + 1;
					} else {
						piInfo.flag = false;
						piInfo.praisenum = piInfo.praisenum - 1;
					}
					updateParise(piInfo.flag);
					// Reloading lets the page show the count again after the change.
					detailView.reload();
					if(RequestUtils.getInstance().getPearlInfoListHashMap()!=null){
						// Stores mDataList back under mTypeId, so later readers of the map see the
						// toggled entry.
						RequestUtils.getInstance().getPearlInfoListHashMap().put(mTypeId, mDataList);
					}
				}
			}

			@Override
			public void onException(THttpRequest request, int reason) {
			}
		});
		httpAdapter.reqPraiseNum(piInfo.pearlid,
				BaseApplication.getInstance().getNhvaid(), nice);
	}

	@Override
	public void onClick(View v) {
		// The back button closes the screen and also passes it to BaseApplication.pushOutActivity.
		if(v.getId()==R.id.leftButton){
			finish();
			BaseApplication.getInstance().pushOutActivity(this);
		}
	}
}
