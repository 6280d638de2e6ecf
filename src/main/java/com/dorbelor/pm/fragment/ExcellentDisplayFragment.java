package com.dorbelor.pm.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.gau.utils.net.IConnectListener;
import com.gau.utils.net.request.THttpRequest;
import com.gau.utils.net.response.IResponse;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pelnodor.BaseApplication;
import com.pelnodor.hotbar.R;
import com.lidroid.xutils.util.LogUtils;
import com.message.ui.view.ToastHelper;
import com.dorbelor.pm.activity.ExcellentDetailActivity;
import com.dorbelor.pm.http.HttpAdapter;
import com.dorbelor.pm.http.reqbean.RqPearlsInfo;
import com.dorbelor.pm.model.PearlInfo;
import com.dorbelor.pm.utils.RequestUtils;
import com.dorbelor.pm.views.adapter.ExcellentAdapter;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ExcellentDisplayFragment extends Fragment{
	
	private static final String TypeId = "TypeId";
	private PullToRefreshListView mPullRefreshListview;
	private ArrayList<PearlInfo> mDataList = new ArrayList<PearlInfo>();
	private ExcellentAdapter mAdapter;
	private int mPageId;
	private int mTypeId;
	private int mPages;
	private boolean mInitOK;
	private RqPearlsInfo mPearlInfo;
	private Activity mActivity;
	private HttpAdapter httpAdapter;
	private boolean mRefresh;
	
	public ExcellentDisplayFragment() {
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		LogUtils.e("onAttach");
		mActivity=activity;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LogUtils.e("onCreateView");
		View root = inflater.inflate(R.layout.fragment_excellent_display_layout, container, false);
		return root;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		LogUtils.e("onViewCreated");
		super.onViewCreated(view, savedInstanceState);
		mPullRefreshListview = (PullToRefreshListView) view.findViewById(R.id.excellent_pull_refresh_listview);
		
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		LogUtils.e("onActivityCreated");
		ListView mListview = mPullRefreshListview.getRefreshableView();
		mAdapter = new ExcellentAdapter(mActivity);
		mListview.setAdapter(mAdapter);
		mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				PearlInfo pearl = (PearlInfo) parent.getAdapter().getItem(position);
				if(pearl!=null){					
					Intent intent = new Intent(mActivity, ExcellentDetailActivity.class); 
					intent.putExtra("position", position - 1);
					intent.putExtra(TypeId, mTypeId);
					mActivity.startActivity(intent);
				}
			}
		});
		mPullRefreshListview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				// httpAdapter stays null until reqPearls has run once, so pulling before the first
				// load does nothing.
				if(httpAdapter!=null){
					mRefresh = true;
					httpAdapter.reqPearls(mTypeId, 1, BaseApplication.getInstance().getNhvaid());
				}
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				if(httpAdapter!=null)
				httpAdapter.reqPearls(mTypeId, mPageId+1, BaseApplication.getInstance().getNhvaid());

			}
		});
		// mTypeId stays 0 until setTypeId supplies one, and without it no request is made here.
		if(mTypeId!=0){
			loadData(mTypeId);
		}
		
		
	}
		
    @Override
    public void onResume() {
    	super.onResume();
    	// The cached list replaces mDataList, so later appends go into the cached object.
    	if(RequestUtils.getInstance().getPearlInfoListHashMap() !=null && RequestUtils.getInstance().getPearlInfoListHashMap().containsKey(mTypeId) ){
			mDataList = RequestUtils.getInstance().getPearlInfoListHashMap().get(mTypeId);
			if(mDataList!=null){
				mAdapter.updateData(mDataList);
				mAdapter.notifyDataSetChanged();
			}
		}
    }
    
    @Override
    public void onDestroy() {
    	super.onDestroy();
    	// This clears cached lists for every type id, not only this fragment's.
    	if(RequestUtils.getInstance().getPearlInfoListHashMap() !=null ){
    		RequestUtils.getInstance().getPearlInfoListHashMap().clear();
    	}
    }
 
	/**
	 * Only the first non-zero type id is kept. Later calls, and any call with 0, are ignored.
	 */
	public void setTypeId(int typeId){
		if(mTypeId==0 && typeId!=0){
			mTypeId = typeId;
		}
	}
	
    public void loadData(int typeId){
		// This is a one-shot: the page counters are reset to 1 and the first page is requested
		// only once per instance.
		if(!mInitOK){
			mPages = 1;
			mPageId=1;
			mTypeId = typeId;
			reqPearls(mActivity,typeId, mPageId);
			mInitOK = true;
		}
	}
    
    
	/**
	 * Network callbacks post here, so list and adapter changes run on the thread that built the
	 * fragment. The message codes are 0 for loaded, 1 for no more data and 2 for failure.
	 */
	public Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0: // 加载成功
				// New results are appended to the existing list, which a pull-down refresh empties
				// first. The same list object is then stored in the shared map under mTypeId.
				if(mRefresh){
					mDataList.clear();
					mRefresh = false;
				}
				mDataList.addAll(mPearlInfo.pearls);
				if(RequestUtils.getInstance().getPearlInfoListHashMap() !=null) RequestUtils.getInstance().getPearlInfoListHashMap().put(mTypeId, mDataList);
				mAdapter.updateData(mDataList);
				mAdapter.notifyDataSetChanged();
				mPullRefreshListview.onRefreshComplete();			
				break;
			case 1: // 没有更多数据
				mRefresh = false;
				ToastHelper.makeTextShow(mActivity, "已加载完全部数据", Toast.LENGTH_SHORT);
				mPullRefreshListview.onRefreshComplete();
				// Once disabled, neither pull direction fires again for this list.
				mPullRefreshListview.setMode(PullToRefreshBase.Mode.DISABLED);
				break;
			case 2: // 请求失败
				mRefresh = false;
				mPullRefreshListview.onRefreshComplete();
				break;
 			}
		};
	};
	
	 /**
	  * Each call replaces httpAdapter with a new one that reports to handler. The request is sent
	  * only while mPages >= mPageId: with 3 pages, pageid 3 is sent and pageid 4 shows a toast.
	  */
	 public void reqPearls(Context context,int typeid,int pageid){
			httpAdapter = new HttpAdapter(context, new IConnectListener() {
				
				@Override
				public void onStart(THttpRequest arg0) {					
				}
				
				@Override
				public void onFinish(THttpRequest arg0, IResponse response) {
					if (response == null)
						handler.sendEmptyMessage(2);
					else {
						// Only response type 2 is parsed. Other types, a status other than 1, and
						// a JSONException post 2.
						if (response.getResponseType() == 2) {
							try {							
								JSONObject js = (JSONObject) response.getResponse();
								JSONObject json = js.getJSONObject("result");
								int status = json.getInt("status");								
								if (status == 1) {
									mPearlInfo = JSON.parseObject(js.toString(), RqPearlsInfo.class);
									// A non-empty page takes mPages and mPageId from the server
									// before posting 0. An empty or missing list posts 1.
									if(mPearlInfo.pearls!=null && mPearlInfo.pearls.size()>0){
										mPages = mPearlInfo.pages;
										mPageId = mPearlInfo.pageid;
										handler.sendEmptyMessage(0);
									}else{
										handler.sendEmptyMessage(1);
									}									
								} else {
									handler.sendEmptyMessage(2);
								}
							} catch (JSONException e) {
								e.printStackTrace();
								handler.sendEmptyMessage(2);
							}
						} else {
							handler.sendEmptyMessage(2);
						}
					}
				}
				
				@Override
				public void onException(THttpRequest arg0, int errorCode) {
					handler.sendEmptyMessage(2);
				}
			});
			if (mPages >= mPageId) {
				httpAdapter.reqPearls(typeid, pageid, BaseApplication.getInstance().getNhvaid());
			} else {
				ToastHelper.makeTextShow(getActivity(), "已没有更多内容了", Toast.LENGTH_SHORT);
			}
		}
	
}
