/*
 * Supplies list rows for circles. Each row shows the circle's name, its member count followed by
 * 人, the leader's name, a category label and an icon loaded through the universal image loader.
 * Data comes from the constructor list or from updateData, and getCount and getItem read that
 * list. getView inflates a row or reuses a recycled one, and caches its child views in a
 * ViewHolder stored in the view's tag. The category label is found by looking up the circle's type
 * in idList and reading names at the same index, so ids and names must keep the same length and
 * order.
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
import com.message.ui.models.Circle;
import com.message.ui.utils.ImageLoaderHelper;
import com.message.ui.utils.TextUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CircleAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mInflater;
	private List<Circle> mCircleInfoList;
	private DisplayImageOptions options;
	
	/**
	 * Type codes paired by index with names; both arrays hold 15 entries in matching order.
	 */
	private Integer[] ids = { 101, 102, 103, 104, 105, 106, 201, 202, 203, 204, 205, 206, 301, 302, 303 };
    
	//圈子分类名称
    private String[] names = {"义工天地", "汽车时尚","游戏动漫",
                              "摄影拍客","科技数码", "运动健身",
                              "生活情感","同城交友", "旅行游玩",
                              "影视音乐","亲子育儿", "美食天地",
                              "无厘头","娱乐八卦", "次元星座"};
	
	/**
	 * Fixed-size list view of ids from Arrays.asList, used in getView for contains and indexOf
	 * lookups on the boxed type.
	 */
	private List<Integer> idList;
    

    public CircleAdapter(Context context) {
    	mContext = context; 
    	mInflater = LayoutInflater.from(context);
    	// Options built around ic_default_circle and shared by every row's icon load.
    	options = ImageLoaderHelper.getDisplayImageOptions(R.drawable.ic_default_circle, false);
    	idList = Arrays.asList(ids);
	}

    public CircleAdapter(Context context, List<Circle> list) {
		this(context);
    	mCircleInfoList = list;
		
	}

    /**
     * Replaces the list reference only; the caller must call notifyDataSetChanged for the list
     * view to redraw.
     */
    public void updateData(ArrayList<Circle> datalist){
    	mCircleInfoList = datalist;
    }
    
	@Override
	public int getCount() {
		// A null list and an empty list both report zero rows.
		return (mCircleInfoList != null && mCircleInfoList.size() > 0) ? mCircleInfoList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return (mCircleInfoList != null && mCircleInfoList.size() > 0) ? mCircleInfoList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// The item is read before any view work, so position must be a valid index into
		// mCircleInfoList.
		Circle itemData = mCircleInfoList.get(position);
		
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.fragment_newscircle_item, parent, false);
			holder = new ViewHolder();
			holder.pic = (ImageView) convertView.findViewById(R.id.circle_pic);
			holder.numpic = (ImageView) convertView.findViewById(R.id.circle_numpic);
			holder.title = (TextView) convertView.findViewById(R.id.circle_title);
			holder.num = (TextView) convertView.findViewById(R.id.circle_num);
			holder.leader = (TextView) convertView.findViewById(R.id.circle_leader);
			holder.leadername = (TextView) convertView.findViewById(R.id.circle_leader_name);
			holder.type = (TextView) convertView.findViewById(R.id.circle_type);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		if (itemData != null) {
			holder.title.setText(itemData.getName());
			holder.num.setText(new StringBuilder(String.valueOf(String.valueOf(itemData.getPersum()))).append("人").toString());
			holder.leadername.setText(itemData.getUsername());

			String imgURL = itemData.getIcon();
			int type = itemData.getType();
			// Example: type 201 sits at index 6 of ids, so the label is names[6]; a type not found
			// in ids falls back to names[0].
			if (idList != null && idList.contains(type)) {
				int index = idList.indexOf(type);
				holder.type.setText(names[index]);
			}else {
				holder.type.setText(names[0]);
			}
			// Icon values that fail StartWithHttp get GlobalValue.HttpValue.ImagePath prepended;
			// others are loaded as given.
			if(!TextUtil.StartWithHttp(imgURL)){
				imgURL = GlobalValue.HttpValue.ImagePath + imgURL;
			}
			ImageLoader.getInstance().displayImage(imgURL, holder.pic, options);
		}
		
		return convertView;
	}

	/**
	 * Caches a row's child views so recycled rows skip findViewById.
	 */
	private class ViewHolder {
		public ImageView pic;
		public TextView title;
		public TextView num;
		public TextView type;
		public ImageView typepic;
		public TextView leader;
		public TextView leadername;
		public ImageView numpic;
	}
}
