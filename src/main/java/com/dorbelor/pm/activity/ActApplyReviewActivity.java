/*
 * Lets the organiser switch registration review on or off and choose which sign-up fields
 * applicants must fill, then hands both back to CreateActivity. The extras isOpen, fillcontent and
 * allFillcontent seed the state. loadDefaultItem turns them into mapAllItem, the offered fields in
 * display order, and mapSelectItem, the chosen ones, and builds one chip per field plus a trailing
 * add chip in wordWrapView. Chip taps in getItem and new fields arriving through onNewIntent edit
 * both collections in place. Save then joins them into comma-separated strings.
 */
package com.dorbelor.pm.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnodor.BaseApplication;
import com.pelnodor.hotbar.R;
import com.message.ui.activity.BaseActivity;
import com.dorbelor.pm.views.WordWrapView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ActApplyReviewActivity extends BaseActivity implements
		View.OnClickListener {
	Button leftButton;
	Button rightButton;
	TextView topbar_title;
	/**
	 * Review switch state; apply_review toggles it and Save sends it back.
	 */
	boolean isOpen;
	LayoutInflater mInflater;
	ImageButton apply_review;
	/**
	 * Used as a set of selected fields: a key being present means chosen, and each value equals
	 * its key.
	 */
	Map<String, String> mapSelectItem = new HashMap<String, String>();
	/**
	 * Offered fields in chip order; this order decides the order of both strings Save builds.
	 */
	ArrayList<String> mapAllItem = new ArrayList<String>();

	/**
	 * Built-in fields placed first in the list; loadDefaultItem shows them without a delete icon.
	 */
	String[] defaultItem = { "姓名", "手机", "职业", "备注" };

	WordWrapView wordWrapView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_apply_review);
		leftButton = (Button) findViewById(R.id.leftButton);
		rightButton = (Button) findViewById(R.id.rightButton);
		topbar_title = (TextView) findViewById(com.ericssonlabs.R.id.topbar_title);
		topbar_title.setText("报名审核");
		rightButton.setVisibility(View.VISIBLE);
		rightButton.setBackgroundDrawable(null);
		rightButton.setText("完成");
		apply_review = (ImageButton) findViewById(R.id.apply_review);
		wordWrapView = (WordWrapView) findViewById(R.id.view_wordwrap);

		leftButton.setOnClickListener(this);
		rightButton.setOnClickListener(this);
		apply_review.setOnClickListener(this);

		// Read before loadDefaultItem runs, because that method uses allFillcontent to choose
		// between restoring a saved selection and using the defaults.
		Intent intent = getIntent();
		if (intent != null && intent.getExtras() != null) {
			Bundle bundle = intent.getExtras();
			isOpen = bundle.getBoolean("isOpen");
			fillcontent = (String) bundle.get("fillcontent");
			allFillcontent = (String) bundle.get("allFillcontent");
		}

		if (isOpen) {
			apply_review.setBackgroundResource(R.drawable.btn_open);
		} else {
			apply_review.setBackgroundResource(R.drawable.btn_close);
		}

		mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mapSelectItem.clear();
		loadDefaultItem();
	}

	/**
	 * Receives a newly added field in the condition extra, marks it selected and adds a removable
	 * chip for it; empty or missing values are ignored.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (intent != null && intent.getExtras() != null) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				String condition = bundle.getString("condition");
				if (!TextUtils.isEmpty(condition)) {
					mapAllItem.add(condition);
					mapSelectItem.put(condition, condition);
					View view = getItem(wordWrapView.getChildCount() - 1,
							false, true, condition);
					// Inserted at childCount - 1, just before the last child, so the add chip that
					// loadDefaultItem built last stays at the end.
					wordWrapView.addView(view, wordWrapView.getChildCount() - 1);
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Leaving hides the keyboard and finishes without sending anything back, so edits made
		// here are dropped.
		case R.id.leftButton:
			InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			inputmanger.hideSoftInputFromWindow(getWindow().getDecorView()
					.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			this.finish();
			BaseApplication.getInstance().pushOutActivity(this);
			break;
		case R.id.rightButton:
			InputMethodManager inputmanger2 = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			inputmanger2.hideSoftInputFromWindow(getWindow().getDecorView()
					.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			Save();
			break;
		case R.id.apply_review:
			isOpen = !isOpen;
			if (isOpen) {
				apply_review.setBackgroundResource(R.drawable.btn_open);
			} else {
				apply_review.setBackgroundResource(R.drawable.btn_close);
			}
			break;
		}
	}

	// 处理返回键逻辑
	@Override
	public void onBackPressed() {
		// Routes Back through the left button so both exits hide the keyboard and drop edits the
		// same way.
		leftButton.performClick();
	}

	/**
	 * Joins fields in mapAllItem order: every field goes into allFillcontent, and only those also
	 * in mapSelectItem go into fillcontent. Example: with 姓名, 手机, 职业, 备注 and the first two
	 * selected, fillcontent is "姓名,手机" and allFillcontent is "姓名,手机,职业,备注". Each entry is prefixed
	 * with a comma, so the first character is dropped afterwards; an empty list leaves an empty
	 * string.
	 */
	public void Save() {
		String fillcontent = "";
		String allFillcontent = "";
		for (int i = 0; i < mapAllItem.size(); i++) {
			if (mapSelectItem.get(mapAllItem.get(i)) != null) {
				fillcontent += "," + mapAllItem.get(i);
			}
			allFillcontent += "," + mapAllItem.get(i);
		}
		if (fillcontent.length() > 0)
			fillcontent = fillcontent.substring(1);
		if (allFillcontent.length() > 0)
			allFillcontent = allFillcontent.substring(1);

		Intent it = new Intent(this, CreateActivity.class);
		it.putExtra("SettingType", 2);
		it.putExtra("isOpen", isOpen);
		it.putExtra("allFillcontent", allFillcontent);
		it.putExtra("fillcontent", fillcontent);
		startActivity(it);
		BaseApplication.getInstance().pushOutActivity(this);
	}

	/**
	 * Raw comma-separated strings from the launching intent, read by loadDefaultItem; Save builds
	 * its own locals with the same names.
	 */
	String allFillcontent;
	String fillcontent;

	private void loadDefaultItem() {
		// A non-empty allFillcontent restores an earlier choice. The four defaults come first,
		// then each saved entry not already listed, so defaults are not repeated. Entries that
		// equal one in fillcontent are then marked selected.
		if (!TextUtils.isEmpty(allFillcontent)) {
			mapSelectItem.clear();
			String[] fillcontentList = fillcontent.split(",");
			String[] allFillcontentList = allFillcontent.split(",");
			for (int i = 0; i < defaultItem.length; i++) {
				mapAllItem.add(defaultItem[i]);
			}

			for (int i = 0; i < allFillcontentList.length; i++) {
				if (!mapAllItem.contains(allFillcontentList[i])) {
					mapAllItem.add(allFillcontentList[i]);
				}
			}

			for (int i = 0; i < mapAllItem.size(); i++) {
				for (int j = 0; j < fillcontentList.length; j++) {
					if (mapAllItem.get(i).equals(fillcontentList[j])) {
						mapSelectItem.put(mapAllItem.get(i), mapAllItem.get(i));
						break;
					}
				}
			}
		} else {

			// With no earlier choice, all four defaults are listed and only the first two, 姓名 and
			// 手机, start selected.
			for (int i = 0; i < defaultItem.length; i++) {
				if (i == 0 || i == 1) {
					mapSelectItem.put(defaultItem[i], defaultItem[i]);
				}
				mapAllItem.add(defaultItem[i]);
			}
		}

		// Runs one step past the end so the last pass builds the add chip, whose item is null.
		for (int i = 0; i < mapAllItem.size() + 1; i++) {

			View view = null;
			// 判断是否默认
			if (i == mapAllItem.size()) {
				view = getItem(i, true, false, null);
			} else {

				// 姓名 gets isDefault true and canCancel false, so it shows no delete icon and
				// tapping it changes nothing.
				if (mapAllItem.get(i).equals("姓名")) {
					view = getItem(i, true, false, mapAllItem.get(i));
				} else {
					// Other items count as default only if their text matches a built-in field.
					// Defaults toggle but cannot be deleted; custom fields toggle and show a
					// delete icon.
					boolean isDefault = false;
					for (int j = 0; j < defaultItem.length; j++) {
						if (defaultItem[j].equals(mapAllItem.get(i))) {
							isDefault = true;
							break;
						}
					}
					view = getItem(i, isDefault, true, mapAllItem.get(i));
				}
			}

			wordWrapView.addView(view);
		}
	}

	/**
	 * Inflates one chip. isDefault hides the delete icon, canCancel lets a default chip toggle,
	 * and a null item with isDefault true becomes the add chip. Colours follow whether item is in
	 * mapSelectItem.
	 */
	private View getItem(int position, final boolean isDefault,
			final boolean canCancel, final String item) {
		final View view = mInflater.inflate(
				R.layout.act_apply_conditions_item, null, false);
		final Button button = (Button) view.findViewById(R.id.button1);
		final ImageView deleteImage = (ImageView) view
				.findViewById(R.id.deleteImage);
		button.setText(item);
		if (isDefault) {
			deleteImage.setVisibility(View.GONE);

			if (item == null) {
				button.setText("");
				button.setBackgroundResource(R.drawable.conditions_item_add);
			} else {
				if (mapSelectItem.get(item) == null) {
					button.setTextColor(getResources().getColor(R.color.black));
					button.setBackgroundResource(R.drawable.conditions_item_uncheck);
				} else {
					button.setTextColor(getResources().getColor(R.color.white));
					button.setBackgroundResource(R.drawable.conditions_item_check);
				}
			}

		} else {

			if (mapSelectItem.get(item) == null) {
				button.setTextColor(getResources().getColor(R.color.black));
				button.setBackgroundResource(R.drawable.conditions_item_uncheck);
			} else {
				button.setTextColor(getResources().getColor(R.color.white));
				button.setBackgroundResource(R.drawable.conditions_item_check);
			}
			deleteImage.setVisibility(View.VISIBLE);
			// Deleting drops the field from both collections and removes the chip, so Save no
			// longer reports it.
			deleteImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mapSelectItem.remove(item);
					mapAllItem.remove(item);
					wordWrapView.removeView(view);
				}
			});
		}

		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (isDefault) {
					// Toggling keeps the chip look in step with mapSelectItem: white on the check
					// background when selected, black on the uncheck background when not.
					if (canCancel) {
						if (mapSelectItem.get(item) == null) {
							mapSelectItem.put(item, item);
							button.setTextColor(getResources().getColor(
									R.color.white));
							button.setBackgroundResource(R.drawable.conditions_item_check);

						} else {
							mapSelectItem.remove(item);
							button.setTextColor(getResources().getColor(
									R.color.black));
							button.setBackgroundResource(R.drawable.conditions_item_uncheck);
						}

					} else {
						// Only the add chip, whose item is empty, reacts here; it opens
						// ActAddApplyConditionActivity with the current field list.
						if (TextUtils.isEmpty(item)) {
							Intent intent = new Intent(
									ActApplyReviewActivity.this,
									ActAddApplyConditionActivity.class);
							intent.putStringArrayListExtra("mapAllItem",
									mapAllItem);
							startActivity(intent);
							BaseApplication.getInstance().pushInActivity(
									ActApplyReviewActivity.this);
						}

					}
				} else {
					if (mapSelectItem.get(item) == null) {
						mapSelectItem.put(item, item);
						button.setTextColor(getResources().getColor(
								R.color.white));
						button.setBackgroundResource(R.drawable.conditions_item_check);

					} else {
						mapSelectItem.remove(item);
						button.setTextColor(getResources().getColor(
								R.color.black));
						button.setBackgroundResource(R.drawable.conditions_item_uncheck);
					}
				}
			}
		});
		return view;
	}
}
