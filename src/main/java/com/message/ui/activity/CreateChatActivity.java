/*
 * Shows the locally stored friends in a sticky-header, letter-indexed list so the user can tick
 * people to open a one-to-one chat, create a group, add members to an existing group, or hand a
 * member list to the chat screen. onCreate reads the launch extras, loads already-present members
 * and all stored friends into the adapter, and refreshes friends from the server when the cached
 * copy is missing or older than an hour. Each list tap toggles an entry in groupUserTxIdMap and a
 * matching avatar in checkLayout. The confirm button then reads that map to choose one of the
 * three outcomes.
 */
package com.message.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.joysim.kmsg.data.KID;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.joysim.kmsgpublic.R;
import com.pelnodor.BaseApplication;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.util.LogUtils;
import com.message.ui.Chat;
import com.message.ui.adapter.CreateChatBaseAdapter;
import com.message.ui.models.Friend;
import com.message.ui.models.Group;
import com.message.ui.models.GroupMember;
import com.message.ui.models.JsonFriend;
import com.message.ui.models.JsonFriendList;
import com.message.ui.models.JsonResultFriendData;
import com.message.ui.models.JsonStatus;
import com.message.ui.pinyin.SortListviewSideBar;
import com.message.ui.utils.CharacterParser;
import com.message.ui.utils.LoadDialog;
import com.message.ui.utils.RequestHelper;
import com.message.ui.utils.TextUtil;
import com.message.ui.view.ClearEditText;
import com.message.ui.view.ToastHelper;
import com.message.ui.view.stickylistheaders.StickyListHeadersListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 选择好友发起聊天或添加群成员界面
 * <p/>
 */
public class CreateChatActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, StickyListHeadersListView.OnHeaderClickListener, StickyListHeadersListView.OnStickyHeaderChangedListener, StickyListHeadersListView.OnStickyHeaderOffsetChangedListener {
    private CreateChatBaseAdapter mAdapter;
    private Button leftButton, rightButton;
    private TextView topbar_title, sectionIndexer;
    private LinearLayout checkLayout;
    private StickyListHeadersListView stickyList;
    public List<Group> mGroupList;
    private List<Friend> mFriendList;
    private ClearEditText searchEditText;
    /**
     * Current selection, friend id (boxed Long) to display name. The key type is Object so entries
     * copied from alreadyGroupUserTxIdMap can be merged in before an id list is built.
     */
    private HashMap<Object, String> groupUserTxIdMap = new HashMap<Object, String>();
    /**
     * Members that were already in the group when the screen opened, id to name. They are passed
     * to the adapter as pre-checked, and onItemClick refuses to toggle them.
     */
    private HashMap<Long, String> alreadyGroupUserTxIdMap = new HashMap<Long, String>();
    private SortListviewSideBar sortListviewSideBar;
    /**
     * Zero means no existing group. It comes from the launch extras and is overwritten with the
     * server-assigned id after createGroup succeeds.
     */
    private int groupId = 0;
    private boolean isAddGroupmember;
    private boolean isSelectActivityMember;
    /**
     * Resolved or built only when the confirm button runs the group path. addGroupUser's success
     * handler reads its name.
     */
    private Group group;

