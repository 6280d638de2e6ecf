/*
 * Edits a group's name and sends the change to the server. newInstance keeps the group id in a
 * static field. onActivityCreated loads the Group with that id from the local database and shows
 * its name. undate sends the edited text through updateGroupName. On status "1", the new name is
 * written to the Group object, the contact cache and the database, and then the activity finishes.
 * Any other status shows the server's message and keeps the screen open.
 */
package com.message.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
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
import com.message.ui.models.Group;
import com.message.ui.models.JsonStatus;
import com.message.ui.utils.ContactCacheUtil;
import com.message.ui.utils.LoadDialog;
import com.message.ui.utils.RequestHelper;
import com.message.ui.view.ToastHelper;

public class EditGroupChatNameFragment extends Fragment {
	private Activity mActivity;
	/**
	 * Static, so every instance shares it, and it holds the id from the latest newInstance call.
	 */
	private static int mGroupId;
	private EditText groupnameEditText;
	private Group group;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.mActivity = activity;
	}

	public static EditGroupChatNameFragment newInstance(int groupId) {
		EditGroupChatNameFragment fragment = new EditGroupChatNameFragment();
		mGroupId = groupId;
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_edit_groupchatname_layout,
				container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		groupnameEditText = (EditText) getView().findViewById(R.id.edit_groupname);
		// Zero means no id was given, so group stays null and undate sends nothing.
		if (mGroupId != 0) {
			try {
				group = BaseApplication.getDataBaseUtils()
						.findFirst(
								Selector.from(Group.class).where("id", "=",
										mGroupId));
				if (group != null) {
					groupnameEditText.setText(group.getName());
				}
			} catch (DbException e) {
				e.printStackTrace();
			}
		}
	}

	public void undate() {
		final String groupChatName = groupnameEditText.getText().toString();
		LogUtils.i(groupChatName);
		// Without a loaded group there is no id to send, for example when the id was zero or no
		// row matched.
		if (group == null) {
			return;
		}
		RequestHelper.getInstance().updateGroupName(BaseApplication.getUserId_2(),
				BaseApplication.getInstance().getSessionKey(), group.getId(), groupChatName,"",
				new RequestCallBack<String>() {
					public void onStart() {
						super.onStart();
						// The dialog is shown when the request starts, and both outcome callbacks
						// close it.
						LoadDialog.showDialog(mActivity, "正在提交数据...");
					}

					@Override
					public void onFailure(HttpException error, String message) {
						LogUtils.i(message);
						LoadDialog.dismissDialog();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseinfo) {
						LogUtils.i(responseinfo.result);
						if (responseinfo == null
								|| TextUtils.isEmpty(responseinfo.result)) {
							LoadDialog.dismissDialog();
							return;
						}

						JsonStatus jsonStatus = JSON.parseObject(
								responseinfo.result, JsonStatus.class);

						// Success is the string "1". Other statuses show the server's message as a
						// toast and leave the activity open for another try.
						if (jsonStatus != null
								&& jsonStatus.getStatus().equals("1")) {
							// 更新 群聊名称成功
							group.setName(groupChatName);
							try {
								// 更新数据缓存
								ContactCacheUtil.UpdateContactCache(group);
								BaseApplication.getDataBaseUtils()
										.saveOrUpdate(group);
							} catch (DbException e) {
								// A cache or database failure is only printed; the activity still
								// finishes.
								e.printStackTrace();
							}
							mActivity.finish();
							BaseApplication.getInstance().pushInActivity(
									mActivity);
						} else if (jsonStatus != null) {
							ToastHelper.makeTextShow(mActivity,
									jsonStatus.getMessage(), Toast.LENGTH_SHORT);
						}
						// Reached after either status branch whenever the body is non-empty.
						LoadDialog.dismissDialog();
					}
				});
	}
}
