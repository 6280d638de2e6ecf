/*
 * Lets the user report one of four kinds of target. The "type" extra (0 to 3) picks which id extra
 * is read into targetId and which request the submit button sends. A list from ReportAdapter
 * selects the reason by position, and the free-text note is capped at maxLen characters with a
 * live remaining count. Every submit callback shows a loading dialog, toasts the result and closes
 * the screen only on status "1". Cancel and the back key close the screen the same way.
 */
package com.message.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.joysim.kmsgpublic.R;
import com.pelnodor.BaseApplication;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.util.LogUtils;
import com.message.ui.adapter.ReportAdapter;
import com.message.ui.models.JsonStatus;
import com.message.ui.utils.LoadDialog;
import com.message.ui.utils.RequestHelper;
import com.message.ui.view.ToastHelper;

public class ReportActivity extends BaseActivity implements View.OnClickListener{

	private EditText report_instruction_edit_message;
	private TextView report_instruction_edit_message_size;

	
	/**
	 * Zero-based index of the chosen reason row; the request sends it plus one, so the first row
	 * is sent as 1.
	 */
	private int reportType = 0;//默认为0
	
	
	/**
	 * Character limit for the note, enforced by the text watcher and shown as the remaining count.
	 */
	private int maxLen = 50;
	
	/**
	 * Stays 0 when extras are missing or the type is not 0 to 3.
	 */
	private long targetId;
	
