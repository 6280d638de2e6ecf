/*
 * Feeds a grid of picked media for a post: image paths shown as thumbnails and followed by an add
 * cell, or in video mode a single cached video thumbnail. The path list is held by reference. It
 * is filled through the constructor, addAll or the setter, and shrunk by each cell's delete
 * button, which also decrements MediaChooser's selected count and redraws. getCount decides how
 * many cells exist, and getView decides for each position whether the cell is a media item or the
 * add cell. Video mode relies on the bitmap cache that the video-mode constructors set up.
 */
package com.message.ui.adapter;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.ThumbnailUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;

import com.joysim.kmsgpublic.R;
import com.lidroid.xutils.util.LogUtils;
import com.message.ui.mediachooser.GalleryCache;
import com.message.ui.mediachooser.GalleryRetainCache;
import com.message.ui.mediachooser.MediaChooser;
import com.message.ui.utils.CommomUtils;
import com.message.ui.utils.ImageLoaderHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PostMediaAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mInflater;
	/**
	 * The list is shared with whoever passed it in or reads it through getMediaFilePathList, so
	 * deletions made here are visible to that holder.
	 */
	private List<String> mediaFilePathList;
	/**
	 * Fixed at construction; it switches both getCount and getView to the single-thumbnail video
	 * layout.
	 */
	private boolean mIsFromVideo;
	/**
	 * Created only when the adapter is built in video mode; the image branch never touches it.
	 */
	private GalleryCache mCache;

	public PostMediaAdapter(Context context) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
	}

	public PostMediaAdapter(Context context, boolean isFromVideo) {
		this(context);
		mIsFromVideo = isFromVideo;
		if (isFromVideo)
			initBitmapCache();
	}

	public PostMediaAdapter(Context context, List<String> filePathList, boolean isFromVideo) {
		this(context, isFromVideo);
		mediaFilePathList = filePathList;
	}

	/**
	 * Appends every path in order and creates the list on first use; null input is ignored. It
	 * does not call notifyDataSetChanged, so the grid changes only after the caller does.
	 */
	public void addAll(List<String> mediaFile) {
		if (mediaFile != null) {
			if (mediaFilePathList == null) {
				mediaFilePathList = new ArrayList<String>();
			}
			for (int i = 0, count = mediaFile.size(); i < count; i++)
				mediaFilePathList.add(mediaFile.get(i));
		}
	}

	public List<String> getMediaFilePathList() {
		return mediaFilePathList;
	}

	public void setMediaFilePathList(List<String> mediaFilePathList) {
		this.mediaFilePathList = mediaFilePathList;
	}

	private void initBitmapCache() {
		// Calculate the appropriate cache size. This is calculated using 1/8th
		// of the available memory.
		final int memClass = ((ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
		// getMemoryClass reports megabytes, so a value of 64 gives 1024*1024*64/8 = 8,388,608
		// bytes.
		final int cacheSize = 1024 * 1024 * memClass / 8;
		final GalleryRetainCache retainCache = GalleryRetainCache
				.getOrCreateRetainableCache();
		// A cache already retained takes precedence over the size just computed. A new cache is
		// made and stored back only when none exists, so every video-mode adapter shares the same
		// one.
		mCache = retainCache.mRetainedCache;
		if (mCache == null) {
			mCache = new GalleryCache(cacheSize, 180, 180);
			retainCache.mRetainedCache = mCache;
		}
	}

	
	/**
	 * In image mode there is one cell per path plus a trailing add cell, capped at 6. A null list
	 * gives 1; three paths give 4, with index 3 as the add cell; six or more paths give 6 with no
	 * add cell. Video mode always shows exactly one cell.
	 */
	@Override
	public int getCount() {
		if (!mIsFromVideo) {
			return (mediaFilePathList != null) ? ((mediaFilePathList.size() < 6) ? mediaFilePathList.size() + 1
					: 6)
					: 1;
		} else {
			return 1;
		}
	}

	@Override
	public Object getItem(int position) {
		// Positions at or past the list size, such as the add cell, yield null.
		return (mediaFilePathList != null && position < mediaFilePathList.size()) ? mediaFilePathList
				.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder vh = null;
		LogUtils.e("position : " + position);
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = mInflater.inflate(R.layout.activity_post_media_grid_item, parent, false);
			vh.imageView = (ImageView) convertView.findViewById(R.id.item_grid_image);
			vh.btn = (Button) convertView.findViewById(R.id.item_grid_del);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		// With no paths, every position renders as the add cell, with the background cleared and
		// the delete button hidden.
		if (mediaFilePathList != null && mediaFilePathList.size() > 0) {
			if(mIsFromVideo) {
				String imageKey = mediaFilePathList.get(position);
				// Thumbnails are keyed by file path, so ThumbnailUtils decodes a video only the
				// first time it is shown, as long as the cache still holds it.
				Bitmap bitmap = mCache.getBitmapFromCache(imageKey);
				if(bitmap == null) {
					bitmap = ThumbnailUtils.createVideoThumbnail(mediaFilePathList.get(position), 2);
					mCache.addBitmapToCache(imageKey, bitmap);
				}
				
				vh.imageView.setImageBitmap(bitmap);
				vh.btn.setVisibility(View.VISIBLE);
				// Position is captured as final, so the click removes the entry at the index this
				// cell was bound to. notifyDataSetChanged then rebinds the shifted cells.
				vh.btn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						MediaChooser.setSelectedMediaCount(MediaChooser.getSelectedMediaCount() - 1);
						mediaFilePathList.remove(position);
						notifyDataSetChanged();
					}
				});
				
			} else {
				if (position < mediaFilePathList.size()) {
					// Remote images go through ImageLoader, local files through Picasso
					if (mediaFilePathList.get(position).startsWith("http")) {
						ImageLoader.getInstance().displayImage(
								mediaFilePathList.get(position),
								vh.imageView,
								ImageLoaderHelper.getDisplayImageOptions(CommomUtils
										.getActivityDefaultImageResource(0)),
								new SimpleImageLoadingListener() {
									@Override
									public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
										BitmapDrawable d = new BitmapDrawable(loadedImage);
										((ImageView) view).setBackgroundDrawable(d);
										((ImageView) view).setImageBitmap(null);
									}
								});
					} else {
						File mediaFile = new File(mediaFilePathList.get(position));
						// If the local file does not exist, nothing is loaded into the view.
						if (mediaFile.exists()) {
							Picasso.with(mContext).load(mediaFile).resize(180, 180).centerCrop()
									.placeholder(R.drawable.ic_empty).into(vh.imageView);
						}
					}
					vh.btn.setVisibility(View.VISIBLE);
					vh.btn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							MediaChooser.setSelectedMediaCount(MediaChooser.getSelectedMediaCount() - 1);
							mediaFilePathList.remove(position);
							notifyDataSetChanged();
						}
					});
				} else {
					// Positions past the last path are the add cell: it gets the add drawable and
					// no delete button, and its background is cleared so a recycled cell does not
					// keep a remote image that was set as background.
					Picasso.with(mContext).load(R.drawable.btn_add_image_normal).into(vh.imageView);
					vh.btn.setVisibility(View.GONE);
					if (position == 6) {
						vh.imageView.setVisibility(View.GONE);
					} else {
						vh.imageView.setBackgroundDrawable(null);
					}
				}
			}
		} else {
			vh.btn.setVisibility(View.GONE);
			vh.imageView.setBackground(null);
			Picasso.with(mContext).load(R.drawable.btn_add_image_normal).into(vh.imageView);
			
		}
		return convertView;
	}

	/**
	 * Holds the two child views, found once at inflation and stored as the view's tag, so recycled
	 * cells skip findViewById.
	 */
	public class ViewHolder {

		public ImageView imageView;
		public Button btn;
	}
}
