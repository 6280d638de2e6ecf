/*
 * Shows a read-only star rating: the "score" extra from the launching Intent is drawn as five
 * stars in a ScoreLayout, and the top bar's left button closes the screen.
 */
package com.dorbelor.pm.views;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pelnodor.hotbar.R;
import com.message.ui.activity.BaseActivity;
import com.dorbelor.pm.views.component.score.ScoreLayout;

public class CommentGetActivity extends BaseActivity implements View.OnClickListener {

	private TextView topbar_title;
	private Button leftButton, rightButton;

	private ScoreLayout mScoreLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.comment_get_layout);

		topbar_title = (TextView) findViewById(com.ericssonlabs.R.id.topbar_title);
		leftButton = (Button) findViewById(R.id.leftButton);
		rightButton = (Button) findViewById(R.id.rightButton);
		topbar_title.setText("查看评价");
		leftButton.setVisibility(View.VISIBLE);
		rightButton.setVisibility(View.INVISIBLE);
		leftButton.setOnClickListener(this);

		// A missing "score" extra yields 0, which is passed to the layout unchanged.
		double score = getIntent().getDoubleExtra("score", 0);

		mScoreLayout = (ScoreLayout) findViewById(R.id.score_layout);
		// Five stars with a half-star drawable, so a fractional score can be drawn.
		mScoreLayout.setInfo(R.drawable.star_uncheck, R.drawable.star_check,
				R.drawable.star_half_check, 5, score);
		// Clicks are turned off so the shown score cannot be changed here.
		mScoreLayout.setClickEnabled(false);

	}

	@Override
	public void onClick(View v) {
		if (v == leftButton) {
			finish();
		}
	}

}
