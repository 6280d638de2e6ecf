/*
 * Lists groups by name and icon, and colours the first place where each name contains the current
 * search text. updateGroup() and search() only store their arguments, so the caller must redraw
 * the list for a change to show.
 */
package com.message.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.joysim.kmsgpublic.R;
import com.pelnodor.BaseApplication;
import com.message.ui.models.Group;
import com.message.ui.utils.ImageLoaderHelper;
import com.message.ui.utils.TextUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class GroupChatAdapter extends BaseAdapter {
    private List<Group> mGroupList;
    private Context mContext;
    private LayoutInflater inflater;
    /**
     * Empty means no colouring.
     */
    private String search = "";

    public GroupChatAdapter(Context context) {
        mContext = context;
        inflater = LayoutInflater.from(context);
    }

    public GroupChatAdapter(Context context, List<Group> groups) {
        this(context);
        updateGroup(groups);
    }

    public void updateGroup(List<Group> groups) {
        mGroupList = groups;
    }

    @Override
    public int getCount() {

        return ((mGroupList != null) ? mGroupList.size() : 0);
    }

    @Override
    public Object getItem(int position) {
        // Null when no list has been set.
        return mGroupList != null ? (Group) mGroupList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The list is read before any null check, so this relies on getCount() returning 0 while
        // no list is set.
        Group group = (Group) mGroupList.get(position);
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.activity_groupchat_item,
                    null);

            holder = new ViewHolder();
            holder.imageview = (ImageView) convertView
                    .findViewById(R.id.groupchat_item_imageview);
            holder.name = (TextView) convertView
                    .findViewById(R.id.groupchat_item_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        if (group != null) {
            SpannableString spanString = new SpannableString(group.getName());
            // Only the first match is coloured. The isEmpty check is needed because indexOf of an
            // empty search returns 0.
            int index = group.getName().indexOf(search);
            if (!TextUtils.isEmpty(search) && index != -1) {
                ForegroundColorSpan span = new ForegroundColorSpan(Color.parseColor("#0091ff"));
                spanString.setSpan(span, index, index+search.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            holder.name.setText(spanString);
            String imgURL = group.getIcon();
            // Icons that TextUtil.StartWithHttp rejects are treated as relative and prefixed with
            // the application's HTTP API base. R.drawable.ic_default_groupchat is passed to the
            // display options.
            if (!TextUtil.StartWithHttp(imgURL)) {
                imgURL = BaseApplication.getInstance().getHttpPostAPI() + imgURL;
            }
            ImageLoader
                    .getInstance()
                    .displayImage(
                            imgURL,
                            holder.imageview,
                            ImageLoaderHelper
                                    .getDisplayImageOptions(R.drawable.ic_default_groupchat));
        }
        return convertView;
    }
    
    /**
     * Stores the text only; call notifyDataSetChanged() to repaint the colouring.
     */
    public void search(String string) {
        search = string;
    }

    private class ViewHolder {
        ImageView imageview;
        TextView name;
    }
}
