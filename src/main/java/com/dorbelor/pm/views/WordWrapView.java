/*
 * Flow layout for the children: onMeasure and onLayout walk the visible children with the same
 * wrap test, so the rows that are measured are the rows that are laid out. A GONE child takes no
 * room, and rows and children are 8dp apart.
 */
package com.dorbelor.pm.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children out left to right in rows, starting a new row when the next child does not
 * fit, with a small gap between children and rows.
 */
public class WordWrapView extends ViewGroup {

	private final int mSpacing;

	public WordWrapView(Context context) {
		this(context, null);
	}

	public WordWrapView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public WordWrapView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// 8 density-independent pixels, for example 16 px at density 2.
		mSpacing = (int) (8 * getResources().getDisplayMetrics().density);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// With no width limit nothing ever wraps, and all children stay in one row.
		int maxWidth = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
				: MeasureSpec.getSize(widthMeasureSpec);
		int right = maxWidth - getPaddingRight();
		int x = getPaddingLeft(), y = getPaddingTop(), rowHeight = 0, widest = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE)
				continue;
			measureChild(child, widthMeasureSpec, heightMeasureSpec);
			// A child always goes onto a row that is still empty, even when it is wider than the
			// room, so a too-wide child gets a row of its own and causes no endless wrap. Example:
			// with right at 300 and x at 250 after two children, an 80-wide child gives 330 > 300,
			// so it starts a new row at y + rowHeight + spacing.
			if (x > getPaddingLeft() && x + child.getMeasuredWidth() > right) {
				x = getPaddingLeft();
				y += rowHeight + mSpacing;
				rowHeight = 0;
			}
			x += child.getMeasuredWidth();
			// The width is taken before the gap is added, so the spacing after the last child of a
			// row is not counted.
			widest = Math.max(widest, x);
			x += mSpacing;
			rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
		}
		// resolveSize caps the wanted size at the parent's limit under AT_MOST and takes the limit
		// itself under EXACTLY.
		setMeasuredDimension(resolveSize(widest + getPaddingRight(), widthMeasureSpec),
				resolveSize(y + rowHeight + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// The width given to layout takes the place of the measure spec's width; otherwise the
		// wrap test is the same as in onMeasure.
		int right = r - l - getPaddingRight();
		int x = getPaddingLeft(), y = getPaddingTop(), rowHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE)
				continue;
			if (x > getPaddingLeft() && x + child.getMeasuredWidth() > right) {
				x = getPaddingLeft();
				y += rowHeight + mSpacing;
				rowHeight = 0;
			}
			child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
			x += child.getMeasuredWidth() + mSpacing;
			rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
		}
	}
}
