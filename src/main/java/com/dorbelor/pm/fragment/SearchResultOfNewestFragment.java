/*
 * Searches activities by the key given through setSearchKey and lists the results in a
 * pull-to-refresh list inside a dialog fragment. requestData or a pull-down clears mNewsActs and
 * asks RequestHelper for page 1, while a pull-up asks for the next page of mNumber rows. The
 * request callback appends parsed results to mNewsActs and takes the page number from the reply,
 * or rolls it back on failure. It then posts messages to handler, which ends the refresh, hands
 * the list to NewsActAdapter and, on the last page, turns pull-up off. Tapping a row opens a
 * detail screen chosen by the row's type.
 */
package com.dorbelor.pm.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pelnodor.BaseApplication;
import com.pelnodor.hotbar.R;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.util.LogUtils;
import com.message.ui.activity.VoteDetailActivity;
import com.message.ui.utils.LoadDialog;
import com.message.ui.utils.RequestHelper;
import com.message.ui.view.ToastHelper;
import com.dorbelor.pm.activity.ActDetailActivity;
import com.dorbelor.pm.model.ActDetailInfo;
import com.dorbelor.pm.model.JsonActDetailList;
import com.dorbelor.pm.model.JsonResultActDetailList;
import com.dorbelor.pm.views.adapter.NewsActAdapter;

import java.util.ArrayList;

public class SearchResultOfNewestFragment extends DialogFragment {

    /**
     * mPage is the last page requested or, after a reply, the page the server reports; mNumber is
     * the page size sent with every request.
     */
    private int mPage = 1, mNumber = 10;
    /**
     * Empty until setSearchKey is called. It is sent as the search name and also handed to the
     * adapter in message 1.
     */
    private String searchKey = "";
    private NewsActAdapter mAdapter;
    /**
     * Shared by the adapter and the request callback. It is cleared only on a reset to page 1;
     * otherwise each page is appended.
     */
    private ArrayList<ActDetailInfo> mNewsActs = new ArrayList<ActDetailInfo>();
    private PullToRefreshListView mPullToRefreshListView;
    private Activity activity;
    private TextView tip;

    public SearchResultOfNewestFragment() {

    }

