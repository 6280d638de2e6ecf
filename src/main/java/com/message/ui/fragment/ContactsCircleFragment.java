/*
 * Shows the user's department (a Team) and two lists of circles, those the user owns and those the
 * user joined, in one sticky-header list backed by ContactCircleAdapter. onStart fills the list at
 * once from the local database. Every onResume then starts three separate HTTP requests. Each
 * success callback merges the server data into the database, re-reads it and pushes the result to
 * the adapter. mTeam, mMyCreateCircleList and mMyJoinCircleList hold the unfiltered data: the
 * loads write them and the search box reads them to build filtered lists for the adapter. The
 * usual lifecycle order matters: onViewCreated finds the list before onActivityCreated configures
 * it and creates mAdapter, and both happen before onStart and onResume use the adapter.
 */
package com.message.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.joysim.kmsgpublic.R;
import com.pelnodor.BaseApplication;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.util.LogUtils;
import com.message.ui.activity.CircleInfoActivity;
import com.message.ui.activity.CreateCircleActivity;
import com.message.ui.activity.MyTeamActivity;
import com.message.ui.adapter.ContactCircleAdapter;
import com.message.ui.models.Circle;
import com.message.ui.models.JsonResultCircle;
import com.message.ui.models.JsonResultTeam;
import com.message.ui.models.Team;
import com.message.ui.utils.CharacterParser;
import com.message.ui.utils.LoadDialog;
import com.message.ui.utils.RequestHelper;
import com.message.ui.utils.UIUtils;
import com.message.ui.view.ClearEditText;
import com.message.ui.view.stickylistheaders.StickyListHeadersListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Registers itself on the list as the item-click, sticky-header-changed and sticky-header-offset
 * listener. Item clicks open the team or circle screens, and the header callbacks fade the sticky
 * header.
 */
