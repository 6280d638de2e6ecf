/*
 * Shows the current user's feed as a paged pull-to-refresh list that mixes activity entries (type
 * 1) and notice entries (type 2), with a filter popup that points one adapter at one of three
 * lists. onActivityCreated builds the lists and adapter, then onResume fills them from the local
 * database cache and requests a page from the server. reqActDetail appends the next page,
 * RefreshActDetail replaces everything with page 1, and both keep the first page cached in the
 * database. Each row view is stored in the shared map, keyed by owner id plus activity id or by
 * notice id. Click handlers, UpdateUI, mHandler and the "AttentionUserAction" receiver find rows
 * there and repaint them in place.
 */
package com.dorbelor.pm.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.joysim.kmsg.data.KID;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pelnodor.BaseApplication;
import com.pelnodor.hotbar.R;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.util.LogUtils;
import com.message.ui.Chat;
import com.message.ui.activity.ReportActivity;
import com.message.ui.models.CricleNotice;
import com.message.ui.models.JsonStatus;
import com.message.ui.utils.CommomUtils;
import com.message.ui.utils.ContactCacheUtil;
import com.message.ui.utils.DateUtils;
import com.message.ui.utils.ImageLoaderHelper;
import com.message.ui.utils.LoadDialog;
import com.message.ui.utils.RequestHelper;
import com.message.ui.utils.UMengSahreUtil;
import com.message.ui.view.Dialog;
import com.message.ui.view.MorePopWindow;
import com.message.ui.view.ToastHelper;
import com.message.ui.view.TopicView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.dorbelor.pm.activity.ActDetailActivity;
import com.dorbelor.pm.activity.ActTrackActivity;
import com.dorbelor.pm.model.ActDetailInfo;
import com.dorbelor.pm.model.EventSquare;
import com.dorbelor.pm.model.JsonEventSquare_Mine;
import com.dorbelor.pm.model.UbSortInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The suppression covers the deprecated platform calls used below, such as Display.getWidth, the
 * BitmapDrawable(Bitmap) constructor and setBackgroundDrawable.
 */
@SuppressWarnings("deprecation")
public class MyActivityFragment extends Fragment {

