/*
 * Shows one department's activities, fetched page by page, in an expandable list grouped by year
 * with the newest year first. onCreate reads dcode and title from the intent, wires the views and
 * requests page 1. Each pull-up increments mPage and requests the next page. The network callback
 * appends each page to actList and posts a message code to handler, which regroups actList into
 * actYearLabelList, refreshes the adapter and switches between the list and the empty view. mPage
 * is shared by the refresh listener, onFailure, which rolls it back, and onSuccess, which replaces
 * it with the page the server reports.
 */
package com.dorbelor.pm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.pelnodor.BaseApplication;
import com.pelnodor.hotbar.R;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.util.LogUtils;
import com.message.ui.activity.BaseActivity;
import com.message.ui.models.ActSimpleInfo;
import com.message.ui.models.JsonMyAllActInfoData;
import com.message.ui.models.JsonResultMyAllActInfo;
import com.message.ui.utils.LoadDialog;
import com.message.ui.utils.RequestHelper;
import com.message.ui.view.ToastHelper;
import com.dorbelor.pm.model.ActYearLabel;
import com.dorbelor.pm.views.adapter.ActListAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Set;

public class MyDeptActActivity extends BaseActivity implements View.OnClickListener {

    private PullToRefreshExpandableListView pullToRefreshExpandableListView;
    private ExpandableListView expandableListView;
    private ActListAdapter adapter;
    private TextView empty;

    /**
     * The adapter is given this same instance, so initMyDeptActList clears and refills it in place
     * and the adapter shows the new groups once notified.
     */
    private ArrayList<ActYearLabel> actYearLabelList = new ArrayList<ActYearLabel>();
    /**
     * Activities collected across all loaded pages; it is cleared only when the server reports
     * page 1 or lower, so later pages are appended.
     */
    private ArrayList<ActSimpleInfo> actList = new ArrayList<ActSimpleInfo>();
    /**
     * Scratch map from a year string to that year's activities, rebuilt from scratch on every
     * regrouping.
     */
    private HashMap<String, ArrayList<ActSimpleInfo>> tempActMap = new HashMap<String, ArrayList<ActSimpleInfo>>();

