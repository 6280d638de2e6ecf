/*
 * Shows a group fetched by id and lets the current user join it. onCreate reads the "groupId"
 * extra and calls requestGroupInfo. On success, requestGroupInfo stores the group in the local
 * database and calls updateView, which fills the views and only then wires the join button to
 * addGroup. addGroup posts the join request. When the server reports status "1", it opens Chat for
 * that group and closes this screen. Both requests send BaseApplication's user id and session key.
 */
package com.message.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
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
import com.message.ui.Chat;
import com.message.ui.models.Group;
import com.message.ui.models.JsonResultGroup;
import com.message.ui.models.JsonStatus;
import com.message.ui.utils.LoadDialog;
import com.message.ui.utils.RequestHelper;
import com.message.ui.utils.TextUtil;
import com.message.ui.view.ToastHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

/**
 * 加入群组类
 */
public class AddGroupActivity extends BaseActivity {
	private ImageView groupImageView ;
	private TextView groupName;
	private TextView groupCount;
	private TextView groupLabel;
	private Button addgroup;
	private Handler handler = new Handler();
	/**
	 * Built the first time updateView runs and reused afterwards; icons are cached in memory and
	 * on disk and drawn with rounded corners of radius 20.
	 */
	private DisplayImageOptions options;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addgroup_layout);
		
		findViewById(R.id.leftButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AddGroupActivity.this.finish();
				// Closing also reports the activity to BaseApplication through pushOutActivity,
				// the same step BaseActivity's back key handler takes.
				BaseApplication.getInstance().pushOutActivity(AddGroupActivity.this);
			}
		});
		((TextView) findViewById(R.id.topbar_title)).setText("加入群组") ;
		
		
		groupImageView = (ImageView) findViewById(R.id.addgroup_imageview) ;
		groupName = (TextView) findViewById(R.id.addgroup_name) ;
		groupCount = (TextView) findViewById(R.id.addgroup_count) ;
		groupLabel = (TextView) findViewById(R.id.addgroup_label) ;
		addgroup = (Button) findViewById(R.id.addgroup) ;
		
		// A missing extra yields 0, and that 0 is still sent to the server as the group id.
		long groupId = getIntent().getLongExtra("groupId", 0) ;
		requestGroupInfo(groupId) ;
	}
	/**
	 * Binds a fetched group to the views. The join button gets its listener here, so tapping it
	 * does nothing until group info has loaded successfully.
	 */
	private void updateView(final Group group){
		if (options == null)
			options = new DisplayImageOptions.Builder()
					.cacheInMemory(true)
					.cacheOnDisk(true)
					.considerExifParams(true)
					.displayer(new RoundedBitmapDisplayer(20)).build();
		String imgURL = group.getIcon();
		// Icons that TextUtil.StartWithHttp rejects are treated as server-relative paths and
		// joined directly after getHttpPostAPI's string, with no separator added here.
		if (!TextUtil.StartWithHttp(imgURL)) {
			imgURL = BaseApplication.getInstance().getHttpPostAPI()
					+ imgURL;
		}
		ImageLoader.getInstance().displayImage(imgURL, groupImageView,
				options);
		groupName.setText(group.getName()) ;
		// Member count gets the 人 suffix, so a size of 12 shows as "12人".
		groupCount.setText(String.valueOf(String.valueOf(group.getSize())+ "人")) ;
		groupLabel.setText("确定加入" + group.getName() + "群组") ;
		addgroup.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				addGroup(group) ;
			}
		}) ;
	}
	
	/**
	 * Sends the join request. The loading dialog opened in onStart is dismissed on failure and at
	 * the end of every success path, including empty or non-"1" replies.
	 */
	protected void addGroup(final Group group) {
		RequestHelper.getInstance().userAddGroup(BaseApplication.getUserId_2(), BaseApplication
				.getInstance().getSessionKey(), group.getId(), new RequestCallBack<String>() {
			
			@Override
			public void onFailure(HttpException error, String msg) {
				LogUtils.i(msg) ;
				LoadDialog.dismissDialog();
			}
			
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				LogUtils.i(responseInfo.result) ;
				if (responseInfo != null && !TextUtils.isEmpty(responseInfo.result)) {
					JsonStatus mJsonResultGroup = JSON.parseObject(
							responseInfo.result, JsonStatus.class);
					// Status "1" means the join succeeded; any other status shows the server's
					// message and leaves the user on this screen.
					if (mJsonResultGroup != null && mJsonResultGroup.getStatus().equals("1")) {
						Intent intent = new Intent(AddGroupActivity.this, Chat.class);
						// Chat receives the group id, and the group name goes in its "userName"
						// extra.
						intent.putExtra("groupId", group.getId());
						intent.putExtra("userName", group.getName());
						startActivity(intent);
						finish() ;
						BaseApplication.getInstance().pushInActivity(AddGroupActivity.this) ;
					} else if (mJsonResultGroup != null) {
						ToastHelper.makeTextShow(AddGroupActivity.this, mJsonResultGroup.getMessage(), Toast.LENGTH_SHORT);
					}
				}
				LoadDialog.dismissDialog();
			}
			
			@Override
			public void onStart() {
				super.onStart();
				LoadDialog.showDialog(AddGroupActivity.this, "正在提交请求...");
			}
		}) ;
		
	}
	/**
	 * Fetches group details. Failures are only logged, so the views keep their layout defaults and
	 * the join button stays unwired.
	 */
	private void requestGroupInfo(long id) {
		RequestHelper.getInstance().getGroupInfo(BaseApplication.getUserId_2(), BaseApplication
				.getInstance().getSessionKey(), id, new RequestCallBack<String>() {
			
			@Override
			public void onFailure(HttpException error, String msg) {
				LogUtils.i(msg) ;
			}
			
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				LogUtils.i(responseInfo.result) ;
				if (responseInfo != null && !TextUtils.isEmpty(responseInfo.result)) {
					JsonResultGroup mJsonResultGroup = JSON.parseObject(
							responseInfo.result, JsonResultGroup.class);
					if (mJsonResultGroup != null && mJsonResultGroup.getStatus().equals("1")) {
						final Group group = mJsonResultGroup.getData() ;
						if(group != null) { 
							try { 
								// Looks up a cached row with the same server id. Copying its local
								// _id onto the fetched group makes saveOrUpdate overwrite that row
								// instead of inserting a second copy.
								Group mDBGroup = BaseApplication.getDataBaseUtils().findFirst(Selector.from(Group.class).where("id", "=", group.getId()));
								if(mDBGroup != null) { 
									group.set_id(mDBGroup.get_id());
								}
								BaseApplication.getDataBaseUtils().saveOrUpdate(group);
								// The view updates only after the database write; a DbException
								// skips updateView as well.
								updateView(group) ;
							} catch (DbException e) {
								e.printStackTrace();
							}
						}
					} else if (mJsonResultGroup != null) {
						ToastHelper.makeTextShow(AddGroupActivity.this, mJsonResultGroup.getMessage(), Toast.LENGTH_SHORT);
					}
				}
			}
		}) ;
	}
}
