/*
 * Shows a user's profile page with that user's activity posts grouped by year in an expandable
 * list that loads more pages when pulled up, and lets the owner change the page background image.
 * setData reads the target user id and a from flag from the Intent, resets paging and lists, and
 * then initView builds the adapter and sends the first user-info and track-list requests. Request
 * callbacks fill myTrackList or the three otherTrack lists and post numbered messages to the
 * handler. The handler regroups those lists into ActYearLabel entries through initMyTrackListData
 * or initOtherTrackListData and passes them to ActTrackAdapter. Public static fields carry vote
 * and detail changes into onStart, and background changes come back through onActivityResult to be
 * stored in shared preferences under the account name.
 */
package com.dorbelor.pm.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.pelnodor.BaseApplication;
import com.pelnodor.hotbar.R;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.util.LogUtils;
import com.message.ui.activity.BaseActivity;
import com.message.ui.activity.ReportActivity;
import com.message.ui.constant.ConstantUtil2;
import com.message.ui.models.ActSimpleInfo;
import com.message.ui.models.Friend;
import com.message.ui.models.JsonMyAllActInfoData;
import com.message.ui.models.JsonNewUserInfo;
import com.message.ui.models.JsonResultMyAllActInfo;
import com.message.ui.models.JsonStatus;
import com.message.ui.models.NewUserSimpleInfo;
import com.message.ui.models.Vote;
import com.message.ui.utils.ContactCacheUtil;
import com.message.ui.utils.FileUtil;
import com.message.ui.utils.ImageUtils;
import com.message.ui.utils.LoadDialog;
import com.message.ui.utils.NetworkUtils;
import com.message.ui.utils.RequestHelper;
import com.message.ui.view.ToastHelper;
import com.dorbelor.pm.model.ActDetailInfo;
import com.dorbelor.pm.model.ActYearLabel;
import com.dorbelor.pm.model.JsonMyActInfoData;
import com.dorbelor.pm.model.JsonMyActInfoList;
import com.dorbelor.pm.model.JsonResultMyActInfo;
import com.dorbelor.pm.views.RefreshDataListener;
import com.dorbelor.pm.views.adapter.ActTrackAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

/**
 * Acts as its own click listener and as the adapter's RefreshDataListener, so the adapter can call
 * back into refreshAttenUI here after setListener.
 */
public class ActTrackActivity extends BaseActivity implements OnClickListener,RefreshDataListener {
	
	private PullToRefreshExpandableListView pullToRefreshExpandableListView;
    private ExpandableListView actTrackListView;
	private ActTrackAdapter actTrackAdapter;
	private TextView empty;
	
	private int groupPos;
	private int childPos;
	private Button rightButton;
	
	/**
	 * Groups shown by the adapter: index 0 holds a null header placeholder, and after a rebuild
	 * each later entry is one year's ActYearLabel, newest year first.
	 */
	private List<ActYearLabel> trackYearLabelList = new ArrayList<ActYearLabel>();
	/**
	 * Read and reset to false in each onStart; while true, onStart skips the user-info refresh it
	 * would otherwise run after the first load.
	 */
	public static boolean isItemData = false;
	/**
	 * Viewed user's id from the Intent extra "id", 0 when absent; compared with the signed-in id
	 * to set isMyHomePage.
	 */
	private long id ;
	private Context context;
	/**
	 * True until the first user-info reply is handled by message 3 or 5; it makes reqMyUserInfo
	 * send 3 instead of 4 and keeps onStart from refetching.
	 */
	private boolean isFirst;
	private boolean isMyHomePage = true;
	private NewUserSimpleInfo userInfo = null;
	//头部用户信息栏
	private LinearLayout topBar;
	/**
	 * Accumulates every loaded page of the flat track list; pages are appended, never replaced,
	 * and setData swaps in an empty list for each new Intent.
	 */
	private ArrayList<ActSimpleInfo> myTrackList = new ArrayList<ActSimpleInfo>(); 
	/**
	 * Next page to request: onRefresh increments it before asking, the failure paths set it back
	 * to page-1, and a successful reply overwrites it with the server's page number.
	 */
	private int mPage = 1;
	/**
	 * Page size passed to both list requests.
	 */
	private int number = 5;
	/**
	 * When true, onStart copies vote or actDetailInfo into the list item at the adapter's stored
	 * position, then resets this flag.
	 */
	public static boolean fromActTrack = false;
	/**
	 * Intent extra "from", 0 by default; 0 shows the right-button icon and, for another user,
	 * requests the grouped listing, while 1 requests the flat listing.
	 */
	private int from;
	
