/*
 * Creates a child for every adapter item in populate, measures the children side by side and lays
 * them out left to right. The summed width that onMeasure stores limits how far scrolling can go.
 * Movement past the touch slop becomes a drag that scrolls the content. A release without a drag
 * is mapped to the child under the finger.
 */
package com.message.ui.view.horizontalview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Horizontal list: one child per adapter item, laid out in a row and scrolled by dragging. A tap
 * on an item calls the item click listener with its position.
 */
public class HListView extends AdapterView<ListAdapter> {

	private ListAdapter mAdapter;
	/**
	 * This observer is registered only on the current adapter; setAdapter moves it from the old
	 * adapter to the new one. Both callbacks rebuild every child.
	 */
	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			populate();
		}

		@Override
		public void onInvalidated() {
			populate();
		}
	};
	private final int mTouchSlop;
	private float mDownX, mLastX;
	private boolean mDragging;
	/**
	 * Holds the sum of the children's measured widths, without padding. onMeasure writes it and
	 * maxScroll reads it.
	 */
	private int mContentWidth;

	public HListView(Context context) {
		this(context, null);
	}

	public HListView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public HListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null)
			mAdapter.unregisterDataSetObserver(mObserver);
		mAdapter = adapter;
		if (mAdapter != null)
			mAdapter.registerDataSetObserver(mObserver);
		scrollTo(0, 0);
		populate();
	}

	/**
	 * Rebuilds the children from the adapter, handing each old child back as the convert view.
	 */
	private void populate() {
		List<View> old = new ArrayList<View>();
		for (int i = 0; i < getChildCount(); i++)
			old.add(getChildAt(i));
		removeAllViews();
		int count = mAdapter == null ? 0 : mAdapter.getCount();
		for (int i = 0; i < count; i++) {
			// Old child i is offered as the convert view for item i. All old children were just
			// removed, so only a returned view that still has another parent is left unadded.
			View child = mAdapter.getView(i, i < old.size() ? old.get(i) : null, this);
			if (child.getParent() == null)
				addView(child);
		}
		requestLayout();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = 0, height = 0;
		int vPadding = getPaddingTop() + getPaddingBottom();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			LayoutParams lp = child.getLayoutParams();
			// A fixed layout width is applied exactly. match_parent and wrap_content are negative
			// values, so those children take their own width and never shrink to fit the row.
			int childWidthSpec = lp.width >= 0 ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
					: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			child.measure(childWidthSpec, getChildMeasureSpec(heightMeasureSpec, vPadding, lp.height));
			width += child.getMeasuredWidth();
			height = Math.max(height, child.getMeasuredHeight());
		}
		mContentWidth = width;
		setMeasuredDimension(resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
				resolveSize(height + vPadding, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int x = getPaddingLeft();
		int y = getPaddingTop();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
			x += child.getMeasuredWidth();
		}
		// After relayout the scroll is clamped, for example when items were removed and the
		// content is now narrower than the old scroll position allows.
		scrollTo(Math.min(getScrollX(), maxScroll()), 0);
	}

	private int maxScroll() {
		// The result is the content width minus the inner width, never below zero. For example,
		// 900 px of items in a 400 px view with 20 px padding on each side gives 900 - 360 = 540.
		return Math.max(0, mContentWidth - (getWidth() - getPaddingLeft() - getPaddingRight()));
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = mLastX = ev.getX();
			mDragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (Math.abs(ev.getX() - mDownX) > mTouchSlop)
				startDrag();
			break;
		}
		// Once dragging starts, returning true takes the rest of the gesture away from the child
		// under the finger.
		return mDragging;
	}

	private void startDrag() {
		mDragging = true;
		if (getParent() != null)
			getParent().requestDisallowInterceptTouchEvent(true);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = mLastX = ev.getX();
			mDragging = false;
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!mDragging && Math.abs(ev.getX() - mDownX) > mTouchSlop)
				startDrag();
			if (mDragging) {
				// Moving the finger left scrolls right. Going from mLastX 100 to 80 adds 20 to the
				// scroll, and the result is then held between 0 and maxScroll.
				int x = getScrollX() + (int) (mLastX - ev.getX());
				scrollTo(Math.max(0, Math.min(x, maxScroll())), 0);
				mLastX = ev.getX();
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (!mDragging)
				clickAt((int) ev.getX() + getScrollX(), (int) ev.getY());
			mDragging = false;
			return true;
		case MotionEvent.ACTION_CANCEL:
			mDragging = false;
			return true;
		}
		return super.onTouchEvent(ev);
	}

	private void clickAt(int x, int y) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (x >= child.getLeft() && x < child.getRight() && y >= child.getTop() && y < child.getBottom()) {
				performItemClick(child, i, mAdapter.getItemId(i));
				return;
			}
		}
	}
}
