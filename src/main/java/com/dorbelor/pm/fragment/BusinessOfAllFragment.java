/*
 * Shows a fixed list of five shop categories built locally, with no network call, and opens the
 * shop list for the tapped category. onActivityCreated creates the inner adapter and then calls
 * reqData, which fills mDataList from three parallel arrays. The adapter reads mDataList of the
 * enclosing fragment directly. Tapping a row passes the category's index, name and type id to
 * ShopListActivity.
 */
package com.dorbelor.pm.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pelnodor.hotbar.R;
import com.lidroid.xutils.util.LogUtils;
import com.dorbelor.pm.activity.ShopListActivity;
import com.dorbelor.pm.model.UbSortInfo;

import java.util.ArrayList;

public class BusinessOfAllFragment extends Fragment
{

	/**
	 * Set in onAttach; the adapter's constructor reads it, so the adapter can only be built after
	 * attach.
	 */
	public Activity mActivity;
	
	private PullToRefreshListView mPullRefreshListview;
	
	private BusinessOfAllAdapter mAdapter;
	
	private ArrayList<UbSortInfo> mDataList;
	
	/**
	 * SortNames, IconIds and TypeId are parallel arrays read with the same index; SortNames'
	 * length drives the loop in reqData, so the other two need at least as many entries.
	 */
	private String[] SortNames = { "餐饮美食", "购物消费", "休闲娱乐", "欢乐出行", "生活服务" };
	
	private int[] IconIds = { R.drawable.ic_shop_1, R.drawable.ic_shop_2,
			R.drawable.ic_shop_3, R.drawable.ic_shop_4, R.drawable.ic_shop_5 };
	
	private String[] TypeId = { "101", "102", "103", "104", "105" };
	
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		LogUtils.e("onAttach");
		mActivity = activity;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_unionbusiness_layout, container,false);
		return view;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
	      LogUtils.e("onViewCreated");
	      super.onViewCreated(view, savedInstanceState);
	      mPullRefreshListview =( PullToRefreshListView)view.findViewById(R.id.pull_refresh_listview);
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Created before the adapter so getCount sees an empty list until reqData fills it.
		mDataList = new ArrayList<UbSortInfo>();
		ListView mListview = mPullRefreshListview.getRefreshableView();
        mAdapter = new BusinessOfAllAdapter();
        mListview.setAdapter(mAdapter);
        mListview.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id)
			{
				UbSortInfo info = (UbSortInfo) ((Adapter) parent.getAdapter())
						.getItem(position);
				if (info != null)
				{
					Intent intent = new Intent(mActivity, ShopListActivity.class);
					// For the third row (position 2) this sends sortid 2, that row's name and
					// typeid "103".
					intent.putExtra("sortid", info.sortid);
					intent.putExtra("sortname", info.sortname);
					intent.putExtra("typeid", info.typeid);
					intent.putExtra("isnormal", true);
					mActivity.startActivity(intent);
				}
			}
		});
        reqData();
	}
	
	
	
	public void reqData() 
	{
		// Clearing first keeps the list at five rows if reqData is called again.
		mDataList.clear();
		for (int i = 0; i < SortNames.length; i++) 
		{
			UbSortInfo info = new UbSortInfo();
			info.sortid = i;
			info.sortname = SortNames[i];
			info.iconId = IconIds[i];
			info.typeid = TypeId[i];
			mDataList.add(info);
		}
		mAdapter.notifyDataSetChanged();
	}
	
	class BusinessOfAllAdapter extends BaseAdapter
	{
		private LayoutInflater mInflater;
		
		public BusinessOfAllAdapter() 
		{
			mInflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() 
		{
			// Returns 0 for a null list, though onActivityCreated creates the list before the
			// adapter is set.
			return mDataList != null ? mDataList.size() : 0;
		}

		@Override
		public UbSortInfo getItem(int position) 
		{
			// Returns null for an empty list; otherwise the position goes straight to get, relying
			// on the ListView asking only for indexes below getCount.
			return mDataList == null || mDataList.size() <= 0 ? null: mDataList.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			UbSortInfo info = getItem(position);
			if (info == null)
				return null;
			
			ViewHolder holder;
			// Child views are looked up only when a row is inflated; a recycled row reuses the
			// holder stored in its tag.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.fragment_unionbusiness_item, parent, false);
				holder = new ViewHolder();
				holder.mIcon = (ImageView) convertView.findViewById(R.id.business_icon);
				holder.mTitle = (TextView) convertView.findViewById(R.id.business_title);
				convertView.setTag(holder);
			} 
			else
			{
				holder = (ViewHolder) convertView.getTag();
			}
			
			if (info != null) 
			{
				holder.mIcon.setImageResource(info.iconId);
				holder.mTitle.setText(info.sortname);
			}
			return convertView;
		}
	  }
	
	/**
	 * Keeps a row's icon and title views so recycled rows are rebound without lookups.
	 */
	static class ViewHolder
	{
		ImageView mIcon;
		TextView mTitle;
	}

}
