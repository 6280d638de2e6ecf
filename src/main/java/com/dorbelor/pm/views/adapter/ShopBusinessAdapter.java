/*
 * Binds a list of ShopInfo records to shop rows, each showing a picture, a title, a details line
 * and HTML selling text. Rows are recycled through a ViewHolder kept in the view tag, and pictures
 * are fetched by the shared ImageLoader using the options built in the constructor. updateData
 * swaps the list reference that getCount, getItem and getView all read, so these methods always
 * see the same list.
 */
package com.dorbelor.pm.views.adapter;

import com.dorbelor.pm.utils.GlobalValue;
import android.content.Context;
import android.text.Html;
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
import com.dorbelor.pm.model.ShopInfo;

import java.util.ArrayList;

public class ShopBusinessAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private ArrayList<ShopInfo> mDataList;
	private DisplayImageOptions options;
    
    public ShopBusinessAdapter(Context context) {
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        options =  ImageLoaderHelper.getDisplayImageOptions(R.drawable.image_small_loding, false);
    }
    public ShopBusinessAdapter(Context context, ArrayList<ShopInfo> shopinfolist) {
        this(context);
        mDataList = shopinfolist;
    }
    /**
     * Only the reference changes; rows refresh once notifyDataSetChanged is called on this
     * adapter.
     */
    public void updateData(ArrayList<ShopInfo> shopinfolist) {
    	mDataList = shopinfolist;
    }
    @Override
    public int getCount() {
        return mDataList != null ? mDataList.size() : 0;
    }

    @Override
    public ShopInfo getItem(int position) {
        // Null for a null or empty list; for any other list, a position out of range throws from
        // the list itself.
        return (mDataList != null && mDataList.size() > 0) ?
                mDataList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	final ShopInfo itemData = getItem(position);
        // The item is null only when the list is null or empty, and in that case no view is
        // returned.
        if (itemData == null) {
            return null;
        }
        ViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.activity_shoplist_item,
            		parent, false);
            viewHolder = new ViewHolder();
    	    viewHolder.mShopPic = (ImageView) convertView
    				.findViewById(R.id.shop_pic);
    		viewHolder.mShopTitle = (TextView) convertView
    				.findViewById(R.id.shop_title);
    		viewHolder.mShopDetail = (TextView) convertView
    				.findViewById(R.id.shop_detail);
    		viewHolder.mShopInfo = (TextView) convertView
    				.findViewById(R.id.shop_info);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        if (itemData!= null) { 
        	viewHolder.mShopTitle.setText(itemData.name);
        	viewHolder.mShopDetail.setText(itemData.details);
			// sellinginfo is parsed as HTML, so any markup in it is rendered rather than shown as
			// text.
			viewHolder.mShopInfo.setText(Html.fromHtml(itemData.sellinginfo));
			String imgURL =itemData.getPic();
        	// When TextUtil.StartWithHttp returns false, GlobalValue.HttpValue.ImagePath is
        	// prepended to the path; otherwise the URL is used as it is.
        	if(!TextUtil.StartWithHttp(imgURL))
        	{
                imgURL = GlobalValue.HttpValue.ImagePath + imgURL;
        	}
            ImageLoader.getInstance().displayImage(imgURL, viewHolder.mShopPic,options);         
        }
        return convertView;
    }
    /**
     * Caches the four child views so that recycled rows skip findViewById.
     */
    static class ViewHolder {
		public ImageView mShopPic;
		public TextView mShopTitle;
		public TextView mShopDetail;
		public TextView mShopInfo;
    }
}
