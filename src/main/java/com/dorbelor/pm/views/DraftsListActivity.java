/*
 * Lists locally saved drafts (ActDetailInfo rows whose id is 0, ordered by databaseId descending)
 * and lets the user open one or select several for deletion. The right button's label acts as the
 * mode: "操作" is browse mode, where tapping a row opens CreateActivity with the row's databaseId as
 * "draft_id"; "全选" is selection mode, where rows show checkboxes and stateMap holds the selected
 * data indexes. flag mirrors that mode for the adapter, so every mode change resets the labels and
 * calls notifyDataSetChanged to redraw the rows. The list is reloaded from the database in every
 * onResume.
 */
package com.dorbelor.pm.views;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pelnodor.BaseApplication;
import com.pelnodor.hotbar.R;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.message.ui.activity.BaseActivity;
import com.message.ui.utils.CommomUtils;
import com.message.ui.utils.ImageLoaderHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.squareup.picasso.Picasso;
import com.dorbelor.pm.activity.CreateActivity;
import com.dorbelor.pm.model.ActDetailInfo;
import com.dorbelor.pm.utils.GlobalValue;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DraftsListActivity extends BaseActivity implements
		View.OnClickListener {
	private ActListAdapter mAdapter;
	private TextView mTitleView;
	private TextView mTipText;
	Button leftButton;
	Button rightButton;
	Button deleteButton;
	/**
	 * 0 in browse mode and 1 in selection mode. getView reads it to show either the date or the
	 * checkbox.
	 */
	private int flag = 0;

	PullToRefreshListView mListPage;
	/**
	 * Keys are data indexes of selected rows and the values are always true, so only the presence
	 * of a key matters.
	 */
	HashMap<Integer, Boolean> stateMap = new HashMap<Integer, Boolean>();

	/**
	 * A partial delete replaces this list with a new one. The adapter reads the field on each
	 * call, so it picks up the replacement.
	 */
	private ArrayList<ActDetailInfo> mDataList = new ArrayList<ActDetailInfo>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_create_act);
		mTitleView = (TextView) findViewById(com.ericssonlabs.R.id.topbar_title);
		leftButton = (Button) findViewById(R.id.leftButton);
		rightButton = (Button) findViewById(R.id.rightButton);
		deleteButton= (Button) findViewById(R.id.delete_button);
		deleteButton.setOnClickListener(this);
		rightButton.setBackgroundDrawable(null);
		leftButton.setOnClickListener(this);
		rightButton.setOnClickListener(this);
		leftButton.setVisibility(View.VISIBLE);
		rightButton.setVisibility(View.VISIBLE);
		rightButton.setText("操作");

		mListPage = (PullToRefreshListView) findViewById(R.id.my_activity_list);

		mTitleView.setText("草稿箱");
		mTipText = (TextView) findViewById(R.id.text);
		mListPage.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// The right button's label tells which mode the list is in.
				String text = (String) rightButton.getText();
				if (text.equals("操作")) {

					ActDetailInfo u = (ActDetailInfo) ((Adapter) parent.getAdapter())
							.getItem(position);
					if (u != null) {
						Intent intent = null;
						if (u.getDatabaseId() > 0) {

							intent = new Intent(DraftsListActivity.this,
									CreateActivity.class);
							intent.putExtra("draft_id", u.getDatabaseId());

						}
						startActivity(intent);

					}

				} else if (text.equals("全选")) {
					// The list view carries a header, so item-click positions are one above the
					// data index. For example, tapping the first draft gives position 1, stored as
					// key 0. setChecked also fires the listener attached in getView, which writes
					// that same key using the adapter position. The delete button appears with the
					// first selection and hides once the map empties.
					ViewHolder holder = (ViewHolder) view.getTag();
					if (holder.deleteOption.isChecked()) {
						stateMap.remove(position - 1);
						holder.deleteOption.setChecked(false);
						holder.deleteOption
								.setBackgroundResource(R.drawable.gender_unchecked);
						if (stateMap.isEmpty()) {
							deleteButton.setVisibility(View.GONE);
						}
					} else {
						deleteButton.setVisibility(View.VISIBLE);
						holder.deleteOption.setChecked(true);
						stateMap.put(position-1, true);
						holder.deleteOption
						.setBackgroundResource(R.drawable.gender_checked);
					}

				}

			}

		});

		mAdapter = new ActListAdapter();
		mListPage.setAdapter(mAdapter);
		mListPage.setMode(PullToRefreshBase.Mode.DISABLED);

	}

	@Override
	public void onClick(View view) {
		String text = (String) rightButton.getText();
		switch (view.getId()) {
		// When every row is selected, all rows are deleted and the list is cleared. Otherwise
		// unselected rows are copied to a new list and selected ones are deleted. For example,
		// with 3 drafts and key 1 selected, rows 0 and 2 remain. A failed delete is only printed,
		// and the row still leaves the list. Afterwards the screen returns to browse mode.
		case R.id.delete_button:
			if (stateMap.size() == mDataList.size()) {
				for (int i = 0; i < mDataList.size(); i++) {
					try {
						BaseApplication.getInstance().getDataBaseUtils()
								.delete(mDataList.get(i));
					} catch (DbException e) {
						e.printStackTrace();
					}
				}
				mDataList.clear();
			} else {
				ArrayList<ActDetailInfo> tempList = new ArrayList<ActDetailInfo>();
				for (int i = 0; i < mDataList.size(); i++) {
					if (!stateMap.containsKey(i)) {
						tempList.add(mDataList.get(i));
					} else {
						try {
							BaseApplication.getInstance().getDataBaseUtils()
									.delete(mDataList.get(i));
						} catch (DbException e) {
							e.printStackTrace();
						}
					}
				}
				mDataList = tempList;
			}
			leftButton.setText("");
			leftButton.setBackgroundResource(R.drawable.btn_back);
			flag = 0 ;
			stateMap.clear();
			mAdapter.notifyDataSetChanged();
			deleteButton.setVisibility(View.GONE);
			rightButton.setText("操作");
			break;
		// In selection mode the left button reads "取消" and drops the selection. In browse mode it
		// closes the screen.
		case R.id.leftButton:
			if (text.equals("全选")) {
				flag = 0;
				stateMap.clear();
				deleteButton.setVisibility(View.GONE);
				rightButton.setText("操作");
				leftButton.setBackgroundResource(R.drawable.btn_back);
				leftButton.setText("");
				mAdapter.notifyDataSetChanged();
			} else if (text.equals("操作")) {
				finish();
				BaseApplication.getInstance().pushOutActivity(this);
			}
			break;
		case R.id.rightButton:
			if ("操作".equals(text)) {
				// Selection mode is not entered when there are no drafts.
				if(mDataList.size()==0){
					Toast.makeText(this, "草稿箱为空!", Toast.LENGTH_SHORT).show();
					break;					
				}
				flag = 1;
				rightButton.setText("全选");
				leftButton.setBackgroundDrawable(null);
				leftButton.setText("取消");
				mAdapter.notifyDataSetChanged();
			} else if ("全选".equals(text)) {

				// Acts as a toggle. With 4 drafts and 2 selected, all 4 indexes become selected.
				// With all 4 selected, the selection is cleared.
				if (stateMap.size() < mDataList.size()) {
					for (int i = 0; i < mDataList.size(); i++) {
						stateMap.put(i, true);
					}
					deleteButton.setVisibility(View.VISIBLE);
				} else if (stateMap.size() == mDataList.size()) {
					stateMap.clear();
					deleteButton.setVisibility(View.GONE);
				}
				mAdapter.notifyDataSetChanged();
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		loadData();
	}

	/**
	 * 监听键盘
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isDealKey = false;
		// The back key does the same as the left button. Other keys go to super.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			isDealKey = true;
			String text = (String) rightButton.getText();
			if (text.equals("全选")) {
				flag = 0;
				stateMap.clear();
				deleteButton.setVisibility(View.GONE);
				rightButton.setText("操作");
				leftButton.setBackgroundResource(R.drawable.btn_back);
				leftButton.setText("");
				mAdapter.notifyDataSetChanged();
			} else if (text.equals("操作")) {
				finish();
				BaseApplication.getInstance().pushOutActivity(this);
			}
		} else {
			isDealKey = super.onKeyDown(keyCode, event);
		}

		return isDealKey;
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
		stateMap = null;

	}

	public void loadData() {

		// Visitors only see the tip text and no query runs. For blacklisted users the tip is
		// hidden and the list is left as it was.
		if (BaseApplication.getInstance().isVisitor()) {

			mTipText.setVisibility(View.VISIBLE);
		} else {

			mTipText.setVisibility(View.GONE);

			if (GlobalValue.sIsBlacklist) {

				mTipText.setVisibility(View.GONE);
			} else {
				// The list is cleared before the query, so a thrown DbException leaves it empty
				// and null triggers the toast.
				mDataList.clear();

				List<ActDetailInfo> queryList = null;
				try {
					queryList = BaseApplication.getInstance()
							.getDataBaseUtils()
							.findAll(
									Selector.from(ActDetailInfo.class)
											.orderBy("databaseId", true)
											.where("id", "=", 0));
				} catch (DbException e) {
					e.printStackTrace();
				}

				if (queryList != null) {
					mDataList.addAll(queryList);

				} else {

					Toast.makeText(this, "草稿箱为空!!!", Toast.LENGTH_SHORT).show();
				}

				mAdapter.notifyDataSetChanged();

			}
		}
	}

	/**
	 * Holds a row's child views in the view's tag so recycled rows skip findViewById.
	 */
	static class ViewHolder {TextView date;
		TextView actname;
		ImageView activtyImage;

		CheckBox deleteOption;
	}

	class ActListAdapter extends BaseAdapter {
		private LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		public ActListAdapter() {
		}

		@Override
		public int getCount() {
			return mDataList != null ? mDataList.size() : 0;
		}

		@Override
		public ActDetailInfo getItem(int position) {

			return mDataList != null && position < mDataList.size() ? mDataList
					.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ActDetailInfo itemData = getItem(position);
			if (itemData == null) {
				return null;
			}

			View view = convertView;
			ViewHolder holder;

			if (view == null) {
				view = mInflater.inflate(R.layout.my_act_list_item, null);

				holder = new ViewHolder();
				holder.deleteOption = (CheckBox) view
						.findViewById(R.id.delete_option);
				holder.activtyImage = (ImageView) view
						.findViewById(R.id.activtyImage);
				holder.actname = (TextView) view.findViewById(R.id.actname);

				// The shared row layout's "pass" and "next" views are hidden for drafts.
				view.findViewById(R.id.pass).setVisibility(View.GONE);

				holder.date = (TextView) view.findViewById(R.id.date);
				
				view.findViewById(R.id.next).setVisibility(View.GONE);

				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}

			if (flag == 0) {
				holder.deleteOption.setVisibility(View.GONE);

				holder.date.setVisibility(View.VISIBLE);

			} else if (flag == 1) {
				// A new listener capturing this position is attached on every bind, before
				// setChecked restores the state from stateMap. Making the checkbox non-focusable
				// keeps row clicks reaching the list's item listener.
				final CheckBox checkBox = holder.deleteOption;
				checkBox.setVisibility(View.VISIBLE);
				checkBox.setFocusable(false);
				checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							deleteButton.setVisibility(View.VISIBLE);
							stateMap.put(position, isChecked);
							checkBox.setBackgroundResource(R.drawable.gender_checked);
						} else {
							stateMap.remove(position);
							if (stateMap.isEmpty()) {
								deleteButton.setVisibility(View.GONE);
							}
							checkBox.setBackgroundResource(R.drawable.gender_unchecked);
						}
					}
				});
				holder.deleteOption
						.setChecked((stateMap.get(position) != null) ? true
								: false);
				holder.date.setVisibility(View.GONE);

			}

			if (itemData != null) {

				holder.actname.setText(itemData.getActname());

				holder.date.setText(itemData.getDraftDate());

			}

			// An address starting with "http" in any case loads through ImageLoader with a default
			// image chosen by activity type. The loaded bitmap becomes the background and the
			// foreground is cleared.
			if (!TextUtils.isEmpty(itemData.getActpic())) {

				if (itemData.getActpic().toLowerCase().startsWith("http")) {

					ImageLoader
							.getInstance()
							.displayImage(
									itemData.getActpic(),
									holder.activtyImage,
									ImageLoaderHelper
											.getDisplayImageOptions(CommomUtils
													.getActivityDefaultImageResource(itemData
															.getActtype())),
									new SimpleImageLoadingListener() {

										@Override
										public void onLoadingComplete(
												String imageUri, View view,
												Bitmap loadedImage) {
											BitmapDrawable bd = new BitmapDrawable(
													loadedImage);
											((ImageView) view)
													.setBackgroundDrawable(bd);
											((ImageView) view)
													.setImageBitmap(null);

										}

									});

				} else {

					// Any other value is read as comma-separated local paths. Only the first path
					// is shown, center-cropped to 40x40, and only if the file exists.
					String picUrl = itemData.getActpic().split(",")[0];

					File file = new File(picUrl);

					if (file.exists()) {

						Picasso.with(DraftsListActivity.this).load(file)
								.resize(40, 40).centerCrop()
								.placeholder(R.drawable.ic_empty)
								.into(holder.activtyImage);

					}
				}

			} else {

				// With no picture, the default image for the activity type is used as the
				// background.
				holder.activtyImage
						.setBackgroundResource(CommomUtils
								.getActivityDefaultImageResource(itemData
										.getActtype()));
				holder.activtyImage.setImageBitmap(null);

			}

			return view;
		}
	}
}
