/*
 * Lets the user pick a five-star rating for the activity whose id arrives as the "actid" extra,
 * and submits it through RequestHelper.createActScore when the right button is pressed. The server
 * reply is parsed as a JsonStatus, and only status "1" sets isComment and myScore, which blocks a
 * second submission. Both the back key and the left button go through OnBack, which reopens the
 * screen named by the "sourceActivity" extra and hands isComment and myScore back as extras.
 */
package com.dorbelor.pm.views;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.pelnodor.BaseApplication;
import com.pelnodor.hotbar.R;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.util.LogUtils;
import com.message.ui.activity.BaseActivity;
import com.message.ui.models.JsonStatus;
import com.message.ui.utils.LoadDialog;
import com.message.ui.utils.RequestHelper;
import com.message.ui.view.ToastHelper;
import com.dorbelor.pm.activity.ActDetailActivity;
import com.dorbelor.pm.activity.SignOutActivity;
import com.dorbelor.pm.views.component.score.ScoreLayout;

public class CommentSendActivity extends BaseActivity implements
		View.OnClickListener {
	private TextView topbar_title;
	private Button leftButton, rightButton;
    
	/**
	 * Becomes true only after the server accepts a score. Once true, the save button no longer
	 * sends requests, and OnBack reports the value to the caller.
	 */
	private boolean isComment = false;
	/**
	 * Star index the server accepted. It stays 0 until a submission succeeds.
	 */
	private int myScore = 0;
	/**
	 * Overwritten in onCreate by the "sourceActivity" extra, so it is null when that extra is
	 * absent.
	 */
	private String sourceActivity = "";

	private ScoreLayout mScoreLayout;
	private long mActId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.comment_send_layout);

		topbar_title = (TextView) findViewById(com.ericssonlabs.R.id.topbar_title);
		leftButton = (Button) findViewById(R.id.leftButton);
		rightButton = (Button) findViewById(R.id.rightButton);
		topbar_title.setText("评分");
		rightButton.setBackgroundDrawable(null);
		leftButton.setVisibility(View.VISIBLE);
		rightButton.setVisibility(View.VISIBLE);
		rightButton.setText("保存");
		leftButton.setOnClickListener(this);
		rightButton.setOnClickListener(this);

		Intent intent = getIntent();
		// A missing "actid" extra gives 0.
		mActId = intent.getLongExtra("actid", 0);
		sourceActivity = intent.getStringExtra("sourceActivity");
		

		mScoreLayout = (ScoreLayout) findViewById(R.id.score_layout);
		// Five stars with only unchecked and checked drawables (no half star), starting at index
		// 0.
		mScoreLayout.setInfo(R.drawable.star_uncheck, R.drawable.star_check, 5);
		mScoreLayout.setCurrIndex(0);
	}

	@Override
	public void onClick(View v) {
		if (v == leftButton) {
			OnBack();
		} else if (v == rightButton) {
			if(! this.isComment) {
				// The layout's current star index is sent as the score.
				createActScore(mActId,mScoreLayout.getCurrIndex());
				
			} else {
				// The literal duration 0 equals Toast.LENGTH_SHORT.
				Toast.makeText(this, "已经评过分了!", 0).show();
			}
		}
	}
	
	/**
	 * 监听键盘
	 */

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean isDealKey = false;

		// Only the first event of a back press is handled. Repeats and every other key return
		// false without calling super.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			OnBack();
			isDealKey = true;
		}

		return isDealKey;
	}
	
	/**
	 * Returns by starting the caller screen again with the result in the extras "isComment" and
	 * "myScore", then finishing. When sourceActivity is null, nothing happens and this screen
	 * stays open.
	 */
	private void OnBack() {
		if(sourceActivity != null) {
			Intent intent = new Intent();
			if(sourceActivity.equals("ActDetailActivity")) {
				intent.setClass(this, ActDetailActivity.class);
			} else if(sourceActivity.equals("SignOutActivity")) {
				intent.setClass(this, SignOutActivity.class);
			}
			intent.putExtra("isComment", isComment);
			intent.putExtra("myScore", myScore);
			startActivity(intent);
			finish();
		}
	}
	
		
	/**
	 * 评分
	 * 
	 * @param actid
	 * @param score
	 */
	private void createActScore(long actid, int score) {
		// Each callback except onStart dismisses this dialog.
		LoadDialog.showDialog(this, "正在评分...");
		RequestHelper.getInstance().createActScore(
				BaseApplication.getUserId_2(), BaseApplication.getInstance()
						.getSessionKey(), actid, score, "",
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onCancelled() {
						super.onCancelled();
						LoadDialog.dismissDialog();
					}

					@Override
					public void onFailure(HttpException error, String msg) {

						// A failure only logs and hides the dialog. isComment stays false, so the
						// user can press save again.
						LogUtils.i("ExceptionCode : " + error.getExceptionCode()
								+ "; msg : " + msg);
                       
						LoadDialog.dismissDialog();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseinfo) {

						LogUtils.i("enterAct : "
								+ (String) responseinfo.result);

						if (responseinfo != null
								&& !TextUtils.isEmpty(responseinfo.result)) {
							JsonStatus jsonStatus = JSON.parseObject(
									responseinfo.result, JsonStatus.class);

							// Status "1" means the score was accepted. The server's message is
							// toasted in both branches.
							if (jsonStatus.getStatus().equals("1")) {

								ToastHelper.makeTextShow(
										CommentSendActivity.this,
										jsonStatus.getMessage(),
										Toast.LENGTH_SHORT);
								isComment = true;
								// Takes the layout's index at the moment the reply arrives.
								myScore = mScoreLayout.getCurrIndex();
							} else {

								ToastHelper.makeTextShow(
										CommentSendActivity.this,
										jsonStatus.getMessage(),
										Toast.LENGTH_SHORT);
							}

						}
						// Runs whether or not the response body was empty.
						LoadDialog.dismissDialog();
					}
				});
	}
}
