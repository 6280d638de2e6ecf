/*
 * Shows one volunteer's record read-only. onCreate inflates the detail layout and sets up a top
 * bar with only a back button. It then takes the VolunteerInfo passed in the launching Intent
 * under "volunteerInfo" and copies its fields into the text views and the star view.
 */
package com.dorbelor.pm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pelnodor.hotbar.R;
import com.message.ui.activity.BaseActivity;
import com.dorbelor.pm.model.VolunteerInfo;
import com.dorbelor.pm.views.component.score.ScoreLayout;

public class VolunteerDetailActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Only leftButton is shown and wired, and it acts as the back button.
	 */
	Button rightButton,leftButton;
	TextView topbar_title,volunteer_vnum,volunteer_vname,volunteer_mobile,volunteer_address,volunteer_telephone;
	TextView volunteer_email,volunteer_sex,volunteer_birth,volunteer_edu,volunteer_servicetype,volunteer_service;
	TextView volunteer_workname,volunteer_shours;
	ScoreLayout scoreLayout;

	VolunteerInfo volunteerInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.volunteer_detail);

		leftButton = (Button) findViewById(R.id.leftButton);
		rightButton = (Button) findViewById(R.id.rightButton);
		topbar_title = (TextView) findViewById(com.ericssonlabs.R.id.topbar_title);

		leftButton.setVisibility(View.VISIBLE);
		rightButton.setVisibility(View.INVISIBLE);
		leftButton.setOnClickListener(this);
		topbar_title.setText("义工详情");

		volunteer_vnum = (TextView) findViewById(R.id.volunteer_vnum);
		volunteer_vname = (TextView) findViewById(R.id.volunteer_vname);
		volunteer_mobile = (TextView) findViewById(R.id.volunteer_mobile);
		volunteer_address = (TextView) findViewById(R.id.volunteer_address);
		volunteer_telephone = (TextView) findViewById(R.id.volunteer_telephone);
		volunteer_email = (TextView) findViewById(R.id.volunteer_email);
		volunteer_sex = (TextView) findViewById(R.id.volunteer_sex);
		volunteer_birth = (TextView) findViewById(R.id.volunteer_birth);
		volunteer_edu = (TextView) findViewById(R.id.volunteer_edu);

		volunteer_servicetype = (TextView) findViewById(R.id.volunteer_servicetype);
		volunteer_service = (TextView) findViewById(R.id.volunteer_service);
		volunteer_workname = (TextView) findViewById(R.id.volunteer_workname);
		volunteer_shours = (TextView) findViewById(R.id.volunteer_shours);
		scoreLayout = (ScoreLayout) findViewById(R.id.score_layout);

		Intent intent = getIntent();
		if (intent!=null && intent.getExtras()!=null) {
			// The extra is cast back, so the sender must put a VolunteerInfo under exactly this
			// key.
			volunteerInfo = (VolunteerInfo) intent.getExtras().get("volunteerInfo");
		}

		volunteer_vnum.setText(volunteerInfo.vnum);
		volunteer_vname.setText(volunteerInfo.vname);
		volunteer_address.setText(volunteerInfo.address);
		volunteer_telephone.setText(volunteerInfo.telephone);
		volunteer_email.setText(volunteerInfo.email);
		// Sex is stored as a code: 0 shows unknown, 1 male and 2 female. Any other value leaves
		// the layout's text in place.
		if(volunteerInfo.sex==0){
			volunteer_sex.setText("未知");
		}else if(volunteerInfo.sex==1){
			volunteer_sex.setText("男");
		}else if(volunteerInfo.sex==2){
			volunteer_sex.setText("女");
		}
		volunteer_birth.setText(volunteerInfo.birth);
		volunteer_edu.setText(volunteerInfo.edu);
		volunteer_servicetype.setText(volunteerInfo.servicetype);
		volunteer_service.setText(volunteerInfo.service);
		volunteer_workname.setText(volunteerInfo.workname);
		// Service hours get the hours unit appended, so 12 is shown as "12小时".
		volunteer_shours.setText(volunteerInfo.shours+"小时");

		// The score view gets two drawables and a count of 5 and is set to the stored star value.
		// Its click listener is then removed and clicking is disabled, so the rating can be viewed
		// but not changed.
		scoreLayout.setInfo(R.drawable.xixi0, R.drawable.xixi1, 5);
		scoreLayout.setCurrIndex(volunteerInfo.vstars);
		scoreLayout.setOnClickListener(null);
		scoreLayout.setClickEnabled(false);
	}

	@Override
	public void onClick(View v) {
		// Only the back button is registered with this listener.
		if (v == leftButton) {
			finish();
		}
	}
}