    public void setSearchKey(String searchKey) {
        this.searchKey = searchKey;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_searchresult_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mPullToRefreshListView = (PullToRefreshListView) view.findViewById(R.id.search_result_list);
        ListView mListview = mPullToRefreshListView.getRefreshableView();
        tip = (TextView) view.findViewById(R.id.empty);
        // The adapter is built here with the attached activity, so requestData can run only after
        // the view exists.
        mAdapter = new NewsActAdapter(activity, mNewsActs);
        mListview.setAdapter(mAdapter);
        mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                ActDetailInfo actDetailInfo = (ActDetailInfo) ((Adapter) parent.getAdapter()).getItem(position);
                if (actDetailInfo != null)
                {
                    // Type 1 opens an activity detail with key "actid", and type 2 opens a vote
                    // detail with key "Vote_Id". Any other type opens nothing, but pushInActivity
                    // is still called with this activity.
                    if (actDetailInfo.getType() == 1)
                    {
                        Intent intent = new Intent(activity, ActDetailActivity.class);
                        intent.putExtra("actid", actDetailInfo.getId());
                        startActivity(intent);
                    }
                    else if (actDetailInfo.getType() == 2)
                    {
                        Intent intent = new Intent(activity, VoteDetailActivity.class);
                        intent.putExtra("Vote_Id", actDetailInfo.getId());
                        startActivity(intent);
                    }
                    BaseApplication.getInstance().pushInActivity(activity);
                }

            }

        });
        mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                LogUtils.e("onPullDownToRefresh");
                // Restores pull-up, which message 2 switches off at the last page, before
                // reloading from page 1.
                mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
                mPage = 1;
                mNewsActs.clear();
                mAdapter.notifyDataSetChanged();
                requestActListByName(searchKey, mPage, mNumber);

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                LogUtils.e("onPullUpToRefresh");
                // The page is advanced before the request; onFailure in the callback moves it back
                // if the request fails.
                mPage++;
                requestActListByName(searchKey, mPage, mNumber);
            }
        });
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    /**
     * Clears results and requests page 1 of the current search key.
     */
    public void requestData() {
        // Needs onViewCreated to have run, because it uses mAdapter; setSearchKey should be called
        // first, since the key is read here.
        mPage = 1;
        mNewsActs.clear();
        mAdapter.notifyDataSetChanged();
        requestActListByName(searchKey, mPage, mNumber);

    }

    // 搜索活动
    public void requestActListByName(final String name, final int page, int number) {

        // Name and page are captured as final, so the callback's rollback uses the page this
        // request asked for, not whatever mPage holds when the reply arrives.
        RequestHelper.getInstance().getActListByName(BaseApplication.getUserId_2(), BaseApplication.getInstance().getSessionKey(), name, page, number,
                new RequestCallBack<String>() {

                    public void onStart() {
                        super.onStart();
                        // The loading dialog appears only while the list is empty, that is for a
                        // first page; later pages show only the pull indicator.
                        if (getActivity() != null && !getActivity().isFinishing() && (mNewsActs == null || mNewsActs.size() < 1))
                            LoadDialog.showDialog(getActivity(), "正在加载数据...");
                    }

                    public void onCancelled() {
                        super.onCancelled();
                        LoadDialog.dismissDialog();
                        // A cancelled request is treated like a failed one: the dialog closes, the
                        // page rolls back and the refresh ends.
                        onFailure();
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        LogUtils.i("ExceptionCode : " + error.getExceptionCode() + "; msg : " + msg);
                        LoadDialog.dismissDialog();
                        onFailure();
                    }

                    public void onFailure() {
                        // Rolls back one page from the requested one, so a failed pull-up for page
                        // 3 sets mPage to 2. Page 1 is never lowered, so the next pull-up asks for
                        // page 2 again.
                        if (page > 1)
                        {
                            mPage = page - 1;
                        }
                        // Message 0 only ends the refresh and leaves the list as it is.
                        handler.sendEmptyMessage(0);
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseinfo) {
                        LogUtils.i("requestActListByName : " + responseinfo.result);
                        // An empty body is handled as a failure, so the page is rolled back and the
                        // refresh ends.
                        if (responseinfo == null || TextUtils.isEmpty(responseinfo.result))
                        {
                            onFailure();
                        }
                        else
                        {
                            JsonResultActDetailList jsonResultActDetailList = JSON.parseObject(responseinfo.result, JsonResultActDetailList.class);
                            // Only status "1" counts as success. Any other status with a parsed
                            // body shows the server's message and then rolls back like a failure.
                            if (jsonResultActDetailList != null && jsonResultActDetailList.getStatus().equals("1"))
                            {
                                JsonActDetailList mJsonActDetailList = jsonResultActDetailList.getData();
                                if (mJsonActDetailList != null)
                                {
                                    ArrayList<ActDetailInfo> mActList = mJsonActDetailList.getData();
                                    // The server's page number replaces the local one, so the next
                                    // pull-up continues from the page actually returned.
                                    mPage = mJsonActDetailList.getPage();
                                    int Pagecount = mJsonActDetailList.getPagecount();
                                    if (mActList != null && mActList.size() > 0)
                                    {
                                        // An empty page adds nothing but still sends message 1,
                                        // which ends the refresh.
                                        mNewsActs.addAll(mActList);
                                    }
                                    handler.sendEmptyMessage(1);
                                    // At or past the last page (e.g. page 3 of 3), pull-up is
                                    // disabled. Message 1 is queued first so any added rows are
                                    // shown before that.
                                    if (mPage >= Pagecount)
                                    {
                                        handler.sendEmptyMessage(2);
                                    }
                                }
                                else
                                {
                                    // A success reply with no data object is treated as the end of
                                    // the results.
                                    handler.sendEmptyMessage(2);
                                }
                            }
                            else if (jsonResultActDetailList != null)
                            {
                                ToastHelper.makeTextShow(activity, jsonResultActDetailList.getMessage(), 0);
                                onFailure();
                            }
                        }
                        // The loading dialog is dismissed on every path through onSuccess,
                        // including the failure ones.
                        LoadDialog.dismissDialog();
                    }
                });
    }

    /**
     * Initialised as a field, before any request can start, and bound to the Looper of the thread
     * that creates the fragment, so the callback's messages are handled there in the order they
     * were posted.
     */
    public Handler handler = new Handler() {

        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what)
            {
            case 0:
                mPullToRefreshListView.onRefreshComplete();
                break;
            case 1:
                mPullToRefreshListView.onRefreshComplete();
                // On each page the adapter receives both the key and the whole current list, then
                // redraws.
                mAdapter.setSearchKey(searchKey);
                mAdapter.updateData(mNewsActs);
                mAdapter.notifyDataSetChanged();
                break;
            case 2:
                // Message 2 also ends the refresh itself, so it can be sent alone, as for a reply
                // with no data object.
                mPullToRefreshListView.onRefreshComplete();
                ToastHelper.makeTextShow(activity, "已加载完全部数据", 0);
                // PULL_FROM_START keeps pull-down and turns off pull-up.
                mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                break;
            }
        };
    };

}
