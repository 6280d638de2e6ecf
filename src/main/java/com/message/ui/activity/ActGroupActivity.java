/*
 * Lists the members of the group passed in the "GroupItem_key" extra, in a sticky-header list with
 * a letter side bar and a search box. On create it starts a server request for member changes,
 * then fills the list from members cached in the database for that group id. The response's update
 * and del lists are written to the database, after which the group's members are reloaded, its
 * pipe-joined member id string is rebuilt and saved, and the adapter is refreshed. Search narrows
 * the loaded list by name or by the CharacterParser spelling. Tapping a member opens a chat, or an
 * ActTrackActivity intent for one's own entry; the header row or empty view opens the group chat.
 */
package com.message.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.message.ui.adapter.ContactsBaseAdapter;
import com.message.ui.models.Friend;
import com.message.ui.models.Group;
import com.message.ui.models.GroupMember;
import com.message.ui.models.JsonGroupMember;
import com.message.ui.models.JsonGroupMemberList;
import com.message.ui.models.JsonResultGroupMemberList;
import com.message.ui.pinyin.SortListviewSideBar;
import com.message.ui.utils.CharacterParser;
import com.message.ui.utils.ContactCacheUtil;
import com.message.ui.utils.RequestHelper;
import com.message.ui.utils.UIUtils;
import com.message.ui.view.ClearEditText;
import com.message.ui.view.ToastHelper;
import com.message.ui.view.stickylistheaders.StickyListHeadersListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 工作群队页面
 * 
 */
