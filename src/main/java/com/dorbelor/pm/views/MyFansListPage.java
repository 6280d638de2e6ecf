/*
 * Shows a pull-to-refresh list of users, fetched page by page through RequestHelper: the users who
 * follow the user set by setId (flag 0) or the users that user follows (any other flag). Each page
 * that arrives is appended to dataListAll, and then handler message 1 runs filterData, which
 * builds dataList, the list the adapter actually reads. Callers set id, optionally pass
 * callHandler through setCall, and then call initData; each later pull asks for the next page.
 * When id is the signed-in user, each row shows a follow button that calls atten.
 */
package com.dorbelor.pm.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pelnodor.BaseApplication;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.util.LogUtils;
import com.message.ui.models.JsonStatus;
import com.message.ui.models.NewUserSimpleInfo;
import com.message.ui.utils.ContactCacheUtil;
import com.message.ui.utils.LoadDialog;
import com.message.ui.utils.RequestHelper;
import com.message.ui.view.Dialog;
import com.message.ui.view.ToastHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dorbelor.pm.activity.ActTrackActivity;
import com.dorbelor.pm.model.JsonMyFansData;
import com.dorbelor.pm.model.JsonResultMyFans;

import java.util.ArrayList;
import java.util.List;

public class MyFansListPage extends PullToRefreshListView {

	private Context context;
	private MyFansListAdapter adapter;

	/**
	 * Rows currently shown. filterData replaces this list with a filtered copy of dataListAll
	 * instead of changing it in place.
	 */
	private List<NewUserSimpleInfo> dataList = new ArrayList<NewUserSimpleInfo>();
	/**
	 * Every user loaded so far, in arrival order across pages. It stays empty until the first page
	 * arrives, and initData and the onStart callbacks test that emptiness.
	 */
	private List<NewUserSimpleInfo> dataListAll = new ArrayList<NewUserSimpleInfo>();

	private String search;
	/**
	 * 0 selects the fans request and any other value selects the followed list. In atten, only 1
	 * also removes the row after the change.
	 */
	private int flag;

	/**
	 * 1-based page number. A pull increments it before the request, a successful response
	 * overwrites it with the page the server reports, and a failed one takes it back.
	 */
	private int mPage = 1;
	/**
	 * Page size sent with every request.
	 */
	private int number = 10;

	private int showCount = 0;

	private boolean isMyFans = true;

	/**
	 * User whose lists are fetched. getView compares it with the signed-in user's id to decide
	 * whether rows get a follow button.
	 */
	private long id;
	private long sheid;

	/**
	 * Receives message 0 when a page arrives but dataListAll is still empty.
	 */
	public Handler callHandler;// 回调
	private DisplayImageOptions options;

	public MyFansListPage(Context context) {
		super(context);
		this.init();

	}

