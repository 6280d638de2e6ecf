/*
 * Lists the shops of the category named in the intent, page by page. onCreate sets up the
 * pull-to-refresh list over mDataList and requests page 1 for mTypeId. Each pull from the end
 * sends the next page request. Its listener passes the parsed RqShoplistInfo, or just a signal to
 * stop, to the handler. The handler stops the spinner, appends new rows, advances mPageId and
 * mPages, and turns pulling off after the last page. Tapping a row opens ShopDetailActivity with
 * that ShopInfo.
 */
package com.dorbelor.pm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.gau.utils.net.IConnectListener;
import com.gau.utils.net.request.THttpRequest;
import com.gau.utils.net.response.IResponse;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pelnodor.BaseApplication;
import com.pelnodor.hotbar.R;
import com.message.ui.activity.BaseActivity;
import com.dorbelor.pm.http.HttpAdapter;
import com.dorbelor.pm.http.HttpDataPaser;
import com.dorbelor.pm.http.reqbean.RqShoplistInfo;
import com.dorbelor.pm.model.ShopInfo;
import com.dorbelor.pm.views.adapter.ShopBusinessAdapter;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * The shops of one category ("typeid", titled "sortname"), page by page (funid 21); a row opens
 * ShopDetailActivity.
 */
public class ShopListActivity extends BaseActivity {

	private PullToRefreshListView mPullRefreshListview;
	private ShopBusinessAdapter mAdapter;
	/**
	 * The adapter holds this same list by reference, and the handler only ever appends to it.
	 */
	private ArrayList<ShopInfo> mDataList = new ArrayList<ShopInfo>();
	/**
	 * Sent with every page request. A missing typeid extra leaves it null.
	 */
	private String mTypeId;

	/**
	 * mPageId is the last page loaded (0 = none); the next request asks for mPageId + 1.
	 */
	private int mPages;
	private int mPageId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shop_list_layout);
		Intent intent = getIntent();
		mTypeId = intent.getStringExtra("typeid");
		((TextView) findViewById(com.ericssonlabs.R.id.topbar_title)).setText(intent.getStringExtra("sortname"));
		findViewById(R.id.leftButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				BaseApplication.getInstance().pushOutActivity(ShopListActivity.this);
			}
		});

		mPullRefreshListview = (PullToRefreshListView) findViewById(R.id.pull_refresh_listview);
		ListView listView = mPullRefreshListview.getRefreshableView();
		listView.setEmptyView(findViewById(R.id.empty));
		mAdapter = new ShopBusinessAdapter(this, mDataList);
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ShopInfo info = (ShopInfo) parent.getAdapter().getItem(position);
				if (info != null) {
					Intent intent = new Intent(ShopListActivity.this, ShopDetailActivity.class);
					// ShopInfo is Serializable, so ShopDetailActivity reads it back with
					// getSerializableExtra under the same key.
					intent.putExtra("shopinfo", info);
					startActivity(intent);
					BaseApplication.getInstance().pushInActivity(ShopListActivity.this);
				}
			}
		});
		// Only pulling from the end is allowed, so every pull asks for the next page and never
		// reloads page 1.
		mPullRefreshListview.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		mPullRefreshListview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				reqShopList();
			}
		});
		// mPageId is still 0 here, so this fetches page 1.
		reqShopList();
	}

	private void reqShopList() {
		HttpAdapter httpAdapter = new HttpAdapter(this, new IConnectListener() {

			@Override
			public void onStart(THttpRequest request) {
			}

			// A GET reply arrives on the request's worker thread, so the views are updated
			// through the handler.
			@Override
			public void onFinish(THttpRequest request, IResponse response) {
				// 响应类型 2 为 JSONObject
				if (response != null && response.getResponseType() == 2) {
					// Parsing happens on the request's thread, so only the finished RqShoplistInfo
					// crosses to the handler, as msg.obj.
					handler.obtainMessage(1, HttpDataPaser.paserShopListInfo((JSONObject) response.getResponse())).sendToTarget();
				} else {
					// Any other response type only ends the refresh and leaves the list and the
					// page counters as they were.
					handler.sendEmptyMessage(2);
				}
			}

			@Override
			public void onException(THttpRequest request, int reason) {
				// On failure mPageId is unchanged, so the next pull asks for the same page again.
				handler.sendEmptyMessage(2);
			}
		});
		// Example: after pages 1 and 2 have loaded, mPageId is 2 and this asks for page 3.
		httpAdapter.reqShopListByType(mTypeId, mPageId + 1);
	}

	/**
	 * 1 carries a page of shops, 2 only ends the refresh.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Runs first for both messages, so the spinner is stopped whatever arrives.
			mPullRefreshListview.onRefreshComplete();
			if (msg.what == 1) {
				RqShoplistInfo info = (RqShoplistInfo) msg.obj;
				// A page at or below the last one loaded is a repeat and is dropped.
				if (info.pageid > mPageId) {
					// Example: a reply with pageid 3 and pages 3 sets mPageId to 3. The check
					// below then turns pulling off, since 3 >= 3.
					mPageId = info.pageid;
					mPages = info.pages;
					// A page with no dealers still advances mPageId.
					if (info.dealers != null) {
						mDataList.addAll(info.dealers);
					}
					mAdapter.notifyDataSetChanged();
				}
				// After the last page there is nothing more to pull.
				if (mPageId >= mPages) {
					// If the reply lacks pages, the bean leaves it at 0, so the first page loaded
					// already ends paging.
					mPullRefreshListview.setMode(PullToRefreshBase.Mode.DISABLED);
				}
			}
		}
	};
}