public class ActGroupActivity extends BaseActivity implements AdapterView.OnItemClickListener, StickyListHeadersListView.OnHeaderClickListener,
		StickyListHeadersListView.OnStickyHeaderChangedListener, StickyListHeadersListView.OnStickyHeaderOffsetChangedListener,
		AdapterView.OnItemLongClickListener, View.OnClickListener{
	
	private ClearEditText searchEditText;
	Button leftButton;
	private Group mGroup;
	private StickyListHeadersListView stickyList;
	private View headerView;
	/**
	 * Unfiltered member list for this group as last read from the database; filterData always
	 * filters from it, never from the adapter's current contents.
	 */
	private List<Friend> mUserSimpleInfoList;
	private ContactsBaseAdapter mAdapter;
	/**
	 * Member owner ids joined by "|", rebuilt after each server sync that changes members.
	 */
	private String memberIdList;
	LinearLayout headerView_groupchat_layout,emptyView_groupchat_layout;
	private TextView sectionIndexer;
	private SortListviewSideBar sortListviewSideBar;
	private View emptyView;
	private ImageView new_notice_emptyView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_workinggroup_layout);
		Bundle bundle = getIntent().getExtras();
		// Without extras no view is wired and mGroup stays null.
		if (bundle != null) {
			mGroup = (Group) bundle.getSerializable("GroupItem_key");
			leftButton = (Button)findViewById(R.id.leftButton);
			leftButton.setOnClickListener(this);
			TextView topbar_title = (TextView)findViewById(R.id.topbar_title);
			topbar_title.setText(mGroup.getName());
			mAdapter = new ContactsBaseAdapter(this);
			stickyList = (StickyListHeadersListView) findViewById(R.id.friend_list);
			stickyList.setOnItemLongClickListener(this);
			stickyList.setOnItemClickListener(this);
			stickyList.setOnStickyHeaderChangedListener(this);
			stickyList.setOnStickyHeaderOffsetChangedListener(this);
			
			// Header row that opens the group chat; filterData removes it while a search is active
			// and adds it back when the search is cleared.
			headerView = getLayoutInflater().inflate(R.layout.contacts_workinggroup_header_item, null);
			headerView_groupchat_layout = (LinearLayout)headerView.findViewById(R.id.contacts_goto_groupchat_layout);
			headerView_groupchat_layout.setOnClickListener(this);
			stickyList.addHeaderView(headerView);
			
			emptyView = (View)findViewById(R.id.contacts_workinggroup_header);
			emptyView_groupchat_layout = (LinearLayout)emptyView.findViewById(R.id.contacts_goto_groupchat_layout);
			emptyView_groupchat_layout.setOnClickListener(this);
			new_notice_emptyView = (ImageView)emptyView.findViewById(R.id.new_notice);
			// Shown instead of the list when the adapter is empty, with its own group chat entry
			// so that action stays reachable.
			stickyList.setEmptyView(emptyView);
			
			stickyList.setDrawingListUnderStickyHeader(true);
			stickyList.setAreHeadersSticky(true);
			stickyList.setAdapter(mAdapter);
			stickyList.setStickyHeaderTopOffset(-20);
			// Pauses image loading during flings but not during touch scrolling.
			stickyList.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), false, true));
			
			sectionIndexer = (TextView) findViewById(R.id.sectionindexer);
			sortListviewSideBar = (SortListviewSideBar) findViewById(R.id.sidebar);
			sortListviewSideBar.setTextView(sectionIndexer);
			sortListviewSideBar.setOnTouchingLetterChangedListener(
			new SortListviewSideBar.OnTouchingLetterChangedListener() {

				@Override
				public void onTouchingLetterChanged(String s) {
					if (mAdapter == null || mAdapter.getCount() < 1) {
						return;
					}
					// Finds the section whose letter equals the touched letter, e.g. touching "B"
					// jumps to the first position of the 'B' section; a letter with no section
					// does nothing.
					Character[] sections = (Character[]) mAdapter.getSections();
					for (int j = 0; j < sections.length; j++) {
						if (sections[j].equals(s.charAt(0))) {
							int position = mAdapter.getPositionForSection(j);
							if (position != -1) {
								stickyList.setSelection(position);
							}
							return;
						}
					}
				}

			});
			
			searchEditText = (ClearEditText) findViewById(R.id.contacts_search_edittext);
			searchEditText.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					LogUtils.i(s.toString());
					// Lowercased here so the name match, which lowercases names, ignores case; the
					// spelling prefix match compares this lowercased text as is.
					search(s.toString().toLowerCase());
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,int count, int after) {

				}

				@Override
				public void afterTextChanged(Editable s) {

				}
			});
			
			try {
				// The request is asynchronous, so this cached read fills the adapter first and the
				// callback applies server changes later.
				requestGroupUserListData();
				mUserSimpleInfoList = BaseApplication.getDataBaseUtils().findAll(Selector.from(GroupMember.class)
						.where("groupid", "=", mGroup.getId()));
				mAdapter.update(mUserSimpleInfoList);
				mAdapter.restore();
			} catch (DbException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	/**
	 * Fetches member changes for mGroup with the signed-in user's id and session key, then merges
	 * them into the local GroupMember table and refreshes the list.
	 */
	public void requestGroupUserListData() {
		RequestHelper.getInstance().getListGroupUser(
				BaseApplication.getInstance().getUserId_2(),
				BaseApplication.getInstance().getSessionKey(),
				mGroup.getId(),
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String message) {
						LogUtils.i(error.getExceptionCode()+" : "+message);
						
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseinfo) {
						LogUtils.i(responseinfo.result);
						if (responseinfo != null && !TextUtils.isEmpty(responseinfo.result)) {
							JsonResultGroupMemberList jsonResultGroupMemberList =JSON.parseObject(
									responseinfo.result,JsonResultGroupMemberList.class);
							// Any status other than "1" is ignored without a message; the failure
							// toast below is only for an empty body.
							if (jsonResultGroupMemberList != null && jsonResultGroupMemberList.getStatus().equals("1")) {
								JsonGroupMemberList jsonGroupMemberList = jsonResultGroupMemberList.getData();
								if (jsonGroupMemberList != null) {

									// 同步的时间戳作为下一次进行增量更新的标志
									RequestHelper.getInstance().updateStatus(
											this,
											jsonResultGroupMemberList.getStatus(),
											jsonResultGroupMemberList.getMessage(),
											jsonGroupMemberList.getTimestamp());

									JsonGroupMember jsonGroupMember = jsonGroupMemberList.getData();
									if (jsonGroupMember != null) {
										//添加或修改的群组成员
										ArrayList<GroupMember> groupMemberUpdateList = jsonGroupMember.getUpdate();
										//删除的群组成员
										ArrayList<GroupMember> groupMemberDeleteList = jsonGroupMember.getDel();
										if (groupMemberUpdateList != null && groupMemberUpdateList.size() > 0) {
											try {
												// count covers every group's rows, so bulk insert is
												// used only when the whole table is empty; that path
												// skips the per-member contact cache update.
												if (BaseApplication.getDataBaseUtils().count(GroupMember.class) == 0) {
													BaseApplication.getDataBaseUtils().saveBindingIdAll(groupMemberUpdateList);
												} else {
													for (GroupMember groupMember : groupMemberUpdateList) {
														ContactCacheUtil.UpdateContactCache(groupMember);
														// Copying the stored row's _id makes saveOrUpdate
														// overwrite the row matched by ownerid and groupid
														// instead of adding a duplicate.
														GroupMember mDBUpdateGroupMember =(GroupMember) BaseApplication.getDataBaseUtils()
																.findFirst(Selector.from(GroupMember.class).where("ownerid", "=", groupMember.getOwnerid())
																		.and("groupid", "=",mGroup.getId()));
														if(mDBUpdateGroupMember!=null){
															groupMember.set_id(mDBUpdateGroupMember.get_id());
														}
														BaseApplication.getDataBaseUtils().saveOrUpdate(groupMember);
													}
												}
											} catch (DbException e) {
												e.printStackTrace();
											}
										}
										
										if (groupMemberDeleteList != null && groupMemberDeleteList.size() > 0) {
											try {
												// Each deletion is matched by ownerid within this
												// group; members with no stored row are skipped.
												for (GroupMember contact : groupMemberDeleteList) {
													
													GroupMember mDBDeleteGroupMember = (GroupMember) BaseApplication.getDataBaseUtils()
															.findFirst(Selector.from(GroupMember.class).where("ownerid", "=", contact.getOwnerid())
																	.and("groupid", "=",mGroup.getId()));
													if(mDBDeleteGroupMember!=null){
														BaseApplication.getDataBaseUtils().delete(mDBDeleteGroupMember);
													}
												}
											} catch (DbException e) {
												e.printStackTrace();
											}
										}
										
										// Reloads only when the sync changed something, so an
										// empty update leaves the list as it was.
										if ((groupMemberUpdateList != null && groupMemberUpdateList.size() > 0) 
												|| (groupMemberDeleteList != null && groupMemberDeleteList.size() > 0)) {
											try {
												mUserSimpleInfoList = BaseApplication.getDataBaseUtils().findAll(Selector.from(GroupMember.class)
														.where("groupid", "=", mGroup.getId()));
												// When the reload comes back empty, memberIdList,
												// the saved group and the adapter all keep their
												// previous values.
												if (mGroup != null && mUserSimpleInfoList != null	&& mUserSimpleInfoList.size() > 0) {
													// memberIdList重新赋值并更新
													StringBuilder sb = new StringBuilder();
													for (int i = 0; i < mUserSimpleInfoList.size(); i++) {
														sb.append(mUserSimpleInfoList.get(i).getOwnerid() + "|");
													}
													// Owner ids 5 and 9 build "5|9|", and cutting at the
													// last "|" gives "5|9".
													memberIdList = sb.substring(0,sb.lastIndexOf("|"));
													mGroup.setMemberTxIdList(memberIdList);
													BaseApplication.getDataBaseUtils().saveOrUpdate(mGroup);
													
													mAdapter.update(mUserSimpleInfoList);
													mAdapter.restore();
												}
											} catch (DbException e) {
												e.printStackTrace();
											}
										}
										
									}
								}

							}
						}else {
							// An empty or missing body shows the error only when nothing was
							// cached to display.
							if (mUserSimpleInfoList == null || mUserSimpleInfoList.size() ==0) {
								ToastHelper.makeTextShow(ActGroupActivity.this, "获取数据失败.", Toast.LENGTH_SHORT);
							}
						}
					}

				});
	}

	
	public void search(String search) {
		filterData(search);
	}

	private void filterData(String filterStr) {
		List<Friend> filterDateList = new ArrayList<Friend>();
		// An empty filter shows the full list again and restores the group chat header if search
		// had removed it.
		if (TextUtils.isEmpty(filterStr)) {
			filterDateList = mUserSimpleInfoList;
			if (UIUtils.hasHoneycomb() && headerView != null && stickyList.getHeaderViewsCount() == 0) {
				stickyList.addHeaderView(headerView);
				stickyList.requestLayout();
			}
		} else {
			if (UIUtils.hasHoneycomb() && headerView != null && stickyList.getHeaderViewsCount() > 0) {
				stickyList.removeHeaderView(headerView);
				stickyList.requestLayout();
			}
			filterDateList.clear();
			if(mUserSimpleInfoList!=null){
			for (Friend sortModel : mUserSimpleInfoList) {
				String contactName = sortModel.getName();
				// A member matches when its lowercased name contains the filter, or when its
				// CharacterParser spelling starts with it; e.g. "zh" matches either way.
				if (contactName.toLowerCase().indexOf(filterStr.toString()) != -1
						|| CharacterParser.getInstance().getSelling(contactName).startsWith(filterStr.toString())) {
					filterDateList.add(sortModel);
				}
			}
			}
		}
		// The adapter also receives the filter string, not just the narrowed list.
		mAdapter.update(filterDateList);
		mAdapter.search(filterStr);
		mAdapter.restore();

	}
	
	@Override
	public void onClick(View v) {
		if (v == leftButton) {
			finish();
			BaseApplication.getInstance().pushOutActivity(this);
		} else if (v == headerView_groupchat_layout || v == emptyView_groupchat_layout) {
			Intent intent = new Intent(this, Chat.class);
			intent.putExtra("groupId", mGroup.getId());
			intent.putExtra("userName", mGroup.getName());
			intent.putExtra("ActivityGroup", true);
			startActivity(intent);
			BaseApplication.getInstance().pushInActivity(this);
		}
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
			// A repeat count of 0 handles only the first event of a held key; other keys return
			// false as not handled.
			if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
				finish();
				BaseApplication.getInstance().pushOutActivity(this);
		        return true;
		    }
		return false;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		int headerCount = stickyList.getHeaderViewsCount();
		// With the header shown, list position 3 maps to adapter item 2; during search the header
		// is gone and positions map directly, and taps on the header itself fall through here.
		if (position >= headerCount) {
			// offset by the header views currently in the list
			Friend item = (Friend) mAdapter.getItem(position - headerCount);
			Intent intent = null;
			// Tapping one's own entry sends an ActTrackActivity action intent with the id; anyone
			// else opens a one-to-one Chat keyed by a KID built from the app id and ownerid, with
			// groupId 0.
			if(item.getOwnerid()==BaseApplication.getInstance().getUserId_2()){
				intent = new Intent("android.intent.action.ActTrackActivity");
				intent.putExtra("id", item.getOwnerid());
			}else{
				try {
					intent = new Intent(this, Chat.class);
					KID kid = new KID(BaseApplication.getInstance().getAppId(), item.getOwnerid(),(short) 0);
					intent.putExtra("ActivityGroup", true);
					intent.putExtra("groupId", 0);
					intent.putExtra("kid", kid.toString());
					intent.putExtra("userName", item.getName());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			startActivity(intent);
			BaseApplication.getInstance().pushInActivity(this);
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position,long id) {
		return false;
	}

	@Override
	public void onStickyHeaderOffsetChanged(StickyListHeadersListView l, View header, int offset) {
		if (UIUtils.hasHoneycomb()) {
			// Fades the header as it is pushed off; the float cast avoids integer division, so
			// offset 10 on a 40 px header gives alpha 0.75.
			header.setAlpha(1 - (offset / (float) header.getMeasuredHeight()));
		}
	}

	@Override
	public void onStickyHeaderChanged(StickyListHeadersListView l, View header, int itemPosition, long headerId) {
		if (UIUtils.hasHoneycomb()) {
			// A newly stuck header may still carry the fade from its last offset, so it is reset
			// to fully opaque.
			header.setAlpha(1);
		}
	}

	@Override
	public void onHeaderClick(StickyListHeadersListView l, View header, int itemPosition, long headerId, boolean currentlySticky) {
		
	}
	
}
