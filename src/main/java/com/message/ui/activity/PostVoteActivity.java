/*
 * Collects a vote's title, description, deadline, privacy flag and up to ten themes, then sends
 * them to the server through RequestHelper.createVote. Themes are edited in AddVoteThemeActivity.
 * onClick or a theme row starts it for a result after setting isAddTheme and replaceTheme, and
 * onActivityResult reads those two fields to decide whether the returned Theme is appended or
 * replaces the row being edited. mVoteThemeHashMap is keyed by trimmed theme name, and the child
 * rows of themeLinearLayout are tagged with the same name, so the two must be kept in step. submit
 * reads only the map, so its insertion order gives the themes their sort numbers.
 */
package com.message.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.joysim.kmsgpublic.R;
import com.pelnodor.BaseApplication;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.util.LogUtils;
import com.message.ui.models.JsonStatus;
import com.message.ui.models.Theme;
import com.message.ui.utils.DateUtils;
import com.message.ui.utils.LoadDialog;
import com.message.ui.utils.RequestHelper;
import com.message.ui.utils.UIUtils;
import com.message.ui.view.ToastHelper;
import com.message.ui.view.time.ScreenInfo;
import com.message.ui.view.time.StringHelper;
import com.message.ui.view.time.WheelMain;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

public class PostVoteActivity extends BaseActivity implements OnClickListener {

	private TextView topbar_title;
	private Button rightButton;

	private EditText titleEdittext;
	private EditText descriptionEdittext;
	private LinearLayout deadlineLinearLayout;
	private TextView deadlineText;
	private LinearLayout themeLinearLayout;
	private Button addTheme;
	private LinearLayout addThemeLinearLayout;
	private ImageView privacySwitch;
	/**
	 * Starts true, so a new vote is private until the switch is tapped; submit sends it as 1 when
	 * true and 0 when false.
	 */
	private boolean isPrivacy = true; // 是否私密投票

	private WheelMain wheelMain;
	/**
	 * Set from the map just before a row opens the editor; replaceThemeItemLayout uses its trimmed
	 * name to find both the row and the map entry to swap out.
	 */
	private Theme replaceTheme; // 正在编辑的主题
	/**
	 * Recorded before launching AddVoteThemeActivity because the result carries only the Theme:
	 * true means the returned theme is appended, false means it replaces replaceTheme.
	 */
	private boolean isAddTheme = false; // 是否为新增主题

