/*
 * Runs a search screen in which the Enter key or the right-hand button submits the keyword typed
 * in the box. A record fragment is shown first, and the first search replaces it with a result
 * fragment. Submitting saves the keyword through BaseApplication.saveSearchRecord and passes it to
 * replaceFragment. replaceFragment swaps the fragments, hands the key to the result fragment and
 * posts message 0, which makes handler ask that fragment for data. The button's label is also its
 * mode: the TextWatcher sets it, and the click listener branches on it. The record fragment calls
 * back through click(String), which fills the box and runs the same swap.
 */
package com.dorbelor.pm.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.Toast;

import com.pelnodor.BaseApplication;
import com.pelnodor.hotbar.R;
import com.message.ui.activity.BaseActivity;
import com.message.ui.view.ClearEditText;
import com.dorbelor.pm.fragment.SearchRecordOfNewestFragment;
import com.dorbelor.pm.fragment.SearchResultOfNewestFragment;
import com.dorbelor.pm.views.home.OnClickKeyListener;

public class SearchDialogActivity extends BaseActivity implements OnClickKeyListener {
	private ClearEditText searchEditText;
	private SearchRecordOfNewestFragment searchRecordFragment;
	private SearchResultOfNewestFragment searchResultFragment;
	private FragmentManager fragmentManager;
	/**
	 * Last submitted keyword; it is overwritten on each Enter press and on each press of the
	 * button while it reads "搜索".
	 */
	private String mSearchcontent = "";
	private Button cancelButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_layout);

		// 取消按钮
		cancelButton = (Button) findViewById(R.id.cancelButton);
		// 搜索框
		searchEditText = (ClearEditText) findViewById(R.id.search_edittext);
		searchEditText.setFocusable(true);
		searchEditText.setFocusableInTouchMode(true);
		searchEditText.requestFocus();
		searchEditText.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only the key-down half of Enter submits, so one press searches once instead of
				// again on key-up.
				if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
					// 获取输入法管理器
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					// 隐藏输入法
					imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

					mSearchcontent = searchEditText.getText().toString();
					// Only non-empty text is saved and searched, with no trimming, so a single
					// space still counts as a keyword. Empty text only shows a toast and leaves
					// the fragments as they are.
					if (mSearchcontent != null && !mSearchcontent.equals("")) {
						// 保存搜索内容
						BaseApplication.getInstance().saveSearchRecord(mSearchcontent);
						// 替换显示Fragment
						replaceFragment(mSearchcontent);

					} else {
						Toast.makeText(SearchDialogActivity.this, "关键字不能为空!!!", Toast.LENGTH_SHORT).show();
					}
				}
				// Returning false leaves the key event unconsumed, so the edit box still gets its
				// own Enter handling afterwards.
				return false;
			}
		});

		searchEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The label doubles as the button's mode: any text makes it a search button, and
				// an empty box turns it back into a cancel button.
				if (s.length() > 0) {
					cancelButton.setText("搜索");
				} else {
					cancelButton.setText("取消");
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		// 取消按钮设置监听器
		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 获取输入法管理器
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				// 隐藏输入法
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

				// The branch follows the label set by the TextWatcher above. With text in the box
				// the button searches; when empty it closes this activity.
				if (cancelButton.getText().equals("搜索")) {
					mSearchcontent = searchEditText.getText().toString();
					if (mSearchcontent != null && !mSearchcontent.equals("")) {
						// 保存搜索内容
						BaseApplication.getInstance().saveSearchRecord(mSearchcontent);
						// 替换显示Fragment
						replaceFragment(mSearchcontent);

					}

				} else if (cancelButton.getText().equals("取消")) {
					finish();
					// 添加Activity动画
					BaseApplication.getInstance().pushOutActivity(SearchDialogActivity.this);
				}
			}
		});

		// 显示搜索记录
		fragmentManager = getSupportFragmentManager();
		// Looking fragments up by the tags "record" and "result" picks up fragments the
		// FragmentManager restored after recreation. A new record fragment is added only when
		// neither tag is found, so a restored result view is not covered by a fresh record list.
		searchRecordFragment = (SearchRecordOfNewestFragment) fragmentManager.findFragmentByTag("record");
		searchResultFragment = (SearchResultOfNewestFragment) fragmentManager.findFragmentByTag("result");
		if (searchRecordFragment == null && searchResultFragment == null) {
			FragmentTransaction transaction = fragmentManager.beginTransaction();
			searchRecordFragment = new SearchRecordOfNewestFragment();
			transaction.add(R.id.content, searchRecordFragment, "record");
			transaction.commit();
		}
		// The listener is set again on every create, so a restored record fragment calls back into
		// this new activity instance rather than the old one.
		if (searchRecordFragment != null) {
			searchRecordFragment.setListener(this);
		}

		// After 500 ms the soft keyboard is toggled for the focused search box, so it shows if it
		// was hidden at that moment.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				InputMethodManager imm = (InputMethodManager) searchEditText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			}

		}, 500);
	}

	// Handler 填充数据
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Message 0 is sent only by replaceFragment. Handling it through the main-thread queue
			// runs requestData after the fragment commit that was scheduled just before it.
			switch (msg.what) {
			case 0:
				searchResultFragment.requestData();
				break;

			default:
				break;
			}
		}

	};

	/**
	 * Removes the record fragment and adds a result fragment under the tag "result" the first
	 * time. Later calls keep the same result fragment and only change its key before asking for
	 * new data.
	 */
	public void replaceFragment(String searchKey) {
		// 将显示搜索结果的Fragment传递关键字给搜索结果界面
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		transaction = fragmentManager.beginTransaction();

		if (searchRecordFragment != null) {
			transaction.remove(searchRecordFragment);
		}
		if (null == searchResultFragment) {
			searchResultFragment = new SearchResultOfNewestFragment();
			transaction.add(R.id.content, searchResultFragment, "result");
		}
		transaction.commit();
		// Set on every call, so a repeat search such as "a" then "b" reuses the fragment with key
		// "b".
		searchResultFragment.setSearchKey(searchKey);

		handler.sendEmptyMessage(0);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void click(String searchKey) {
		// Filling the box also fires the TextWatcher, so the button switches to "搜索". The cursor
		// is then placed at the end, for example at index 3 for "abc".
		searchEditText.setText(searchKey);
		String str = searchKey;
		searchEditText.setSelection(str.length());

		// 替换显示Fragment
		replaceFragment(searchKey);
	}
}
