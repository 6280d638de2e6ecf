package com.message.ui.view.time;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.Calendar;
import java.util.Locale;

/**
 * Date (and optionally time) picker: a row of NumberPickers for year, month and day (and hour and
 * minute) appended to the given view, which must be a ViewGroup. getTime() gives "yyyy-MM-dd" or
 * "yyyy-MM-dd HH:mm".
 */
public class WheelMain {

	private static final int START_YEAR = 1900, END_YEAR = 2100;

	public int screenheight;
	private final View mView;
	private final boolean mHasTime;
	private NumberPicker mYear, mMonth, mDay, mHour, mMinute;

	public WheelMain(View view) {
		this(view, false);
	}

	public WheelMain(View view, boolean hasTime) {
		mView = view;
		mHasTime = hasTime;
	}

	/**
	 * month is 0-based, as Calendar.MONTH gives it.
	 */
	public void initDateTimePicker(int year, int month, int day) {
		initDateTimePicker(year, month, day, 0, 0);
	}

	public void initDateTimePicker(int year, int month, int day, int hour, int minute) {
		LinearLayout row = new LinearLayout(mView.getContext());
		row.setOrientation(LinearLayout.HORIZONTAL);
		mYear = addPicker(row, START_YEAR, END_YEAR, year);
		mMonth = addPicker(row, 1, 12, month + 1);
		mDay = addPicker(row, 1, 31, day);
		if (mHasTime) {
			mHour = addPicker(row, 0, 23, hour);
			mMinute = addPicker(row, 0, 59, minute);
		}
		NumberPicker.OnValueChangeListener fitDays = new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				fitDays();
			}
		};
		mYear.setOnValueChangedListener(fitDays);
		mMonth.setOnValueChangedListener(fitDays);
		fitDays();
		((ViewGroup) mView).addView(row, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	private NumberPicker addPicker(LinearLayout row, int min, int max, int value) {
		NumberPicker picker = new NumberPicker(row.getContext());
		picker.setMinValue(min);
		picker.setMaxValue(max);
		picker.setValue(value);
		picker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
		row.addView(picker, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		return picker;
	}

	/**
	 * Limits the day to the length of the chosen month (28 to 31).
	 */
	private void fitDays() {
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		calendar.set(mYear.getValue(), mMonth.getValue() - 1, 1);
		mDay.setMaxValue(calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
	}

	public String getTime() {
		String date = String.format(Locale.CHINA, "%04d-%02d-%02d", mYear.getValue(), mMonth.getValue(), mDay.getValue());
		if (mHasTime)
			date += String.format(Locale.CHINA, " %02d:%02d", mHour.getValue(), mMinute.getValue());
		return date;
	}
}