    /**
     * Wires the views, then seeds the adapter in this order: existing members first, then all
     * stored friends, then a possible server refresh. The adapter therefore exists before any
     * network callback calls mAdapter.update.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_group_layout);
        leftButton = (Button) findViewById(R.id.leftButton);
        rightButton = (Button) findViewById(R.id.rightButton);
        topbar_title = (TextView) findViewById(R.id.topbar_title);
        topbar_title.setText(R.string.contacts_add_member);
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setBackgroundResource(android.R.color.transparent);
        rightButton.setText(R.string.confirm);
        checkLayout = (LinearLayout) findViewById(R.id.select_friends_checkLayout);
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            groupId = bundle.getInt("chat_groupId", 0);
            isAddGroupmember = bundle.getBoolean("chat_isAddGroupmember", false);
            isSelectActivityMember = bundle.getBoolean("chat_isSelectActivityMember", false);
        }
        // isAddGroupmember can only be true when bundle was non-null, so reading the member list
        // from bundle here is reached only with extras present.
        if (isAddGroupmember) {
            topbar_title.setText(R.string.contacts_add_member);
            String memberIdList = bundle.getString("chat_groupMemberIdList");
            if (!TextUtils.isEmpty(memberIdList)) {
                // The extra is a comma-separated id list, for example "12,34". Each id is looked
                // up first as a stored group member and then as a friend. An id found in neither
                // table is left out of the map.
                String[] userIdList = memberIdList.split(",");
                for (int i = 0; i < userIdList.length; i++) {
                    LogUtils.i("群组成员 ： " + userIdList[i]);
                    try {
                        GroupMember mDBGroupMember = (GroupMember) BaseApplication.getDataBaseUtils().findFirst(Selector.from(GroupMember.class).where("ownerid", "=", userIdList[i]));
                        if (mDBGroupMember != null) {
                            alreadyGroupUserTxIdMap.put(Long.parseLong(userIdList[i]), mDBGroupMember.getName());
                        } else {
                            Friend mDBFriend = (Friend) BaseApplication.getDataBaseUtils().findFirst(Selector.from(Friend.class).where("ownerid", "=", userIdList[i]));
                            if (mDBFriend != null) {
                                alreadyGroupUserTxIdMap.put(Long.parseLong(userIdList[i]), mDBFriend.getName());
                            }
                        }
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        try {
            mFriendList = BaseApplication.getDataBaseUtils().findAll(Selector.from(Friend.class));
        } catch (DbException e) {
            e.printStackTrace();
        }
        // mFriendList may still be null here if the query failed. The adapter receives whatever
        // was read.
        mAdapter = new CreateChatBaseAdapter(this, mFriendList);
        mAdapter.alreadyCheckMap(alreadyGroupUserTxIdMap);
        stickyList = (StickyListHeadersListView) findViewById(R.id.select_friends_list);
        stickyList.setEmptyView(findViewById(R.id.select_friends_empty));
        stickyList.setOnItemClickListener(this);
        stickyList.setOnHeaderClickListener(this);
        stickyList.setOnStickyHeaderChangedListener(this);
        stickyList.setOnStickyHeaderOffsetChangedListener(this);
        stickyList.setDrawingListUnderStickyHeader(true);
        stickyList.setAreHeadersSticky(true);
        stickyList.setAdapter(mAdapter);
        stickyList.setStickyHeaderTopOffset(-20);
        sectionIndexer = (TextView) findViewById(R.id.select_friends_sectionindexer);
        sortListviewSideBar = (SortListviewSideBar) findViewById(R.id.select_friends_sidebar);
        sortListviewSideBar.setTextView(sectionIndexer);
        // Jumps the list to the first row of the touched letter. The letter is matched
        // case-insensitively against the adapter's section labels and mapped to a row through
        // getPositionForSection. No scroll happens when the letter has no section or the position
        // is -1.
        sortListviewSideBar.setOnTouchingLetterChangedListener(new SortListviewSideBar.OnTouchingLetterChangedListener() {

            @Override
            public void onTouchingLetterChanged(String s) {
                if (mAdapter != null && mAdapter.getCount() >= 1) {
                    String[] letters = (String[]) mAdapter.getSections();
                    for (int i = 0; i < letters.length; i++) {
                        if (letters[i].equalsIgnoreCase(s)) {
                            int position = mAdapter.getPositionForSection(i);
                            if (position != -1) {
                                stickyList.setSelection(position);
                            }
                            return;
                        }
                    }
                }
            }
        });
        searchEditText = (ClearEditText) findViewById(R.id.select_friends_edittext);
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                LogUtils.i(s.toString());
                // Filtering runs on every keystroke with the lowercased text, so filterData's
                // substring match against lowercased names is case-insensitive.
                filterData(s.toString().toLowerCase());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        searchEditText.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-down half of Enter hides the keyboard. Returning false lets the
                // edit text still handle the key normally.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(CreateChatActivity.this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
                return false;
            }
        });
        try {
            long now = System.currentTimeMillis();
            // The getMyFriends status row holds the time of the last friend download. A missing
            // row forces a request. Otherwise the timestamp is compared with
            // System.currentTimeMillis, so it is treated as milliseconds. For example, a row
            // stamped 90 minutes ago gives 5,400,000 > 3,600,000 (60 × 60 × 1000) and triggers a
            // refresh.
            JsonStatus mJsonStatus = (JsonStatus) BaseApplication.getDataBaseUtils().findFirst(Selector.from(JsonStatus.class).where("cmd", "=", "getMyFriends"));
            if (mJsonStatus == null) {
                requestListFriendUser();
            } else {
                // 好友列表超过一小时未更新则重新请求
                if ((now - mJsonStatus.getTimeStamp()) > 3600000L) {
                    requestListFriendUser();
                }
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches friend changes for the signed-in user and merges them into the local Friend table.
     * The blocking dialog and the failure toast appear only when there is no local list yet, so a
     * background refresh over cached data stays silent.
     */
    private void requestListFriendUser() {
        RequestHelper.getInstance().getListFriendUser(BaseApplication.getUserId_2(), BaseApplication.getInstance().getSessionKey(), new RequestCallBack<String>() {
            @Override
            public void onStart() {
                super.onStart();
                if (mFriendList == null || mFriendList.size() < 1) {
                    LoadDialog.showDialog(CreateChatActivity.this, "正在加载数据...");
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
                LoadDialog.dismissDialog();
                if (mFriendList == null || mFriendList.size() < 1) {
                    ToastHelper.makeTextShow(CreateChatActivity.this, "获取好友列表失败", Toast.LENGTH_SHORT);
                }
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseinfo) {
                LogUtils.e("getListFriendUser : " + responseinfo.result);
                LoadDialog.dismissDialog();
                if (responseinfo != null && !TextUtils.isEmpty(responseinfo.result)) {
                    JsonResultFriendData jsonResultFriendList = JSON.parseObject(responseinfo.result, JsonResultFriendData.class);
                    // Only status "1" is treated as success. Any other status shows the empty-data
                    // toast, and only if nothing is stored locally.
                    if (jsonResultFriendList != null && jsonResultFriendList.getStatus().equals("1")) {
                        JsonFriendList jsonFriendList = jsonResultFriendList.getData();
                        if (jsonFriendList != null) {
                            // The response timestamp and status are handed to updateStatus before
                            // the friend rows are merged.
                            RequestHelper.getInstance().updateStatus(this, jsonResultFriendList.getStatus(), jsonResultFriendList.getMessage(), jsonFriendList.getTimestamp());
                            JsonFriend jsonFriend = jsonFriendList.getData();
                            if (jsonFriend != null) {
                                ArrayList<Friend> update = jsonFriend.getUpdate();
                                ArrayList<Friend> delete = jsonFriend.getDel();
                                if (update != null && update.size() > 0) {
                                    try {
                                        // An empty table takes the bulk insert. Otherwise each
                                        // incoming friend is matched by ownerid and given the
                                        // stored row's _id, so saveOrUpdate overwrites that row
                                        // instead of inserting a duplicate for the same person.
                                        if (BaseApplication.getDataBaseUtils().count(Friend.class) == 0) {
                                            BaseApplication.getDataBaseUtils().saveBindingIdAll(update);
                                        } else {
                                            for (Friend updateFriend : update) {
                                                Friend mDBUpdateFriend = (Friend) BaseApplication.getDataBaseUtils().findFirst(Selector.from(Friend.class).where("ownerid", "=", updateFriend.getOwnerid()));
                                                if (mDBUpdateFriend != null) {
                                                    updateFriend.set_id(mDBUpdateFriend.get_id());
                                                }
                                                BaseApplication.getDataBaseUtils().saveOrUpdate(updateFriend);
                                            }
                                        }
                                    } catch (DbException e) {
                                        e.printStackTrace();
                                    }
                                }
                                // Deletions are matched by ownerid against stored rows. Ids with
                                // no local row are ignored.
                                if (delete != null && delete.size() > 0) {
                                    try {
                                        for (Friend deleteFriend : delete) {
                                            Friend mDBDeleteFriend = (Friend) BaseApplication.getDataBaseUtils().findFirst(Selector.from(Friend.class).where("ownerid", "=", deleteFriend.getOwnerid()));
                                            if (mDBDeleteFriend != null) {
                                                BaseApplication.getDataBaseUtils().delete(mDBDeleteFriend);
                                            }
                                        }
                                    } catch (DbException e) {
                                        e.printStackTrace();
                                    }
                                }
                                // The list is re-read from the database only when something
                                // changed. This keeps mFriendList and the adapter in line with the
                                // table after the merge, rather than with the raw server lists.
                                if ((update != null && update.size() > 0) || (delete != null && delete.size() > 0)) {
                                    try {
                                        mFriendList = BaseApplication.getDataBaseUtils().findAll(Selector.from(Friend.class));
                                    } catch (DbException e) {
                                        e.printStackTrace();
                                    }
                                    mAdapter.update(mFriendList);
                                    mAdapter.restore();
                                }
                            }
                        }
                    } else if (mFriendList == null || mFriendList.size() == 0) {
                        ToastHelper.makeTextShow(CreateChatActivity.this, "获取好友数据为空.", Toast.LENGTH_SHORT);
                    }
                    LoadDialog.dismissDialog();
                }
            }
        });
    }

    /**
     * The first Back press, not auto-repeats, closes the screen with the same exit transition as
     * the left button and consumes the event. Every other key returns false without calling the
     * superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = false;
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            ret = true;
            finish();
            BaseApplication.getInstance().pushOutActivity(this);
        }
        return ret;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the collection returned by getMessageForward each time this screen is destroyed,
        // whichever path closed it.
        BaseApplication.getInstance().getMessageForward().clear();
    }

    /**
     * The left button leaves. The confirm button requires a non-empty selection, then tries three
     * paths in order: member selection for the chat screen, a one-to-one chat, or group
     * create/add. The first path that applies returns.
     */
    @Override
    public void onClick(View v) {
        if (v == leftButton) {
            finish();
            BaseApplication.getInstance().pushOutActivity(this);
        } else if (v == rightButton) {
            if (groupUserTxIdMap != null && groupUserTxIdMap.size() == 0) {
                ToastHelper.makeTextShow(getApplicationContext(), "请先选择好友！！！", Toast.LENGTH_SHORT);
                return;
            }
            // Member-selection mode merges existing members into the selection and passes the
            // whole set to the chat screen as a comma-separated string. No server call is made.
            if (isSelectActivityMember) {
                if (groupUserTxIdMap != null && groupUserTxIdMap.size() > 0) {
                    if (alreadyGroupUserTxIdMap != null && !alreadyGroupUserTxIdMap.isEmpty()) {
                        Iterator<Map.Entry<Long, String>> alreadyIterator = alreadyGroupUserTxIdMap.entrySet().iterator();
                        while (alreadyIterator.hasNext()) {
                            Map.Entry alreadyEntry = alreadyIterator.next();
                            groupUserTxIdMap.put(alreadyEntry.getKey(), alreadyEntry.getValue().toString());
                        }
                    }
                    StringBuilder sb = new StringBuilder();
                    Iterator<Map.Entry<Object, String>> iterator = groupUserTxIdMap.entrySet().iterator();
                    while (iterator.hasNext()) {
                        Map.Entry entry = iterator.next();
                        sb.append(entry.getKey() + ",");
                    }
                    // The builder always ends with a comma, which is cut off here. For example,
                    // keys 12 and 34 give "12,34," and then "12,34". Order follows HashMap
                    // iteration, not tap order.
                    String memberIdList = sb.substring(0, sb.lastIndexOf(","));
                    Intent intent = new Intent(CreateChatActivity.this, Chat.class);
                    intent.putExtra("chat_groupMemberIdList", memberIdList);
                    startActivity(intent);
                    finish();
                    BaseApplication.getInstance().pushInActivity(this);
                    return;
                }
            }
            // A one-to-one chat opens only when there were no pre-existing members and exactly one
            // friend is ticked. The key is cast to Long, which holds because onItemClick stores
            // boxed longs.
            if (alreadyGroupUserTxIdMap != null && alreadyGroupUserTxIdMap.size() == 0 && groupUserTxIdMap != null && groupUserTxIdMap.size() == 1) {
                Iterator<Map.Entry<Object, String>> iterator = groupUserTxIdMap.entrySet().iterator();
                Map.Entry<Object, String> entry = iterator.next();
                long otherUserTxId = (Long) entry.getKey();
                try {
                    Friend friend = (Friend) BaseApplication.getDataBaseUtils().findFirst(Selector.from(Friend.class).where("ownerid", "=", otherUserTxId));
                    // When the friend row is missing, nothing is opened, but the return below
                    // still ends the click.
                    if (friend != null) {
                        // The KID pairs the app id with the other user's id, and its string form
                        // goes to the chat screen together with groupId 0.
                        KID kid = new KID(BaseApplication.getInstance().getAppId(), otherUserTxId, (short) 0);
                        Intent intent = new Intent(CreateChatActivity.this, Chat.class);
                        intent.putExtra("groupId", 0);
                        intent.putExtra("kid", kid.toString());
                        intent.putExtra("chat_otherUserTxId", otherUserTxId);
                        intent.putExtra("userName", friend.getName());
                        startActivity(intent);
                        finish();
                        BaseApplication.getInstance().pushInActivity(this);
                    }
                } catch (DbException e) {
                    e.printStackTrace();
                }
                return;
            }
            if (groupUserTxIdMap != null && groupUserTxIdMap.size() > 0) {
                // With an existing group id, the stored group is loaded and the selection keeps
                // only the newly ticked friends, because addGroupUser sends additions. Without
                // one, existing members are merged in so the new group contains them too.
                if (groupId != 0) {
                    try {
                        group = (Group) BaseApplication.getDataBaseUtils().findFirst(Selector.from(Group.class).where("id", "=", groupId));
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                } else {
                    if (alreadyGroupUserTxIdMap != null && !alreadyGroupUserTxIdMap.isEmpty()) {
                        Iterator<Map.Entry<Long, String>> alreadyIterator = alreadyGroupUserTxIdMap.entrySet().iterator();
                        while (alreadyIterator.hasNext()) {
                            Map.Entry alreadyEntry = alreadyIterator.next();
                            groupUserTxIdMap.put(alreadyEntry.getKey(), alreadyEntry.getValue().toString());
                        }
                    }
                }
                StringBuilder sb = new StringBuilder();
                StringBuilder mGroupName = new StringBuilder();
                Iterator<Map.Entry<Object, String>> iterator = groupUserTxIdMap.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry entry = iterator.next();
                    sb.append(entry.getKey() + ",");
                    // A name is built only when no group was found. Names are appended while the
                    // builder is shorter than 12 characters, and the check runs before each
                    // append, so the result can exceed 12. For example, Alice, Bob and Carol give
                    // "Alice," (6), then "Alice,Bob," (10), then "Alice,Bob,Carol," (16), and
                    // appending stops.
                    if (group == null) {
                        if (mGroupName.length() < 12) {
                            mGroupName.append(entry.getValue() + ",");
                        }
                    }
                }
                String memberIdList = sb.substring(0, sb.lastIndexOf(","));
                if (group == null) {
                    group = new Group();
                    if (mGroupName.length() < 1) {
                        mGroupName.append("群聊");
                        group.setName(mGroupName.toString());
                    } else {
                        // The trailing comma is dropped and "..." is always added. The example
                        // above becomes "Alice,Bob,Carol...".
                        group.setName(mGroupName.substring(0, mGroupName.lastIndexOf(",")) + "...");
                    }
                    group.setType(0);
                    // A group id that the local lookup did not find is still kept on the new
                    // object, so the add-member request below targets that id. A brand-new group
                    // is instead owned by the current user.
                    if (groupId != 0) {
                        group.setId(groupId);
                    } else {
                        group.setOwnerid(BaseApplication.getUserId_2());
                    }
                }
                group.setMemberTxIdList(memberIdList);
                // A non-zero groupId sends only the new member ids to the existing group.
                // Otherwise the server is asked to create a group with the full list.
                if (groupId != 0 && group != null) {
                    addGroupUser(groupId, memberIdList);
                } else {
                    if (group != null) {
                        createGroup(group, memberIdList);
                    } else {
                        ToastHelper.makeTextShow(CreateChatActivity.this, "发起聊天失败，请重新操作...", Toast.LENGTH_SHORT);
                    }
                }
            }
        }
    }

    /**
     * Sends the group name and member list to the server. On status "1", it reads the new group id
     * from the integer "data" field of the raw JSON, stores it in both the groupId field and the
     * group, saves the group locally, and opens its chat.
     */
    private void createGroup(Group group, String userid) {
        RequestHelper.getInstance().createGroup(BaseApplication.getUserId_2(), BaseApplication.getInstance().getSessionKey(), group.getName(), userid, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                super.onStart();
                LoadDialog.showDialog(CreateChatActivity.this, "正在创建群组...");
            }

            @Override
            public void onFailure(HttpException error, String message) {
                LogUtils.i(error.getExceptionCode() + " : " + message);
                LoadDialog.dismissDialog();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                LogUtils.i(responseInfo.result);
                LoadDialog.dismissDialog();
                if (responseInfo != null && !TextUtils.isEmpty(responseInfo.result)) {
                    JsonStatus jsonStatus = JSON.parseObject(responseInfo.result, JsonStatus.class);
                    if (jsonStatus != null && jsonStatus.getStatus().equalsIgnoreCase("1")) {
                        JSONObject jsonObject = (JSONObject) JSON.parse(responseInfo.result);
                        // The same response is parsed a second time as a generic object, because
                        // the id is in the "data" field rather than in the status model.
                        groupId = jsonObject.getIntValue("data");
                        group.setId(groupId);
                        try {
                            // Reusing the _id of a stored row with the same group id makes
                            // saveOrUpdate replace it instead of adding a second row.
                            Group mDBGroup = (Group) BaseApplication.getDataBaseUtils().findFirst(Selector.from(Group.class).where("id", "=", groupId));
                            if (mDBGroup != null) {
                                group.set_id(mDBGroup.get_id());
                            }
                            BaseApplication.getDataBaseUtils().saveOrUpdate(group);
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                        ToastHelper.makeTextShow(CreateChatActivity.this, jsonStatus.getMessage(), Toast.LENGTH_SHORT);
                        Intent intent = new Intent(CreateChatActivity.this, Chat.class);
                        intent.putExtra("groupId", groupId);
                        intent.putExtra("userName", group.getName());
                        startActivity(intent);
                        finish();
                        BaseApplication.getInstance().pushInActivity(CreateChatActivity.this);
                    } else if (jsonStatus != null) {
                        ToastHelper.makeTextShow(CreateChatActivity.this, jsonStatus.getMessage(), Toast.LENGTH_SHORT);
                    }
                } else {
                    ToastHelper.makeTextShow(CreateChatActivity.this, "创建群组失败，请重新提交...", Toast.LENGTH_SHORT);
                }
            }
        });
    }