	private int showCount = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_act_track);
		topBar = (LinearLayout) findViewById(R.id.top_bar);
		
		Button leftButton = (Button) findViewById(R.id.leftButton);
		leftButton.setOnClickListener(this);
		TextView titleText = (TextView) findViewById(com.ericssonlabs.R.id.topbar_title);
		titleText.setText("个人主页");
		
		rightButton = (Button) findViewById(R.id.rightButton);
		
		// Shared with onNewIntent so a re-delivered Intent rebuilds the page, possibly for a
		// different user.
		setData(getIntent());
	}
	
	/**
	 * Rebinds the screen to the Intent's user and reloads from page 1. When data is null, id,
	 * isMyHomePage and from keep their previous values. The own page takes userInfo from the
	 * application cache; another user's info arrives later through reqOtherUserInfo.
	 */
	private void setData(Intent data){
		if(data != null){
			id = data.getLongExtra("id", 0);
			if(id == BaseApplication.getUserId_2())
			{
				isMyHomePage = true;
				userInfo = BaseApplication.getInstance().getNewUserInfo();
			}else{
				isMyHomePage = false;
			}
			from = data.getIntExtra("from", 0);
		}
		isFirst = true;
		context = this;
		trackYearLabelList = new ArrayList<ActYearLabel>();
		myTrackList = new ArrayList<ActSimpleInfo>(); 
		
		rightButton.setVisibility(View.VISIBLE);
		rightButton.setOnClickListener(this);
		// Clears any earlier icon first, so when from is not 0 the button stays visible with no
		// background.
		rightButton.setBackgroundDrawable(null);
		
		if(from==0){
			if(isMyHomePage)
			{
				rightButton.setBackgroundResource(R.drawable.ic_more_my_info);
			}else{
				rightButton.setBackgroundResource(R.drawable.btn_more);
			}
		}
	
		// Emptying the other-user lists makes a reload for a new id start from nothing instead of
		// appending to the previous user's items.
		if(otherTrackNewList != null)
			otherTrackNewList.clear();
		if(otherTrackNotList != null)
			otherTrackNotList.clear();
		if(otherTrackOldList != null)
			otherTrackOldList.clear();
		if(trackYearLabelList != null)
			trackYearLabelList.clear();
		
		// Paging restarts at the first page for each Intent.
		mPage = 1;
		
		initView();
	}
	
	@Override 
	protected void onNewIntent(Intent intent) { 
		super.onNewIntent(intent); 
		setData(intent);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// For the own page the adapter gets the application's cached user info again, which
		// reqMyUserInfo replaces on each successful reply.
		if(actTrackAdapter != null && isMyHomePage)
		{
			userInfo = BaseApplication.getInstance().getNewUserInfo();
			actTrackAdapter.updateUserInfo(userInfo);
		}
		// Refetches user info each time the screen returns after the first load, unless isItemData
		// was set to suppress it once.
		if(!isFirst && !isItemData){
			if(isMyHomePage)
			{
				reqMyUserInfo();
			}else{
				reqOtherUserInfo(id);
			}
		}
		isItemData = false;
		
		// Both updates target the child at the adapter's getGroupPos and getChildPos, so the
		// adapter has to have recorded the opened item before this screen comes back.
		if(fromActTrack){
			if(actTrackAdapter != null){
				vote = ConstantUtil2.vote;
				if(vote!=null){
					int groupPos=actTrackAdapter.getGroupPos();
					int childPos=actTrackAdapter.getChildPos();
					ActSimpleInfo  itemData = (ActSimpleInfo) actTrackAdapter.getChild(groupPos, childPos);
					if(itemData!=null){
						itemData.setPraisesum(vote.getPraisesum());
						itemData.setFlagpraise(vote.getFlagpraise());
					}
					// Both the local and the ConstantUtil2 copies are cleared so the same vote is
					// not applied again on the next onStart.
					vote=null;
					ConstantUtil2.vote = null;
					actTrackAdapter.notifyDataSetChanged();
				}
				if(actDetailInfo!=null){
					int groupPos=actTrackAdapter.getGroupPos();
					int childPos=actTrackAdapter.getChildPos();
					ActSimpleInfo itemData = (ActSimpleInfo) actTrackAdapter.getChild(groupPos, childPos);
					if(itemData!=null){
						itemData.setAttensum(actDetailInfo.getAttensum());
						itemData.setFlagatten(actDetailInfo.getFlagactatten());
						itemData.setPraisesum(actDetailInfo.getPraisesum());
						itemData.setFlagpraise(actDetailInfo.getFlagpraise());
					}
					actDetailInfo=null;
					actTrackAdapter.notifyDataSetChanged();
				}
			}	
			fromActTrack=false;
		}
	}	

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void initView(){
		empty = (TextView) findViewById(R.id.empty);
		
		pullToRefreshExpandableListView = (PullToRefreshExpandableListView) findViewById(R.id.expandable_listview);
		actTrackListView = pullToRefreshExpandableListView.getRefreshableView();
		
		// Only pulling up at the end of the list starts a load; there is no pull-down reload of
		// page 1.
		pullToRefreshExpandableListView.setMode(Mode.PULL_UP_TO_REFRESH);
		
		pullToRefreshExpandableListView
        	.getLoadingLayoutProxy(false, true).setPullLabel(getString(R.string.pull_to_refresh_pull_label));
		pullToRefreshExpandableListView.getLoadingLayoutProxy(false, true).setRefreshingLabel(getString(R.string.pull_to_refresh_refreshing_label));
		pullToRefreshExpandableListView.getLoadingLayoutProxy(false, true).setReleaseLabel(getString(R.string.pull_to_refresh_release_label));
        pullToRefreshExpandableListView.setOnRefreshListener(new OnRefreshListener<ExpandableListView>(){

			@Override
			public void onRefresh(
					PullToRefreshBase<ExpandableListView> refreshView) {
				// The page is advanced before the request, and the request's failure paths roll it
				// back so the same page is asked for on the next pull.
				mPage++;
				if(isMyHomePage){
					requestMyTrackList(mPage, number);
				}else{
					// With a from value other than 0 or 1, another user's page requests no further
					// pages.
					if(from==0){
						requestOtherTrackList(mPage, number);
					}else if(from==1){
						requestMyTrackList(mPage, number);
					}
				}
			}
        	
        });
		
		// A new adapter is built on every setData, so earlier groups and state are dropped.
		actTrackAdapter = new ActTrackAdapter(this,context,userInfo,id,isMyHomePage);
		// 数据添加一个空的, 这样，我们就可以在刷新的时候，把Header显示出来；这也是初始化Adapter
		trackYearLabelList.add(null);
		actTrackAdapter.updateActData(trackYearLabelList);
		actTrackAdapter.setVisibility(from);
		actTrackListView.setAdapter(actTrackAdapter);
		actTrackAdapter.setListener(this);
		// User info and the first page are fetched as two independent requests whose replies may
		// arrive in either order.
		if(isMyHomePage){
			reqMyUserInfo();
			requestMyTrackList(mPage, number);
		}else{
			reqOtherUserInfo(id);
			if(from==0){
				requestOtherTrackList(mPage, number);
			}else if(from==1){
				requestMyTrackList(mPage, number);
			}
		}
	}
	
	/**
	 * Public so other classes can set it; onStart reads it only while fromActTrack is true and
	 * then clears it.
	 */
	public static ActDetailInfo actDetailInfo;
	public static Vote vote;

	@Override
	public void onClick(View view) {
		Intent intent;
		switch (view.getId()) {
		case R.id.leftButton:
			finish();
			BaseApplication.getInstance().pushOutActivity(this);
			break;
		case R.id.rightButton:
			if(isMyHomePage){
				intent = new Intent(this, MyInfoActivity.class);
				startActivity(intent);
				BaseApplication.getInstance().pushInActivity(this);
			}else{
				// The more dialog reads userInfo, so it opens only once reqOtherUserInfo has
				// filled it.
				if(userInfo != null)
					bgMoreDialog();
			}
			break;
		default:
			break;
		}
	}
	
	//获取我的信息
	private void reqMyUserInfo() {
		// Asks for the signed-in user's own simple info, passing the own id both as requester and
		// as target.
		RequestHelper.getInstance().getSimpleInfo(BaseApplication.getUserId_2(), 
				BaseApplication.getInstance().getSessionKey(), BaseApplication.getUserId_2(), new RequestCallBack<String>() {
			
			@Override
			public void onStart() {
				super.onStart();
				if(ActTrackActivity.this == null || ActTrackActivity.this.isFinishing())
					return;
				// The loading dialog appears only when no user info is cached, so later refreshes
				// from onStart run without it.
				if(userInfo == null)
					LoadDialog.showDialog(ActTrackActivity.this, "正在加载数据...");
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
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseinfo) {
				LogUtils.i("getSimpleInfo : " + responseinfo.result);
				// An empty reply only closes the dialog; status values other than "1" and "0" are
				// ignored as well.
				if(responseinfo != null && !TextUtils.isEmpty(responseinfo.result)){
					JsonNewUserInfo jsonUserInfo = JSON.parseObject(responseinfo.result, JsonNewUserInfo.class);
					if(jsonUserInfo != null && (jsonUserInfo.getStatus()).equals("1")){
						userInfo = jsonUserInfo.getData();
						if(userInfo != null){
							//jsonUserInfo.getData(),需要缓存到本地
							BaseApplication.getInstance().setNewUserSimpleInfo(userInfo);
						
							// The first reply sends message 3, which updates the counts and clears
							// isFirst; later replies send 4, which also refreshes the signature.
							if(isFirst)
								handler.sendEmptyMessage(3);
							else
								handler.sendEmptyMessage(4);
							
							try {
								// A fresh Friend is filled from the reply; when a stored Friend
								// with the same ownerid exists, its _id is copied so the cache
								// updates refer to that row.
								Friend friend = new Friend();
								Friend mDBUpdateFriend = (Friend)BaseApplication.getDataBaseUtils().findFirst(Selector.from(Friend.class).where(
										"ownerid", "=", userInfo.getOwnerid()));
								if(mDBUpdateFriend != null)
									friend.set_id(mDBUpdateFriend.get_id());
								
								friend.setIcon(userInfo.getIcon());
								friend.setAddress(userInfo.getAddress());
								friend.setBirth(userInfo.getBirth());
								friend.setDeptname(userInfo.getDeptname());
								friend.setFlagatten(userInfo.getFlagatten());
								friend.setName(userInfo.getName());
								friend.setNhvaid(userInfo.getNhvaid());
								friend.setOwnerid(userInfo.getOwnerid());
								friend.setSheflagatten(userInfo.getSheflagatten());
								friend.setSortLetter(userInfo.getSortLetter());
								ContactCacheUtil.UpdateContactCache(friend);
								ContactCacheUtil.updateGroupMember(friend);
							} catch (DbException e) {
								// A database failure is only printed; the cached user info and the
								// handler message above have already been applied.
								e.printStackTrace();
							}
						}
					}
					else if(jsonUserInfo != null && (jsonUserInfo.getStatus()).equals("0"))
					{
						ToastHelper.makeTextShow(ActTrackActivity.this, jsonUserInfo.getMessage(), Toast.LENGTH_SHORT);
					}
				}
				// Runs after every success path so the dialog opened in onStart is closed.
				LoadDialog.dismissDialog();
			}});
	}
	
	/**
	 * Same flow as reqMyUserInfo for another user's id, except that the result is not stored in
	 * the application, the Friend is also passed to updateFriend, and only the first reply
	 * notifies the handler, with message 5.
	 */
	private void reqOtherUserInfo(long id) {
		RequestHelper.getInstance().getSimpleInfo(BaseApplication.getUserId_2(), 
				BaseApplication.getInstance().getSessionKey(), id, new RequestCallBack<String>() {
			
			@Override
			public void onStart() {
				super.onStart();
				if(ActTrackActivity.this == null || ActTrackActivity.this.isFinishing())
					return;
				if(userInfo == null)
					LoadDialog.showDialog(ActTrackActivity.this, "正在加载数据...");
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
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseinfo) {
				LogUtils.i("getSimpleInfo : " + responseinfo.result);
				if(responseinfo != null && !TextUtils.isEmpty(responseinfo.result)){
					JsonNewUserInfo jsonUserInfo = JSON.parseObject(responseinfo.result, JsonNewUserInfo.class);
					if(jsonUserInfo != null && (jsonUserInfo.getStatus()).equals("1")){
						userInfo = jsonUserInfo.getData();
						
						try {
							Friend friend = new Friend();
							Friend mDBUpdateFriend = (Friend)BaseApplication.getDataBaseUtils().findFirst(Selector.from(Friend.class).where(
									"ownerid", "=", userInfo.getOwnerid()));
							if(mDBUpdateFriend != null)
								friend.set_id(mDBUpdateFriend.get_id());
							
							friend.setIcon(userInfo.getIcon());
							friend.setAddress(userInfo.getAddress());
							friend.setBirth(userInfo.getBirth());
							friend.setDeptname(userInfo.getDeptname());
							friend.setFlagatten(userInfo.getFlagatten());
							friend.setName(userInfo.getName());
							friend.setNhvaid(userInfo.getNhvaid());
							friend.setOwnerid(userInfo.getOwnerid());
							friend.setSheflagatten(userInfo.getSheflagatten());
							friend.setSortLetter(userInfo.getSortLetter());
							ContactCacheUtil.UpdateContactCache(friend);
							ContactCacheUtil.updateFriend(friend);
							ContactCacheUtil.updateGroupMember(friend);
						} catch (DbException e) {
							e.printStackTrace();
						}
						
						if(isFirst)
							handler.sendEmptyMessage(5);
					}
					else if(jsonUserInfo != null && (jsonUserInfo.getStatus()).equals("0"))
					{
						ToastHelper.makeTextShow(ActTrackActivity.this, jsonUserInfo.getMessage(), Toast.LENGTH_SHORT);
					}
				}
				LoadDialog.dismissDialog();
			}});
	}
	
	/**
	 * Sends the follow-state change for userId; bgMoreDialog calls it with 0 after it has already
	 * updated the UI, so on status "1" this reply only shows a toast and updates the cached
	 * friend's follow flag.
	 */
	private void cancelAtten(final long userId, final int isAttention) {
		RequestHelper.getInstance().attention(BaseApplication.getUserId_2(), 
				BaseApplication.getInstance().getSessionKey(), userId, isAttention, new RequestCallBack<String>() {
			
			@Override
			public void onStart() {
				super.onStart();
				if(ActTrackActivity.this == null || ActTrackActivity.this.isFinishing())
					return;
				LoadDialog.showDialog(ActTrackActivity.this, "正在加载数据...");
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
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseinfo) {
				LogUtils.i("attention : " + responseinfo.result);
				if(responseinfo != null && !TextUtils.isEmpty(responseinfo.result)){
					JsonStatus jsonStatus = JSON.parseObject(responseinfo.result, JsonStatus.class);
					if(jsonStatus != null && (jsonStatus.getStatus()).equals("1")){
						ToastHelper.makeTextShow(ActTrackActivity.this, "取消关注成功", Toast.LENGTH_SHORT);
						
						// The local contact cache follows the server only when the server accepts
						// the change.
						ContactCacheUtil.UpdateFriendAtten(userId, isAttention);
					}
					else if(jsonStatus != null && (jsonStatus.getStatus()).equals("0"))
					{
						ToastHelper.makeTextShow(ActTrackActivity.this, "取消关注失败", Toast.LENGTH_SHORT);
					}else if(jsonStatus != null && (jsonStatus.getStatus()).equals("3"))
					{
						ToastHelper.makeTextShow(ActTrackActivity.this, "取消关注该好友出现异常", Toast.LENGTH_SHORT);
					}
				}
				LoadDialog.dismissDialog();
			}});
	}
	
	/**
	 * Builds the more menu for another user's page. The dialog is shown first and the custom
	 * layout is then set on its window, so the views are looked up on that window rather than on
	 * the activity.
	 */
	private void bgMoreDialog(){
    	final AlertDialog dialog = new AlertDialog.Builder(this).create();
		dialog.show();
		Window window = dialog.getWindow();
		window.setContentView(R.layout.dialog_personal_home_page_more);
		
		LinearLayout llReport = (LinearLayout) window.findViewById(R.id.ll_report);
        llReport.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				final Intent reportIntent = new Intent(ActTrackActivity.this, ReportActivity.class); 
				Bundle b = new Bundle();
				// ReportActivity receives type 2 and the viewed user's ownerid as extras.
				b.putInt("type", 2);
				b.putLong("userid", userInfo.getOwnerid());
				reportIntent.putExtras(b);
				startActivity(reportIntent);
				dialog.cancel();
			}
        });
        
        LinearLayout llCancelFocusOn = (LinearLayout) window.findViewById(R.id.ll_cancel_focus_on);
        View line = (View) window.findViewById(R.id.line);
        // The cancel-follow entry and its divider show only while the viewed user is followed,
        // which is flagatten 1.
        if(userInfo.getFlagatten() == 1){
        	   llCancelFocusOn.setOnClickListener(new OnClickListener(){
       			@Override
       			public void onClick(View v) {
       				// The local flag, the button and the fan count change at once, before the
       				// server replies.
       				cancelAtten(userInfo.getOwnerid(),0);
       				userInfo.setFlagatten(0);
       				refreshAttenUI(0);
       				dialog.cancel();
       			}
               });
        }else{
        	llCancelFocusOn.setVisibility(View.GONE);
        	line.setVisibility(View.GONE);
        }
        LinearLayout llCancel = (LinearLayout) window.findViewById(R.id.ll_cancel);
        llCancel.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
        });
	}
	 /**
	  * Output path of the square crop: set when the camera result (5) arrives and read back when
	  * the crop result (7) arrives, so both steps must run in this same instance.
	  */
	 private String fileFullName;
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A canceled or failed pick leaves the background unchanged.
		if(resultCode != RESULT_OK)
			return;
		
		// The background URL is stored per account under the key account + "_center_bg"; an empty
		// account stops the gallery branch with a toast.
		String account = BaseApplication.getInstance().getSharedPreferences().getString("userinfo_account", "");
		String myCenterBgUrl = "";
		String path = "";
		
		switch (requestCode) {
		// Gallery pick: the Uri's encoded path is tried as a file first, and if no such file
		// exists the path is read from the MediaStore DATA column; any step that fails to find a
		// file just breaks out.
		case 1:
			Uri originalPhotoUri = data.getData();
			path = originalPhotoUri.getEncodedPath();
			File originalPhotoFile = new File(path);
			if(!originalPhotoFile.exists()){
				// Get the Image from data
				String[] proj = { MediaStore.Images.Media.DATA };
				// Get the cursor
				Cursor actualimagecursor = managedQuery(originalPhotoUri,proj,null, null, null);
				// Get the column index of MediaStore.Images.Media.DATA
				int actual_image_column_index = actualimagecursor != null ? actualimagecursor.getColumnIndex(MediaStore.Images.Media.DATA) : -1;
				// Move to first
				if(actual_image_column_index < 0 || !actualimagecursor.moveToFirst())
					break;
				// Get the Image's file name
				 path = actualimagecursor.getString(actual_image_column_index);
				 if(path == null)
					 break;
				 originalPhotoFile = new File(path);
				 if(!originalPhotoFile.exists())
					 break;
			}
			// The compressed copy goes to filePathString, while the URL stored below points to
			// path, the picked file itself.
			String filePathString = FileUtil.GetImagePath() + "/" + FileUtil.GetImageName();
			ImageUtils mImageUtils = new ImageUtils();
			mImageUtils.getCompressionImage(originalPhotoFile.length(),path,filePathString);	

			myCenterBgUrl = "file://" + path;
			if(TextUtils.isEmpty(account) || TextUtils.isEmpty(myCenterBgUrl))
			{
				ToastHelper.makeText(this, "账户不存在或文件路径出错", Toast.LENGTH_LONG).show();
				break;
			}
			BaseApplication.getInstance().getSharedPreferences().edit().putString(account + "_center_bg", myCenterBgUrl).commit();
			actTrackAdapter.updateBg();
			break;
		// Camera result: the photo is expected as image.jpg in the KMsg/cache folder of external
		// storage and is sent to a 320 by 320 crop that writes to a new fileFullName.
		case 5:
			path =  Environment.getExternalStorageDirectory() + "/KMsg/cache/";
			fileFullName = FileUtil.GetImagePath() + "/" + FileUtil.GetImageName();
				
			startPhotoZoom(Uri.fromFile(new File(path, "image.jpg")), Uri.fromFile(new File(fileFullName)), 320, 320);
			break;
		// Crop result: continues only when the crop produced the file at fileFullName.
		case 7:
			if(data == null)
				break;
			
			File file = new File(fileFullName);
			if(file.exists()){
				String newFilePath = FileUtil.GetImagePath() + "/" + FileUtil.GetImageName();
				ImageUtils imageUtils = new ImageUtils();
				// The compressed copy takes the place of the crop output only when compression
				// returns non-null and the copy is smaller in bytes.
				if(imageUtils.getCompressionImage(file.length(),fileFullName,newFilePath) != null){
					File newfile = new File(newFilePath);
					if(newfile.length() < file.length()){
						file = newfile;
					}
				}
				
				// 4*1024*1024 is 4,194,304 bytes; the preference is written only when the kept
				// file is under that size and a network connection is reported.
				if (file.length() < 4*1024*1024) {//只处理小于4M的图片
					if (NetworkUtils.isNetworkConnected(context)) {
						// The URL uses newFilePath, the compression target, whichever file was
						// kept above.
						myCenterBgUrl = "file://" + newFilePath;
						if(TextUtils.isEmpty(account) || TextUtils.isEmpty(myCenterBgUrl))
						{
							break;
						}
						BaseApplication.getInstance().getSharedPreferences().edit().putString(account + "_center_bg", myCenterBgUrl).commit();
						actTrackAdapter.updateBg();
					}
				} else {
					ToastHelper.makeText(context, "网络连接中断", Toast.LENGTH_LONG).show();
				}
			}else{
				ToastHelper.makeText(context, "拍照图片过大", Toast.LENGTH_LONG).show();
			}
			break;
		}
	}
	
	/**
	 * 开启截图界面
	 * @param uri
	 * @param uriTemp
	 * @param outputX
	 * @param outputY
	 */
	public void startPhotoZoom(Uri uri, Uri uriTemp, int outputX, int outputY) {
		if(uri == null)
		{
			Log.i("tag", "The uri is not exist.");
		}
		else
		{
	        // Uses the camera crop action: aspect 1:1 with outputX by outputY gives a square
	        // image, and return-data false together with EXTRA_OUTPUT makes the crop write to
	        // uriTemp instead of returning a bitmap. The result comes back as request code 7.
	        Intent intent = new Intent("com.android.camera.action.CROP"); 
	        intent.setDataAndType(uri, "image/*");
			intent.putExtra("crop", "true");
			intent.putExtra("aspectX", 1);
			intent.putExtra("aspectY", 1);
			// outputX outputY 是裁剪图片宽高
			intent.putExtra("outputX", outputX);
			intent.putExtra("outputY", outputY);
			intent.putExtra("return-data", false);
			intent.putExtra("scale", true);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, uriTemp);
			startActivityForResult(intent, 7);
		}
	}

	@Override
	public void refreshData(int which) {
		
	}
	
	/**
	 * Called from bgMoreDialog and open to the adapter through setListener. The fan count is
	 * derived from userInfo's verattensum, which this method leaves unchanged: with verattensum
	 * 10, flag 1 shows 11 and flag 0 shows 9.
	 */
	@Override
	public void refreshAttenUI(int flagAtten) {
		userInfo.setFlagatten(flagAtten);
		actTrackAdapter.updateAttenUI(flagAtten);
		
		int fansNum = userInfo.getVerattensum();
		if(flagAtten == 1){
			fansNum += 1;
		}else{
			fansNum -= 1;
		}
		actTrackAdapter.updateFansNum(fansNum);
	}
	 
    /**
     * Returns the first four characters of createtime as the year; null or empty gives "", which
     * matches no year bucket, and a non-empty string shorter than four characters throws
     * StringIndexOutOfBoundsException.
     */
    public String returnYear(String createTime){
    	if(createTime != null && !createTime.equals("")){
    		return createTime.substring(0, 4);
    	}
    	
    	return "";
    }
    
    /**
     * Scratch map from year string to that year's items; cleared at the start of each rebuild and
     * read only while trackYearLabelList is being built.
     */
    private HashMap<String, ArrayList<ActSimpleInfo>> tempMap = new HashMap<String, ArrayList<ActSimpleInfo>>();
    
    /**
     * Rebuilds trackYearLabelList from all of myTrackList, keeping only the current year and the
     * four before it. For example, if the current year is Y and the items are from Y, Y-2 and Y-6,
     * the result is [null, Y group, Y-2 group] and the Y-6 item is dropped.
     */
    public void initMyTrackListData(){
    	 Calendar calendar = Calendar.getInstance();
    	 int yearInt = calendar.get(Calendar.YEAR);
    	 
    	 ArrayList<ActSimpleInfo> actInfoList;
    	 ActYearLabel itemData;
    	 tempMap.clear();
    	 trackYearLabelList.clear();
    	 // Re-adds the header placeholder, so index 0 is null even when myTrackList is null and
    	 // the method returns early.
    	 trackYearLabelList.add(null);
    	 
    	 if(myTrackList == null)
    		return;
    	 
    	 int i;
    	 for(ActSimpleInfo itemData2 : myTrackList){
    		 String createTime = itemData2.getCreatetime();
    		 String tempYear = returnYear(createTime);
    		 // Compares against yearInt-0 through yearInt-4; since these five strings differ, each
    		 // item lands in at most one bucket.
    		 for(i = 0 ; i < 5 ; i++){
    			 if(tempYear.equals((yearInt-i)+""))
    	    	 {
    	    		String yearStr = (yearInt-i)+"";
    	    		if(tempMap.size() > 0){
    	    			if(tempMap.containsKey(yearStr) && tempMap.get(yearStr) != null && tempMap.get(yearStr).size() > 0){
    	    				tempMap.get(yearStr).add(itemData2);
    	    			}else{
    	    				actInfoList = new ArrayList<ActSimpleInfo>();
    	    				actInfoList.add(itemData2);
    	        		    tempMap.put(yearStr,actInfoList);
    	    			}
    	    		}else{
    	    			actInfoList = new ArrayList<ActSimpleInfo>();
        		    	actInfoList.add(itemData2);
        		    	tempMap.put(yearStr,actInfoList);
    	    		}
    	    	 }
    		 }
    	}
    	 
    	for(i = trackYearLabelList.size()-1 ; i > 0;i --)
		 {
			 trackYearLabelList.remove(i);
		 }
    	 
    	 //将map的key拿出来放到一个set集合里面保存
         Set<String> yearsSet = tempMap.keySet();
         int j;
         String[] yearsStr = new String[yearsSet.size()];//定义一个数组，大小为set集合的大小，用于存储键
         yearsSet.toArray(yearsStr);//将set集合转化为这个数组
         // Years are four-digit strings, so the string sort is chronological; walking it from the
         // end appends the newest year first.
         Arrays.sort(yearsStr);
         
         for(j = yearsStr.length-1 ; j >= 0 ; j --){
        	 // With only the null placeholder present, get(j) is null for j 0 and size > j fails
        	 // for any larger j, so each year is appended as a new ActYearLabel holding the map's
        	 // list.
        	 if(trackYearLabelList != null && trackYearLabelList.size() > j && trackYearLabelList.get(j) != null && trackYearLabelList.get(j).getYear().equals(yearsStr[j])){
        		 trackYearLabelList.get(j).getActInfoList().addAll(tempMap.get(yearsStr[j]));
        	 }else{
        		 itemData = new ActYearLabel();
        		 itemData.setYear(yearsStr[j]);
        		 itemData.setActInfoList(tempMap.get(yearsStr[j]));
        		 trackYearLabelList.add(itemData);
        	 }
         }
    }
    
    public String handleTime(String createTime){
    	if(createTime != null && !createTime.equals("")){
    		return createTime.substring(0, 4);
    	}
    	
    	return "";
    }
    /**
     * Same year grouping as initMyTrackListData over otherTrackNewList, otherTrackNotList and
     * otherTrackOldList in that order, so within a year the new items come first, then the not
     * items, then the old ones. It does not re-add the placeholder and relies on index 0 already
     * holding the null added in initView.
     */
    public void initOtherTrackListData(){
    	Calendar calendar = Calendar.getInstance();
   	    int yearInt = calendar.get(Calendar.YEAR);
   	 
   	    ArrayList<ActSimpleInfo> actInfoList;
   	    ActYearLabel itemData;
   	    tempMap.clear();
   	
   	    int i;
   	    int j;
   	    for(ActSimpleInfo itemData2 : otherTrackNewList){
    		 String createTime = itemData2.getCreatetime();
    		 String tempYear = handleTime(createTime);
    		 for(i = 0 ; i < 5 ;i ++){
    			 if(tempYear.equals((yearInt-i)+"")){
   	    			String yearStr = (yearInt-i)+"";
   	    			if(tempMap.size() > 0){
   	    				if(tempMap.containsKey(yearStr) && tempMap.get(yearStr) != null){
   	    					tempMap.get(yearStr).add(itemData2);
   	    				}else{
   	    					actInfoList = new ArrayList<ActSimpleInfo>();
   	    					actInfoList.add(itemData2);
   	       		    		tempMap.put(yearStr,actInfoList);
   	    				}
   	    			}else{
   	    				actInfoList = new ArrayList<ActSimpleInfo>();
       		    		actInfoList.add(itemData2);
       		    		tempMap.put(yearStr,actInfoList);
   	    			}
   	    		}
    		 }
    	}
   	
   	for(ActSimpleInfo itemData2 : otherTrackNotList){
		 String createTime = itemData2.getCreatetime();
		 String tempYear = handleTime(createTime);
		 for(i = 0 ; i < 5 ;i ++){
			 if(tempYear.equals((yearInt-i)+"")){
	    			String yearStr = (yearInt-i)+"";
	    			if(tempMap.size() > 0){
	    				if(tempMap.containsKey(yearStr) && tempMap.get(yearStr) != null){
	    					tempMap.get(yearStr).add(itemData2);
	    				}else{
	    					actInfoList = new ArrayList<ActSimpleInfo>();
	    					actInfoList.add(itemData2);
	       		    		tempMap.put(yearStr,actInfoList);
	    				}
	    			}else{
	    				actInfoList = new ArrayList<ActSimpleInfo>();
    		    		actInfoList.add(itemData2);
    		    		tempMap.put(yearStr,actInfoList);
	    			}
	    		}
		 }
	}
   	
   	for(ActSimpleInfo itemData2 : otherTrackOldList){
		 String createTime = itemData2.getCreatetime();
		 String tempYear = handleTime(createTime);
		 for(i = 0 ; i < 5 ;i ++){
			 if(tempYear.equals((yearInt-i)+"")){
	    			String yearStr = (yearInt-i)+"";
	    			if(tempMap.size() > 0){
	    				if(tempMap.containsKey(yearStr) && tempMap.get(yearStr) != null){
	    					tempMap.get(yearStr).add(itemData2);
	    				}else{
	    					actInfoList = new ArrayList<ActSimpleInfo>();
	    					actInfoList.add(itemData2);
	       		    		tempMap.put(yearStr,actInfoList);
	    				}
	    			}else{
	    				actInfoList = new ArrayList<ActSimpleInfo>();
    		    		actInfoList.add(itemData2);
    		    		tempMap.put(yearStr,actInfoList);
	    			}
	    		}
		 }
	}
   	
   	// Drops every year group from the previous rebuild but keeps index 0, the header placeholder.
   	for(i = trackYearLabelList.size()-1 ; i > 0;i --)
	 {
		 trackYearLabelList.remove(i);
	 }
   	 
   	 //将map的key拿出来放到一个set集合里面保存
        Set<String> yearsSet = tempMap.keySet();
        
        String[] yearsStr = new String[yearsSet.size()];//定义一个数组，大小为set集合的大小，用于存储键
        yearsSet.toArray(yearsStr);//将set集合转化为这个数组
        Arrays.sort(yearsStr);
        
        for(j = yearsStr.length-1 ; j >= 0 ; j --){
       	 if(trackYearLabelList != null && trackYearLabelList.size() > j && trackYearLabelList.get(j) != null && trackYearLabelList.get(j).getYear().equals(yearsStr[j])){
       		 trackYearLabelList.get(j).getActInfoList().addAll(tempMap.get(yearsStr[j]));
       	 }else{
       		 itemData = new ActYearLabel();
       		 itemData.setYear(yearsStr[j]);
       		 itemData.setActInfoList(tempMap.get(yearsStr[j]));
       		 trackYearLabelList.add(itemData);
       	 }
        }
   }
    
  	/**
  	 * Fetches one page of the flat track list with listing type 0 for the viewed id. On success
  	 * the page's items are appended to myTrackList and the handler gets 1 to regroup, or 6 when
  	 * nothing has been loaded at all, then 2 once the server's page reaches its page count.
  	 */
  	private void requestMyTrackList(final int page,int number) {
  		RequestHelper.getInstance().listMyJoinActivity(BaseApplication.getUserId_2(), 
  				BaseApplication.getInstance().getSessionKey(), id, 0, page, number, new RequestCallBack<String>() {

  			@Override
  			public void onStart() {
  				super.onStart();
  				if(ActTrackActivity.this == null || ActTrackActivity.this.isFinishing())
					return;
  				// The blocking dialog appears only while the list is still empty, that is for the
  				// first page; later pages show only the pull indicator.
  				if(myTrackList == null || myTrackList.size() < 1)
  					LoadDialog.showDialog(ActTrackActivity.this, "正在加载数据...");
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
  			
  			// Shared by failure, cancel, an empty reply and a status other than "1". It undoes the
  			// page increment and stops the pull indicator through message 0.
  			public void onFailure(){
  				if(page>1){
					mPage=page-1;
				}
  				handler.sendEmptyMessage(0);
  			}

  			@Override
  			public void onSuccess(ResponseInfo<String> responseinfo) {
  				LogUtils.i("listMyJoinActivity : " + responseinfo.result);
  				if(responseinfo != null && !TextUtils.isEmpty(responseinfo.result)){
  					try{
  						// Parse or handling errors inside this try are only printed.
  						JsonResultMyAllActInfo jsonResultMyAllActInfo = JSON.parseObject(responseinfo.result, JsonResultMyAllActInfo.class);
  						if(jsonResultMyAllActInfo != null && (jsonResultMyAllActInfo.getStatus()).equals("1")){
  							JsonMyAllActInfoData jsonMyAllActInfoData = jsonResultMyAllActInfo.getData();
  							
  							if(jsonMyAllActInfoData != null){
  								ArrayList<ActSimpleInfo> dataList = jsonMyAllActInfoData.getData();
  								if(dataList != null && dataList.size() > 0)
  									myTrackList.addAll(dataList);
  								
  								// The server's page number replaces the local one, so the next
  								// increment starts from the page actually returned.
  								mPage = jsonMyAllActInfoData.getPage();
  								int pageCount = jsonMyAllActInfoData.getPagecount();
  								
  								if(myTrackList != null && myTrackList.size() > 0){
  									handler.sendEmptyMessage(1);
  								}else{
  									handler.sendEmptyMessage(6);
  								}
  								
  								// Messages 1 and 2 are queued in that order on the same handler,
  								// so the last-page handling runs after the regroup.
  								if(mPage >= pageCount)
  									handler.sendEmptyMessage(2);
  							}else{
  								if(page>1){
  									mPage=page-1;
  								}
  								handler.sendEmptyMessage(0);
  							}
  						}
  						else if(jsonResultMyAllActInfo != null)
  						{
  							ToastHelper.makeTextShow(ActTrackActivity.this, jsonResultMyAllActInfo.getMessage(), Toast.LENGTH_SHORT);
  							onFailure();
  						}
  					}catch(Exception e){
  						e.printStackTrace();
  					}
  				} else {
  					onFailure();
  				}
  				LoadDialog.dismissDialog();
  			}});
  	}
  	
  	private ArrayList<ActSimpleInfo> otherTrackNewList = new ArrayList<ActSimpleInfo>();
  	private ArrayList<ActSimpleInfo> otherTrackNotList = new ArrayList<ActSimpleInfo>();
  	private ArrayList<ActSimpleInfo> otherTrackOldList = new ArrayList<ActSimpleInfo>();
  	/**
  	 * Same paging as requestMyTrackList but with listing type 2, whose reply splits items into
  	 * new, not and old lists, each appended to its own field.
  	 */
  	private void requestOtherTrackList(final int page,int number) {
  		RequestHelper.getInstance().listMyJoinActivity(BaseApplication.getUserId_2(), 
  				BaseApplication.getInstance().getSessionKey(), id, 2, page, number, new RequestCallBack<String>() {

  			@Override
  			public void onStart() {
  				super.onStart();
  				if(ActTrackActivity.this == null || ActTrackActivity.this.isFinishing())
					return;
  				// Dialog only while all three lists are empty, that is, before any page has
  				// arrived.
  				if((otherTrackNewList == null || otherTrackNewList.size() < 1) && 
  					(otherTrackNotList == null || otherTrackNotList.size() < 1) && 
  					(otherTrackOldList == null || otherTrackOldList.size() < 1))
  					LoadDialog.showDialog(ActTrackActivity.this, "正在加载数据...");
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

  			public void onFailure(){
  				if(page>1){
					mPage=page-1;
				}
  				handler.sendEmptyMessage(0);
  			}
  			
  			@Override
  			public void onSuccess(ResponseInfo<String> responseinfo) {
  				LogUtils.i("listMyJoinActivity : " + responseinfo.result);
  				if(responseinfo != null && !TextUtils.isEmpty(responseinfo.result)){
  					JsonResultMyActInfo jsonResultMyActInfo = JSON.parseObject(responseinfo.result, JsonResultMyActInfo.class);
  					if(jsonResultMyActInfo != null && (jsonResultMyActInfo.getStatus()).equals("1")){
  						JsonMyActInfoData jsonMyActInfoData = jsonResultMyActInfo.getData();
  						if(jsonMyActInfoData != null){
  							if(jsonMyActInfoData.getData() != null){
  								JsonMyActInfoList dataList = jsonMyActInfoData.getData();
  								if(dataList.getNewacts() != null && dataList.getNewacts().size() > 0)
  									otherTrackNewList.addAll(dataList.getNewacts());
  								
  								if(dataList.getNotacts() != null && dataList.getNotacts().size() > 0)
  									otherTrackNotList.addAll(dataList.getNotacts());
  								
  								if(dataList.getOldacts() != null && dataList.getOldacts().size() > 0)
  									otherTrackOldList.addAll(dataList.getOldacts());
  								
  								mPage = jsonMyActInfoData.getPage();
  								int pageCount = jsonMyActInfoData.getPagecount();
  								
  								if((otherTrackNewList != null && otherTrackNewList.size() > 0) || 
  										(otherTrackNotList != null && otherTrackNotList.size() > 0) || 
  										(otherTrackOldList != null && otherTrackOldList.size() > 0))
  									handler.sendEmptyMessage(1);
  								else{
  									handler.sendEmptyMessage(6);
  								}
  									
  								if(mPage >= pageCount)
  									handler.sendEmptyMessage(2);
  							}else{
  								if(page>1){
  									mPage=page-1;
  								}
  								handler.sendEmptyMessage(0);
  							}
  						}else{
  							if(page>1){
  								mPage=page-1;
  							}
  							handler.sendEmptyMessage(0);
  						}
  					}else if(jsonResultMyActInfo != null)
  					{
  						ToastHelper.makeTextShow(ActTrackActivity.this, jsonResultMyActInfo.getMessage(), Toast.LENGTH_SHORT);
  						onFailure();
  					}
  				} else {
  					onFailure();
  				}
  				LoadDialog.dismissDialog();
  			}});
  	}
  	
  	/**
  	 * Applies list and header updates for the request callbacks. Messages: 0 ends the pull
  	 * indicator, 1 regroups and rebinds the list, 2 re-expands the groups on the last page, 3 to 5
  	 * update the header from userInfo, and 6 shows the empty state.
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
				// Same choice as in initView and onRefresh: the own page and from 1 use the flat
				// list, any other case uses the three-list reply.
				if(isMyHomePage || from==1){
			    	initMyTrackListData();
			    }else{
			    	initOtherTrackListData();
			    }
				
				// Groups are collapsed before the adapter gets the new groups and then every group
				// is expanded, so each year shows its items after each load.
				int groupCount=actTrackListView.getCount();
				for(int i=0;i<groupCount;i++){
					actTrackListView.collapseGroup(i);
				}
				actTrackAdapter.updateActData(trackYearLabelList);
				actTrackAdapter.notifyDataSetChanged();
				groupCount=actTrackListView.getCount();
				for(int i=0;i<groupCount;i++){
					actTrackListView.expandGroup(i);
				}
				pullToRefreshExpandableListView.onRefreshComplete();
				break;
			case 2:
				int gCount=actTrackListView.getCount();
				for(int i=0;i<gCount;i++){
					actTrackListView.collapseGroup(i);
				}
				gCount=actTrackListView.getCount();
				for(int i=0;i<gCount;i++){
					actTrackListView.expandGroup(i);
				}
				pullToRefreshExpandableListView.onRefreshComplete();
				break;
			case 3:
				// First own-page load updates only the two counts and clears isFirst, so later
				// onStart calls refetch.
				actTrackAdapter.updateNum(userInfo.getVerattensum(), userInfo.getMyattensum());
		    	isFirst = false;
				break;
			case 4:
		    	actTrackAdapter.updateSignature(userInfo.getInfo());
		    	actTrackAdapter.updateNum(userInfo.getVerattensum(), userInfo.getMyattensum());
				break;
			case 5:
		    	// First other-user load hands the whole userInfo to the adapter and clears
		    	// isFirst.
		    	actTrackAdapter.updateUserInfo(userInfo);
		    	isFirst = false;
				break;
			 case 6:
				    // Empty state: the empty text's height is the screen height minus the heights
				    // of the top bar and the list, each measured with UNSPECIFIED specs so it
				    // reports its natural size; pulling is disabled so no more pages are
				    // requested.
				    DisplayMetrics dm = new DisplayMetrics();
					getWindowManager().getDefaultDisplay().getMetrics(dm);
					int screenHeight = dm.heightPixels;
					int width = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);  
					int height = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);  
					topBar.measure(width, height);
					int height_1 = topBar.getMeasuredHeight();
					
					width = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);  
					height = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);  
					actTrackListView.measure(width, height);
					int height_2 = actTrackListView.getMeasuredHeight();
					
					pullToRefreshExpandableListView.setMode(Mode.DISABLED);
					
					empty.setHeight(screenHeight - height_1 - height_2);
					// from 0 picks between the own and the other-user message; any other from uses
					// a third message.
					if(from==0){
						if(isMyHomePage){
							empty.setText("该活动还没有人发帖哦，快来抢楼吧!");
						}else{
							empty.setText("对方还没有发过任何状态哦，快去提醒Ta!");
						}
					}else{
						empty.setText("对方还没有发过任何状态哦!");
					}
					empty.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
		}
	};
}
