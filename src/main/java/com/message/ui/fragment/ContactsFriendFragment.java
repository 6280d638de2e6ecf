/*
 * Shows one list of friends and type-2 groups under sticky letter headers, with an A-Z side bar
 * for jumping and a search box for filtering. Each onResume reads both lists from the local
 * database into the ContactAdapter. It also sends two server requests, one for friends and one for
 * groups. Each response carries update and delete deltas; these are written to the database, the
 * table is read again, and the result is pushed to the adapter. mFriendList and mGroupList hold
 * the unfiltered data, and search copies the matching entries into the adapter without changing
 * them. Tapping a row opens a group screen, a one-to-one chat or the group-chat list, and
 * long-pressing a friend offers to delete it.
 */
package com.message.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import cn.joysim.kmsg.data.KID;

import com.alibaba.fastjson.JSON;
import com.joysim.kmsgpublic.R;
import com.pelnodor.BaseApplication;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.util.LogUtils;
import com.message.ui.Chat;
import com.message.ui.activity.ActGroupActivity;
import com.message.ui.activity.GroupChatActivity;
import com.message.ui.adapter.ContactAdapter;
import com.message.ui.models.Friend;
import com.message.ui.models.Group;
import com.message.ui.models.JsonFriend;
import com.message.ui.models.JsonFriendList;
import com.message.ui.models.JsonGroup;
import com.message.ui.models.JsonGroupList;
import com.message.ui.models.JsonResultFriendData;
import com.message.ui.models.JsonResultGroupList;
import com.message.ui.pinyin.SortListviewSideBar;
import com.message.ui.utils.CharacterParser;
import com.message.ui.utils.ContactCacheUtil;
import com.message.ui.utils.LoadDialog;
import com.message.ui.utils.RequestHelper;
import com.message.ui.utils.UIUtils;
import com.message.ui.view.ClearEditText;
import com.message.ui.view.Dialog;
import com.message.ui.view.ToastHelper;
import com.message.ui.view.stickylistheaders.StickyListHeadersListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as its own item-click, long-click and sticky-header listener for the list.
 * onActivityCreated registers it for clicks, long clicks, header changes and header offset
 * changes.
 */
public class ContactsFriendFragment extends BaseFragment implements AdapterView.OnItemClickListener,
        StickyListHeadersListView.OnHeaderClickListener, StickyListHeadersListView.OnStickyHeaderChangedListener,
        StickyListHeadersListView.OnStickyHeaderOffsetChangedListener, AdapterView.OnItemLongClickListener

