/*
 * Shows one exchangeable ticket that arrives as a ScoreBean extra and lets a logged-in user redeem
 * it. onCreate fills the name, image, description, instructions and shops from the bean, and binds
 * the exchange button to that same bean. exchange checks the global login status and sends the
 * redemption request. On a successful response it lowers the cached points balance in
 * GlobalValue.sRegistVtinfo by the ticket's cost.
 */
package com.dorbelor.pm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.gau.utils.net.IConnectListener;
import com.gau.utils.net.request.THttpRequest;
import com.gau.utils.net.response.IResponse;
import com.pelnodor.BaseApplication;
import com.pelnodor.hotbar.R;
import com.message.ui.activity.BaseActivity;
import com.message.ui.utils.ImageLoaderHelper;
import com.message.ui.utils.TextUtil;
import com.message.ui.view.ToastHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dorbelor.pm.http.HttpAdapter;
import com.dorbelor.pm.model.ScoreBean;
import com.dorbelor.pm.utils.GlobalValue;

/**
 * 电子券详情
 * 
 * 
 */
public class TicketDetailActivity extends BaseActivity {

	private TextView mName;
	private ImageView mPic;
	private TextView mOverview;
	private TextView mInstructions;
	private TextView mShop;
	private Button mExchange;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ticket_detail_layout);
		findViewById(R.id.leftButton).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				BaseApplication.getInstance().pushOutActivity(TicketDetailActivity.this);
			}
		});
		((TextView) findViewById(com.ericssonlabs.R.id.topbar_title)).setText("电子券详情");

		mName = (TextView) findViewById(R.id.ticket_name);
		mPic = (ImageView) findViewById(R.id.ticket_pic);
		mOverview = (TextView) findViewById(R.id.ticket_overview);
		mInstructions =(TextView) findViewById(R.id.ticket_instructions);
		mShop = (TextView) findViewById(R.id.ticket_shop);
		mExchange = (Button) findViewById(R.id.exchange);
		
		Intent intent = getIntent();
		if (intent != null) {
			// Declared final so the button's click listener can capture it. When the extra is
			// absent, the views keep their layout text and the button gets no listener.
			final ScoreBean mScoreBean = (ScoreBean) intent.getSerializableExtra("ScoreBean");

			if (mScoreBean != null) {

				mName.setText(TextUtils.isEmpty(mScoreBean.getName()) ? "" : mScoreBean.getName());
				String imgURL = mScoreBean.getPic();
				// Relative picture paths are prefixed with the image base path; values that start
				// with http are used as they are.
				if (!TextUtil.StartWithHttp(imgURL)) {
					imgURL = GlobalValue.HttpValue.ImagePath + imgURL;
				}
				ImageLoader.getInstance().displayImage(imgURL, mPic, ImageLoaderHelper.getDisplayImageOptions(R.drawable.image_big_loding));
				// The literal text "null" is treated like an empty value, so the view keeps its
				// layout text.
				if (!TextUtils.isEmpty(mScoreBean.getDepictinfo()) && !mScoreBean.getDepictinfo().equals("null")) {
					mOverview.setText(mScoreBean.getDepictinfo());
				}
				if (!TextUtils.isEmpty(mScoreBean.getInstructions()) && !mScoreBean.getInstructions().equals("null")) {
					// Turns each two-character backslash-n sequence in the text into a real line
					// break.
					String instructions = mScoreBean.getInstructions().replace("\\n", "\n");
					mInstructions.setText(instructions);
				}
				if (!TextUtils.isEmpty(mScoreBean.getUse_shops()) && !mScoreBean.getUse_shops().equals("null")) {
					mShop.setText(mScoreBean.getUse_shops());
				}
				mExchange.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						exchange(mScoreBean);
					}
				});
			}
		}
	}
	
	private void exchange(final ScoreBean itemData)  {
		// 先判定是否已经登录了
		if (GlobalValue.sRegistVtinfo.vstatus == 2 || GlobalValue.sRegistVtinfo.vstatus == -3) {
			// 义工审核通过
		} else {
			ToastHelper.makeTextShow(this,"您还未登录，请先登录！",Toast.LENGTH_LONG);
			return;
		}
		
		HttpAdapter httpAdapter = new HttpAdapter(this,	new IConnectListener() {
			@Override
			public void onStart(THttpRequest request) {}

			@Override
			public void onFinish(THttpRequest request,	IResponse response) {
				if (response != null && response.getResponseType() == 2) {
					// 更新数据和界面
					if (GlobalValue.sRegistVtinfo != null && itemData != null) {
						float orignal = GlobalValue.sRegistVtinfo.jf;
						// The balance is rounded to one decimal before the cost is subtracted. For
						// example, 12.34 gives round(123.4) = 123, then 12.3, and with an expend
						// of 5 the result is 7.3, within float precision.
						GlobalValue.sRegistVtinfo.jf = (float) (Math.round(orignal*10)/10.0f) - itemData.expend; // 保留一位小数
					}
					ToastHelper.makeTextShow(TicketDetailActivity.this, "兑换成功，请到我的券查看", Toast.LENGTH_LONG);
				}
			}

			@Override
			public void onException(THttpRequest request, int errCode) {}
		});
		// The balance is changed only inside the success callback above, never at the moment the
		// request is sent.
		httpAdapter.reqSendTicket(BaseApplication.getInstance().getNhvaid(),
				itemData.id, itemData.bcid, itemData.tpid, itemData.expend, GlobalValue.sRegistVtinfo.mobile);
	}

}
