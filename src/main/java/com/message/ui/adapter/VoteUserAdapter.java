/*
 * Lists the users who voted, each row showing avatar, name, gender icon, vote time and the chosen
 * option name. update swaps the list, and getView binds one row and lets the avatar open a track
 * screen for that voter. The owner id must be a numeric string and the context must be an
 * Activity, because the avatar click parses the one and casts the other.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.joysim.kmsgpublic.R;
import com.pelnodor.BaseApplication;
import com.message.ui.models.VoteUser;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class VoteUserAdapter extends BaseAdapter {

	private ArrayList<VoteUser> mVoteUserList;
	private LayoutInflater mInflater;
	private Context mContext;
	public VoteUserAdapter(Context context) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
	}

	/**
	 * Keeps the reference without copying it or notifying; call notifyDataSetChanged afterwards.
	 */
	public void update(ArrayList<VoteUser> CircleUserList) {
		this.mVoteUserList = CircleUserList;
	}

	@Override
	public int getCount() {
		return mVoteUserList != null ? mVoteUserList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mVoteUserList != null ? mVoteUserList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.activity_voteuser_item,
					parent, false);
			viewHolder = new ViewHolder();
			viewHolder.icon = (ImageView) convertView.findViewById(R.id.icon);
			viewHolder.name = (TextView) convertView.findViewById(R.id.name);
			viewHolder.sex = (ImageView) convertView.findViewById(R.id.sex);
			viewHolder.createtime = (TextView) convertView
					.findViewById(R.id.createtime);
			viewHolder.content = (TextView) convertView
					.findViewById(R.id.content);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		final VoteUser mVoteUser = mVoteUserList.get(position);
		ImageLoader.getInstance().displayImage(mVoteUser.getIcon(), viewHolder.icon, 
				BaseApplication.getInstance().getDisplayImageOptions());
		viewHolder.icon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mVoteUser != null) {
					Intent intent = new Intent(
							"android.intent.action.ActTrackActivity");
					// Unlike a comment row, the id extra here is the owner id parsed to a long.
					intent.putExtra("id", Long.parseLong(mVoteUser.getOwnerid()));
					mContext.startActivity(intent);
					BaseApplication.getInstance().pushInActivity((Activity)mContext);
				}
			}
		});
		String name = mVoteUser.getName();
		viewHolder.name.setText(name);
		// Sex 1 shows the boy icon and 0 the girl icon. Any other value hides the icon with
		// INVISIBLE, so it still keeps its space in the row.
		if (mVoteUser.getSex() == 1) {
			viewHolder.sex.setVisibility(View.VISIBLE);
			viewHolder.sex.setImageResource(R.drawable.ic_gender_boy);
		} else if (mVoteUser.getSex() == 0) {
			viewHolder.sex.setVisibility(View.VISIBLE);
			viewHolder.sex.setImageResource(R.drawable.ic_gender_girl);
		}else {
			viewHolder.sex.setVisibility(View.INVISIBLE);
		}
		// The create time is shown as the raw string, with no formatting.
		viewHolder.createtime.setText(mVoteUser.getCreatetime());
		// The option line is removed with GONE when the voter has no option name, and made visible
		// again otherwise because rows are recycled.
		if (!TextUtils.isEmpty(mVoteUser.getOptionsname())) {
			viewHolder.content.setVisibility(View.VISIBLE);
			viewHolder.content.setText(mVoteUser.getOptionsname());
		}else {
			viewHolder.content.setVisibility(View.GONE);
		}
		return convertView;
	}

	private class ViewHolder {
		public ImageView icon;
		public TextView name;
		public TextView content;
		public TextView createtime;
		public ImageView sex;
	}
}
