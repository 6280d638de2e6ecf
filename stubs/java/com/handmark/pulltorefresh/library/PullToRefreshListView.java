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
		ListView list = new ListView(context) {
			@Override
			public void setEmptyView(View emptyView) {
				addEmptyView(emptyView);
				super.setEmptyView(emptyView);
			}
		};
		// As in the library, the list's first row is the pull header, so item positions start at 1.
		list.addHeaderView(new View(context), null, false);
		return list;
	}
}
