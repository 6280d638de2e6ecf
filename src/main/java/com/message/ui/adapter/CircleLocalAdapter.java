package com.message.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.joysim.kmsgpublic.R;
import com.message.ui.view.stickylistheaders.StickyListHeadersAdapter;

import net.sourceforge.pinyin4j.PinyinHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * City names, in the order given, under a header per pinyin initial.
 */
public class CircleLocalAdapter extends BaseAdapter implements StickyListHeadersAdapter {

	private final LayoutInflater mInflater;
	private List<String> mCities = new ArrayList<String>();
	private char[] mLetters = new char[0];

	public CircleLocalAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
	}

	/**
	 * Only swaps the list and works out the initials; the caller calls notifyDataSetChanged.
	 * The list comes grouped by initial, so where a name's first character has several readings
	 * the initial that keeps that order wins: the previous one if it is a reading, else the first
	 * reading between it and the initial of the next name that has one reading only. So "长沙"
	 * after "蚌埠" is under C, not Z, and "无锡" before "武汉" is under W, not M.
	 */
	public void updateData(List<String> cities) {
		mCities = cities != null ? cities : new ArrayList<String>();
		List<String> initials = new ArrayList<String>();
		for (String city : mCities)
			initials.add(initials(city));
		mLetters = new char[mCities.size()];
		char last = 0;
		for (int i = 0; i < mLetters.length; i++) {
			String candidates = initials.get(i);
			char bound = 'Z';
			for (int j = i + 1; j < mLetters.length; j++) {
				if (initials.get(j).length() == 1) {
					bound = initials.get(j).charAt(0);
					break;
				}
			}
			char letter = 0;
			if (candidates.indexOf(last) >= 0) {
				letter = last;
			} else {
				for (char c : candidates.toCharArray()) {
					if (c > last && c <= bound) {
						letter = c;
						break;
					}
				}
			}
			if (letter == 0)
				letter = candidates.charAt(0);
			mLetters[i] = letter;
			last = letter;
		}
	}

	/**
	 * The distinct upper-case pinyin initials of the name's first character, in pinyin4j's order
	 * of its readings, or "#".
	 */
	private static String initials(String name) {
		StringBuilder initials = new StringBuilder();
		String[] readings = name == null || name.length() == 0 ? null : PinyinHelper.toHanyuPinyinStringArray(name.charAt(0));
		if (readings == null)
			readings = new String[] { name == null || name.length() == 0 ? "#" : name.substring(0, 1) };
		for (String reading : readings) {
			char c = Character.toUpperCase(reading.charAt(0));
			if (c >= 'A' && c <= 'Z' && initials.indexOf(String.valueOf(c)) < 0)
				initials.append(c);
		}
		return initials.length() > 0 ? initials.toString() : "#";
	}

	@Override
	public int getCount() {
		return mCities.size();
	}

	@Override
	public Object getItem(int position) {
		return mCities.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = mInflater.inflate(R.layout.item_circle_local, parent, false);
		((TextView) convertView.findViewById(R.id.circle_local_name)).setText(mCities.get(position));
		return convertView;
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = mInflater.inflate(R.layout.section_header, parent, false);
		((TextView) convertView.findViewById(R.id.title)).setText(String.valueOf(mLetters[position]));
		return convertView;
	}

	@Override
	public long getHeaderId(int position) {
		return mLetters[position];
	}
}