public class ContactsCircleFragment extends BaseFragment implements AdapterView.OnItemClickListener,
        StickyListHeadersListView.OnHeaderClickListener,
        StickyListHeadersListView.OnStickyHeaderChangedListener,
        StickyListHeadersListView.OnStickyHeaderOffsetChangedListener {

    /**
     * Set in onAttach and used for the adapter, the loading dialog and pushInActivity, so it is
     * only valid while the fragment is attached.
     */
    private Activity mActivity = null;

    private StickyListHeadersListView stickyList;
    private ContactCircleAdapter mAdapter;
    private ClearEditText searchEditText;

    // 圈组

    private List<Circle> mMyCreateCircleList; // 我创建的圈组
    /**
     * Both lists come from the same Circle table, split by ownerid: rows equal to the current user
     * id are "created" and all others are "joined". For example, with user id 12, a circle with
     * ownerid 12 goes to the first list and one with ownerid 30 to the second. These fields are
     * never filtered in place, so clearing the search box can restore them.
     */
    private List<Circle> mMyJoinCircleList; // 我加入的圈组

    private Button createCircleButton; // 创建新圈组
    private Button addCircleButton; // 添加新圈组


    // 部门

    private Team mTeam;

    /**
     * 当Fragment与Activity发生关联时调用。
     */
    public void onAttach(Activity activity) {
        // Keeps the host activity for later use, because the adapter and dialogs are created from
        // it.
        super.onAttach(activity);
        mActivity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtils.d("onCreateView");
        // attachToRoot is false because the fragment machinery attaches the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_contacts_circle_layout, container, false);

        return view;
    }

    /*
     * 在Fragment的View创建后调用,获取列表控件。
     */
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must run before onActivityCreated, which sets the adapter and listeners on this list.
        stickyList = (StickyListHeadersListView) view.findViewById(R.id.friend_list);
    }

    /**
     * 刷新圈组列表
     */
    private void onRefresh(boolean isShowLoadDialog) {
        // Nothing is requested unless the user id is positive, so the list keeps whatever onStart
        // read from the database. The three requests are independent and may finish in any order.
        // Each one updates only its own section and then calls restore.
        if (BaseApplication.getUserId_2() > 0) {
            requestMyDept(isShowLoadDialog);
            requestMyCreateCircle(isShowLoadDialog);
            requestMyJoinCircle(isShowLoadDialog);
        }
    }

    /*
     * 当与此片段相关联的Activity的onCreate方法已返回时调用
     */
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        LogUtils.d("onActivityCreated");

        // getView is non-null here because onCreateView returned the inflated layout.
        View emptyView = getView().findViewById(R.id.circlelist_emptyview);
        createCircleButton = (Button) getView().findViewById(R.id.btn_create_circle);
        // The underline flag is added to the paint's existing flags.
        createCircleButton.getPaint().setFlags(createCircleButton.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG); // 下划线
        addCircleButton = (Button) getView().findViewById(R.id.btn_add_circle);
        addCircleButton.getPaint().setFlags(addCircleButton.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG); // 下划线

        /**
         * 创建新的群组
         */
        createCircleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), CreateCircleActivity.class); // 创建新的群组
                startActivity(intent);
                BaseApplication.getInstance().pushInActivity(getActivity());
            }
        });

        /**
         * 添加新的群组
         */
        addCircleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Implicit intent resolved only by this action string. If no activity in the app
                // declares it, startActivity throws ActivityNotFoundException.
                Intent NewsCircleIntent = new Intent("android.intent.action.NewsCircleActivity"); // 添加群组
                startActivity(NewsCircleIntent);
                BaseApplication.getInstance().pushInActivity(getActivity());
            }
        });

        // The list shows this view whenever the adapter reports zero items, for example before any
        // data loads.
        stickyList.setEmptyView(emptyView); // 列表为空时显示

        // The adapter starts empty. onStart fills it from the database and the requests refresh
        // it.
        mAdapter = new ContactCircleAdapter(mActivity);
        stickyList.setOnItemClickListener(this);
        stickyList.setOnStickyHeaderChangedListener(this);
        stickyList.setOnStickyHeaderOffsetChangedListener(this);
        // Rows are drawn under the sticky header. Together with the -20 top offset, this lets the
        // header slide partly off the top.
        stickyList.setDrawingListUnderStickyHeader(true);
        stickyList.setAreHeadersSticky(true);
        stickyList.setAdapter(mAdapter);
        stickyList.setStickyHeaderTopOffset(-20); // 粘性Header向上偏移20px
        // With pauseOnScroll false and pauseOnFling true, images keep loading during a slow scroll
        // and pause only during a fling.
        stickyList.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), false, true));
        mAdapter.setSearchEditText(getView().findViewById(R.id.contacts_search_layout));
        searchEditText = (ClearEditText) getView().findViewById(R.id.contacts_search_edittext);
        // Filtering runs synchronously on every text change. The text is lowercased here because
        // filterData compares it with lowercased names. Empty text restores the full lists.
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                LogUtils.i(s.toString());
                search(s.toString().toLowerCase());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * 我的部门
     */
    private void requestMyDept(final boolean isShowLoadDialog) {
        // Asks for the user's department. The body is parsed as JsonResultTeam, and only status
        // "1" counts as success. A null status makes equals throw, and the outer catch then leaves
        // the screen unchanged. The team is merged into the database, then stored in mTeam and
        // given to the adapter.
        RequestHelper.getInstance().getMyDept(BaseApplication.getUserId_2(),
                BaseApplication.getInstance().getSessionKey(), new RequestCallBack<String>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        // The only caller in this class, onResume, passes false, so these loads
                        // show no dialog from here.
                        if (isShowLoadDialog) {
                            LoadDialog.showDialog(mActivity, "正在加载...");
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        LogUtils.i("ExceptionCode : " + error.getExceptionCode() + "; msg : " + msg);
                        // The dialog is dismissed on failure as well, so a network error does not
                        // leave it on screen.
                        LoadDialog.dismissDialog();
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        LogUtils.i(responseInfo.result);
                        if (responseInfo != null && !TextUtils.isEmpty(responseInfo.result)) {
                            try {
                                JsonResultTeam jsonResultTeam = JSON.parseObject(responseInfo.result,
                                        JsonResultTeam.class);
                                if (jsonResultTeam != null && jsonResultTeam.getStatus().equals("1")) {
                                    Team team = jsonResultTeam.getData();
                                    // A success with no team leaves the previously shown team and
                                    // the database untouched.
                                    if (team == null) {
                                        LoadDialog.dismissDialog();
                                        return;
                                    }
                                    try {
                                        // 数据库操作
                                        if (BaseApplication.getDataBaseUtils().count(Team.class) == 0) {
                                            BaseApplication.getDataBaseUtils().saveOrUpdate(team);
                                        } else {
                                            // Looks up the cached row with the same server id.
                                            // Copying its local _id makes saveOrUpdate update that
                                            // row instead of inserting a new one.
                                            Team mDBTeam = (Team) BaseApplication.getDataBaseUtils().findFirst(
                                                    Selector.from(Team.class)
                                                            .where("id", "=", team.getId()));
                                            if (mDBTeam != null) {
                                                team.set_id(mDBTeam.get_id());
                                            } else {
                                                // A team with a different server id replaces the
                                                // cached one. For example, if the database holds
                                                // team 7 and the server returns team 9, all Team
                                                // rows are deleted and team 9 is saved. This leaves
                                                // at most one Team row, which is what onStart's
                                                // findFirst relies on.
                                                BaseApplication.getDataBaseUtils().delete(Team.class);
                                            }
                                            BaseApplication.getDataBaseUtils().saveOrUpdate(team);
                                        }
                                        // mTeam is updated so that later searches filter the new
                                        // team.
                                        mTeam = team;
                                        mAdapter.updateTeam(team);
                                        mAdapter.restore();
                                    } catch (DbException e) {
                                        e.printStackTrace();
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // Reached after every success path, including parse and database errors,
                        // which are only printed.
                        LoadDialog.dismissDialog();
                    }
                });
    }

    /**
     * 我创建的圈组
     */
    private void requestMyCreateCircle(final boolean isShowLoadDialog) {
        // Asks for circles the user created and merges them into the shared Circle table. If the
        // table is empty, the whole list is saved at once. Otherwise each circle is matched by
        // server id and saved, reusing the local _id when found. Rows the server no longer returns
        // are not removed here. An empty or missing list leaves both the database and the adapter
        // unchanged.
        RequestHelper.getInstance().getMyCreateCircle(BaseApplication.getUserId_2(),
                BaseApplication.getInstance().getSessionKey(), new RequestCallBack<String>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        if (isShowLoadDialog) {
                            LoadDialog.showDialog(mActivity, "正在加载...");
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        LogUtils.i("ExceptionCode : " + error.getExceptionCode() + "; msg : " + msg);
                        LoadDialog.dismissDialog();
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        LogUtils.i(responseInfo.result);
                        if (responseInfo != null && !TextUtils.isEmpty(responseInfo.result)) {
                            try {
                                JsonResultCircle jsonCircleList = JSON.parseObject(responseInfo.result,
                                        JsonResultCircle.class);
                                if (jsonCircleList != null && jsonCircleList.getStatus().equals("1")) {
                                    ArrayList<Circle> mCircleList = jsonCircleList.getData();
                                    if (mCircleList != null && mCircleList.size() > 0) {
                                        try {
                                            // 数据库操作
                                            if (BaseApplication.getDataBaseUtils().count(Circle.class) == 0) {
                                                BaseApplication.getDataBaseUtils().saveBindingIdAll(mCircleList);
                                            } else {

                                                for (Circle circle : mCircleList) {
                                                    Circle mDBCircle = (Circle) BaseApplication.getDataBaseUtils()
                                                            .findFirst(
                                                                    Selector.from(Circle.class).where("id", "=",
                                                                            circle.getId()));
                                                    if (mDBCircle != null) {
                                                        circle.set_id(mDBCircle.get_id());
                                                    }
                                                    BaseApplication.getDataBaseUtils().saveOrUpdate(circle);
                                                }
                                            }
                                            if (mCircleList != null || mCircleList != null) {
                                                // The section is rebuilt from the database, not from
                                                // the response, so it also includes rows saved by
                                                // the joined-circle request whenever their ownerid
                                                // equals the user id.
                                                mMyCreateCircleList = BaseApplication.getDataBaseUtils()
                                                        .findAll(
                                                                Selector.from(Circle.class).where("ownerid", "=",
                                                                        BaseApplication.getUserId_2()));
                                                // 更新数据
                                                mAdapter.updateMyCreateCircleList(mMyCreateCircleList);
                                                mAdapter.restore();
                                            }

                                        } catch (DbException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        LoadDialog.dismissDialog();
                    }
                });
    }

    /**
     * 我加入的圈组
     */
    private void requestMyJoinCircle(final boolean isShowLoadDialog) {
        // Uses the same merge as requestMyCreateCircle on the same Circle table, but rebuilds the
        // joined section with ownerid != user id. Because both requests write one table and split
        // it by owner, a circle always lands in the section matching its ownerid, whichever
        // request saved it.
        RequestHelper.getInstance().getMyJoinCircle(BaseApplication.getUserId_2(),
                BaseApplication.getInstance().getSessionKey(), new RequestCallBack<String>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        if (isShowLoadDialog) {
                            LoadDialog.showDialog(mActivity, "正在加载...");
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        LogUtils.i("ExceptionCode : " + error.getExceptionCode() + "; msg : " + msg);
                        LoadDialog.dismissDialog();
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        LogUtils.i(responseInfo.result);
                        if (responseInfo != null && !TextUtils.isEmpty(responseInfo.result)) {
                            try {
                                JsonResultCircle jsonCircleList = JSON.parseObject(responseInfo.result,
                                        JsonResultCircle.class);
                                if (jsonCircleList.getStatus().equals("1")) {
                                    ArrayList<Circle> mCircleList = jsonCircleList.getData();
                                    if (mCircleList != null && mCircleList.size() > 0) {
                                        try {
                                            // 数据库操作
                                            if (BaseApplication.getDataBaseUtils().count(Circle.class) == 0) {
                                                BaseApplication.getDataBaseUtils().saveBindingIdAll(mCircleList);
                                            } else {

                                                for (Circle circle : mCircleList) {
                                                    Circle mDBCircle = (Circle) BaseApplication.getDataBaseUtils()
                                                            .findFirst(
                                                                    Selector.from(Circle.class).where("id", "=",
                                                                            circle.getId()));
                                                    if (mDBCircle != null) {
                                                        circle.set_id(mDBCircle.get_id());
                                                    }
                                                    BaseApplication.getDataBaseUtils().saveOrUpdate(circle);
                                                }
                                            }
                                            if (mCircleList != null || mCircleList != null) {
                                                // Re-queries every circle not owned by the current
                                                // user, including ones written by the created-circle
                                                // request.
                                                mMyJoinCircleList = BaseApplication.getDataBaseUtils().findAll(
                                                        Selector.from(Circle.class).where("ownerid", "!=",
                                                                BaseApplication.getUserId_2()));
                                                // 更新数据
                                                mAdapter.updateJoinCircleList(mMyJoinCircleList);
                                                mAdapter.restore();
                                            }

                                        } catch (DbException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        LoadDialog.dismissDialog();
                    }
                });
    }

    /*
     * 当Fragment对用户可见时调用
     */
    public void onStart() {
        // Shows the cached database content right away, before onResume starts the network
        // refresh. If the database throws, the adapter keeps what it had.
        super.onStart();
        LogUtils.e("onStart");

        try {
            mTeam = (Team) BaseApplication.getDataBaseUtils().findFirst(Selector.from(Team.class));
            mMyJoinCircleList = BaseApplication.getDataBaseUtils().findAll(
                    Selector.from(Circle.class).where("ownerid", "!=", BaseApplication.getUserId_2()));
            mMyCreateCircleList = BaseApplication.getDataBaseUtils().findAll(
                    Selector.from(Circle.class).where("ownerid", "=", BaseApplication.getUserId_2()));
            // 更新数据
            mAdapter.updateTeam(mTeam);
            mAdapter.updateMyCreateCircleList(mMyCreateCircleList);
            mAdapter.updateJoinCircleList(mMyJoinCircleList);
            mAdapter.restore();
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /*
     * 当Fragment对用户可见并可操作时调用
     */
    public void onResume() {
        super.onResume();
        LogUtils.e("onResume");
        // Refreshes from the server each time the fragment resumes, with no loading dialog.
        onRefresh(false);
    }

    /*
     * 点击条目触发 事件
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // The adapter's item at this position is a Team or a Circle. Any other object is ignored.
        Object obj = mAdapter.getItem(position);
        if (obj instanceof Team) {
            LogUtils.e(((Team) obj).getName());
            Intent myTeamIntent = new Intent(getActivity(), MyTeamActivity.class);
            // Passes the whole Team object as an extra, so Team must be Serializable or Parcelable
            // for this putExtra overload to apply.
            myTeamIntent.putExtra("Team_Key", (Team) obj);
            startActivity(myTeamIntent);
            BaseApplication.getInstance().pushInActivity(mActivity);
        } else if (obj instanceof Circle
                && mMyCreateCircleList != null
                && mAdapter.getTeam() != null
                && (position - 1) < mMyCreateCircleList.size()) {
            // Taken when a team is shown and position minus one is below the created-list size.
            // For example, with the team at position 0 and three created circles, positions 1 to 3
            // match. Both Circle branches open CircleInfoActivity with the circle's server id.
            LogUtils.e(((Circle) obj).getName());
            Intent intent = new Intent(getActivity(), CircleInfoActivity.class);
            intent.putExtra("Circle_Id", ((Circle) obj).getId());
            startActivity(intent);
            BaseApplication.getInstance().pushInActivity(mActivity);
        } else if (obj instanceof Circle) { // 我加入的圈组
            LogUtils.e(((Circle) obj).getName());
            Intent intent = new Intent(getActivity(), CircleInfoActivity.class);
            intent.putExtra("Circle_Id", ((Circle) obj).getId());
            startActivity(intent);
            BaseApplication.getInstance().pushInActivity(mActivity);
        }
    }

    @Override
    public void onHeaderClick(StickyListHeadersListView l, View header, int itemPosition, long headerId,
            boolean currentlySticky) {
        // Shows the header id and whether the header was sticky when clicked.
        Toast.makeText(getActivity(),
                "onHeaderClick " + headerId + " currentlySticky ? " + currentlySticky,
                Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onStickyHeaderOffsetChanged(StickyListHeadersListView l, View header, int offset) {
        if (UIUtils.hasHoneycomb()) {
            // The float cast avoids integer division, which would give 0 for any offset smaller
            // than the height. With a height of 60 and an offset of 15, alpha is 1 - 0.25 = 0.75.
            // setAlpha needs API 11, hence the Honeycomb check.
            header.setAlpha(1 - (offset / (float) header.getMeasuredHeight()));
        }
    }

    @Override
    public void onStickyHeaderChanged(StickyListHeadersListView l, View header, int itemPosition, long headerId) {
        if (UIUtils.hasHoneycomb()) {
            // A newly sticky header starts fully opaque, undoing any fade left on the previous
            // one.
            header.setAlpha(1);
        }
    }

    // =======================================================搜索部门和圈组=======================================================

    public void search(String search) {
        // Public entry used by the text watcher. It only delegates to filterData.
        filterData(search);
    }

    /**
     *
     * 根据输入框中的值来过滤数据并更新ListView
     *
     * @param filterStr 过滤关键字
     */
    private void filterData(String filterStr) {
        // With empty text the field list itself is reused, not copied, so the adapter gets the
        // same list object. A null field then stays null.
        List<Circle> filterMyCreateCircleList = new ArrayList<Circle>(); // 我创建的圈组
        if (TextUtils.isEmpty(filterStr)) {
            filterMyCreateCircleList = mMyCreateCircleList;
        } else {
            filterMyCreateCircleList.clear();
            if (mMyCreateCircleList != null) {
                for (Circle sortModel : mMyCreateCircleList) {
                    String name = sortModel.getName();
                    // A circle matches when its lowercased name contains the text, or when getSelling
                    // of the name starts with it. The text was lowercased by the watcher.
                    if (name.toLowerCase().indexOf(filterStr.toString()) != -1
                            || CharacterParser.getInstance().getSelling(name).startsWith(filterStr.toString())) {
                        filterMyCreateCircleList.add(sortModel);
                    }
                }
            }
        }

        // Same matching rule as the created list, applied to the joined circles.
        List<Circle> filterMyJoinCircleList = new ArrayList<Circle>(); // 我加入的圈组
        if (TextUtils.isEmpty(filterStr)) {
            filterMyJoinCircleList = mMyJoinCircleList;
        } else {
            filterMyJoinCircleList.clear();
            if (mMyJoinCircleList != null) {
                for (Circle sortModel : mMyJoinCircleList) {
                    String name = sortModel.getName();
                    if (name.toLowerCase().indexOf(filterStr.toString()) != -1
                            || CharacterParser.getInstance().getSelling(name).startsWith(filterStr.toString())) {
                        filterMyJoinCircleList.add(sortModel);
                    }
                }
            }
        }

        // With empty text the team is always shown again, even if an earlier search had hidden it.
        if (TextUtils.isEmpty(filterStr)) {
            mAdapter.updateTeam(mTeam); // 我的部门
        } else {
            // The team matches only by substring of its lowercased name. No getSelling match is
            // tried, and a non-matching team is hidden by passing null.
            if (mTeam != null && mTeam.getName().toLowerCase().contains(filterStr)) {
                mAdapter.updateTeam(mTeam); // 我的部门
            } else {
                mAdapter.updateTeam(null);
            }
        }

        // Only the adapter receives the filtered lists. The fields keep the full data for the next
        // keystroke. As with every update path in this class, the adapter's restore is called
        // after the new data is set.
        mAdapter.updateMyCreateCircleList(filterMyCreateCircleList); // 我创建的圈组
        mAdapter.updateJoinCircleList(filterMyJoinCircleList); // 我加入的圈组
        mAdapter.search(filterStr);
        mAdapter.restore();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtils.i("onDestroy");
    }
}
