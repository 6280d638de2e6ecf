package com.message.ui.adapter;

import android.app.Activity;

import com.message.ui.models.IconDataItem;

import java.util.List;

/**
 * Choice grid of the newest-activities filter; the same grid as IconDataStickyGridAdapter.
 */
public class NewestAnyAdapter extends IconDataStickyGridAdapter {

	public NewestAnyAdapter(Activity activity, List<IconDataItem> items) {
		super(activity, items);
	}
}