    private static final int RequestCode_VoteTheme = 1001;
	/**
	 * Insertion-ordered, so iteration in submit follows the order themes were added; keys are
	 * trimmed names, so two themes with the same name collide, which is why add and replace check
	 * containsKey first.
	 */
	private LinkedHashMap<String, Theme> mVoteThemeHashMap = new LinkedHashMap<String, Theme>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_postvote_layout);

		topbar_title = (TextView) findViewById(R.id.topbar_title);
		rightButton = (Button) findViewById(R.id.rightButton);
		rightButton.setVisibility(View.VISIBLE);
		rightButton.setBackgroundResource(android.R.color.transparent);
		rightButton.setText(R.string.submit);
		topbar_title.setText(R.string.postvote);
		titleEdittext = (EditText) findViewById(R.id.postvote_title_edittext);
		descriptionEdittext = (EditText) findViewById(R.id.postvote_description_edittext);
		deadlineLinearLayout = (LinearLayout) findViewById(R.id.postvote_deadline_layout);
		themeLinearLayout = (LinearLayout) findViewById(R.id.postvote_input_theme_layout);
		deadlineText = (TextView) findViewById(R.id.deadline);
		addTheme = (Button) findViewById(R.id.postvote_add_theme);
		addThemeLinearLayout = (LinearLayout) findViewById(R.id.postvote_add_theme_layout);
		privacySwitch = (ImageView) findViewById(R.id.postvote_privacy_switch);
		privacySwitch.setOnClickListener(this);
		rightButton.setOnClickListener(this);
		deadlineLinearLayout.setOnClickListener(this);
		themeLinearLayout.setOnClickListener(this);
		addTheme.setOnClickListener(this);
		addThemeLinearLayout.setOnClickListener(this);
		findViewById(R.id.leftButton).setOnClickListener(this);

		// The deadline starts as today's date, which submit rejects until a later date is picked.
		deadlineText.setText(StringHelper.currentDateString());
		if (isPrivacy) {
			privacySwitch.setImageResource(R.drawable.btn_open);
		} else {
			privacySwitch.setImageResource(R.drawable.btn_close);
		}

		// Caps the title at 50 characters by truncating inside onTextChanged; setText re-enters
		// this watcher, but the new length is exactly 50, so the branch does not run again. For
		// example, pasting 60 characters with the cursor at 60 leaves 50 characters and the cursor
		// clamped to 50.
		titleEdittext.addTextChangedListener(new TextWatcher() {
			private int maxLen = 50; // 最多容许输入字数

			public void onTextChanged(CharSequence s, int start, int before, int count) {
				Editable editable = titleEdittext.getText();
				int len = editable.length();
				if (len > maxLen) {
					int selEndIndex = Selection.getSelectionEnd(editable);
					String str = editable.toString();
					// 截取新字符串
					String newStr = str.substring(0, maxLen);
					titleEdittext.setText(newStr);
					editable = titleEdittext.getText();

					// 新字符串的长度
					int newLen = editable.length();
					// The old cursor may lie past the truncated end, and setSelection needs an
					// index within the text.
					if (selEndIndex > newLen) {
						selEndIndex = editable.length();
					}
					// 设置新光标所在的位置
					Selection.setSelection(editable, selEndIndex);
                    ToastHelper.makeTextShow(PostVoteActivity.this, "投票主题不能超过" + maxLen + "个字！", Toast.LENGTH_SHORT);
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void afterTextChanged(Editable s) {

			}
		});
		// Same truncation as the title watcher but with a 200-character cap, e.g. 205 characters
		// are cut back to the first 200.
		descriptionEdittext.addTextChangedListener(new TextWatcher() {
			private int maxLen = 200; // 最多容许输入字数

			public void onTextChanged(CharSequence s, int start, int before, int count) {
				Editable editable = descriptionEdittext.getText();
				int len = editable.length();
				if (len > maxLen) {
					int selEndIndex = Selection.getSelectionEnd(editable);
					String str = editable.toString();
					// 截取新字符串
					String newStr = str.substring(0, maxLen);
					descriptionEdittext.setText(newStr);
					editable = descriptionEdittext.getText();

					// 新字符串的长度
					int newLen = editable.length();
					if (selEndIndex > newLen) {
						selEndIndex = editable.length();
					}
					// 设置新光标所在的位置
					Selection.setSelection(editable, selEndIndex);
                    ToastHelper.makeTextShow(PostVoteActivity.this, "投票描述不能超过" + maxLen + "个字！", Toast.LENGTH_SHORT);
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void afterTextChanged(Editable s) {

			}
		});

	}

	/**
	 * Inflates one theme row, registers the theme in the map under its trimmed name and tags the
	 * row with that name, so delete, edit and replaceThemeItemLayout can match a row to its map
	 * entry.
	 */
	private void addThemeItemLayout(final Theme voteTheme) {
		View themeItemLayout = LayoutInflater.from(this).inflate(R.layout.item_postvote_theme_layout, themeLinearLayout, false);
		ImageView themeDelete = (ImageView) themeItemLayout.findViewById(R.id.postvote_theme_delete);
		TextView themeTitle = (TextView) themeItemLayout.findViewById(R.id.postvote_theme_title);
		if (voteTheme != null) {
			themeTitle.setText(voteTheme.getName().trim());
			mVoteThemeHashMap.put(voteTheme.getName().trim(), voteTheme);
		}

		// The delete icon carries its row as its tag, so the handler can remove the row and then,
		// via the row's own name tag, the map entry.
		themeDelete.setTag(themeItemLayout);
		themeDelete.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (themeLinearLayout != null) {
					themeLinearLayout.removeView((View) v.getTag());
					mVoteThemeHashMap.remove(((View) v.getTag()).getTag());
					LogUtils.e("删除 ： " + voteTheme.getName());
				}
			}
		});

		// Tapping a row reopens the editor in replace mode with the current map entry for this
		// row's name.
		themeItemLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				isAddTheme = false;
				replaceTheme = mVoteThemeHashMap.get(voteTheme.getName().trim());
				Intent intentAddVoteTheme = new Intent(PostVoteActivity.this, AddVoteThemeActivity.class);
				intentAddVoteTheme.putExtra("Vote_Theme", replaceTheme);
				startActivityForResult(intentAddVoteTheme, RequestCode_VoteTheme);
				BaseApplication.getInstance().pushInActivity(PostVoteActivity.this);
			}
		});
		themeItemLayout.setTag(voteTheme.getName().trim());
		themeLinearLayout.addView(themeItemLayout);
	}

	/**
	 * 替换正在编辑的投票主题
	 */
	private void replaceThemeItemLayout(final Theme voteTheme) {
		// Acts only when a row was chosen for editing. A rename that collides with another
		// existing name is refused and leaves the map and rows unchanged; keeping the same name
		// passes the check.
		if (replaceTheme != null) {
			if (!voteTheme.getName().trim().equals(replaceTheme.getName().trim()) && mVoteThemeHashMap.containsKey(voteTheme.getName().trim())) {
				ToastHelper.makeTextShow(this,"投票主题不能重复！",Toast.LENGTH_SHORT);
				return;
			}
			// The old key is dropped first so a rename leaves no stale entry; the loop then finds
			// the row by its tag, retitles and retags it, and stores the theme under the new name.
			mVoteThemeHashMap.remove(replaceTheme.getName().trim());
			for (int i = 0; i < themeLinearLayout.getChildCount(); i++) {
				View themeItemLayout = themeLinearLayout.getChildAt(i);
				if (themeItemLayout.getTag() != null && themeItemLayout.getTag().equals(replaceTheme.getName().trim())) {
					TextView themeTitle = (TextView) themeItemLayout.findViewById(R.id.postvote_theme_title);
					themeTitle.setText(voteTheme.getName().trim());
					mVoteThemeHashMap.put(voteTheme.getName().trim(), voteTheme);
					themeItemLayout.setTag(voteTheme.getName().trim());
					// The listener is replaced because the old one captured the previous Theme and
					// would look up the old name, which is no longer in the map.
					themeItemLayout.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							isAddTheme = false;
							replaceTheme = mVoteThemeHashMap.get(voteTheme.getName().trim());
							Intent intentAddVoteTheme = new Intent(PostVoteActivity.this, AddVoteThemeActivity.class);
							intentAddVoteTheme.putExtra("Vote_Theme", replaceTheme);
							startActivityForResult(intentAddVoteTheme, RequestCode_VoteTheme);
							BaseApplication.getInstance().pushInActivity(PostVoteActivity.this);
						}
					});
					break;
				}
			}
		}

	}

	/*
	 * 时间选择框
	 */
	private void showDatePicker(String time) {

		// Defaults the picker to today. If the shown deadline is a valid yyyy-MM-dd date, the
		// wheels start on that date instead; a parse failure just keeps today.
		Calendar calendar = Calendar.getInstance();
		View timepickerview = LayoutInflater.from(this).inflate(R.layout.timepicker, null);
		ScreenInfo screenInfo = new ScreenInfo(this);
		wheelMain = new WheelMain(timepickerview);
		boolean result = StringHelper.isDate(time, "yyyy-MM-dd");
		if (result) {
			try {
				DateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
				Date dt = format.parse(time);
				calendar.setTime(dt);
			} catch (ParseException e) {
				e.printStackTrace();
			}

		}
		wheelMain.screenheight = screenInfo.getHeight();
		int year = calendar.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based, so a deadline in January reaches initDateTimePicker as 0.
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		wheelMain.initDateTimePicker(year, month, day);
		final Dialog dialog = com.message.ui.view.Dialog.showViewDialog(this, timepickerview, Gravity.BOTTOM);
		// Confirm closes the dialog and writes the wheel's formatted date into deadlineText, which
		// submit later reads as endtime.
		timepickerview.findViewById(R.id.timePicker_confirm).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				dialog.dismiss();
				LogUtils.i(wheelMain.getTime());
				deadlineText.setText(wheelMain.getTime());
			}
		});

	}

	@Override
	public void onClick(View v) {
		// Every click first hides the soft keyboard, so it does not cover the picker or the next
		// screen.
		UIUtils.hiddenKeyboard(this);
		switch (v.getId()) {
			case R.id.leftButton : // 返回
				finish();
				BaseApplication.getInstance().pushOutActivity(this);
				break;
			case R.id.rightButton : // 提交
				submit();
				break;
			case R.id.postvote_deadline_layout :
				showDatePicker(deadlineText.getText().toString());
				break;
			case R.id.postvote_add_theme_layout : // 添加投票主题
			case R.id.postvote_add_theme : // 添加投票主题
				// The row count is the limit: with 10 rows already present, the editor is not
				// opened and a toast is shown instead.
				if (themeLinearLayout != null && themeLinearLayout.getChildCount() < 10) {
					isAddTheme = true;
					Intent intentAddVoteTheme = new Intent(PostVoteActivity.this, AddVoteThemeActivity.class);
					startActivityForResult(intentAddVoteTheme, RequestCode_VoteTheme);
					BaseApplication.getInstance().pushInActivity(PostVoteActivity.this);
				} else {
                    ToastHelper.makeTextShow(PostVoteActivity.this, "最多能设置10个投票主题！", Toast.LENGTH_SHORT);
				}

				break;
			// Toggles isPrivacy and swaps the switch image to match; nothing else reads the image.
			case R.id.postvote_privacy_switch :
				if (isPrivacy) {
					isPrivacy = false;
					privacySwitch.setImageResource(R.drawable.btn_close);
				} else {
					isPrivacy = true;
					privacySwitch.setImageResource(R.drawable.btn_open);
				}
				break;
		}
	}

	// 提交投票
	private void submit() {
		// Checks run in order: an empty title first, then a deadline for which DateUtils.getDay
		// against today returns zero or less, then an empty theme map. The request is sent only
		// when all three pass.
		String name = titleEdittext.getEditableText().toString();
		String endtime = deadlineText.getText().toString();
		String description = descriptionEdittext.getEditableText().toString();
		if (TextUtils.isEmpty(name)) {
			ToastHelper.makeTextShow(this,"投票标题不能为空！",Toast.LENGTH_SHORT);
		} else if (DateUtils.getDay(endtime, StringHelper.currentDateString()) <= 0) {
            ToastHelper.makeTextShow(this,"投票截止时间不能少于当前时间！",Toast.LENGTH_SHORT);
		} else {
			ArrayList<Theme> themeList = new ArrayList<Theme>();
			if (mVoteThemeHashMap != null && !mVoteThemeHashMap.isEmpty()) {
				Iterator<Map.Entry<String, Theme>> entryKeyIterator = mVoteThemeHashMap.entrySet().iterator();
				// Sort numbers start at 1 and follow map insertion order, so themes added as A, B,
				// C get 1, 2, 3 before Collections.sort orders the list by Theme's own ordering.
				int index = 0;
				while (entryKeyIterator.hasNext()) {
					Map.Entry<String, Theme> e = entryKeyIterator.next();
					Theme value = e.getValue();
					value.setSort(++index);
					themeList.add(value);
				}
				// 对themeList 进行排序下
				Collections.sort(themeList);
				if (themeList == null || themeList.size() == 0) {
                    ToastHelper.makeTextShow(this,"投票主题不能为空，请添加主题！",Toast.LENGTH_SHORT);
				} else {
					UIUtils.hiddenKeyboard(this);
					// The callback shows a loading dialog on start and dismisses it on failure and
					// again after any success response has been handled.
					RequestHelper.getInstance().createVote(BaseApplication.getUserId_2(), BaseApplication.getInstance().getSessionKey(), name, description, isPrivacy ? 1 : 0, themeList, endtime,
							new RequestCallBack<String>() {
								@Override
								public void onStart() {
                                    super.onStart();
                                    LoadDialog.showDialog(PostVoteActivity.this, "正在提交...");
                                }

								@Override
								public void onFailure(HttpException error, String msg) {
									LogUtils.e(msg);
									LoadDialog.dismissDialog();
								}

								@Override
								public void onSuccess(ResponseInfo<String> responseInfo) {
									LogUtils.i(responseInfo.result);
									if (responseInfo != null && !TextUtils.isEmpty(responseInfo.toString())) {
										JsonStatus jsonStatus = JSON.parseObject(responseInfo.result, JsonStatus.class);
										// Status "1" means the vote was created: a
										// NewCreateActAction broadcast is sent so listeners can
										// refresh, then this screen closes. Any other status only
										// shows the server message.
										if (jsonStatus != null && jsonStatus.getStatus().equals("1")) { // 创建投票成功，提供一个刷新例表的广播
											Intent intent = new Intent();
											intent.setAction("NewCreateActAction");
											sendBroadcast(intent); // 发送广播
											finish();
											BaseApplication.getInstance().pushOutActivity(PostVoteActivity.this);
                                            ToastHelper.makeTextShow(PostVoteActivity.this, jsonStatus.getMessage(), Toast.LENGTH_SHORT);
										} else if (jsonStatus != null) {
                                            ToastHelper.makeTextShow(PostVoteActivity.this, jsonStatus.getMessage(), Toast.LENGTH_SHORT);
										}
									}
									LoadDialog.dismissDialog();
								}
							});
				}
			} else {
                ToastHelper.makeTextShow(this,"投票主题不能为空，请添加主题！",Toast.LENGTH_SHORT);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only RESULT_OK results for the theme request code are handled; the Theme comes from the
		// Vote_Theme extra.
		if (resultCode == Activity.RESULT_OK && requestCode == RequestCode_VoteTheme) {
			if (data != null) {
				Theme mVoteTheme = (Theme) data.getExtras().get("Vote_Theme");
				if (mVoteTheme != null) {
					if (isAddTheme) {
						// In add mode, a name already in the map is refused with a toast, so each
						// name keeps one row.
						if (mVoteThemeHashMap != null && !mVoteThemeHashMap.isEmpty() && mVoteThemeHashMap.containsKey(mVoteTheme.getName().trim())) {
                            ToastHelper.makeTextShow(this,"投票主题不能重复！",Toast.LENGTH_SHORT);
						} else {
							addThemeItemLayout(mVoteTheme);
						}
					} else {
						// With a single row, an edit clears the map and all rows and adds the
						// returned theme as new; there is no other name it could clash with.
						if (themeLinearLayout != null && themeLinearLayout.getChildCount() == 1) { // 只有一个的情况下,
																									// 更新数据
							if (mVoteThemeHashMap != null) {
								mVoteThemeHashMap.clear();
							}
							themeLinearLayout.removeAllViews();
							addThemeItemLayout(mVoteTheme);
						} else {
							// With several rows, replaceThemeItemLayout swaps only the edited row
							// and performs the duplicate-name check.
							replaceThemeItemLayout(mVoteTheme);
						}
					}
				}
			}
		}
	}

}