	private PullToRefreshListView mPullRefreshListview;
	private MyActivityAdapter mAdapter;
	/**
	 * Number of pages loaded so far; the next pull-up asks for mPages + 1. While it is 0, the next
	 * successful non-empty response replaces the whole list instead of appending to it.
	 */
	private int mPages = 0;
	/**
	 * Page size sent with every list request.
	 */
	private int mPagesCount = 10;// 每页条数
	/**
	 * Set in onAttach, before any view callback, and used for dialogs, inflation, starting screens
	 * and registering the receiver.
	 */
	public Activity mActivity;
	/**
	 * Shown only by callHandler, when the very first page comes back empty.
	 */
	private TextView empty;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		LogUtils.e("onAttach");
		// Kept in a field so onActivityCreated can register the receiver on the host and adapters
		// can reach the window manager and inflater.
		mActivity = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.my_activity_fragment, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		LogUtils.e("onViewCreated");
		super.onViewCreated(view, savedInstanceState);
		// Views are only looked up here; onActivityCreated, which runs afterwards, attaches the
		// adapter and the listeners.
		mPullRefreshListview = (PullToRefreshListView) view.findViewById(R.id.pull_refresh_listview);
		empty = (TextView) view.findViewById(R.id.empty);
		screeningButton = (Button) view.findViewById(R.id.screeningButton);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The three lists and the adapter are created fresh on every call, so any data from an
		// earlier view is reloaded by onResume.
		ListView mListview = mPullRefreshListview.getRefreshableView();
		listEventSquare_All = new ArrayList<EventSquare>();
		listEventSquare_Act = new ArrayList<EventSquare>();
		listEventSquare_Notice = new ArrayList<EventSquare>();
		// The adapter keeps a reference to the list it is given, not a copy. Later changes to
		// these lists therefore appear once notifyDataSetChanged is called.
		mAdapter = new MyActivityAdapter(listEventSquare_All);
		mListview.setAdapter(mAdapter);
		// Views cached for an earlier view hierarchy are released and dropped before the new adapter fills map.
		releaseNoticeRows();
		map.clear();
		// A recreated view starts unfiltered with empty lists and no pages, which onResume fills.
		type = TYPE_ALL;
		mPages = 0;
		// Pull-down always replaces the list with page 1 through RefreshActDetail. Pull-up appends
		// page mPages + 1 through reqActDetail and always shows the loading dialog.
		mPullRefreshListview.setOnRefreshListener(new OnRefreshListener2<ListView>() {
			/**
			 * 下拉刷新（刷新最新一页）
			 */
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				RefreshActDetail();
			}

			/**
			 * 上拉加载（加载下一页）
			 */
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				reqActDetail(true);
			}
		});
		screeningButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showScreeningPopWindow(v);
			}
		});

		// The receiver field outlives view recreation, so it is registered only once per fragment
		// instance; onDestroy unregisters it.
		if (myBroadcastReciver == null) {
			myBroadcastReciver = new MyBroadcastReciver();
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("AttentionUserAction");
			mActivity.registerReceiver(myBroadcastReciver, intentFilter);
		}
	}

	MyBroadcastReciver myBroadcastReciver;

	/**
	 * Reacts to "AttentionUserAction". Every item owned by the given user gets the new follow flag
	 * and follower count in the All and Act lists, the database cache is rewritten and the visible
	 * rows are repainted. Missing extras read as 0, so a broadcast without "userId" matches items
	 * whose owner id is 0.
	 */
	private class MyBroadcastReciver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			try {
				if (action.equals("AttentionUserAction")) {
					long userId = intent.getLongExtra("userId", 0);
					int attentionShe = intent.getIntExtra("attentionShe", 0);
					int attentionNum = intent.getIntExtra("attentionNum", 0);
					for (int i = 0; i < listEventSquare_All.size(); i++) {
						if (isOwnedBy(listEventSquare_All.get(i), userId)) {
							listEventSquare_All.get(i).setFlagshe(attentionShe);
							listEventSquare_All.get(i).setUserattensum(attentionNum);
							// Activity rows are drawn from the nested ActDetailInfo, which keeps
							// its own follow flag and count, so both copies are set.
							if (listEventSquare_All.get(i).getType() == 1) {
								listEventSquare_All.get(i).getActDetailInfo().setFlagatten(attentionShe);
								listEventSquare_All.get(i).getActDetailInfo().setUserattensum(attentionNum);
							}
						}
					}
					for (int i = 0; i < listEventSquare_Act.size(); i++) {
						if (isOwnedBy(listEventSquare_Act.get(i), userId)) {
							listEventSquare_Act.get(i).setFlagshe(attentionShe);
							listEventSquare_Act.get(i).setUserattensum(attentionNum);
						}
					}
					// The whole EventSquare table is replaced with the All list, so the cache then
					// holds every page loaded so far, not only the first.
					try {
						BaseApplication.getDataBaseUtils().deleteAll(EventSquare.class);
						BaseApplication.getDataBaseUtils().saveAll(listEventSquare_All);
					} catch (DbException e) {
						e.printStackTrace();
					}

					// Activity rows are keyed "ownerId_actId", so the prefix picks every row of
					// that owner. For example, userId 42 matches "42_7" and "42_13" but not
					// "142_7". Notice keys start with "NoticeViewHolder" and never match.
					Iterator iter = map.entrySet().iterator();
					while (iter.hasNext()) {
						Map.Entry entry = (Map.Entry) iter.next();
						Object key = entry.getKey();
						Object val = entry.getValue();
						if (key.toString().startsWith(userId + "_")) {
							// 找到key相同的view，更新界面
							View view = (View) val;
							TextView attentionSheTextView = (TextView) view.findViewById(R.id.attentionShe);
							TextView attentionNumTextView = (TextView) view.findViewById(R.id.attentionNum);
							attentionSheTextView.setText(attentionShe == 1 ? "已关注(" : "关注TA(");
							attentionNumTextView.setText(attentionNum + ")");
							if (attentionShe == 1) {
								// Followed and not-followed states use different colours; mHandler
								// changes only the text, so this is where colours follow a change.
								attentionSheTextView.setTextColor(getResources().getColor(R.color.has_atten));
								attentionNumTextView.setTextColor(getResources().getColor(R.color.has_atten));
							} else {
								attentionSheTextView.setTextColor(getResources().getColor(R.color.blue));
								attentionNumTextView.setTextColor(getResources().getColor(R.color.blue));
							}
						}
					}
				}
			} catch (Exception e) {
				// Exceptions from a malformed broadcast or a detached fragment are printed and
				// dropped instead of reaching the receiver's caller.
				e.printStackTrace();
			}
		}

	}

	/**
	 * Sends through the host activity, so this fragment's own receiver also gets it and updates
	 * its lists and cache by the same path as any other screen. The extra names must match the
	 * ones read in onReceive.
	 */
	private void SendAttentionUserReciver(long userId, int attentionShe, int attentionNum) {
		Intent intent = new Intent();
		intent.setAction("AttentionUserAction");
		intent.putExtra("userId", userId);
		intent.putExtra("attentionShe", attentionShe);
		intent.putExtra("attentionNum", attentionNum);
		mActivity.sendBroadcast(intent);
	}

	/**
	 * Releases what the fragment registered: its own receiver and the receiver inside each cached
	 * notice row. The map itself is left as is.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		mActivity.unregisterReceiver(myBroadcastReciver);
		Iterator iter = map.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry entry = (Map.Entry) iter.next();
			Object key = entry.getKey();
			Object val = entry.getValue();
			View view = (View) val;

			// Only notice rows contain a topicView; activity rows return null here and are
			// skipped.
			TopicView topicView = (TopicView) view.findViewById(R.id.topicView);
			if (topicView != null) {
				topicView.unregisterReceiver();
			}
		}
	}

	/**
	 * Plain id equality; used by the receiver to pick the items of the user whose follow state
	 * changed.
	 */
	private boolean isOwnedBy(EventSquare item, long userId) {
		return item.getUserownerid() == userId;
	}

	/**
	 * Must run before map.clear(). Once the map is cleared the fragment has no handle left on
	 * these TopicViews, and their receivers could not be unregistered any more.
	 */
	private void releaseNoticeRows() {
		for (Object val : map.values()) {
			TopicView topicView = (TopicView) ((View) val).findViewById(R.id.topicView);
			if (topicView != null) {
				topicView.unregisterReceiver();
			}
		}
	}

	/**
	 * All holds every loaded item in server order. Act and Notice are rebuilt from it after each
	 * load and hold the same object references, so a setter called on an item through one list
	 * shows through the others.
	 */
	List<EventSquare> listEventSquare_All;
	List<EventSquare> listEventSquare_Act;
	List<EventSquare> listEventSquare_Notice;
	Button screeningButton;
	private MorePopWindow screeningPopWindow;

	/**
	 * The three filter values decide which list the adapter shows. Each loader reads type to keep
	 * the chosen filter after new data arrives.
	 */
	private static final int TYPE_ONLY_ACT = 1;
	private static final int TYPE_ONLY_NOTICE = 2;
	private static final int TYPE_ALL = 3;
	/**
	 * Starts at the Java default 0 until onActivityCreated sets TYPE_ALL; no branch maps 0 to a
	 * list.
	 */
	private int type;
	/**
	 * Raw map from a String key to an inflated row View. Each key gets one row, which is reused
	 * for every later getView of that item instead of the ListView's recycled views.
	 */
	Map map = new HashMap();

	/**
	 * First removes an activity flagged for deletion by the host intent from the cache and the
	 * lists. Then, only when nothing is loaded yet, fills the lists from the database and asks the
	 * server for a page.
	 */
	@Override
	public void onResume() {
		super.onResume();

		Intent intent = getActivity().getIntent();
		// Runs on every resume while the host intent still carries the extras, so the same
		// activity id can be searched for again; after the first removal no match is found.
		if (intent != null && intent.getExtras() != null) {
			boolean deleteAct = intent.getBooleanExtra("deleteAct", false);
			// A missing "actid" reads as 0.
			long actid = intent.getLongExtra("actid", 0);
			if (deleteAct) {
				try {
					BaseApplication.getDataBaseUtils().delete(
							Selector.from(ActDetailInfo.class).where("id", "=", actid));
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Only the first matching entry is removed. Breaking right after remove keeps the
				// index loop from skipping the element that shifts into slot i.
				for (int i = 0; i < listEventSquare_All.size(); i++) {
					if (listEventSquare_All.get(i).getType() == 1) {
						if (listEventSquare_All.get(i).getActDetailInfo().getId() == actid) {
							listEventSquare_All.remove(i);
							break;
						}
					}
				}
				for (int i = 0; i < listEventSquare_Act.size(); i++) {
					if (listEventSquare_Act.get(i).getType() == 1) {
						if (listEventSquare_Act.get(i).getActDetailInfo().getId() == actid) {
							listEventSquare_Act.remove(i);
							break;
						}
					}
				}
				// A Notice filter is left as is, because the deleted activity is never in the
				// Notice list.
				if (type == TYPE_ALL) {
					mAdapter.setList(listEventSquare_All);
					mAdapter.notifyDataSetChanged();
				} else if (type == TYPE_ONLY_ACT) {
					mAdapter.setList(listEventSquare_Act);
					mAdapter.notifyDataSetChanged();
				}
			}
		}

		// After onActivityCreated the list is never null, so this block runs only while no items
		// are held, for example on the first resume after the view was created.
		if (listEventSquare_All == null || listEventSquare_All.size() == 0) {
			try {
				List<EventSquare> mList = BaseApplication.getDataBaseUtils().findAll(EventSquare.class);
				if (mList != null) {
					listEventSquare_All.clear();
					listEventSquare_Act.clear();
					listEventSquare_Notice.clear();
					listEventSquare_All.addAll(mList);
					// Items whose type is neither 1 nor 2 stay only in All; getView draws them as
					// an empty View.
					for (int i = 0; i < listEventSquare_All.size(); i++) {
						if (listEventSquare_All.get(i).getType() == 1) {
							listEventSquare_Act.add(listEventSquare_All.get(i));
						} else if (listEventSquare_All.get(i).getType() == 2) {
							listEventSquare_Notice.add(listEventSquare_All.get(i));
						}
					}
					if (type == TYPE_ALL) {
						mAdapter.setList(listEventSquare_All);
					} else if (type == TYPE_ONLY_ACT) {
						mAdapter.setList(listEventSquare_Act);
					} else if (type == TYPE_ONLY_NOTICE) {
						mAdapter.setList(listEventSquare_Notice);
					}
					mAdapter.notifyDataSetChanged();
				}
			} catch (DbException e) {
				e.printStackTrace();
			}
			// An empty cache loads with the dialog shown; otherwise the request runs quietly
			// behind the cached rows. mPages is still 0, so the server's first page replaces the
			// cached items.
			if (listEventSquare_All == null || listEventSquare_All.size() == 0) {
				reqActDetail(true);
			} else {
				reqActDetail(false);
			}
		}
	}

	/**
	 * Asks for page mPages + 1 with mPagesCount items; for example, after two loaded pages, pageid
	 * is 3. A non-empty result is appended to All, or replaces it when mPages is 0.
	 */
	public void reqActDetail(boolean showDialog) {
		int pageid = mPages + 1;
		if (showDialog)
			LoadDialog.showDialog(mActivity, "正在获取活动广场...");
		RequestHelper.getInstance().getSuperNoticeList(BaseApplication.getUserId_2(),
				BaseApplication.getInstance().getSessionKey(), pageid, mPagesCount,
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
						LogUtils.i("ExceptionCode : " + error.getExceptionCode() + "; msg : " + msg);
						mPullRefreshListview.onRefreshComplete();
						LoadDialog.dismissDialog();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseinfo) {
						LogUtils.i("getSuperNoticeList : " + responseinfo.result);
						if (responseinfo != null && !TextUtils.isEmpty(responseinfo.result)) {
							JsonEventSquare_Mine jsonEventSquare = JSON.parseObject(responseinfo.result,
									JsonEventSquare_Mine.class);
							// Status "1" is success and "0" shows the server's message. Any other
							// status only stops the refresh indicator and dismisses the dialog.
							if (jsonEventSquare.getStatus().equals("1")) {
								ArrayList<EventSquare> list = jsonEventSquare.getData().getData();
								if (list.size() > 0) {
									// Act and Notice are cleared and rebuilt from the whole All
									// list rather than appended to, so they keep All's order.
									listEventSquare_Act.clear();
									listEventSquare_Notice.clear();
									// With no page counted yet, cached items and their rows are
									// dropped so the server's first page replaces them. The notice
									// rows are released before the map is cleared.
									if (mPages == 0) {
										listEventSquare_All.clear();
										releaseNoticeRows();
										map.clear();
									}
									listEventSquare_All.addAll(list);
									for (int i = 0; i < listEventSquare_All.size(); i++) {
										if (listEventSquare_All.get(i).getType() == 1) {
											listEventSquare_Act.add(listEventSquare_All.get(i));
										} else if (listEventSquare_All.get(i).getType() == 2) {
											listEventSquare_Notice.add(listEventSquare_All.get(i));
										}
									}
									if (type == TYPE_ALL) {
										mAdapter.setList(listEventSquare_All);
									} else if (type == TYPE_ONLY_ACT) {
										mAdapter.setList(listEventSquare_Act);
									} else if (type == TYPE_ONLY_NOTICE) {
										mAdapter.setList(listEventSquare_Notice);
									}
									// Counted only for non-empty pages, so after an empty page the
									// next pull-up asks for the same page number again.
									mPages++;
									mAdapter.notifyDataSetChanged();
								} else {
									// An empty page means there is nothing further, so only
									// pull-down stays enabled.
									mPullRefreshListview.setMode(Mode.PULL_FROM_START);
								}
								// 第一页数据缓存到数据库
								if (mPages == 1) {
									// mPages equals 1 right after the first page has been added
									// here. An empty later response while mPages is still 1
									// rewrites the same single page.
									try {
										BaseApplication.getDataBaseUtils().deleteAll(EventSquare.class);
										BaseApplication.getDataBaseUtils().saveAll(listEventSquare_All);
									} catch (DbException e) {
										e.printStackTrace();
									}
								}
								// An empty first page switches the screen to the empty text through
								// callHandler.
								if (list.size() == 0 && mPages == 0) {
									callHandler.sendEmptyMessage(0);
								}
							} else if (jsonEventSquare.getStatus().equals("0")) {
								ToastHelper.makeTextShow(mActivity, jsonEventSquare.getMessage(), Toast.LENGTH_SHORT);
							}
						}
						// Runs after every handled response so the pull indicator stops and the
						// loading dialog goes away.
						mPullRefreshListview.onRefreshComplete();
						LoadDialog.dismissDialog();
					}
				});
	}

	/**
	 * Message 0 swaps the list and filter button for the empty text. No code in this class sets
	 * them visible again.
	 */
	public Handler callHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				mPullRefreshListview.setVisibility(View.GONE);
				screeningButton.setVisibility(View.GONE);
				empty.setVisibility(View.VISIBLE);
				break;
			}
		};
	};

	/**
	 * 下拉刷新（刷新最新）
	 */
	public void RefreshActDetail() {
		// Always page 1, and the dialog is always shown because this is only triggered by an
		// explicit pull-down.
		int pageid = 1;
		LoadDialog.showDialog(mActivity, "正在获取活动广场...");
		RequestHelper.getInstance().getSuperNoticeList(BaseApplication.getUserId_2(),
				BaseApplication.getInstance().getSessionKey(), pageid, mPagesCount,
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
						LogUtils.i("ExceptionCode : " + error.getExceptionCode() + "; msg : " + msg);
						mPullRefreshListview.onRefreshComplete();
						LoadDialog.dismissDialog();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseinfo) {
						LogUtils.i("getSuperNoticeList : " + responseinfo.result);
						if (responseinfo != null && !TextUtils.isEmpty(responseinfo.result)) {
							JsonEventSquare_Mine jsonEventSquare = JSON.parseObject(responseinfo.result,
									JsonEventSquare_Mine.class);
							if (jsonEventSquare.getStatus().equals("1")) {
								ArrayList<EventSquare> list = jsonEventSquare.getData().getData();
								// A non-empty page replaces everything. The map is cleared after
								// the notice rows are released, so every row is inflated again
								// with the fresh data.
								if (list.size() > 0) {
									listEventSquare_Act.clear();
									listEventSquare_Notice.clear();
									listEventSquare_All.clear();
									releaseNoticeRows();
									map.clear();
									listEventSquare_All.addAll(list);
									for (int i = 0; i < listEventSquare_All.size(); i++) {
										if (listEventSquare_All.get(i).getType() == 1) {
											listEventSquare_Act.add(listEventSquare_All.get(i));
										} else if (listEventSquare_All.get(i).getType() == 2) {
											listEventSquare_Notice.add(listEventSquare_All.get(i));
										}
									}
									if (type == TYPE_ALL) {
										mAdapter.setList(listEventSquare_All);
									} else if (type == TYPE_ONLY_ACT) {
										mAdapter.setList(listEventSquare_Act);
									} else if (type == TYPE_ONLY_NOTICE) {
										mAdapter.setList(listEventSquare_Notice);
									}
									mAdapter.notifyDataSetChanged();

									// The refreshed first page becomes the new database cache,
									// replacing any earlier pages stored there.
									try {
										BaseApplication.getDataBaseUtils().deleteAll(EventSquare.class);
										BaseApplication.getDataBaseUtils().saveAll(listEventSquare_All);
									} catch (DbException e) {
										e.printStackTrace();
									}

									// The next pull-up then asks for page 2. Mode.BOTH turns
									// pull-up back on after an empty page had limited the modes.
									mPages = 1;
									mPullRefreshListview.setMode(Mode.BOTH);
								} else {
									// An empty page 1 disables pulling in both directions and
									// keeps the current list unchanged.
									mPullRefreshListview.setMode(Mode.DISABLED);
									ToastHelper.makeTextShow(mActivity, "没有更多数据了", Toast.LENGTH_SHORT);
								}
							} else if (jsonEventSquare.getStatus().equals("0")) {
								ToastHelper.makeTextShow(mActivity, jsonEventSquare.getMessage(), Toast.LENGTH_SHORT);
							}
						}
						mPullRefreshListview.onRefreshComplete();
						LoadDialog.dismissDialog();
					}
				});
	}

	/**
	 * Renders whichever of the three lists setList last gave it; getCount reads that list live.
	 */
	class MyActivityAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		List<EventSquare> listEventSquare;
		int screenWidth;
		int screenHeight;

		public MyActivityAdapter(List<EventSquare> listEventSquare) {
			this.listEventSquare = listEventSquare;
			mInflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			// 获取屏幕
			WindowManager wm = (WindowManager) mActivity.getWindowManager();
			screenWidth = wm.getDefaultDisplay().getWidth();
			screenHeight = wm.getDefaultDisplay().getHeight();
		}

		/**
		 * Only swaps the reference; the caller must call notifyDataSetChanged for the ListView to
		 * redraw.
		 */
		public void setList(List<EventSquare> listEventSquare) {
			this.listEventSquare = listEventSquare;
		}

		@Override
		public int getCount() {
			return listEventSquare.size();
		}

		@Override
		public UbSortInfo getItem(int position) {
			return null;
		}

		/**
		 * Positions double as ids; nothing here relies on stable ids.
		 */
		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * The recycled view argument is ignored and overwritten. The row is taken from map by item
		 * key or inflated and bound once, so later data changes show only through UpdateUI, the
		 * receiver, mHandler or clearing the map.
		 */
		@Override
		public View getView(int position, View view, ViewGroup parent) {
			if (listEventSquare.get(position).getType() == 1) {
				final ActDetailInfo actDetailInfo = listEventSquare.get(position).getActDetailInfo();
				// Owner id and activity id joined by "_"; for owner 42 and activity 7 the key is
				// "42_7". UpdateUI builds the same key, and the receiver and mHandler match on its
				// prefix.
				String keyString = actDetailInfo.getUserownerid() + "_" + actDetailInfo.getId();
				View hashView = (View) map.get(keyString);
				if (hashView == null) {
					ActViewHolder actViewHolder = new ActViewHolder();
					view = mInflater.inflate(R.layout.my_activity_fragment_activity_item, parent, false);
					actViewHolder.user_icon = (ImageView) view.findViewById(R.id.user_icon);
					actViewHolder.user_name = (TextView) view.findViewById(R.id.user_name);
					actViewHolder.user_sex = (ImageView) view.findViewById(R.id.user_sex);

					actViewHolder.sendMsgLinearLayout = (LinearLayout) view.findViewById(R.id.sendMsgLinearLayout);
					actViewHolder.attentionLinearLayout = (LinearLayout) view.findViewById(R.id.attentionLinearLayout);
					actViewHolder.attentionSheTextView = (TextView) view.findViewById(R.id.attentionShe);
					actViewHolder.attentionNumTextView = (TextView) view.findViewById(R.id.attentionNum);

					actViewHolder.time = (TextView) view.findViewById(R.id.time);
					actViewHolder.act_icon = (ImageView) view.findViewById(R.id.act_icon);
					actViewHolder.activity_status = (ImageView) view.findViewById(R.id.activity_status);
					actViewHolder.act_name = (TextView) view.findViewById(R.id.act_name);
					actViewHolder.praiseLinearLayout = (LinearLayout) view.findViewById(R.id.praiseLinearLayout);
					actViewHolder.praise_image = (ImageView) view.findViewById(R.id.praise_image);
					actViewHolder.praise_number = (TextView) view.findViewById(R.id.praise_number);
					actViewHolder.focus_act_image = (ImageView) view.findViewById(R.id.focus_act_image);
					actViewHolder.focusLinearLayout = (LinearLayout) view.findViewById(R.id.focusLinearLayout);
					actViewHolder.focus_act_number = (TextView) view.findViewById(R.id.focus_act_number);
					actViewHolder.shareLinearLayout = (LinearLayout) view.findViewById(R.id.shareLinearLayout);
					actViewHolder.moreLinearLayout = (LinearLayout) view.findViewById(R.id.moreLinearLayout);

					// 所有属性赋值
					actViewHolder.user_name.setText(actDetailInfo.getUsername());
					// Sex 0 shows the female icon and 1 the male icon; any other value hides the
					// icon but keeps its space.
					if (actDetailInfo.getUsersex() == 0) {
						actViewHolder.user_sex.setBackgroundResource(R.drawable.gender_female);
					} else if (actDetailInfo.getUsersex() == 1) {
						actViewHolder.user_sex.setBackgroundResource(R.drawable.gender_male);
					} else {
						actViewHolder.user_sex.setVisibility(View.INVISIBLE);
					}
					actViewHolder.attentionSheTextView.setText(actDetailInfo.getFlagatten() == 1 ? "已关注(" : "关注TA(");
					actViewHolder.attentionNumTextView.setText(actDetailInfo.getUserattensum() + ")");
					if (actDetailInfo.getFlagatten() == 1) {
						actViewHolder.attentionSheTextView.setTextColor(getResources().getColor(R.color.has_atten));
						actViewHolder.attentionNumTextView.setTextColor(getResources().getColor(R.color.has_atten));
					} else {
						actViewHolder.attentionSheTextView.setTextColor(getResources().getColor(R.color.blue));
						actViewHolder.attentionNumTextView.setTextColor(getResources().getColor(R.color.blue));
					}
					// The praise icon and the activity-follow icon below each pick one of two
					// drawables from a 0/1 flag; UpdateUI repeats these choices after a click.
					actViewHolder.praise_image.setBackgroundResource(actDetailInfo.getFlagpraise() == 1 ? R.drawable.parse_after
							: R.drawable.parse_before);
					actViewHolder.praise_number.setText(actDetailInfo.getPraisesum() + "");
					actViewHolder.time.setText(DateUtils.getDateTime(actDetailInfo.getCreatetime()));
					actViewHolder.act_name.setText(actDetailInfo.getActname());
					actViewHolder.focus_act_image.setBackgroundResource(actDetailInfo.getFlagactatten() == 1 ? R.drawable.focus_on_after
							: R.drawable.focus_on_before);
					actViewHolder.focus_act_number.setText(actDetailInfo.getAttensum() + "");
					// Status 0, 1 and 2 each have a badge; any other value removes the badge from
					// the layout.
					if (actDetailInfo.getActstatus() == 0) {
						actViewHolder.activity_status.setImageResource(R.drawable.act_no_start);
						actViewHolder.activity_status.setVisibility(View.VISIBLE);
					} else if (actDetailInfo.getActstatus() == 1) {
						actViewHolder.activity_status.setImageResource(R.drawable.act_start);
						actViewHolder.activity_status.setVisibility(View.VISIBLE);
					} else if (actDetailInfo.getActstatus() == 2) {
						actViewHolder.activity_status.setImageResource(R.drawable.act_finish);
						actViewHolder.activity_status.setVisibility(View.VISIBLE);
					} else {
						actViewHolder.activity_status.setVisibility(View.GONE);
					}
					// click
					actViewHolder.sendMsgLinearLayout.setOnClickListener(new SendTextClick(actDetailInfo));
					// The row key is passed on so a successful follow can have mHandler repaint
					// every row of the same owner.
					actViewHolder.attentionLinearLayout.setOnClickListener(new FocusUserClick(actDetailInfo, keyString));
					actViewHolder.praiseLinearLayout.setOnClickListener(new PraiseActClick(actDetailInfo));
					actViewHolder.focusLinearLayout.setOnClickListener(new FocusActClick(actDetailInfo));
					actViewHolder.shareLinearLayout.setOnClickListener(new ShareClick(actDetailInfo));
					// Values are copied at bind time, so the menu uses the activity as it was when
					// the row was inflated.
					actViewHolder.moreLinearLayout.setOnClickListener(new MoreClick(actDetailInfo.getId(), actDetailInfo
							.getActname(), actDetailInfo.getActpic(), actDetailInfo.getActdetails(), actDetailInfo
							.getActtype()));
					// 自己发布的活动隐藏发消息和关注
					if (actDetailInfo.getUserownerid() != BaseApplication.getUserId_2()) {
						actViewHolder.sendMsgLinearLayout.setVisibility(View.VISIBLE);
						actViewHolder.attentionLinearLayout.setVisibility(View.VISIBLE);
					} else {
						actViewHolder.sendMsgLinearLayout.setVisibility(View.GONE);
						actViewHolder.attentionLinearLayout.setVisibility(View.GONE);
					}
					if (!TextUtils.isEmpty(actDetailInfo.getUsericon())) {
						ImageLoader.getInstance().displayImage(actDetailInfo.getUsericon(), actViewHolder.user_icon,
								BaseApplication.getInstance().getDisplayImageOptions());
					}
					// Chosen by activity type and used both when there is no picture and when
					// loading the picture fails.
					final int defaultImageId = CommomUtils.getActivityDefaultImageResource(actDetailInfo.getActtype());
					if (!TextUtils.isEmpty(actDetailInfo.getActpic())) {
						// 只显示第一张图片
						String actPic = actDetailInfo.getActpic().split(",")[0];

						// On success the bitmap is set as the background and the foreground image
						// is cleared. The picture is then drawn the same way as the default
						// resource, filling the view's bounds.
						ImageLoader.getInstance().displayImage(actPic, actViewHolder.act_icon,
								ImageLoaderHelper.getDisplayImageOptions(defaultImageId), new SimpleImageLoadingListener() {
									@Override
									public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
										BitmapDrawable drawable = new BitmapDrawable(loadedImage);
										((ImageView) view).setBackgroundDrawable(drawable);
										((ImageView) view).setImageBitmap(null);
									}

									@Override
									public void onLoadingFailed(String url, View view, FailReason failReason) {
										((ImageView) view).setBackgroundResource(defaultImageId);
									}
								});

					} else {
						// 活动默认图片
						actViewHolder.act_icon.setBackgroundResource(defaultImageId);
						// The foreground is cleared so only the default background shows.
						actViewHolder.act_icon.setImageBitmap(null);
					}
					// 点击头像
					actViewHolder.user_icon.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// Opens the owner's track screen, passing the owner id as "id".
							Intent intent = new Intent(mActivity, ActTrackActivity.class);
							intent.putExtra("id", actDetailInfo.getUserownerid());
							mActivity.startActivity(intent);
							BaseApplication.getInstance().pushInActivity(mActivity);
						}
					});
					actViewHolder.act_icon.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// Opens the detail screen with "actid". Returning from a deletion
							// there is what onResume handles through the host intent extras.
							Intent intent = new Intent(mActivity, ActDetailActivity.class);
							intent.putExtra("actid", actDetailInfo.getId());
							startActivity(intent);
							BaseApplication.getInstance().pushOutActivity(mActivity);
						}
					});
					// The holder rides on the tag so UpdateUI can reach the widgets without
					// looking them up again.
					view.setTag(actViewHolder);
					// Stored under its key so every later getView for this item returns this same
					// view.
					map.put(keyString, view);
				} else {
					view = hashView;
					ActViewHolder holder = (ActViewHolder) view.getTag();
				}
			} else if (listEventSquare.get(position).getType() == 2) {
				// Notice rows are keyed "NoticeViewHolder" plus the notice id. releaseNoticeRows
				// and onDestroy later call unregisterReceiver on their TopicView.
				final CricleNotice cricleNotice = listEventSquare.get(position).getCricleNotice();
				View hashView = (View) map.get("NoticeViewHolder" + cricleNotice.getId());
				if (hashView == null) {
					view = mInflater.inflate(R.layout.my_activity_fragment_topic_view, parent, false);
					final TopicView topicView = (TopicView) view.findViewById(R.id.topicView);
					topicView.setCricleNotice(cricleNotice);
					topicView.setCanCopy(false);
					map.put("NoticeViewHolder" + cricleNotice.getId(), view);
				} else {
					view = hashView;
				}
			} else {
				// A new empty view is made on every call for unknown types and is never cached.
				view = new View(mActivity);
			}
			return view;
		}
	}

	/**
	 * Filled once when an activity row is inflated; UpdateUI reads it back from the row's tag.
	 */
	static class ActViewHolder {
		ImageView user_icon;
		TextView user_name;
		ImageView user_sex;

		LinearLayout sendMsgLinearLayout;
		LinearLayout attentionLinearLayout;
		TextView attentionSheTextView;
		TextView attentionNumTextView;

		TextView time;

		ImageView act_icon;
		ImageView activity_status;
		TextView act_name;

		LinearLayout praiseLinearLayout;
		ImageView praise_image;
		TextView praise_number;

		LinearLayout focusLinearLayout;
		ImageView focus_act_image;
		TextView focus_act_number;

		LinearLayout shareLinearLayout;
		LinearLayout moreLinearLayout;
	}

	// 点赞
	class PraiseActClick implements OnClickListener {
		/**
		 * The same object the row was bound from, so counts changed here are what UpdateUI and
		 * later binds show.
		 */
		ActDetailInfo actDetailInfo;

		public PraiseActClick(ActDetailInfo actDetailInfo) {
			this.actDetailInfo = actDetailInfo;
		}

		@Override
		public void onClick(View v) {
			// Toggles between 0 and 1: a praised item (flag 1) sends 0 and on success drops
			// praisesum by one; an unpraised item sends 1 and adds one.
			final int flag = 1 - actDetailInfo.getFlagpraise();
			RequestHelper.getInstance().actPraise(actDetailInfo.getId(), BaseApplication.getUserId_2(),
					BaseApplication.getInstance().getSessionKey(), flag, new RequestCallBack<String>() {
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
							LogUtils.i("ExceptionCode : " + error.getExceptionCode() + "; msg : " + msg);
							LoadDialog.dismissDialog();
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseinfo) {
							LogUtils.i("attention : " + responseinfo.result);
							if (responseinfo != null && !TextUtils.isEmpty(responseinfo.result)) {
								JsonStatus jsonStatus = JSON.parseObject(responseinfo.result, JsonStatus.class);
								if (jsonStatus.getStatus().equals("1")) {
									// Local state changes only after the server reports status
									// "1"; a failure or status "0" leaves the row as it was.
									actDetailInfo.setFlagpraise(flag);
									if (flag == 1) {
										actDetailInfo.setPraisesum(actDetailInfo.getPraisesum() + 1);
									} else {
										actDetailInfo.setPraisesum(actDetailInfo.getPraisesum() - 1);
									}
									// 更新界面
									UpdateUI(actDetailInfo);
									ToastHelper.makeTextShow(mActivity, jsonStatus.getMessage(), Toast.LENGTH_SHORT);
								} else if (jsonStatus.getStatus().equals("0")) {
									ToastHelper.makeTextShow(mActivity, jsonStatus.getMessage(), Toast.LENGTH_SHORT);
								}
							}
							LoadDialog.dismissDialog();
						}
					});
		}
	}

	// 点击关注
	class FocusActClick implements OnClickListener {
		/**
		 * Same request, toggle and repaint pattern as praising, applied to the activity-follow
		 * flag and count.
		 */
		ActDetailInfo actDetailInfo;

		public FocusActClick(ActDetailInfo actDetailInfo) {
			this.actDetailInfo = actDetailInfo;
		}

		@Override
		public void onClick(View v) {
			// For example, a current flag 0 sends 1 and on success raises attensum by one.
			final int flag = 1 - actDetailInfo.getFlagactatten();
			RequestHelper.getInstance().actAtten(actDetailInfo.getId(), BaseApplication.getUserId_2(),
					BaseApplication.getInstance().getSessionKey(), flag, new RequestCallBack<String>() {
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
							LogUtils.i("ExceptionCode : " + error.getExceptionCode() + "; msg : " + msg);
							LoadDialog.dismissDialog();
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseinfo) {
							LogUtils.i("attention : " + responseinfo.result);
							if (responseinfo != null && !TextUtils.isEmpty(responseinfo.result)) {
								JsonStatus jsonStatus = JSON.parseObject(responseinfo.result, JsonStatus.class);
								if (jsonStatus.getStatus().equals("1")) {
									// 更新界面
									actDetailInfo.setFlagactatten(flag);
									if (flag == 1) {
										actDetailInfo.setAttensum((actDetailInfo.getAttensum() + 1));
									} else {
										actDetailInfo.setAttensum((actDetailInfo.getAttensum() - 1));
									}
									UpdateUI(actDetailInfo);
									ToastHelper.makeTextShow(mActivity, jsonStatus.getMessage(), Toast.LENGTH_SHORT);
								} else if (jsonStatus.getStatus().equals("0")) {
									ToastHelper.makeTextShow(mActivity, jsonStatus.getMessage(), Toast.LENGTH_SHORT);
								}
							}
							LoadDialog.dismissDialog();
						}
					});
		}
	}

	// 关注用户
	class FocusUserClick implements OnClickListener {
		/**
		 * userId and isattention are set on each click and read by the asynchronous callback.
		 */
		ActDetailInfo actDetailInfo;
		String keyString;
		long userId;
		long isattention;

		public FocusUserClick(ActDetailInfo actDetailInfo, String keyString) {
			this.actDetailInfo = actDetailInfo;
			this.keyString = keyString;
		}

		@Override
		public void onClick(View v) {
			// The button is hidden on the user's own rows, but the listener still checks, because
			// the owner id alone decides.
			if (BaseApplication.getUserId_2() == actDetailInfo.getUserownerid()) {
				ToastHelper.makeTextShow(mActivity, "不能关注自己", Toast.LENGTH_SHORT);
				return;
			}
			userId = actDetailInfo.getUserownerid();
			// 1 means follow and 0 means unfollow; the value is cast to int when stored on the
			// item.
			isattention = 1 - actDetailInfo.getFlagatten();
			if (isattention == 1) {
				LoadDialog.showDialog(mActivity, "正在关注...");
			} else {
				LoadDialog.showDialog(mActivity, "正在取消关注...");
			}

			RequestHelper.getInstance().attention(BaseApplication.getUserId_2(),
					BaseApplication.getInstance().getSessionKey(), userId, isattention, new RequestCallBack<String>() {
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
							LogUtils.i("ExceptionCode : " + error.getExceptionCode() + "; msg : " + msg);
							LoadDialog.dismissDialog();
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseinfo) {
							LogUtils.i("attention : " + responseinfo.result);
							if (responseinfo != null && !TextUtils.isEmpty(responseinfo.result)) {
								JsonStatus jsonStatus = JSON.parseObject(responseinfo.result, JsonStatus.class);
								if (jsonStatus.getStatus().equals("1")) {

									// 更新界面
									actDetailInfo.setFlagatten((int) isattention);
									// For example, following a user with 10 followers stores flag
									// 1 and count 11.
									actDetailInfo.setUserattensum(isattention == 1 ? (actDetailInfo.getUserattensum() + 1)
											: (actDetailInfo.getUserattensum() - 1));
									UpdateUI(actDetailInfo);
									ToastHelper.makeTextShow(mActivity, jsonStatus.getMessage(), Toast.LENGTH_SHORT);

									// 发送广播begin
									Message message = mHandler.obtainMessage(0);
									Bundle bundle = new Bundle();
									bundle.putString("keyString", keyString);
									bundle.putLong("userId", userId);
									bundle.putInt("flagatten", actDetailInfo.getFlagatten());
									bundle.putInt("verattensum", actDetailInfo.getUserattensum());
									message.setData(bundle);// mes利用Bundle传递数据
									message.sendToTarget();
									// 发送广播end
									ContactCacheUtil.UpdateFriendAtten(userId, (int) isattention);
								} else if (jsonStatus.getStatus().equals("0")) {
									ToastHelper.makeTextShow(mActivity, jsonStatus.getMessage(), Toast.LENGTH_SHORT);
								}
							}
							LoadDialog.dismissDialog();
						}
					});
		}
	}

	/**
	 * Handles the follow result on the main thread. It rewrites the follow text and count on every
	 * cached row of that user, not just the clicked one. It then broadcasts, and the receiver also
	 * updates colours, the lists and the cache.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				Bundle bundle = msg.getData();
				if (bundle != null) {
					String keyString = bundle.getString("keyString");
					int isattention = bundle.getInt("flagatten", 0);
					int verattensum = bundle.getInt("verattensum", 0);
					long userId = bundle.getLong("userId", 0);

					Iterator iter = map.entrySet().iterator();
					while (iter.hasNext()) {
						Map.Entry entry = (Map.Entry) iter.next();
						Object key = entry.getKey();
						Object val = entry.getValue();
						// Same owner-prefix match as the receiver: "42_" finds every activity row
						// of user 42.
						if (key.toString().startsWith(userId + "_")) {
							// 找到key相同的view，更新界面
							View view = (View) val;
							TextView attentionSheTextView = (TextView) view.findViewById(R.id.attentionShe);
							TextView attentionNumTextView = (TextView) view.findViewById(R.id.attentionNum);
							attentionSheTextView.setText(isattention == 1 ? "已关注(" : "关注TA(");
							attentionNumTextView.setText(verattensum + ")");
						}

					}
					// 发送广播
					SendAttentionUserReciver(userId, isattention, verattensum);

				}
				break;
			default:
				break;
			}
		};
	};

	/**
	 * Rebuilds the "ownerId_actId" key used in getView to find the row, then repaints follow text
	 * and count, praise icon and count, and activity-follow icon and count. The item's row must
	 * already be in map, which holds for rows that are on screen and clicked.
	 */
	public void UpdateUI(ActDetailInfo actDetailInfo) {
		String keyString = actDetailInfo.getUserownerid() + "_" + actDetailInfo.getId();
		View view = (View) map.get(keyString);
		ActViewHolder actViewHolder = (ActViewHolder) view.getTag();
		actViewHolder.attentionSheTextView.setText(actDetailInfo.getFlagatten() == 1 ? "已关注(" : "关注TA(");
		actViewHolder.attentionNumTextView.setText(actDetailInfo.getUserattensum() + ")");
		actViewHolder.praise_image.setBackgroundResource(actDetailInfo.getFlagpraise() == 1 ? R.drawable.parse_after
				: R.drawable.parse_before);
		actViewHolder.praise_number.setText(actDetailInfo.getPraisesum() + "");
		actViewHolder.focus_act_image.setBackgroundResource(actDetailInfo.getFlagactatten() == 1 ? R.drawable.focus_on_after
				: R.drawable.focus_on_before);
		actViewHolder.focus_act_number.setText(actDetailInfo.getAttensum() + "");
	}

	// 发消息
	class SendTextClick implements OnClickListener {
		/**
		 * The listener only reads owner id and name from the item when clicked.
		 */
		ActDetailInfo actDetailInfo;

		public SendTextClick(ActDetailInfo actDetailInfo) {
			this.actDetailInfo = actDetailInfo;
		}

		/**
		 * Opens a one-to-one chat with the owner: group id 0, and a KID built from the app id and
		 * owner id, passed as a string.
		 */
		@Override
		public void onClick(View arg0) {
			if (BaseApplication.getUserId_2() == actDetailInfo.getUserownerid()) {
				ToastHelper.makeTextShow(mActivity, "不能给自己发消息", Toast.LENGTH_SHORT);
				return;
			}
			Intent intent = new Intent(mActivity, Chat.class);
			intent.putExtra("userName", actDetailInfo.getUsername());
			intent.putExtra("groupId", 0);
			intent.putExtra("kid",
					new KID(BaseApplication.getInstance().getAppId(), actDetailInfo.getUserownerid(), (short) 0)
							.toString());
			mActivity.startActivity(intent);
		}
	}

	/**
	 * Builds a JSON payload with type "act" and the activity's id, name, pictures, details and
	 * activity type, and hands it to the share dialog.
	 */
	class ShareClick implements OnClickListener {
		ActDetailInfo actDetailInfo;

		public ShareClick(ActDetailInfo actDetailInfo) {
			this.actDetailInfo = actDetailInfo;
		}

		@Override
		public void onClick(View v) {
			JSONObject json = new JSONObject();
			json.put("type", "act");
			json.put("id", actDetailInfo.getId());
			json.put("name", actDetailInfo.getActname());
			json.put("imageUrl", actDetailInfo.getActpic());
			json.put("description", actDetailInfo.getActdetails());
			json.put("acttype", actDetailInfo.getActtype());
			UMengSahreUtil.getInstance(getActivity()).showDialog(json);
		}
	}

	private MorePopWindow morePopWindow;

	/**
	 * Carries the values captured at bind time to showMoreDialog.
	 */
	class MoreClick implements OnClickListener {
		long actid;
		String actName;
		String actPic;
		String actDetails;
		int actType;

		public MoreClick(long actid, String actName, String actPic, String actDetails, int actType) {
			this.actid = actid;
			this.actName = actName;
			this.actPic = actPic;
			this.actDetails = actDetails;
			this.actType = actType;
		}

		@Override
		public void onClick(View v) {
			showMoreDialog(actid, actName, actPic, actDetails, actType);
		}
	}

	/**
	 * The popup is built once and reused. Each option closes it, records the filter in type so
	 * later loads keep it, and points the adapter at the matching list.
	 */
	public void showScreeningPopWindow(View v) {
		if (screeningPopWindow == null) {
			screeningPopWindow = new MorePopWindow(mActivity);

			View contentView = ((LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
					R.layout.screening_popup_dialog, null);
			LinearLayout actLinearLayout = (LinearLayout) contentView.findViewById(R.id.actLinearLayout);
			LinearLayout noticeLinearLayout = (LinearLayout) contentView.findViewById(R.id.noticeLinearLayout);
			LinearLayout allLinearLayout = (LinearLayout) contentView.findViewById(R.id.allLinearLayout);

			actLinearLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					screeningPopWindow.dismiss();
					type = TYPE_ONLY_ACT;
					mAdapter.setList(listEventSquare_Act);
					mAdapter.notifyDataSetChanged();
				}
			});
			noticeLinearLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					screeningPopWindow.dismiss();
					type = TYPE_ONLY_NOTICE;
					mAdapter.setList(listEventSquare_Notice);
					mAdapter.notifyDataSetChanged();
				}
			});
			allLinearLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					screeningPopWindow.dismiss();
					type = TYPE_ALL;
					mAdapter.setList(listEventSquare_All);
					mAdapter.notifyDataSetChanged();
				}
			});

			screeningPopWindow.setContentView(contentView);
		}

		// Shown above the filter button that was clicked.
		screeningPopWindow.showPopupWindowAbove(v);
	}

	/**
	 * Offers invite and report entries. The listener matches on the label text, so the strings
	 * added here and those compared below must stay the same.
	 */
	private void showMoreDialog(final long actid, final String actName, final String actPic, final String actDetails,
			final int actType) {
		ArrayList<String> list = new ArrayList<String>();
		list.add("邀人参加"); // 0
		list.add("举报"); // 1
		String[] items = list.toArray(new String[list.size()]);

		Dialog.showListDialog(mActivity, mActivity.getString(R.string.dialog_tips), items,
				new Dialog.DialogItemClickListener() {
					@Override
					public void confirm(String result, int which) {
						if (result.equalsIgnoreCase("举报")) {
							// 举报
							Intent intent = new Intent(mActivity, ReportActivity.class);
							// Report type 0 together with the activity id.
							intent.putExtra("type", 0);
							intent.putExtra("actid", actid);
							mActivity.startActivity(intent);
							BaseApplication.getInstance().pushOutActivity(mActivity);
						} else if (result.equalsIgnoreCase("邀人参加")) {
							// Unlike ShareClick, this payload has no "type" field and goes to the
							// invitation dialog instead of the share dialog.
							JSONObject json = new JSONObject();
							json.put("id", actid);
							json.put("name", actName);
							json.put("imageUrl", actPic);
							json.put("description", actDetails);
							json.put("acttype", actType);
							UMengSahreUtil.getInstance(mActivity).showInvitationDialog(json);
						}
					}

					// Dismissing the list does nothing further.
					@Override
					public void cancel() {

					}
				});
	}
}
