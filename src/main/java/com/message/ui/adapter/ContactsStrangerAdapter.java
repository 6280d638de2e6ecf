/*
 * Feeds a list view with friends shown as stranger rows, each with a name and a head icon. It
 * reuses the new-friends row layout and its view ids. The list is supplied through update, and
 * rows are built in getView with a cached ViewHolder.
 */
package com.message.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.joysim.kmsgpublic.R;
import com.pelnodor.BaseApplication;
import com.message.ui.models.Friend;
import com.message.ui.utils.TextUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class ContactsStrangerAdapter extends BaseAdapter{
	/**
	 * Kept by reference; update does not notify the view, so the caller must call
	 * notifyDataSetChanged.
	 */
	private List<Friend> mFriendList;
	private Context mContext;
	private LayoutInflater mInflater;
	
	public ContactsStrangerAdapter(Context context){
		mContext = context;
		mInflater = LayoutInflater.from(context);
	}
	
	public ContactsStrangerAdapter(Context context, ArrayList<Friend> userInfoList){
		this(context);
		update(userInfoList);
	}
	
	public void update(List<Friend> userInfoList) {
		mFriendList = userInfoList;
    }
	
	@Override
	public int getCount() {
		// Returns 0 for a null or empty list, which keeps getView from reading a null list.
		return (mFriendList != null && mFriendList.size() > 0) ? mFriendList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return (mFriendList != null && mFriendList.size() > 0) ? mFriendList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
        // The holder rides on the view's tag so that recycled rows reuse their looked-up child
        // views.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.conacts_new_friends_list_item_layout, parent, false);
            holder.headIcon = (ImageView) convertView.findViewById(R.id.newfriends_headIcon);
            holder.name = (TextView) convertView.findViewById(R.id.newfriends_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        
        // Entries are read without a null check, so every entry in the list must be non-null.
        holder.name.setText(mFriendList.get(position).getName());
        
        String imgURL = mFriendList.get(position).getIcon();
		// Icons not starting with http per TextUtil are relative, so the API base from
		// BaseApplication is put in front before loading.
		if (!TextUtil.StartWithHttp(imgURL) ) {
			imgURL = BaseApplication.getInstance().getHttpPostAPI() + imgURL;
		}
		ImageLoader.getInstance().displayImage(imgURL, holder.headIcon,
				BaseApplication.getInstance().getDisplayImageOptions());
        
		return convertView;
	}

    class ViewHolder {
    	ImageView headIcon;
    	TextView name;
        TextView signature;
        Button confirm;
    }
}
