/*
 * Supplies rows for a list of ScoreBean items, each showing a picture, a name and the expend value
 * as text. The list starts empty rather than null and is replaced by the second constructor or
 * updateData. getView binds one bean per row and reuses inflated rows through a ViewHolder stored
 * in the view tag.
 */
package com.dorbelor.pm.views.adapter;

import com.dorbelor.pm.utils.GlobalValue;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnodor.hotbar.R;
import com.message.ui.utils.ImageLoaderHelper;
import com.message.ui.utils.TextUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dorbelor.pm.model.ScoreBean;

import java.util.ArrayList;

public class CreditsExchangeAdapter extends BaseAdapter {
	
	private Context mContext;
	/**
	 * Starts as an empty list so getCount returns zero before any data arrives; a null passed in
	 * later also gives zero.
	 */
	private ArrayList<ScoreBean> mScoreBeanList = new ArrayList<ScoreBean>();
	private DisplayImageOptions options;
	
	public CreditsExchangeAdapter(Context context) {
		mContext = context;
		options = ImageLoaderHelper.getDisplayImageOptions(R.drawable.image_small_loding, false);
	}
	
	public CreditsExchangeAdapter(Context context,ArrayList<ScoreBean> list) {
		this(context);
		mScoreBeanList = list;
	}
	
	/**
	 * Swaps the reference only; notifyDataSetChanged must follow for the rows to refresh.
	 */
	public void updateData(ArrayList<ScoreBean> list){
		mScoreBeanList = list;
	}
	
	@Override
	public int getCount() {
		return (mScoreBeanList != null) ? mScoreBeanList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return (mScoreBeanList != null && mScoreBeanList.size() > 0) ? mScoreBeanList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Read before the row is prepared, so position must lie within mScoreBeanList.
		ScoreBean itemData = mScoreBeanList.get(position);
		
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.activity_creditsexchange_item, null);
			holder = new ViewHolder();
			holder.mIcon = (ImageView) convertView.findViewById(R.id.exchange_pic);
			holder.mName = (TextView) convertView.findViewById(R.id.exchange_name);
			holder.mScore = (TextView) convertView.findViewById(R.id.exchange_score);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}

		if (itemData != null) {
			String imgURL = itemData.getPic();
			// Picture paths that fail StartWithHttp get GlobalValue.HttpValue.ImagePath prepended,
			// and image_small_loding serves as the placeholder.
			if(!TextUtil.StartWithHttp(imgURL)){
				imgURL = GlobalValue.HttpValue.ImagePath + imgURL;
			}
			ImageLoader.getInstance().displayImage(imgURL, holder.mIcon, options);
			holder.mName.setText(itemData.name);
			// The number goes through String.valueOf, so setText receives text rather than
			// treating an int as a resource id.
			holder.mScore.setText(String.valueOf(itemData.expend));
		}
				
		return convertView;
	}

	private class ViewHolder {
		ImageView mIcon;
		TextView mName;
		TextView mScore;
	}
}
