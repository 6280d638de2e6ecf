/*
 * Lists the user's group chats or working groups, chosen by the "type" extra, and keeps a local
 * database table of Group rows in step with the server. onCreate reads the cached rows for that
 * type and starts a server request; onResume rereads the table and feeds the adapter, and the
 * request's success callback merges updated and deleted groups into the table before rereading it.
 * mGroupList is the current list shared by these three paths and by the search filter, which
 * narrows what the adapter shows on each keystroke without changing the list. Tapping a row opens
 * Chat with that group's id and name.
 */
package com.message.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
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
import com.message.ui.adapter.GroupChatAdapter;
import com.message.ui.models.Group;
import com.message.ui.models.JsonGroup;
import com.message.ui.models.JsonGroupList;
import com.message.ui.models.JsonResultGroupList;
import com.message.ui.utils.CharacterParser;
import com.message.ui.utils.LoadDialog;
import com.message.ui.utils.RequestHelper;
import com.message.ui.view.ClearEditText;
import com.message.ui.view.ToastHelper;

import java.util.ArrayList;
import java.util.List;

public class GroupChatActivity extends BaseActivity implements
		View.OnClickListener {
	private Button leftButton;
	private TextView emptyView;
	private TextView topbar_title;

	/**
	 * Null when the database read fails or returns null; onResume, requestListGroup and the
	 * success callback check for null before using its size.
	 */
	private List<Group> mGroupList;

	private PullToRefreshListView mPullRefreshListView;
	private GroupChatAdapter mAdapter;

	private HttpHandler<String> handler;

	/**
	 * 0 selects group chats and any other value is shown as working groups; the same value filters
	 * the database rows and is sent to the server.
	 */
	private int groupType = 0;

	private ClearEditText searchEditText;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_chat_layout);
		leftButton = (Button) findViewById(R.id.leftButton);
		topbar_title = (TextView) findViewById(R.id.topbar_title);
		emptyView = (TextView) findViewById(R.id.groupchat_emptyview);
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.groupchat_pull_refresh_listview);
		ListView groupchatListView = mPullRefreshListView.getRefreshableView();

		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		if (bundle != null) {
			groupType = bundle.getInt("type", 0);
		}

		// Loaded before the request so requestListGroup can tell whether cached rows exist and
		// skip the loading dialog when they do.
		try {
			mGroupList = BaseApplication.getDataBaseUtils().findAll(
					Selector.from(Group.class).where("type", "=", groupType));
		} catch (DbException e) {
			e.printStackTrace();
		}

		requestListGroup(groupType);

		if (groupType == 0) {
			topbar_title.setText(R.string.contacts_group_chat);
		} else {
			topbar_title.setText(R.string.contacts_working_group);
			emptyView.setText(R.string.contacts_working_group_empty);
		}

		mAdapter = new GroupChatAdapter(this);
		groupchatListView.setAdapter(mAdapter);

		groupchatListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						Intent intent = new Intent(GroupChatActivity.this,
								Chat.class);
						// The group is read from the adapter at the tapped position; Chat receives
						// its id as groupId and its name as userName.
						intent.putExtra("groupId", ((Group) parent.getAdapter()
								.getItem(position)).getId());
						intent.putExtra("userName", ((Group) parent.getAdapter()
								.getItem(position)).getName());
						startActivity(intent);
						BaseApplication.getInstance().pushInActivity(GroupChatActivity.this);
					}
				});

		searchEditText = (ClearEditText) findViewById(R.id.groupchat_search_edittext);
		searchEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// 根据用户输入的内容过滤列表
				LogUtils.e(s.toString());
				// Input is lowercased, and filterData lowercases names for the substring test.
				filterData(s.toString().toLowerCase());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		searchEditText.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Enter on key down only hides the soft keyboard; returning false leaves the key
				// event to the edit text's normal handling.
				if (keyCode == KeyEvent.KEYCODE_ENTER
						&& event.getAction() == KeyEvent.ACTION_DOWN) {
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(getCurrentFocus()
							.getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
				}
				return false;
			}
		});
		leftButton.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			// onCreate creates the adapter empty, so this reread is what fills it with cached
			// rows, and repeating it on each resume picks up rows changed while another screen was
			// in front.
			mGroupList = BaseApplication.getDataBaseUtils().findAll(
					Selector.from(Group.class).where("type", "=", groupType));
			if (mGroupList != null) {
				mAdapter.updateGroup(mGroupList);
				mAdapter.notifyDataSetChanged();
			}

			// The empty view and the list swap visibility, so exactly one of them shows.
			if (mGroupList == null || mGroupList.size() == 0) {
				emptyView.setVisibility(View.VISIBLE);
				mPullRefreshListView.setVisibility(View.GONE);
			} else {
				emptyView.setVisibility(View.GONE);
				mPullRefreshListView.setVisibility(View.VISIBLE);
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	private void requestListGroup(int index) {
		LogUtils.e("群聊 ："+index);
		if (mGroupList == null || mGroupList.size() < 1) {// 本地没有数据时显示加载框
			LoadDialog.showDialog(this,
					index == 0 ? "正在为你获取群聊列表..." : "正在为你获取工作组列表...");
		}

		RequestHelper.getInstance().getListGroup(
				BaseApplication.getUserId_2(),
				BaseApplication.getInstance().getSessionKey(), index,
				new RequestCallBack<String>() {

					@Override
					public void onCancelled() {
						super.onCancelled();
						LoadDialog.dismissDialog();
					}

					@Override
					public void onFailure(HttpException error, String s) {
						LogUtils.i(error.getExceptionCode() + " : " + s);
						LoadDialog.dismissDialog();
					}

					@Override
					public void onSuccess(ResponseInfo<String> ResponseInfo) {
						LogUtils.e(ResponseInfo.result);
						LoadDialog.dismissDialog();
						if (ResponseInfo != null&& !TextUtils.isEmpty(ResponseInfo.result)) {
							JsonResultGroupList result = JSON.parseObject(ResponseInfo.result, JsonResultGroupList.class);
							if (result != null && result.getStatus().equals("1")) { // 请求成功
								JsonGroupList mJsonGroupList = result.getData();
								if (mJsonGroupList != null) {
									// Passes this callback, not the activity, together with the
									// reply's status, message and the list's timestamp to the
									// helper.
									RequestHelper.getInstance()
											.updateStatus(
														  this,
														  result.getStatus(),
														  result.getMessage(),
														  mJsonGroupList.getTimestamp());
									
									JsonGroup jsonGroup=mJsonGroupList.getData();
									if(jsonGroup!=null){
										ArrayList<Group>updateList=jsonGroup.getUpdate();
										ArrayList<Group>delList=jsonGroup.getDel();
										if (updateList != null && updateList.size() > 0) {
											try {
												// When the Group table holds no rows of any type,
												// the whole update list is saved in one call;
												// otherwise each group is merged one by one.
												if (BaseApplication.getDataBaseUtils().count(Group.class) == 0) {
													BaseApplication.getDataBaseUtils().saveBindingIdAll(updateList);
												} else {
													Group mDBUpdateGroup; // 读取本地数据库对象
													for (Group mUpdateGroup : updateList) {
														// Looks the group up by its server id; copying the
														// local _id onto the incoming object lets
														// saveOrUpdate match that row rather than treat the
														// group as new. For example, an update for id 7
														// stored locally under _id 3 is saved with _id 3.
														mDBUpdateGroup = BaseApplication.getDataBaseUtils().findFirst(Selector.from(Group.class).where("id","=",mUpdateGroup.getId()));
														if (mDBUpdateGroup != null) {
															mUpdateGroup.set_id(mDBUpdateGroup.get_id());
														}
														BaseApplication.getDataBaseUtils().saveOrUpdate(mUpdateGroup);
													}
												}
											} catch (DbException e) {
												e.printStackTrace();
											}
										}
										
										
										// 删除本地对应的群聊
										if (delList != null && delList.size() > 0) {
											try {
												Group mDBDeleteGroup; // 读取本地数据库对象
												// Deletion goes through the local row found by id,
												// so ids with no local row are ignored.
												for (Group mDeleteGroup : delList) {
													mDBDeleteGroup = BaseApplication
															.getDataBaseUtils()
															.findFirst(
																	Selector.from(
																			Group.class)
																			.where("id",
																					"=",
																					mDeleteGroup
																							.getId()));
													if (mDBDeleteGroup != null) {
														BaseApplication.getDataBaseUtils().delete(mDBDeleteGroup);
													}
												}
											} catch (DbException e) {
												e.printStackTrace();
											}
										}

										// Only a non-empty update or delete list triggers a reread
										// of the rows for this type and an adapter refresh; an
										// empty delta keeps the current list.
										if ((updateList != null
												&& updateList.size() > 0)
												|| (delList != null && delList
														.size() > 0)) {
											try {
												mGroupList = BaseApplication.getDataBaseUtils()
														.findAll(Selector.from(Group.class).where("type","=",groupType));
											} catch (DbException e) {
												e.printStackTrace();
											}
											mAdapter.updateGroup(mGroupList);
											mAdapter.notifyDataSetChanged();
										}
									}
								}
							} else if (result != null) {
								// A reply whose status is not "1" shows the server's message as a
								// toast and leaves the table untouched.
								ToastHelper.makeTextShow(GroupChatActivity.this, result.getMessage(), Toast.LENGTH_SHORT);
							}
							// Runs after any non-empty reply, successful or not, so the list or
							// the empty view matches mGroupList once the callback ends.
							if (mGroupList != null && mGroupList.size() > 0) {
								mPullRefreshListView.setVisibility(View.VISIBLE);
								emptyView.setVisibility(View.GONE);
							} else {
								mPullRefreshListView.setVisibility(View.GONE);
								emptyView.setVisibility(View.VISIBLE);
							}
						}
					}
				});
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (handler != null)
			handler.cancel();
	}

	@Override
	public void onClick(View v) {
		if (v == leftButton) {
			finish();
			BaseApplication.getInstance().pushOutActivity(this);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean returnValue = true;
		// Only the first back event finishes the screen; key repeats and other keys return false.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			finish();
			BaseApplication.getInstance().pushOutActivity(this);
		} else {
			returnValue = false;
		}
		return returnValue;
	}
	
	/**
	 * 根据输入框中的值来过滤数据并更新ListView
	 */
	private void filterData(String filterStr) {
		List<Group> filterDateList = new ArrayList<Group>();
		// An empty filter hands the whole mGroupList back to the adapter, so clearing the search
		// box restores every row.
		if (TextUtils.isEmpty(filterStr)) {
			filterDateList = mGroupList;
		} else {
			if (mGroupList != null) {
				filterDateList.clear();
				for (Group sortModel : mGroupList) {
					String name = sortModel.getName();
					// A group matches when its lowercased name contains the filter or the string
					// CharacterParser.getSelling returns for the name starts with it; with filter
					// "ab", a group named "LabTeam" matches through the substring test.
					if (name.toLowerCase().indexOf(filterStr.toString()) != -1
							|| CharacterParser.getInstance().getSelling(name)
									.startsWith(filterStr.toString())) {
						filterDateList.add(sortModel);
					}
				}
			}
		}

		// The adapter receives both the filtered list and the filter text before redrawing;
		// mGroupList itself is left unchanged.
		mAdapter.updateGroup(filterDateList);
		mAdapter.search(filterStr);
		mAdapter.notifyDataSetChanged();
	}

}
