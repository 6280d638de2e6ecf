/*
 * Shows a notice's picture URLs as square ImageView cells loaded through the Universal Image
 * Loader, with GridViewUtils sizing each cell for three columns. In picture mode each cell shows
 * the URL at its position, and a tap sends the whole list and that position to ImagePagerActivity.
 * In video mode the grid has exactly one cell, which shows an image-type URL from the list or else
 * the video_bg drawable and has no tap action of its own.
 */
package com.message.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.joysim.kmsgpublic.R;
import com.message.ui.activity.ImagePagerActivity;
import com.message.ui.utils.GridViewUtils;
import com.message.ui.utils.ImageLoaderHelper;
import com.message.ui.utils.MediaFileUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * Square pictures of a notice in a MyGridView. A tap on a picture opens the pager at it. A video
 * notice shows one cell: its preview picture among the URLs, or the video placeholder.
 */
public class NoticeGridViewAdapter extends BaseAdapter {

	private final Context mContext;
	private final ArrayList<String> mUrls;
	/**
	 * Fixed at construction; the two-argument constructor passes false.
	 */
	private final boolean mIsFromVideo;

	public NoticeGridViewAdapter(Context context, ArrayList<String> urls) {
		this(context, urls, false);
	}

	public NoticeGridViewAdapter(Context context, ArrayList<String> urls, boolean isFromVideo) {
		mContext = context;
		mUrls = urls;
		mIsFromVideo = isFromVideo;
	}

	@Override
	public int getCount() {
		// In video mode the count is 1 even for an empty list, because getView then falls back to
		// the placeholder; in picture mode mUrls must not be null.
		return mIsFromVideo ? 1 : mUrls.size();
	}

	@Override
	public Object getItem(int position) {
		return mUrls.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Cells are plain ImageViews made below, so a recycled view can be cast directly.
		ImageView pic = (ImageView) convertView;
		if (pic == null) {
			pic = new ImageView(mContext);
			pic.setScaleType(ImageView.ScaleType.CENTER_CROP);
			pic.setLayoutParams(new AbsListView.LayoutParams(0, 0));
			// The cell gets AbsListView params because its parent is a grid; GridViewUtils is then
			// given the column count 3 to size it.
			GridViewUtils.updateGridViewItemLayoutParams(mContext, pic, 3);
		}
		if (mIsFromVideo) {
			String preview = "drawable://" + R.drawable.video_bg;
			// The loop never breaks, so when several URLs pass isImageFileType the last of them is
			// shown.
			for (String url : mUrls) {
				if (MediaFileUtil.isImageFileType(url))
					preview = url;
			}
			// With no listener and clickability off, a tap on the video cell brings up no pager.
			pic.setOnClickListener(null);
			pic.setClickable(false);
			ImageLoader.getInstance().displayImage(preview, pic, ImageLoaderHelper.getDisplayImageOptions(R.drawable.video_bg));
		} else {
			ImageLoader.getInstance().displayImage(mUrls.get(position), pic,
					ImageLoaderHelper.getDisplayImageOptions(R.drawable.image_big_loding));
			// A fresh listener is set on every bind and captures the final position, so a recycled
			// cell always opens the pager at its current picture.
			pic.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, ImagePagerActivity.class);
					intent.putStringArrayListExtra("friendinfo_listImage", mUrls);
					intent.putExtra("friendinfo_listImage_Position", position);
					mContext.startActivity(intent);
				}
			});
		}
		return pic;
	}
}
