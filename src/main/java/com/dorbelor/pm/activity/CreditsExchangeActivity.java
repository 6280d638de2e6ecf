/*
 * Shows a growing list of point-priced coupons. onCreate wires the pull-to-refresh list to an
 * adapter over mDataList, then calls reqTicketList for the first page. Each pull from the end
 * calls reqTicketList again. Its callback appends the parsed ScoreBean rows, advances mPageId and
 * mPages, and turns pulling off once the last page is in. The callback and the views share the
 * list and the page counters, so the adapter is notified after each change to mDataList.
 */
package com.dorbelor.pm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.gau.utils.net.IConnectListener;
import com.gau.utils.net.request.THttpRequest;
import com.gau.utils.net.response.IResponse;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pelnodor.BaseApplication;
import com.pelnodor.hotbar.R;
import com.message.ui.activity.BaseActivity;
import com.dorbelor.pm.http.HttpAdapter;
import com.dorbelor.pm.model.ScoreBean;
import com.dorbelor.pm.views.adapter.CreditsExchangeAdapter;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 积分兑换: the coupons that points buy (funid 34, page by page); a row opens TicketDetailActivity.
 */
public class CreditsExchangeActivity extends BaseActivity {

	private PullToRefreshListView mPullRefreshListview;
	private CreditsExchangeAdapter mAdapter;
	/**
	 * The adapter holds this same list object, so rows are appended to it in place; the field is
	 * never reassigned.
	 */
	private ArrayList<ScoreBean> mDataList = new ArrayList<ScoreBean>();

	/**
	 * mPageId is the last page loaded (0 = none); the next request asks for mPageId + 1.
	 */
	private int mPages;
	private int mPageId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_credits_exchange_layout);
		((TextView) findViewById(com.ericssonlabs.R.id.topbar_title)).setText("积分兑换");
		findViewById(R.id.leftButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				BaseApplication.getInstance().pushOutActivity(CreditsExchangeActivity.this);
			}
		});

		mPullRefreshListview = (PullToRefreshListView) findViewById(R.id.pull_refresh_listview);
		ListView listView = mPullRefreshListview.getRefreshableView();
		listView.setEmptyView(findViewById(R.id.empty));
		mAdapter = new CreditsExchangeAdapter(this, mDataList);
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ScoreBean scoreBean = (ScoreBean) parent.getAdapter().getItem(position);
				if (scoreBean != null) {
					Intent intent = new Intent(CreditsExchangeActivity.this, TicketDetailActivity.class);
					intent.putExtra("ScoreBean", scoreBean);
					startActivity(intent);
					BaseApplication.getInstance().pushInActivity(CreditsExchangeActivity.this);
				}
			}
		});
		// Only pulling from the bottom is allowed, so a pull always means "load the next page" and
		// never reloads page 1.
		mPullRefreshListview.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		mPullRefreshListview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				reqTicketList();
			}
		});
		reqTicketList();
	}

	private void reqTicketList() {
		HttpAdapter httpAdapter = new HttpAdapter(this, new IConnectListener() {

			@Override
			public void onStart(THttpRequest request) {
			}

			@Override
			public void onFinish(THttpRequest request, IResponse response) {
				// The spinner is ended before the reply is inspected, so a bad or empty reply
				// still lets the user pull again.
				mPullRefreshListview.onRefreshComplete();
				// 响应类型 2 为 JSONObject: {pageid, pages, tickets:[ScoreBean]}
				if (response != null && response.getResponseType() == 2) {
					// The text is re-parsed with fastjson for getIntValue, which gives 0 for a
					// missing key, so a reply without pageid counts as a repeat.
					com.alibaba.fastjson.JSONObject json = JSON.parseObject(((JSONObject) response.getResponse()).toString());
					// A page at or below the last one loaded is a repeat and is dropped.
					if (json.getIntValue("pageid") > mPageId) {
						mPageId = json.getIntValue("pageid");
						mPages = json.getIntValue("pages");
						if (json.getJSONArray("tickets") != null) {
							// Example: a reply with pageid 2, pages 3 and five tickets appends
							// five rows after page 1's and sets mPageId to 2. Pulling stays on,
							// since 2 < 3.
							mDataList.addAll(JSON.parseArray(json.getString("tickets"), ScoreBean.class));
						}
						mAdapter.notifyDataSetChanged();
					}
					// After the last page there is nothing more to pull.
					if (mPageId >= mPages) {
						// If the first reply lacks pageid and pages, both counters stay 0, and 0
						// >= 0 turns pulling off.
						mPullRefreshListview.setMode(PullToRefreshBase.Mode.DISABLED);
					}
				}
			}

			@Override
			public void onException(THttpRequest request, int reason) {
				// A failed request leaves mPageId unchanged, so the next pull asks for the same
				// page again.
				mPullRefreshListview.onRefreshComplete();
			}
		});
		httpAdapter.reqTicketList(mPageId + 1);
	}
}
