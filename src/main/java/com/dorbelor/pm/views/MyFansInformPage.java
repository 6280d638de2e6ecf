/*
 * Wraps a MyFansListPage found by id once the layout is inflated and forwards the user id, reload
 * requests, filter text and callback handler to it. Any of these calls made before onFinishInflate
 * would find no inner list.
 */
package com.dorbelor.pm.views;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.pelnodor.hotbar.R;

public class MyFansInformPage extends FrameLayout {

	private MyFansListPage listPage;
	private Context context;

	public MyFansInformPage(Context context) {
		super(context);
	}

	public MyFansInformPage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void onFinishInflate() {
		super.onFinishInflate();
		listPage = (MyFansListPage) findViewById(R.id.listView);
	}

	/**
	 * Takes a long, so it overloads rather than overrides View.setId(int) and sets only the inner
	 * list's id.
	 */
	public void setId(long id) {
		listPage.setId(id);
	}

	public void refreshData(int flag) {
		listPage.initData(flag);
	}

	public void filterData(String filterStr) {
		listPage.filterData(filterStr);
	}

	public void setCall(Handler handler) {
		listPage.callHandler = handler;
	}

}
