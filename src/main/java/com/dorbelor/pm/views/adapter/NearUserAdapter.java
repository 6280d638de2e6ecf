/*
 * Supplies rows for nearby users, each showing an avatar, a gender icon, name, age, constellation,
 * signature and a distance string. Data comes from the second constructor or updateData, and
 * getView inflates or recycles a row whose child views are cached in a ViewHolder via the view
 * tag. The gender icon is chosen by locating the user's sex value in userSexIdList and taking
 * userSexIcons at the same index, so the two arrays must stay parallel.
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
import com.dorbelor.pm.model.NearUserInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class NearUserAdapter extends BaseAdapter {

	private Context mContext;
	private List<NearUserInfo> mNearUserInfoList;
	private DisplayImageOptions options;
	
	/**
	 * 性别
	 */
	private Integer[] userSexIds = { 0, 1 };
	/**
	 * Boxed list view of userSexIds built in the constructor for contains and indexOf lookups.
	 */
	private List<Integer> userSexIdList;
	/**
	 * Parallel to userSexIds: sex 0 finds index 0 and gender_female, and sex 1 finds index 1 and
	 * gender_male.
	 */
	private int[] userSexIcons = { R.drawable.gender_female, R.drawable.gender_male };
	
	public NearUserAdapter(Context context) {
		mContext = context; 
		options = ImageLoaderHelper.getDisplayImageOptions(R.drawable.image_near_user_loding, false);
		userSexIdList = Arrays.asList(userSexIds);
	}

	public NearUserAdapter(Context context, List<NearUserInfo> list) {
		this(context);
		mNearUserInfoList = list;
		
	}

    /**
     * Swaps the list reference only; notifyDataSetChanged is needed before the rows refresh.
     */
    public void updateData(ArrayList<NearUserInfo> datalist){
    	mNearUserInfoList = datalist;
    }
    
	@Override
	public int getCount() {
		// A null list and an empty list both give zero rows.
		return (mNearUserInfoList != null && mNearUserInfoList.size() > 0) ? mNearUserInfoList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return (mNearUserInfoList != null && mNearUserInfoList.size() > 0) ? mNearUserInfoList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Read before any view work, so position must be a valid index into the current list.
		NearUserInfo itemData = mNearUserInfoList.get(position);
		
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.near_user_list_item, parent, false);
			holder = new ViewHolder();
			holder.icon = (ImageView) convertView.findViewById(R.id.near_user_icon);
			holder.sex = (ImageView) convertView.findViewById(R.id.near_user_gender);
			holder.name = (TextView) convertView.findViewById(R.id.near_user_name);
			holder.age = (TextView) convertView.findViewById(R.id.near_user_age);
			holder.constellation = (TextView) convertView.findViewById(R.id.near_user_constellation);
			holder.signature = (TextView) convertView.findViewById(R.id.near_user_signature);
			holder.distance = (TextView) convertView.findViewById(R.id.near_user_distance);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		if (itemData != null) {
			//头像
			String imgURL = itemData.getIcon();
			// Relative avatar paths get GlobalValue.HttpValue.ImagePath prepended; others load as
			// given, with image_near_user_loding as the placeholder.
			if(!TextUtil.StartWithHttp(imgURL)){
				imgURL = GlobalValue.HttpValue.ImagePath + imgURL;
			}
			ImageLoader.getInstance().displayImage(imgURL, holder.icon, options);
			//性别
			int sex = itemData.getSex();
			// Other sex values clear the icon background, so a recycled row shows no gender icon.
			if (userSexIdList != null && userSexIdList.contains(sex)) {
				int index = userSexIdList.indexOf(sex);
				holder.sex.setBackgroundResource(userSexIcons[index]);
			} else {
				holder.sex.setBackgroundResource(0);
			}
			//昵称
			holder.name.setText(itemData.getName());
			//年龄
			holder.age.setText(String.valueOf(itemData.getAge()));
			//星座
			holder.constellation.setText(itemData.getConstellation());
			//签名
			holder.signature.setText(itemData.getSignature());
			//距离
			if (itemData.getDistance() < 1000) {
				// Distances under 1000 are shown with an m suffix; for example, 850 becomes 850m.
				holder.distance.setText(new StringBuilder(String.valueOf(String.valueOf(itemData.getDistance()))).append("m").toString());
			}else {
				// From 1000 upward the value is divided by 1000 before the km suffix is added; for
				// example, 2000 is divided to 2.
				holder.distance.setText(new StringBuilder(String.valueOf(String.valueOf(itemData.getDistance()/1000))).append("km").toString());
			}

		}
		
		return convertView;
	}

	/**
	 * Caches a row's child views so recycled rows reuse them without repeating the lookups.
	 */
	private class ViewHolder {
		public ImageView icon;
		public ImageView sex;
		public TextView name;
		public TextView age;
		public TextView constellation;
		public TextView signature;
		public TextView distance;
	}
}
