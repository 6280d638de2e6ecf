/*
 * Shows comments on a vote as rows of avatar, name, formatted time and text, reusing a reply-item
 * layout whose gender icon it hides. updateData swaps the list, and getView binds a row and makes
 * the avatar open a track screen for the commenter. The context must be an Activity, since the
 * avatar click casts it for pushInActivity.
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
import com.message.ui.models.VoteComment;
import com.message.ui.utils.DateUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class VoteCommentAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private ArrayList<VoteComment> mVoteCommentList;
	private Context mContext;

	public VoteCommentAdapter(Context context) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
	}

	public VoteCommentAdapter(Context context,
			ArrayList<VoteComment> voteCommentList) {
		this(context);
		this.mVoteCommentList = voteCommentList;
	}

	/**
	 * Stores the reference only; the caller must call notifyDataSetChanged to redraw.
	 */
	public void updateData(ArrayList<VoteComment> voteCommentList) {
		this.mVoteCommentList = voteCommentList;
	}

	@Override
	public int getCount() {
		return mVoteCommentList != null ? mVoteCommentList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mVoteCommentList != null ? mVoteCommentList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.circle_notice_reply_item,
					parent, false);
			viewHolder.headImage = (ImageView) convertView
					.findViewById(R.id.headImage);
			viewHolder.name = (TextView) convertView
					.findViewById(R.id.nameTextView);
			viewHolder.createtime = (TextView) convertView
					.findViewById(R.id.timeTextView);
			viewHolder.explain = (TextView) convertView
					.findViewById(R.id.commentTextView);
			viewHolder.sex = (ImageView) convertView
					.findViewById(R.id.sexImageView);
			// The gender icon is hidden once at inflation and nothing later shows it again, so
			// recycled rows keep it hidden.
			viewHolder.sex.setVisibility(View.GONE);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		final VoteComment mVoteComment = mVoteCommentList.get(position);
		ImageLoader.getInstance().displayImage(mVoteComment.getIcon(),
				viewHolder.headImage,
				BaseApplication.getInstance().getDisplayImageOptions());
		viewHolder.headImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mVoteComment != null) {
					// The commenter's user id goes into the id extra exactly as getUserid returns
					// it, without parsing.
					Intent intent = new Intent(
							"android.intent.action.ActTrackActivity");
					intent.putExtra("id", mVoteComment.getUserid());
					mContext.startActivity(intent);
					BaseApplication.getInstance().pushInActivity(
							(Activity) mContext);
				}
			}
		});
		viewHolder.name.setText(mVoteComment.getName());
		// The create time is passed through DateUtils.getDateTime for display.
		viewHolder.createtime.setText(DateUtils.getDateTime(mVoteComment
				.getCreatetime()));
		// Empty or null content sets an empty string explicitly, so a recycled row does not keep
		// the previous comment's text.
		if (!TextUtils.isEmpty(mVoteComment.getContent())) {
			viewHolder.explain.setText(mVoteComment.getContent());
		} else {
			viewHolder.explain.setText("");
		}

		return convertView;
	}

	/**
	 * Holds the row's child views, found once at inflation and stored as the view's tag.
	 */
	public class ViewHolder {
		public ImageView headImage;
		public TextView name;
		public TextView createtime;
		public TextView explain;
		public ImageView sex;
	}
}
