/*
 * Replacement for the Android-PullToRefresh library (not served by any registry): pull to refresh
 * around a GridView.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

public class PullToRefreshGridView extends PullToRefreshAdapterViewBase<GridView> {

	public PullToRefreshGridView(Context context) {
		super(context);
	}

	public PullToRefreshGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected GridView createRefreshableView(Context context) {
		return new GridView(context) {
			@Override
			public void setEmptyView(View emptyView) {
				addEmptyView(emptyView);
				super.setEmptyView(emptyView);
			}
		};
	}
}
