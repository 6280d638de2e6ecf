package com.dorbelor.pm.views.adapter;

import android.app.Activity;

import com.message.ui.adapter.IconDataStickyGridAdapter;
import com.message.ui.models.IconDataItem;

import java.util.List;

/**
 * Choice grid of the activity filter; the same grid as IconDataStickyGridAdapter.
 */
public class SelectActListByTypeAdapter extends IconDataStickyGridAdapter {

	public SelectActListByTypeAdapter(Activity activity, List<IconDataItem> items) {
		super(activity, items);
	}
}
