/*
 * Shows the signed-in user's created activities in a pull-to-refresh expandable list, grouped by
 * the year each was created. onActivityCreated builds an ActListAdapter over myCreateList and
 * requests page 1, and each pull-up asks for the next page through requestMyCreateAct. A
 * successful response appends to three shared lists (new, not and old acts), then posts messages
 * to handler, which calls initMyCreateData to regroup the loaded acts into per-year labels and
 * refreshes the adapter. Failures step mPage back so the same page is asked for again on the next
 * pull.
 */
package com.dorbelor.pm.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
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
import com.message.ui.fragment.BaseFragment;
import com.message.ui.models.ActSimpleInfo;
import com.message.ui.utils.LoadDialog;
import com.message.ui.utils.RequestHelper;
import com.message.ui.view.ToastHelper;
import com.dorbelor.pm.model.ActYearLabel;
import com.dorbelor.pm.model.JsonMyActInfoData;
import com.dorbelor.pm.model.JsonMyActInfoList;
import com.dorbelor.pm.model.JsonResultMyActInfo;
import com.dorbelor.pm.views.adapter.ActListAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Set;

/**
 * All state lives in fields shared by the lifecycle methods, the request callback and handler.
 */
public class MyCreateActivityFragment extends BaseFragment {

    private PullToRefreshExpandableListView pullToRefreshExpandableListView;
    private ExpandableListView expandableListView;
    private ActListAdapter adapter;
    private TextView empty;
    private LinearLayout line;
    /**
     * Holds the acts from every loaded page. This class only appends to it, and the adapter is
     * handed this same list reference in onActivityCreated.
     */
    private ArrayList<ActSimpleInfo> myCreateNewActs = new ArrayList<ActSimpleInfo>();
    private ArrayList<ActSimpleInfo> myCreateNotActs = new ArrayList<ActSimpleInfo>();
    private ArrayList<ActSimpleInfo> myCreateOldActs = new ArrayList<ActSimpleInfo>();
    /**
     * Group data for the adapter: one ActYearLabel per year, newest first, rebuilt in place by
     * initMyCreateData.
     */
    private ArrayList<ActYearLabel> myCreateList = new ArrayList<ActYearLabel>();
    /**
     * Scratch map from a four-character year string to the acts created that year; it is cleared
     * at the start of each regrouping.
     */
    private HashMap<String, ArrayList<ActSimpleInfo>> tempMap = new HashMap<String, ArrayList<ActSimpleInfo>>();
    /**
     * Page currently loaded. It starts at 1, is incremented before each pull-up request, is
     * overwritten with the page the server reports, and is stepped back on failure.
     */
    private int mPage = 1;
    /**
     * Items requested per page; the server's total page count is read into a separate local of the
     * same name in onSuccess.
     */
    private int pageCount = 10;
    /**
     * Display height in pixels, compared against the measured list height when the last group
     * expands.
     */
    private int screenHeight = 0;
    private int showCount = 0;
    /**
     * Passed to the adapter only once, in onActivityCreated, so setFlag must be called before then
     * to take effect.
     */
    private int flag = 0;

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        LogUtils.e("onAttach");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_act_list, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        LogUtils.e("onViewCreated");
        super.onViewCreated(view, savedInstanceState);

        pullToRefreshExpandableListView = (PullToRefreshExpandableListView) view.findViewById(R.id.expandable_listview);
        empty = (TextView) view.findViewById(R.id.empty);
        line = (LinearLayout) view.findViewById(R.id.ll_line);
        empty.setText("您还没有发布活动哦！快去发个活动吧!");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The screen height must be known before any group expands, since the expand listener
        // reads it.
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenHeight = dm.heightPixels;
        expandableListView = pullToRefreshExpandableListView.getRefreshableView();
        expandableListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