	public MyFansListPage(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.init();
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setCall(Handler handler) {
		this.callHandler = handler;
	}

	/**
	 * The adapter is attached before any data exists, so the list starts with zero rows. Each pull
	 * increments mPage before requesting, so after page 1 has loaded a pull asks for page 2.
	 */
	private void init() {
		adapter = new MyFansListAdapter();
		this.setAdapter(adapter);
		adapter.notifyDataSetChanged();


		this.setOnRefreshListener(new OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				mPage++;
				if (flag == 0) {
					requestMyFansList(mPage, number);
				} else {
					requestMyAttenList(mPage, number);
				}

			}
		});
	}

	/**
	 * flag is stored on every call, but a request starts only while nothing has been loaded, so
	 * repeat calls don't reload.
	 */
	public void initData(int flag) {
		this.flag = flag;

		if (flag == 0) {
			if (dataListAll == null || dataListAll.size() == 0) {
				search = "";
				requestMyFansList(mPage, number);
			}

		} else {
			if (dataListAll == null || dataListAll.size() == 0) {
				search = "";
				requestMyAttenList(mPage, number);
				// This runs while the request is still pending, so it only resets dataList to the
				// still-empty dataListAll and clears search.
				filterData(search);
			}
		}
	}

	/**
	 * Built lazily once and reused for every row, with memory and disk caching and EXIF
	 * orientation applied.
	 */
	public DisplayImageOptions getDisplayImageOptions() {
		if (options == null) {
			options = new DisplayImageOptions.Builder().cacheInMemory(true)
					.cacheOnDisk(true).considerExifParams(true).build();
		}
		return options;
	}

	/**
	 * Substring match on the lowercased name. An empty or null filter shows all rows. dataList
	 * is replaced by a new list, and search is kept so getView can highlight matches.
	 */
	public void filterData(String filterStr) {
		List<NewUserSimpleInfo> filterDataList = new ArrayList<NewUserSimpleInfo>();

		if (TextUtils.isEmpty(filterStr)) {
			filterDataList.addAll(dataListAll);
		} else {
			filterDataList.clear();
			if (dataListAll != null) {
				for (NewUserSimpleInfo itemData : dataListAll) {
					String name = itemData.getName();
					// The name is lowercased but filterStr is used as given. For example, a name
					// of "Anna" matches the filter "an" but not "An".
					if (name.toLowerCase().contains(filterStr)) {
						filterDataList.add(itemData);
					}
				}
			}
		}
		dataList = filterDataList;
		search = filterStr;
		adapter.notifyDataSetChanged();
	}

	/**
	 * what 0 and 2 only end the refresh animation. what 1 reapplies the current filter to the grown
	 * dataListAll first, so new pages respect the search text.
	 */
	public Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
			case 2:
				MyFansListPage.this.onRefreshComplete();
				break;
			case 1:
				filterData(search);
				MyFansListPage.this.onRefreshComplete();
				break;
			}
		}

	};

	/**
	 * isAttention 1 follows and 0 unfollows. On status "1" the item's flag and the contact cache
	 * are updated. With flag 1, the row at position is also dropped from dataList and dataListAll.
	 */
	private void atten(final int isAttention, final NewUserSimpleInfo itemData,
			final int position) {
		// The request acts as the signed-in user, using its session key, on the row owner's id.
		RequestHelper.getInstance().attention(
				BaseApplication.getUserId_2(),
				BaseApplication.getInstance().getSessionKey(),
				itemData.getOwnerid(), isAttention, new RequestCallBack<String>() {

					@Override
					public void onStart() {
						super.onStart();
						if (getContext() != null
								&& !((Activity) getContext()).isFinishing()) {
							LoadDialog.showDialog(getContext(), "操作中....");
						}
					}

					@Override
					public void onCancelled() {
						super.onCancelled();
						LoadDialog.dismissDialog();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						LogUtils.i("ExceptionCode : " + error.getExceptionCode()
								+ "; msg : " + msg);
						LoadDialog.dismissDialog();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseinfo) {
						LogUtils.i("attention : " + responseinfo.result);
						if (responseinfo != null
								&& !TextUtils.isEmpty(responseinfo.result)) {
							JsonStatus jsonStatus = JSON.parseObject(
									responseinfo.result, JsonStatus.class);
							if (jsonStatus != null
									&& jsonStatus.getStatus().equals("1")) {
								itemData.setFlagatten(isAttention);
								if (flag == 1) {
									// dataList is cut by position, but dataListAll is cut by
									// object, because the two lists' indices differ whenever a
									// filter is active.
									dataList.remove(position);
									dataListAll.remove(itemData);
								}
								adapter.notifyDataSetChanged();
								ContactCacheUtil.UpdateFriendAtten(
										itemData.getOwnerid(), isAttention);
							} else if (jsonStatus.getStatus().equals("0")) {
								ToastHelper.makeTextShow(getContext(), 0,
										"关注失败", 0);
							} else if (jsonStatus.getStatus().equals("3")) {
								ToastHelper.makeTextShow(getContext(), 0,
										"关注出现异常", 0);
							}
						}
						// Reached on every success path, so the dialog also closes when the status
						// is empty or unrecognised.
						LoadDialog.dismissDialog();
					}
				});
	}

	/**
	 * Fetches one page of fans of id through getListAttenMyUser and appends it to dataListAll.
	 */
	private void requestMyFansList(int page, int number) {
		RequestHelper.getInstance().getListAttenMyUser(
				BaseApplication.getUserId_2(),
				BaseApplication.getInstance().getSessionKey(), id, page,
				number, new RequestCallBack<String>() {

			@Override
			public void onStart() {
				super.onStart();
				if (getContext() != null
						&& !((Activity) getContext()).isFinishing()) {
					// The blocking dialog appears only on the first load, so later pulls show just
					// the refresh header.
					if (dataListAll == null || dataListAll.size() < 1) {
						LoadDialog.showDialog(getContext(), "正在加载数据...");
					}
				}
			}

			@Override
			public void onCancelled() {
				super.onCancelled();
				LoadDialog.dismissDialog();
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				LogUtils.i("ExceptionCode : " + error.getExceptionCode()
						+ "; msg : " + msg);
				// Takes back the pull's increment but stays at 1 or above. For example, a failed
				// pull from page 2 to page 3 leaves mPage at 2.
				if (mPage > 1) {
					mPage--;
				}
				handler.sendEmptyMessage(0);
				LoadDialog.dismissDialog();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseinfo) {
				LogUtils.i("getListAttenMyUser : " + responseinfo.result);
				if (responseinfo != null
						&& !TextUtils.isEmpty(responseinfo.result)) {
					JsonResultMyFans jsonResultMyFans = JSON.parseObject(
							responseinfo.result,
							JsonResultMyFans.class);
					if (jsonResultMyFans != null
							&& jsonResultMyFans.getStatus()
							.equals("1")) {

						JsonMyFansData jsonArtListData = jsonResultMyFans
								.getData();
						if (jsonArtListData != null) {
							if (jsonArtListData.getData() != null) {
								dataListAll.addAll(jsonArtListData.getData());
								// The page number the server reports replaces the local counter.
								mPage = jsonArtListData.getPage();
								int totalPageCount = jsonArtListData
										.getPageCount();

								if (dataListAll != null
										&& dataListAll.size() > 0) {
									handler.sendEmptyMessage(1);
								} else {
									callHandler.sendEmptyMessage(0);
								}
								// On the last page message 2 also ends the refresh. For example,
								// page 3 of 3 sends both 1 and 2.
								if (mPage >= totalPageCount) {
									handler.sendEmptyMessage(2);
								}
							} else {
								// A response with no user list ends the refresh without filtering.
								handler.sendEmptyMessage(2);
							}
						} else {
							handler.sendEmptyMessage(2);
						}
					} else if (jsonResultMyFans.getStatus()
							.equals("0")) {
						// Status "0" only ends the refresh. Other status values send no message
						// and only close the dialog.
						handler.sendEmptyMessage(0);
					}
				}
				LoadDialog.dismissDialog();
			}
		});
	}

	/**
	 * Same flow as requestMyFansList but through getListAttenUser. mPage is updated after message
	 * 1 is sent, and because the handler runs later, the order doesn't affect the filter.
	 */
	private void requestMyAttenList(int page, int number) {
		RequestHelper.getInstance().getListAttenUser(
				BaseApplication.getUserId_2(),
				BaseApplication.getInstance().getSessionKey(), id, page,
				number, new RequestCallBack<String>() {

			@Override
			public void onStart() {
				super.onStart();
				if (getContext() != null
						&& !((Activity) getContext()).isFinishing()) {
					if (dataListAll == null || dataListAll.size() < 1) {
						LoadDialog.showDialog(getContext(), "正在加载数据...");
					}
				}

			}

			@Override
			public void onCancelled() {
				super.onCancelled();
				LoadDialog.dismissDialog();
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				LogUtils.i("ExceptionCode : " + error.getExceptionCode()
						+ "; msg : " + msg);
				if (mPage > 1) {
					mPage--;
				}
				handler.sendEmptyMessage(0);
				LoadDialog.dismissDialog();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseinfo) {
				LogUtils.i("getListAttenMyUser : " + responseinfo.result);
				if (responseinfo != null
						&& !TextUtils.isEmpty(responseinfo.result)) {
					JsonResultMyFans jsonResultMyFans = JSON.parseObject(
							responseinfo.result,
							JsonResultMyFans.class);
					if (jsonResultMyFans != null
							&& jsonResultMyFans.getStatus()
							.equals("1")) {

						JsonMyFansData jsonArtListData = jsonResultMyFans
								.getData();
						if (jsonArtListData != null) {
							if (jsonArtListData.getData() != null) {
								dataListAll.addAll(jsonArtListData.getData());

								if (dataListAll != null
										&& dataListAll.size() > 0) {
									handler.sendEmptyMessage(1);
								} else {
									callHandler.sendEmptyMessage(0);
								}
								mPage = jsonArtListData.getPage();

								int totalPageCount = jsonArtListData
										.getPageCount();
								if (mPage >= totalPageCount) {
									handler.sendEmptyMessage(2);
								}
							} else {
								handler.sendEmptyMessage(2);
							}
						} else {
							handler.sendEmptyMessage(2);
						}
					} else if (jsonResultMyFans.getStatus()
							.equals("0")) {
						handler.sendEmptyMessage(0);
					}
				}
				LoadDialog.dismissDialog();
			}
		});
	}

	/**
	 * Binds rows from the outer dataList, and reads search for highlighting and id for the follow
	 * button.
	 */
	class MyFansListAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		class ViewHolder {
			public ImageView headIcon;
			public TextView name;
			public ImageView gender;
			public ImageView status;
		}

		public MyFansListAdapter() {
			this.inflater = (LayoutInflater) MyFansListPage.this.getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			// Reports zero rows for a null or empty list.
			return dataList != null && dataList.size() > 0 ? dataList.size() : 0;
		}

		@Override
		public NewUserSimpleInfo getItem(int position) {
			// Returns null for a position at or past the end instead of throwing.
			return dataList != null && position < dataList.size() ? dataList
					.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			// Row ids are just positions, so an id no longer matches the same user once the list
			// is filtered or rows are removed.
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final NewUserSimpleInfo itemData = dataList.get(position);
			String name = itemData.getName();
			if (itemData == null) {
				return null;
			} else {
				ViewHolder holder;
				// Inflates and looks up the child views only for new rows. A recycled view reuses
				// the holder stored in its tag.
				if (convertView == null) {
					convertView = inflater.inflate(
							com.pelnodor.hotbar.R.layout.my_fans_list_item,
							null);
					holder = new ViewHolder();
					holder.headIcon = (ImageView) convertView
							.findViewById(com.pelnodor.hotbar.R.id.head_icon);

					holder.name = (TextView) convertView
							.findViewById(com.pelnodor.hotbar.R.id.name);
					holder.gender = (ImageView) convertView
							.findViewById(com.pelnodor.hotbar.R.id.gender);
					holder.status = (ImageView) convertView
							.findViewById(com.pelnodor.hotbar.R.id.status);

					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
				String imgURL = itemData.getIcon();
				// The image loader is called only when the row has an icon URL.
				if (!TextUtils.isEmpty(imgURL)) {
					ImageLoader.getInstance().displayImage(imgURL,
							holder.headIcon, getDisplayImageOptions());
				}
				// Opens ActTrackActivity for the row's owner id and registers the hosting Activity
				// with the application.
				holder.headIcon.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// 打开该用户的动态页
						Intent intent = new Intent(getContext(),
								ActTrackActivity.class);
						intent.putExtra("id", itemData.getOwnerid());
						getContext().startActivity(intent);
						BaseApplication.getInstance().pushInActivity(
								(Activity) getContext());
					}
				});
				if (!TextUtils.isEmpty(name)) {
					SpannableString spanString = new SpannableString(name);
					// Only the first occurrence of search is coloured, and the match is
					// case-sensitive. For example, name "Lily" with search "il" colours characters
					// 1 to 2.
					int temp = name.indexOf(search);
					if (!TextUtils.isEmpty(search) && temp != -1) {
						ForegroundColorSpan span = new ForegroundColorSpan(
								Color.parseColor("#0091ff"));
						spanString.setSpan(span, temp, temp + search.length(),
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
					holder.name.setText(spanString);
				} else {
					holder.name.setText("");
				}

				// sex 0 shows the female icon, 1 the male icon, and 2 clears the image. Any other
				// value leaves whatever image the recycled view had.
				if (itemData.getSex() == 0) {
					holder.gender
							.setImageResource(com.pelnodor.hotbar.R.drawable.gender_female);
				} else if (itemData.getSex() == 1) {
					holder.gender
							.setImageResource(com.pelnodor.hotbar.R.drawable.gender_male);
				} else if (itemData.getSex() == 2) {
					holder.gender.setImageDrawable(null);
				}

				// The follow toggle appears only when the list belongs to the signed-in user.
				if (id == BaseApplication.getUserId_2()) {
					holder.status.setVisibility(View.VISIBLE);
					int attenStatus = itemData.getFlagatten();
					if (attenStatus == 0) {
						holder.status
								.setImageResource(com.pelnodor.hotbar.R.drawable.iv_with_focus_on);
					} else {
						holder.status
								.setImageResource(com.pelnodor.hotbar.R.drawable.iv_has_focus_on);
					}
					// The status is captured when the row is bound. After atten changes it,
					// notifyDataSetChanged rebinds the row with the new value.
					final int tempStatus = attenStatus;
					holder.status.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// Unfollowing asks for confirmation first, while following starts the
							// request right away.
							if (tempStatus != 0) {

								Dialog.showSelectDialog(getContext(),
										"确定要取消关注此人吗？",
										new Dialog.DialogClickListener() {
											@Override
											public void confirm() {
												atten(0, itemData, position);
											}

											@Override
											public void cancel() {

											}
										});
							} else {
								atten(1, itemData, position);
							}
						}
					});
				} else {
					holder.status.setVisibility(View.GONE);
				}
			}
			return convertView;
		}
	}

}
