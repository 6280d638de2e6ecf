/*
 * Shows the signed-in user's activities and votes as three horizontal strips: items the user
 * created, items the user joined, and recommended items that take the joined strip's place when
 * the user has joined nothing. On first view, cached rows are read from the local database, and
 * then page 1 of both lists is requested from the server. Pull-to-refresh and two broadcast
 * actions repeat only the network requests. Each network or database result replaces the shared
 * lists in place, rewrites the cache, and posts a message code to mHandler, which switches section
 * visibility and notifies the matching adapter. The created and joined caches share one
 * ActSimpleInfo table, split by whether ownerid equals the current user id.
 */
package com.dorbelor.pm.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.pelnodor.BaseApplication;
import com.pelnodor.hotbar.R;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.util.LogUtils;
import com.message.ui.activity.PostVoteActivity;
import com.message.ui.activity.VoteDetailActivity;
import com.message.ui.fragment.BaseFragment;
import com.message.ui.models.ActSimpleInfo;
import com.message.ui.utils.CommomUtils;
import com.message.ui.utils.ImageLoaderHelper;
import com.message.ui.utils.LoadDialog;
import com.message.ui.utils.RequestHelper;
import com.message.ui.utils.TextFontSizeUtil;
import com.message.ui.view.ToastHelper;
import com.message.ui.view.horizontalview.AdapterView;
import com.message.ui.view.horizontalview.HListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.dorbelor.pm.activity.ActDetailActivity;
import com.dorbelor.pm.activity.ActManageActivity;
import com.dorbelor.pm.activity.CreateActivityType;
import com.dorbelor.pm.model.ActAdv;
import com.dorbelor.pm.model.JsonActAdv;
import com.dorbelor.pm.model.JsonMyActInfoData;
import com.dorbelor.pm.model.JsonMyActInfoList;
import com.dorbelor.pm.model.JsonResultMyActInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 活动
 */
public class ActivityHomeFragment extends BaseFragment implements View.OnClickListener{
	
	/**
	 * Set in onAttach, so it is available in onViewCreated. It is used to register and unregister
	 * the receiver, inflate rows, read colours and build intents.
	 */
	Activity mActivity;
	LinearLayout createActivitie,createVote,my_create_LinearLayout,my_join_LinearLayout;
	MyBroadcastReciver myBroadcastReciver;
	PullToRefreshScrollView pull_refresh_scrollview;
	HListView my_create_ListView,my_join_ListView,recommend_ListView;
	MyListAdapter  my_create_adapter,my_join_adapter,recommend_adapter;
	TextView dotted_line,my_join_text,my_create_more,my_join_more;
	ImageView my_create_blue_arrow,my_join_arrow;
	Button rightButton;
	
	/**
	 * Both lists are filled from the database cache or the server and read by the adapters and
	 * click listeners by position. They are always cleared and refilled rather than reassigned, so
	 * the adapters keep seeing the same instances.
	 */
	List<ActSimpleInfo> my_createList = new ArrayList<ActSimpleInfo>();
	List<ActSimpleInfo> my_joinList = new ArrayList<ActSimpleInfo>();
	
	/**
	 * Recommended items, fetched only after the joined list comes back empty. They are converted
	 * row by row into ActSimpleInfo for display.
	 */
	private ArrayList<ActAdv> actAdvList = new ArrayList<ActAdv>();
	
