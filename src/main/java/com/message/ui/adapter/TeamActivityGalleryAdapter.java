package com.message.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.joysim.kmsgpublic.R;
import com.message.ui.models.ActSimpleInfo;
import com.message.ui.utils.CommomUtils;
import com.message.ui.utils.ImageLoaderHelper;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * A team's activities in a horizontal strip: the first poster (or the default picture of the
 * activity type) over the activity name.
 */
public class TeamActivityGalleryAdapter extends BaseAdapter {

	private final LayoutInflater mInflater;
	private ArrayList<ActSimpleInfo> mActs;

	public TeamActivityGalleryAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
	}

	/**
	 * Only swaps the list; the caller calls notifyDataSetChanged.
	 */
	public void updateData(ArrayList<ActSimpleInfo> acts) {
		mActs = acts;
	}

	@Override
	public int getCount() {
		return mActs != null ? mActs.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mActs.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = mInflater.inflate(R.layout.item_team_gallery, parent, false);
		ActSimpleInfo act = mActs.get(position);
		ImageView icon = (ImageView) convertView.findViewById(R.id.team_gallery_icon);
		int defaultImageId = CommomUtils.getActivityDefaultImageResource(act.getActtype());
		// actpic may hold several comma-separated URLs; the first is shown.
		String pic = TextUtils.isEmpty(act.getActpic()) ? "drawable://" + defaultImageId : act.getActpic().split(",")[0];
		ImageLoader.getInstance().displayImage(pic, icon, ImageLoaderHelper.getDisplayImageOptions(defaultImageId));
		((TextView) convertView.findViewById(R.id.team_gallery_name)).setText(act.getActname());
		return convertView;
	}
}
