/*
 * Shows one team's page: a header with the team name and count, a horizontal strip of members, a
 * strip of activities, and below them a pageable list of circle notices, plus a post bar that
 * slides in and out as the list scrolls. onCreate works out the team code from the launching
 * intent and then starts independent requests that all send that code; the team itself is fetched
 * only when no Team object was passed in. Notice pages pile up in items. Each notice callback
 * posts a what-code to mHandler, which stops the spinner and hands items to the adapter. The page
 * field and the two pull guards are shared between the gestures and those callbacks.
 */
package com.message.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.joysim.kmsgpublic.R;
import com.pelnodor.BaseApplication;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.util.LogUtils;
import com.message.ui.XListView.XListView;
import com.message.ui.adapter.NoticeAdapter;
import com.message.ui.adapter.TeamActivityGalleryAdapter;
import com.message.ui.adapter.TeamUserGalleryAdapter;
import com.message.ui.models.ActSimpleInfo;
import com.message.ui.models.CricleNotice;
import com.message.ui.models.JsonCircleNoticeList;
import com.message.ui.models.JsonMyAllActInfoData;
import com.message.ui.models.JsonResultCircleNotice;
import com.message.ui.models.JsonResultMyAllActInfo;
import com.message.ui.models.JsonResultTeam;
import com.message.ui.models.JsonResultTeamUser;
import com.message.ui.models.JsonTeamUserList;
import com.message.ui.models.Team;
import com.message.ui.models.TeamUser;
import com.message.ui.utils.LoadDialog;
import com.message.ui.utils.PostHelper;
import com.message.ui.utils.RequestHelper;
import com.message.ui.view.ToastHelper;
import com.message.ui.view.horizontalview.AdapterView;
import com.message.ui.view.horizontalview.HListView;

import java.util.ArrayList;

public class MyTeamActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener, AbsListView.OnScrollListener {

	private View postlayout;
	private FrameLayout btnPost, btnEnter;

	private HListView mRecyclerView;
	private HListView mRecyclerviewSomething;
	private TeamUserGalleryAdapter mTeamUserAdapter;
	private TeamActivityGalleryAdapter mTeamActivityAdapter;

	private XListView mListView;
	private NoticeAdapter mItemsAdapter;
	/**
	 * Guards that ignore a second pull gesture of the same kind while its request is still
	 * running; onLoad clears both of them.
	 */
	private boolean isOnRefresh, isOnLoadMore;
	/**
	 * Next notice page to request, counted from one. Load-more raises it before the request, and
	 * the failure paths step it back.
	 */
	private int page = 1;

	private ImageView mTeamIcon;
	private TextView mTeamName, mTeamCount, mTeamLeader;

	private Team mTeam;
	private String mTeamDcode;
	private Button btnViewMore;
	/**
	 * First visible row at the previous scroll-state change, compared with the current one to tell
	 * which way the list moved.
	 */
	private int mLastFirstVisibleItem = 0;
	private boolean mIsScrollingUp;
	/**
	 * mNoticePage and mNoticePagecount hold the page and page count last reported by the server.
	 * number is the page size, 5, used for members, activities and notices alike.
	 */
	private int mNoticePage, number = 5;
	protected int mNoticePagecount;