    /**
     * Turns result codes from the loaders into view changes. 0 and 1 mean the created list is
     * empty or not empty, 2 means the joined list is empty, 3 means it is not empty, and 4 and 5
     * mean recommendations are empty or not empty. The loaders send codes instead of touching
     * views, and the messages run on the looper this Handler was bound to.
     */
    Handler mHandler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
            	// An empty created list hides the strip, its "more" link and its arrow, and shows
            	// the empty-state background instead.
            	case 0:
            		my_create_LinearLayout.setBackgroundResource(R.drawable.my_create_empty_bg);
            		my_create_more.setVisibility(View.GONE);
            		my_create_blue_arrow.setVisibility(View.GONE);
            		my_create_ListView.setVisibility(View.GONE);
            		my_create_adapter.notifyDataSetChanged();
            		break;
            	case 1:
            		my_create_LinearLayout.setBackgroundDrawable(null);
            		my_create_more.setVisibility(View.VISIBLE);
            		my_create_blue_arrow.setVisibility(View.VISIBLE);
            		my_create_ListView.setVisibility(View.VISIBLE);
            		my_create_adapter.notifyDataSetChanged();
            		break;
            	// The joined list came back empty from the server, so recommendations are fetched
            	// to fill that section.
            	case 2:
            		reqActDetail();
            		break;
            	// Restores the joined layout. Case 5 may have hidden my_join_ListView and
            	// relabelled the header before the user joined something.
            	case 3:
            		my_join_LinearLayout.setVisibility(View.VISIBLE);
            		my_join_ListView.setVisibility(View.VISIBLE);
            		recommend_ListView.setVisibility(View.GONE);
            		my_join_text.setText("我参与的");
            		my_join_more.setVisibility(View.VISIBLE);
            		my_join_arrow.setVisibility(View.VISIBLE);
            		my_join_adapter.notifyDataSetChanged();
            		break;
            	// No joined items and no recommendations, so the whole second section stays
            	// hidden.
            	case 4:
            		my_join_LinearLayout.setVisibility(View.GONE);
            		break;
            	// Reuses the joined section's header and container for recommendations, swapping
            	// which HListView is visible and hiding the "more" link that opens the joined
            	// manager.
            	case 5:
            		my_join_LinearLayout.setVisibility(View.VISIBLE);
            		my_join_ListView.setVisibility(View.GONE);
            		recommend_ListView.setVisibility(View.VISIBLE);
            		my_join_text.setText("活动推荐");
            		my_join_more.setVisibility(View.GONE);
            		my_join_arrow.setVisibility(View.GONE);
            		recommend_adapter.notifyDataSetChanged();
            		break;
            }
        }
    };
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Kept so that callbacks and adapters can reach the host activity through a field rather
		// than getActivity().
		mActivity = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_tab_activity_home_layout, container,false);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		Button leftButton = (Button) view.findViewById(R.id.leftButton);
		leftButton.setVisibility(View.INVISIBLE);
		// The right top-bar button opens the activity manager for created items. Its click is
		// handled in onClick.
		rightButton = (Button) view.findViewById(R.id.rightButton);
		rightButton.setVisibility(View.VISIBLE);
		rightButton.setBackgroundDrawable(null);
		rightButton.setText(R.string.manage);
		TextFontSizeUtil.getInstance().setButtonLayoutParams(rightButton, leftButton);
		TextView topbar_title = (TextView) view.findViewById(com.ericssonlabs.R.id.topbar_title);
		topbar_title.setText(R.string.tab_activities);
		
		createActivitie = (LinearLayout) view.findViewById(R.id.createActivitie);
		createVote = (LinearLayout) view.findViewById(R.id.createVote);
	
		pull_refresh_scrollview = (PullToRefreshScrollView) view.findViewById(R.id.pull_refresh_scrollview);
		// A pull refreshes from the network only. Both request callbacks call onRefreshComplete on
		// failure and after onSuccess, so the spinner stops whichever reply arrives first.
		pull_refresh_scrollview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				loadData(false);
			}
		});
		my_create_ListView = (HListView) view.findViewById(R.id.my_create_ListView);
		my_join_ListView = (HListView) view.findViewById(R.id.my_join_ListView);
		recommend_ListView = (HListView) view.findViewById(R.id.recommend_ListView);
		dotted_line = (TextView) view.findViewById(R.id.dotted_line);
		my_join_text = (TextView) view.findViewById(R.id.my_join_text);
		my_join_arrow = (ImageView) view.findViewById(R.id.my_join_arrow);
		my_create_more = (TextView) view.findViewById(R.id.my_create_more);
		my_join_more = (TextView) view.findViewById(R.id.my_join_more);
		my_create_blue_arrow = (ImageView) view.findViewById(R.id.my_create_blue_arrow);
		
		my_create_LinearLayout = (LinearLayout) view.findViewById(R.id.my_create_LinearLayout);
		my_join_LinearLayout = (LinearLayout) view.findViewById(R.id.my_join_LinearLayout);
		// Hidden until mHandler receives code 3 or 5. An empty cache therefore shows nothing here
		// until the server answers.
		my_join_LinearLayout.setVisibility(View.GONE);
		
		// These fields outlive the view, so the lists are emptied when the view is rebuilt before
		// new adapters bind to them.
		my_createList.clear();
		my_joinList.clear();
		actAdvList.clear();
		
		// The type argument picks the backing list: 1 is my_createList, 2 is my_joinList, and 3 is
		// actAdvList. The click listeners use the same codes.
		my_create_adapter = new MyListAdapter(1);
		my_join_adapter = new MyListAdapter(2);
		recommend_adapter = new MyListAdapter(3);
		
		my_create_ListView.setAdapter(my_create_adapter);
		my_join_ListView.setAdapter(my_join_adapter);
		recommend_ListView.setAdapter(recommend_adapter);
		
		my_create_ListView.setOnItemClickListener(new MyOnItemClickListener(1));
		my_join_ListView.setOnItemClickListener(new MyOnItemClickListener(2));
		recommend_ListView.setOnItemClickListener(new MyOnItemClickListener(3));
		
		rightButton.setOnClickListener(this);
		
		createActivitie.setOnClickListener(this);
		createVote.setOnClickListener(this);
		my_create_more.setOnClickListener(this);
		my_join_more.setOnClickListener(this);
		
		// Shows cached rows first and then starts both requests. The receiver is registered
		// afterwards, and only once per fragment instance, because the field survives view
		// recreation.
		loadData(true);
		if (myBroadcastReciver == null) {
		myBroadcastReciver = new MyBroadcastReciver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("NewCreateActAction");
        intentFilter.addAction("NewJoinActAction");
        mActivity.registerReceiver(myBroadcastReciver, intentFilter);
		}
	}

	/**
	 * With loLocalData true, the cache is read synchronously before the two requests. With it
	 * false, only the requests run. Both ask for page 1 with five items, which matches the
	 * five-item cap in getCount.
	 */
	private void loadData(boolean loLocalData) {
		if (loLocalData) {
			 readDataBase();
			 requestMyCreateAct(1, 5);
			 requestMyJoinAct(1, 5);
		}else{
			requestMyCreateAct(1, 5);
			requestMyJoinAct(1, 5);
		}
	}
	
	private void readDataBase() {
		try {
			// Rows whose ownerid equals the current user id count as created, and all other rows
			// count as joined. This is the same split the two requests use when they rewrite the
			// cache.
			List<ActSimpleInfo> dbCreateList = BaseApplication.getDataBaseUtils().findAll(Selector.from(ActSimpleInfo.class).where("ownerid", "=", Long.valueOf(BaseApplication.getUserId_2())));
			 List<ActSimpleInfo> dbJoinList = BaseApplication.getDataBaseUtils().findAll(Selector.from(ActSimpleInfo.class).where("ownerid", "<>", Long.valueOf(BaseApplication.getUserId_2())));
			 // A null query result leaves the in-memory list as it was instead of clearing it.
			 if (dbCreateList != null) {
				 my_createList.clear();
				 my_createList.addAll(dbCreateList);
			}
			 
			 if (dbJoinList != null) {
				 my_joinList.clear();
				 my_joinList.addAll(dbJoinList);
			}
			
			if (my_createList.size() == 0) {
				mHandler.sendEmptyMessage(0);
			}else{
				mHandler.sendEmptyMessage(1);
			}
			
			// An empty joined cache sends no message, so the joined section keeps its current
			// visibility until the network result arrives.
			if (my_joinList.size() == 0) {
			}else{
				mHandler.sendEmptyMessage(3);
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the single registration in onViewCreated.
		mActivity.unregisterReceiver(myBroadcastReciver);
	}
	
	/**
	 * Another screen can ask for a refresh: "NewCreateActAction" reloads only the created list and
	 * "NewJoinActAction" reloads only the joined list.
	 */
	private class MyBroadcastReciver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("NewCreateActAction")) {
				requestMyCreateAct(1, 5);
			}else if (action.equals("NewJoinActAction")) {
				requestMyJoinAct(1, 5);
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any screen started for a result with an OK reply triggers a reload from the database
		// cache only, with no network request.
		if (resultCode == Activity.RESULT_OK) {
			readDataBase();
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Opens the manager with type 1 for a result, so an OK return re-reads the cache through
		// onActivityResult.
		case R.id.rightButton:
			Intent intent = new Intent(getActivity(),ActManageActivity.class);
			intent.putExtra("type", 1);
			startActivityForResult(intent, 0);
			
			BaseApplication.getInstance().pushInActivity(getActivity());
			break;
		// Opens the screen for choosing what kind of activity to create, with no result expected.
		// New items reach this fragment through the broadcast instead.
		case R.id.createActivitie:
			Intent it = new Intent(mActivity, CreateActivityType.class);
			startActivity(it);
			BaseApplication.getInstance().pushOutActivity(mActivity);
			break;
		case R.id.createVote:
			Intent voteIntent = new Intent(mActivity, PostVoteActivity.class);
        	startActivity(voteIntent);
        	BaseApplication.getInstance().pushInActivity(mActivity);
			break;
		// Same destination and type as rightButton, but started without a result, so returning
		// does not re-read the cache.
		case R.id.my_create_more:
			Intent intent1 = new Intent(getActivity(),ActManageActivity.class);
			intent1.putExtra("type", 1);
			startActivity(intent1);
			
			BaseApplication.getInstance().pushInActivity(getActivity());
			break;
		// Type 0 opens the manager for joined items.
		case R.id.my_join_more:
			Intent intent2 = new Intent(getActivity(),ActManageActivity.class);
			intent2.putExtra("type", 0);
			startActivity(intent2);
			
			BaseApplication.getInstance().pushInActivity(getActivity());
			break;
		}
	}
	
	/**
	 * 请求我组织的活动列表
	 * @param pageno 第几页
	 * @param pagesize 每页多少
	 */
	private void requestMyCreateAct(int pageno , int pagesize) {
		// The 0 and the paging values are passed to RequestHelper unchanged. The response status
		// "1" means success, while "0" carries a message that is shown as a toast.
		RequestHelper.getInstance().listMycreateActivity(BaseApplication.getUserId_2(), BaseApplication.getInstance().getSessionKey(), 0 , pageno, pagesize, new RequestCallBack<String>() {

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
				pull_refresh_scrollview.onRefreshComplete();
				LoadDialog.dismissDialog();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseinfo) {
				LogUtils.i("listMyCreateActivity : " + responseinfo.result);
				JsonResultMyActInfo jsonResultMyActInfo;
				// An empty or missing body skips parsing but still reaches onRefreshComplete
				// below. Any parse or runtime exception is swallowed in the same way.
				if (responseinfo != null && !TextUtils.isEmpty(responseinfo.result)) {
					try {
						jsonResultMyActInfo = JSON.parseObject(responseinfo.result,JsonResultMyActInfo.class);
						if (jsonResultMyActInfo != null && jsonResultMyActInfo.getStatus().equals("1")) {
							JsonMyActInfoData jsonMyActInfoData = jsonResultMyActInfo.getData();
							if (jsonMyActInfoData != null) {
								// If the payload has no data object, my_createList is not cleared.
								// Its previous contents are then written back to the cache and
								// displayed again.
								if (jsonMyActInfoData.getData() != null) {
									my_createList.clear();
									JsonMyActInfoList jsonMyActInfoList = jsonMyActInfoData.getData();
									// The three groups are appended in a fixed order: newacts,
									// then notacts, then oldacts. For example, 2 new, 1 not and 4
									// old items give 7 entries, and getCount shows the first 5.
									if (jsonMyActInfoList.getNewacts() != null && jsonMyActInfoList.getNewacts().size() > 0) {
										my_createList.addAll(jsonMyActInfoList.getNewacts());
									}
									if (jsonMyActInfoList.getNotacts() != null && jsonMyActInfoList.getNotacts().size() > 0) {
										my_createList.addAll(jsonMyActInfoList.getNotacts());
									}
									if (jsonMyActInfoList.getOldacts() != null && jsonMyActInfoList.getOldacts().size() > 0) {
										my_createList.addAll(jsonMyActInfoList.getOldacts());
									}
								}
							}
								
							try {
								// Replaces only the current user's created rows, leaving the
								// joined rows in the shared table untouched. It runs even when the
								// list is empty, so that case clears them.
								BaseApplication.getDataBaseUtils().delete(ActSimpleInfo.class, WhereBuilder.b("ownerid", "=", Long.valueOf(BaseApplication.getUserId_2())));
								BaseApplication.getDataBaseUtils().saveAll(my_createList);
							} catch (DbException e) {
								e.printStackTrace();
							}
							
							// Sends code 0 or 1 so that the handler shows the empty background or
							// the strip.
							if (my_createList.size() == 0) {
								mHandler.sendEmptyMessage(0);
							}else{
								mHandler.sendEmptyMessage(1);
							}
						}else if (jsonResultMyActInfo.getStatus().equals("0")) {
							// Any other status value leaves the list and views unchanged.
							ToastHelper.makeTextShow(getActivity(), jsonResultMyActInfo.getMessage(), Toast.LENGTH_SHORT);
						}
					} catch (Exception e) {
					}
				}
				// Runs after every onSuccess path, including a failed parse.
				pull_refresh_scrollview.onRefreshComplete();
				LoadDialog.dismissDialog();
			}
		});
	}
	
	/**
	 * 请求我参与的活动列表
	 * @param pageno 第几页
	 * @param pagesize 每页多少
	 */
	private void requestMyJoinAct(int pageno , int pagesize) {
		// The user id is passed both as the caller and as the subject of the query, with the
		// constant 1 forwarded as is. The response shape and status handling match
		// requestMyCreateAct.
		RequestHelper.getInstance().listMyJoinActivity(BaseApplication.getUserId_2(), BaseApplication.getInstance().getSessionKey(), BaseApplication.getUserId_2(), 1, pageno, pagesize, new RequestCallBack<String>() {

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
				pull_refresh_scrollview.onRefreshComplete();
				LoadDialog.dismissDialog();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseinfo) {
				LogUtils.i("listMyJoinActivity : " + responseinfo.result);
				JsonResultMyActInfo jsonResultMyActInfo;
				if (responseinfo != null && !TextUtils.isEmpty(responseinfo.result)) {
					try {
						jsonResultMyActInfo = JSON.parseObject(responseinfo.result,JsonResultMyActInfo.class);
						if (jsonResultMyActInfo != null && jsonResultMyActInfo.getStatus().equals("1")) {
							JsonMyActInfoData jsonMyActInfoData = jsonResultMyActInfo.getData();
							if (jsonMyActInfoData != null) {
								if (jsonMyActInfoData.getData() != null) {
									// Cleared only when the payload has a data object, just as in
									// requestMyCreateAct.
									my_joinList.clear();
									JsonMyActInfoList jsonMyActInfoList = jsonMyActInfoData.getData();
									if (jsonMyActInfoList.getNewacts() != null && jsonMyActInfoList.getNewacts().size() > 0) {
										my_joinList.addAll(jsonMyActInfoList.getNewacts());
									}
									if (jsonMyActInfoList.getNotacts() != null && jsonMyActInfoList.getNotacts().size() > 0) {
										my_joinList.addAll(jsonMyActInfoList.getNotacts());
									}
									if (jsonMyActInfoList.getOldacts() != null && jsonMyActInfoList.getOldacts().size() > 0) {
										my_joinList.addAll(jsonMyActInfoList.getOldacts());
									}
								}
							}
								
							// An empty joined list leaves the cached joined rows in the database
							// and asks the handler to fetch recommendations.
							if (my_joinList.size() == 0) {
								mHandler.sendEmptyMessage(2);
							}else{
								try {
									// Deletes every row not owned by the current user and then
									// saves the new joined list. This keeps the created rows and
									// replaces the joined ones.
									BaseApplication.getDataBaseUtils().delete(ActSimpleInfo.class, WhereBuilder.b("ownerid", "<>", Long.valueOf(BaseApplication.getUserId_2())));
									BaseApplication.getDataBaseUtils().saveAll(my_joinList);
								} catch (DbException e) {
									e.printStackTrace();
								}
								
								// Code 3 shows the joined strip and hides the recommendation
								// strip.
								mHandler.sendEmptyMessage(3);
							}
						}else if (jsonResultMyActInfo.getStatus().equals("0")) {
							ToastHelper.makeTextShow(getActivity(), jsonResultMyActInfo.getMessage(), Toast.LENGTH_SHORT);
						}
					} catch (Exception e) {
					}
				}
				pull_refresh_scrollview.onRefreshComplete();
				LoadDialog.dismissDialog();
			}
		});
	}
	
	public void reqActDetail() {
		// Called only through handler code 2. This callback neither stops the pull-to-refresh
		// spinner nor hides the section on failure.
		RequestHelper.getInstance().getActAdvert(BaseApplication.getUserId_2(), BaseApplication.getInstance().getSessionKey(), 5, new RequestCallBack<String>() {

			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onCancelled() {
				super.onCancelled();
				// Only cancellation dismisses the dialog here. Success and failure leave it alone.
				LoadDialog.dismissDialog();
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// A failure only logs, so the joined section keeps whatever visibility it had.
				LogUtils.i("ExceptionCode : " + error.getExceptionCode() + "; msg : " + msg);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseinfo) {
				LogUtils.i("recommend : " + responseinfo.result);
				JsonActAdv jsonActAdv;

				if (responseinfo != null && !TextUtils.isEmpty(responseinfo.result)) {
					try {
						jsonActAdv = JSON.parseObject(responseinfo.result,JsonActAdv.class);
						if (jsonActAdv.getStatus().equals("1")) {
							
							List<ActAdv> list = jsonActAdv.getData();
							try {
								// The whole ActAdv table is replaced with the latest response,
								// since recommendations are not split per user.
								BaseApplication.getDataBaseUtils().deleteAll(ActAdv.class);
								BaseApplication.getDataBaseUtils().saveAll(list);
							} catch (DbException e) {
								e.printStackTrace();
							}
							
							actAdvList.clear();
							actAdvList.addAll(list);
							
							// Code 4 hides the joined section entirely, and code 5 shows the
							// recommendation strip inside it.
							if (actAdvList.size() == 0) {
								mHandler.sendEmptyMessage(4);
							} else {
								mHandler.sendEmptyMessage(5);
							}
							
						} else if (jsonActAdv.getStatus().equals("0")) {
							ToastHelper.makeTextShow(mActivity, jsonActAdv.getMessage(), Toast.LENGTH_SHORT);
						}
					} catch (Exception e) {
					}
				}
			}
		});
	}
	
	/**
	 * One adapter class serves all three strips and chooses its list and status rules by type.
	 * Only the type field is stored; the lists are read from the fragment each time.
	 */
	class MyListAdapter extends BaseAdapter{

		int type;
		
		public MyListAdapter(int type) {
			this.type = type;
		}
		
		@Override
		public int getCount() {
			// Caps each strip at five items. For example, a list of 8 gives 5, a list of 3 gives
			// 3, and an empty list gives 0.
			int ret = 5;
			if(type == 1){
				ret = ret > my_createList.size() ? my_createList.size() : ret;
			}else if(type == 2){
				ret = ret > my_joinList.size() ? my_joinList.size() : ret;
			}else{
				ret = ret > actAdvList.size() ? actAdvList.size() : ret;
			}
			
			return ret;
		}

		@Override
		public Object getItem(int position) {
			// Returns no item, which is why the click listeners index the fragment's lists
			// directly by position.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Each row is read as an ActSimpleInfo. For type 3, the ActAdv fields are copied into
			// a fresh object so that the shared display code below can handle it.
			ActSimpleInfo actSimpleInfon = null;
			if(type == 1){
				actSimpleInfon = my_createList.get(position); 
			}else if(type == 2){
				actSimpleInfon = my_joinList.get(position); 
			}else{
				ActAdv temp = actAdvList.get(position);
				actSimpleInfon = new ActSimpleInfo();
				actSimpleInfon.setType(temp.getType());
				actSimpleInfon.setActpic(temp.getActpic());
				// The advert's objid becomes the id, which matches the id the click listener sends
				// to the detail screens.
				actSimpleInfon.setId(temp.getObjid());
				actSimpleInfon.setActname(temp.getActname());
				actSimpleInfon.setActsum(temp.getActsum());
				actSimpleInfon.setActstatus(temp.getActstatus());
			}
			
			ViewHolder holder = null;
			// Standard holder reuse: the child lookups run only when a new row is inflated, and
			// recycled rows fetch them back from the tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mActivity).inflate(R.layout.act_home_item, parent,false);
				holder.act_pic = (ImageView) convertView.findViewById(R.id.act_pic);
				holder.act_name = (TextView) convertView.findViewById(R.id.act_name);
				holder.act_number = (TextView) convertView.findViewById(R.id.act_number);
				holder.act_number_text = (TextView) convertView.findViewById(R.id.act_number_text);
				holder.act_state = (TextView) convertView.findViewById(R.id.act_state);
				
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.act_name.setText(actSimpleInfon.getActname());
			holder.act_number.setText(actSimpleInfon.getActsum() + "");
			
			// The fallback image depends on the item's acttype and is used both when no picture is
			// given and when loading fails.
			int defaultImageId = CommomUtils.getActivityDefaultImageResource(actSimpleInfon.getActtype());
			
			// Type 1 marks an activity: it shows a registration count and loads a picture. Any
			// other type is treated as a vote with a fixed image.
			if (actSimpleInfon.getType() == 1) {
				holder.act_number_text.setText("人报名");
				if (actSimpleInfon != null && !TextUtils.isEmpty(actSimpleInfon.getActpic())) {
					// Actpic may hold several comma-separated URLs, and only the first is shown.
					// For example, "a.jpg,b.jpg" loads "a.jpg".
					String actPic = actSimpleInfon.getActpic().split(",")[0];
					ImageLoader.getInstance().displayImage(actPic, holder.act_pic, ImageLoaderHelper.getDisplayImageOptions(defaultImageId), new SimpleImageLoadingListener(){
						// The loaded bitmap is moved to the background and the foreground image is
						// cleared. Every branch thus draws through the background, matching the
						// default-image paths.
						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
							BitmapDrawable drawable = new BitmapDrawable(loadedImage);
							((ImageView)view).setBackgroundDrawable(drawable);
						    //将图片显示设置为空
							((ImageView)view).setImageBitmap(null);
						}

						@Override
						public void onLoadingFailed(String url, View view, FailReason arg2) {
							if (view != null) {
								((ImageView)view).setBackgroundResource(defaultImageId);
							}
						}
					});
				} else {
					// The foreground is cleared here too, so a recycled row does not show a
					// previous picture over the default.
					holder.act_pic.setBackgroundResource(defaultImageId);
					holder.act_pic.setImageBitmap(null);
				}
				
			} else {//是投票
				// The vote branch sets only the background and leaves the foreground image as it
				// is.
				holder.act_number_text.setText("人投票");
				holder.act_pic.setBackgroundResource(R.drawable.ic_default_vote);
			}
			
			// For created items, the review state (vstatus 0 means pending, -1 means rejected)
			// takes priority. Actstatus 0, 1 or 2 (not started, in progress, ended) applies only
			// when neither review case matches. Any other value leaves the label as it was.
			if(type == 1){//我创建的
				if (actSimpleInfon.getVstatus() == 0) {
					holder.act_state.setText("待审核");
					holder.act_state.setTextColor(mActivity.getResources().getColor(R.color.act_status_wait_audit));
					
				} else if (actSimpleInfon.getVstatus() == -1) {
					holder.act_state.setText("不通过");
					holder.act_state.setTextColor(mActivity.getResources().getColor(R.color.act_status_audit_no_pass));
					
				}else if (actSimpleInfon.getActstatus() == 0) {
					holder.act_state.setText("未开始");
					holder.act_state.setTextColor(mActivity.getResources().getColor(R.color.act_status_no_start));
					
				} else if (actSimpleInfon.getActstatus() == 1) {
					holder.act_state.setText("进行中");
					holder.act_state.setTextColor(mActivity.getResources().getColor(R.color.act_status_on_going));
					
				} else if (actSimpleInfon.getActstatus() == 2) {
					holder.act_state.setText("已结束");
					holder.act_state.setTextColor(mActivity.getResources().getColor(R.color.act_status_has_end));
					
				}
			}else if(type == 2){//我参与的
				// For a joined activity, the registration state decides the label: -1 rejected, 0
				// pending, 2 blacklisted. Only 1, meaning accepted, falls through to the actstatus
				// labels.
				if (actSimpleInfon.getType() == 1) {//活动
					if (actSimpleInfon.getReg_pass_status() == -1) {
						holder.act_state.setText("不通过");
						holder.act_state.setTextColor(mActivity.getResources().getColor(R.color.act_status_audit_no_pass));
						
					} else if (actSimpleInfon.getReg_pass_status() == 0) {
						holder.act_state.setText("待审核");
						holder.act_state.setTextColor(mActivity.getResources().getColor(R.color.act_status_wait_audit));
						
					} else if (actSimpleInfon.getReg_pass_status() == 2) {
						holder.act_state.setText("黑名单");
						holder.act_state.setTextColor(mActivity.getResources().getColor(R.color.act_status_has_cancel));
						
					} else if (actSimpleInfon.getReg_pass_status() == 1) {
						if (actSimpleInfon.getActstatus() == 0) {
							holder.act_state.setText("未开始");
							holder.act_state.setTextColor(mActivity.getResources().getColor(R.color.act_status_no_start));
							
						} else if (actSimpleInfon.getActstatus() == 1) {
							holder.act_state.setText("进行中");
							holder.act_state.setTextColor(mActivity.getResources().getColor(R.color.act_status_on_going));
							
						} else if (actSimpleInfon.getActstatus() == 2) {
							holder.act_state.setText("已结束");
							holder.act_state.setTextColor(mActivity.getResources().getColor(R.color.act_status_has_end));
							
						}
					}
				}else if (actSimpleInfon.getType() == 2) {//投票
					if (actSimpleInfon.getActstatus() == 0) {
						holder.act_state.setText("未开始");
						holder.act_state.setTextColor(mActivity.getResources().getColor(R.color.act_status_no_start));
						
					} else if (actSimpleInfon.getActstatus() == 1) {
						holder.act_state.setText("进行中");
						holder.act_state.setTextColor(mActivity.getResources().getColor(R.color.act_status_on_going));
						
					} else if (actSimpleInfon.getActstatus() == 2) {
						holder.act_state.setText("已结束");
						holder.act_state.setTextColor(mActivity.getResources().getColor(R.color.act_status_has_end));
						
					}
				}
			}else{
				// Recommendations show only actstatus, with the same three labels and colours as
				// the other strips.
				if (actSimpleInfon.getActstatus() == 0) {
					holder.act_state.setText("未开始");
					holder.act_state.setTextColor(mActivity.getResources().getColor(R.color.act_status_no_start));
					
				} else if (actSimpleInfon.getActstatus() == 1) {
					holder.act_state.setText("进行中");
					holder.act_state.setTextColor(mActivity.getResources().getColor(R.color.act_status_on_going));
					
				} else if (actSimpleInfon.getActstatus() == 2) {
					holder.act_state.setText("已结束");
					holder.act_state.setTextColor(mActivity.getResources().getColor(R.color.act_status_has_end));
				}
			}
			return convertView;
		}
	}
	
	/**
	 * Holds the row's child views so getView does not repeat findViewById on recycled rows.
	 */
	class ViewHolder {
		ImageView act_pic;
		TextView act_name,act_number,act_number_text,act_state;
	}
	
	/**
	 * The type uses the same 1/2/3 codes as MyListAdapter, and position indexes the matching list
	 * directly.
	 */
	class MyOnItemClickListener implements AdapterView.OnItemClickListener {
    	private int type;
    	
		public MyOnItemClickListener(int type) {
			this.type = type;
		}
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
			if(type == 1 || type ==2){
				ActSimpleInfo actSimpleInfon = null;
				if(type == 1){
					actSimpleInfon = my_createList.get(position); 
				}else if(type == 2){
					actSimpleInfon = my_joinList.get(position); 
				}
				// Type 1 opens the activity detail screen with "actid". Any other type opens the
				// vote detail screen with "Vote_Id".
				if (actSimpleInfon.getType() == 1) {
	                Intent intent = new Intent(mActivity, ActDetailActivity.class);
	                intent.putExtra("actid", actSimpleInfon.getId());
	    			startActivity(intent);
	    			BaseApplication.getInstance().pushInActivity(mActivity);
				} else {
					Intent intent = new Intent(mActivity,VoteDetailActivity.class);
					intent.putExtra("Vote_Id", actSimpleInfon.getId());
					// The vote detail is started for a result, so an OK reply re-reads the
					// database cache through onActivityResult.
					startActivityForResult(intent, 0);
					BaseApplication.getInstance().pushInActivity(mActivity);
				}
			}else{
				// Recommendations are opened by objid, the same value getView copied into the
				// row's id.
				ActAdv actAdv = actAdvList.get(position);
                if (actAdv.getType() == 1) {
                    Intent intent = new Intent(mActivity, ActDetailActivity.class);
                    intent.putExtra("actid", actAdv.getObjid());
                    startActivity(intent);
                    BaseApplication.getInstance().pushInActivity(mActivity);
                }else{
                	// Unlike votes from the user's own strips, a recommended vote is started
                	// without a result, so returning does not re-read the cache.
                	Intent intent = new Intent(mActivity, VoteDetailActivity.class);
                	intent.putExtra("Vote_Id", actAdv.getObjid());
                	startActivity(intent);
                	BaseApplication.getInstance().pushInActivity(mActivity);
                }
			}
		}
    }
}
