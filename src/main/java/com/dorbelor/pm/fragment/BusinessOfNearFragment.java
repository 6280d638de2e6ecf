/*
 * Lists shops near the device: it asks LocationUtil for a fix, turns it into coordinates, requests
 * nearby shops and appends them to an adapter, opening a shop's details on tap. Control runs
 * onActivityCreated, initData(), onReceived, handler case 0, initData("0", false), reqNearlyData,
 * then handler case 1. initData(typeId, true) instead pages through shops of one type with
 * reqNormalData, which the pull listener also calls. Request callbacks hand results to the views
 * by posting to handler, whose case 2 ends the refresh and closes the load dialog.
 */
package com.dorbelor.pm.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.baidu.location.BDLocation;
import com.gau.utils.net.IConnectListener;
import com.gau.utils.net.request.THttpRequest;
import com.gau.utils.net.response.IResponse;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pelnodor.BaseApplication;
import com.pelnodor.hotbar.R;
import com.lidroid.xutils.util.LogUtils;
import com.message.ui.utils.LoadDialog;
import com.dorbelor.pm.activity.ShopDetailActivity;
import com.dorbelor.pm.http.HttpAdapter;
import com.dorbelor.pm.http.HttpDataPaser;
import com.dorbelor.pm.http.reqbean.RqShoplistInfo;
import com.dorbelor.pm.model.ShopInfo;
import com.dorbelor.pm.utils.LocationUtil;
import com.dorbelor.pm.views.adapter.ShopBusinessAdapter;

import java.util.ArrayList;

import org.json.JSONObject;

public class BusinessOfNearFragment extends Fragment implements LocationUtil.onLocRecvListener{

	public Activity mActivity;
	
	private PullToRefreshListView mPullRefreshListview;
	
	private ShopBusinessAdapter mAdapter;
	
	private ArrayList<ShopInfo> mDataList;
	
	private LocationUtil mLocUtil;
	
	private int mPages;//总页数
	
	/**
	 * Set to 0 by initData, so the first reqNormalData asks for page 1; compared with mPages to
	 * stop paging.
	 */
	private int mPageId;//当前页数索引
	
	private String mTypeId;
	
	/**
	 * Filled by setLocation from handler case 0 before reqNearlyData sends them.
	 */
	private String mLongitude, mLatitude;
	
