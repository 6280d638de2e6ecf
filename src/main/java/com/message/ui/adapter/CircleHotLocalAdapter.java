/*
 * Shows a location list as at most nine rows, each a single text view with the entry's name.
 * updateData only swaps the list reference and does not call notifyDataSetChanged, so the caller
 * must do that for the view to redraw.
 */
package com.message.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.joysim.kmsgpublic.R;
import com.message.ui.models.HotLocalInfo;

import java.util.List;

public class CircleHotLocalAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<HotLocalInfo> mHotLocalList;
	
	public CircleHotLocalAdapter(Context ctx, List<HotLocalInfo> aList) {
		mHotLocalList = aList;
		mInflater = LayoutInflater.from(ctx);
	}
	
	public void updateData(List<HotLocalInfo> result) {
		mHotLocalList = result;
	}

	@Override
	public int getCount() {
		int count = 0;
		if (mHotLocalList != null) {
			// Caps the count at nine, so the widget never asks getView for later positions. For
			// example, a list of 12 gives 9 rows, a list of 4 gives 4, and a null list gives 0.
			count = 9 >= mHotLocalList.size() ? mHotLocalList.size() : 9;
		}
	  	return count;
	}

	@Override
	public Object getItem(int position) {
		HotLocalInfo info = null;
		if (mHotLocalList != null)
			info =  (HotLocalInfo) mHotLocalList.get(position);
	  	return info;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflates and caches the text view only for a fresh row; recycled rows reuse the holder
		// stored in their tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.hot_loction_item, parent, false);
			ViewHolder vh = new ViewHolder();
			vh.text = (TextView) convertView.findViewById(R.id.hot_loction);
			convertView.setTag(vh);
		}
		ViewHolder holder = (ViewHolder) convertView.getTag();
		holder.text.setText(mHotLocalList.get(position).getName());
		return convertView;
	}
	
	class ViewHolder
	{
        TextView text;
    }
}