    /**
     * Adds the given comma-separated ids to an existing group. On success it opens that group's
     * chat, titled from the group field that the confirm handler set before calling here.
     */
    private void addGroupUser(int groupId, String userid) {
        RequestHelper.getInstance().addGroupUser(BaseApplication.getUserId_2(), BaseApplication.getInstance().getSessionKey(), groupId, userid, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                super.onStart();
                LoadDialog.showDialog(CreateChatActivity.this, "正在添加群成员...");
            }

            @Override
            public void onFailure(HttpException error, String message) {
                LogUtils.i(error.getExceptionCode() + " : " + message);
                LoadDialog.dismissDialog();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                LogUtils.i(responseInfo.result);
                LoadDialog.dismissDialog();
                if (responseInfo != null && !TextUtils.isEmpty(responseInfo.result)) {
                    JsonStatus jsonStatus = JSON.parseObject(responseInfo.result, JsonStatus.class);
                    if (jsonStatus != null && jsonStatus.getStatus().equalsIgnoreCase("1")) {
                        ToastHelper.makeTextShow(CreateChatActivity.this, jsonStatus.getMessage(), Toast.LENGTH_SHORT);
                        Intent intent = new Intent(CreateChatActivity.this, Chat.class);
                        intent.putExtra("groupId", groupId);
                        intent.putExtra("userName", group.getName());
                        startActivity(intent);
                        finish();
                        BaseApplication.getInstance().pushInActivity(CreateChatActivity.this);
                    } else if (jsonStatus != null) {
                        ToastHelper.makeTextShow(CreateChatActivity.this, jsonStatus.getMessage(), Toast.LENGTH_SHORT);
                    }
                } else {
                    ToastHelper.makeTextShow(CreateChatActivity.this, "创建群聊失败，请重新提交...", Toast.LENGTH_SHORT);
                }
            }
        });
    }

    DisplayImageOptions options;

    /**
     * Built on first use and then reused for every avatar. Loading, empty-URI and failure states
     * all show the default head image, and results are cached in memory and on disk.
     */
    public DisplayImageOptions getDisplayImageOptions() {
        if (options == null) {
            options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.ic_default_userhead) // 设置图片下载期间显示的图片
                    .showImageForEmptyUri(R.drawable.ic_default_userhead) // 设置图片Uri为空或是错误的时候显示的图片
                    .showImageOnFail(R.drawable.ic_default_userhead) // 设置图片加载或解码过程中发生错误显示的图片
                    .cacheInMemory(true) // 设置下载的图片是否缓存在内存中
                    .cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
                    .considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
                    .build(); // 创建配置过得DisplayImageOption对象
        }
        return options;
    }

    /**
     * Appends the ticked friend's avatar to the selection strip. The view is tagged with the id so
     * removeHeaderImageView can find it later. When the friend row is missing, no view is added.
     */
    private void addHeaderImageView(long userTxId) {
        LogUtils.i("addHeaderImageView userTxId = " + userTxId);
        try {
            ImageView headImageView = new ImageView(getApplicationContext());
            headImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((int) getResources().getDimension(R.dimen.default_imagesize), (int) getResources().getDimension(R.dimen.default_imagesize));
            // The left margin is 15 raw pixels, while the top and bottom margins come from a
            // dimension resource.
            layoutParams.setMargins(15, (int) getResources().getDimension(R.dimen.padding10), 0, (int) getResources().getDimension(R.dimen.padding10));
            headImageView.setLayoutParams(layoutParams);
            Friend friend = (Friend) BaseApplication.getDataBaseUtils().findFirst(Selector.from(Friend.class).where("ownerid", "=", userTxId));
            if (friend != null) {
                String imgURL = friend.getIcon();
                // An icon path that does not start with http is treated as relative and prefixed
                // with the API base address.
                if (!TextUtil.StartWithHttp(imgURL)) {
                    imgURL = BaseApplication.getInstance().getHttpPostAPI() + imgURL;
                }
                ImageLoader.getInstance().displayImage(imgURL, headImageView, getDisplayImageOptions());
                headImageView.setTag(userTxId);
                checkLayout.addView(headImageView);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Scans the strip for the first view whose tag equals the id and removes only that one. The
     * tag was stored as a boxed Long, so equals compares it with the autoboxed userTxId.
     */
    private void removeHeaderImageView(long userTxId) {
        for (int i = 0; i < checkLayout.getChildCount(); i++) {
            View headImageView = checkLayout.getChildAt(i);
            if (headImageView.getTag().equals(userTxId)) {
                LogUtils.i("removeHeaderImageView userId = " + userTxId);
                checkLayout.removeView(headImageView);
                return;
            }
        }
    }

    /**
     * Group rows are ignored. For a friend, a pre-existing member cannot be toggled. Anyone else
     * is added to or removed from the selection, with the avatar strip and the adapter's check map
     * updated to match.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object obj = mAdapter.getItem(position);
        if (obj instanceof Group) {
        } else if (obj instanceof Friend) {
            long userTxId = ((Friend) obj).getOwnerid();
            if (!alreadyGroupUserTxIdMap.containsKey(userTxId)) {
                if (groupUserTxIdMap.containsKey(userTxId)) {
                    groupUserTxIdMap.remove(userTxId);
                    removeHeaderImageView(userTxId);
                } else {
                    groupUserTxIdMap.put(userTxId, ((Friend) mAdapter.getItem(position)).getName());
                    addHeaderImageView(userTxId);
                }
                // The adapter receives the whole map after each toggle and is then redrawn, so the
                // check marks follow the map.
                mAdapter.updateCheckMap(groupUserTxIdMap);
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onHeaderClick(StickyListHeadersListView l, View header, int itemPosition, long headerId, boolean currentlySticky) {

    }

    /**
     * Fades the pushed-away sticky header in proportion to its offset. For example, an offset of
     * 10 on a 40-pixel header gives alpha 1 − 10/40 = 0.75. The API 11 check is needed because
     * View.setAlpha exists only from that level.
     */
    @Override
    public void onStickyHeaderOffsetChanged(StickyListHeadersListView l, View header, int offset) {
        if (Build.VERSION.SDK_INT >= 11) {
            header.setAlpha(1.f - (offset / (float) header.getMeasuredHeight()));
        }
    }

    @Override
    public void onStickyHeaderChanged(StickyListHeadersListView l, View header, int itemPosition, long headerId) {
        // A newly stuck header starts fully opaque, which undoes any fade left on the reused view.
        if (Build.VERSION.SDK_INT >= 11) {
            header.setAlpha(1.f);
        }
    }

    /**
     * 根据输入框中的值来过滤数据并更新ListView
     */
    private void filterData(String filterStr) {
        // An empty filter passes the full lists themselves, including a null group list, rather
        // than copies. A non-empty filter keeps friends whose lowercased name contains the text,
        // or whose getSelling string starts with it.
        List<Friend> filterDateList = new ArrayList<Friend>();
        if (TextUtils.isEmpty(filterStr)) {
            filterDateList = mFriendList;
        } else {
            if (mFriendList != null) {
                filterDateList.clear();
                for (Friend sortModel : mFriendList) {
                    String name = sortModel.getName();
                    if (name.toLowerCase().indexOf(filterStr.toString()) != -1 || CharacterParser.getInstance().getSelling(name).startsWith(filterStr.toString())) {
                        filterDateList.add(sortModel);
                    }
                }
            }
        }
        // Groups go through the same two tests. With a non-empty filter, a null mGroupList yields
        // an empty list.
        List<Group> filterGroupItemList = new ArrayList<Group>();
        if (TextUtils.isEmpty(filterStr)) {
            filterGroupItemList = mGroupList;
        } else {
            filterGroupItemList.clear();
            if (mGroupList != null) {
                for (Group sortModel : mGroupList) {
                    String mGroupName = sortModel.getName();
                    if (mGroupName.toLowerCase().indexOf(filterStr.toString()) != -1 || CharacterParser.getInstance().getSelling(mGroupName).startsWith(filterStr.toString())) {
                        filterGroupItemList.add(sortModel);
                    }
                }
            }
        }
        // Both filtered lists and the filter text are pushed to the adapter before restore is
        // called, so the adapter gets all its inputs before restore runs.
        mAdapter.updateGroupList(filterGroupItemList);
        mAdapter.update(filterDateList);
        mAdapter.search(filterStr);
        mAdapter.restore();
    }
}
