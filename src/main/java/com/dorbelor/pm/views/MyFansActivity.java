/*
 * Shows a list of either a user's fans or the people that user follows, chosen by the "flag" extra
 * (0 for fans, anything else for follows), for the user given by the "id" extra. onCreate wires
 * the views, passes the id and this activity's handler to the embedded MyFansInformPage, and picks
 * the title, tip and empty-state texts. onResume reloads the list with the same flag each time the
 * screen comes forward. The list reports an empty result back through the handler, and the search
 * bar's handlers show, hide and filter through the same page object.
 */
package com.dorbelor.pm.views;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelnodor.BaseApplication;
import com.pelnodor.hotbar.R;
import com.lidroid.xutils.util.LogUtils;
import com.message.ui.activity.BaseActivity;
import com.message.ui.view.ClearEditText;

import java.util.Timer;
import java.util.TimerTask;

public class MyFansActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Receives messages from the list page through setCall; what 0 hides the list and shows the
	 * empty-state text instead, and other codes are ignored.
	 */
	public Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				myFansInformPage.setVisibility(View.INVISIBLE);
				empty.setVisibility(View.VISIBLE);
				break;
			}
		}
	};
	private long id;
	private View topbar;
	private int flag;
	private TextView tip;
	private TextView empty;
	private Button searchButton;
	private Button cancelButton;
	private TextView mTitleView;
	private ClearEditText searchEditText;
	private MyFansInformPage myFansInformPage;
	private LinearLayout searchLayout;
	Button leftButton, rightButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_fans);
		// Defaults to 0 when the extra is missing, so the screen falls back to the fans view.
		flag = getIntent().getIntExtra("flag", 0);
		id = getIntent().getLongExtra("id", 0);
		mTitleView = (TextView) findViewById(com.ericssonlabs.R.id.topbar_title);
		leftButton = (Button) findViewById(R.id.leftButton);
		rightButton = (Button) findViewById(R.id.rightButton);
		leftButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				BaseApplication.getInstance().pushOutActivity(
						MyFansActivity.this);
			}
		});
		rightButton.setVisibility(View.INVISIBLE);
		topbar = (View) findViewById(R.id.topbar);
		searchLayout = (LinearLayout) findViewById(R.id.contacts_search_layout);
		searchButton = (Button) findViewById(R.id.contacts_search_btn);
		searchEditText = (ClearEditText) findViewById(R.id.contacts_search_edittext);
		cancelButton = (Button) findViewById(R.id.cancelButton);
		tip = (TextView) findViewById(R.id.my_fans_tip);
		empty = (TextView) findViewById(R.id.empty);
		myFansInformPage = (MyFansInformPage) findViewById(R.id.page_my_fans_inform);
		// Must run after setContentView, since the page forwards this to its inner list, which
		// exists only once the layout is inflated.
		myFansInformPage.setId(id);
		myFansInformPage.setCall(handler);
		searchButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		if (flag == 0) {
			mTitleView.setText(R.string.fans);
			// Comparing against the signed-in user's id chooses between the own-profile and
			// other-user wording for the empty and tip texts.
			if (id == BaseApplication.getUserId_2()) {
				empty.setText("您还没有粉丝哦，快去发个活动来涨粉吧！");
				tip.setText("我的粉丝");
			} else {
				empty.setText("对方还没有粉丝哦，快去关注Ta吧！");
				tip.setText("Ta的粉丝");
			}
			// Both branches hide the search bar, so the search handlers below only act if it is
			// made visible elsewhere.
			searchLayout.setVisibility(View.GONE);
		} else {
			mTitleView.setText(R.string.focus_on);
			tip.setText(R.string.my_focus_on_tip);
			if (id == BaseApplication.getUserId_2()) {
				empty.setText("您还没有关注的人哦，快去活动现场看看吧！");
				tip.setText("我关注的人");
			} else {
				empty.setText("对方还没有关注的人哦，快去催Ta关注你吧！");
				tip.setText("Ta关注的人");
			}
			
			searchLayout.setVisibility(View.GONE);
		}
		isNetworkConnectedShow = true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The list reloads on every resume, not just the first, so returning from another screen
		// shows fresh data.
		if (myFansInformPage != null)
			myFansInformPage.refreshData(flag);
	}

	/**
	 * Attaches key, focus and text listeners to the search field; until this runs, typing in the
	 * field does not filter the list.
	 */
	public void initSearchLayout() {

		searchEditText.setOnKeyListener(new View.OnKeyListener() {

			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean ret = false;
				// Back is reported as consumed on both down and up, but the search is cancelled
				// only on up, so one press cancels once.
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					ret = true;
					if (event.getAction() == KeyEvent.ACTION_UP) {
						LogUtils.e("searchEditText KeyEvent.KEYCODE_BACK");
						cancelSearch();
					}

				} else if (keyCode == KeyEvent.KEYCODE_ENTER) {
					// Enter only hides the keyboard and returns false, letting the field's default
					// handling still see the key.
					if (event.getAction() == KeyEvent.ACTION_DOWN) {
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(getCurrentFocus()
								.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					}

				}
				return ret;
			}
		});
		searchEditText
				.setOnFocusChangeListener(new View.OnFocusChangeListener() {

					public void onFocusChange(View view, boolean hasFocus) {
						if (hasFocus) {
							topbar.setVisibility(View.GONE);
							searchLayout
									.setBackgroundResource(R.color.tab_text_selected);
						} else {
							topbar.setVisibility(View.VISIBLE);
							searchLayout
									.setBackgroundResource(R.color.item_check);
						}
					}
				});

		// Every edit filters the list with the lowercased text, so clearing the field in
		// cancelSearch triggers a filter with an empty string.
		searchEditText.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				LogUtils.i(s.toString());
				myFansInformPage.filterData(s.toString().toLowerCase());
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				LogUtils.i(s.toString());
			}

			public void afterTextChanged(Editable s) {
				LogUtils.i(s.toString());
			}
		});
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.contacts_search_btn:
			searchButton.setVisibility(View.GONE);
			searchEditText.setVisibility(View.VISIBLE);
			cancelButton.setVisibility(View.VISIBLE);
			searchEditText.requestFocus();
			Timer timer = new Timer();
			// The 500 ms delay gives the newly visible, focused field time to settle before the
			// keyboard is toggled; the task runs on the Timer's own thread.
			timer.schedule(new TimerTask() {
				public void run() {
					InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					inputManager.toggleSoftInput(0,
							InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}, 500);
			break;
		case R.id.cancelButton:
			cancelSearch();
			break;
		default:
			break;
		}
	}

	/**
	 * Restores the idle search bar: keyboard hidden, text emptied (which refilters the list),
	 * focus dropped, and the search button shown again.
	 */
	private void cancelSearch() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(
				getCurrentFocus().getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
		searchEditText.setText("");
		searchEditText.clearFocus();
		searchButton.setVisibility(View.VISIBLE);
		searchEditText.setVisibility(View.GONE);
		cancelButton.setVisibility(View.GONE);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back behaves like the top-left button, finishing the activity and removing it from
			// the application's list, before the default handling also runs.
			leftButton.performClick();
		}
		return super.onKeyDown(keyCode, event);
	}
}