    /**
     * Page last requested or confirmed; the first request uses 1.
     */
    private int mPage = 1;
    /**
     * Page size sent with every request.
     */
    private int number = 5;
    private String dcode = "";
    private String title = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dept_act_list);

        // getStringExtra returns null for a missing extra, so dcode and title can end up null here
        // despite their empty defaults.
        if (getIntent() != null) {
            dcode = getIntent().getStringExtra("dcode");
            title = getIntent().getStringExtra("title");
        }

        Button leftButton = (Button) findViewById(R.id.leftButton);
        leftButton.setOnClickListener(this);

        TextView topbar_title = (TextView) findViewById(com.ericssonlabs.R.id.topbar_title);
        topbar_title.setText(title);

        Button rightButton = (Button) findViewById(R.id.rightButton);
        rightButton.setVisibility(View.INVISIBLE);

        pullToRefreshExpandableListView = (PullToRefreshExpandableListView) findViewById(R.id.expandable_listview);
        empty = (TextView) findViewById(R.id.empty);
        empty.setText("该联队还没有任何活动");

        // Only pulling up from the bottom triggers a load; there is no pull-down reload of page 1.
        pullToRefreshExpandableListView.setMode(PullToRefreshBase.Mode.PULL_UP_TO_REFRESH);
        pullToRefreshExpandableListView.getLoadingLayoutProxy(false, true).setPullLabel(getString(R.string.pull_to_refresh_pull_label));
        pullToRefreshExpandableListView.getLoadingLayoutProxy(false, true).setRefreshingLabel(getString(R.string.pull_to_refresh_refreshing_label));
        pullToRefreshExpandableListView.getLoadingLayoutProxy(false, true).setReleaseLabel(getString(R.string.pull_to_refresh_release_label));
        pullToRefreshExpandableListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ExpandableListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
                // Do work to refresh the list here.
                mPage++;
                // mPage is advanced before the request; onFailure decrements it so the next pull
                // asks for the same page again.
                requestMyDeptActList(mPage, number);
            }
        });

        expandableListView = pullToRefreshExpandableListView.getRefreshableView();
        expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // The group position picks a year label and the child position picks an activity
                // inside it.
                ActSimpleInfo actSimpleInfo = adapter.getChildItem(groupPosition, childPosition);
                Intent intent = new Intent(MyDeptActActivity.this, ActDetailActivity.class);
                intent.putExtra("actid", actSimpleInfo.getId());
                startActivity(intent);
                // Returning true marks the click as handled.
                return true;
            }
        });

        adapter = new ActListAdapter(this, actYearLabelList);

        // Set this blank adapter to the list view
        expandableListView.setAdapter(adapter);

        // 默认全部展开
        int groupCount = expandableListView.getCount();
        // actYearLabelList is still empty at this point; groups are really expanded by the handler
        // once data arrives.
        for (int i = 0; i < groupCount; i++) {
            expandableListView.expandGroup(i);
        }

        // 请求刷新第一页数据
        requestMyDeptActList(mPage, number);
    }

    /**
     * Takes the first four characters as the year; null or empty input gives "", which matches no
     * year, and a non-empty createTime must be at least four characters long or substring throws.
     */
    public String returnYear(String createTime) {
        String year = "";
        if (!TextUtils.isEmpty(createTime)) {
            year = createTime.substring(0, 4);
        }
        return year;
    }

    /**
     * Regroups the whole of actList on every call rather than only the new page. Only the current
     * calendar year and the four before it are kept: if the current year is N, an item from N-5 or
     * earlier, or one without a createtime, is left out of every group.
     */
    public void initMyDeptActList() {
        ArrayList<ActSimpleInfo> actInfoList;
        int yearInt = Calendar.getInstance().get(Calendar.YEAR);
        String createTime;
        String tempYear;
        tempActMap.clear();
        actYearLabelList.clear();
        if (actList != null) {
            for (ActSimpleInfo itemData : actList) {
                createTime = itemData.getCreatetime();
                // 提取年份
                tempYear = returnYear(createTime);
                // 按年份归类最近五年的活动
                for (int i = 0; i < 5; i++) {
                    // Evaluated left to right, so the subtraction happens before the string
                    // concatenation: for i = 2 the item's year is compared with the string of N-2.
                    if (tempYear.equals(yearInt - i + "")) {
                        String yearStr = (yearInt - i) + "";
                        // Both branches come down to appending to the year's list when it already
                        // has items and otherwise starting a new one-item list for that year.
                        if (tempActMap.size() > 0) {
                            if (tempActMap.containsKey(yearStr) && tempActMap.get(yearStr) != null && tempActMap.get(yearStr).size() > 0) {
                                tempActMap.get(yearStr).add(itemData);
                            } else {
                                actInfoList = new ArrayList<ActSimpleInfo>();
                                actInfoList.add(itemData);
                                tempActMap.put(yearStr, actInfoList);
                            }
                        } else {
                            actInfoList = new ArrayList<ActSimpleInfo>();
                            actInfoList.add(itemData);
                            tempActMap.put(yearStr, actInfoList);
                        }
                    }
                }
            }

            // The group order follows the sorted key array walked from last to first, newest year first.
            Set<String> yearsSet = tempActMap.keySet();
            // Keys are four-digit year strings, so the plain string sort matches numeric order.
            String[] yearsStr = new String[yearsSet.size()];
            yearsSet.toArray(yearsStr);
            Arrays.sort(yearsStr);

            for (int i = yearsStr.length - 1; i >= 0; i--) {
                ActYearLabel itemData = new ActYearLabel();
                itemData.setYear(yearsStr[i]);
                // Within a year, items keep their order in actList, which is server order, page by
                // page.
                itemData.setActInfoList(tempActMap.get(yearsStr[i]));

                actYearLabelList.add(itemData);
            }
        }

    }

    /**
     * Message codes: 0 only stops the refresh indicator, 1 regroups and redraws the list, and 2
     * marks the last page.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    pullToRefreshExpandableListView.onRefreshComplete();
                    break;
                case 1:
                    initMyDeptActList();
                    // The empty text replaces the list when no activity has been collected at all.
                    if (actList == null || actList.size() == 0) {
                        pullToRefreshExpandableListView.setVisibility(View.GONE);
                        empty.setVisibility(View.VISIBLE);
                    } else {
                        empty.setVisibility(View.GONE);
                        pullToRefreshExpandableListView.setVisibility(View.VISIBLE);
                    }

                    // close all group items
                    int groupCount = expandableListView.getCount();
                    // Groups are collapsed before the data swap and expanded again afterwards, so
                    // every year group, including new ones, ends up open.
                    for (int i = 0; i < groupCount; i++) {
                        expandableListView.collapseGroup(i);
                    }
                    // Passes the same list instance the adapter was built with, after
                    // initMyDeptActList has refilled it.
                    adapter.setData(actYearLabelList);
                    adapter.notifyDataSetChanged();
                    // expend all group items
                    int newGroupCount = expandableListView.getCount();
                    for (int i = 0; i < newGroupCount; i++) {
                        expandableListView.expandGroup(i);
                    }
                    pullToRefreshExpandableListView.onRefreshComplete();
                    break;
                // No regrouping happens here; in onSuccess code 1 is queued before code 2, so the
                // list is already rebuilt when this runs.
                case 2:
                    if (actList == null || actList.size() == 0) {
                        pullToRefreshExpandableListView.setVisibility(View.GONE);
                        empty.setVisibility(View.VISIBLE);
                    } else {
                        empty.setVisibility(View.GONE);
                        pullToRefreshExpandableListView.setVisibility(View.VISIBLE);
                        // expend all group items
                        int curGroupCount = expandableListView.getCount();
                        for (int i = 0; i < curGroupCount; i++) {
                            expandableListView.expandGroup(i);
                        }
                        // This toast shows each time the last page is reached, including on the
                        // first load when there is only one page.
                        ToastHelper.makeTextShow(MyDeptActActivity.this, "已加载完全部数据", Toast.LENGTH_SHORT);
                        pullToRefreshExpandableListView.onRefreshComplete();
                    }
            }
        }

    };

    /**
     * The parameters shadow the fields, so the page sent is whatever the caller passes.
     */
    private void requestMyDeptActList(int page, int number) {
        RequestHelper.getInstance().getDeptActList(BaseApplication.getUserId_2(), BaseApplication.getInstance().getSessionKey(), dcode, page, number, new RequestCallBack<String>() {

            @Override
            public void onStart() {
                super.onStart();
                if (MyDeptActActivity.this == null || MyDeptActActivity.this.isFinishing()) {
                    return;
                }
                // The blocking loading dialog is shown only while nothing has been loaded yet;
                // later pages rely on the pull-up indicator.
                if (actList == null || actList.size() < 1) {
                    LoadDialog.showDialog(MyDeptActActivity.this, "正在加载数据...");
                }
            }

            @Override
            public void onCancelled() {
                super.onCancelled();
                LoadDialog.dismissDialog();
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                LogUtils.i("ExceptionCode : " + error.getExceptionCode() + "; msg : " + msg);
                // Undoes the increment made by the pull-up listener.
                mPage--;
                handler.sendEmptyMessage(0);
                LoadDialog.dismissDialog();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                LogUtils.i("getDeptActList : " + responseInfo.result);
                if (responseInfo != null && !TextUtils.isEmpty(responseInfo.result)) {
                    JsonResultMyAllActInfo jsonResultMyAllActInfo = JSON.parseObject(responseInfo.result, JsonResultMyAllActInfo.class);
                    // Status "1" means data came back and status "0" only stops the refresh
                    // indicator; any other status just dismisses the dialog.
                    if (jsonResultMyAllActInfo != null && jsonResultMyAllActInfo.getStatus().equals("1")) {
                        JsonMyAllActInfoData jsonMyAllActInfoData = jsonResultMyAllActInfo.getData();
                        if (jsonMyAllActInfoData != null) {
                            if (jsonMyAllActInfoData.getData() != null) {
                                ArrayList<ActSimpleInfo> dataList = jsonMyAllActInfoData.getData();
                                if (dataList != null && dataList.size() > 0) {
                                    // A first page replaces the collected list instead of being
                                    // appended to it, so reloading page 1 does not duplicate
                                    // items.
                                    if (jsonMyAllActInfoData.getPage() <= 1) {
                                        actList.clear();
                                    }
                                    actList.addAll(dataList);
                                }
                                // Example: requesting page 3 of 3 sets mPage to 3 and queues code
                                // 1 then code 2, so the list is redrawn and the end-of-data toast
                                // appears.
                                mPage = jsonMyAllActInfoData.getPage();
                                int pageCount = jsonMyAllActInfoData.getPagecount();
                                // An empty first page queues no redraw; the empty view appears
                                // only if code 2 follows.
                                if (actList != null && actList.size() > 0) {
                                    handler.sendEmptyMessage(1);
                                }
                                if (mPage >= pageCount) {
                                    handler.sendEmptyMessage(2);
                                }
                            } else {
                                handler.sendEmptyMessage(2);
                            }
                        } else {
                            handler.sendEmptyMessage(2);
                        }
                    } else if (jsonResultMyAllActInfo != null && jsonResultMyAllActInfo.getStatus().equals("0")) {
                        handler.sendEmptyMessage(0);
                    }
                }
                // Runs on every success path, including an empty response body, so the dialog
                // shown in onStart is always dismissed.
                LoadDialog.dismissDialog();
            }

        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.leftButton: {
                // The activity finishes first, then it is handed to BaseApplication through
                // pushOutActivity.
                finish();
                BaseApplication.getInstance().pushOutActivity(this);
            }
            break;
        }
    }

}
