/*
 * Backs a cell list of group members followed by action cells: an add cell, a remove cell and then
 * blank filler cells. When groupChatType is 0, the total cell count is a multiple of four.
 * update() fixes how many extra cells follow the members from the member count, groupChatType and
 * isGroupCreater, so those setters must be called before it. isDeleting puts the list into delete
 * mode: members other than the current user show a delete badge, the action cells disappear, and
 * tapping a filler cell leaves the mode.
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
import com.lidroid.xutils.util.LogUtils;
import com.message.ui.models.Friend;
import com.message.ui.utils.ImageLoaderHelper;
import com.message.ui.utils.TextUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class EditGroupAdapter extends BaseAdapter {
    private List<Object> mUserSimpleInfos;
    private LayoutInflater mInflater;
    private Context mContext;
    /**
     * Recomputed by every update(); it is 0 whenever groupChatType is not 0.
     */
    private int SystemServiceCount = 2;//系统服务个数，默认加和减
    /**
     * update() uses it to decide how many cells the trailing actions need, and getView() hides the
     * remove cell when it is 1.
     */
    private int isGroupCreater = 1;
    private DisplayImageOptions options;
    private boolean isDeleting = false;//false:显示系统服务；true:服务隐藏
    /**
     * 0 allows the add and remove cells; any other value makes update() add no extra cells, and 1
     * also stops getView() from drawing them.
     */
    private int groupChatType = 0;

    public EditGroupAdapter(Context context) {
        super();
        mContext = context;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        options = ImageLoaderHelper.getDisplayImageOptions(R.drawable.ic_default_userhead,
                R.drawable.ic_default_userhead, 0, false);
    }

    public EditGroupAdapter(Context context, List<Object> userSimpleInfos) {
        this(context);
        update(userSimpleInfos);
    }

    /**
     * Reads groupChatType and isGroupCreater at call time, so later changes to them only take
     * effect on the next call.
     */
    public void update(List<Object> userSimpleInfos) {
        // Stops the shared ImageLoader's running tasks before the new list is bound.
        ImageLoader.getInstance().stop();
        mUserSimpleInfos = userSimpleInfos;
        // A new list always leaves delete mode.
        isDeleting = false;
        if (getGroupChatType() != 0) {
            SystemServiceCount = 0;
        } else {
            int ListSize = mUserSimpleInfos != null ? mUserSimpleInfos.size() : 0;
            // Worked example: 6 members leave remainder 2, giving 2 extra cells for both a creator
            // (needs 1) and a non-creator (needs 2). 7 members leave remainder 3, giving 1 cell
            // for a creator but 1 + 4 = 5 for a non-creator, so the add and remove cells both fit.
            // 8 members give 4, a whole extra row of four.
            int RemainderTimes = ListSize % 4;
            
            if (RemainderTimes == 0) {
                SystemServiceCount = 4;
            } else if((4-RemainderTimes) < (2-isGroupCreater)) {
                SystemServiceCount = (4-RemainderTimes)+4;
            } else {
                SystemServiceCount = 4-RemainderTimes;
            }
        }
    }
    
    public int getSystemServiceCount() {
        LogUtils.e("SystemServiceCount = " + SystemServiceCount);
         return SystemServiceCount;
    }

    public int getIsGroupCreater() {
        return isGroupCreater;
    }

    /**
     * Changes the padding only at the next update(), though getView() reads it on the next redraw.
     */
    public void setIsGroupCreater(int isGroupCreater) {
        this.isGroupCreater = isGroupCreater;
    }

    @Override
    public int getCount() {
        
        LogUtils.e("getCount = " + ((mUserSimpleInfos != null) ? (mUserSimpleInfos.size()+getSystemServiceCount()) : 0));
        // A null or empty list gives 0 cells, so not even the add cell is shown; otherwise the
        // count is the members plus the padding set in update().
        return ((mUserSimpleInfos != null && mUserSimpleInfos.size() > 0) ? (mUserSimpleInfos.size()+getSystemServiceCount())
                : 0);
    }

    @Override
    public Object getItem(int position) {
        // Action and filler cells have no item and return null.
        return mUserSimpleInfos != null && mUserSimpleInfos.size() > 0 && position < mUserSimpleInfos.size() ? (Object)mUserSimpleInfos
                .get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Enters delete mode and redraws at once; update() or a tap on a filler cell leaves it.
     */
    public void DeleteMember() {
        isDeleting = true;
        notifyDataSetChanged();
    }
    
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LogUtils.i("getView:" + position);
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.activity_edit_group_item, null);

            holder = new ViewHolder();
            holder.head = (ImageView) convertView.findViewById(R.id.head);
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.deleteButton = (ImageView) convertView.findViewById(R.id.deleteButton);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Visibility and click state are reset first because a recycled view keeps whatever the previous cell set.
        convertView.setOnClickListener(null);
        convertView.setClickable(false);
        holder.head.setVisibility(View.VISIBLE);
        holder.name.setVisibility(View.VISIBLE);
        holder.deleteButton.setVisibility(View.VISIBLE);
        if (mUserSimpleInfos == null) {
            holder.head.setVisibility(View.INVISIBLE);
            holder.name.setVisibility(View.INVISIBLE);
            holder.deleteButton.setVisibility(View.INVISIBLE);
        } else if (mUserSimpleInfos != null && position < mUserSimpleInfos.size()) {
            // Member cells assume the list holds Friend objects; any other element type fails this
            // cast.
            Friend mFriend = (Friend)mUserSimpleInfos.get(position);
            if(mFriend != null) {
                holder.name.setText(mFriend.getName());
                String imgURL = mFriend.getIcon();
                // Relative icon paths get the application's HTTP API base prefixed before loading.
                if (!TextUtil.StartWithHttp(imgURL)) {
                    imgURL = BaseApplication.getInstance().getHttpPostAPI() + imgURL;
                }
                ImageLoader.getInstance().displayImage(imgURL, holder.head, options);
                
                //当前用户不可删除
                if (isDeleting  && !(mFriend.getOwnerid() == BaseApplication.getUserId_2())) {
                    holder.deleteButton.setVisibility(View.VISIBLE);
                } else {
                    holder.deleteButton.setVisibility(View.GONE);
                }
            }
        } else if (!(groupChatType == 1) && mUserSimpleInfos != null && (position == mUserSimpleInfos.size() || position == mUserSimpleInfos.size() + 1)) {
            if (isDeleting) {
                holder.name.setVisibility(View.GONE);
                holder.head.setVisibility(View.GONE);
            }
            if(position == mUserSimpleInfos.size()) {
                LogUtils.d("加号");
                holder.deleteButton.setVisibility(View.GONE);
                holder.head.setImageResource(R.drawable.btn_plus_sign_normal);
                holder.name.setText(R.string.add);
            } else if(position == mUserSimpleInfos.size()+1) {
                LogUtils.d("减号");
                holder.name.setText(R.string.delete);
                holder.deleteButton.setVisibility(View.GONE);
                holder.head.setImageResource(R.drawable.btn_minus_sign_normal);
                // The remove cell is hidden when the only member is someone other than the current
                // user, in delete mode, or when isGroupCreater is 1. For example, a non-creator in
                // a group of three sees it.
                if ((mUserSimpleInfos.size() == 1 && ((Friend) mUserSimpleInfos.get(0)).getOwnerid() != BaseApplication.getUserId_2()) || isDeleting || isGroupCreater == 1) {
                    holder.name.setVisibility(View.GONE);
                    holder.head.setVisibility(View.GONE);
                } else {
                    holder.name.setVisibility(View.VISIBLE);
                    holder.head.setVisibility(View.VISIBLE);
                }
            }
        } else {
            // Filler cells stay invisible but keep their space, so the cell layout is unchanged.
            // In delete mode a tap on one leaves delete mode and redraws.
            holder.head.setVisibility(View.INVISIBLE);
            holder.name.setVisibility(View.INVISIBLE);
            holder.deleteButton.setVisibility(View.INVISIBLE);
            if (isDeleting) {
                convertView.setOnClickListener(new View.OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        isDeleting = false;
                        notifyDataSetChanged();
                    }
                });
            }
        }
        return convertView;
    }

    public boolean isDeleting() {
        return isDeleting;
    }

    /**
     * Unlike DeleteMember(), this changes the mode without redrawing; the caller must refresh the
     * list.
     */
    public void setDeleting(boolean isDeleting) {
        this.isDeleting = isDeleting;
    }

    public int getGroupChatType() {
        return groupChatType;
    }

    /**
     * Changes the padding only at the next update(), but getView() reads it on the next redraw.
     */
    public void setGroupChatType(int groupChatType) {
        this.groupChatType = groupChatType;
    }

    private class ViewHolder {
        public ImageView head;
        public ImageView deleteButton;
        public TextView name;
    }
}
