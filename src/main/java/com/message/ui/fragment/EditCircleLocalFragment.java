/*
 * Lets the user pick a city from two sources and returns the chosen name to the hosting activity.
 * onActivityCreated attaches a sticky-header list, which DataAsyncTask fills from the R.raw.city
 * resource. It also attaches a hot-city grid, which a network request fills by appending parsed
 * entries to mHotLocals. Tapping an entry in either view puts its name under the "Circle_Local"
 * extra, sets RESULT_OK, finishes the activity and calls pushOutActivity on the application. Both
 * adapters and both click handlers use the mActivity captured in onAttach.
 */
package com.message.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.joysim.kmsgpublic.R;
import com.pelnodor.BaseApplication;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.util.LogUtils;
import com.message.ui.adapter.CircleHotLocalAdapter;
import com.message.ui.adapter.CircleLocalAdapter;
import com.message.ui.models.HotLocalInfo;
import com.message.ui.models.JsonHotLocalList;
import com.message.ui.utils.LoadDialog;
import com.message.ui.utils.RequestHelper;
import com.message.ui.utils.ResourceUtils;
import com.message.ui.view.stickylistheaders.StickyListHeadersListView;

import java.util.ArrayList;
import java.util.List;

/**
 * *
 * 
 * @Description: 城市选择
 */
public class EditCircleLocalFragment extends Fragment {
	private Activity mActivity;
	
	private TextView title;

	private StickyListHeadersListView stickyList;
	private CircleLocalAdapter mAdapter;
	private CircleHotLocalAdapter mHotLocalAdapter;
	/**
	 * Backing list shared with mHotLocalAdapter: responses append to it, and whether it is empty
	 * decides if the loading dialog appears.
	 */
	private ArrayList<HotLocalInfo> mHotLocals = new ArrayList<HotLocalInfo>();

	private GridView mGridView;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.mActivity = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_editcirclelocal_layout,
				container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		stickyList = (StickyListHeadersListView) view
				.findViewById(R.id.stickyList);
		stickyList.setDrawingListUnderStickyHeader(true);
		stickyList.setAreHeadersSticky(true);
		// A negative offset places the pinned header above the list's top edge instead of flush
		// with it.
		stickyList.setStickyHeaderTopOffset(-20);
		title = (TextView) view.findViewById(R.id.title);
		mGridView = (GridView) view.findViewById(R.id.hot_city_gridview);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The adapter starts empty, so the list is blank until DataAsyncTask finishes reading the
		// raw resource and calls updateData.
		mAdapter = new CircleLocalAdapter(mActivity);
		stickyList.setAdapter(mAdapter);
		new DataAsyncTask().execute();

		title.setText("热门城市");
		title.setTextColor(getResources().getColor(R.color.black));
		// The hot adapter is built around mHotLocals before the request starts, so later appends
		// reach the grid once the adapter is notified.
		mHotLocalAdapter = new CircleHotLocalAdapter(mActivity, mHotLocals);
		requestCityOfHotData();
		mGridView.setAdapter(mHotLocalAdapter);

		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position indexes the data handed to the adapter through updateData(mHotLocals),
				// so the cast item is the tapped hot city.
				HotLocalInfo mHotLocalInfo = (HotLocalInfo) mHotLocalAdapter
						.getItem(position);
				Intent intent = new Intent();
				intent.putExtra("Circle_Local", mHotLocalInfo.getName());
				mActivity.setResult(Activity.RESULT_OK, intent);
				mActivity.finish();
				BaseApplication.getInstance().pushOutActivity(mActivity);
			}
		});
		stickyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				// List entries are plain strings from the raw resource, so the item itself is the
				// returned name.
				intent.putExtra("Circle_Local",
						(String) mAdapter.getItem(position));
				mActivity.setResult(Activity.RESULT_OK, intent);
				mActivity.finish();
				BaseApplication.getInstance().pushOutActivity(mActivity);
			}
		});
	}

	/**
	 * 请求热门城市
	 */
	private void requestCityOfHotData() {
		RequestHelper.getInstance().getHotCity(
				BaseApplication.getUserId_2(),
				BaseApplication.getInstance().getSessionKey(),
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
						super.onStart();
						// getActivity() is null once the fragment is detached, and a finishing
						// activity should not get a new dialog. The dialog appears only on a first
						// load, while the list is still empty.
						if (getActivity() != null
								&& !getActivity().isFinishing()) {
							if (mHotLocals == null || mHotLocals.size() < 1) {
								LoadDialog.showDialog(getActivity(),
										"正在加载数据...");
							}
						}
					}

					@Override
					public void onCancelled() {
						super.onCancelled();
						// Cancellation and failure both close the dialog so it does not stay on
						// screen.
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
						LogUtils.i("requestCityOfHotData : "
								+ (String) responseinfo.result);
						// A null or empty body ends the callback here.
						if (responseinfo == null
								|| TextUtils.isEmpty(responseinfo.result)) {
							return;
						}

						JsonHotLocalList jsonHotLocalList = JSON.parseObject(
								responseinfo.result, JsonHotLocalList.class);

						// Only status "1" adds data, and entries are appended rather than
						// replacing the list. For example, if the list holds 3 cities and the
						// response brings 5, it then holds 8.
						if (jsonHotLocalList != null
								&& "1".equals(jsonHotLocalList.getStatus())) {
							// 获取热门城市数据
							ArrayList<HotLocalInfo> mHotLocalList = jsonHotLocalList
									.getData();
							if (mHotLocalList != null && mHotLocalList.size() > 0) {
								mHotLocals.addAll(mHotLocalList);
								mHotLocalAdapter.updateData(mHotLocals);
								mHotLocalAdapter.notifyDataSetChanged();
							}
						} else if (jsonHotLocalList != null
								&& "0".equals(jsonHotLocalList.getStatus())) {
						}
						// Reached for any non-empty body, whatever the parsed status.
						LoadDialog.dismissDialog();
					}
				});
	}

	/**
	 * Reads the city list off the UI thread. onPostExecute then runs on the UI thread, where it is
	 * safe to update the adapter.
	 */
	private class DataAsyncTask extends AsyncTask<String, String, List<String>> {
		@Override
		protected List<String> doInBackground(String... params) {
			return ResourceUtils.geFileToListFromRaw(mActivity, R.raw.city);
		}

		@Override
		protected void onPostExecute(List<String> result) {
			LogUtils.i("异步操作执行结束");
			mAdapter.updateData(result);
			mAdapter.notifyDataSetChanged();
		}

	}
}
