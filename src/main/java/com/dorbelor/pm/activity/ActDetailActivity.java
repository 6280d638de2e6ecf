/*
 * Shows one activity's details as a pull-to-refresh list: row 0 is a header built by
 * ActDetailFirstView, and the rows below it are the activity's notices. On start it shows any
 * cached detail and notices from the local database, then requests fresh detail, notices and
 * members over HTTP and saves the results back to the database. Pull-down reloads the detail, page
 * 1 of the notices and the members, and pull-up appends the next notice page. Creators and other
 * users get different bottom menus, and finger drags slide the creator's add-topic bar in or out.
 * When the screen is left, the current detail is handed back through a static field chosen by the
 * "from" extra.
 */
package com.dorbelor.pm.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pelnodor.BaseApplication;
import com.pelnodor.hotbar.R;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.util.LogUtils;
import com.message.ui.activity.BaseActDetailActivity;
import com.message.ui.models.CricleNotice;
import com.message.ui.utils.LoadDialog;
import com.message.ui.utils.PostHelper;
import com.message.ui.utils.RequestHelper;
import com.message.ui.view.ToastHelper;
import com.message.ui.view.TopicView;
import com.dorbelor.pm.model.ActDetailInfo;
import com.dorbelor.pm.model.ActMember;
import com.dorbelor.pm.model.JsonActivityNotice;
import com.dorbelor.pm.model.JsonResultActDetailInfo;
import com.dorbelor.pm.model.JsonResultActMember;
import com.dorbelor.pm.views.ActDetailFirstView;

import java.util.ArrayList;
import java.util.List;

public class ActDetailActivity extends BaseActDetailActivity implements View.OnClickListener {
	/**
	 * Request codes for the scan screens. onActivityResult passes the returned "result" string to
	 * the header's checkIn or checkOut together with the activity id.
	 */
	public static final int REQ_CODE_CHECK_IN = 2;
	public static final int REQ_CODE_CHECK_OUT = 3;
    /**
     * The result for this request code carries an updated notice under "Notice_Key". Its comment
     * count, praise flag and praise count are copied onto the list item with the same id.
     */
    static public final int RequestCode_CircleNotice = 300;
    
	private LinearLayout rootLinearLayout;
	private TextView topbar_title;
    private Button leftButton;
    private Button rightButton;//更多
	PullToRefreshListView pullToRefreshListView;
	ListView mListview;
	MyOnTouchListener myOnTouchListener;
	ImageView inviteFriendsImageView;
	TextView inviteFriendsTextView;
	//menu
	LinearLayout addTopicLinearLayout;
	Button addTopic;
	LinearLayout normalMemberLinearLayout;
	Button applyButton;
	LinearLayout addTopicLinearLayout_NormalMember;
	LinearLayout inviteFriendsLinearLayout;
	/**
	 * Row 0 is the header and rows 1..n map to cricleNoticeList[0..n-1].
	 */
	ActAdapter mAdapter;
	ActDetailInfo actDetailInfo;
	/**
	 * Page size sent with every notice request.
	 */
	private final int mPagesCount = 10;
	/**
	 * Number of notice pages loaded so far; the next request asks for mPages + 1. Setting it to 0
	 * makes the next request ask for page 1, and a non-empty page 1 replaces the list.
	 */
	private int mPages = 0;
	private boolean scrollFlag = false;
	private int direction;
	private int lastVisibleItemPosition;
	ActDetailFirstView actDetailFirstView;
	MyBroadcastReciver myBroadcastReciver;

	/**
	 * 1 hands the detail back to ActManageActivity, 2 to ActTrackActivity, and any other value
	 * hands nothing back. It stays 1 only if reading the extras fails before "from" is read. A
	 * bundle without "from" yields 0.
	 */
	int from = 1;

