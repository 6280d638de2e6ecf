package com.message.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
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
import com.message.ui.models.Friend;
import com.message.ui.models.GroupMember;
import com.message.ui.models.JsonStatus;
import com.message.ui.models.NewUserInfo;
import com.message.ui.utils.LoadDialog;
import com.message.ui.utils.RequestHelper;
import com.message.ui.view.ToastHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

// 编辑用户昵称
public class EditUserNickNameFragment extends Fragment {

	/**
	 * Edited on screen, and read again when the server's reply arrives.
	 */
	private EditText nicknameEdit;
	private Activity activity;
	private TextView textCount;
	/**
	 * Maximum nickname length, and the value the remaining-count label is computed from.
	 */
	private int maxTextCount = 12;
	/**
	 * The application's shared NewUserInfo, loaded in onActivityCreated and updated after a
	 * successful save.
	 */
	private NewUserInfo userInfo;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_edit_userinfonickname_layout, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		nicknameEdit = (EditText) view.findViewById(R.id.nickname_edit);
		textCount = (TextView) view.findViewById(R.id.textCount);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		userInfo = BaseApplication.getInstance().getNewUserInfo();
		// A null stored name becomes "" so that setSelection and the counter have a valid length.
		String name = "";
		if (userInfo.getName() != null) {
			name = userInfo.getName();
		}
		nicknameEdit.setText(name);
		nicknameEdit.requestFocus();
		nicknameEdit.setSelection(name.length());
		// For example, a stored name of "Tom" shows 12 - 3 = 9.
		textCount.setText(String.valueOf(maxTextCount - name.length()));
		nicknameEdit.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void afterTextChanged(Editable s) {
				// The length is read from the field, not from the argument. On 13 characters the
				// code shows a toast, cuts the text to 12 and puts the cursor at the end. The
				// setText call fires this listener again with length 12, which writes 0. The outer
				// pass then also writes "0" because its length was over the limit.
				int length = nicknameEdit.getText().toString().length();

				if (length > maxTextCount) {
					ToastHelper.makeTextShow(activity, 0, R.string.prompt_edit_signature_again, Toast.LENGTH_SHORT);
					nicknameEdit.setText(nicknameEdit.getText().toString()
							.subSequence(0, maxTextCount));
					nicknameEdit.setSelection(maxTextCount);
				}
				textCount.setText(length > maxTextCount ? "0" : String.valueOf(maxTextCount - length));
			}
		});
	}

	public void undate() {
		// Only an exactly empty field is rejected, so a name made only of spaces is still sent.
		if (nicknameEdit.getText().toString().equals("")) {
			Toast.makeText(activity, "名字不能为空!!!", Toast.LENGTH_SHORT).show();
		} else {
			Map<String, String> map = new HashMap<String, String>();
			map.put("name", nicknameEdit.getText().toString());
			// Sends only the "name" field, as the map's single entry.
			updateName(map);
		}
	}

	private void updateName(Map<String, String> map) {
		RequestHelper.getInstance().updateMyInfo(BaseApplication.getInstance().getUserId_2(),
				BaseApplication.getInstance().getSessionKey(), map,
				new RequestCallBack<String>() {
					@Override
					public void onStart() {
						super.onStart();
						if (activity != null && !activity.isFinishing()) {
							LoadDialog.showDialog(getActivity(), "正在更新用户昵称...");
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
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseinfo) {
						LogUtils.i("updatename : "+responseinfo.result);
						if (responseinfo != null) {
							if (!TextUtils.isEmpty(responseinfo.result)) {
								JsonStatus jsonStatus = JSON.parseObject(responseinfo.result, JsonStatus.class);
								if (jsonStatus != null && jsonStatus.getStatus().equals("1")) {
									
									// The stored name is taken from the field when the reply
									// arrives.
									userInfo.setName(nicknameEdit.getText().toString());
										BaseApplication.getInstance().setNewUserInfo(userInfo);
										try {
											// Renames the first local Friend row whose ownerid
											// matches the user, so cached contact entries show the
											// new nickname.
											Friend  mDBUpdateFriend = BaseApplication.getDataBaseUtils().findFirst(Selector.from(Friend.class).where("ownerid", "=", userInfo.getOwnerid()));
											if (mDBUpdateFriend != null) {
												mDBUpdateFriend.setName(userInfo.getName());
												BaseApplication.getDataBaseUtils().saveOrUpdate(mDBUpdateFriend);
											}
											// Renames every local GroupMember row with the same
											// ownerid and saves them all in one call.
											List<GroupMember>  mDBUpdateGroupMember = BaseApplication.getDataBaseUtils().findAll(Selector.from(GroupMember.class).where("ownerid", "=", userInfo.getOwnerid()));
											if (mDBUpdateGroupMember != null) {
												for (int i = 0; i < mDBUpdateGroupMember.size(); i++) {
													mDBUpdateGroupMember.get(i).setName(userInfo.getName());
												}
												BaseApplication.getDataBaseUtils().saveOrUpdateAll(mDBUpdateGroupMember);
											}
										} catch (DbException e) {
											e.printStackTrace();
										}
										
										ToastHelper.makeTextShow(activity, jsonStatus.getMessage(),Toast.LENGTH_SHORT);
										// The screen closes only on status "1". Statuses "0" and
										// "3" show the server message and leave the user on the
										// form.
										BaseApplication.getInstance().pushOutActivity(getActivity());
										activity.finish();
								} else if(jsonStatus != null && jsonStatus.getStatus().equals("0")){
									ToastHelper.makeTextShow(activity, jsonStatus.getMessage(), Toast.LENGTH_SHORT);
								}else if(jsonStatus != null && jsonStatus.getStatus().equals("3")){
									ToastHelper.makeTextShow(activity, jsonStatus.getMessage(), Toast.LENGTH_SHORT);
								}
							}
						}
						// Dismisses the dialog after every reply, whether or not its body parsed.
						LoadDialog.dismissDialog();
					}
				});
	}

}
