/*
 * Lists team members, each row showing avatar, name, gender icon and follower count, with buttons
 * to chat and to follow or unfollow. update swaps the backing list, and getView binds a row and
 * wires its clicks. The follow button calls attention, which sends the request through
 * RequestHelper. On a success status it changes the TeamUser in place, refreshes the list and
 * updates ContactCacheUtil. The owner id string is parsed as a long in several places, so it must
 * be numeric, and the context must be an Activity because the click handlers cast it.
 */
package com.message.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.joysim.kmsg.data.KID;

import com.alibaba.fastjson.JSON;
import com.joysim.kmsgpublic.R;
import com.pelnodor.BaseApplication;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.util.LogUtils;
import com.message.ui.Chat;
import com.message.ui.models.JsonStatus;
import com.message.ui.models.TeamUser;
import com.message.ui.utils.ContactCacheUtil;
import com.message.ui.utils.RequestHelper;
import com.message.ui.view.ToastHelper;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class TeamUserAdapter extends BaseAdapter {
	private ArrayList<TeamUser> mTeamUserList;
	private LayoutInflater mInflater;
	private Context mContext;

	public TeamUserAdapter(Context context) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
	}

	/**
	 * Stores the reference without copying it or calling notifyDataSetChanged; the caller must
	 * refresh.
	 */
	public void update(ArrayList<TeamUser> TeamUserList) {
		this.mTeamUserList = TeamUserList;
	}

	@Override
	public int getCount() {
		return mTeamUserList != null ? mTeamUserList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mTeamUserList != null ? mTeamUserList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.activity_teamuser_item,
					parent, false);
			viewHolder = new ViewHolder();
			viewHolder.icon = (ImageView) convertView.findViewById(R.id.icon);
			viewHolder.name = (TextView) convertView.findViewById(R.id.name);
			viewHolder.sex = (ImageView) convertView.findViewById(R.id.sex);
			viewHolder.send = (Button) convertView
					.findViewById(R.id.send_message);
			viewHolder.attention = (Button) convertView
					.findViewById(R.id.attention);
			viewHolder.attentionCount = (TextView) convertView
					.findViewById(R.id.attention_count);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// The row item is final so the click listeners below keep the member this row was bound
		// to.
		final TeamUser mTeamUser = mTeamUserList.get(position);
		ImageLoader.getInstance().displayImage(mTeamUser.getIcon(), viewHolder.icon, 
				BaseApplication.getInstance().getDisplayImageOptions());
		viewHolder.icon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mTeamUser != null) {
					// Opens the personal home page by action string, passing the owner id as a
					// long extra, then hands the current activity to
					// BaseApplication.pushInActivity.
					Intent intent = new Intent(
							"android.intent.action.PersonalHomePage");
					intent.putExtra("id", Long.parseLong(mTeamUser.getOwnerid()));
					mContext.startActivity(intent);
					BaseApplication.getInstance().pushInActivity((Activity) mContext);
				}
			}
		});
		viewHolder.name.setText(mTeamUser.getName());
		// Sex 1 shows the boy icon; any other value, including unknown ones, shows the girl icon.
		if (mTeamUser.getSex() == 1) {
			viewHolder.sex.setImageResource(R.drawable.ic_gender_boy);
		} else {
			viewHolder.sex.setImageResource(R.drawable.ic_gender_girl);
		}
		viewHolder.attentionCount.setText("(" + mTeamUser.getVerattensum() + ")");
		// The signed-in user's own row hides chat, follow and count, since those act on another
		// user. Other rows restore them because views are recycled.
		if (Long.parseLong(mTeamUser.getOwnerid()) == BaseApplication.getUserId_2()) {
			viewHolder.send.setVisibility(View.GONE);
			viewHolder.attentionCount.setVisibility(View.GONE);
			viewHolder.attention.setVisibility(View.GONE);
		} else {
			viewHolder.send.setVisibility(View.VISIBLE);
			viewHolder.attentionCount.setVisibility(View.VISIBLE);
			viewHolder.attention.setVisibility(View.VISIBLE);
		}
		viewHolder.send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// 开启一个新的Activity
					Intent mIntent = new Intent(mContext, Chat.class);
					// The chat target KID is built from the app id, the member's owner id and a
					// zero short, and groupId 0 is passed along with it.
					KID kid = new KID(BaseApplication.getInstance().getAppId(), Long.parseLong(mTeamUser.getOwnerid()),
							(short) 0);
					// 传递groupID
					mIntent.putExtra("groupId", 0);
					// 传递kid
					mIntent.putExtra("kid", kid.toString());
					// 传递userName
					mIntent.putExtra("userName", mTeamUser.getName());
					// The current activity is finished right after the chat starts and is then
					// handed to pushInActivity. Any exception in this block is only printed.
					mContext.startActivity(mIntent);
					((Activity) mContext).finish();
					BaseApplication.getInstance().pushInActivity((Activity) mContext);

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		// Flag 1 means already followed and shows the followed label; any other value shows the
		// follow label.
		if(mTeamUser.getFlagatten() == 1) {
			viewHolder.attention.setText("已关注");
		} else {
			viewHolder.attention.setText("关注TA");
		}
		viewHolder.attentionCount.setText("(" + mTeamUser.getVerattensum() + ")");
		viewHolder.attention.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Requests the opposite of the current flag: 1 becomes 0 (unfollow), and anything
				// else becomes 1.
				attention(mTeamUser, (mTeamUser.getFlagatten() == 1? 0:1));
			}
		});
		return convertView;
	}
	/**
	 * Posts a follow (1) or unfollow (0) for the member, using the signed-in user id and session
	 * key; local state changes only in onSuccess.
	 */
	private void attention(final TeamUser mTeamUser, final int isattention) {
		RequestHelper.getInstance().attention(BaseApplication.getUserId_2(), BaseApplication
				.getInstance().getSessionKey(), Long.parseLong(mTeamUser.getOwnerid()), isattention, new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						// Failures are only logged; the row keeps its current flag and count.
						LogUtils.i("ExceptionCode : " + error.getExceptionCode() +
								"; msg : " + msg);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						LogUtils.i(responseInfo.result);
						if (responseInfo != null && !TextUtils.isEmpty(responseInfo.result)) {
							JsonStatus jsonStatus = JSON.parseObject(responseInfo.result, JsonStatus.class);
							// Status "1" means success. Any other parsed status shows the server
							// message and changes nothing.
							if (jsonStatus != null && jsonStatus.getStatus()
									.equals("1")) {
								ToastHelper.makeTextShow(mContext, jsonStatus.getMessage(), Toast.LENGTH_SHORT);
								mTeamUser.setFlagatten(isattention);
								// Following adds one; unfollowing subtracts one but never goes
								// below zero, so 5 becomes 4 while 0 stays 0.
								mTeamUser.setVerattensum(mTeamUser.getVerattensum() + (isattention == 1 ? 1 : mTeamUser.getVerattensum() > 0 ? -1 : 0));
								notifyDataSetChanged();
								// The contact cache receives the new flag after the row is
								// redrawn, keeping it in step with this list.
								ContactCacheUtil.UpdateFriendAtten(Long.parseLong(mTeamUser.getOwnerid()), mTeamUser.getFlagatten());
							} else if (jsonStatus != null) {
								ToastHelper.makeTextShow(mContext, jsonStatus.getMessage(), Toast.LENGTH_SHORT);
							}
						}
					}
				});
	}
	/**
	 * Child views found once per inflated row and kept as the view's tag.
	 */
	private class ViewHolder {
		public ImageView icon;
		public TextView name;
		public TextView attentionCount;
		public ImageView sex;
		public Button send;
		public Button attention;
	}
}
