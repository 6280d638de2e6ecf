/*
 * Shows a paged, pull-to-refresh list of either activities or circles found by a filtered search,
 * using extras from the launching Intent. onCreate reads the filter mode and kind, attaches one of
 * the two adapters and calls requestActivityBy, which picks one of four request methods. Each
 * request callback appends parsed rows to the shared list, takes the page number from the server
 * and posts a message to handler. The handler refreshes the adapter, or, on the last page, shows a
 * toast and limits pulling to pull-down. Pull-down resets to page 1 and clears the list before
 * requesting again; pull-up asks for the next page.
 */
package com.dorbelor.pm.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pelnodor.BaseApplication;
import com.pelnodor.hotbar.R;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.util.LogUtils;
import com.message.ui.activity.BaseActivity;
import com.message.ui.activity.CircleInfoActivity;
import com.message.ui.models.Circle;
import com.message.ui.models.JsonCircleList;
import com.message.ui.models.JsonResultCircleList;
import com.message.ui.utils.LoadDialog;
import com.message.ui.utils.RequestHelper;
import com.message.ui.view.ToastHelper;
import com.dorbelor.pm.model.ActDetailInfo;
import com.dorbelor.pm.model.JsonActDetailList;
import com.dorbelor.pm.model.JsonResultActDetailList;
import com.dorbelor.pm.views.adapter.CircleAdapter;
import com.dorbelor.pm.views.adapter.NewsActAdapter;

import java.util.ArrayList;

/**
 * 显示筛选的活动或圈子
 */
public class ResultOfSelectActActivity extends BaseActivity implements View.OnClickListener {
     private Button leftButton;
     private TextView topbar_title;
     private PullToRefreshListView mPullRefreshListview;
     private NewsActAdapter mActAdapter;
     private CircleAdapter mCircleAdapter;
     /**
      * Backing list for activity results, handed to NewsActAdapter in onCreate; the callbacks
      * append to it and handler passes it back to the adapter.
      */
     private ArrayList<ActDetailInfo> mNewsActs = new ArrayList<ActDetailInfo>();
     /**
      * Backing list for circle results, filled only by the circle name search and handed to
      * CircleAdapter.
      */
     private ArrayList<Circle> mCircles=new ArrayList<Circle>();
     /**
      * Starts at 1 and is raised by pull-up, but each successful response overwrites it with the
      * page the server reports, so the next pull-up continues from the server's value.
      */
     private int mPage = 1;//第几页
     private int mNumber = 10;//每页请求几条，默认10条
     /**
      * Any value other than 1, 2 or 3 makes requestActivityBy send no request at all.
      */
     private int selectAct; //筛选方式，1按时间，2按类别，3按名称
     private int mType; //选中的活动类别返回来值
     private String mName;//按名称查询的活动名或者圈子名字
     private Activity mActivity;
     /**
      * Decides which adapter is created, which title is shown and which detail screen an item
      * opens.
      */
     private boolean kindType;//是搜索的活动还是圈子，true是圈子;false是活动
     /**
      * Passed unchanged as the type argument of requestCircleByNameData.
      */
     private String type="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.result_select_activity_type_layout);
		
		// The Intent must carry these extras; a missing int key reads as 0 and a missing boolean
		// as false, so with no selectAct nothing is ever requested.
		Bundle bundle=getIntent().getExtras();
		selectAct=bundle.getInt("selectAct");
		mType=bundle.getInt("mType");
		mName=bundle.getString("mName");
		kindType=bundle.getBoolean("kindType");
	    mActivity = this;
	    leftButton = (Button) findViewById(R.id.leftButton);
	    topbar_title = (TextView) findViewById(com.ericssonlabs.R.id.topbar_title);
	    mPullRefreshListview = (PullToRefreshListView) findViewById(R.id.result_select_act_pull_refresh_listview);
	    if(kindType){
	    	topbar_title.setText("筛选出的圈子");
	    }else{
	    	topbar_title.setText("筛选出的活动");
	    }
	    
	    leftButton.setOnClickListener(this);
	    
