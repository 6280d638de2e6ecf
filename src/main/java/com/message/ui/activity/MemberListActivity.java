/*
 * Shows one member list picked by the MemberList_Index extra: 1 (the default) is team, 2 is circle
 * and 3 is vote. Each case sets its title and puts its fragment in the list container.
 */
package com.message.ui.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.joysim.kmsgpublic.R;
import com.pelnodor.BaseApplication;
import com.message.ui.fragment.CircleUserFragment;
import com.message.ui.fragment.TeamUserFragment;
import com.message.ui.fragment.VoteUserFragment;

public class MemberListActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_circleandteam_userlist_layout);

		TextView topbar_title = (TextView) findViewById(R.id.topbar_title);
		int index = getIntent().getIntExtra("MemberList_Index", 1);
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		// Any other index sets no title and commits an empty transaction.
		switch (index) {
		case 1:
			topbar_title.setText(R.string.team_member);
			TeamUserFragment teamFragment = new TeamUserFragment();
			ft.replace(R.id.edit_userlist_layout, teamFragment);
			break;
		case 2:
			topbar_title.setText(R.string.circle_member);
			CircleUserFragment circleFragment = new CircleUserFragment();
			ft.replace(R.id.edit_userlist_layout, circleFragment);
			break;
		case 3:
			topbar_title.setText(R.string.vote_member);
			VoteUserFragment voteFragment = new VoteUserFragment();
			ft.replace(R.id.edit_userlist_layout, voteFragment);
			break;
		}
		ft.commit();
		findViewById(R.id.leftButton).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The back button reports RESULT_OK to the caller, finishes, then calls
				// pushOutActivity with this activity.
				setResult(RESULT_OK);
				finish();
				BaseApplication.getInstance().pushOutActivity(MemberListActivity.this);
			}
		});

	}

}