	/**
	 * Set on the first successful notice response. Only after that does the header show or hide
	 * its empty text and line, so a slow first request does not flash "empty".
	 */
	boolean isLoadNotice = false;
	/**
	 * Stays 0 if the intent extras are missing or "actid" cannot be parsed as a long.
	 */
	long actId = 0;
	private float mLastY = 0;
	/**
	 * When true, the next qualifying move only resets the drag baseline. mHandler sets it back to
	 * true once moves pause for 100 ms.
	 */
	boolean isFirst = true;
	/**
	 * The header row is inflated once and reused for position 0, whatever view the list offers for
	 * recycling.
	 */
	View firstView;//第一条
	

	/**
	 * Message 0 re-arms isFirst. The touch listener removes and reposts it with a 100 ms delay on
	 * each handled move, so it fires only after moves stop.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				isFirst = true;
				break;
			default:
				break;
			}
		}

	};
    
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_detail_page);
        
		topbar_title = (TextView) findViewById(com.ericssonlabs.R.id.topbar_title);
        leftButton = (Button) findViewById(R.id.leftButton);
        rightButton = (Button) findViewById(R.id.rightButton);
		topbar_title.setText("活动详情");
        leftButton.setVisibility(View.VISIBLE);
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setBackgroundResource(R.drawable.btn_more);//更多
        rootLinearLayout= (LinearLayout) findViewById(R.id.root_layout);
        pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_listview);
        mListview = pullToRefreshListView.getRefreshableView();
		myOnTouchListener = new MyOnTouchListener();
		mListview.setOnTouchListener(myOnTouchListener);
        //menu
		addTopicLinearLayout = (LinearLayout) findViewById(R.id.addTopicLinearLayout);
		addTopic = (Button) findViewById(R.id.addTopic);//发话题
		normalMemberLinearLayout = (LinearLayout) findViewById(R.id.normalMemberLinearLayout);
		applyButton = (Button) findViewById(R.id.applyButton);//申请加入

		addTopicLinearLayout_NormalMember = (LinearLayout) findViewById(R.id.addTopicLinearLayout_NormalMember);
		inviteFriendsLinearLayout = (LinearLayout) findViewById(R.id.inviteFriendsLinearLayout);
        inviteFriendsImageView = (ImageView) findViewById(R.id.imageView2);
        inviteFriendsTextView = (TextView) findViewById(R.id.inviteFriendsTextView);
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        addTopic.setOnClickListener(this);
        applyButton.setOnClickListener(this);
        addTopicLinearLayout_NormalMember.setOnClickListener(this);
        inviteFriendsLinearLayout.setOnClickListener(this);
        
        isLoadNotice = false;
		// Must exist before the adapter is set, because getCount reads its size. The field is
		// declared further down, next to listActNotice.
		cricleNoticeList = new ArrayList<CricleNotice>();
		mAdapter = new ActAdapter(this);
		mListview.setAdapter(mAdapter);
		// "actid" may be any object; its toString is parsed, so the string "42" and the Long 42
		// both give 42. "from" is read before parsing, so a bad id still updates it.
		try {
			Intent intent = getIntent();
			Object object = intent.getExtras().get("actid");
			from = intent.getExtras().getInt("from");
			actId = Long.parseLong(object.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}

		// A cached row lets the header be filled at once when initView and getView run. The detail
		// request is then sent without a loading dialog.
		try {
			ActDetailInfo mActDetailInfo = (ActDetailInfo) BaseApplication.getDataBaseUtils().findFirst(
					Selector.from(ActDetailInfo.class).where("id", "=", actId));
			if(mActDetailInfo != null){
				actDetailInfo  = mActDetailInfo;
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
        
		if(actDetailInfo == null){
			reqActDetail(actId, true);
		}else{
			reqActDetail(actId, false);
		}
        // LoadActNotice fills the list from cache only while it is empty, then requests page 1.
        // The member list goes only to the header's member icons.
        LoadActNotice(actId);
        getMemberList(actId);
        
      // Pull-down resets mPages before listActNotice so page 1 is requested and replaces the list.
      // Pull-up needs the detail to be known and uses its id.
      pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				reqActDetail(actId, false);
				mPages = 0;
				listActNotice(actId);
				getMemberList(actId);
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				if(actDetailInfo != null){
					listActNotice(actDetailInfo.getId());
				}
			}
      });
      
        // Applies the menu layout from the cached detail, if there is one. reqActDetail calls it
        // again after a successful response.
        initView();
        myBroadcastReciver = new MyBroadcastReciver();
        IntentFilter intentFilter = new IntentFilter();
        // Follow-state changes arrive as "AttentionUserAction" broadcasts. This receiver stays
        // registered until onDestroy.
        intentFilter.addAction("AttentionUserAction");
        registerReceiver(myBroadcastReciver, intentFilter);
        
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(myBroadcastReciver);
		// The header view registers its own receiver, so it is released here as well.
		if (actDetailFirstView != null) {
			actDetailFirstView.unregisterReceiver();
		}
	}

	/**
	 * Updates follow state on every notice whose owner id equals the "userId" extra, using
	 * "attentionShe" and "attentionNum" (both default 0). The list is not redrawn here; changed
	 * rows show the new values the next time they are bound.
	 */
	private class MyBroadcastReciver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			boolean action = intent.getAction().equals("AttentionUserAction");
			try {
				if(action){
					long userId = intent.getLongExtra("userId", 0);
					int attentionShe = intent.getIntExtra("attentionShe", 0);
					int attentionNum = intent.getIntExtra("attentionNum", 0);
					
					for(int i=0;i<cricleNoticeList.size();i++){
						if(cricleNoticeList.get(i).getOwnerid() == userId){
							cricleNoticeList.get(i).setFlagatten(attentionShe);
							cricleNoticeList.get(i).setVerattensum(attentionNum);
						}
					}
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
	};
	/**
	 * Does nothing until a detail is known. For other users it shows the member menu and detaches
	 * the drag listener, so drags never move the creator bar. For the creator it attaches the
	 * listener, and the bar slides in only when vstatus is 1; otherwise it slides out and is
	 * hidden.
	 */
	public void initView(){
		if(actDetailInfo != null){
			if(actDetailInfo.getOwnerid() != BaseApplication.getInstance().getUserId_2()){
				//非创建者
				addTopicLinearLayout.setVisibility(View.GONE);
				normalMemberLinearLayout.setVisibility(View.VISIBLE);
				mListview.setOnTouchListener(null);
			}else{
				//活动创建者
				addTopicLinearLayout.setVisibility(View.VISIBLE);
				normalMemberLinearLayout.setVisibility(View.GONE);
				mListview.setOnTouchListener(myOnTouchListener);
				if(actDetailInfo.getVstatus() == 1){
					addTopicLinearLayout.startAnimation(AnimationUtils.loadAnimation(this,R.anim.from_bottom_in));
					addTopicLinearLayout.setVisibility(View.VISIBLE);
				}else{
					addTopicLinearLayout.startAnimation(AnimationUtils.loadAnimation(this,R.anim.from_bottom_out));
					addTopicLinearLayout.setVisibility(View.GONE);
				}
				
			}
		}
	}
	/**
	 * Cached child views of a notice row, stored as the row's tag.
	 */
	class ViewHolder {
		TextView topLine;
		TopicView topicView;
		View separatorLine;
	}
	class ActAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		Context context;

		public ActAdapter(Context context) {
			this.context = context;
            mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		/**
		 * One extra slot for the header, so with no notices the count is 1 and only the header is
		 * drawn.
		 */
		public int getCount() {
			return cricleNoticeList.size()+1;
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(final int position, View view, ViewGroup parent) {
			// The header ignores the recycled view passed in and always returns the cached
			// firstView.
			if(position == 0){
				if(firstView == null){
					firstView = mInflater.inflate(R.layout.act_detail_item0_layout,parent , false);
					actDetailFirstView = (ActDetailFirstView) firstView.findViewById(R.id.firstView);
					// Wiring only happens if the detail is already known at first inflation.
					// Otherwise reqActDetail wires the header on success, since actDetailFirstView
					// exists by then.
					if(actDetailInfo != null){
						actDetailFirstView.setInviteFriendsLinearLayout(inviteFriendsLinearLayout,inviteFriendsTextView,inviteFriendsImageView);
						actDetailFirstView.setApplyButton(applyButton);
						actDetailFirstView.setRightButton(rightButton);
						actDetailFirstView.InitInfo(actDetailInfo);
					}
					view = firstView;
				}else{
					view = firstView;
				}
				//isLoadNotice
				if(isLoadNotice){
					if(cricleNoticeList == null || cricleNoticeList.size() == 0){
						firstView.findViewById(R.id.emptyText).setVisibility(View.VISIBLE);
						firstView.findViewById(R.id.line).setVisibility(View.VISIBLE);
					}else{
						firstView.findViewById(R.id.emptyText).setVisibility(View.GONE);
						firstView.findViewById(R.id.line).setVisibility(View.GONE);
					}
				}
			}else{
				final CricleNotice cricleNotice = cricleNoticeList.get(position-1);
				ViewHolder viewHolder ;
				// Only a recycled view with a ViewHolder tag is reused; any other view is replaced
				// by a fresh inflation.
				if ((view != null)&&(view.getTag() != null)) {
					viewHolder = (ViewHolder) view.getTag();
				} else {
					view = mInflater.inflate(R.layout.my_activity_fragment_topic_view, parent,false);
					viewHolder = new ViewHolder();
					viewHolder.topLine = (TextView) view.findViewById(R.id.topLine);
					viewHolder.topicView = (TopicView) view.findViewById(R.id.topicView);
					viewHolder.separatorLine = view.findViewById(R.id.separatorLine);
					view.setTag(viewHolder);
				}
				viewHolder.topLine.setVisibility(View.VISIBLE);
				viewHolder.topicView.setShowUserOperations(false);
				viewHolder.topicView.setShowFromLinearLayout(false);
				viewHolder.topicView.setCricleNotice(cricleNotice);
				// A notice can be deleted by its author or, once the detail is known, by the
				// activity's creator. Everyone else cannot delete it.
				if(cricleNotice.getOwnerid() == BaseApplication.getInstance().getUserId_2() ){
					viewHolder.topicView.setCanDelete(true);
					
				}else if(actDetailInfo != null){
					if(BaseApplication.getInstance().getUserId_2() == actDetailInfo.getOwnerid() ){
						viewHolder.topicView.setCanDelete(true);
					}else{
						viewHolder.topicView.setCanDelete(false);
					}
				}else{
					viewHolder.topicView.setCanDelete(false);
				}
				// The callback captures this bind's notice and removes that object from the list,
				// whatever noticeid is passed.
				viewHolder.topicView.setDeleteCallBack(new TopicView.DeleteCallBack() {
					@Override
					public void DeleteNotice(long noticeid) {
						cricleNoticeList.remove(cricleNotice);
						mAdapter.notifyDataSetChanged();
						
					}
				});
				// The separator shows only under the last row. For example, with 3 notices
				// getCount is 4, so only position 3 gets it.
				if(position == (getCount()-1)){
					viewHolder.separatorLine.setVisibility(View.VISIBLE);
				}else{
					viewHolder.separatorLine.setVisibility(View.GONE);
				}
			}
			return view;
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.leftButton:
			// Hands the possibly refreshed detail back to the opening screen before closing; the
			// back key and onBackPressed do the same.
			if(from == 1){
				ActManageActivity.actDetailInfo = actDetailInfo;
			}else if(from == 2){
				ActTrackActivity.actDetailInfo = actDetailInfo;
			}
			finish();
			BaseApplication.getInstance().pushOutActivity(this);
			break;

		case R.id.rightButton:
			if(actDetailInfo != null){
				// The popup belongs to the header view. That view exists only after row 0 has been
				// drawn, which has happened whenever the detail is set.
				actDetailFirstView.showMorePopupWindow(rightButton);
			}
			break;
		case R.id.addTopic:
			if(actDetailInfo != null){
				// Posting is offered only when vstatus is 1. The activity id is passed as a string
				// with type 1.
				if(actDetailInfo.getVstatus() == 1){
					PostHelper.openPostDialog(this, actDetailInfo.getId()+"", 1);
				}
			}
			break;
		case R.id.applyButton:
			if(actDetailInfo != null){
				actDetailFirstView.applyButtonClick();
			}
			break;
		case R.id.addTopicLinearLayout_NormalMember:
			if(actDetailInfo != null){
				if(actDetailInfo.getVstatus() == 1){
					PostHelper.openPostDialog(this, actDetailInfo.getId()+"", 1);
				}
			}
			break;
		case R.id.inviteFriendsLinearLayout:
			if(actDetailInfo != null){
				actDetailFirstView.inviteFriendsClick();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(from == 1){
				ActManageActivity.actDetailInfo = actDetailInfo;
			}else if(from == 2){
				ActTrackActivity.actDetailInfo = actDetailInfo;
			}
			finish();
			BaseApplication.getInstance().pushOutActivity(this);
			return true;
		}
		// Only the back key is reported as handled; other keys get the default handling.
		return super.onKeyDown(keyCode, event);
	}
	@Override
	public void onBackPressed() {
		if(from == 1){
			ActManageActivity.actDetailInfo = actDetailInfo;
		}else if(from == 2){
			ActTrackActivity.actDetailInfo = actDetailInfo;
		}
		finish();
		BaseApplication.getInstance().pushOutActivity(this);
	};
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Bundle bundle = intent.getExtras();
		if (bundle != null) {
			ActDetailInfo actInfo = (ActDetailInfo) bundle.get("actinfo");
			if (actInfo != null) {
				actDetailInfo = actInfo;
				actDetailFirstView.InitInfo(actInfo);
			}
			//是否从评分页面返回
			boolean isComment = bundle.getBoolean("isComment", false);
			int myScore = bundle.getInt("myScore", 0);
			if(isComment){
				actDetailInfo.setFlagscore(1);
				// Adds this user's score and one scorer. For example, total 40 from 8 users with
				// myScore 5 becomes 45 from 9.
				actDetailInfo.setTotalscore(actDetailInfo.getTotalscore()+myScore);
				actDetailInfo.setScoreusernum(actDetailInfo.getScoreusernum()+1);
				actDetailFirstView.setRightButton(rightButton);
				actDetailFirstView.InitInfo(actDetailInfo);
			}
			String page = bundle.getString("page");
			// Returning from the member list reloads the detail and, if a passed-members list was
			// sent, redraws the header icons from it.
			if("ActMemberListActivity".equals(page)){
				reqActDetail(actDetailInfo.getId(),false);
				List<ActMember> listPassState = (List<ActMember>) bundle.getSerializable("listPassState");
				if (listPassState != null) {
					if(actDetailFirstView != null){
						actDetailFirstView.InitMemberIcon(listPassState);
					}
				}
			}
			//从签退页面返回
			boolean isCheckOut = bundle.getBoolean("isCheckOut", false);
			if(isCheckOut){
				// Status 2 is set locally so the header reflects the check-out without waiting for
				// a reload.
				actDetailInfo.setActstatus(2);
				actDetailFirstView.InitInfo(actDetailInfo);
			}
			
		}
	}
	

	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Canceled or failed results are ignored for every request code.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQ_CODE_CHECK_IN:
    				if(data != null && data.getExtras() != null){
						String  scanResult = data.getExtras().getString("result");
						actDetailFirstView.checkIn(actDetailInfo.getId(), scanResult);
					}
					break;
                case REQ_CODE_CHECK_OUT:
                	if(data != null && data.getExtras() != null){
						String  scanResult = data.getExtras().getString("result");
						actDetailFirstView.checkOut(actDetailInfo.getId(), scanResult);
					}
                	break;
                // Clearing the list and resetting mPages makes LoadActNotice read the cache again
                // and then request page 1.
                case 10:
                	if(actDetailInfo != null){
                    	mPages = 0;
                		cricleNoticeList.clear();
                    	LoadActNotice(actDetailInfo.getId());
                	}
                	break;
                case RequestCode_CircleNotice:
            		if(data != null){
    					CricleNotice mCricleNotice = (CricleNotice) data.getExtras().getSerializable("Notice_Key");
    					if(mCricleNotice != null){
    						if(cricleNoticeList != null){
    							for(CricleNotice cricleNotice:cricleNoticeList){
    								// Notices are matched by id; the loop stops at the first
    								// match.
    								if(mCricleNotice.getId() == cricleNotice.getId()){
    									cricleNotice.setCommsum(mCricleNotice.getCommsum());
    									cricleNotice.setFlagpraise(mCricleNotice.getFlagpraise());
    									cricleNotice.setPraisesum(mCricleNotice.getPraisesum());
    									break;
    								}
    							}
    							if(mAdapter != null)mAdapter.notifyDataSetChanged();
    						}
    					}
    				}
                	break;
            }
        }
	}
	
    /**
     * On status "1" the response becomes the current detail and is saved, the header is re-wired
     * and initView runs. Any other status is treated as a deleted activity: a toast shows, and the
     * page body and more button are hidden. The dialog and the refresh spinner are cleared on
     * every path.
     */
    public void reqActDetail(long actId,final boolean isShowDialog) {
		RequestHelper.getInstance().getActInfo(BaseApplication.getUserId_2(),
				BaseApplication.getInstance().getSessionKey(), actId,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
						super.onStart();
						if(isShowDialog){
							LoadDialog.showDialog(ActDetailActivity.this, "正在获取活动详情...");
						}
					}

					@Override
					public void onCancelled() {
						super.onCancelled();
						LoadDialog.dismissDialog();
						pullToRefreshListView.onRefreshComplete();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						LogUtils.i("ExceptionCode : " + error.getExceptionCode()
								+ "; msg : " + msg);
						LoadDialog.dismissDialog();
						pullToRefreshListView.onRefreshComplete();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseinfo) {
						LogUtils.i("reqActDetail : " + responseinfo.result);
						if (responseinfo != null
								&& !TextUtils.isEmpty(responseinfo.result)) {
							JsonResultActDetailInfo jsonResultActDetailInfo = JSON
									.parseObject(responseinfo.result,
											JsonResultActDetailInfo.class);
							if (jsonResultActDetailInfo.getStatus().equals("1")) {
								rootLinearLayout.setVisibility(View.VISIBLE);
								actDetailInfo = jsonResultActDetailInfo.getData();
								//保存或更新活动详情
								try {
									ActDetailInfo mActDetailInfo = (ActDetailInfo) BaseApplication.getDataBaseUtils().findFirst(
											Selector.from(ActDetailInfo.class).where("id", "=", actDetailInfo.getId()));
									if(mActDetailInfo != null){
										// Reuses the cached row's database id so saveOrUpdate
										// updates that row instead of adding a second row for the
										// same activity.
										actDetailInfo.setDatabaseId(mActDetailInfo.getDatabaseId());
									}
									BaseApplication.getDataBaseUtils().saveOrUpdate(actDetailInfo);
								} catch (DbException e) {
									e.printStackTrace();
								}
								
								if (actDetailFirstView != null) {
									actDetailFirstView.setInviteFriendsLinearLayout(inviteFriendsLinearLayout, inviteFriendsTextView, inviteFriendsImageView);
									actDetailFirstView.setApplyButton(applyButton);
									actDetailFirstView.setRightButton(rightButton);
									actDetailFirstView.InitInfo(actDetailInfo);
								}
								initView();
							}else{
								ToastHelper.makeTextShow(ActDetailActivity.this, "该活动已被删除", 0);
								rightButton.setVisibility(View.INVISIBLE);
								rootLinearLayout.setVisibility(View.INVISIBLE);
								if(actDetailFirstView != null)actDetailFirstView.HideOperation();
							}
						}
						pullToRefreshListView.onRefreshComplete();
						LoadDialog.dismissDialog();
					}
				});
	}

	/**
	 * Always requests page 1 of 10 users with audit type 1. The list is dropped if the header view
	 * has not been created yet.
	 */
	private void getMemberList(long actId) {//活动用户列表
		int pageid = 1;
		int auditType = 1;
		RequestHelper.getInstance().getlistActUser(BaseApplication.getUserId_2(),
				BaseApplication.getInstance().getSessionKey(),
				actId, auditType,pageid,10, new RequestCallBack<String>() {
					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onCancelled() {
						super.onCancelled();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						LogUtils.i("ExceptionCode : " + error.getExceptionCode()
								+ "; msg : " + msg);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseinfo) {
						LogUtils.i("getlistActUser : " + responseinfo.result);
						if (responseinfo != null
								&& !TextUtils.isEmpty(responseinfo.result)) {
							JsonResultActMember jsonResultActMember = JSON
									.parseObject(responseinfo.result,
											JsonResultActMember.class);
							if (jsonResultActMember.getStatus().equals("1")) {
								List<ActMember> list = jsonResultActMember.getData()
										.getData();
								if (actDetailFirstView != null) {
									actDetailFirstView.InitMemberIcon(list);
								}
							}
						}
					}
				});
	}

	List<CricleNotice> cricleNoticeList;
	/**
	 * Requests page mPages + 1. For example, with mPages 2 it asks for page 3 and sets mPages to 3
	 * on success. A non-empty page 1 replaces the list, later pages append, and an empty page
	 * leaves the list unchanged.
	 */
	public void listActNotice(long actId) {
		int pages = mPages + 1;

		RequestHelper.getInstance().listActNotice(
				BaseApplication.getUserId_2(),
				BaseApplication.getInstance().getSessionKey(), actId, pages,
				mPagesCount, new RequestCallBack<String>() {
					@Override
					public void onCancelled() {
						super.onCancelled();
						LoadDialog.dismissDialog();
						pullToRefreshListView.onRefreshComplete();
					}

					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						LoadDialog.dismissDialog();
						pullToRefreshListView.onRefreshComplete();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseinfo) {
						LogUtils.i("listActNotice : " + responseinfo.result);
						if (responseinfo != null
								&& !TextUtils.isEmpty(responseinfo.result)) {
							JsonActivityNotice jsonActivityNotice = JSON
									.parseObject(responseinfo.result, JsonActivityNotice.class);
							if (jsonActivityNotice.getStatus().equals("1")) {
								isLoadNotice  = true;
								ArrayList<CricleNotice> list = (ArrayList<CricleNotice>) jsonActivityNotice
										.getData().getData();
								if (list.size() > 0) {
									if (pages == 1) {
										cricleNoticeList.clear();
									}
									cricleNoticeList.addAll(list);
								}
								//保存
								if(pages == 1 && list.size() > 0){
									try {
										BaseApplication.getDataBaseUtils()
										.delete(CricleNotice.class, WhereBuilder.b("circleid", "=", actId));
										BaseApplication.getDataBaseUtils().saveAll(cricleNoticeList);
									} catch (DbException e) {
										e.printStackTrace();
									}
								}
								mAdapter.notifyDataSetChanged();
									
								// Counts the page even when it came back empty, so the next
								// pull-up asks for the page after it.
								mPages += 1;
								pullToRefreshListView.onRefreshComplete();
							} else if (jsonActivityNotice.getStatus()
									.equals("0")) {
								ToastHelper.makeTextShow(ActDetailActivity.this,
										jsonActivityNotice.getMessage(), Toast.LENGTH_SHORT);
							}
						}
						// Ends the refresh spinner on every success path, including a non-"1"
						// status or an empty body.
						pullToRefreshListView.onRefreshComplete();
					}
				});
	}
	
	/**
	 * 缓存
	 */
	private void LoadActNotice(long actId) {
		// The cache is read only when nothing is shown yet. The network request follows in every
		// case.
		if(cricleNoticeList.size() == 0){
			try {
				List<CricleNotice>  list = BaseApplication.getDataBaseUtils()
						.findAll(Selector.from(CricleNotice.class).where("circleid", "=", actId));
				if(list != null && list.size() > 0){
					cricleNoticeList.addAll(list);
					mAdapter.notifyDataSetChanged();
					pullToRefreshListView.onRefreshComplete();
				}
			} catch (DbException e) {
				e.printStackTrace();
			}
		}
		listActNotice(actId);
	}
	
	/**
	 * Returns false so the list still scrolls normally. A move more than 5 px from mLastY counts
	 * as a drag: for example, with mLastY 100, y 106 is downward and y 94 is upward. Values from
	 * 94 to 106 inclusive do nothing and leave the baseline unchanged.
	 */
	class MyOnTouchListener implements View.OnTouchListener {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			int action = event.getAction();
			switch (action & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				mLastY = event.getY();
				break;
			case MotionEvent.ACTION_UP:
				break;
			case MotionEvent.ACTION_CANCEL:
				break;
			case MotionEvent.ACTION_MOVE:
				final float y = event.getY();// current finger position
				if ((y > (mLastY + 5))) { // downward
					// direction, 5 for threshold control.
					if (isFirst) {
						isFirst = false;
						mLastY = y;
						break;
					}
					mHandler.removeMessages(0);
					mHandler.sendEmptyMessageDelayed(0, 100);
					if(actDetailInfo != null){
						// A downward drag shows the bar when posting is allowed (vstatus 1) and
						// hides it otherwise.
						if (actDetailInfo.getVstatus()==1) {// Visible
							if (addTopicLinearLayout.getVisibility() != View.VISIBLE) {
								addTopicLinearLayout.startAnimation(AnimationUtils.loadAnimation(ActDetailActivity.this,R.anim.from_bottom_in));
								addTopicLinearLayout.setVisibility(View.VISIBLE);
							}
						}else{
							if (addTopicLinearLayout.getVisibility() != View.GONE) {
								addTopicLinearLayout.startAnimation(AnimationUtils.loadAnimation(ActDetailActivity.this,R.anim.from_bottom_out));
								addTopicLinearLayout.setVisibility(View.GONE);
							}
						}
					}
					mLastY = y;
					break;
				} else if ((y + 5 < mLastY)) { // upward, 5 for threshold control.
					if (isFirst) {
						isFirst = false;
						mLastY = y;
						break;
					}
					mHandler.removeMessages(0);
					mHandler.sendEmptyMessageDelayed(0, 100);
					if(actDetailInfo != null){
						// An upward drag always hides the bar once the detail is known.
						if (addTopicLinearLayout.getVisibility() != View.GONE) {
							addTopicLinearLayout.startAnimation(AnimationUtils.loadAnimation(ActDetailActivity.this,R.anim.from_bottom_out));
							addTopicLinearLayout.setVisibility(View.GONE);
						}
					}
					mLastY = y;
				}
				break;
			}
			return false;
		}
	}
}
