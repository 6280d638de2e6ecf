/*
 * Replacement for the Android-PullToRefresh library (not served by any registry): the pull to
 * refresh widget around a list-like view, which sits in a frame that also takes its empty view.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;

public abstract class PullToRefreshAdapterViewBase<T extends AbsListView> extends PullToRefreshBase<T> {

	public PullToRefreshAdapterViewBase(Context context) {
		super(context);
	}

	public PullToRefreshAdapterViewBase(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	View wrapRefreshableView(Context context, T refreshableView) {
		FrameLayout frame = new FrameLayout(context);
		frame.addView(refreshableView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		return frame;
	}

	/**
	 * Called by the refreshable view's setEmptyView: an empty view that is in no layout yet goes
	 * into the frame over the list, so that it shows while the list is empty.
	 */
	void addEmptyView(View emptyView) {
		if (emptyView != null && emptyView.getParent() == null) {
			((ViewGroup) getRefreshableView().getParent()).addView(emptyView,
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		}
	}

	public void setAdapter(ListAdapter adapter) {
		getRefreshableView().setAdapter(adapter);
	}

	public final void setEmptyView(View emptyView) {
		getRefreshableView().setEmptyView(emptyView);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		getRefreshableView().setOnItemClickListener(listener);
	}

	@Override
	protected boolean isReadyForPullStart() {
		T view = getRefreshableView();
		Adapter adapter = view.getAdapter();
		if (adapter == null || adapter.isEmpty()) {
			return true;
		}
		View first = view.getChildAt(0);
		return view.getFirstVisiblePosition() == 0 && (first == null || first.getTop() >= view.getPaddingTop());
	}

	@Override
	protected boolean isReadyForPullEnd() {
		T view = getRefreshableView();
		Adapter adapter = view.getAdapter();
		if (adapter == null || adapter.isEmpty()) {
			return true;
		}
		int last = view.getCount() - 1;
		View lastChild = view.getChildAt(last - view.getFirstVisiblePosition());
		return view.getLastVisiblePosition() >= last
				&& (lastChild == null || lastChild.getBottom() <= view.getHeight() - view.getPaddingBottom());
	}
}
