/*
 * Shows a sectioned grid of circle types and returns the tapped type's id and name to the hosting
 * activity. onActivityCreated reads the current type id from the "Circle_TypeId" extra, installs
 * the click handler and starts DataAsyncTask. The task builds the items from ConstantUtil2 and its
 * icon table, then creates the adapter and marks the current id as selected. Taps that arrive
 * before the adapter exists are ignored.
 */
package com.message.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.joysim.kmsgpublic.R;
import com.pelnodor.BaseApplication;
import com.lidroid.xutils.util.LogUtils;
import com.message.ui.adapter.IconDataStickyGridAdapter;
import com.message.ui.constant.ConstantUtil2;
import com.message.ui.models.IconDataItem;

import java.util.ArrayList;
import java.util.List;

/**
 * *
 * 
 * @Description: 圈子类型选择
 */
public class EditCircleTypeFragment extends Fragment {
	private Activity mActivity;
	private GridView mGridView;

	/**
	 * Also used as the default when the intent carries no "Circle_TypeId" extra.
	 */
	private int mTypeId = 101;

	private IconDataStickyGridAdapter mAdapter;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.mActivity = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_editcircletype_layout,
				container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		mGridView = (GridView) view.findViewById(R.id.selecttype_gridview);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		mTypeId = mActivity.getIntent().getIntExtra("Circle_TypeId", 101);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// mAdapter is assigned only in onPostExecute, so taps before the items are built
				// do nothing.
				if (mAdapter != null) {
					IconDataItem mIconDataItem = (IconDataItem) mAdapter
							.getItem(position);
					if (mIconDataItem != null) {
						Intent intent = new Intent();
						intent.putExtra("Circle_TypeId", mIconDataItem.getId());
						intent.putExtra("Circle_TypeName",
								mIconDataItem.getName());
						mActivity.setResult(Activity.RESULT_OK, intent);
						mActivity.finish();
						BaseApplication.getInstance().pushOutActivity(mActivity);
					}
				}
			}
		});
		
		new DataAsyncTask().execute(0);
	}
	
	private class DataAsyncTask extends AsyncTask<Integer, Integer, String> {
		/**
		 * One-based section counter; headers[section - 1] gives each item's header.
		 */
		private int section = 1;
		private String[] headers = new String[] { "兴趣", "生活", "八卦" };
		/**
		 * Indexed by the same i as Circle_Names and Circle_Ids, so the three arrays line up by
		 * position. The name and id arrays must not be longer than this one.
		 */
		private int[] icons = new int[] { R.drawable.ic_yigong,
				R.drawable.ic_qiche, R.drawable.ic_keji, R.drawable.ic_youxi,
				R.drawable.ic_sheying, R.drawable.ic_yundong,
				R.drawable.ic_shenghuo, R.drawable.ic_tongcheng,
				R.drawable.ic_yingshi, R.drawable.ic_lvxing,
				R.drawable.ic_qinzi, R.drawable.ic_meishi,
				R.drawable.ic_wulitou, R.drawable.ic_yule,
				R.drawable.ic_ciyuan };
		private List<IconDataItem> mDataItemList;
		
		public DataAsyncTask() {
			mDataItemList = new ArrayList<IconDataItem>();
		}
		
		@Override
		protected String doInBackground(Integer... params) {
			for (int i = 0; i < ConstantUtil2.Circle_Names.length; i++) {
				IconDataItem mDataItem = new IconDataItem(headers[section - 1],
						ConstantUtil2.Circle_Names[i], ConstantUtil2.Circle_Ids[i],
						icons[i], section);
				mDataItemList.add(mDataItem);
				// Items 0 to 5 fall in section 1, 6 to 11 in section 2, and 12 onward in section
				// 3. With three headers, there can be no fourth section.
				if (i == 5 || i == 11) {
					section++;
				}
			}
			// The result is unused; the items reach onPostExecute through the mDataItemList field.
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			LogUtils.i("异步操作执行结束");
			mAdapter = new IconDataStickyGridAdapter(mActivity, mDataItemList);
			// Receives the type id, not a grid position.
			mAdapter.setSelectIndex(mTypeId);
			mGridView.setAdapter(mAdapter);
		}
	}
}
