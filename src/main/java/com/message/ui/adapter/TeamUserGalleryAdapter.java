package com.message.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.joysim.kmsgpublic.R;
import com.pelnodor.BaseApplication;
import com.message.ui.models.TeamUser;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Team members in a horizontal strip: the same data as TeamUserAdapter, each shown as avatar over
 * name; the strip's item click opens the member.
 */
public class TeamUserGalleryAdapter extends TeamUserAdapter {

	private final LayoutInflater mInflater;

	public TeamUserGalleryAdapter(Context context) {
		super(context);
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = mInflater.inflate(R.layout.item_team_gallery, parent, false);
		TeamUser user = (TeamUser) getItem(position);
		ImageLoader.getInstance().displayImage(user.getIcon(), (ImageView) convertView.findViewById(R.id.team_gallery_icon),
				BaseApplication.getInstance().getDisplayImageOptions());
		((TextView) convertView.findViewById(R.id.team_gallery_name)).setText(user.getName());
		return convertView;
	}
}
