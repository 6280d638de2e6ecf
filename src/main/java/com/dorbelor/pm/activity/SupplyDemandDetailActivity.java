/*
 * Shows one supply/demand record that the launching screen passes in its intent extras, and lets
 * the user phone or text the record's contact. onCreate binds the views, copies the record's
 * fields into them, colours the pairing status, and wires the call and SMS buttons only when a
 * contact number exists. onClick then builds the call or SMS intent from the stored record.
 */
package com.dorbelor.pm.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.pelnodor.BaseApplication;
import com.pelnodor.hotbar.R;
import com.lidroid.xutils.util.LogUtils;
import com.message.ui.activity.BaseActivity;
import com.dorbelor.pm.model.SupplyDemandInfo;

/**
 * 物资供需详情
 * 
 *
 */
public class SupplyDemandDetailActivity extends BaseActivity implements OnClickListener {
	TextView title;
	TextView contact;
	TextView phone;
	TextView resources;
	TextView service_area;
	TextView address;
	TextView time;
	TextView pair_status;
	TextView detail;
	Button makeCall;
	Button sendSMS;
	/**
	 * Record read from the "SupplyDemandInfo" extra. It stays null when the intent carries no
	 * extras, and onClick relies on it being set whenever the buttons have listeners.
	 */
	SupplyDemandInfo information;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_supplydemand_detail_layout);
		((TextView)findViewById(com.ericssonlabs.R.id.topbar_title)).setText("详情");
		// The back button closes the screen and also removes it from the application's activity
		// list through pushOutActivity.
		findViewById(R.id.leftButton).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				BaseApplication.getInstance()
				.pushOutActivity(SupplyDemandDetailActivity.this);
			}
		});
		title = (TextView) findViewById(R.id.detail_title);
		contact = (TextView) findViewById(R.id.detail_contact);
		phone = (TextView) findViewById(R.id.detail_phone);
		resources = (TextView) findViewById(R.id.detail_resources);
		service_area = (TextView) findViewById(R.id.detail_service_area);
		time = (TextView) findViewById(R.id.detail_time);
		pair_status = (TextView) findViewById(R.id.pair_status);
		address = (TextView) findViewById(R.id.detail_address);
		detail = (TextView) findViewById(R.id.detail_info);
		makeCall = (Button) findViewById(R.id.make_call);
		sendSMS = (Button) findViewById(R.id.send_sms);
		
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		if (bundle  != null) {
			// This key must match the one SupplyDemandInfoActivity uses in putExtra when it opens
			// this screen.
			information = (SupplyDemandInfo) bundle.get("SupplyDemandInfo");
			title.setText(information.title);
			contact.setText(information.contact);
			phone.setText(information.contact_phone);
			resources.setText(information.resource_type);
			service_area.setText(information.service_area);
			time.setText(information.validity_date);
			// Colour is set only for 0 and 1. Any other value keeps the layout's default colour,
			// while the label below still reads as paired, because it tests only for 0.
			if (information.pair_status == 0) {
				pair_status.setTextColor(getResources().getColor(R.color.wait_pair));
				LogUtils.i("等待");
			} else if (information.pair_status == 1) {
				pair_status.setTextColor(getResources().getColor(R.color.has_pair));
				LogUtils.i("已");
			}
			pair_status.setText(information.pair_status == 0 ? "【等待配对】" :"【已配对】");
			address.setText(information.address);
			detail.setText(information.detail);
		} 


		// The buttons get listeners only when a non-empty phone number exists; otherwise both are
		// disabled, so onClick never runs without a record and a number.
		if (information != null) {
			if (!TextUtils.isEmpty(information.contact_phone)) {
				makeCall.setOnClickListener(this);
				sendSMS.setOnClickListener(this);
			}  else {
				makeCall.setEnabled(false);
				sendSMS.setEnabled(false);
			}
		} else  {
			makeCall.setEnabled(false);
			sendSMS.setEnabled(false);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		Intent it;
		switch (v.getId()) {
		case R.id.make_call:
			// ACTION_CALL places the call directly instead of opening the dialer. For example, the
			// phone "12345" becomes the URI tel:12345.
			it = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + information.contact_phone));
			startActivity(it);
			break;
		case R.id.send_sms:
			// ACTION_SENDTO with an smsto: URI opens a messaging app addressed to the contact
			// number.
			it = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + information.contact_phone));
			startActivity(it);
			break;

		default:
			break;
		}
	}
	


}
