/*
 * Adapts a list of IconDataItem into grid cells inflated from item_icon_grid, each with an
 * optional icon over the item name. The selection is kept as an item id rather than a position,
 * and getView compares it with each item's own id to colour the cell, so the highlight stays with
 * the item wherever it sits in the list. setSelectIndex only stores the id, and nothing changes on
 * screen until the caller redraws.
 */
package com.message.ui.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.joysim.kmsgpublic.R;
import com.message.ui.models.IconDataItem;

import java.util.List;

/**
 * Grid of choices, each its icon (when it has one) over its name. The choice whose id was given
 * to setSelectIndex is shown selected.
 */
public class IconDataStickyGridAdapter extends BaseAdapter {

	private final LayoutInflater mInflater;
	private final List<IconDataItem> mItems;
	/**
	 * Boxed so that null can mean nothing is selected yet, and then no cell is highlighted.
	 */
	private Integer mSelectId;

	public IconDataStickyGridAdapter(Activity activity, List<IconDataItem> items) {
		mInflater = LayoutInflater.from(activity);
		mItems = items;
	}

	/**
	 * Takes the id of the chosen item, not its position; the caller redraws.
	 */
	public void setSelectIndex(int selectId) {
		mSelectId = selectId;
	}

	@Override
	public int getCount() {
		// A null list gives an empty grid, so getItem and getView are never reached for it.
		return mItems != null ? mItems.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = mInflater.inflate(R.layout.item_icon_grid, parent, false);
		IconDataItem item = mItems.get(position);
		ImageView icon = (ImageView) convertView.findViewById(R.id.icon_grid_image);
		TextView name = (TextView) convertView.findViewById(R.id.icon_grid_name);
		// An icon of 0 means no resource, so the image is hidden with GONE and the name has the
		// cell to itself. Visibility is set both ways because a recycled cell may still hold the
		// last item's state.
		if (item.getIcon() != 0) {
			icon.setImageResource(item.getIcon());
			icon.setVisibility(View.VISIBLE);
		} else {
			icon.setVisibility(View.GONE);
		}
		name.setText(item.getName());
		// The null check comes first, so the id comparison only runs once a selection has been
		// set.
		boolean selected = mSelectId != null && mSelectId == item.getId();
		// Text and background colours are set on every bind, selected or not, so a recycled cell
		// never keeps an earlier highlight.
		name.setTextColor(selected ? Color.parseColor("#0091ff") : Color.parseColor("#333333"));
		convertView.setBackgroundColor(selected ? Color.parseColor("#d6ecff") : Color.TRANSPARENT);
		return convertView;
	}
}
