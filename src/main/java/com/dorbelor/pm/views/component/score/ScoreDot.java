package com.dorbelor.pm.views.component.score;

import android.content.Context;
import android.widget.ImageView;

/**
 * One dot of a ScoreLayout; mIndex is its place in the row, counted from 0.
 */
public class ScoreDot extends ImageView {

	public int mIndex;

	public ScoreDot(Context context) {
		super(context);
	}
}
