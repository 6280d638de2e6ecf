/*
 * Pull-to-refresh list view that only forwards its Context to the parent constructor.
 */
package com.dorbelor.pm.views;

import android.content.Context;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

public class CommentListPage extends PullToRefreshListView {

	public CommentListPage(Context context) {
		super(context);
		
		
	}

}
