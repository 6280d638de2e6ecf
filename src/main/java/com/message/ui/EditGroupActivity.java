/*
 * Shows and edits the settings of one conversation: a group chat when groupId is non-zero,
 * otherwise a one-to-one chat with the user otherUserTxId. onCreate reads the conversation keys
 * from the intent extras, loads the cached Group or Friend from the local database, wires the
 * click listeners and the member grid, then either fetches the group from the server or fills the
 * grid through requestData. Server callbacks write groups and members into the database and
 * refresh the shared mUserSimpleInfoList through EditGroupAdapter. onResume rereads the database,
 * so changes made in the screens it opens show up on return. Pin and notice toggles are saved at
 * once, and clearing, deleting or leaving a conversation removes its stored messages and
 * broadcasts CloseChatAction.
 */
package com.message.ui;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.joysim.kmsg.data.KID;

import com.alibaba.fastjson.JSON;
import com.joysim.kmsgpublic.R;
import com.pelnodor.BaseApplication;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.util.LogUtils;
import com.message.ui.activity.BaseActivity;
import com.message.ui.activity.ChatBackgroundSettingActivity;
import com.message.ui.activity.CreateChatActivity;
import com.message.ui.activity.UserInfoDetailsActivity;
import com.message.ui.adapter.EditGroupAdapter;
import com.message.ui.models.Friend;
import com.message.ui.models.Group;
import com.message.ui.models.GroupMember;
import com.message.ui.models.JsonGroupMember;
import com.message.ui.models.JsonGroupMemberList;
import com.message.ui.models.JsonResultFriend;
import com.message.ui.models.JsonResultGroup;
import com.message.ui.models.JsonResultGroupMemberList;
import com.message.ui.models.JsonStatus;
import com.message.ui.models.NewUserInfo;
import com.message.ui.utils.ContactCacheUtil;
import com.message.ui.utils.KidGetUserInfoUtil;
import com.message.ui.utils.LoadDialog;
import com.message.ui.utils.NetworkUtils;
import com.message.ui.utils.RequestHelper;
import com.message.ui.view.Dialog;
import com.message.ui.view.ToastHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * A single onClick handles every settings row by comparing the clicked view with the fields below,
 * so a new row needs both a listener and a branch there.
 */
public class EditGroupActivity extends BaseActivity implements View.OnClickListener{

	private Button  					leftButton;
	private TextView					topbarTitle;
	
	private LinearLayout 				groupLayout;
	private LinearLayout 				groupMineLayout;
	private GridView 					mGridView;
	private EditGroupAdapter   			mAdapter;
	/**
	 * Backs the member grid: GroupMember rows for a group, or one Friend in one-to-one mode. It
	 * stays null until first loaded, and its emptiness decides whether a failed request shows the
	 * retry prompt.
	 */
	private List<Object>				mUserSimpleInfoList;
	private RelativeLayout				groupCodeLayout;
	private LinearLayout				groupNameLayout;
	private ImageView 					topChat;
	private ImageView 					receivemessage;
	private LinearLayout 				mineNameLayout;
	private LinearLayout 				chatbackgroundLayout;
	private LinearLayout 				clearchatrecordLayout;
	
	private View						emptyView;
	private TextView   					emptyTextView;
	private Button     					emptyButton;
	private TextView   					groupMineName;
	private ImageView	   				displayNickname;
	private Button						deleteLogoutBtn;
	private TextView					groupNameText;
	
	/**
	 * 0 means this is not a group chat; the code then works from otherUserTxId and contactKid.
	 */
	private int 						groupId 		= 0; 
	private long 						otherUserTxId 	= 0;
	/**
	 * Comma-separated owner ids of the group members, for example "12,34,56", rebuilt after member
	 * changes and passed to CreateChatActivity as chat_groupMemberIdList.
	 */
	private String						memberIdList;
	/**
	 * Key of the conversation in the chat message storage, used together with groupId for pinning,
	 * clearing messages and the close broadcast.
	 */
	private String 						contactKid		= "";
	private boolean 					contactIsTop	= false;
	
	private Group						mGroup;
	private GroupMember					mGroupMember;
	private Friend						mFriend;
	
