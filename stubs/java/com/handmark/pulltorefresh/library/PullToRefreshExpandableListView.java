/*
 * Replacement for the Android-PullToRefresh library (not served by any registry): pull to refresh
 * around an ExpandableListView.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ExpandableListView;

public class PullToRefreshExpandableListView extends PullToRefreshAdapterViewBase<ExpandableListView> {

	public PullToRefreshExpandableListView(Context context) {
		super(context);
	}

	public PullToRefreshExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ExpandableListView createRefreshableView(Context context) {
		return new ExpandableListView(context) {
			@Override
			public void setEmptyView(View emptyView) {
				addEmptyView(emptyView);
				super.setEmptyView(emptyView);
			}
		};
	}
}
