/*
 * Lists supply or demand records fetched from the server, filtered by a resource-type spinner, a
 * service-area spinner and a supply/demand tab. Every change of tab or spinner calls getInfoList
 * with the current tab type and both spinner selections, always asking for page 1. Each request is
 * stamped with an increasing sequence number. The network callback posts the parsed list to the
 * handler, which refills the shared list only if that number is still the latest, then refreshes
 * the adapter. Tapping a row opens SupplyDemandDetailActivity with that record.
 */
package com.dorbelor.pm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.Spinner;

import com.gau.utils.net.IConnectListener;
import com.gau.utils.net.request.THttpRequest;
import com.gau.utils.net.response.IResponse;
import com.pelnodor.BaseApplication;
import com.pelnodor.hotbar.R;
import com.message.ui.activity.BaseActivity;
import com.dorbelor.pm.http.HttpAdapter;
import com.dorbelor.pm.http.HttpDataPaser;
import com.dorbelor.pm.model.SupplyDemandInfo;
import com.dorbelor.pm.views.adapter.SupplyDemandInfoAdapter;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 物资供需信息页
 * 
 *
 */
public class SupplyDemandInfoActivity extends BaseActivity implements OnClickListener,
		OnItemSelectedListener, OnCheckedChangeListener {

	private ListView mListView;
	private Spinner mType;
	private Spinner mArea;
	private ArrayAdapter<String> adapter;
	private SupplyDemandInfoAdapter mSupplyDemandInfoAdapter;
	/**
	 * Index 0 of each array is a prompt shown as the spinner's first entry. onItemSelected turns
	 * it into an empty string, which sends no filter for that field.
	 */
	private String[] types = {"资源类型","义工资源", "其他资源"};
	private String[] areas = {"服务区域","桂城", "罗村", "九江", "西樵", "丹灶",
			"狮山", "大沥", "里水"};
	/**
	 * The adapter is given this same list instance, so the list must be changed in place and never
	 * reassigned, or the adapter would keep showing the old one.
	 */
	private ArrayList<SupplyDemandInfo> mSupplyDemandInfos = new ArrayList<SupplyDemandInfo>();
	/**
	 * 1 selects the supply tab and 0 the demand tab. The value is sent as the type argument of the
	 * list request.
	 */
	private int mTabType = 1; //默认选中的供应tab
	/**
	 * Incremented by every getInfoList call and compared in the handler, so that replies to
	 * superseded requests are dropped.
	 */
	private int mRequestSeq = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_supply_demand_information_layout);
		
		RadioGroup mTabbar_radiogroup = (RadioGroup) findViewById(R.id.tabbar_radiogroup);
		RadioButton mTabbar_left = (RadioButton) findViewById(R.id.tabbar_left);
		RadioButton mTabbar_center = (RadioButton) findViewById(R.id.tabbar_center);
		RadioButton mTabbar_right = (RadioButton) findViewById(R.id.tabbar_right);

		mTabbar_left.setText(getString(R.string.info_supply));
		mTabbar_center.setVisibility(View.GONE);
		mTabbar_right.setText(getString(R.string.info_demand));

		findViewById(R.id.tabbar_leftButton).setOnClickListener(this);

		// 监听
		mTabbar_radiogroup.setOnCheckedChangeListener(this);
		isNetworkConnectedShow = true;
		
		mListView = (ListView) findViewById(R.id.supply_demand_list);

		mSupplyDemandInfoAdapter = new SupplyDemandInfoAdapter(this,mSupplyDemandInfos);
		mListView.setAdapter(mSupplyDemandInfoAdapter);

		mListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The record comes from the adapter at the tapped position and travels under the
				// "SupplyDemandInfo" key that SupplyDemandDetailActivity reads.
				SupplyDemandInfo mSupplyDemandInfo = (SupplyDemandInfo) parent
						.getAdapter().getItem(position);
				Intent intent = new Intent(SupplyDemandInfoActivity.this,SupplyDemandDetailActivity.class);
				intent.putExtra("SupplyDemandInfo", mSupplyDemandInfo);
				startActivity(intent);
			}
		});

		mType = (Spinner) findViewById(R.id.type);
		mArea = (Spinner) findViewById(R.id.area);

		// The adapter field is reused for both spinners; each spinner keeps its own reference once
		// setAdapter is called, so reassigning the field does not affect the first spinner.
		adapter = new ArrayAdapter<String>(this,R.layout.my_fset_spinner, types);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mType.setAdapter(adapter);
		mType.setOnItemSelectedListener(this);

		adapter = new ArrayAdapter<String>(this,R.layout.my_fset_spinner, areas);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mArea.setAdapter(adapter);
		mArea.setOnItemSelectedListener(this);

		// Checking the left button reaches onCheckedChanged, which fetches the supply list. If the
		// layout already has that button checked, performClick changes nothing and no event fires.
		mTabbar_left.performClick(); // 初始化默认选中的tab，其内部会去加载数据

	}
	

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 点击左侧边栏
		case R.id.tabbar_leftButton:
			finish();
			BaseApplication.getInstance().pushOutActivity(this);
			break;
		
		default:
			break;
		}
	}
	
	/**
	 * 获取物资供求信息
	 */
	private void getInfoList(int type, String resourceType, String serviceArea, int pageId) {
		// The sequence number is captured as final so the callback can report which request
		// produced its result. For example, switching tabs twice quickly issues seq 1 and then seq
		// 2, and a late reply for seq 1 is ignored by the handler.
		final int seq = ++mRequestSeq;
		HttpAdapter httpAdapter = new HttpAdapter(SupplyDemandInfoActivity.this,new IConnectListener() {
			@Override
			public void onStart(THttpRequest request) {

			}

			@Override
			public void onFinish(THttpRequest request, IResponse response) {
				// Only responses of type 2 are parsed. Exceptions and other responses leave the
				// displayed list unchanged.
				if (response != null && response.getResponseType() == 2) {
					JSONObject json = (JSONObject) response.getResponse();
					
					ArrayList<SupplyDemandInfo> parsed = HttpDataPaser.paserInformationList(json);
					// The parsed list goes out as msg.obj with seq in arg1, so the shared list and
					// the adapter are only touched inside handleMessage.
					handler.obtainMessage(1, seq, 0, parsed).sendToTarget();
				}
			}

			@Override
			public void onException(THttpRequest request, int errCode) {
			}
		});
		httpAdapter.reqInfomationList(type, resourceType, serviceArea, pageId);
	}

	// Spiner选择结果
	private String mSelectedType1 = "";
	private String mSelectedType2 = "";
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// The items are the Strings from the types or areas arrays, depending on which spinner
		// fired.
		String info = (String) parent.getItemAtPosition(position);
		
		// 如果选择的是第一条
		if (position == 0) {
			info = "";
		}
		
		// One listener serves both spinners: the parent tells which filter to update, and the
		// other filter keeps its last value.
		if (parent == mType) {
			mSelectedType1 = info;
		} else if (parent == mArea) {
			mSelectedType2 = info;
		}
		
		// Every selection restarts from page 1, using both current filters and the current tab.
		getInfoList(mTabType, mSelectedType1, mSelectedType2, 1);
	}
	
	//没有选中时回调
	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}
	
	/**
	 * 供应 、需求点击选中回调
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Switching tabs keeps both spinner filters and requests page 1 for the new type.
		switch (checkedId) {
		// 供应
		case R.id.tabbar_left:
			mTabType = 1;
			getInfoList(mTabType, mSelectedType1, mSelectedType2, 1);
			break;

		// 需求
		case R.id.tabbar_right:
			mTabType = 0;
			getInfoList(mTabType, mSelectedType1, mSelectedType2, 1);
			break;
		default:
			break;
		}

	}
	
	/**
	 * The handler is created while the activity is constructed, so it delivers messages on the
	 * looper of that thread.
	 */
	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (1 == msg.what && msg.arg1 == mRequestSeq) {
				// The adapter holds this same list instance, so it is refilled in place rather
				// than replaced. Only the result of the latest request is shown; the list
				// parsed for that request travels with the message.
				@SuppressWarnings("unchecked")
				ArrayList<SupplyDemandInfo> parsed = (ArrayList<SupplyDemandInfo>) msg.obj;
				mSupplyDemandInfos.clear();
				mSupplyDemandInfos.addAll(parsed);
				mSupplyDemandInfoAdapter.notifyDataSetChanged();
			}
		}

	};
}
