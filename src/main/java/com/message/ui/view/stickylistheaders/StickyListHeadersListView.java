/*
 * Wraps a StickyListHeadersAdapter in HeaderRowAdapter, which puts the section header inside the
 * row of each section's first item. In dispatchDraw it draws one more copy of the first visible
 * item's header over the list. That pinned header is fetched on every draw, reusing the last view
 * as the convert view, measured to the inner width and pushed up by the next section's row.
 * Listeners hear when the pinned header or its push-up offset changes. A plain ListAdapter is
 * passed through and nothing is pinned.
 */
package com.message.ui.view.stickylistheaders;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * ListView for a StickyListHeadersAdapter. Each item whose header id differs from the item before
 * it is shown with its header above it, in the same row, so list positions stay those of the
 * adapter (plus any header views). With sticky headers on, the header of the first visible item
 * is also drawn pinned at the top, pushed up by the next section's header.
 */
public class StickyListHeadersListView extends ListView {

	public interface OnHeaderClickListener {
		void onHeaderClick(StickyListHeadersListView l, View header, int itemPosition, long headerId, boolean currentlySticky);
	}

	public interface OnStickyHeaderChangedListener {
		void onStickyHeaderChanged(StickyListHeadersListView l, View header, int itemPosition, long headerId);
	}

	public interface OnStickyHeaderOffsetChangedListener {
		void onStickyHeaderOffsetChanged(StickyListHeadersListView l, View header, int offset);
	}

	private StickyListHeadersAdapter mAdapter;
	private OnHeaderClickListener mOnHeaderClickListener;
	private OnStickyHeaderChangedListener mOnStickyHeaderChangedListener;
	private OnStickyHeaderOffsetChangedListener mOnStickyHeaderOffsetChangedListener;
	private boolean mAreHeadersSticky = true;
	private boolean mDrawingListUnderStickyHeader = true;
	private int mStickyHeaderTopOffset;
	private View mHeader;
	/**
	 * These hold the header view and id last pinned; mHeaderOffset below holds the last push-up
	 * offset. dispatchDraw compares against them so it calls the listeners only on a change.
	 */
	private Long mHeaderId;
	private int mHeaderOffset;

	public StickyListHeadersListView(Context context) {
		super(context);
	}

	public StickyListHeadersListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public StickyListHeadersListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnHeaderClickListener(OnHeaderClickListener listener) {
		mOnHeaderClickListener = listener;
	}

	public void setOnStickyHeaderChangedListener(OnStickyHeaderChangedListener listener) {
		mOnStickyHeaderChangedListener = listener;
	}

	public void setOnStickyHeaderOffsetChangedListener(OnStickyHeaderOffsetChangedListener listener) {
		mOnStickyHeaderOffsetChangedListener = listener;
	}

	public void setAreHeadersSticky(boolean areHeadersSticky) {
		mAreHeadersSticky = areHeadersSticky;
		invalidate();
	}

	public void setDrawingListUnderStickyHeader(boolean drawingListUnderStickyHeader) {
		mDrawingListUnderStickyHeader = drawingListUnderStickyHeader;
		invalidate();
	}

	/**
	 * Moves the pinned header down by offset pixels (up when negative).
	 */
	public void setStickyHeaderTopOffset(int offset) {
		mStickyHeaderTopOffset = offset;
		invalidate();
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		mAdapter = adapter instanceof StickyListHeadersAdapter ? (StickyListHeadersAdapter) adapter : null;
		// Cleared so that the first draw with the new adapter reports its pinned header as
		// changed.
		mHeader = null;
		mHeaderId = null;
		super.setAdapter(mAdapter == null ? adapter : new HeaderRowAdapter(mAdapter));
	}

