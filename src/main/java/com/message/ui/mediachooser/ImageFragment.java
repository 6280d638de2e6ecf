/*
 * Reads picture file paths from MediaStore, newest first, and shows them in a GridView built in
 * code, with square cells sized from the screen width. A tap toggles a path in mSelected, keeps
 * the shared MediaChooser count in step, redraws the grid and reports this fragment's selection
 * size to the host. The limit is checked against the shared MediaChooser count rather than
 * mSelected, so selections made elsewhere through MediaChooser count toward MAX_MEDIA_LIMIT.
 * Picasso loads each thumbnail at the cell size.
 */
package com.message.ui.mediachooser;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.message.ui.view.ToastHelper;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Grid of the device's pictures, newest first. A tap selects or unselects a picture, up to
 * MediaChooserConstants.MAX_MEDIA_LIMIT in all, and reports the new count to the host activity.
 */
public class ImageFragment extends Fragment {

	/**
	 * The host activity implements this to hear selection changes; count is the size of this
	 * fragment's own selection.
	 */
	public interface OnImageSelectedListener {
		void onImageSelected(int count);
	}

	private static final int COLUMNS = 3;

	private final List<String> mImages = new ArrayList<String>();
	private final ArrayList<String> mSelected = new ArrayList<String>();
	/**
	 * Null when the activity does not implement the interface, and toggle then skips the report.
	 */
	private OnImageSelectedListener mCallback;
	private ImageAdapter mAdapter;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (activity instanceof OnImageSelectedListener)
			mCallback = (OnImageSelectedListener) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Runs on every onCreateView and empties mImages first, so pictures added since last time
		// appear; mSelected is kept.
		loadImages();
		GridView grid = new GridView(getActivity());
		// 4dp in pixels, so at density 2.0 the spacing is 8 px.
		int spacing = (int) (4 * getResources().getDisplayMetrics().density);
		grid.setNumColumns(COLUMNS);
		grid.setHorizontalSpacing(spacing);
		grid.setVerticalSpacing(spacing);
		grid.setPadding(spacing, spacing, spacing, spacing);
		// The cell width is the screen width minus four gaps (two edges and two between the three
		// columns), divided by 3. At 1080 px and density 2 that is (1080 - 32) / 3 = 349 px.
		mAdapter = new ImageAdapter((getResources().getDisplayMetrics().widthPixels - spacing * (COLUMNS + 1)) / COLUMNS);
		grid.setAdapter(mAdapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				toggle(mImages.get(position));
			}
		});
		return grid;
	}

	private void loadImages() {
		mImages.clear();
		// Only the DATA column (the file path) is asked for, sorted by DATE_ADDED descending.
		Cursor cursor = getActivity().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA }, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
		// The query can return null, which leaves the grid empty.
		if (cursor == null)
			return;
		try {
			while (cursor.moveToNext()) {
				String path = cursor.getString(0);
				// Rows whose file no longer exists on disk are skipped.
				if (path != null && new File(path).exists())
					mImages.add(path);
			}
		} finally {
			// Closed in finally so the cursor is released even if reading a row throws.
			cursor.close();
		}
	}

	private void toggle(String path) {
		// remove returns true only for a path that was selected, so tapping a selected picture
		// unselects it and lowers the shared count.
		if (mSelected.remove(path)) {
			MediaChooser.setSelectedMediaCount(MediaChooser.getSelectedMediaCount() - 1);
		} else if (MediaChooser.getSelectedMediaCount() >= MediaChooserConstants.MAX_MEDIA_LIMIT) {
			ToastHelper.makeTextShow(getActivity(), "最多只能选择" + MediaChooserConstants.MAX_MEDIA_LIMIT + "张图片", Toast.LENGTH_SHORT);
			return;
		} else {
			mSelected.add(path);
			MediaChooser.setSelectedMediaCount(MediaChooser.getSelectedMediaCount() + 1);
		}
		// Redraws the check marks, then reports mSelected.size() to the host.
		mAdapter.notifyDataSetChanged();
		if (mCallback != null)
			mCallback.onImageSelected(mSelected.size());
	}

	/**
	 * Paths of the selected pictures, in the order they were selected.
	 */
	public ArrayList<String> getSelectedImageList() {
		// Returns the live list, not a copy, so a caller that changes it changes this fragment's
		// selection.
		return mSelected;
	}

	private class ImageAdapter extends BaseAdapter {
		private final int mSize;

		ImageAdapter(int size) {
			mSize = size;
		}

		@Override
		public int getCount() {
			return mImages.size();
		}

		@Override
		public Object getItem(int position) {
			return mImages.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Cells are FrameLayouts built below, so a recycled view can be cast directly; child 0
			// is the image and child 1 the check mark.
			FrameLayout cell = (FrameLayout) convertView;
			if (cell == null) {
				cell = new FrameLayout(getActivity());
				cell.setLayoutParams(new AbsListView.LayoutParams(mSize, mSize));
				// With 3dp of padding, the cell's background shows around the image as a border
				// when the cell is selected.
				int border = (int) (3 * getResources().getDisplayMetrics().density);
				cell.setPadding(border, border, border, border);
				ImageView image = new ImageView(getActivity());
				image.setScaleType(ImageView.ScaleType.CENTER_CROP);
				cell.addView(image, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
				TextView check = new TextView(getActivity());
				check.setText("✓");
				check.setTextColor(Color.WHITE);
				check.setBackgroundColor(Color.parseColor("#0091ff"));
				check.setPadding(border * 2, 0, border * 2, 0);
				cell.addView(check, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT,
						Gravity.TOP | Gravity.RIGHT));
			}
			String path = mImages.get(position);
			boolean selected = mSelected.contains(path);
			cell.setBackgroundColor(selected ? Color.parseColor("#0091ff") : Color.TRANSPARENT);
			// Set on every bind, so a recycled cell's check mark matches its current picture.
			cell.getChildAt(1).setVisibility(selected ? View.VISIBLE : View.GONE);
			// Resized to the cell size and centre-cropped, so the thumbnail fills the square cell.
			Picasso.with(getActivity()).load(new File(path)).resize(mSize, mSize).centerCrop().into((ImageView) cell.getChildAt(0));
			return cell;
		}
	}
}