	private Handler 					handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_group_layout);
		
		// Without extras the defaults stay: groupId 0, otherUserTxId 0 and contactKid "". With
		// both ids at zero, requestData loads nothing and the grid stays empty.
		Bundle bundle = this.getIntent().getExtras();
		if(bundle != null) {
			groupId = bundle.getInt("chat_groupId", 0);
			otherUserTxId = bundle.getLong("chat_otherUserTxId", 0);
			contactKid = bundle.getString("chat_contactKid");
			// The pin state is read from message storage, keyed by the signed-in user's kid,
			// contactKid and groupId; the same three keys are used when it is written in onClick.
			contactIsTop = BaseApplication.getInstance().getChatMessageStorage().isMessageTop(BaseApplication.getInstance().getUserKid(), contactKid, groupId);
		}
		
		// Must run before the toggle icons are set below, because they read mGroup and mFriend.
		LoadLocalData();
		
		leftButton		= (Button) 			findViewById(R.id.leftButton);		
		topbarTitle 	= (TextView) 		findViewById(R.id.topbar_title);
		topbarTitle.setText(R.string.chat_message);	
		
		groupLayout 	= (LinearLayout) 	findViewById(R.id.chat_group_layout);
		groupMineLayout = (LinearLayout) 	findViewById(R.id.chat_group_mine_layout);
		mGridView 		= (GridView) 		findViewById(R.id.edit_group_gridView);	
		groupNameLayout	= (LinearLayout)	findViewById(R.id.chat_group_name_layout);
		groupNameText	= (TextView)		findViewById(R.id.chat_group_name);
		groupCodeLayout	= (RelativeLayout)  findViewById(R.id.chat_group_code_layout);
		
		topChat 		= (ImageView) 		findViewById(R.id.chat_message_edit_top_chat);
		receivemessage 	= (ImageView) 		findViewById(R.id.chat_message_edit_receivemessage);
		mineNameLayout  = (LinearLayout) 	findViewById(R.id.chat_group_mine_name_layout);	
		
		groupMineName 	   		= (TextView) 		findViewById(R.id.chat_group_mine_name);
		displayNickname	 		= (ImageView) 		findViewById(R.id.chat_group_display_nickname);	
		chatbackgroundLayout	= (LinearLayout) 	findViewById(R.id.chat_message_chatbackground_layout);
		clearchatrecordLayout	= (LinearLayout) 	findViewById(R.id.chat_message_clearchatrecord_layout);
		deleteLogoutBtn		= (Button) 			findViewById(R.id.chat_group_delete_logout_btn);		
		
		leftButton.setOnClickListener(this);
		groupCodeLayout.setOnClickListener(this);
		topChat.setOnClickListener(this);
		receivemessage.setOnClickListener(this);
		mineNameLayout.setOnClickListener(this);
		displayNickname.setOnClickListener(this);	
		chatbackgroundLayout.setOnClickListener(this);
		clearchatrecordLayout.setOnClickListener(this);
		deleteLogoutBtn.setOnClickListener(this);
		
		// Uses only the locally cached group here; requestGroupInfo calls it again once server
		// data arrives.
		showOrHiddenDeleteButton();
		
		if(contactIsTop) {
			topChat.setImageResource(R.drawable.btn_open);
		}
		else {
			topChat.setImageResource(R.drawable.btn_close);
		}
		
		// The notice icon follows the group record in group mode and the friend record otherwise.
		// If neither record was found it shows as off.
		if (groupId != 0) {
			if(mGroup != null && mGroup.isMsgNotice()) {
				receivemessage.setImageResource(R.drawable.btn_open);
			}
			else {
				receivemessage.setImageResource(R.drawable.btn_close);
			}
		}
		else {
			if(mFriend != null && mFriend.isMsgNotice()) {
				receivemessage.setImageResource(R.drawable.btn_open);
			}
			else {
				receivemessage.setImageResource(R.drawable.btn_close);
			}
		}
		
		mAdapter = new EditGroupAdapter(this);
		mGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		mGridView.setAdapter(mAdapter);
		
		emptyView 		= findViewById(R.id.empty);
		emptyTextView 	= (TextView)emptyView.findViewById(R.id.empty_textview);
		emptyButton		= (Button)	emptyView.findViewById(R.id.empty_button);
		
		// The grid shows this view while the adapter is empty. retryRequestGroupUserData reuses
		// its text and button as a retry prompt.
		mGridView.setEmptyView(emptyView);	
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				LogUtils.e("position = " + position);
				// Grid positions: with n = getCount() - getSystemServiceCount(), positions 0 to
				// n-1 are members, n is the add cell and n+1 is the delete toggle. For example,
				// with count 7 and 2 system cells, 0 to 4 are members, 5 adds and 6 toggles delete
				// mode.
				if(position < mAdapter.getCount() - mAdapter.getSystemServiceCount()) {
					Friend mFriend = (Friend) mAdapter.getItem(position);
					if(mAdapter.isDeleting()) {
						// In delete mode, tapping a member removes them from the group, except the
						// signed-in user, who cannot remove themselves this way.
						if(mFriend.getOwnerid()!=BaseApplication.getUserId_2()) {
							deleteGroupMember(mFriend.getOwnerid());
						}					
					}
					else {
						// Outside delete mode, the member's profile opens through an implicit
						// intent action that carries their owner id.
						Intent intent = new Intent("android.intent.action.ActTrackActivity");
						intent.putExtra("id",mFriend.getOwnerid());  
						startActivity(intent);
						BaseApplication.getInstance().pushInActivity(EditGroupActivity.this);
					}
				}		
				else if(mAdapter.getGroupChatType() != 1 && position == (mAdapter.getCount() - mAdapter.getSystemServiceCount())) {
					if(!mAdapter.isDeleting()) {
						Intent intent = new Intent(EditGroupActivity.this, CreateChatActivity.class);
						intent.putExtra("chat_groupId", groupId);
						intent.putExtra("chat_isAddGroupmember", true);
						// A group passes its current member ids. A one-to-one chat passes the
						// peer's id, so the new chat is built around that user.
						if(groupId != 0 && !TextUtils.isEmpty(memberIdList)) {
							intent.putExtra("chat_groupMemberIdList", memberIdList);
						}
						else if(otherUserTxId != 0) {
							intent.putExtra("chat_groupMemberIdList", String.valueOf(otherUserTxId));
						}
						startActivity(intent);
						BaseApplication.getInstance().pushInActivity(EditGroupActivity.this);
					}
					else {
						mAdapter.setDeleting(false);
						mAdapter.notifyDataSetChanged();
					}					
				}
				else if(mAdapter.getGroupChatType() != 1 && position == (mAdapter.getCount() - mAdapter.getSystemServiceCount() + 1) && 
						(mAdapter.getCount() - mAdapter.getSystemServiceCount()) > 1 && mAdapter.getIsGroupCreater()==0) {
					if(mAdapter.isDeleting()) {
						mAdapter.setDeleting(false);							
					}
					else {
						mAdapter.setDeleting(true);						
					}
					mAdapter.notifyDataSetChanged();
				}				
			}
		});
		
		// A group missing from the local database is fetched first, and requestGroupInfo goes on
		// to requestData on success. retryRequestGroupUserData sends no request; it only sets the
		// empty view's retry prompt and button in advance.
		if (groupId != 0 && (mGroup == null)) {
			requestGroupInfo();
			retryRequestGroupUserData();
		}
		else {
			requestData();
		}

	}
	
	/**
	 * Hides the delete/leave button and the group code row for groups whose type is not 0. Nothing
	 * here shows them again, so they stay hidden once a non-zero type has been seen.
	 */
	private void showOrHiddenDeleteButton() {
		if (mGroup != null && mGroup.getType() != 0) {
			deleteLogoutBtn.setVisibility(View.GONE);
			groupCodeLayout.setVisibility(View.GONE);
		}	
	}
	
	@Override
	public void onClick(View v)
	{
		if (v == leftButton) 
		{
			finish();
			BaseApplication.getInstance().pushOutActivity(this);
		}
		else if (v == groupNameLayout) 
		{
			// This row only gets its listener in onResume when the signed-in user owns the group,
			// so only owners reach this branch (userinfo_index 9).
			Intent groupNameIntent = new Intent(this, UserInfoDetailsActivity.class);
			groupNameIntent.putExtra("userinfo_index", 9);
			groupNameIntent.putExtra("chat_groupId", groupId);
			startActivity(groupNameIntent);
			BaseApplication.getInstance().pushInActivity(this);
		}
		else if (v == groupCodeLayout) 
		{
			// The code screen opens in one-to-one mode, or for a group once its record has been
			// loaded.
			if(groupId == 0 || mGroup != null) {
				Intent groupCodeIntent = new Intent(this, UserInfoDetailsActivity.class);
				groupCodeIntent.putExtra("userinfo_index", 3);
				groupCodeIntent.putExtra("chat_groupId", groupId);
				startActivity(groupCodeIntent);
				BaseApplication.getInstance().pushInActivity(this);
			}	
		}
		else if(v == topChat) {
			// Each tap flips the pin flag, swaps the icon and writes the new value to message
			// storage with the same keys used to read it in onCreate.
			if(contactIsTop) {			
				contactIsTop = false;
				topChat.setImageResource(R.drawable.btn_close);	
				BaseApplication.getInstance().getChatMessageStorage().updateLastMsgTop(BaseApplication.getInstance().getUserKid(), contactKid, groupId, contactIsTop);
			}
			else {
				contactIsTop = true;
				topChat.setImageResource(R.drawable.btn_open);
				BaseApplication.getInstance().getChatMessageStorage().updateLastMsgTop(BaseApplication.getInstance().getUserKid(), contactKid, groupId, contactIsTop);
			}
		}
		else if(v == receivemessage) {
			// Flips the notice flag on the cached record, saves it, and updates the contact cache
			// with type 2 for a group or 1 for a friend. If no record was loaded, the tap does
			// nothing.
			if (groupId != 0) {
				if(mGroup != null) {
					if (mGroup.isMsgNotice()) {
						receivemessage.setImageResource(R.drawable.btn_close);	
						mGroup.setMsgNotice(false);
					}
					else {
						receivemessage.setImageResource(R.drawable.btn_open);	
						mGroup.setMsgNotice(true);
					}
					try {
						// A database failure is only printed, so the in-memory flag, the icon and
						// the contact cache still change.
						BaseApplication.getDataBaseUtils().saveOrUpdate(mGroup);
					} catch (DbException e) {
						e.printStackTrace();
					}
					ContactCacheUtil.UpdateMsgNotice(mGroup.getId(), mGroup.isMsgNotice(), 2);
				}			
			}
			else {
				if(mFriend != null) {
					if (mFriend.isMsgNotice()) {
						receivemessage.setImageResource(R.drawable.btn_close);	
						mFriend.setMsgNotice(false);
					}
					else {
						receivemessage.setImageResource(R.drawable.btn_open);	
						mFriend.setMsgNotice(true);
					}	
					try {
						BaseApplication.getDataBaseUtils().saveOrUpdate(mFriend);
					} catch (DbException e) {
						e.printStackTrace();
					}
					ContactCacheUtil.UpdateMsgNotice(mFriend.getOwnerid(), mFriend.isMsgNotice(), 1);
				}
			}
		}
		else if(v == mineNameLayout) {
			Intent groupMineNameIntent = new Intent(this, UserInfoDetailsActivity.class);
			groupMineNameIntent.putExtra("userinfo_index", 10);
			groupMineNameIntent.putExtra("chat_groupId", groupId);
			startActivity(groupMineNameIntent);			
			BaseApplication.getInstance().pushInActivity(this);
		}
		else if(v == displayNickname) {
			
		}
		else if(v == chatbackgroundLayout) {
			Intent intent = new Intent(this, ChatBackgroundSettingActivity.class);
			intent.putExtra("contactGroupId", groupId);
			intent.putExtra("kid", contactKid);
			startActivity(intent);
			// This screen closes as the background settings screen opens, so returning from there
			// does not come back here.
			finish();
			BaseApplication.getInstance().pushInActivity(this);
		}
		else if(v == clearchatrecordLayout) {
			// Clearing history needs a confirm; cancel does nothing.
			Dialog.showSelectDialog(this, getString(R.string.dialog_tips), getString(R.string.dialog_delete_chat_history), new Dialog.DialogClickListener() {
				
				@Override
				public void confirm() {
					deleteGroupMessage();					
				}
				
				@Override
				public void cancel() {
				}
			});
		}	
		else if(v == deleteLogoutBtn) {
			if(mGroup != null) {
				Dialog.showSelectDialog(this, getString(R.string.dialog_tips), getString(R.string.dialog_group_delete_logout), new Dialog.DialogClickListener() {
					
					@Override
					public void confirm() {
						// The group owner deletes the whole group on confirm, while any other
						// member only leaves it.
						if (mGroup.getOwnerid() == BaseApplication.getUserId_2()) {
							deleteGroup();
						}
						else {
							exitGroup();
						}
					}
					
					@Override
					public void cancel() {
					}
				});
			}	
		}
	}
	
	/**
	 * Loads the cached record for the conversation. For a group, a database miss starts
	 * KidGetUserInfoUtil.LoadGroupInfo, but mGroup stays null here, so onCreate still calls
	 * requestGroupInfo. In one-to-one mode, the friend is looked up by the user id taken from
	 * contactKid.
	 */
	private void LoadLocalData() {
		if(groupId != 0) {
			try {
				mGroup = BaseApplication.getDataBaseUtils().findFirst(Selector.from(Group.class).where("id", "=", groupId));
				if(mGroup == null) {
					KidGetUserInfoUtil kidGetUserInfoUtil = new KidGetUserInfoUtil();
					kidGetUserInfoUtil.LoadGroupInfo(groupId);				
				}
			} catch (DbException e) {
				e.printStackTrace();
			}
		}
		else {
			try {
				mFriend = BaseApplication.getDataBaseUtils().findFirst(Selector.from(Friend.class).where("ownerid", "=", new KID(contactKid).getUserId()));
			} catch (DbException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Rereads the group, its members and the user's own member row on every resume, so edits made
	 * in the screens this activity opens appear on return. This only happens in group mode; a
	 * one-to-one grid is filled once by requestData.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// This local copy shadows the field, which is why the check further down uses
		// this.groupId.
		int	groupId = this.groupId;
		try {
			if(groupId != 0) {
				mUserSimpleInfoList = 	BaseApplication.getDataBaseUtils().findAll(Selector.from(GroupMember.class).where("groupid", "=", groupId));
				mGroup = BaseApplication.getDataBaseUtils().findFirst(Selector.from(Group.class).where("id", "=", groupId));
				if(mGroup != null) {
					mGroupMember = BaseApplication.getDataBaseUtils().findFirst(Selector.from(GroupMember.class).where("groupid", "=", groupId).where("ownerid", "=", BaseApplication.getUserId_2()));
					if(mGroupMember != null) {
						groupMineName.setText(mGroupMember.getName());	
					}		
					// If findAll returns null, the grid is seeded with the signed-in user's own
					// info, so at least that user is shown.
					if(mUserSimpleInfoList == null) {
						mUserSimpleInfoList = new ArrayList<Object>();
						NewUserInfo myUserInfo = BaseApplication.getInstance().getNewUserInfo();				
						if(this.groupId!=0 && myUserInfo != null) {
							mUserSimpleInfoList.add(myUserInfo);
						}
					}
					memberIdList = mGroup.getMemberTxIdList();
					groupNameText.setText(mGroup.getName());
					// The owner gets creator flag 0, which enables the delete toggle cell, and the
					// group name row becomes clickable; everyone else gets 1.
					if(mGroup.getOwnerid() == BaseApplication.getUserId_2()) {
						mAdapter.setIsGroupCreater(0);
						groupNameLayout.setOnClickListener(this);
					}
					else {
						mAdapter.setIsGroupCreater(1);
					}
					mAdapter.setGroupChatType(mGroup.getType());				
				}
				// The adapter is refreshed even when the group record is missing, so stored
				// members still show.
				mAdapter.update(mUserSimpleInfoList);	
				mAdapter.notifyDataSetChanged();
			}			
		} catch (DbException e) {
			e.printStackTrace();
		}			
	}
	
	/**
	 * Fetches the group record. Status "1" means success, and any other status shows the server's
	 * message. On success the record is saved, the delete button visibility is rechecked, and the
	 * member list is requested.
	 */
	private void requestGroupInfo() {
		RequestHelper.getInstance().getGroupInfo(BaseApplication.getUserId_2(), BaseApplication.getInstance().getSessionKey(), groupId, new RequestCallBack<String>() {
			
			@Override
			public void onFailure(HttpException error, final String message) {
				LogUtils.e(message);
				// The retry prompt is armed only when nothing is shown yet, so a failure does not
				// replace a grid that is already filled.
				if (mUserSimpleInfoList == null || mUserSimpleInfoList.size() == 0)
					retryRequestGroupUserData();
			}
			@Override
			public void onSuccess(ResponseInfo<String> responseinfo) {
				LogUtils.i(responseinfo.result);
				if (responseinfo != null && !TextUtils.isEmpty(responseinfo.result)) {			
					JsonResultGroup   mJsonResultGroup 	= JSON.parseObject(responseinfo.result, JsonResultGroup.class);
					if(mJsonResultGroup != null && mJsonResultGroup.getStatus().equals("1")) {
						Group  mTempGroup = mJsonResultGroup.getData();
						if(mTempGroup != null) {
							try {
								Group mDBGroup = BaseApplication.getDataBaseUtils().findFirst(Selector.from(Group.class).where("id", "=", mTempGroup.getId()));
								if(mDBGroup != null) {
									// Copies the local row id onto the server object, so
									// saveOrUpdate updates the existing row instead of inserting a
									// second copy of the same group.
									mTempGroup.set_id(mDBGroup.get_id());
								}
								BaseApplication.getDataBaseUtils().saveOrUpdate(mTempGroup);
								EditGroupActivity.this.mGroup = mTempGroup;
								showOrHiddenDeleteButton();
								requestData();
							} catch (DbException e) {
								e.printStackTrace();
							}						
						}			
					}
					else if(mJsonResultGroup != null){
						ToastHelper.makeTextShow(EditGroupActivity.this, mJsonResultGroup.getMessage(), Toast.LENGTH_SHORT);
					}
				}				
			}
		});
	}
	
	/**
	 * Arms the empty view's button. Each tap checks the network first, then fetches the group
	 * again if it is still missing, or otherwise reloads the member data.
	 */
	private void retryRequestGroupUserData() {
		emptyTextView.setText("加载成员数据失败，请点击重试...");
		emptyButton.setVisibility(View.VISIBLE);
		emptyButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if(NetworkUtils.isNetworkConnected(getApplicationContext())) {
					emptyButton.setVisibility(View.GONE);					
					emptyTextView.setText("加载成员数据中...");
					if (groupId != 0 && mGroup == null) {
						requestGroupInfo();
					}
					else {
						requestData();
					}
				}
				else {
					emptyTextView.setText(getResources().getString(R.string.network_connection_failed));
				}
			}
		});
	}
	
	/**
	 * Requests the group's member changes, which the server returns as separate update and delete
	 * lists together with a timestamp passed to updateStatus. Does nothing until mGroup has been
	 * loaded.
	 */
	public void requestGroupUserListData() {
		if(mGroup != null) {
			RequestHelper.getInstance().getListGroupUser(BaseApplication.getUserId_2(), BaseApplication.getInstance().getSessionKey(), mGroup.getId(), 
					new RequestCallBack<String>() {

				@Override
				public void onFailure(HttpException error, final String msg) {
					LogUtils.i(error.getExceptionCode() + " : " + msg);
					if(mUserSimpleInfoList == null || mUserSimpleInfoList.size() == 0)
						retryRequestGroupUserData();
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseinfo) {
					LogUtils.i(responseinfo.result);
					if(responseinfo != null && !TextUtils.isEmpty(responseinfo.result)) {							
						JsonResultGroupMemberList  mJsonResultGroupMemberList = JSON.parseObject(responseinfo.result, JsonResultGroupMemberList.class);
						if(mJsonResultGroupMemberList != null && mJsonResultGroupMemberList.getStatus().equals("1")) {
							JsonGroupMemberList  mJsonGroupMemberList = mJsonResultGroupMemberList.getData();
							if(mJsonGroupMemberList != null) {
								RequestHelper.getInstance().updateStatus(this, mJsonResultGroupMemberList.getStatus(), 
										mJsonResultGroupMemberList.getMessage(), mJsonGroupMemberList.getTimestamp());							
								JsonGroupMember  mJsonGroupMember = mJsonGroupMemberList.getData();
								if(mJsonGroupMember != null) {
									ArrayList<GroupMember>	updateList = mJsonGroupMember.getUpdate();	
									ArrayList<GroupMember>	deleteList = mJsonGroupMember.getDel();
									
									if(updateList != null && updateList.size() > 0) {
										try {
											// When the member table is empty, the whole update
											// list is inserted in one batch. Otherwise each member
											// is matched by owner id and group id and updated in
											// place, or inserted if not found.
											if(BaseApplication.getDataBaseUtils().count(GroupMember.class) == 0) {
												BaseApplication.getDataBaseUtils().saveBindingIdAll(updateList);
											}
											else {
												for(GroupMember updateGroupMember : updateList) {
													// The contact cache is refreshed for each changed
													// member, alongside the database write.
													ContactCacheUtil.UpdateContactCache(updateGroupMember);
													GroupMember mDBUpdateGroupMember = BaseApplication.getDataBaseUtils().findFirst(Selector.from(GroupMember.class).where("ownerid", "=", updateGroupMember.getOwnerid()).and("groupid", "=", mGroup.getId()));
													if(mDBUpdateGroupMember != null) {
														updateGroupMember.set_id(mDBUpdateGroupMember.get_id());
													}
													BaseApplication.getDataBaseUtils().saveOrUpdate(updateGroupMember);										
												}
											}									
										} catch (DbException e) {
											e.printStackTrace();
										}
									}
									
									if(deleteList != null && deleteList.size() > 0) {	
										try {
											for(GroupMember deleteGroupMember : deleteList) { 										
												// Only members that exist locally for this group are
												// deleted; server entries without a local row are
												// skipped.
												GroupMember mDBDeleteGroupMember = BaseApplication.getDataBaseUtils().findFirst(Selector.from(GroupMember.class).where("ownerid", "=", deleteGroupMember.getOwnerid()).and("groupid", "=", mGroup.getId()));
												if(mDBDeleteGroupMember != null) {
													BaseApplication.getDataBaseUtils().delete(mDBDeleteGroupMember);
												}
											}
											
										} catch (DbException e) {
											e.printStackTrace();
										}
									}
									
									// The grid is refreshed only when something changed. Members
									// are reread, and the id list is rebuilt: owners 12 and 34
									// give "12,34,", which is cut at the last comma to "12,34" and
									// stored on the group. If nothing changed, the grid keeps what
									// onResume loaded.
									if((updateList != null && updateList.size() > 0) || (deleteList != null && deleteList.size() > 0)) {
										try {
											mUserSimpleInfoList = BaseApplication.getDataBaseUtils().findAll(Selector.from(GroupMember.class).where("groupid", "=", mGroup.getId()));
											if(mGroup != null && mUserSimpleInfoList != null && mUserSimpleInfoList.size() > 0) {
												StringBuilder  memberTxIdList = new StringBuilder();
												for(int i = 0; i<mUserSimpleInfoList.size(); i++) {
													memberTxIdList.append(((Friend)(mUserSimpleInfoList.get(i))).getOwnerid() + ",");
												}
												memberIdList = memberTxIdList.substring(0, memberTxIdList.lastIndexOf(","));
												mGroup.setMemberTxIdList(memberIdList);
												BaseApplication.getDataBaseUtils().saveOrUpdate(mGroup);
												mAdapter.setGroupChatType(mGroup.getType());
												mAdapter.update(mUserSimpleInfoList);	
												mAdapter.notifyDataSetChanged();
											}
										} catch (DbException e) {
											e.printStackTrace();
										}
									}					
								}
							}						
						}
					}
					else {
						// Reached when the response body is null or empty. The toast only shows
						// when no members are shown yet.
						if(mUserSimpleInfoList == null || mUserSimpleInfoList.size() == 0)
							ToastHelper.makeTextShow(EditGroupActivity.this, "获取数据失败.", Toast.LENGTH_SHORT);
					}
				}				
			});
		}
	}
	
	/**
	 * In group mode it requests the member list. In one-to-one mode it hides the group-only
	 * sections and the delete button, then shows the peer from the database or, if they are not
	 * stored, from the server.
	 */
	public void requestData() {
		if(groupId != 0) {		
			requestGroupUserListData();
		}
		else if(otherUserTxId != 0) {
			groupLayout.setVisibility(View.GONE);
			groupMineLayout.setVisibility(View.GONE);
			deleteLogoutBtn.setVisibility(View.GONE);
			
			try {
				Friend otherFriend = BaseApplication.getDataBaseUtils().findFirst(Selector.from(Friend.class).where("ownerid", "=", otherUserTxId));
				if(otherFriend != null) {
					if(mUserSimpleInfoList == null) {
						mUserSimpleInfoList = new ArrayList<Object>();
					}
					mUserSimpleInfoList.add(otherFriend);	
					mAdapter.update(mUserSimpleInfoList);	
					mAdapter.notifyDataSetChanged();
				}		
				else {						
					// For a peer who is not stored locally, chat type 1 turns off the add and
					// delete cells in the click handler before the user's profile is fetched.
					mAdapter.setGroupChatType(1);
					requestSimpleInfo(otherUserTxId);										
				}
			} catch (DbException e) {
				e.printStackTrace();
			}
		}	
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A first press of the back key closes the screen the same way the top-bar button does.
		// Repeated key events and other keys are not consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
			BaseApplication.getInstance().pushOutActivity(this);
			return true;
		}
		return false;
	}
	
	/**
	 * Fetches a user's basic profile and adds the returned Friend to the grid list. Status "1"
	 * means success, and an empty body shows a failure toast. The loading dialog is dismissed only
	 * on this success path.
	 */
	private void requestSimpleInfo(long userid) {
		RequestHelper.getInstance().getSimpleInfo(BaseApplication.getUserId_2(), BaseApplication.getInstance().getSessionKey(), userid, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, final String msg) {
				LogUtils.i("ExceptionCode : " + error.getExceptionCode() + "; msg : " + msg);
				if(mUserSimpleInfoList == null || mUserSimpleInfoList.size() == 0)
					retryRequestGroupUserData();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseinfo) {
				LogUtils.i("getSimpleInfo : " + responseinfo.result);
				if(responseinfo != null && !TextUtils.isEmpty(responseinfo.result)) {							
					JsonResultFriend  mJsonResultFriend = JSON.parseObject(responseinfo.result, JsonResultFriend.class);
					if(mJsonResultFriend != null && mJsonResultFriend.getStatus().equals("1")) {
						Friend mFriend = mJsonResultFriend.getData();
						if(mFriend != null) {
							if(mUserSimpleInfoList == null) {
								mUserSimpleInfoList = new ArrayList<Object>();
								
							}
							mUserSimpleInfoList.add(mFriend);				
							mAdapter.update(mUserSimpleInfoList);	
							mAdapter.notifyDataSetChanged();	
						}							
					}
					else if(mJsonResultFriend != null){
						ToastHelper.makeTextShow(EditGroupActivity.this, mJsonResultFriend.getMessage(), Toast.LENGTH_SHORT);
					}
				}
				else {
					ToastHelper.makeTextShow(EditGroupActivity.this, "获取用户数据失败!", Toast.LENGTH_SHORT);
				}
				LoadDialog.dismissDialog();
			}
		});
	}
	
	/**
	 * Asks the server to delete the group, showing a loading dialog from onStart. On status "1",
	 * compared ignoring case, it clears the conversation's messages, deletes the group row and all
	 * of its member rows, then finishes.
	 */
	public void deleteGroup() {
		RequestHelper.getInstance().delGroup(BaseApplication.getUserId_2(), BaseApplication.getInstance().getSessionKey(), mGroup.getId(), new RequestCallBack<String>() {

			@Override
			public void onStart() {
				super.onStart();
				LoadDialog.showDialog(EditGroupActivity.this, "正在删除群组...");
			}

			@Override
			public void onFailure(HttpException error, final String message) {
				LogUtils.i(error.getExceptionCode() + " : " + message);
				LoadDialog.dismissDialog();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				LogUtils.i(responseInfo.result);
				LoadDialog.dismissDialog();
				if(responseInfo != null && !TextUtils.isEmpty(responseInfo.result)) {
					JsonStatus jsonStatus = JSON.parseObject(responseInfo.result, JsonStatus.class);
					if(jsonStatus != null && jsonStatus.getStatus().equalsIgnoreCase("1")) {
						ToastHelper.makeTextShow(EditGroupActivity.this, jsonStatus.getMessage(), Toast.LENGTH_SHORT);
						deleteGroupMessage();
						
						try {
							BaseApplication.getDataBaseUtils().delete(mGroup);
							BaseApplication.getDataBaseUtils().delete(GroupMember.class, WhereBuilder.b("groupid", "=", mGroup.getId()));
						} catch (DbException e) {
							e.printStackTrace();
						}
						
						finish();
						BaseApplication.getInstance().pushInActivity(EditGroupActivity.this);
					}		
					else if(jsonStatus != null) {
						ToastHelper.makeTextShow(EditGroupActivity.this, jsonStatus.getMessage(), Toast.LENGTH_SHORT);
					}
				}
				else {
					ToastHelper.makeTextShow(EditGroupActivity.this, "删除群组失败，请重新提交...", Toast.LENGTH_SHORT);
				}	
			}
		});
	}
	
	/**
	 * Removes one member on the server. On success it deletes the matching local row, rereads the
	 * group's members and rebuilds memberIdList the same way as the sync above before refreshing
	 * the grid. The return skips nothing further, since the remaining code handles only the other
	 * outcomes.
	 */
	public void deleteGroupMember(final long delUserId) {
		RequestHelper.getInstance().delGroupUser(BaseApplication.getUserId_2(), BaseApplication.getInstance().getSessionKey(), mGroup.getId(), delUserId, new RequestCallBack<String>() {

			@Override
			public void onStart() {
				super.onStart();
				LoadDialog.showDialog(EditGroupActivity.this, "正在删除群成员...");
			}

			@Override
			public void onFailure(HttpException error, final String message) {
				LogUtils.i(error.getExceptionCode() + " : " + message);
				LoadDialog.dismissDialog();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				LogUtils.i(responseInfo.result);
				LoadDialog.dismissDialog();
				if(responseInfo != null && !TextUtils.isEmpty(responseInfo.result)) {
					JsonStatus jsonStatus = JSON.parseObject(responseInfo.result, JsonStatus.class);
					if(jsonStatus != null && jsonStatus.getStatus().equalsIgnoreCase("1")) {
						ToastHelper.makeTextShow(EditGroupActivity.this, jsonStatus.getMessage(), Toast.LENGTH_SHORT);
						
						try {
							GroupMember mDBGroupMember = BaseApplication.getDataBaseUtils().findFirst(Selector.from(GroupMember.class).where("groupid", "=", mGroup.getId()).and("ownerid", "=", delUserId));
							if(mDBGroupMember != null) {
								BaseApplication.getDataBaseUtils().delete(mDBGroupMember);
							}
							
							mUserSimpleInfoList = BaseApplication.getDataBaseUtils().findAll(Selector.from(GroupMember.class).where("groupid", "=", groupId));
							if(mUserSimpleInfoList != null && mUserSimpleInfoList.size() > 0) {
								StringBuilder  memberTxIdList = new StringBuilder();
								for(int i = 0; i<mUserSimpleInfoList.size(); i++) {
									memberTxIdList.append(((GroupMember)(mUserSimpleInfoList.get(i))).getOwnerid() + ",");
								}
								memberIdList = memberTxIdList.substring(0, memberTxIdList.lastIndexOf(","));
								mGroup.setMemberTxIdList(memberIdList);
								BaseApplication.getDataBaseUtils().saveOrUpdate(mGroup);
								mAdapter.update(mUserSimpleInfoList);	
								mAdapter.notifyDataSetChanged();
								return;
							}
						} catch (DbException e) {
							e.printStackTrace();
						}
						
					}		
					else if(jsonStatus != null) {
						ToastHelper.makeTextShow(EditGroupActivity.this, jsonStatus.getMessage(), Toast.LENGTH_SHORT);
					}
				}
				else {
					ToastHelper.makeTextShow(EditGroupActivity.this, "删除群成员失败，请重新提交...", Toast.LENGTH_SHORT);
				}	
			}
		});
	}
	
	/**
	 * Leaves the group through the closeGroup request. Success is handled as in deleteGroup:
	 * messages are cleared, local group and member rows are removed, and the screen finishes.
	 */
	private void exitGroup() {
		RequestHelper.getInstance().closeGroup(BaseApplication.getUserId_2(), BaseApplication.getInstance().getSessionKey(), mGroup.getId(), new RequestCallBack<String>() {

			@Override
			public void onStart() {
				super.onStart();
				LoadDialog.showDialog(EditGroupActivity.this, "正在退出群组...");
			}

			@Override
			public void onFailure(HttpException error, final String message) {
				LogUtils.i(error.getExceptionCode() + " : " + message);
				LoadDialog.dismissDialog();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				LogUtils.i(responseInfo.result);
				LoadDialog.dismissDialog();
				if(responseInfo != null && !TextUtils.isEmpty(responseInfo.result)) {
					JsonStatus jsonStatus = JSON.parseObject(responseInfo.result, JsonStatus.class);
					if(jsonStatus != null && jsonStatus.getStatus().equalsIgnoreCase("1")) {
						ToastHelper.makeTextShow(EditGroupActivity.this, jsonStatus.getMessage(), Toast.LENGTH_SHORT);
						deleteGroupMessage();					
						try {
							BaseApplication.getDataBaseUtils().delete(mGroup);
							BaseApplication.getDataBaseUtils().delete(GroupMember.class, WhereBuilder.b("groupid", "=", mGroup.getId()));
						} catch (DbException e) {
							e.printStackTrace();
						}
						finish();
						BaseApplication.getInstance().pushInActivity(EditGroupActivity.this);
					}		
					else if(jsonStatus != null) {
						ToastHelper.makeTextShow(EditGroupActivity.this, jsonStatus.getMessage(), Toast.LENGTH_SHORT);
					}
				}
				else {
					ToastHelper.makeTextShow(EditGroupActivity.this, "退出群组失败，请重新提交...", Toast.LENGTH_SHORT);
				}	
			}
		});
	}
	
	/**
	 * Deletes the conversation's last-message entry and its message history, both keyed by the
	 * user's kid, contactKid and groupId. It then broadcasts CloseChatAction with the same groupId
	 * and kid to any receiver registered for that action.
	 */
	private void deleteGroupMessage() {
		BaseApplication.getInstance().getChatMessageStorage().deleteLastMessage(BaseApplication.getInstance().getUserKid(), contactKid, groupId);
		BaseApplication.getInstance().getChatMessageStorage().deleteMessage(BaseApplication.getInstance().getUserKid(), contactKid, groupId);
		Intent closeChatIntent = new Intent();
		closeChatIntent.setAction("CloseChatAction");
		closeChatIntent.putExtra("groupId", groupId);
		closeChatIntent.putExtra("kid", contactKid);
		this.sendBroadcast(closeChatIntent);
	}
	
}
