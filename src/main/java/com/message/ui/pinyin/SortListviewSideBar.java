/*
 * Draws 27 labels, A to Z and #, in equal rows down the view's height and maps each touch's y to
 * one of those rows. mChoose, the row under the finger, ties drawing and touch handling together:
 * a touch sets it and redraws, and lifting the finger resets it to -1, which highlights nothing.
 */
package com.message.ui.pinyin;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * A–Z index bar beside a sorted list. Touching or sliding over a letter reports it to the
 * listener and shows it large in the given TextView until the finger lifts.
 */
public class SortListviewSideBar extends View {

	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(String s);
	}

	private static final String[] LETTERS = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P",
			"Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#" };

	private OnTouchingLetterChangedListener mListener;
	private TextView mTextView;
	private int mChoose = -1;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public SortListviewSideBar(Context context) {
		super(context);
	}

	public SortListviewSideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SortListviewSideBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setTextView(TextView textView) {
		mTextView = textView;
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
		mListener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Each label gets an equal slice of the height. For example, a height of 540 px gives 20
		// px rows, and the text is 80% of a row, 16 px, unless 12sp is smaller.
		float cell = getHeight() / (float) LETTERS.length;
		mPaint.setTextSize(Math.min(cell * 0.8f, 12 * getResources().getDisplayMetrics().scaledDensity));
		for (int i = 0; i < LETTERS.length; i++) {
			mPaint.setColor(i == mChoose ? Color.parseColor("#0091ff") : Color.DKGRAY);
			float x = (getWidth() - mPaint.measureText(LETTERS[i])) / 2;
			canvas.drawText(LETTERS[i], x, cell * i + cell * 0.8f, mPaint);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Rows use the same split as drawing: with height 540, y = 100 gives 100/540*27 = 5, the
		// letter F. A y at or past the bottom gives 27 or more, which the range check ignores.
		int index = (int) (event.getY() / getHeight() * LETTERS.length);
		if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
			mChoose = -1;
			if (mTextView != null)
				mTextView.setVisibility(View.INVISIBLE);
		} else if (index != mChoose && index >= 0 && index < LETTERS.length) {
			// Reached only when the row changes, so sliding within one letter calls the listener
			// once.
			mChoose = index;
			if (mListener != null)
				mListener.onTouchingLetterChanged(LETTERS[index]);
			if (mTextView != null) {
				mTextView.setText(LETTERS[index]);
				mTextView.setVisibility(View.VISIBLE);
			}
		}
		invalidate();
		// Returning true consumes every event, the first touch included, so this view keeps
		// getting the moves of the same gesture.
		return true;
	}
}