	    ListView mListview = mPullRefreshListview.getRefreshableView();
		// When the list is empty, tapping this view retries the current search with the current
		// mPage.
		View emptyView = getLayoutInflater().inflate(R.layout.empty_view, null);
		mListview.setEmptyView(emptyView);
		emptyView.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				requestActivityBy();
			}
		});
		// Only one adapter is built, so the other stays null and any code using an adapter must
		// branch on kindType first.
		if(kindType){
			mCircleAdapter=new CircleAdapter(mActivity, mCircles);
			mListview.setAdapter(mCircleAdapter);
		}else{
			mActAdapter = new NewsActAdapter(mActivity, mNewsActs);
			mListview.setAdapter(mActAdapter);
		}
		mListview.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Reads the item through the adapter the ListView actually holds, rather than
				// indexing mNewsActs or mCircles directly, so the position always matches that
				// adapter.
				Object mInfo = ((Adapter) parent.getAdapter()).getItem(position);
				if(mInfo != null){
					Intent intent=new Intent();
					if(kindType){
						intent.setClass(mActivity, CircleInfoActivity.class);
						// Circles are opened by id only, while activities pass the whole
						// ActDetailInfo object as an extra.
						intent.putExtra("Circle_Id", (((Circle) mInfo).getId()));
					}else{
						intent.setClass(mActivity, ActInfoActivity.class);
				        intent.putExtra("actDetailInfo", (ActDetailInfo) mInfo);
				    }
					mActivity.startActivity(intent);
				    // Registers this screen with the application's activity tracking; the back
				    // button undoes it with pushOutActivity.
				    BaseApplication.getInstance().pushInActivity(ResultOfSelectActActivity.this);
				}
			}
		});
		mPullRefreshListview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>(){
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				LogUtils.e("onPullDownToRefresh");
				// Restores pull-up, which handler message 2 turns off once the last page has
				// arrived.
				mPullRefreshListview.setMode(PullToRefreshBase.Mode.BOTH);
				// Clearing the list before the request stops page 1 from being appended after old
				// rows; notifying right away empties the view while loading.
				mPage = 1;
				if(kindType){
					mCircles.clear();
					mCircleAdapter.notifyDataSetChanged();
				}else{
					mNewsActs.clear();
					mActAdapter.notifyDataSetChanged();
				}
				requestActivityBy();
			}
			
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				LogUtils.e("onPullUpToRefresh");
				// Asks for the next page; for example, with mPage 1 the request goes out for page
				// 2, and the reply then sets mPage to whatever page the server returns.
				mPage = mPage + 1;
				requestActivityBy();
			}
		});
		// The first page is loaded as soon as the screen is built.
		requestActivityBy();
	}
	
	/**
	 * Routes the search by selectAct: 1 to the time search and 2 to the type search, both with
	 * mType; 3 to the circle or activity name search by kindType, using mName. For example,
	 * selectAct 3 with kindType true calls requestCircleByNameData.
	 */
	private void requestActivityBy(){
		if(selectAct==1){
			requestActivityByTimeData(mType, mPage, mNumber);//根据活动时间查询
		}else if(selectAct==2){
			requestActivityByTypeData(mType, mPage, mNumber);//根据活动类型查询
		}else if(selectAct==3){
			if(kindType){//搜索的圈子
				requestCircleByNameData(type,mName, mPage, mNumber);
			}else{//搜索的是活动
				requestActivityByNameData(mName, mPage, mNumber);
			}
		}
    }

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		// Back finishes the screen and removes it from the application's activity tracking.
		case R.id.leftButton:
			finish();
			BaseApplication.getInstance().pushOutActivity(this);
			break;
		}
	}
	
	//根据活动时间查询
	private void requestActivityByTimeData(int type,int page,int number) {
        // Sends the user id, session key, mType and paging values; the callback below parses the
        // reply and reports to handler.
        RequestHelper.getInstance().getActListByTime(BaseApplication.getUserId_2(), 
        		BaseApplication.getInstance().getSessionKey(),type,page,number, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                super.onStart();
                // The blocking loading dialog appears only while the list is empty, so pull-up
                // paging loads without it.
                if (mActivity != null && !mActivity.isFinishing() && (mNewsActs == null || mNewsActs.size() < 1)) {
                    LoadDialog.showDialog(mActivity, "正在加载数据...");
                }
            }
            @Override
            public void onCancelled() {
                super.onCancelled();
                LoadDialog.dismissDialog();
            }
            @Override
            public void onFailure(HttpException error, String msg) {
            	LogUtils.i("ExceptionCode : " + error.getExceptionCode() + "; msg : " + msg);
                // On failure the dialog closes and the refresh spinner stops, but the list and
                // mPage stay as they were.
                LoadDialog.dismissDialog();
                mPullRefreshListview.onRefreshComplete();
            }
            @Override
            public void onSuccess(ResponseInfo<String> responseinfo) {
            	LogUtils.i("requestActivityByTimeData : " + responseinfo.result);
                // Only status "1" adds rows; status "0" just ends the refresh, and any other
                // status or empty body changes no data, though the dialog and spinner are still
                // closed below.
                if (responseinfo != null && !TextUtils.isEmpty(responseinfo.result)) {
                    JsonResultActDetailList jsonResultActDetailList = JSON.parseObject(responseinfo.result, JsonResultActDetailList.class);
                    if (jsonResultActDetailList != null && jsonResultActDetailList.getStatus().equals("1")) {
                    	JsonActDetailList mJsonActDetailList = jsonResultActDetailList.getData();
                        if (mJsonActDetailList != null) {
                        	ArrayList<ActDetailInfo> mActDetailInfoList = mJsonActDetailList.getData();
                        	// For example, a reply with page 2 and pagecount 2 appends its rows
                        	// and posts message 1, then also posts message 2 because 2 >= 2, so
                        	// the toast shows and pull-up is turned off.
                        	mPage = mJsonActDetailList.getPage();
                        	int Pagecount=mJsonActDetailList.getPagecount();
                            if (mActDetailInfoList != null && mActDetailInfoList.size() > 0) {
                                mNewsActs.addAll(mActDetailInfoList);
                                handler.sendEmptyMessage(1);
                            }
                            if (mPage >= Pagecount) {
                                handler.sendEmptyMessage(2);;
                            }
                        }else{
                        	// A reply with status "1" but no data object is treated as the end of
                        	// the results.
                        	handler.sendEmptyMessage(2);
                        }
                    }else if(jsonResultActDetailList != null && jsonResultActDetailList.getStatus().equals("0")){
                    	handler.sendEmptyMessage(0);
                    }
                }
                // Runs after every parsed or unparsed success, so the dialog and spinner never
                // stay open after a reply.
                LoadDialog.dismissDialog();
                mPullRefreshListview.onRefreshComplete();
            }
        });
    }
	//根据活动类型查询
	private void requestActivityByTypeData(int type,int page,int number) {
        // Same flow as the time search, but the server filters by activity type, using mType.
        RequestHelper.getInstance().getActListByType(BaseApplication.getUserId_2(), 
        		BaseApplication.getInstance().getSessionKey(),type,page,number, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                super.onStart();
                // Dialog only on an empty list, as in the time search.
                if (mActivity != null && !mActivity.isFinishing() && (mNewsActs == null || mNewsActs.size() < 1)) {
                    LoadDialog.showDialog(mActivity, "正在加载数据...");
                }
            }
            @Override
            public void onCancelled() {
                super.onCancelled();
                LoadDialog.dismissDialog();
            }
            @Override
            public void onFailure(HttpException error, String msg) {
            	LogUtils.i("ExceptionCode : " + error.getExceptionCode() + "; msg : " + msg);
                LoadDialog.dismissDialog();
                mPullRefreshListview.onRefreshComplete();
            }
            @Override
            public void onSuccess(ResponseInfo<String> responseinfo) {
            	LogUtils.i("requestActivityByTypeData : " + responseinfo.result);
                if (responseinfo != null && !TextUtils.isEmpty(responseinfo.result)) {
                    JsonResultActDetailList jsonResultActDetailList = JSON.parseObject(responseinfo.result, JsonResultActDetailList.class);
                    // Same status handling and paging as the time search: rows go into mNewsActs
                    // and mPage takes the server's page.
                    if (jsonResultActDetailList != null && jsonResultActDetailList.getStatus().equals("1")) {
                    	JsonActDetailList mJsonActDetailList = jsonResultActDetailList.getData();
                        if (mJsonActDetailList != null) {
                        	ArrayList<ActDetailInfo> mActDetailInfoList = mJsonActDetailList.getData();
                        	mPage = mJsonActDetailList.getPage();
                        	int Pagecount=mJsonActDetailList.getPagecount();
                            if (mActDetailInfoList != null && mActDetailInfoList.size() > 0) {
                                mNewsActs.addAll(mActDetailInfoList);
                                handler.sendEmptyMessage(1);
                            }
                            // Reaching or passing the server's page count disables further pull-up
                            // through message 2.
                            if (mPage >= Pagecount) {
                                handler.sendEmptyMessage(2);;
                            }
                        }else{
                        	handler.sendEmptyMessage(2);
                        }
                    }else if(jsonResultActDetailList != null && jsonResultActDetailList.getStatus().equals("0")){
                    	handler.sendEmptyMessage(0);
                    }
                }
                // Closing here matches onFailure and onCancelled, so every outcome ends the
                // refresh.
                LoadDialog.dismissDialog();
                mPullRefreshListview.onRefreshComplete();
            }
        });
    }
	//根据活动名称查询
	private void requestActivityByNameData(String name,int page,int number) {
        // Same flow as the other activity searches, sending the name typed by the user instead of
        // a type number.
        RequestHelper.getInstance().getActListByName(BaseApplication.getUserId_2(), 
        		BaseApplication.getInstance().getSessionKey(),name,page,number, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                super.onStart();
                if (mActivity != null && !mActivity.isFinishing() && (mNewsActs == null || mNewsActs.size() < 1)) {
                    LoadDialog.showDialog(mActivity, "正在加载数据...");
                }
            }
            @Override
            public void onCancelled() {
                super.onCancelled();
                LoadDialog.dismissDialog();
            }
            @Override
            public void onFailure(HttpException error, String msg) {
            	LogUtils.i("ExceptionCode : " + error.getExceptionCode() + "; msg : " + msg);
                LoadDialog.dismissDialog();
                mPullRefreshListview.onRefreshComplete();
            }
            @Override
            public void onSuccess(ResponseInfo<String> responseinfo) {
            	LogUtils.i("requestActivityByNameData : " + responseinfo.result);
                if (responseinfo != null && !TextUtils.isEmpty(responseinfo.result)) {
                    // The name search reply has the same shape as the time and type searches, so
                    // it parses into JsonResultActDetailList.
                    JsonResultActDetailList jsonResultActDetailList = JSON.parseObject(responseinfo.result, JsonResultActDetailList.class);
                    if (jsonResultActDetailList != null && jsonResultActDetailList.getStatus().equals("1")) {
                    	JsonActDetailList mJsonActDetailList = jsonResultActDetailList.getData();
                        if (mJsonActDetailList != null) {
                        	ArrayList<ActDetailInfo> mActDetailInfoList = mJsonActDetailList.getData();
                        	mPage = mJsonActDetailList.getPage();
                        	int Pagecount=mJsonActDetailList.getPagecount();
                            if (mActDetailInfoList != null && mActDetailInfoList.size() > 0) {
                                mNewsActs.addAll(mActDetailInfoList);
                                handler.sendEmptyMessage(1);
                            }
                            // Same end-of-data check as the other searches.
                            if (mPage >= Pagecount) {
                                handler.sendEmptyMessage(2);;
                            }
                        }else{
                        	handler.sendEmptyMessage(2);
                        }
                    }else if(jsonResultActDetailList != null && jsonResultActDetailList.getStatus().equals("0")){
                    	handler.sendEmptyMessage(0);
                    }
                }
                LoadDialog.dismissDialog();
                mPullRefreshListview.onRefreshComplete();
            }
        });
    }
	
	//通过搜索圈子名字查询圈子列表
	private void requestCircleByNameData(String type,String name,int page,int number) {
        // Circle search by name; it mirrors the activity searches but works on mCircles and
        // CircleAdapter.
        RequestHelper.getInstance().getCircleByName(BaseApplication.getUserId_2(), 
        		BaseApplication.getInstance().getSessionKey(),type,name,page,number, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                super.onStart();
                // Checks mCircles rather than mNewsActs, since circle results fill only that list.
                if (mActivity != null && !mActivity.isFinishing() && (mCircles == null || mCircles.size() < 1)) {
                    LoadDialog.showDialog(mActivity, "正在加载数据...");
                }
            }
            @Override
            public void onCancelled() {
                super.onCancelled();
                LoadDialog.dismissDialog();
            }
            @Override
            public void onFailure(HttpException error, String msg) {
            	LogUtils.i("ExceptionCode : " + error.getExceptionCode() + "; msg : " + msg);
                LoadDialog.dismissDialog();
                mPullRefreshListview.onRefreshComplete();
            }
            @Override
            public void onSuccess(ResponseInfo<String> responseinfo) {
            	LogUtils.i("requestCircleByNameData : " + responseinfo.result);
                if (responseinfo != null && !TextUtils.isEmpty(responseinfo.result)) {
                    // Parses the reply as a circle list envelope; status handling and paging match
                    // the activity searches.
                    JsonResultCircleList jsonResultCircleList = JSON.parseObject(responseinfo.result, JsonResultCircleList.class);
                    if (jsonResultCircleList != null && jsonResultCircleList.getStatus().equals("1")) {
                    	JsonCircleList mJsonCircleList = jsonResultCircleList.getData();
                        if (mJsonCircleList != null) {
                        	ArrayList<Circle> mCircleList = mJsonCircleList.getData();
                        	mPage = mJsonCircleList.getPage();
                        	int Pagecount=mJsonCircleList.getPagecount();
                            if (mCircleList != null && mCircleList.size() > 0) {
                                // Appends rather than replaces, so pages build up until pull-down
                                // clears mCircles.
                                mCircles.addAll(mCircleList);
                                handler.sendEmptyMessage(1);
                            }
                            // Same end-of-data rule: once mPage reaches pagecount, message 2 stops
                            // pull-up loading.
                            if (mPage >= Pagecount) {
                                handler.sendEmptyMessage(2);;
                            }
                        }else{
                        	handler.sendEmptyMessage(2);
                        }
                    }else if(jsonResultCircleList != null && jsonResultCircleList.getStatus().equals("0")){
                    	handler.sendEmptyMessage(0);
                    }
                }
                LoadDialog.dismissDialog();
                mPullRefreshListview.onRefreshComplete();
            }
        });
    }
	
	
	/**
	 * Receives messages posted by the four request callbacks: 0 ends the refresh only, 1 pushes
	 * the current list into the active adapter, and 2 reports that all data is loaded. A callback
	 * can post 1 and then 2; they are handled in that order.
	 */
	public Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what) {
	        case 0:
	        	mPullRefreshListview.onRefreshComplete();
	            break;
			// Hands the whole list to the active adapter again and redraws it, choosing by
			// kindType because the other adapter is null.
			case 1:
				mPullRefreshListview.onRefreshComplete();
				if(kindType){
					mCircleAdapter.updateData(mCircles);
					mCircleAdapter.notifyDataSetChanged();
				}else{
					mActAdapter.updateData(mNewsActs);
					mActAdapter.notifyDataSetChanged();
				}
				break;
			// Switching to PULL_FROM_START stops pull-up paging past the last page until a
			// pull-down restores BOTH mode.
			case 2:
				ToastHelper.makeTextShow(mActivity, "已加载完全部数据", 0);
				mPullRefreshListview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				mPullRefreshListview.onRefreshComplete();
				break;
			}
		}
	};
}
