/*
 * Lists the fixed reasons in ConstantUtil2.reports as CheckedTextView rows inflated from
 * item_report. mCurrentIndex starts at 0, so the first reason is checked until setCurrentIndex
 * picks another and redraws the list. On each bind, only the row whose position equals
 * mCurrentIndex is checked.
 */
package com.message.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import com.joysim.kmsgpublic.R;
import com.message.ui.constant.ConstantUtil2;

/**
 * The report reasons as a single-choice list; the first is chosen until another is set.
 */
public class ReportAdapter extends BaseAdapter {

	private final LayoutInflater mInflater;
	/**
	 * A position in ConstantUtil2.reports; an index outside the array leaves no row checked.
	 */
	private int mCurrentIndex;

	public ReportAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
	}

	/**
	 * Marks the reason at index as chosen and redraws.
	 */
	public void setCurrentIndex(int index) {
		mCurrentIndex = index;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return ConstantUtil2.reports.length;
	}

	@Override
	public Object getItem(int position) {
		return ConstantUtil2.reports[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = mInflater.inflate(R.layout.item_report, parent, false);
		CheckedTextView reason = (CheckedTextView) convertView.findViewById(R.id.report_reason);
		reason.setText(ConstantUtil2.reports[position]);
		// Set to true or false on every bind, so a recycled row never keeps an old check mark.
		reason.setChecked(position == mCurrentIndex);
		return convertView;
	}
}
