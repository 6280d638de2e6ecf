/*
 * Lists choice names and marks the one matching the current selection, ignoring case, with a
 * chosen background while every other row gets the normal one. setChooseData sets both the names
 * and the selection, while setChooseItemData changes only the selection.
 */
package com.message.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.joysim.kmsgpublic.R;

import java.util.ArrayList;

public class chooseFragmentListAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private String mItemData;
	private ArrayList<String> mChooseDataClientNameList;
	public chooseFragmentListAdapter(Context context)
	{
		inflater = LayoutInflater.from(context);
	}
	public void setChooseData(String itemData, ArrayList<String> ChooseDataClientNameList)
	{
		mItemData = itemData;
		mChooseDataClientNameList = ChooseDataClientNameList;
	}
	/**
	 * Only moves the mark; the list redraws after notifyDataSetChanged.
	 */
	public void setChooseItemData(String itemData)
	{
		mItemData = itemData;
	}
	@Override
	public int getCount()
	{
		return mChooseDataClientNameList != null ? mChooseDataClientNameList.size() : 0;
	}
	@Override
	public Object getItem(int position)
	{
		return mChooseDataClientNameList != null ? mChooseDataClientNameList.get(position) : null;
	}
	@Override
	public long getItemId(int position)
	{
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder = null;
		
		// getView needs both the name list and mItemData to be set, since it reads the list and
		// calls equalsIgnoreCase on the selection.
		String mChooseDataClientName = mChooseDataClientNameList.get(position);
		
		if(convertView == null)
		{	
			convertView = inflater.inflate(R.layout.datadetail_choose_fragment_item, null);
			holder = new ViewHolder();
			holder.choiceName = (TextView)convertView.findViewById(R.id.choosedata_item_choice_name);
			holder.choiceImageview = (ImageView)convertView.findViewById(R.id.choosedata_item_imageview);
			convertView.setTag(holder);
		}else
		{
			holder = (ViewHolder) convertView.getTag();
		}
		holder.choiceName.setText(mChooseDataClientName);
		// With selection "abc", a row named "ABC" gets the chosen background and every other row
		// gets the normal one.
		if(mItemData.equalsIgnoreCase(mChooseDataClientName))
		{
			holder.choiceImageview.setBackgroundResource(R.drawable.datadetail_choosedata_choice);
		}else
		{
			holder.choiceImageview.setBackgroundResource(R.drawable.datadetail_choosedata_normal);
		}
		return convertView;
	}
	private class ViewHolder {
		public TextView choiceName;
		public ImageView choiceImageview;
	}
}
