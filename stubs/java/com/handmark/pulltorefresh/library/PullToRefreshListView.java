/*
 * Replacement for the Android-PullToRefresh library (not served by any registry): pull to refresh
 * around a ListView.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

public class PullToRefreshListView extends PullToRefreshAdapterViewBase<ListView> {

	public PullToRefreshListView(Context context) {
		super(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context) {
		return new ListView(context) {
			@Override
			public void setEmptyView(View emptyView) {
				addEmptyView(emptyView);
				super.setEmptyView(emptyView);
			}
		};
	}
}
