/*
 * Shows four privacy switches (find, verify, checkInfo, dynamic) and a blacklist row for the user
 * info cached on BaseApplication. Each switch draws btn_open when its value is 0 and btn_close
 * otherwise. A tap sends the opposite value to the server through RequestHelper, along with the
 * user id and session key. Only a reply whose status is "1" flips the cached field and the image,
 * and then hands the user info back to BaseApplication. A loading dialog is shown when a request
 * starts and is dismissed on cancel, failure or success.
 */
package com.message.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.joysim.kmsgpublic.R;
import com.pelnodor.BaseApplication;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.util.LogUtils;
import com.message.ui.activity.UserInfoDetailsActivity;
import com.message.ui.models.JsonStatus;
import com.message.ui.models.NewUserInfo;
import com.message.ui.utils.LoadDialog;
import com.message.ui.utils.RequestHelper;
import com.message.ui.view.ToastHelper;

/**
 * Serves as the click listener for all five controls, and onClick picks the action by comparing
 * the tapped view by identity against the stored fields.
 */
public class EditSettingPrivacyFragment extends Fragment implements View.OnClickListener  {
	private ImageButton find, verify, checkInfo;
	public ImageButton dynamic;
	private LinearLayout blacklist;
	/**
	 * Read from BaseApplication in onActivityCreated, and left null if none is cached, in which
	 * case no listener is attached. Each successful request updates this object in place and then
	 * stores it back on BaseApplication.
	 */
	public NewUserInfo mUserInfo = null;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		return inflater.inflate(R.layout.fragment_edit_settingprivacy_layout, container, false);
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		
		super.onActivityCreated(savedInstanceState);
		// The views are looked up here because getView() only returns the inflated layout after
		// onCreateView has run.
		find = (ImageButton)getView().findViewById(R.id.privacy_canbefound);
		verify = (ImageButton)getView().findViewById(R.id.privacy_canbeadded);
		checkInfo = (ImageButton)getView().findViewById(R.id.privacy_canbegetuserinfo);
		dynamic = (ImageButton) getView().findViewById(R.id.privacy_canbegetdynamicmsg);
		blacklist = (LinearLayout)getView().findViewById(R.id.privacy_blacklist);
		
		mUserInfo = BaseApplication.getInstance().getNewUserInfo();
		
		// Without cached user info the method stops before setting any images or listeners. The
		// switches keep their layout images, and taps on them do nothing.
		if (mUserInfo == null) {
			return;
		}
		
		// Any value other than 0 counts as closed: find 1 draws btn_close, and find 0 draws
		// btn_open.
		if(mUserInfo.getFind() == 0) {
			find.setImageResource(R.drawable.btn_open);
		} else {
			find.setImageResource(R.drawable.btn_close);
		}
		
		if(mUserInfo.getVerify() == 0) {
			verify.setImageResource(R.drawable.btn_open);
		} else {
			verify.setImageResource(R.drawable.btn_close);
		}

		if(mUserInfo.getCheckInfo() == 0) {
			checkInfo.setImageResource(R.drawable.btn_open);
		} else {
			checkInfo.setImageResource(R.drawable.btn_close);
		}
		//动态消息
		if(mUserInfo.getDynamic() == 0) {
			dynamic.setImageResource(R.drawable.btn_open);
		} else {
			dynamic.setImageResource(R.drawable.btn_close);
		}
		