	/**
	 * -1 means no recognised target, in which case the submit button sends nothing.
	 */
	private int type = -1;
	


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_report_layout);
		
		TextView topbar_title = (TextView)findViewById(R.id.topbar_title);
		topbar_title.setText(R.string.report);
		Button leftButton = (Button)findViewById(R.id.leftButton);
		Button rightButton = (Button)findViewById(R.id.rightButton);
		leftButton.setBackgroundResource(android.R.color.transparent);
		rightButton.setBackgroundResource(android.R.color.transparent);
		rightButton.setVisibility(View.VISIBLE);
		rightButton.setText(R.string.submit);
		leftButton.setText(R.string.cancel);
		leftButton.setOnClickListener(this);
		rightButton.setOnClickListener(this);

		Intent intent = getIntent();
		Bundle bd = intent.getExtras();
		if (bd != null) {
			// Type selects the id key: 0 reads "actid", 1 "noticeid", 2 "userid", 3 "voteid".
			type = bd.getInt("type", -1);
			if (type == 0) {
				targetId = bd.getLong("actid");
			} else if (type == 1) {
				targetId = bd.getLong("noticeid");
			} else if (type == 2) {
				targetId = bd.getLong("userid");
			} else if (type == 3) {
				targetId = bd.getLong("voteid");
			}
		}
		report_instruction_edit_message = (EditText) findViewById(R.id.report_instruction_edit_message);
		report_instruction_edit_message_size = (TextView) findViewById(R.id.report_instruction_edit_message_size);
		
		// Enforces maxLen on every edit, including pasted text, and refreshes the
		// remaining-character counter.
		report_instruction_edit_message.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				Editable editable = report_instruction_edit_message.getText();
	            int len = editable.length();
	            // Over the limit, the text is cut to its first maxLen characters. setText fires
	            // this watcher again with length 50, which sets the counter to "0". Example:
	            // pasting to 55 characters with the cursor at 55 leaves 50 characters with the
	            // cursor clamped to 50.
	            if(len > maxLen)
	            {
	                int selEndIndex = Selection.getSelectionEnd(editable);
	                String str = editable.toString();
	                //截取新字符串 
	                String newStr = str.substring(0,maxLen);
	                report_instruction_edit_message.setText(newStr);
	                editable = report_instruction_edit_message.getText();
	                
	                //新字符串的长度 
	                int newLen = editable.length(); 
	                // Keeps the restored cursor position within the shortened text.
	                if(selEndIndex > newLen) 
	                { 
	                    selEndIndex = editable.length(); 
	                } 
	                //设置新光标所在的位置 
	                Selection.setSelection(editable, selEndIndex); 
	                
	            } else {
	            	// Remaining count, for example 12 typed characters show 38.
	            	report_instruction_edit_message_size.setText(String.valueOf(maxLen - len));
	            }
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		ListView mListView = (ListView)findViewById(R.id.mReportListView);
		ReportAdapter mAdapter = new ReportAdapter(this);
		mListView.setAdapter(mAdapter);
		// Highlights the tapped row in the adapter and remembers its position as the reason.
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				ReportAdapter adapter = (ReportAdapter)parent.getAdapter();
				adapter.setCurrentIndex(position);
				reportType = position;
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		// Cancel closes the screen and removes it from the application's activity tracking, the
		// same as the back key.
		if (v.getId() == R.id.leftButton) {
			this.finish();
			BaseApplication.getInstance().pushOutActivity(this);
		} else if (v.getId() == R.id.rightButton) {
			// Each type maps to its own report request; an unrecognised type falls through without
			// sending anything.
			if(type == 0){
				reportAct(report_instruction_edit_message.getEditableText().toString(), reportType + 1);
			} else if(type == 1){
				reportNotice(report_instruction_edit_message.getEditableText().toString(), reportType + 1);
			} else if(type == 2){
				reportUser(report_instruction_edit_message.getEditableText().toString(), reportType + 1);
			} else if(type == 3){
				reportVote(report_instruction_edit_message.getEditableText().toString(), reportType + 1);
			}
		}
	}
	/**
	 * 举报活动
	 * @param message
	 * @param reportType
	 */
	private void reportAct(String message, int reportType){
		// Sends the activity report. onStart skips the loading dialog if the screen is already
		// finishing. On success, status "1" shows a confirmation and closes the screen; any other
		// status shows the retry toast; an empty body only dismisses the dialog. A network failure
		// also shows the retry toast.
		RequestHelper.getInstance().createActReport(BaseApplication.getUserId_2(), 
				BaseApplication.getInstance().getSessionKey(), targetId, reportType, message, 
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
						super.onStart();
						if(ReportActivity.this != null && !ReportActivity.this.isFinishing()){
							LoadDialog.showDialog(ReportActivity.this, "正在努力提交...");
						}
					}

					@Override
					public void onCancelled() {
						super.onCancelled();
						LoadDialog.dismissDialog();
					}

					@Override
					public void onFailure(HttpException exception, String msg) {
						LoadDialog.dismissDialog();
						ToastHelper.makeTextShow(ReportActivity.this.getApplicationContext(), "网络不给力，重新试试！", Toast.LENGTH_SHORT);
					}

					@Override
					public void onSuccess(ResponseInfo<String> response) {
						LoadDialog.dismissDialog();
						LogUtils.e(response.result);
						if(!TextUtils.isEmpty(response.result)){
							JsonStatus status = JSON.parseObject(response.result, JsonStatus.class);
							if(status != null && status.getStatus().equals("1")){  //举报成功
								ToastHelper.makeTextShow(ReportActivity.this.getApplicationContext(), "举报成功！客服人员将尽快处理。", Toast.LENGTH_SHORT);
								ReportActivity.this.finish();
								BaseApplication.getInstance().pushOutActivity(ReportActivity.this);
							} else {
								ToastHelper.makeTextShow(ReportActivity.this.getApplicationContext(), "网络不给力，重新试试！", Toast.LENGTH_SHORT);
							}
						}
						
					}
		});
	}
	/**
	 * 举报圈通知
	 * @param message
	 * @param reportType
	 */
	private void reportNotice(String message, int reportType){
		// Same flow as reportAct, but sent through the circle-notice report request.
		RequestHelper.getInstance().createCircleNoticeReport(BaseApplication.getUserId_2(), 
				BaseApplication.getInstance().getSessionKey(), targetId, reportType, message, 
				new RequestCallBack<String>() {

			@Override
			public void onStart() {
				super.onStart();
				if(ReportActivity.this != null && !ReportActivity.this.isFinishing()){
					LoadDialog.showDialog(ReportActivity.this, "正在努力提交...");
				}
			}

			@Override
			public void onCancelled() {
				super.onCancelled();
				LoadDialog.dismissDialog();
			}

			@Override
			public void onFailure(HttpException exception, String msg) {
				LoadDialog.dismissDialog();
				ToastHelper.makeTextShow(ReportActivity.this.getApplicationContext(), "网络不给力，重新试试！", Toast.LENGTH_SHORT);
			}

			@Override
			public void onSuccess(ResponseInfo<String> response) {
				LoadDialog.dismissDialog();
				LogUtils.e(response.result);
				if(!TextUtils.isEmpty(response.result)){
					JsonStatus status = JSON.parseObject(response.result, JsonStatus.class);
					if(status != null && status.getStatus().equals("1")){  //举报成功
						ToastHelper.makeTextShow(ReportActivity.this.getApplicationContext(), "举报成功！客服人员将尽快处理。", Toast.LENGTH_SHORT);
						ReportActivity.this.finish();
						BaseApplication.getInstance().pushOutActivity(ReportActivity.this);
					} else {
						ToastHelper.makeTextShow(ReportActivity.this.getApplicationContext(), "网络不给力，重新试试！", Toast.LENGTH_SHORT);
					}
				}

			}
		});
	}
	/**
	 * 举报用户
	 * @param message
	 * @param reportType
	 */
	private void reportUser(String message, int reportType){
		// Same flow as reportAct, but sent through the user report request with the user id as
		// target.
		RequestHelper.getInstance().sendReport(BaseApplication.getUserId_2(), 
				BaseApplication.getInstance().getSessionKey(), targetId, reportType, message,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
						super.onStart();
						if(ReportActivity.this != null && !ReportActivity.this.isFinishing()){
							LoadDialog.showDialog(ReportActivity.this, "正在努力提交...");
						}
					}

					@Override
					public void onCancelled() {
						super.onCancelled();
						LoadDialog.dismissDialog();
					}

					@Override
					public void onFailure(HttpException exception, String msg) {
						LoadDialog.dismissDialog();
						ToastHelper.makeTextShow(ReportActivity.this.getApplicationContext(), "网络不给力，重新试试！", Toast.LENGTH_SHORT);
					}

					@Override
					public void onSuccess(ResponseInfo<String> response) {
						LoadDialog.dismissDialog();
						LogUtils.e(response.result);
						if(!TextUtils.isEmpty(response.result)){
							JsonStatus status = JSON.parseObject(response.result, JsonStatus.class);
							if(status != null && status.getStatus().equals("1")){  //举报成功
								ToastHelper.makeTextShow(ReportActivity.this.getApplicationContext(), "举报成功！客服人员将尽快处理。", Toast.LENGTH_SHORT);
								ReportActivity.this.finish();
								BaseApplication.getInstance().pushOutActivity(ReportActivity.this);
							} else {
								ToastHelper.makeTextShow(ReportActivity.this.getApplicationContext(), "网络不给力，重新试试！", Toast.LENGTH_SHORT);
							}
						}
					}
		});
	}
	/**
	 * 举报投票
	 * @param message
	 * @param reportType
	 */
	private void reportVote(String message, int reportType){
		// Same flow as reportAct, but sent through the vote report request.
		RequestHelper.getInstance().createVoteReport(BaseApplication.getUserId_2(), 
				BaseApplication.getInstance().getSessionKey(), targetId, reportType, message, 
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
						super.onStart();
						if(ReportActivity.this != null && !ReportActivity.this.isFinishing()){
							LoadDialog.showDialog(ReportActivity.this, "正在努力提交...");
						}
					}

					@Override
					public void onCancelled() {
						super.onCancelled();
						LoadDialog.dismissDialog();
					}

					@Override
					public void onFailure(HttpException exception, String msg) {
						LoadDialog.dismissDialog();
						ToastHelper.makeTextShow(ReportActivity.this.getApplicationContext(), "网络不给力，重新试试！", Toast.LENGTH_SHORT);
					}

					@Override
					public void onSuccess(ResponseInfo<String> response) {
						LoadDialog.dismissDialog();
						LogUtils.e(response.result);
						if(!TextUtils.isEmpty(response.result)){
							JsonStatus status = JSON.parseObject(response.result, JsonStatus.class);
							if(status != null && status.getStatus().equals("1")){  //举报成功
								ToastHelper.makeTextShow(ReportActivity.this.getApplicationContext(), "举报成功！客服人员将尽快处理。", Toast.LENGTH_SHORT);
								ReportActivity.this.finish();
								BaseApplication.getInstance().pushOutActivity(ReportActivity.this);
							} else {
								ToastHelper.makeTextShow(ReportActivity.this.getApplicationContext(), "网络不给力，重新试试！", Toast.LENGTH_SHORT);
							}
						}
					}
		});
	}

	@Override
	public boolean onKeyDown(
			int keyCode,KeyEvent event){
		// Only the first back press is handled, since the repeat count must be 0; repeated back
		// events and all other keys return false without being consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			this.finish();
			BaseApplication.getInstance().pushOutActivity(this);
			return true;
		}
		return false;
	}
}
