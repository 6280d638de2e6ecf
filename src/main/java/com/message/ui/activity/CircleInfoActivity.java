/*
 * Shows one circle's profile as a list header (icon, owner, member count, type, notice, member
 * avatars) above a paged list of the circle's notices. The circle comes from the "Circle_Key"
 * extra, or is fetched by id with a detail request when only "Circle_Id" is passed. The
 * member-avatar and notice-list requests are started in onCreate without waiting for the detail.
 * Notice paging shares page, items, isOnRefresh and isOnLoadMore between pull-to-refresh,
 * load-more, the network callbacks, onPause and mHandler, and its callbacks report their outcome
 * through mHandler messages. Results from child screens feed updated circle or notice data back
 * in, and leaving by the back key or left button returns the current mCircle to the caller.
 */
package com.message.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.joysim.kmsgpublic.R;
import com.pelnodor.BaseApplication;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.util.LogUtils;
import com.message.ui.Chat;
import com.message.ui.XListView.XListView;
import com.message.ui.adapter.NoticeAdapter;
import com.message.ui.constant.ConstantUtil2;
import com.message.ui.models.Circle;
import com.message.ui.models.CircleUser;
import com.message.ui.models.CricleNotice;
import com.message.ui.models.JsonCircle;
import com.message.ui.models.JsonCircleNoticeList;
import com.message.ui.models.JsonResultCircleNotice;
import com.message.ui.models.JsonResultCircleUser;
import com.message.ui.models.JsonResultCircleUserList;
import com.message.ui.models.JsonStatus;
import com.message.ui.utils.ImageLoaderHelper;
import com.message.ui.utils.LoadDialog;
import com.message.ui.utils.PostHelper;
import com.message.ui.utils.RequestHelper;
import com.message.ui.view.Dialog;
import com.message.ui.view.ToastHelper;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class CircleInfoActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener, AbsListView.OnScrollListener {

    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult: 100 for the
     * settings/detail screen, 200 for the member list, 300 for a notice detail.
     */
    public static final int RequestCode_CircleDetail = 100;
    public static final int RequestCode_CircleAndTeamUser = 200;
    public static final int RequestCode_CircleNotice = 300;

    private Button rightButton;
    private ImageView mCircleIcon;
    private TextView mCircleUserName, mCircleSize, mCircleType;
    private Button btnJoin, btnViewMore;
    private TextView mCircleNotice, mNotice;
    private Circle mCircle;
    /**
     * Together these let at most one notice request from refresh or load-more run at a time; both
     * are set before a request and cleared only in onLoad.
     */
    private boolean isOnRefresh, isOnLoadMore;
    private XListView mListView;
    private NoticeAdapter mItemsAdapter;
    /**
     * mLastFirstVisibleItem holds the first visible position seen at the previous scroll-state
     * change, to tell scroll direction; mStatus is the per-circle notice visibility flag read from
     * preferences, where 200 hides the notice.
     */
    private int mLastFirstVisibleItem = 0, mStatus;

    private TextView topbar_title;
    private HttpHandler<String> requestCircleDetailHttpHandler, requestCircleUserHttpHandler, requestCircleNoticeListHttpHandler;

    // 人数page、分页
    private int page = 1, number = 10;
    /**
     * Accumulates every notice page loaded since the last refresh; only onRefresh clears it, and
     * the adapter receives it through updateData.
     */
    private ArrayList<CricleNotice> items = new ArrayList<CricleNotice>();
    private LinearLayout mCircleMemberLayout;
    /**
     * mNoticePage and mNoticePagecount are copied from each successful notice response;
     * person_number is the page size of the avatar request, which always asks for page 1.
     */
    private int mNoticePage, mNoticePagecount, person_number = 5;
    /**
     * Stays 0 when the intent carries neither a circle nor an id, and every request is then sent
     * for id 0.
     */
    private long mCircleId = 0;
    private FrameLayout btnPost, btnEnterRySw;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_circle_info_layout);

        topbar_title = (TextView) findViewById(R.id.topbar_title);
        rightButton = (Button) findViewById(R.id.rightButton);
        rightButton.setBackgroundResource(R.drawable.btn_setting);

        postlayout = findViewById(R.id.postlayout);
        btnPost = (FrameLayout) findViewById(R.id.btn_post);
        btnEnterRySw = (FrameLayout) findViewById(R.id.btn_enter);

        mListView = (XListView) findViewById(R.id.xCircleListView);
        // Load-more starts enabled; the LoadAllable message turns it off and onRefresh turns it
        // back on.
        mListView.setPullLoadEnable(true);
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            // When both extras are present, the id of the Circle object overrides "Circle_Id".
            mCircle = (Circle) bundle.getSerializable("Circle_Key");
            mCircleId = bundle.getLong("Circle_Id", 0);
            if (mCircle != null) {
                mCircleId = mCircle.getId();
            }
        }
        // Inflated without a parent and added as a list header, so the circle info scrolls
        // together with the notices.
        View headerview = getLayoutInflater().inflate(R.layout.widget_circle_headerview, null);
        mCircleIcon = (ImageView) headerview.findViewById(R.id.circle_icon);
        mCircleUserName = (TextView) headerview.findViewById(R.id.circle_username);
        mCircleSize = (TextView) headerview.findViewById(R.id.circle_size);
        mCircleType = (TextView) headerview.findViewById(R.id.circle_type);
        mNotice = (TextView) headerview.findViewById(R.id.notice);
        mCircleNotice = (TextView) headerview.findViewById(R.id.circle_notice);
        btnJoin = (Button) headerview.findViewById(R.id.circle_join);
        mCircleMemberLayout = (LinearLayout) headerview.findViewById(R.id.circle_member_layout);
        btnViewMore = (Button) headerview.findViewById(R.id.btn_view_more);
        mListView.addHeaderView(headerview);

        mItemsAdapter = new NoticeAdapter(this);
        // The adapter gets the belong value before the first notice page arrives; initCircleInfo
        // and mHandler set it again whenever mCircle changes.
        if (mCircle != null && mItemsAdapter != null) {
            mItemsAdapter.setBelong(mCircle.getBelong());
        }
        mListView.setAdapter(mItemsAdapter);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mItemsAdapter != null) {
                    // The adapter is indexed at position - 2, so list positions are offset by two
                    // from items; any change to the header rows added to mListView shifts this
                    // offset.
                    CricleNotice item = (CricleNotice) mItemsAdapter.getItem(position - 2);
                    if (item != null) {
                        Intent intent = new Intent(CircleInfoActivity.this, CircleNoticeDetail.class);
                        intent.putExtra("Notice_Id", item.getId());
                        intent.putExtra("Notice_Belong", mItemsAdapter.getBelong());
                        // The notice screen may return updated comment and praise counts, which
                        // onActivityResult copies into items under RequestCode_CircleNotice.
                        startActivityForResult(intent, RequestCode_CircleNotice);
                        BaseApplication.getInstance().pushInActivity(CircleInfoActivity.this);
                    }
                }
            }
        });
        mListView.setXListViewListener(this);
        mListView.setOnScrollListener(this);

        findViewById(R.id.leftButton).setOnClickListener(this);
        rightButton.setOnClickListener(this);
        btnJoin.setOnClickListener(this);
        btnViewMore.setOnClickListener(this);
        btnPost.setOnClickListener(this);
        btnEnterRySw.setOnClickListener(this);

        // initCircleInfo either renders the extra right away or starts the detail request; the
        // member and notice requests go out at once using mCircleId.
        initCircleInfo();
        requestCircleUser(1, person_number);
        requestCircleNoticeList(page, number);
    }

    /**
     * With no circle yet, only the detail request is sent; its success handler stores a non-null
     * circle and calls back here, so the second call always takes the rendering branch.
     */
    private void initCircleInfo() {
        if (mCircle != null) {
            topbar_title.setText(mCircle.getName());
            ImageLoader.getInstance().displayImage(mCircle.getIcon(), mCircleIcon, ImageLoaderHelper.getDisplayImageOptions(R.drawable.ic_default_circle));
            mCircleUserName.setText(mCircle.getUsername());
            mCircleSize.setText(String.valueOf(mCircle.getPersum()) + "人");
            if (mItemsAdapter != null) {
                mItemsAdapter.setBelong(mCircle.getBelong());
            }
            mCircleNotice.setText(mCircle.getNotice());
            // 100: notice shown, 200: notice hidden
            mStatus = BaseApplication.getInstance().getSharedPreferences().getInt("Circle_NoticeShow_" + mCircle.getId(), 100);
            if (mStatus == 200) {
                mCircleNotice.setVisibility(View.GONE);
                mNotice.setVisibility(View.GONE);
            } else {
                mCircleNotice.setVisibility(View.VISIBLE);
                mNotice.setVisibility(View.VISIBLE);
            }

            // Belong value 3 is the case that offers the join button and hides the settings
            // button, and it also stops the bottom post bar from being shown.
            if (mCircle.getBelong() == 3) {
                isShowPostlayout = false;
                rightButton.setVisibility(View.INVISIBLE);
                btnJoin.setVisibility(View.VISIBLE);
            } else {
                isShowPostlayout = true;
                rightButton.setVisibility(View.VISIBLE);
                btnJoin.setVisibility(View.GONE);
            }

            // Falls back to name index 0 when the type matches no id; the two arrays are read as
            // parallel, so a type equal to Circle_Ids[2] shows Circle_Names[2].
            mCircleType.setText(ConstantUtil2.Circle_Names[0]);
            for (int i = 0; i < ConstantUtil2.Circle_Ids.length; i++) {
                if (mCircle.getType() == ConstantUtil2.Circle_Ids[i]) {
                    mCircleType.setText(ConstantUtil2.Circle_Names[i]);
                    break;
                }
            }

            // Because showhideBar checks isShowPostlayout, this call hides the bar for belong 3
            // and shows it otherwise.
            showhideBar(true);
        } else {
            requestCircleDetail();
        }
    }

    /**
     * Reloads the avatar row and the circle detail (member count and so on) but leaves the notice
     * list and its page untouched; the detail request brings up the loading dialog.
     */
    private void onRefreshItem() {
        // 刷新成员列表
        requestCircleUser(1, person_number);
        // 刷新圈子详情（成员数量等）
        requestCircleDetail();
    }

    /**
     * Rebuilds the avatar row from scratch, so a null or empty list leaves it empty. Each avatar
     * is a square default_imagesize40 view with a padding10 right margin, and tapping it opens the
     * track screen by action string with the member's owner id. Long.parseLong throws if that id
     * is not numeric.
     */
    private void addHeaderImageView(final ArrayList<CircleUser> circleUserList) {
        LogUtils.i("addHeaderImageView");
        // 清除所有
        mCircleMemberLayout.removeAllViews();
        for (int i = 0; circleUserList != null && i < circleUserList.size(); i++) {
            ImageView headImageView = new ImageView(getApplicationContext());
            headImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(
                    (int) getResources().getDimension(R.dimen.default_imagesize40),
                    (int) getResources().getDimension(R.dimen.default_imagesize40));
            rowParams.setMargins(0, 5, (int) getResources().getDimension(R.dimen.padding10), 5);
            headImageView.setLayoutParams(rowParams);
            ImageLoader.getInstance().displayImage(circleUserList.get(i).getIcon(), headImageView, BaseApplication.getInstance().getDisplayImageOptions());
            // A final copy of the index is needed because the anonymous click listener can only
            // capture final locals.
            final int finalId = i;
            headImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CircleUser circleUser = circleUserList.get(finalId);
                    if (circleUser != null) {
                        Intent intent = new Intent("android.intent.action.ActTrackActivity");// 跳转到足迹
                        intent.putExtra("id", Long.parseLong(circleUser.getOwnerid()));
                        startActivity(intent);
                        BaseApplication.getInstance().pushInActivity(CircleInfoActivity.this);
                    }
                }
            });
            mCircleMemberLayout.addView(headImageView);
        }
    }

    private void requestCircleDetail() {
        // The handler is kept so onPause can cancel the request; the loading dialog opens in
        // onStart and is closed on both failure and success.
        requestCircleDetailHttpHandler = RequestHelper.getInstance().getCircleDetail(BaseApplication.getUserId_2(), BaseApplication.getInstance().getSessionKey(), mCircleId, new RequestCallBack<String>() {

            @Override
            public void onStart() {
                super.onStart();
                LoadDialog.showDialog(CircleInfoActivity.this, "正在加载...");
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                LoadDialog.dismissDialog();
                LogUtils.i("ExceptionCode : " + error.getExceptionCode() + "; msg : " + msg);
                // On network failure the user can retry, which starts a fresh detail request, or
                // cancel, which closes the screen.
                Dialog.showSelectDialog(CircleInfoActivity.this, "圈子详情加载失败,确定刷新?", new Dialog.DialogClickListener() {
                    @Override
                    public void confirm() {
                        requestCircleDetail();
                    }

                    @Override
                    public void cancel() {
                        finish();
                        BaseApplication.getInstance().pushOutActivity(CircleInfoActivity.this);
                    }
                });
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                LogUtils.i(responseInfo.result);
                if (responseInfo != null && !TextUtils.isEmpty(responseInfo.result)) {
                    JsonCircle jsonCircle = JSON.parseObject(responseInfo.result, JsonCircle.class);
                    // Status "1" with data replaces mCircle and re-renders the header. Status "2"
                    // shows the server message, and confirming it deletes the locally stored
                    // Circle with this id and closes the screen. Any other status only closes the
                    // loading dialog.
                    if (jsonCircle != null && jsonCircle.getStatus().equals("1")) {
                        Circle mJsonCircle = jsonCircle.getData();
                        if (mJsonCircle != null) {
                            mCircle = mJsonCircle;
                            initCircleInfo();
                        }
                    } else if (jsonCircle != null && jsonCircle.getStatus().equals("2")) {
                        Dialog.showRadioDialog(CircleInfoActivity.this, jsonCircle.getMessage(), new Dialog.DialogClickListener() {
                            @Override
                            public void confirm() {
                                try {
                                    // The lookup is by the "id" column; a DbException is only
                                    // printed, and the screen still closes.
                                    Circle mDBCircle = (Circle) BaseApplication.getDataBaseUtils().findFirst(Selector.from(Circle.class).where("id", "=", mCircleId));
                                    if (mDBCircle != null) {
                                        BaseApplication.getDataBaseUtils().delete(mDBCircle);
                                    }
                                } catch (DbException e) {
                                    e.printStackTrace();
                                }
                                finish();
                                BaseApplication.getInstance().pushOutActivity(CircleInfoActivity.this);
                            }

                            @Override
                            public void cancel() {
                            }
                        });
                    }
                }
                LoadDialog.dismissDialog();
            }
        });
    }

    /**
     * Only a status "1" response with data updates the avatar row; failures are only logged, so
     * the row keeps what it showed before.
     */
    private void requestCircleUser(int page, int number) {
        requestCircleUserHttpHandler = RequestHelper.getInstance().getCircleUser(BaseApplication.getUserId_2(), BaseApplication.getInstance().getSessionKey(), mCircleId, page, number,
                new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException error, String msg) {
                        LogUtils.i("ExceptionCode : " + error.getExceptionCode() + "; msg : " + msg);
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        LogUtils.i(responseInfo.result);
                        if (responseInfo != null && !TextUtils.isEmpty(responseInfo.result)) {
                            JsonResultCircleUser jsonResultCircleUser = JSON.parseObject(responseInfo.result, JsonResultCircleUser.class);
                            if (jsonResultCircleUser != null && jsonResultCircleUser.getStatus().equals("1")) {
                                JsonResultCircleUserList jsonCircleUserList = jsonResultCircleUser.getData();
                                if (jsonCircleUserList != null) {
                                    ArrayList<CircleUser> mCircleUserList = jsonCircleUserList.getData();
                                    addHeaderImageView(mCircleUserList);
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Appends one page of notices to items and reports the result to mHandler. On every failure
     * path the shared page is stepped back to pageNotice - 1 so the next load-more asks for the
     * same page again. For example, a failed load of page 3 leaves page at 2, and the next
     * onLoadMore asks for 3 again; a failed page 1 leaves page at 1.
     */
    private void requestCircleNoticeList(final int pageNotice, int numberNotice) {
        requestCircleNoticeListHttpHandler = RequestHelper.getInstance().getCircleNoticeList(BaseApplication.getUserId_2(), BaseApplication.getInstance().getSessionKey(), mCircleId, pageNotice, numberNotice, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException error, String msg) {
                LogUtils.i("ExceptionCode : " + error.getExceptionCode() + "; msg : " + msg);
                if (pageNotice > 1) {
                    page = pageNotice - 1;
                }
                mHandler.sendEmptyMessage(LoadFailed);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                LogUtils.i(responseInfo.result);
                if (responseInfo != null && !TextUtils.isEmpty(responseInfo.result)) {
                    JsonResultCircleNotice jsonResultCircleNotice = JSON.parseObject(responseInfo.result, JsonResultCircleNotice.class);
                    if (jsonResultCircleNotice != null && jsonResultCircleNotice.getStatus().equals("1")) {
                        JsonCircleNoticeList jsonCircleNoticeList = jsonResultCircleNotice.getData();
                        if (jsonCircleNoticeList != null) {
                            ArrayList<CricleNotice> mCricleNoticeList = jsonCircleNoticeList.getData();
                            if (mCricleNoticeList != null && mCricleNoticeList.size() > 0) {
                                // A successful but empty page adds nothing, yet the page numbers
                                // below are still read and a success message is still sent.
                                items.addAll(mCricleNoticeList);
                            }
                            mNoticePage = jsonCircleNoticeList.getPage();
                            mNoticePagecount = jsonCircleNoticeList.getPagecount();
                            // Reaching the last page sends LoadAllable, which turns off load-more;
                            // with page 3 of pagecount 3, no further pages are requested.
                            if (mNoticePage >= mNoticePagecount) {
                                mHandler.sendEmptyMessage(LoadAllable);
                            } else {
                                mHandler.sendEmptyMessage(LoadSuccess);
                            }
                        } else {
                            if (pageNotice > 1) {
                                page = pageNotice - 1;
                            }
                            mHandler.sendEmptyMessage(LoadFailed);
                        }
                    } else {
                        if (pageNotice > 1) {
                            page = pageNotice - 1;
                        }
                        mHandler.sendEmptyMessage(LoadFailed);
                    }
                } else {
                    if (pageNotice > 1) {
                        page = pageNotice - 1;
                    }
                    mHandler.sendEmptyMessage(LoadFailed);
                }
            }
        });
    }

    /**
     * On status "1" the join button is swapped for the settings button, and the members and detail
     * are reloaded; the new detail runs through initCircleInfo, which recomputes the post-bar flag
     * from the returned belong value. Any other status only shows the server message.
     */
    private void requestUserAddCircle() {
        RequestHelper.getInstance().userAddCircle(BaseApplication.getUserId_2(), BaseApplication.getInstance().getSessionKey(), mCircleId, new RequestCallBack<String>() {

            @Override
            public void onStart() {
                super.onStart();
                LoadDialog.showDialog(CircleInfoActivity.this, "正在提交...");
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                LogUtils.i("ExceptionCode : " + error.getExceptionCode() + "; msg : " + msg);
                LoadDialog.dismissDialog();
                ToastHelper.makeTextShow(CircleInfoActivity.this, "操作失败，请重试...", 0);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                LogUtils.i(responseInfo.result);
                LoadDialog.dismissDialog();
                if (responseInfo != null && !TextUtils.isEmpty(responseInfo.result)) {
                    JsonStatus jsonStatus = JSON.parseObject(responseInfo.result, JsonStatus.class);
                    if (jsonStatus != null && jsonStatus.getStatus().equals("1")) {
                        ToastHelper.makeTextShow(CircleInfoActivity.this, jsonStatus.getMessage(), 0);
                        btnJoin.setVisibility(View.GONE);
                        rightButton.setVisibility(View.VISIBLE);
                        // 刷新数据
                        onRefreshItem();
                    } else {
                        ToastHelper.makeTextShow(CircleInfoActivity.this, jsonStatus.getMessage(), 0);
                    }
                }
            }
        });
    }

    /**
     * The left button returns mCircle as the result, just like the back key. The post and chat
     * buttons do nothing while mCircle is null.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.leftButton) {
            Intent intent = new Intent();
            intent.putExtra("Circle_Key", mCircle);
            setResult(RESULT_OK, intent);
            finish();
            BaseApplication.getInstance().pushOutActivity(this);
        } else if (id == R.id.rightButton) {
            Intent intent = new Intent(CircleInfoActivity.this, CircleDetailActivity.class);
            intent.putExtra("Circle_Key", mCircle);
            startActivityForResult(intent, RequestCode_CircleDetail);
            BaseApplication.getInstance().pushInActivity(this);
        } else if (id == R.id.circle_join) {
            Dialog.showSelectDialog(this, "确定加入该圈子？加入后将收到该圈子的所有信息", new Dialog.DialogClickListener() {
                @Override
                public void confirm() {
                    requestUserAddCircle();
                }

                @Override
                public void cancel() {
                }
            });
        } else if (id == R.id.btn_view_more) {
            Intent intent = new Intent(this, MemberListActivity.class);
            intent.putExtra("Circle_Key", mCircle);
            // Index 2 is passed to the member list as "MemberList_Index"; a RESULT_OK return
            // reloads the avatars and detail.
            intent.putExtra("MemberList_Index", 2);
            startActivityForResult(intent, RequestCode_CircleAndTeamUser);
            BaseApplication.getInstance().pushInActivity(this);
        } else if (id == R.id.btn_post && mCircle != null) {
            PostHelper.openPostDialog(CircleInfoActivity.this, String.valueOf(mCircle.getId()), 0);
        } else if (id == R.id.btn_enter && mCircle != null) {
            LogUtils.i("进入群聊groupId : " + mCircle.getGroupid());
            Intent intent = new Intent(this, Chat.class);
            // The group id is narrowed to int before being passed to the chat screen.
            intent.putExtra("groupId", (int) mCircle.getGroupid());
            intent.putExtra("userName", mCircle.getName());
            startActivity(intent);
            BaseApplication.getInstance().pushInActivity(this);
        }
    }

    /**
     * Cancels any request still open so its callback does not update the screen in the background.
     * For the notice request, a pending load-more also rolls page back by one, and onLoad clears
     * the busy flags so the list can start a new request after resume.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (requestCircleDetailHttpHandler != null && !requestCircleDetailHttpHandler.isCancelled()) {
            requestCircleDetailHttpHandler.cancel();
        }
        if (requestCircleUserHttpHandler != null && !requestCircleUserHttpHandler.isCancelled()) {
            requestCircleUserHttpHandler.cancel();
        }
        if (requestCircleNoticeListHttpHandler != null && !requestCircleNoticeListHttpHandler.isCancelled()) {
            requestCircleNoticeListHttpHandler.cancel();
            if (isOnLoadMore && page > 1) {
                page--;
            }
            onLoad();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back press is handled (repeat count 0); it returns mCircle and closes the
        // screen like the left button, and every other key is left unhandled.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            Intent intent = new Intent();
            intent.putExtra("Circle_Key", mCircle);
            setResult(RESULT_OK, intent);
            finish();
            BaseApplication.getInstance().pushOutActivity(this);
            return true;
        } else {
            return false;
        }
    }

    // 下拉刷新
    @Override
    public void onRefresh() {
        // Ignored while any notice load is running. Otherwise it restarts at page 1, empties items
        // before the request, and re-enables load-more that a previous LoadAllable turned off.
        if (!isOnRefresh && !isOnLoadMore) {
            isOnRefresh = true;
            mListView.setPullLoadEnable(true);
            page = 1;
            items.clear();
            requestCircleNoticeList(page, number);
        }
    }

    /**
     * The one place both busy flags are cleared; it runs from every mHandler outcome and from
     * onPause, and ends both list indicators.
     */
    private void onLoad() {
        mListView.stopRefresh();
        mListView.stopLoadMore();
        mListView.setRefreshTime("刚刚");
        isOnRefresh = false;
        isOnLoadMore = false;
    }

    @Override
    public void onLoadMore() {
        if (!isOnRefresh && !isOnLoadMore) {
            isOnLoadMore = true;
            page++;
            requestCircleNoticeList(page, number);
        }
    }

    // 显示或隐藏 按钮
    private boolean mIsScrollingUp = false, isShowPostlayout = true;

    private View postlayout;

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Direction comes from the first visible position at each state change: going from 4 to 7
        // counts as scrolling down and hides the bar at idle, while 7 to 4 shows it again. An
        // unchanged position keeps the previous direction.
        if (view.getId() == mListView.getId()) {
            final int currentFirstVisibleItem = mListView.getFirstVisiblePosition();
            if (currentFirstVisibleItem > mLastFirstVisibleItem) {
                mIsScrollingUp = false;
            } else if (currentFirstVisibleItem < mLastFirstVisibleItem) {
                mIsScrollingUp = true;
            }
            mLastFirstVisibleItem = currentFirstVisibleItem;
        }
        // The bar is toggled only when scrolling stops, not on each intermediate state.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {// 停下的时候
            if (mIsScrollingUp) {
                showhideBar(true);
            } else if (!mIsScrollingUp) {
                showhideBar(false);
            }
        }
        LogUtils.e("scrollState : " + scrollState + "; mIsScrollingUp :" + mIsScrollingUp);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    /**
     * Animates only when the visibility really changes, so repeated calls do not replay the
     * animation; when isShowPostlayout is false, every call goes to the hide branch.
     */
    private void showhideBar(final boolean isShow) {
        if (isShow && isShowPostlayout) {// "显示bar"
            if (postlayout != null && postlayout.getVisibility() != View.VISIBLE) {
                postlayout.startAnimation(AnimationUtils.loadAnimation(this, R.anim.from_bottom_in));
                postlayout.setVisibility(View.VISIBLE);
            }
        } else {// 隐藏bar
            if (postlayout != null && postlayout.getVisibility() == View.VISIBLE) {
                postlayout.startAnimation(AnimationUtils.loadAnimation(this, R.anim.from_bottom_out));
                postlayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A RESULT_OK for request code 10 reloads the notice list from page 1.
        if (resultCode == RESULT_OK && requestCode == 10) {
            onRefresh();
        } else if (resultCode == RESULT_OK && requestCode == RequestCode_CircleAndTeamUser) {
            onRefreshItem();
        } else if (resultCode == RESULT_OK && requestCode == RequestCode_CircleDetail) {
            if (data != null) {
                // The detail screen returns its possibly edited circle. If the belong value is not
                // 3, the header is re-rendered from it; otherwise members and detail are reloaded
                // from the server.
                mCircle = (Circle) data.getExtras().getSerializable("Circle_Key");
                if (mCircle != null && mCircle.getBelong() != 3) {
                    initCircleInfo();
                } else {
                    onRefreshItem();
                }
            }
        } else if (resultCode == RESULT_OK && requestCode == RequestCode_CircleNotice) {
            if (data != null) {
                // The returned notice is matched by id and only its comment count, praise flag and
                // praise count are copied over, so no page has to be reloaded; the adapter is
                // refreshed even when no item matched.
                CricleNotice mCricleNotice = (CricleNotice) data.getExtras().getSerializable("Notice_Key");
                if (mCricleNotice != null && items != null) {
                    for (CricleNotice cricleNotice : items) {
                        if (mCricleNotice.getId() == cricleNotice.getId()) {
                            cricleNotice.setCommsum(mCricleNotice.getCommsum());
                            cricleNotice.setFlagpraise(mCricleNotice.getFlagpraise());
                            cricleNotice.setPraisesum(mCricleNotice.getPraisesum());
                            break;
                        }
                    }
                    if (mItemsAdapter != null) {
                        mItemsAdapter.updateData(items);
                        mItemsAdapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    /**
     * What the notice-list callbacks send to mHandler: failure, a page loaded with more remaining,
     * or the last page loaded.
     */
    private static final int LoadFailed = 0x0;// 加载失败
    private static final int LoadSuccess = 0x1;// 加载成功
    private static final int LoadAllable = 0x2;// 加载完成

    /**
     * The no-argument Handler binds to the looper of the thread that creates the activity, so
     * messages from the request callbacks are handled there. Each message ends the loading state;
     * the two success cases also re-apply the belong value and push the whole items list into the
     * adapter.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case LoadFailed:
                onLoad();
                break;
            case LoadSuccess:
                onLoad();
                if (mCircle != null) {
                    mItemsAdapter.setBelong(mCircle.getBelong());
                }
                mItemsAdapter.updateData(items);
                mItemsAdapter.notifyDataSetChanged();
                break;
            case LoadAllable:
                onLoad();
                if (mCircle != null) {
                    mItemsAdapter.setBelong(mCircle.getBelong());
                }
                mItemsAdapter.updateData(items);
                mItemsAdapter.notifyDataSetChanged();
                // 加载完了 禁用加载更多功能
                mListView.setPullLoadEnable(false);
                break;
            default:
                break;
            }
        }
    };
}
