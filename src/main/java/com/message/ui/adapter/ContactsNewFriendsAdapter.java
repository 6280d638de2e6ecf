/*
 * Feeds a list view with incoming friend requests, one row per request showing the requester's
 * name and head icon. The caller hands a list to update and the list view then pulls rows through
 * getCount and getView. Each row is a recycled view whose child views are cached in a ViewHolder.
 * Names and icons come from the request's UserSimpleInfo, with a string-resource fallback when
 * that info is absent.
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
import com.pelnodor.BaseApplication;
import com.message.ui.models.AddFriendRequest;
import com.message.ui.models.UserSimpleInfo;
import com.message.ui.utils.TextUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class ContactsNewFriendsAdapter extends BaseAdapter{
	/**
	 * Held by reference, not copied, so later changes to the caller's list show up on the next
	 * redraw.
	 */
	private List<AddFriendRequest> mAddFriendRequestList;
	private Context mContext;
	private LayoutInflater mInflater;
	
	public ContactsNewFriendsAdapter(Context context){
		mContext = context;
		mInflater = LayoutInflater.from(context);
	}
	
	public ContactsNewFriendsAdapter(Context context, List<AddFriendRequest> addFriendRequestList){
		this(context);
		update(addFriendRequestList);
	}
	
	/**
	 * Only swaps the list; the caller must call notifyDataSetChanged for the view to redraw.
	 */
	public void update(List<AddFriendRequest> addFriendRequestList) {
		mAddFriendRequestList = addFriendRequestList;
    }
	
	@Override
	public int getCount() {
		// A null list and an empty list both give 0, so getView is never asked for a row while the
		// list is null.
		return (mAddFriendRequestList != null && mAddFriendRequestList.size() > 0) ? mAddFriendRequestList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return (mAddFriendRequestList != null && mAddFriendRequestList.size() > 0) ? mAddFriendRequestList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// Ids are plain positions, so they are not stable across updates.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
        // A new row is inflated only when there is no recycled view; the holder is stored as the
        // tag so recycled rows skip findViewById.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.conacts_new_friends_list_item_layout, parent, false);
            holder.headIcon = (ImageView) convertView.findViewById(R.id.newfriends_headIcon);
            holder.name = (TextView) convertView.findViewById(R.id.newfriends_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // A null entry leaves the recycled row showing whatever it last displayed.
        AddFriendRequest mAddFriendRequest = mAddFriendRequestList.get(position);
        if(mAddFriendRequest != null) {
        	UserSimpleInfo mUserSimpleInfo = mAddFriendRequest.getUserSimpleInfo();
    		String name = mUserSimpleInfo != null ? mUserSimpleInfo.getName()
    				: mContext.getResources().getString(R.string.friendinfo_request_name_empty);
        	holder.name.setText(name);
        	
            String icon = "";
            icon = mUserSimpleInfo != null ? mUserSimpleInfo.getIcon() : icon;
            String imgURL = icon;
            // An icon that does not start with http, as judged by TextUtil, is treated as a
            // relative path and gets the app's HTTP API base prefixed.
            if (!TextUtil.StartWithHttp(icon)) {
    			imgURL = BaseApplication.getInstance().getHttpPostAPI() + icon;
    		}
            ImageLoader.getInstance().displayImage(imgURL, holder.headIcon,
    				BaseApplication.getInstance().getDisplayImageOptions());
        }
		return convertView;
	}

    class ViewHolder {
    	ImageView headIcon;
    	TextView name;
    }
}