		// Listeners are attached only after the images match the cached values, so a tap starts
		// from the state shown on screen.
		find.setOnClickListener(this);
		verify.setOnClickListener(this);
		checkInfo.setOnClickListener(this);
		dynamic.setOnClickListener(this);
		blacklist.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		// The update methods read mUserInfo, so no tap reaches them without user info.
		if (mUserInfo != null) {
			if (v == find) {
//				个人能否被查找
				updateMyInfo_find();
			}else if (v == verify) {
//				加我为好友时需要验证
				updateMyInfo_verify();
			}else if (v == checkInfo) {
//				允许看我的详细信息
				updateMyInfo_checkinfo();
			}else if (v == dynamic) {
				//动态信息
				updateMyInfo_dynamic();
			}else if (v == blacklist) {
//				黑名单
				ToastHelper.makeTextShow(getActivity(), "黑名单", Toast.LENGTH_SHORT);
				// Opens UserInfoDetailsActivity with the extra "userinfo_index" set to 11, then
				// registers the current activity with BaseApplication.pushInActivity.
				Intent blacklistIntent = new Intent(getActivity(), UserInfoDetailsActivity.class);
				blacklistIntent.putExtra("userinfo_index", 11);
				startActivity(blacklistIntent);
				BaseApplication.getInstance().pushInActivity(getActivity());
			}			
		}
	}
	/**
	 * 是否允许用户被查找
	 */
	public void updateMyInfo_find() {
		// Sends the inverse of the cached value: 1 becomes 0 and any other value becomes 1, so
		// find 0 sends 1. mUserInfo stays unchanged until onSuccess sees status "1".
		RequestHelper.getInstance().updateMyInfo_find(
				BaseApplication.getUserId_2(),
				BaseApplication.getInstance().getSessionKey(), 
				mUserInfo.getFind() == 1 ? 0 : 1, 
				new RequestCallBack<String>() {
			@Override
			public void onStart() {
				super.onStart();
				// The dialog is only shown while an activity is attached and not finishing, yet
				// dismissDialog is still called on every outcome.
				if (getActivity() != null && !getActivity().isFinishing()) {
					LoadDialog.showDialog(getActivity(), "系统正在处理你的请求...");
				}
			}
					
					@Override
					public void onCancelled() {
						super.onCancelled();
						LoadDialog.dismissDialog();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// Network or HTTP failures are only logged. No toast is shown, and the
						// cached value and the image stay as they were.
						LogUtils.i("ExceptionCode : " + error.getExceptionCode()
								+ "; msg : " + msg);
						LoadDialog.dismissDialog();
					}

					/*
					 * status : "1":请求处理成功   "0":请求处理失败
					 * message : 处理信息
					 */
					@Override
					public void onSuccess(ResponseInfo<String> responseinfo) {
						LogUtils.i("updateMyInfo_find : " + responseinfo.result);

						// An empty body shows a fixed failure toast, and only when the fragment is
						// still attached to an activity.
						if (responseinfo != null && !TextUtils.isEmpty(responseinfo.result)) {
							
							// fastjson parses the body into JsonStatus. Status "1" is success, and
							// "0" shows the server's message. Any other status, or a null parse,
							// ends with no toast and no change.
							JsonStatus jsonStatus = JSON.parseObject(responseinfo.result, JsonStatus.class);
							
							if (jsonStatus != null && "1".equals(jsonStatus.getStatus())) {

								// 0:允许被查找  1:不允许被查找 
								if (mUserInfo.getFind() == 1) {
									find.setImageResource(R.drawable.btn_open);
									mUserInfo.setFind(0);
								} else {
									find.setImageResource(R.drawable.btn_close);
									mUserInfo.setFind(1);
								}
								
								ToastHelper.makeTextShow(getActivity(), jsonStatus.getMessage(), Toast.LENGTH_SHORT);
								// Storing the updated object back lets later getNewUserInfo reads
								// see the new setting.
								BaseApplication.getInstance().setNewUserInfo(mUserInfo);
							} else if (jsonStatus != null && "0".equals(jsonStatus.getStatus())) {
								ToastHelper.makeTextShow(getActivity(), jsonStatus.getMessage(), Toast.LENGTH_SHORT);
							}
						} else {
							if (getActivity() != null) {
								ToastHelper.makeTextShow(getActivity(), "设置是否允许被查找失败", Toast.LENGTH_SHORT);
							}
						}
						// Runs after every onSuccess branch, including the empty-body and
						// unknown-status cases, so the dialog never stays up after a reply.
						LoadDialog.dismissDialog();
					}
		});
	}
	
	/**
	 * 是否允许被添加为好友的时候验证
	 */
	public void updateMyInfo_verify() {
		// Follows the same flow as updateMyInfo_find but for verify. For example, verify 1 sends
		// 0, and only a status "1" reply sets verify to 0 and draws btn_open.
		RequestHelper.getInstance().updateMyInfo_verify(
				BaseApplication.getUserId_2(),
				BaseApplication.getInstance().getSessionKey(), 
				mUserInfo.getVerify() == 1 ? 0 : 1, 
				new RequestCallBack<String>() {
			@Override
			public void onStart() {
				super.onStart();
				if (getActivity() != null && !getActivity().isFinishing()) {
					LoadDialog.showDialog(getActivity(), "系统正在处理你的请求...");
				}
			}
					
					@Override
					public void onCancelled() {
						super.onCancelled();
						LoadDialog.dismissDialog();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						LogUtils.i("ExceptionCode : " + error.getExceptionCode()
								+ "; msg : " + msg);
						LoadDialog.dismissDialog();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseinfo) {
						LogUtils.i("updateMyInfo_verify : " + responseinfo.result);

						if (responseinfo != null && !TextUtils.isEmpty(responseinfo.result)) {
							

							JsonStatus jsonStatus = JSON.parseObject(responseinfo.result, JsonStatus.class);
							
							if (jsonStatus != null && "1".equals(jsonStatus.getStatus())) {
			
								//0:无需通过验证  1:通过验证  
								if (mUserInfo.getVerify() == 1) {
									verify.setImageResource(R.drawable.btn_open);
									mUserInfo.setVerify(0);
								} else {
									verify.setImageResource(R.drawable.btn_close);
									mUserInfo.setVerify(1);
								}
								
								ToastHelper.makeTextShow(getActivity(), jsonStatus.getMessage(), Toast.LENGTH_SHORT);
								// Stores the updated verify value back on BaseApplication, as the
								// find switch does.
								BaseApplication.getInstance().setNewUserInfo(mUserInfo);
							} else if (jsonStatus != null && "0".equals(jsonStatus.getStatus())) {
								ToastHelper.makeTextShow(getActivity(), jsonStatus.getMessage(), Toast.LENGTH_SHORT);
							}
						} else {
							if (getActivity() != null) {
								ToastHelper.makeTextShow(getActivity(), "设置加我为好友时需要验证失败", Toast.LENGTH_SHORT);
							}
						}
						LoadDialog.dismissDialog();
					}
		});
	}
	
	/**
	 * 是否允许被查看详细信息
	 */
	public void updateMyInfo_checkinfo() {
		// Same flow for checkInfo. The value sent is 0 only when checkInfo is currently 1, and 1
		// otherwise.
		RequestHelper.getInstance().updateMyInfo_checkinfo(
				BaseApplication.getUserId_2(),
				BaseApplication.getInstance().getSessionKey(), 
				mUserInfo.getCheckInfo() == 1 ? 0 : 1, 
				new RequestCallBack<String>() {
			@Override
			public void onStart() {
				super.onStart();
				if (getActivity() != null && !getActivity().isFinishing()) {
					LoadDialog.showDialog(getActivity(), "系统正在处理你的请求...");
				}
			}
					
					@Override
					public void onCancelled() {
						super.onCancelled();
						LoadDialog.dismissDialog();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						LogUtils.i("ExceptionCode : " + error.getExceptionCode()
								+ "; msg : " + msg);
						LoadDialog.dismissDialog();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseinfo) {
						LogUtils.i("updateMyInfo_checkinfo : " + responseinfo.result);

						if (responseinfo != null && !TextUtils.isEmpty(responseinfo.result)) {
							

							JsonStatus jsonStatus = JSON.parseObject(responseinfo.result, JsonStatus.class);
							
							if (jsonStatus != null && "1".equals(jsonStatus.getStatus())) {
									
								//0:允许被查看 1:不允许被查看
								if (mUserInfo.getCheckInfo() == 1) {
									checkInfo.setImageResource(R.drawable.btn_open);
									mUserInfo.setCheckInfo(0);
								} else {
									checkInfo.setImageResource(R.drawable.btn_close);
									mUserInfo.setCheckInfo(1);
								}
								
								ToastHelper.makeTextShow(getActivity(), jsonStatus.getMessage(), Toast.LENGTH_SHORT);
								BaseApplication.getInstance().setNewUserInfo(mUserInfo);
							} else if (jsonStatus != null && "0".equals(jsonStatus.getStatus())) {
								ToastHelper.makeTextShow(getActivity(), jsonStatus.getMessage(), Toast.LENGTH_SHORT);
							}
						} else {
							if (getActivity() != null) {
								ToastHelper.makeTextShow(getActivity(), "设置详细信息是否能被查看失败", Toast.LENGTH_SHORT);
							}
						}
						LoadDialog.dismissDialog();
					}
		});
	}
	/**
	 * 是否允许被查看动态消息
	 */
	public void updateMyInfo_dynamic() {
		// Same flow for dynamic. Dynamic 0 sends 1, and after a status "1" reply it becomes 1 with
		// btn_close.
		RequestHelper.getInstance().updateMyInfo_dynamic(
				BaseApplication.getUserId_2(),
				BaseApplication.getInstance().getSessionKey(), 
				mUserInfo.getDynamic() == 1 ? 0 : 1, 
				new RequestCallBack<String>() {
			@Override
			public void onStart() {
				super.onStart();
				if (getActivity() != null && !getActivity().isFinishing()) {
					LoadDialog.showDialog(getActivity(), "系统正在处理你的请求...");
				}
			}
					
					@Override
					public void onCancelled() {
						super.onCancelled();
						LoadDialog.dismissDialog();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						LogUtils.i("ExceptionCode : " + error.getExceptionCode()
								+ "; msg : " + msg);
						LoadDialog.dismissDialog();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseinfo) {
						LogUtils.i("updateMyInfo_dynamic : " + responseinfo.result);
						
						if (responseinfo != null && !TextUtils.isEmpty(responseinfo.result)) {
							
							
							JsonStatus jsonStatus = JSON.parseObject(responseinfo.result, JsonStatus.class);
							
							if (jsonStatus != null && "1".equals(jsonStatus.getStatus())) {
								
								//0:允许被查看 1:不允许被查看
								if (mUserInfo.getDynamic() == 1) {
									dynamic.setImageResource(R.drawable.btn_open);
									mUserInfo.setDynamic(0);
								} else {
									dynamic.setImageResource(R.drawable.btn_close);
									mUserInfo.setDynamic(1);
								}
								
								ToastHelper.makeTextShow(getActivity(), jsonStatus.getMessage(), Toast.LENGTH_SHORT);
								// Writes the new dynamic value back on BaseApplication like the
								// other three switches. A "0" status leaves both the cache and the
								// image untouched.
								BaseApplication.getInstance().setNewUserInfo(mUserInfo);
							} else if (jsonStatus != null && "0".equals(jsonStatus.getStatus())) {
								ToastHelper.makeTextShow(getActivity(), jsonStatus.getMessage(), Toast.LENGTH_SHORT);
							}
						} else {
							if (getActivity() != null) {
								ToastHelper.makeTextShow(getActivity(), "设置动态消息是否允许被查看失败", Toast.LENGTH_SHORT);
							}
						}
						LoadDialog.dismissDialog();
					}
		});
	}

}