	/**
	 * Every notice row loaded so far, across all pages. Refresh clears it and each successful page
	 * appends to it.
	 */
	private ArrayList<CricleNotice> items = new ArrayList<CricleNotice>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myteam_layout);
		TextView topbar_title = (TextView) findViewById(R.id.topbar_title);
		topbar_title.setText(R.string.my_team);
		postlayout = findViewById(R.id.postlayout);
		btnPost = (FrameLayout) findViewById(R.id.btn_post);
		btnEnter = (FrameLayout) findViewById(R.id.btn_enter);
		mListView = (XListView) findViewById(R.id.xTeamListView);
		mListView.setPullLoadEnable(true);

		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		if (bundle != null) {
			// A passed Team wins over Team_Id: its dcode overwrites the string extra, and
			// initTeamInfo then skips the team request.
			mTeam = (Team) bundle.getSerializable("Team_Key");
			mTeamDcode = bundle.getString("Team_Id");
			if (mTeam != null)
				mTeamDcode = mTeam.getDcode();
		}

		View headerview = getLayoutInflater().inflate(R.layout.widget_team_headerview, null);
		mTeamIcon = (ImageView) headerview.findViewById(R.id.team_icon);
		mTeamName = (TextView) headerview.findViewById(R.id.team_name);
		mTeamCount = (TextView) headerview.findViewById(R.id.team_count);
		mTeamLeader = (TextView) headerview.findViewById(R.id.team_leader);
		btnViewMore = (Button) headerview.findViewById(R.id.btn_view_more);
		mRecyclerView = (HListView) headerview.findViewById(R.id.recyclerview);
		mRecyclerviewSomething = (HListView) headerview.findViewById(R.id.recyclerview_something);

		// The header scrolls with the notice list, so the list's row positions include it.
		mListView.addHeaderView(headerview);

		mTeamUserAdapter = new TeamUserGalleryAdapter(MyTeamActivity.this);
		mRecyclerView.setAdapter(mTeamUserAdapter);
		mRecyclerView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				TeamUser mTeamUser = (TeamUser) ((TeamUserGalleryAdapter) parent.getAdapter()).getItem(position);
				if (mTeamUser != null) {
					Intent intent = new Intent("android.intent.action.PersonalHomePage");
					// Owner ids arrive as strings, and parseLong throws NumberFormatException on
					// one that is not numeric.
					intent.putExtra("id", Long.parseLong(mTeamUser.getOwnerid()));
					startActivity(intent);
					BaseApplication.getInstance().pushInActivity(MyTeamActivity.this);
				}
			}
		});

		mTeamActivityAdapter = new TeamActivityGalleryAdapter(MyTeamActivity.this);
		mRecyclerviewSomething.setAdapter(mTeamActivityAdapter);
		mRecyclerviewSomething.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Taps do nothing until a Team is known, whether it was passed in or fetched by
				// requestDept.
				if (mTeam == null)
					return;
				Intent intent = new Intent("android.intent.action.DeptAct");
				intent.putExtra("dcode", mTeam.getDcode());
				intent.putExtra("title", mTeam.getName());
				startActivity(intent);
				BaseApplication.getInstance().pushInActivity(MyTeamActivity.this);
			}
		});

		mItemsAdapter = new NoticeAdapter(this);
		mListView.setAdapter(mItemsAdapter);
		mListView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id) {
				if (mItemsAdapter != null) {
					// List positions count header rows ahead of the adapter's items. Subtracting
					// two maps the first notice row, position 2, to adapter index 0.
					CricleNotice itemCricleNotice = (CricleNotice) mItemsAdapter.getItem(position - 2);
					if (itemCricleNotice != null) {
						Intent intent = new Intent(MyTeamActivity.this, CircleNoticeDetail.class);
						intent.putExtra("Notice_Id", itemCricleNotice.getId());
						intent.putExtra("Notice_Belong", mItemsAdapter.getBelong());
						// onActivityResult matches request code 300 and copies the updated comment
						// and praise counts back into items.
						startActivityForResult(intent, 300);
						BaseApplication.getInstance().pushInActivity(MyTeamActivity.this);
					}
				}
			}
		});

		mListView.setXListViewListener(this);
		mListView.setOnScrollListener(this);

		findViewById(R.id.leftButton).setOnClickListener(this);
		btnViewMore.setOnClickListener(this);
		btnPost.setOnClickListener(this);
		btnEnter.setOnClickListener(this);

		// These run only after mTeamDcode is set above, because every request sends it. The three
		// list requests all start at page 1 with five items.
		initTeamInfo();
		requestMyDeptUser(1, number);
		requestDeptActList(1, number);
		requestDeptNoticeList(page, number);

		// The bar starts visible; after that, each stop in scrolling decides whether it shows.
		showhideBar(true);
	}

	/**
	 * With a Team, this fills the header. Without one, it fetches the team, and the success
	 * callback sets mTeam and calls this method again to fill the header.
	 */
	private void initTeamInfo() {
		if (mTeam != null) {
			mTeamName.setText(mTeam.getName());
			mTeamCount.setText(String.valueOf(mTeam.getCount()));
		} else {
			// 加载联队
			requestDept(mTeamDcode);
		}
	}

	/**
	 * 加载联队信息
	 */
	private void requestDept(String dcode) {
		// The loading dialog shown in onStart is dismissed on failure and after any success
		// response, whether or not it parses.
		RequestHelper.getInstance().getListDcodeDept(dcode, new RequestCallBack<String>() {

			@Override
			public void onStart() {
				super.onStart();
				LoadDialog.showDialog(MyTeamActivity.this, "正在加载...");
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				LoadDialog.dismissDialog();
				LogUtils.i("ExceptionCode : " + error.getExceptionCode() + "; msg : " + msg);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {

				LogUtils.i("联队： " + responseInfo.result);

				if (responseInfo != null && !TextUtils.isEmpty(responseInfo.result)) {

					JsonResultTeam jsonResultTeam = JSON.parseObject(responseInfo.result, JsonResultTeam.class);

					// Only status "1" counts as success; any other status leaves the header text
					// unset.
					if (jsonResultTeam != null && jsonResultTeam.getStatus().equals("1")) {
						mTeam = jsonResultTeam.getData();
						initTeamInfo();
					}
				}
				LoadDialog.dismissDialog();
			}
		});
	}

	/**
	 * 部门活动列表
	 */
	private void requestDeptActList(int page, int number) {
		// Fills the activity strip with its first page only. Failures are just logged, and the
		// strip keeps whatever it showed.
		RequestHelper.getInstance().getDeptActList(BaseApplication.getUserId_2(), BaseApplication.getInstance().getSessionKey(), mTeamDcode,
				page, number, new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						LogUtils.i("ExceptionCode : " + error.getExceptionCode() + "; msg : " + msg);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {

						LogUtils.i("点滴 ： " + responseInfo.result);

						if (responseInfo != null && !TextUtils.isEmpty(responseInfo.result)) {

							JsonResultMyAllActInfo jsonResultMyAllActInfo = JSON.parseObject(responseInfo.result, JsonResultMyAllActInfo.class);

							if (jsonResultMyAllActInfo != null && jsonResultMyAllActInfo.getStatus().equals("1")) {

								JsonMyAllActInfoData jsonMyAllActInfoData = jsonResultMyAllActInfo.getData();
								if (jsonMyAllActInfoData != null) {
									if (jsonMyAllActInfoData.getData() != null) {
										ArrayList<ActSimpleInfo> dataList = jsonMyAllActInfoData.getData();
										mTeamActivityAdapter.updateData(dataList);
										mTeamActivityAdapter.notifyDataSetChanged();
									}
								}
							}
						}
					}
				});
	}

	/**
	 * 部门圈子信息列表
	 */
	private void requestDeptNoticeList(int pageNotice, int numberNotice) {

		// Every outcome ends in a message to mHandler, so the list spinner always stops. On
		// failure, including an unparsable or non-success reply, a page above 1 is set back to
		// pageNotice - 1. For example, a failed load-more of page 3 leaves page at 2, so the next
		// load-more asks for page 3 again.
		RequestHelper.getInstance().getDeptNoticeList(BaseApplication.getUserId_2(), BaseApplication.getInstance().getSessionKey(), mTeamDcode,
				pageNotice, numberNotice, new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						LogUtils.i("ExceptionCode : " + error.getExceptionCode() + "; msg : " + msg);
						if (pageNotice > 1)
							page = pageNotice - 1;
						mHandler.sendEmptyMessage(0);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {

						LogUtils.i(responseInfo.result);

						if (responseInfo != null && !TextUtils.isEmpty(responseInfo.result)) {

							JsonResultCircleNotice jsonResultCircleNotice = JSON.parseObject(responseInfo.result, JsonResultCircleNotice.class);
							if (jsonResultCircleNotice != null && jsonResultCircleNotice.getStatus().equals("1")) {

								JsonCircleNoticeList jsonCircleNoticeList = jsonResultCircleNotice.getData();
								if (jsonCircleNoticeList != null) {

									ArrayList<CricleNotice> mCricleNoticeList = jsonCircleNoticeList.getData();
									// An empty page adds no rows but still reports its paging
									// below.
									if (mCricleNoticeList != null && mCricleNoticeList.size() > 0) {
										items.addAll(mCricleNoticeList);
									}
									mNoticePage = jsonCircleNoticeList.getPage();
									mNoticePagecount = jsonCircleNoticeList.getPagecount();
									// On the last page, for example page 3 of 3, message 2 shows a
									// toast and turns load-more off; otherwise message 1 just
									// refreshes the list.
									if (mNoticePage >= mNoticePagecount) {
										mHandler.sendEmptyMessage(2);
									} else {
										mHandler.sendEmptyMessage(1);
									}
								} else {
									if (pageNotice > 1)
										page = pageNotice - 1;
									mHandler.sendEmptyMessage(0);
								}
							} else {
								if (pageNotice > 1)
									page = pageNotice - 1;
								mHandler.sendEmptyMessage(0);
							}
						} else {
							if (pageNotice > 1)
								page = pageNotice - 1;
							mHandler.sendEmptyMessage(0);
						}
					}
				});
	}

	/**
	 * 部门成员列表
	 */
	private void requestMyDeptUser(int page, int number) {

		// Replaces the member strip with the first page of members; the data list goes to the
		// adapter as returned, even if null.
		RequestHelper.getInstance().getMyDeptUser(BaseApplication.getUserId_2(), BaseApplication.getInstance().getSessionKey(), mTeamDcode, page,
				number, new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						LogUtils.i("ExceptionCode : " + error.getExceptionCode() + "; msg : " + msg);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {

						LogUtils.i(responseInfo.result);

						if (responseInfo != null && !TextUtils.isEmpty(responseInfo.result)) {
							JsonResultTeamUser jsonResultTeamUser = JSON.parseObject(responseInfo.result, JsonResultTeamUser.class);
							if (jsonResultTeamUser != null && jsonResultTeamUser.getStatus().equals("1")) {
								JsonTeamUserList jsonTeamUserList = jsonResultTeamUser.getData();
								if (jsonTeamUserList != null) {
									ArrayList<TeamUser> mTeamUserList = jsonTeamUserList.getData();
									mTeamUserAdapter.update(mTeamUserList);
									mTeamUserAdapter.notifyDataSetChanged();
								}
							}
						}
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.leftButton:
			finish();
			BaseApplication.getInstance().pushOutActivity(this);
			break;
		// Opens the member list with the current Team, which stays null until one is passed in or
		// fetched.
		case R.id.btn_view_more:
			Intent myTeamIntent = new Intent(MyTeamActivity.this, MemberListActivity.class);
			myTeamIntent.putExtra("Team_Key", mTeam);
			myTeamIntent.putExtra("MemberList_Index", 1);
			startActivity(myTeamIntent);
			BaseApplication.getInstance().pushInActivity(this);
			break;
		case R.id.btn_post:
			// Hides the post bar before opening the post dialog with this team's code and type 2.
			showhideBar(false);
			PostHelper.openPostDialog(this, mTeamDcode, 2);
			break;
		// No action is bound to this button.
		case R.id.btn_enter:
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		// Back with repeat count 0 finishes and unregisters this activity. Other keys return false
		// without reaching the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
			BaseApplication.getInstance().pushOutActivity(this);
			flag = true;
		}
		return flag;
	}

	/**
	 * Shared end of every notice request: it stops both spinners and clears both guards, so either
	 * gesture can fire again.
	 */
	private void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime("刚刚");
		isOnRefresh = false;
		isOnLoadMore = false;
	}

	@Override
	public void onRefresh() {
		if (!isOnRefresh) {
			isOnRefresh = true;
			// Turned back on here because reaching the last page turns pull-to-load off.
			mListView.setPullLoadEnable(true);
			page = 1;
			// Cleared before the request, so page 1 replaces the old rows instead of duplicating
			// them.
			items.clear();
			requestDeptNoticeList(page, number);
		}
	}

	@Override
	public void onLoadMore() {
		if (!isOnLoadMore) {
			isOnLoadMore = true;
			// Pre-increment: from page 1 this asks for page 2, and a failure callback sets it
			// back.
			requestDeptNoticeList(++page, number);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Direction comes from the first visible row at each state change, not from onScroll;
		// equal positions keep the previous direction.
		if (view.getId() == mListView.getId()) {
			final int currentFirstVisibleItem = mListView.getFirstVisiblePosition();
			if (currentFirstVisibleItem > mLastFirstVisibleItem) {
				mIsScrollingUp = false;
			} else if (currentFirstVisibleItem < mLastFirstVisibleItem) {
				mIsScrollingUp = true;
			}
			mLastFirstVisibleItem = currentFirstVisibleItem;
		}

		// When scrolling stops, the bar shows after an upward move and hides otherwise. Since
		// mIsScrollingUp starts false, the first stop with no upward move hides it.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			if (mIsScrollingUp) {
				showhideBar(true);
			} else if (!mIsScrollingUp) {
				showhideBar(false);
			}
		}

		LogUtils.e("scrollState : " + scrollState + "; mIsScrollingUp :" + mIsScrollingUp);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	private void showhideBar(boolean isShow) {
		if (isShow) {
			// The visibility checks stop the slide animation from replaying when the bar is
			// already in the wanted state.
			if (postlayout.getVisibility() != View.VISIBLE) {
				postlayout.startAnimation(AnimationUtils.loadAnimation(this, R.anim.from_bottom_in));
				postlayout.setVisibility(View.VISIBLE);
			}
		} else {
			if (postlayout.getVisibility() == View.VISIBLE) {
				postlayout.startAnimation(AnimationUtils.loadAnimation(this, R.anim.from_bottom_out));
				postlayout.setVisibility(View.GONE);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 10 reloads the notices from page 1.
		if (resultCode == RESULT_OK && requestCode == 10) {
			onRefresh();
		} else if (resultCode == RESULT_OK && requestCode == 300) {
			if (null != data) {// 从详情返回到当前界面
				// Counts from the detail screen are written into the row with the same circle id,
				// and the adapter is then given items again.
				CricleNotice mCricleNotice = (CricleNotice) data.getExtras().getSerializable("Notice_Key");
				if (mCricleNotice != null && items != null) {
					for (CricleNotice cricleNotice : items) {
						if (mCricleNotice.getCircleid().equals(cricleNotice.getCircleid())) {
							cricleNotice.setCommsum(mCricleNotice.getCommsum());
							cricleNotice.setFlagpraise(mCricleNotice.getFlagpraise());
							cricleNotice.setPraisesum(mCricleNotice.getPraisesum());
							break;
						}
					}
					if (mItemsAdapter != null) {
						mItemsAdapter.updateData(items);
						mItemsAdapter.notifyDataSetChanged();
					}
				}
			}
		}
	}

	/**
	 * Message codes: 0 ends loading without touching rows; 1 also pushes items to the adapter; 2
	 * does the same, shows an all-loaded toast and turns load-more off.
	 */
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				onLoad();
				break;
			case 1:
				onLoad();
				mItemsAdapter.updateData(items);
				mItemsAdapter.notifyDataSetChanged();
				break;
			case 2:
				ToastHelper.makeTextShow(MyTeamActivity.this, "已加载完全部数据", Toast.LENGTH_SHORT);
				onLoad();
				mItemsAdapter.updateData(items);
				mItemsAdapter.notifyDataSetChanged();
				mListView.setPullLoadEnable(false);
				break;
			default:
				break;
			}
		}
	};
}