	private boolean startsSection(int position) {
		// Item 0 always starts a section, and otherwise a section starts where the header id
		// differs from the previous item's. For example, ids 7, 7, 8 start sections at 0 and 2.
		return position == 0 || mAdapter.getHeaderId(position) != mAdapter.getHeaderId(position - 1);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// List header views come before the adapter items, so this turns the first visible
		// position into an adapter position. A negative result means a list header view is on top,
		// and nothing is pinned.
		int first = getFirstVisiblePosition() - getHeaderViewsCount();
		if (!mAreHeadersSticky || mAdapter == null || getChildCount() == 0 || first < 0 || first >= mAdapter.getCount()) {
			super.dispatchDraw(canvas);
			return;
		}
		long id = mAdapter.getHeaderId(first);
		View header = mAdapter.getHeaderView(first, mHeader, this);
		if (header.getLayoutParams() == null)
			header.setLayoutParams(generateDefaultLayoutParams());
		header.measure(MeasureSpec.makeMeasureSpec(getWidth() - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());
		int top = getPaddingTop() + mStickyHeaderTopOffset;
		int bottom = top + header.getMeasuredHeight();
		int offset = 0;
		// Child i shows item first + i. The first child of another section pushes the pinned
		// header up by how far its top lies above the header's bottom. For example, a 40 px header
		// at top 0 and the next section's row at 25 give offset 15.
		for (int i = 1; i < getChildCount() && first + i < mAdapter.getCount(); i++) {
			if (mAdapter.getHeaderId(first + i) != id) {
				offset = Math.max(0, bottom - getChildAt(i).getTop());
				break;
			}
		}
		// A different view from the adapter, or a new header id, counts as a change of the pinned
		// header.
		if (header != mHeader || mHeaderId == null || mHeaderId != id) {
			mHeader = header;
			mHeaderId = id;
			if (mOnStickyHeaderChangedListener != null)
				mOnStickyHeaderChangedListener.onStickyHeaderChanged(this, header, first, id);
		}
		if (offset != mHeaderOffset) {
			mHeaderOffset = offset;
			if (mOnStickyHeaderOffsetChangedListener != null)
				mOnStickyHeaderOffsetChangedListener.onStickyHeaderOffsetChanged(this, header, offset);
		}
		if (mDrawingListUnderStickyHeader) {
			super.dispatchDraw(canvas);
		} else {
			canvas.save();
			// Rows are clipped to start at the pinned header's current, pushed-up bottom.
			canvas.clipRect(0, bottom - offset, getWidth(), getHeight());
			super.dispatchDraw(canvas);
			canvas.restore();
		}
		canvas.save();
		canvas.translate(getPaddingLeft(), top - offset);
		// The header is drawn in its own layer at its alpha, with coordinates moved to the left
		// padding and the pushed-up top. The two restores undo the layer and then the translation.
		canvas.saveLayerAlpha(0, 0, header.getWidth(), header.getHeight(), (int) (255 * header.getAlpha()));
		header.draw(canvas);
		canvas.restore();
		canvas.restore();
	}

	/**
	 * One row per adapter item: a vertical layout with the section header (shown only where a
	 * section starts) above the item view.
	 */
	private static class HeaderRow extends LinearLayout {
		/**
		 * These are the views now placed in this row. They are kept so the next bind can offer
		 * them as convert views and remove them if replaced.
		 */
		View header, item;

		HeaderRow(Context context) {
			super(context);
			setOrientation(VERTICAL);
		}
	}

	private class HeaderRowAdapter extends BaseAdapter {
		private final StickyListHeadersAdapter mInner;

		HeaderRowAdapter(StickyListHeadersAdapter inner) {
			mInner = inner;
			mInner.registerDataSetObserver(new DataSetObserver() {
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

		@Override
		public int getCount() {
			return mInner.getCount();
		}

		@Override
		public Object getItem(int position) {
			return mInner.getItem(position);
		}

		@Override
		public long getItemId(int position) {
			return mInner.getItemId(position);
		}

		@Override
		public boolean hasStableIds() {
			return mInner.hasStableIds();
		}

		@Override
		public int getViewTypeCount() {
			return mInner.getViewTypeCount();
		}

		@Override
		public int getItemViewType(int position) {
			return mInner.getItemViewType(position);
		}

		@Override
		public boolean areAllItemsEnabled() {
			return mInner.areAllItemsEnabled();
		}

		@Override
		public boolean isEnabled(int position) {
			return mInner.isEnabled(position);
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			HeaderRow row = convertView instanceof HeaderRow ? (HeaderRow) convertView : new HeaderRow(getContext());
			View item = mInner.getView(position, row.item, row);
			if (item != row.item) {
				if (row.item != null)
					row.removeView(row.item);
				row.item = item;
				row.addView(item);
			}
			if (startsSection(position)) {
				final View header = mInner.getHeaderView(position, row.header, row);
				if (header != row.header) {
					if (row.header != null)
						row.removeView(row.header);
					row.header = header;
					// Index 0 keeps the header above the item view.
					row.addView(header, 0);
				}
				header.setVisibility(VISIBLE);
				// A new listener on each bind captures this row's position. It is attached to the
				// in-row header, so it reports currentlySticky as false.
				header.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (mOnHeaderClickListener != null)
							mOnHeaderClickListener.onHeaderClick(StickyListHeadersListView.this, header, position,
									mInner.getHeaderId(position), false);
					}
				});
			} else if (row.header != null) {
				// The header stays in the row but GONE, so it takes no space and can be reused
				// when the row is later bound to a section start.
				row.header.setVisibility(GONE);
			}
			return row;
		}
	}
}
