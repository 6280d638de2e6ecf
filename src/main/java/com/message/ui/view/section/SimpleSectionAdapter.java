/*
 * Builds a row table from the wrapped adapter: a header entry wherever the section title changes,
 * then each item's position. Every BaseAdapter call is answered by looking up that table. Header
 * rows are disabled and get their own view type, and they are inflated and titled here. Item rows
 * go to the wrapped adapter. Changes in the wrapped adapter are forwarded, and
 * notifyDataSetChanged rebuilds the table first.
 */
package com.message.ui.view.section;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps a BaseAdapter and puts a header row, inflated from the given layout with its title in the
 * given TextView, before each run of items that share a section title.
 */
public class SimpleSectionAdapter<T> extends BaseAdapter {

	private final Context mContext;
	private final BaseAdapter mAdapter;
	private final int mHeaderLayoutId;
	private final int mTitleTextViewId;
	private final Sectionizer<T> mSectionizer;
	/**
	 * One entry per row: the wrapped position of an item, or -1 - index into mTitles for a header.
	 */
	private final List<Integer> mRows = new ArrayList<Integer>();
	private final List<String> mTitles = new ArrayList<String>();

	public SimpleSectionAdapter(Context context, BaseAdapter listAdapter, int sectionHeaderLayoutId, int sectionTitleTextViewId,
			Sectionizer<T> sectionizer) {
		mContext = context;
		mAdapter = listAdapter;
		mHeaderLayoutId = sectionHeaderLayoutId;
		mTitleTextViewId = sectionTitleTextViewId;
		mSectionizer = sectionizer;
		findSections();
		mAdapter.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				notifyDataSetChanged();
			}

			@Override
			public void onInvalidated() {
				notifyDataSetInvalidated();
			}
		});
	}

	@SuppressWarnings("unchecked")
	private void findSections() {
		mRows.clear();
		mTitles.clear();
		String last = null;
		for (int i = 0; i < mAdapter.getCount(); i++) {
			String title = mSectionizer.getSectionTitleForItem((T) mAdapter.getItem(i));
			// Only adjacent equal titles share a section, so titles A, B, A give three headers.
			if (last == null || !last.equals(title)) {
				mTitles.add(title);
				// Storing minus the new size encodes header index size-1 as -1 - index. For
				// example, titles A, A, B give mTitles [A, B] and mRows [-1, 0, 1, -2, 2].
				mRows.add(-mTitles.size());
				last = title;
			}
			mRows.add(i);
		}
	}

	@Override
	public void notifyDataSetChanged() {
		findSections();
		super.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mRows.size();
	}

	@Override
	public Object getItem(int position) {
		int row = mRows.get(position);
		return row < 0 ? mTitles.get(-1 - row) : mAdapter.getItem(row);
	}

	@Override
	public long getItemId(int position) {
		int row = mRows.get(position);
		// A header row reports its negative table entry as its id, for example -2 for the second
		// header.
		return row < 0 ? row : mAdapter.getItemId(row);
	}

	@Override
	public int getViewTypeCount() {
		return mAdapter.getViewTypeCount() + 1;
	}

	@Override
	public int getItemViewType(int position) {
		int row = mRows.get(position);
		// Headers use type mAdapter.getViewTypeCount(), one past the wrapped types, so a recycled
		// header view is never offered to the wrapped adapter.
		return row < 0 ? mAdapter.getViewTypeCount() : mAdapter.getItemViewType(row);
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		int row = mRows.get(position);
		return row >= 0 && mAdapter.isEnabled(row);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int row = mRows.get(position);
		if (row >= 0)
			return mAdapter.getView(row, convertView, parent);
		if (convertView == null)
			convertView = LayoutInflater.from(mContext).inflate(mHeaderLayoutId, parent, false);
		((TextView) convertView.findViewById(mTitleTextViewId)).setText(mTitles.get(-1 - row));
		return convertView;
	}
}