            @Override
            public void onGroupExpand(int groupPosition) {
                // Only an expansion whose group position equals the last position reported by
                // getCount triggers the padding check.
                if (groupPosition == expandableListView.getCount() - 1) {
                    int w = View.MeasureSpec.makeMeasureSpec(0,
                            View.MeasureSpec.UNSPECIFIED);
                    int h = View.MeasureSpec.makeMeasureSpec(0,
                            View.MeasureSpec.UNSPECIFIED);
                    // Measuring with UNSPECIFIED specs gives the full height of the list's content
                    // rather than its on-screen height.
                    expandableListView.measure(w, h);
                    int height = expandableListView.getMeasuredHeight();
                    // Each qualifying expansion adds another 100 by 100 blank view to the line
                    // container. Once the content is at least screen height, the container is
                    // hidden instead.
                    if (height < screenHeight) {
                        // pad the list so the pull-up area stays reachable
                        View view = new View(getActivity());
                        view.setLayoutParams(new LinearLayout.LayoutParams(100, 100));
                        line.addView(view);
                    } else {
                        LogUtils.i("height" + height);
                        line.setVisibility(View.GONE);
                    }
                }
            }
        });

        // The adapter gets the same list objects this fragment fills, so appending to them and
        // calling notifyDataSetChanged updates what is displayed.
        adapter = new ActListAdapter(getActivity(), myCreateList);
        adapter.setFlag(flag);
        adapter.setMyCreateNewActs(myCreateNewActs);
        adapter.setMyCreateNotActs(myCreateNotActs);
        adapter.setMyCreateOldActs(myCreateOldActs);
        expandableListView.setAdapter(adapter);
        // When the view is first built, myCreateList is still empty, so this loop has no groups to
        // expand; groups are expanded again after each load in handler.
        int groupCount = expandableListView.getCount();
        for (int i = 0; i < groupCount; i++) {
            expandableListView.expandGroup(i);
        }
        // Only pulling up from the bottom triggers a load, which is how further pages are fetched.
        pullToRefreshExpandableListView.setMode(PullToRefreshBase.Mode.PULL_UP_TO_REFRESH);
        pullToRefreshExpandableListView.getLoadingLayoutProxy(false, true).setPullLabel(
                getString(R.string.pull_to_refresh_pull_label));
        pullToRefreshExpandableListView.getLoadingLayoutProxy(false, true).setRefreshingLabel(
                getString(R.string.pull_to_refresh_refreshing_label));
        pullToRefreshExpandableListView.getLoadingLayoutProxy(false, true).setReleaseLabel(
                getString(R.string.pull_to_refresh_release_label));

        pullToRefreshExpandableListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ExpandableListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
                // mPage is raised before the request; if the request fails, the failure path sets
                // it back to page - 1.
                mPage++;
                requestMyCreateAct(mPage, pageCount);
            }
        });
        requestMyCreateAct(mPage, pageCount);
    }

    /** 删除数据后刷新界面 */
    public void refreshDataAfterDel(long id) {
        // Removes the act by id at the group and child positions the adapter currently reports, so
        // those must still point at the deleted item when this is called.
        adapter.removeItem(id, getGroupPos(), getChildPos());
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Returns the first four characters of createTime, or "" for null or shorter input.
     */
    public String handleTime(String createTime) {
        // The empty default never equals a year string, so an act with a missing or too-short
        // createtime is left out of every group.
        String dateString = "";
        if (createTime != null && createTime.length() >= 4) {
            dateString = createTime.substring(0, 4);
        }
        return dateString;
    }

    public void initMyCreateData() {
        // Only the current calendar year and the four before it are tested (yearInt - 0 through
        // yearInt - 4). An act created five or more years before yearInt therefore appears in no
        // group.
        int yearInt = Calendar.getInstance().get(Calendar.YEAR);

        // Clearing the map here, and myCreateList below, means every call rebuilds the groups from
        // the full three lists, so acts from earlier pages are regrouped rather than added twice.
        tempMap.clear();
        // myCreateNewActs
        for (ActSimpleInfo itemData : myCreateNewActs) {
            String createTime = itemData.getCreatetime();
            String tempYear = handleTime(createTime);
            for (int i = 0; i < 5; i++) {
                // Years are compared as strings, and at most one value of i can match, so each act
                // goes into one bucket at most.
                if (tempYear.equals((yearInt - i) + "")) {
                    String yearStr = (yearInt - i) + "";
                    // An absent or empty bucket is replaced with a new one-element list, and a
                    // non-empty one is appended to. The next two loops repeat this, so a year
                    // bucket holds new, then not, then old acts in that order.
                    if (tempMap.size() > 0) {
                        if (tempMap.containsKey(yearStr) && tempMap.get(yearStr) != null && tempMap.get(yearStr).size() > 0) {
                            tempMap.get(yearStr).add(itemData);
                        } else {
                            ArrayList<ActSimpleInfo> actInfoList = new ArrayList<ActSimpleInfo>();
                            actInfoList.add(itemData);
                            tempMap.put(yearStr, actInfoList);
                        }
                    } else {
                        ArrayList<ActSimpleInfo> actInfoList = new ArrayList<ActSimpleInfo>();
                        actInfoList.add(itemData);
                        tempMap.put(yearStr, actInfoList);
                    }
                }
            }
        }

        // myCreateNotActs
        for (ActSimpleInfo itemData : myCreateNotActs) {
            String createTime = itemData.getCreatetime();
            String tempYear = handleTime(createTime);
            for (int i = 0; i < 5; i++) {
                if (tempYear.equals((yearInt - i) + "")) {
                    String yearStr = (yearInt - i) + "";
                    if (tempMap.size() > 0) {
                        if (tempMap.containsKey(yearStr) && tempMap.get(yearStr) != null && tempMap.get(yearStr).size() > 0) {
                            tempMap.get(yearStr).add(itemData);
                        } else {
                            ArrayList<ActSimpleInfo> actInfoList = new ArrayList<ActSimpleInfo>();
                            actInfoList.add(itemData);
                            tempMap.put(yearStr, actInfoList);
                        }
                    } else {
                        ArrayList<ActSimpleInfo> actInfoList = new ArrayList<ActSimpleInfo>();
                        actInfoList.add(itemData);
                        tempMap.put(yearStr, actInfoList);
                    }
                }
            }
        }

        // myCreateOldActs
        for (ActSimpleInfo itemData : myCreateOldActs) {
            String createTime = itemData.getCreatetime();
            String tempYear = handleTime(createTime);
            for (int i = 0; i < 5; i++) {
                if (tempYear.equals((yearInt - i) + "")) {
                    String yearStr = (yearInt - i) + "";
                    if (tempMap.size() > 0) {
                        if (tempMap.containsKey(yearStr) && tempMap.get(yearStr) != null && tempMap.get(yearStr).size() > 0) {
                            tempMap.get(yearStr).add(itemData);
                        } else {
                            ArrayList<ActSimpleInfo> actInfoList = new ArrayList<ActSimpleInfo>();
                            actInfoList.add(itemData);
                            tempMap.put(yearStr, actInfoList);
                        }
                    } else {
                        ArrayList<ActSimpleInfo> actInfoList = new ArrayList<ActSimpleInfo>();
                        actInfoList.add(itemData);
                        tempMap.put(yearStr, actInfoList);
                    }
                }
            }
        }

        myCreateList.clear();
        Set<String> yearsSet = tempMap.keySet();
        String[] yearsStr = new String[yearsSet.size()];
        yearsSet.toArray(yearsStr);
        // Four-character year strings sort lexicographically in the same order as numerically.
        Arrays.sort(yearsStr);

        // The years are sorted and the groups are appended from the last, so the newest year comes
        // first; each group takes the act list built in tempMap as its own list.
        for (int i = yearsStr.length - 1; i >= 0; i--) {
            if (myCreateList != null && myCreateList.size() > i && myCreateList.get(i).getYear().equals(yearsStr[i])) {
                myCreateList.get(i).getActInfoList().addAll(tempMap.get(yearsStr[i]));
            } else {
                ActYearLabel itemData = new ActYearLabel();
                itemData.setYear(yearsStr[i]);
                itemData.setActInfoList(tempMap.get(yearsStr[i]));
                myCreateList.add(itemData);
            }
        }
    }

    /**
     * Public entry for loading a given page and count; it leaves mPage unchanged.
     */
    public void reqMyCreateAct(int page, int number) {
        requestMyCreateAct(page, number);
    }

    /**
     * page is final so the failure path inside the callback can roll mPage back to the page before
     * this request.
     */
    private void requestMyCreateAct(final int page, int number) {
        RequestHelper.getInstance().listMycreateActivity(BaseApplication.getUserId_2(), BaseApplication.getInstance().getSessionKey(), 0, page, number, new RequestCallBack<String>() {

            @Override
            public void onStart() {
                super.onStart();
                // The loading dialog is shown only while all three lists are empty, so later
                // pull-up loads rely on the pull-to-refresh indicator instead.
                if (getActivity() != null && !getActivity().isFinishing()) {
                    if ((myCreateNewActs == null || myCreateNewActs.size() < 1) && (myCreateNotActs == null || myCreateNotActs.size() < 1) && (myCreateOldActs == null || myCreateOldActs.size() < 1))
                        LoadDialog.showDialog(getActivity(), "正在加载数据...");
                }
            }

            @Override
            public void onCancelled() {
                super.onCancelled();
                LoadDialog.dismissDialog();
                onFailure();
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                LogUtils.i("ExceptionCode : " + error.getExceptionCode() + "; msg : " + msg);
                LoadDialog.dismissDialog();
                onFailure();
            }

            // Shared failure path: it steps mPage back unless this was page 1, then sends message
            // 0 to stop the refresh indicator. For example, a failed pull-up for page 3 leaves
            // mPage at 2, so the next pull asks for page 3 again.
            public void onFailure() {
                if (page > 1)
                    mPage = page - 1;
                handler.sendEmptyMessage(0);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseinfo) {
                LogUtils.i("listMyCreateActivity : " + responseinfo.result);
                if (responseinfo != null && !TextUtils.isEmpty(responseinfo.result)) {
                    // The body is parsed with fastjson. Status "1" is handled as success, and
                    // status "0" shows the server's message and then takes the failure path.
                    JsonResultMyActInfo jsonResultMyActInfo = JSON.parseObject(responseinfo.result, JsonResultMyActInfo.class);
                    if (jsonResultMyActInfo != null && jsonResultMyActInfo.getStatus().equals("1")) {
                        JsonMyActInfoData jsonMyActInfoData = jsonResultMyActInfo.getData();
                        if (jsonMyActInfoData != null) {
                            if (jsonMyActInfoData.getData() != null) {
                                JsonMyActInfoList jsonMyActInfoList = jsonMyActInfoData.getData();
                                if (jsonMyActInfoList.getNewacts() != null && jsonMyActInfoList.getNewacts().size() > 0) {
                                    // Each page's acts are appended rather than replacing earlier
                                    // ones, so the lists hold every page loaded so far.
                                    myCreateNewActs.addAll(jsonMyActInfoList.getNewacts());
                                }
                                if (jsonMyActInfoList.getNotacts() != null && jsonMyActInfoList.getNotacts().size() > 0) {
                                    myCreateNotActs.addAll(jsonMyActInfoList.getNotacts());
                                }
                                if (jsonMyActInfoList.getOldacts() != null && jsonMyActInfoList.getOldacts().size() > 0) {
                                    myCreateOldActs.addAll(jsonMyActInfoList.getOldacts());
                                }
                                // The server's page number replaces the local count, so the next
                                // pull requests the page after the one the server says it
                                // returned.
                                mPage = jsonMyActInfoData.getPage();
                                int pageCount = jsonMyActInfoData.getPagecount();
                                // Message 1 is sent when any list has items, including items from
                                // earlier pages, so a later page that brings nothing still
                                // triggers a regroup.
                                if ((myCreateNewActs != null && myCreateNewActs.size() > 0) || (myCreateNotActs != null && myCreateNotActs.size() > 0) || (myCreateOldActs != null && myCreateOldActs.size() > 0)) {
                                    handler.sendEmptyMessage(1);
                                }
                                // Message 2 is sent once the reported page reaches the server's
                                // page total. For example, page 3 of pagecount 3 with data sends 1
                                // and then 2.
                                if (mPage >= pageCount) {
                                    handler.sendEmptyMessage(2);
                                }
                            } else {
                                // A success status with no inner data is handled like a failure:
                                // the page is rolled back and the indicator stopped.
                                if (page > 1)
                                    mPage = page - 1;
                                handler.sendEmptyMessage(0);
                            }
                        } else {
                            if (page > 1)
                                mPage = page - 1;
                            handler.sendEmptyMessage(0);
                        }
                    } else if (jsonResultMyActInfo.getStatus().equals("0")) {
                        ToastHelper.makeTextShow(getActivity(), jsonResultMyActInfo.getMessage(), Toast.LENGTH_SHORT);
                        onFailure();
                    }
                } else {
                    onFailure();
                }
                // The dialog is dismissed after every outcome handled here, including the one that
                // shows a toast.
                LoadDialog.dismissDialog();
            }
        });
    }

    /**
     * Built with the no-argument Handler constructor, so it runs messages on the looper of the
     * thread that constructs the fragment. Only what values 0, 1 and 2 are acted on.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            // 0: a failed or empty load only ends the refresh animation.
            case 0:
                pullToRefreshExpandableListView.onRefreshComplete();
                break;
            case 1:
                // 1: regroups all loaded acts, then shows either the empty text or the list.
                initMyCreateData();
                if (myCreateList == null || myCreateList.size() == 0) {
                    pullToRefreshExpandableListView.setVisibility(View.GONE);
                    empty.setVisibility(View.VISIBLE);
                } else {
                    empty.setVisibility(View.GONE);
                    pullToRefreshExpandableListView.setVisibility(View.VISIBLE);
                    // Collapsing every group first makes getCount equal the group count again,
                    // since expanded children add to it. The expand loop below reads getCount
                    // after the new data is set, so newly added year groups are included.
                    int groupCount = expandableListView.getCount();
                    for (int i = 0; i < groupCount; i++) {
                        expandableListView.collapseGroup(i);
                    }
                    // setData passes the same myCreateList the adapter was built with, and
                    // notifyDataSetChanged makes the list pick up the rebuilt groups.
                    adapter.setData(myCreateList);
                    adapter.notifyDataSetChanged();
                    int groupCount1 = expandableListView.getCount();
                    for (int i = 0; i < groupCount1; i++) {
                        expandableListView.expandGroup(i);
                    }
                    pullToRefreshExpandableListView.onRefreshComplete();
                }
                break;
            case 2:
                // 2: the last page has been reached. It shows the empty text or re-expands the
                // existing groups without regrouping; when there is data, message 1 from the same
                // callback has already been handled.
                if (myCreateList == null || myCreateList.size() == 0) {
                    pullToRefreshExpandableListView.setVisibility(View.GONE);
                    empty.setVisibility(View.VISIBLE);
                } else {
                    empty.setVisibility(View.GONE);
                    pullToRefreshExpandableListView.setVisibility(View.VISIBLE);
                    int groupCount = expandableListView.getCount();
                    for (int i = 0; i < groupCount; i++) {
                        expandableListView.collapseGroup(i);
                    }
                    int groupCount1 = expandableListView.getCount();
                    for (int i = 0; i < groupCount1; i++) {
                        expandableListView.expandGroup(i);
                    }
                    pullToRefreshExpandableListView.onRefreshComplete();
                }
                break;
            default:
                break;
            }
        }
    };

    /**
     * Exposes the adapter, which is null until onActivityCreated has run.
     */
    public ActListAdapter getAdapter() {
        return this.adapter;
    }

    /**
     * Both position getters delegate to the adapter and throw a NullPointerException if called
     * before onActivityCreated has created it.
     */
    public int getGroupPos() {
        return adapter.getGroupPos();
    }

    public int getChildPos() {
        return adapter.getChildPos();
    }
}
