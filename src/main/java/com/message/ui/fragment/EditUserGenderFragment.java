/*
 * Lets the user pick one of three gender options and saves the choice at once through
 * RequestHelper.updateMyInfo under the key "sex". The current value comes from the application's
 * shared NewUserInfo and checks the matching box in onActivityCreated. Each click clears the
 * boxes, checks the clicked one, records its code in gender and calls undate(). The request
 * callback manages the loading dialog and shows the server message. It writes the new sex back to
 * NewUserInfo only on status "1", and it closes the activity after any non-empty reply.
 */
package com.message.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.joysim.kmsgpublic.R;
import com.pelnodor.BaseApplication;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.util.LogUtils;
import com.message.ui.models.JsonStatus;
import com.message.ui.models.NewUserInfo;
import com.message.ui.utils.LoadDialog;
import com.message.ui.utils.RequestHelper;
import com.message.ui.view.ToastHelper;

import java.util.HashMap;
import java.util.Map;

public class EditUserGenderFragment extends Fragment implements View.OnClickListener {

	private CheckBox female;
	private CheckBox male;
	private CheckBox secret;
	/**
	 * Kept from onAttach so the callbacks can show toasts and finish the screen.
	 */
	private Activity activity;
	private NewUserInfo userInfo;
	/**
	 * Holds the pending choice. It is copied into userInfo only after the server reports success.
	 */
	private int gender; // 0:female; 1:male; 2:secret

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_edit_userinfogender_layout, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		female = (CheckBox) view.findViewById(R.id.cb_female);
		male = (CheckBox) view.findViewById(R.id.cb_male);
		secret = (CheckBox) view.findViewById(R.id.cb_secret);
		// Listeners are set here, before onActivityCreated restores the saved choice.
		female.setOnClickListener(this);
		male.setOnClickListener(this);
		secret.setOnClickListener(this);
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
		gender = userInfo.getSex();
		LogUtils.i(gender + "");
		// Any other stored value leaves all three boxes unchecked.
		if (gender == 0) {
			female.setChecked(true);
		} else if (gender == 1) {
			male.setChecked(true);
		} else if (gender == 2) {
			secret.setChecked(true);
		}
	}

	/**
	 * A CheckBox toggles itself on click, so onClick clears all three and re-checks the clicked
	 * one. That way a second click on the checked box leaves it checked.
	 */
	public void clearCheckBox() {
		female.setChecked(false);
		male.setChecked(false);
		secret.setChecked(false);
	}

	public void undate() {
		Map<String, String> map = new HashMap<String, String>();
		// The code is sent as a decimal string, for example 1 becomes "1".
		map.put("sex", gender + "");
		updateName(map);
	}

	/**
	 * Sends whatever fields the map holds, not only a name.
	 */
	private void updateName(Map<String, String> map) {
		RequestHelper.getInstance().updateMyInfo(BaseApplication.getInstance().getUserId_2(),
				BaseApplication.getInstance().getSessionKey(), map, new RequestCallBack<String>() {

					@Override
					public void onStart() {
						super.onStart();
						if (activity != null && !activity.isFinishing()) {
							LoadDialog.showDialog(getActivity(), "正在更新用户性别...");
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
					public void onSuccess(final ResponseInfo<String> responseinfo) {
						LogUtils.i("updateGender : "+responseinfo.result);
						// Statuses "1", "0" and "3" show the server's message, and other statuses
						// show nothing. In every non-empty case the activity is then finished. An
						// empty body only dismisses the dialog and keeps the screen.
						if (responseinfo != null) {
							if (!TextUtils.isEmpty(responseinfo.result)) {
								JsonStatus jsonStatus = JSON.parseObject(responseinfo.result, JsonStatus.class);
								 if (jsonStatus != null && jsonStatus.getStatus().equals("1")) {
									 	// The shared user info changes only when the server
									 	// reports success.
									 	userInfo.setSex(gender);
										BaseApplication.getInstance().setNewUserInfo(userInfo);
										
										ToastHelper.makeTextShow(activity, jsonStatus.getMessage(), Toast.LENGTH_SHORT);
								} else if(jsonStatus != null && jsonStatus.getStatus().equals("0")){
									ToastHelper.makeTextShow(activity, jsonStatus.getMessage(), Toast.LENGTH_SHORT);
								}else if(jsonStatus != null && jsonStatus.getStatus().equals("3")){
									ToastHelper.makeTextShow(activity, jsonStatus.getMessage(), Toast.LENGTH_SHORT);
								}
								activity.finish();
								BaseApplication.getInstance().pushOutActivity(getActivity());
							}
						}

						// Dismisses the dialog after the reply is handled, on both the empty and
						// non-empty paths.
						LoadDialog.dismissDialog();
					}
				});
	}

	@Override
	public void onClick(View v) {

		if (v == female) {
			clearCheckBox();
			female.setChecked(true);
			gender = 0;
		} else if (v == male) {
			clearCheckBox();
			male.setChecked(true);
			gender = 1;
		} else if (v == secret) {
			clearCheckBox();
			secret.setChecked(true);
			gender = 2;
		}
		// There is no separate save step: every click sends a request straight away.
		undate();
	}

}
