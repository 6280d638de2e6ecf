/*
 * Shows a pull-to-refresh list of people passed in through the launching intent, and opens a
 * tracking screen for the one tapped. onCreate reads the "friendinfo_index" extra, and only the
 * value 1 fills the list, using the "friendinfo_list" extra and a ContactsStrangerAdapter. Tapping
 * an item takes the Friend from the list's adapter and starts the
 * "android.intent.action.ActTrackActivity" action with that Friend's owner id. The top-bar left
 * button closes the screen.
 */
package com.message.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.joysim.kmsgpublic.R;
import com.pelnodor.BaseApplication;
import com.message.ui.adapter.ContactsNewFriendsAdapter;
import com.message.ui.adapter.ContactsStrangerAdapter;
import com.message.ui.models.Friend;

import java.util.ArrayList;

public class ContactsNewFriendsActivity extends BaseActivity
		implements View.OnClickListener {

	private PullToRefreshListView mPullRefreshListView;
	private ListView mNewfriendsListView;
	private ContactsNewFriendsAdapter mAdapter;

	/**
	 * Chooses the list source; only case 1 is handled, and once extras exist a missing key reads
	 * as 1, not this default of 2.
	 */
	private int mFriendInfoIndex = 2;
	private TextView topbar_title;
	private Button leftButton;
	private ContactsStrangerAdapter mContactsNewFriendsAdapter;
	private Handler handler = new Handler();
	private String search = "";
	private int defaultPageNumber = 1;
	private int pageNumber = defaultPageNumber;

	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contacts_new_friends_layout);

		topbar_title = (TextView) this.findViewById(R.id.topbar_title);
		leftButton = (Button) this.findViewById(R.id.leftButton);
		topbar_title.setText(R.string.search_result);
		leftButton.setOnClickListener(this);
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.contacts_newfriends_pull_refresh_listview);
		mNewfriendsListView = mPullRefreshListView.getRefreshableView();
		// The empty view stands in for the list while its adapter has no rows or no adapter has
		// been set.
		mPullRefreshListView.setEmptyView(findViewById(R.id.contacts_newfriends_empty));

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			mFriendInfoIndex = bundle.getInt("friendinfo_index", 1);
			switch (mFriendInfoIndex) {
			case 1:
				search = bundle.getString("friendinfo_index_one_stranger_search");
				// The parcelable list wraps the real data: its first element is itself an
				// ArrayList, and that inner list is what the adapter shows.
				ArrayList list = bundle.getParcelableArrayList("friendinfo_list");
				mContactsNewFriendsAdapter = new ContactsStrangerAdapter(this,
						(ArrayList) list.get(0));
				mNewfriendsListView.setAdapter(mContactsNewFriendsAdapter);
				break;
			}

		}
		mNewfriendsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {

				Friend mFriend = null;
				// The clicked Friend is looked up only for source 1, matching the only adapter
				// that onCreate installs.
				switch (mFriendInfoIndex) {
				case 1:
					mFriend = (Friend) parent.getAdapter()
							.getItem(position);
				}
				Intent intent = new Intent("android.intent.action.ActTrackActivity");
				intent.putExtra("id", mFriend.getOwnerid());
				startActivity(intent);
				// Called after startActivity, the counterpart of the pushOutActivity call made
				// when this screen closes.
				BaseApplication.getInstance().pushInActivity(ContactsNewFriendsActivity.this);

			}

		});

	}

	

	@Override
	public void onClick(View v) {
		if (v == leftButton) {
			finish();
			BaseApplication.getInstance().pushOutActivity(this);
		}
	}
}