	/**
	 * Picks type paging (true) or the nearby query (false) in initData(String, boolean).
	 */
	private boolean mIsNormal;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		LogUtils.e("onAttach");
		mActivity = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_unionbusiness_layout,
				container, false);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		LogUtils.e("onViewCreated");
		super.onViewCreated(view, savedInstanceState);
		mPullRefreshListview = (PullToRefreshListView) view.findViewById(R.id.pull_refresh_listview);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		ListView mListview = mPullRefreshListview.getRefreshableView();
		mListview.setEmptyView(getView().findViewById(R.id.empty));
		mAdapter = new ShopBusinessAdapter(mActivity);
		mListview.setAdapter(mAdapter);
		mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				ShopInfo info = (ShopInfo) ((Adapter) parent.getAdapter()).getItem(position);
				if (info != null) {
					Intent intent = new Intent(mActivity, ShopDetailActivity.class);
					intent.putExtra("shopinfo", info);
					mActivity.startActivity(intent);
					BaseApplication.getInstance().pushInActivity(mActivity);
				}
			}
		});
		mPullRefreshListview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				reqNormalData();
			}
		});
		initData();
	}
	
	 public void initData() 
	 {
		// The first call creates LocationUtil with this fragment as listener; later calls pause
		// and restart location on the existing instance.
		if (mLocUtil == null) {
			mLocUtil = new LocationUtil(mActivity, this);
		} else {
			mLocUtil.pauseLoc();
			mLocUtil.reLocation();
		}
	 }
	 
	 @Override
	 public void onReceived(BDLocation location, int errorCode) 
	 {
		// The toast only reports the kind of fix; whatever the type, the location is posted as
		// code 0 so handler case 0 starts the nearby request.
		Message msg = new Message();
		if (location.getLocType() == BDLocation.TypeGpsLocation){//GPS定位结果
			 Toast.makeText(mActivity,
					"经纬度： "+location.getLongitude()+" , "+location.getLatitude(),
					800) .show();
	     }
		 else if (location.getLocType() == BDLocation.TypeNetWorkLocation)
		 {//网络定位结果
		     //网络定位结果，网络定位结果包含定位时的地址描述
			Toast.makeText(mActivity, "当前位置："+location.getAddrStr(), 800) .show();
		 }
		 else 
		 {
			 Toast.makeText(mActivity, "定位失败", 800).show();
		 }
		 msg.what = 0;
		 msg.obj = location;
		 handler.sendMessage(msg);
	  }
	 
	 
	public void setLocation(String longitude,String latitude)
	{
		this.mLongitude = longitude;
		this.mLatitude = latitude;
	}
	
	public void initData(String typeId, boolean isNormal)
	{
		this.mIsNormal = isNormal;
		this.mTypeId = typeId;
		// Resets the list and paging so a new type or mode starts empty: with mPages 1 and mPageId
		// 0 the first reqNormalData passes its guard and asks for page 1.
		mDataList = new ArrayList<ShopInfo>();
		mPages = 1;
		mPageId = 0;
		if(mIsNormal)
		{
			reqNormalData();
		}
		else
		{
			reqNearlyData();
			// Nearby results come from one request, so pulling is switched off in this mode.
			mPullRefreshListview.setMode(PullToRefreshBase.Mode.DISABLED);
		}
	}
	
	private void reqNormalData()
	{
		// Stops once the last known page is loaded, e.g. mPageId 3 with mPages 3, and posts 2 only
		// to end the pull animation and close any dialog.
		if (mPageId >= mPages) 
		{
			Toast.makeText(mActivity, "没有更多数据！", Toast.LENGTH_SHORT).show();
			handler.sendEmptyMessage(2);
			return;
		}
		
		LoadDialog.showDialog(mActivity, "努力加载中...");
		HttpAdapter httpAdapter = new HttpAdapter(mActivity, new IConnectListener() {

			@Override
			public void onException(THttpRequest arg0, int arg1) {
				handler.sendEmptyMessage(2);
			}

			@Override
			public void onFinish(THttpRequest arg0, IResponse arg1) 
			{
				// Posted first, so the refresh ends and the dialog closes whatever the response
				// holds.
				handler.sendEmptyMessage(2);
				// 响应类型 2 为 JSONObject
				if (arg1 != null && arg1.getResponseType() == 2) 
				{
					JSONObject json = (JSONObject)arg1.getResponse();
					RqShoplistInfo rsTrainInfo = JSON.parseObject(json.toString(), RqShoplistInfo.class);
					// Accepts only a page newer than the last one merged, so a repeated or late
					// response adds no rows; e.g. mPageId 1 and a response with pageid 2, pages 5
					// set mPageId 2, mPages 5 and post the dealers.
					if(rsTrainInfo.pageid > mPageId)
					{
						mPages = rsTrainInfo.pages;
						mPageId = rsTrainInfo.pageid;
						Message msg = new Message();
						msg.what = 1;
						msg.obj = rsTrainInfo.dealers;
						handler.sendMessage(msg);
					}
				}
			}

			@Override
			public void onStart(THttpRequest arg0) {
			}
		});
		// Asks for the page after the last merged one; mPageId moves only when that response is
		// accepted.
		httpAdapter.reqShopListByType(mTypeId, mPageId+1);
	}
	
	private void reqNearlyData()
	{
		HttpAdapter httpAdapter = new HttpAdapter(mActivity, new IConnectListener() {

			@Override
			public void onException(THttpRequest arg0, int arg1) {
			}

			@Override
			public void onFinish(THttpRequest arg0, IResponse arg1) {
				if (arg1 != null
						&& arg1.getResponseType() == 2) {
					JSONObject json = (JSONObject) arg1.getResponse();
					ArrayList<ShopInfo> newsList = HttpDataPaser.paserNearShopList(json);
					Message msg = new Message();
					msg.what = 1;
					msg.obj = newsList;
					handler.sendMessage(msg);
				}
			}

			@Override
			public void onStart(THttpRequest arg0) {
			}
		});
		// Sends the type and the coordinates stored by setLocation, which handler case 0 sets
		// before calling initData.
		httpAdapter.reqNearShops(mTypeId, mLongitude, mLatitude);
	}
	
	Handler handler = new Handler()
	{
		public void handleMessage(android.os.Message msg) 
		{
			super.handleMessage(msg);
			switch (msg.what) 
			{
				case 0:
					BDLocation bdLoc = (BDLocation) msg.obj;
				    // The coordinates are narrowed to float and then turned into strings, passed
				    // longitude first to match setLocation.
				    float sLat = (float) bdLoc.getLatitude();
					float sLng = (float) bdLoc.getLongitude();
					setLocation(sLng+"", sLat+"");
					// Type "0" with isNormal false resets the list, starts the nearby request and
					// disables pulling.
					initData("0", false);
				    break;
				case 1:
					// Anything but a list is ignored; rows are appended to mDataList, so
					// initData(String, boolean) must already have created it, and the adapter then
					// gets the whole list.
					if(msg.obj != null && msg.obj instanceof ArrayList)
					{
						ArrayList<ShopInfo> dataList = (ArrayList<ShopInfo>)msg.obj;
						mDataList.addAll(dataList);
						mAdapter.updateData(mDataList);
						mAdapter.notifyDataSetChanged();
					}
					break;
				case 2:
					mPullRefreshListview.onRefreshComplete();
					LoadDialog.dismissDialog();
					break;
			}
		};
    };
}