{
    /** 联系人 */
    private StickyListHeadersListView stickyList;

    /** ListView 的 ContactAdapter */
    private ContactAdapter mAdapter;

    /** 字母提示 */
    private TextView sectionIndexer;

    /** A-Z List */
    private SortListviewSideBar sortListviewSideBar;

    /** 联系人 List */
    private List<Friend> mFriendList;

    /** 群组 List */
    public List<Group> mGroupList;

    /**
     * Search box whose current text is applied again after a friend is deleted, so the list keeps
     * the user's filter.
     */
    private ClearEditText searchEditText;

    /**
     * Stays false until the first onResume finishes, so only the first refresh may show the
     * loading dialog.
     */
    public boolean isCreated = false;

    /**
     * Set in onAttach and used as the context for the adapter, dialogs and toasts; it is null
     * before the fragment is attached.
     */
    private Activity mActivity = null;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Keeps the activity so callbacks that run later, such as HTTP responses, can still reach
        // a context.
        mActivity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)

    {
        LogUtils.d("onCreateView");
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_contacts_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The list is looked up here because onActivityCreated uses it at once to attach the empty
        // view and the adapter.
        stickyList = (StickyListHeadersListView) view.findViewById(R.id.friend_list);
    }

    /**
     * Starts both asynchronous requests (groups of type 2, then friends). They can finish in
     * either order, and each callback updates the database and adapter on its own.
     */
    private void onRefresh(boolean isShowLoadDialog) {
        requestListGroup(2, isShowLoadDialog);
        requestListFriendUser(isShowLoadDialog);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        LogUtils.d("onActivityCreated");

        // The empty view is added to the list's parent so that setEmptyView can show it in place
        // of the list when the adapter has no rows. Tapping it retries with the loading dialog
        // allowed.
        View emptyView = getLayoutInflater(savedInstanceState).inflate(R.layout.empty_view, null);
        ((ViewGroup) stickyList.getParent()).addView(emptyView);
        stickyList.setEmptyView(emptyView);
        emptyView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onRefresh(true);
            }
        });
        // Created only here; onResume skips the database reload while mAdapter is still null.
        mAdapter = new ContactAdapter(mActivity);
        stickyList.setOnItemLongClickListener(this);
        stickyList.setOnItemClickListener(this);
        stickyList.setOnStickyHeaderChangedListener(this);
        stickyList.setOnStickyHeaderOffsetChangedListener(this);
        stickyList.setDrawingListUnderStickyHeader(true);
        stickyList.setAreHeadersSticky(true);
        stickyList.setAdapter(mAdapter);

        // Adjust/offset sticky header positions
        stickyList.setStickyHeaderTopOffset(-20);

        // Image loading keeps running during a normal scroll (pauseOnScroll false) and pauses only
        // while the list is flung (pauseOnFling true).
        stickyList.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), false, true));

        sectionIndexer = (TextView) getView().findViewById(R.id.sectionindexer);
        sortListviewSideBar = (SortListviewSideBar) getView().findViewById(R.id.sidebar);
        // While a finger moves over the side bar, the touched letter is shown in sectionIndexer.
        sortListviewSideBar.setTextView(sectionIndexer);
        sortListviewSideBar //
                .setOnTouchingLetterChangedListener(new SortListviewSideBar.OnTouchingLetterChangedListener() {
                    @Override
                    public void onTouchingLetterChanged(String s)

                    {
                        // 该字母首次出现的位置
                        if (mAdapter == null || mAdapter.getCount() < 1) {
                            // With no rows there is no section to jump to.
                            return;
                        }
                        // Compares the adapter's section labels with the touched letter, ignoring
                        // case. For example, with sections {"A","B"} and touch "b", i becomes 1
                        // and the list jumps to the first row of section B. A position of -1 means
                        // that section has no row. The method returns after the first match either
                        // way.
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
                });

        // Each edit of this field filters the list again.
        searchEditText = (ClearEditText)getView().findViewById(R.id.contacts_search_edittext);
        //根据输入框输入值的改变来过滤搜索
        searchEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every keystroke, so the adapter is refilled once per change to the text.
                LogUtils.i(s.toString());
                // The filter receives lowercased text, and names are lowercased when compared.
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
     * Fetches friend changes for the current user with the session key, merges them into the
     * Friend table, then reloads the table into mFriendList and the adapter.
     */
    private void requestListFriendUser(final boolean isShowLoadDialog) {
        RequestHelper.getInstance().getListFriendUser(BaseApplication.getUserId_2(), BaseApplication.getInstance().getSessionKey(),
                new RequestCallBack<String>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        // The dialog appears only when the caller asked for it and no friends are
                        // held yet, so a refresh that already has data stays silent.
                        if (isShowLoadDialog && (mFriendList == null || mFriendList.size() < 1)) {
                            LoadDialog.showDialog(mActivity, "正在加载...");
                        }
                    };

                    @Override
                    public void onCancelled() {
                        super.onCancelled();
                        // Cancelling or failing both close any dialog opened in onStart.
                        LoadDialog.dismissDialog();
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        LogUtils.i("ExceptionCode : " + error.getExceptionCode() + "; msg : " + msg);
                        // On failure the error code and message are only logged, and the current
                        // list stays as it is.
                        LoadDialog.dismissDialog();
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        LogUtils.e("getListFriendUser : " +responseInfo.result);
                        // Closed before parsing, so a slow database merge does not keep the dialog
                        // open.
                        LoadDialog.dismissDialog();
                        if (responseInfo != null && !TextUtils.isEmpty(responseInfo.result)) {
                            try {
                                JsonResultFriendData jsonResultFriendList = JSON.parseObject(responseInfo.result,
                                        JsonResultFriendData.class);
                                // Status "1" marks success; any other status leads to the else
                                // branch below.
                                if (jsonResultFriendList != null && jsonResultFriendList.getStatus().equals("1")) {
                                    JsonFriendList jsonFriendList = jsonResultFriendList.getData();
                                    if(jsonFriendList != null){
                                        // Passes this response's status, message and timestamp to
                                        // RequestHelper before the deltas are applied.
                                        RequestHelper.getInstance().updateStatus(this, jsonResultFriendList.getStatus(), jsonResultFriendList.getMessage(), jsonFriendList.getTimestamp());

                                        JsonFriend jsonFriend = jsonFriendList.getData();
                                        if (jsonFriend != null) {
                                            ArrayList<Friend> update = jsonFriend.getUpdate();
                                            ArrayList<Friend> delete = jsonFriend.getDel();

                                            // When the Friend table is empty, all updates are
                                            // inserted in one batch. Otherwise each friend is
                                            // looked up by ownerid and given the stored row's _id,
                                            // so saveOrUpdate overwrites that row instead of
                                            // adding a duplicate. Only this per-row branch calls
                                            // ContactCacheUtil.UpdateContactCache.
                                            if (update != null && update.size() > 0) {
                                                try {
                                                    if (BaseApplication.getDataBaseUtils().count(Friend.class) == 0) {
                                                        BaseApplication.getDataBaseUtils().saveBindingIdAll(update);
                                                    } else {
                                                        for (Friend updateFriend : update) {
                                                            ContactCacheUtil.UpdateContactCache(updateFriend);
                                                            Friend mDBUpdateFriend = BaseApplication.getDataBaseUtils().findFirst(
                                                                    Selector.from(Friend.class).where("ownerid", "=", updateFriend.getOwnerid()));
                                                            if (mDBUpdateFriend != null) {
                                                                updateFriend.set_id(mDBUpdateFriend.get_id());
                                                            }
                                                            BaseApplication.getDataBaseUtils().saveOrUpdate(updateFriend);
                                                        }
                                                    }
                                                } catch (DbException e) {
                                                    // A database error stops the remaining updates, but
                                                    // the deletes below still run.
                                                    e.printStackTrace();
                                                }
                                            }
                                            // Deletes are matched by ownerid; a friend with no
                                            // stored row is skipped.
                                            if (delete != null && delete.size() > 0) {
                                                try {
                                                    for (Friend deleteFriend : delete) {
                                                        Friend mDBDeleteFriend = BaseApplication.getDataBaseUtils().findFirst(
                                                                Selector.from(Friend.class).where("ownerid", "=", deleteFriend.getOwnerid()));
                                                        if (mDBDeleteFriend != null) {
                                                            BaseApplication.getDataBaseUtils().delete(mDBDeleteFriend);
                                                        }
                                                    }
                                                } catch (DbException e) {
                                                    e.printStackTrace();
                                                }
                                            }

                                            // && binds tighter than ||, so a non-empty update list
                                            // or a non-empty delete list triggers the reload. The
                                            // whole table is read again rather than patching
                                            // mFriendList in place.
                                            if (update != null && update.size() > 0 || delete != null && delete.size() > 0) {
                                                try {
                                                    mFriendList = BaseApplication.getDataBaseUtils().findAll(Selector.from(Friend.class));
                                                } catch (DbException e) {
                                                    e.printStackTrace();
                                                }
                                                // If findAll threw, mFriendList keeps its previous
                                                // value and the adapter is refilled with it.
                                                mAdapter.updateFriend(mFriendList);
                                                mAdapter.restore();
                                            }
                                        }
                                    }
                                } else {
                                    // On a non-success status, the toast appears only when no
                                    // friends are held, so a list that is already shown is left
                                    // alone.
                                    if (mFriendList == null || mFriendList.size() == 0) {
                                        ToastHelper.makeTextShow(mActivity, "获取好友数据为空.", Toast.LENGTH_SHORT);
                                    }
                                }
                            } catch (Exception e) {
                                // Any parse error or null field in the response ends the merge
                                // here, and the error is only logged.
                                e.printStackTrace();
                            }
                        }
                        // Called again after parsing, so the dialog is also closed when a parse
                        // error ended the block early.
                        LoadDialog.dismissDialog();
                    }
                });
    }

    /**
     * 群组列表
     */
    private void requestListGroup(int type, final boolean isShowLoadDialog) {
            // type is sent to the server as given, but the local reload below always selects
            // groups with type 2.
            LogUtils.e("群聊 ："+type);
        RequestHelper.getInstance().getListGroup(BaseApplication.getUserId_2(), BaseApplication.getInstance().getSessionKey(), type,
                new RequestCallBack<String>() {

                    @Override
                    public void onStart() {
                        super.onStart();
                        // The dialog appears only when neither friends nor groups are held yet.
                        if (isShowLoadDialog && (mFriendList == null || mFriendList.size() < 1)&& (mGroupList == null || mGroupList.size() < 1)) {
                            LoadDialog.showDialog(mActivity, "正在加载...");
                        }
                    };

                    @Override
                    public void onCancelled() {
                        super.onCancelled();
                        // Cancelling or failing both close any dialog opened in onStart.
                        LoadDialog.dismissDialog();
                    }

                    @Override
                    public void onFailure(HttpException error, String message) {
                        LogUtils.i(error.getExceptionCode() + " : " + message);
                        // On failure only the code and message are logged.
                        LoadDialog.dismissDialog();
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                     LogUtils.e(responseInfo.result);
                        // Closed before parsing. Unlike the friend request, this callback does not
                        // dismiss it again at the end.
                        LoadDialog.dismissDialog();
                        if (responseInfo != null && !TextUtils.isEmpty(responseInfo.result)) {
                            try {
                                JsonResultGroupList jsonResultGroupList = JSON.parseObject(responseInfo.result,
                                        JsonResultGroupList.class);
                                // Status "1" marks success; any other status leads to the else
                                // branch below.
                                if (jsonResultGroupList != null && jsonResultGroupList.getStatus().equals("1")) {
                                      JsonGroupList jsonGroupList = jsonResultGroupList.getData();
                                      if(jsonGroupList != null){
                                          // Passes this response's status, message and timestamp
                                          // to RequestHelper before the group deltas are applied.
                                          RequestHelper.getInstance().updateStatus(this, jsonResultGroupList.getStatus(), jsonResultGroupList.getMessage(), jsonGroupList.getTimestamp());

                                          JsonGroup jsonGroup = jsonGroupList.getData();
                                          if (jsonGroup != null) {
                                              ArrayList<Group> update = jsonGroup.getUpdate();
                                              ArrayList<Group> delete = jsonGroup.getDel();
                                              if (update != null && update.size() > 0) {
                                                  try {
                                                      // Same merge as for friends, keyed on the group id.
                                                      // An empty table gets a batch insert; otherwise the
                                                      // stored _id is copied so saveOrUpdate updates the
                                                      // existing row.
                                                      if (BaseApplication.getDataBaseUtils().count(Group.class) == 0) {
                                                          BaseApplication.getDataBaseUtils().saveBindingIdAll(update);
                                                      } else {
                                                          for (Group updateGroup : update) {
                                                              ContactCacheUtil.UpdateContactCache(updateGroup);
                                                              Group mDBUpdateGroup = BaseApplication.getDataBaseUtils().findFirst(
                                                                      Selector.from(Group.class).where("id", "=", updateGroup.getId()));
                                                              if (mDBUpdateGroup != null) {
                                                                  updateGroup.set_id(mDBUpdateGroup.get_id());
                                                              }
                                                              BaseApplication.getDataBaseUtils().saveOrUpdate(updateGroup);
                                                          }
                                                      }
                                                  } catch (DbException e) {
                                                      // A database error stops the remaining updates; the
                                                      // deletes still run.
                                                      e.printStackTrace();
                                                  }
                                              }
                                              // Deletes are matched by group id; a group with no
                                              // stored row is ignored.
                                              if (delete != null && delete.size() > 0) {
                                                  try {
                                                      for (Group deleteGroup : delete) {
                                                          Group mDBDeleteGroup = BaseApplication.getDataBaseUtils().findFirst(
                                                                  Selector.from(Group.class).where("id", "=", deleteGroup.getId()));
                                                          if (mDBDeleteGroup != null) {
                                                              BaseApplication.getDataBaseUtils().delete(mDBDeleteGroup);
                                                          }
                                                      }
                                                  } catch (DbException e) {
                                                      e.printStackTrace();
                                                  }
                                              }

                                              // Reloads only groups with type 2 when either delta
                                              // list was non-empty.
                                              if (update != null && update.size() > 0 || delete != null && delete.size() > 0) {
                                                  try {
                                                      mGroupList = BaseApplication.getDataBaseUtils().findAll(
                                                              Selector.from(Group.class).where("type", "=", 2));
                                                  } catch (DbException e) {
                                                      e.printStackTrace();
                                                  }
                                                  // If findAll threw, the previous mGroupList is
                                                  // pushed to the adapter again.
                                                  mAdapter.updateGroup(mGroupList);
                                                  mAdapter.restore();
                                              }

                                          }
                                      }

                                } else {
                                    // On a non-success status, the toast appears only when no
                                    // groups are held.
                                    if (mGroupList == null || mGroupList.size() == 0) {
                                        ToastHelper.makeTextShow(mActivity, "获取好友数据为空.", Toast.LENGTH_SHORT);
                                    }
                                }
                            } catch (Exception e) {
                                // Parse errors and null fields end processing here and are only
                                // logged.
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }
    @Override
    public void onResume() {
        super.onResume();
        LogUtils.e("onResume");
        // The first resume allows the loading dialog; later resumes refresh silently. The requests
        // only start here, so the database read below runs first and shows cached data until the
        // responses arrive.
        onRefresh(isCreated ? false : true);
        isCreated = true;
        // 从数据库刷新列表
        if (BaseApplication.getUserId_2() > 0) {
            if (mAdapter != null) {
                try {
                    // Reads all stored friends and the type-2 groups. Both are passed to the
                    // adapter, groups first, before restore is called.
                    mFriendList = BaseApplication.getDataBaseUtils().findAll(Selector.from(Friend.class));
                    mGroupList = BaseApplication.getDataBaseUtils().findAll(
                            Selector.from(Group.class).where("type", "=", 2));
                    mAdapter.updateGroup(mGroupList);
                    mAdapter.updateFriend(mFriendList);
                    mAdapter.restore();
                } catch (DbException e) {
                    // A database error leaves the adapter showing its earlier contents.
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Asks for confirmation, then removes the friend from the database and from mFriendList, and
     * refills the adapter.
     */
    private void showDialog(final Friend friend) {
        Dialog.showSelectDialog(mActivity, "删除好友", "此好友将从联系人我的好友列表中删除，确定删除好友吗？",
                new Dialog.DialogClickListener() {

                    @Override
                    public void confirm() {
                        try {
                           // The stored row is found again by ownerid, so the Friend object from
                           // the adapter does not have to carry the database _id.
                           Friend mDBDeleteFriend = BaseApplication.getDataBaseUtils().findFirst(
                                    Selector.from(Friend.class).where("ownerid", "=", friend.getOwnerid()));
                            if (mDBDeleteFriend != null) {
                                BaseApplication.getDataBaseUtils().delete(mDBDeleteFriend);
                            }
                        } catch (DbException e) {
                            e.printStackTrace();
                        }

                        // List removal relies on Friend equality. The adapter is then refilled
                        // from the list with the current search text applied.
                        mFriendList.remove(friend);
                        // Lowercased to match the text passed in by the TextWatcher.
                        search(searchEditText.getText().toString().toLowerCase());
                    }

                    @Override
                    public void cancel() {
                    }
                });
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id)

    {
        // getItem can return a Friend, a Group or a String label; only friends get the delete
        // menu.
        final Object obj = mAdapter.getItem(position);
        if (obj instanceof Friend) {
            Dialog.showListDialog(mActivity, mActivity.getResources().getString(R.string.dialog_tips),
                    new String[] { "删除好友" }, new Dialog.DialogItemClickListener() {
                        @Override
                        public void cancel() {

                        }

                        @Override
                        public void confirm(String result, int which) {
                            // The list has a single entry, so any choice leads to the delete
                            // confirmation.
                            showDialog((Friend) obj);
                        }
                    });
        }
        // Returning true consumes the long press, so onItemClick does not also fire for it.
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        final Object obj = mAdapter.getItem(position);
        // A group row opens ActGroupActivity with the Group object under the extra
        // "GroupItem_key", and the hosting activity is then passed to pushInActivity.
        if (obj instanceof Group) {
            LogUtils.e(((Group)obj).getName());
            Intent intent = new Intent(mActivity, ActGroupActivity.class);
            intent.putExtra("GroupItem_key", (Group) obj);
            startActivity(intent);
            BaseApplication.getInstance().pushInActivity(mActivity);
        } else if (obj instanceof Friend) {
            LogUtils.e(((Friend)obj).getName());
            try {
                Intent chatIntent = new Intent(getActivity(), Chat.class);
                // The KID is built from the app id, the friend's ownerid and a short value of 0.
                // Its string form is passed under the extra "kid", together with the friend's
                // name, "ActivityGroup" set to false and "groupId" set to 0.
                KID kid = new KID(BaseApplication.getInstance().getAppId(), ((Friend) obj).getOwnerid(), (short) 0);
                chatIntent.putExtra("ActivityGroup", false);
                chatIntent.putExtra("groupId", 0);
                chatIntent.putExtra("kid", kid.toString());
                chatIntent.putExtra("userName", ((Friend) obj).getName());
                startActivity(chatIntent);
                BaseApplication.getInstance().pushInActivity(getActivity());
            } catch (Exception e) {
                // If building the intent or starting the activity fails, the error is only logged
                // and no chat opens.
                e.printStackTrace();
            }
        }else if(obj instanceof String){
            LogUtils.e((String)obj);
            // Of the String rows, only the label "我的群聊" opens an activity (GroupChatActivity);
            // other labels are only logged.
            if(((String)obj).equals("我的群聊")){
                Intent workgroupIntent = new Intent(getActivity(),
                        GroupChatActivity.class);
                startActivity(workgroupIntent);
                BaseApplication.getInstance().pushInActivity(getActivity());
            }
        }
    }

    @Override
    public void onHeaderClick(StickyListHeadersListView listView, View header, int itemPosition, long headerId,
            boolean currentlySticky) {
        // Shows the header id and whether the header is sticky in a short toast.
        Toast.makeText(getActivity(), "onHeaderClick " + headerId + " currentlySticky ? " + currentlySticky,
                Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onStickyHeaderOffsetChanged(StickyListHeadersListView listView, View header, int offset) {
        // setAlpha exists only from Honeycomb on, so the fade is skipped on older devices.
        if (UIUtils.hasHoneycomb()) {
            // Fades the header in proportion to its offset. For example, with a measured height of
            // 40 px, an offset of 0 gives alpha 1 and an offset of 20 gives 0.5.
            header.setAlpha(1 - (offset / (float) header.getMeasuredHeight()));
        }
    }

    @Override
    public void onStickyHeaderChanged(StickyListHeadersListView listView, View header, int itemPosition, long headerId) {
        if (UIUtils.hasHoneycomb()) {
            // A header that has just become sticky starts fully opaque, undoing any fade left from
            // the previous header.
            header.setAlpha(1);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtils.i("onDestroy");
    }


    /**
     * Public entry for filtering; both callers in this class pass lowercased text.
     */
    public void search(String search) {
        filterData(search);
    }

    /**
     * 根据输入框中的值来过滤数据并更新ListView
     * @param filterStr
     */
    private void filterData(String filterStr){
        // An empty filter uses mFriendList itself, not a copy, and it may be null if nothing has
        // loaded yet.
        List<Friend> filterFriendList = new ArrayList<Friend>();
        if(TextUtils.isEmpty(filterStr)){
            filterFriendList = mFriendList;
        }else{
            filterFriendList.clear();
            if(mFriendList != null){
                for(Friend sortModel : mFriendList){
                    String name = sortModel.getName();
                    // A friend matches when the lowercased name contains the filter, or when
                    // CharacterParser's getSelling form of the name starts with it. For example,
                    // for name "Alice" and filter "li", "alice".indexOf("li") returns 1, so the
                    // friend is kept.
                    if(name.toLowerCase().indexOf(filterStr.toString()) != -1 || CharacterParser.getInstance().getSelling(name).startsWith(filterStr.toString())){
                        filterFriendList.add(sortModel);
                    }
                }
            }
        }
        // Groups are filtered by the same rules as friends.
        List<Group> filterGroupList = new ArrayList<Group>();
        if(TextUtils.isEmpty(filterStr)){
            filterGroupList = mGroupList;
        }else{
            filterGroupList.clear();
            if(mGroupList != null){
                for(Group sortModel : mGroupList){
                    String mGroupName = sortModel.getName();
                    // A group matches when its lowercased name contains the filter, or when its
                    // getSelling form starts with it.
                    if(mGroupName.toLowerCase().indexOf(filterStr.toString()) != -1 || CharacterParser.getInstance().getSelling(mGroupName).startsWith(filterStr.toString())){
                        filterGroupList.add(sortModel);
                    }
                }
            }
        }
        // Same order as in onResume: groups, then friends, then the filter text, then restore.
        mAdapter.updateGroup(filterGroupList);
        mAdapter.updateFriend(filterFriendList);
        mAdapter.search(filterStr);
        mAdapter.restore();
    }
}
