/*
 * Collects a mobile number to bind and requests a verification code for it. The shared static
 * mAccount, set by newInstance, decides the setup: with an account the field is prefilled from the
 * SIM and the current-number views are hidden. Without one, the stored user info decides between
 * SIM prefill and showing the already bound number. undate checks that the input has exactly 11
 * digits and only calls sendVerifyCodeToMobile when mAccount is empty. A status "1" reply opens
 * SettingDetailMoreActivity on its verification page with the number.
 */
package com.message.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.joysim.kmsgpublic.R;
import com.pelnodor.BaseApplication;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.util.LogUtils;
import com.message.ui.activity.SettingDetailMoreActivity;
import com.message.ui.models.JsonStatus;
import com.message.ui.models.NewUserInfo;
import com.message.ui.utils.LoadDialog;
import com.message.ui.utils.RequestHelper;
import com.message.ui.utils.SIMCardInfo;
import com.message.ui.view.ToastHelper;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EditUserBindMobileFragment extends Fragment 
{
	/**
	 * Static, so the value from the latest newInstance call applies to every instance of this
	 * class, not only the one returned. Defaults to empty.
	 */
	private static      String       mAccount = "";
	private EditText                 bindmobileEditText;
	private TextView                 changemobileTag,currentmobile;
	private LinearLayout             currentmobileLayout;
	
	
	private Handler handler = new Handler();
	
	
	
	public static EditUserBindMobileFragment newInstance(String account) 
	{
		EditUserBindMobileFragment f = new EditUserBindMobileFragment();
		
		// Stored in the shared static field rather than in the fragment's arguments bundle.
		mAccount = account;

		return f;
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		View view = inflater.inflate(R.layout.fragment_edit_userinfobindmobile_layout, container, false);
		
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) 
	{
		super.onActivityCreated(savedInstanceState);
		
		changemobileTag = (TextView)getView().findViewById(R.id.changemobile_tag);
		currentmobileLayout = (LinearLayout)getView().findViewById(R.id.current_mobile_layout);
		currentmobile = (TextView)getView().findViewById(R.id.current_mobile);
		bindmobileEditText = (EditText)getView().findViewById(R.id.edit_bind_mobile);
		
		// With an account set, the stored user info is not consulted at all. With no account and
		// null user info, nothing is prefilled and the views keep their layout defaults.
		if(!TextUtils.isEmpty(mAccount))
		{
			SIMCardInfo siminfo = new SIMCardInfo(getActivity());
			String mobile = siminfo.getNativePhoneNumber();
			changemobileTag.setVisibility(View.GONE);
			currentmobileLayout.setVisibility(View.GONE);
			if(!TextUtils.isEmpty(mobile))
			{
				// Strips the China country code so the number can pass the 11-digit check, e.g.
				// "+8613800000000" becomes "13800000000". Numbers with any other prefix are left
				// as read.
				if(mobile.startsWith("+86"))
				{
					mobile = mobile.substring(3);
				}
				bindmobileEditText.setText(mobile);
			}
		}else
		{
			NewUserInfo mUserInfo = BaseApplication.getInstance().getNewUserInfo();
			if(mUserInfo != null)
			{
				// With no bound mobile, this branch repeats the SIM prefill used for an account.
				// Otherwise it shows the current number and the change tag.
				if(TextUtils.isEmpty(mUserInfo.getMobile()))
				{
					SIMCardInfo siminfo = new SIMCardInfo(getActivity());
					String mobile = siminfo.getNativePhoneNumber();
					changemobileTag.setVisibility(View.GONE);
					currentmobileLayout.setVisibility(View.GONE);
					if(!TextUtils.isEmpty(mobile))
					{
						if(mobile.startsWith("+86"))
						{
							mobile = mobile.substring(3);
						}
						bindmobileEditText.setText(mobile);
					}
				}else
				{
					currentmobile.setText(mUserInfo.getMobile());
					changemobileTag.setVisibility(View.VISIBLE);
					currentmobileLayout.setVisibility(View.VISIBLE);
				}
			}
		}
	}
	
	public boolean validateMobile(String mobiles)
	{
		// Matches exactly 11 ASCII digits and nothing else, so "13800000000" passes while
		// "138-0000-0000" or a 10-digit number fails. The pattern is compiled on each call.
		Pattern p = Pattern.compile("^\\d{11}$");
		Matcher m = p.matcher(mobiles);
	    return m.matches();
	}
	
	public void undate() 
	{
		// A null activity means the fragment is detached; then nothing happens.
		if(getActivity() != null)
		{
			String bindmobile = bindmobileEditText.getText().toString();
			if(TextUtils.isEmpty(bindmobile))
			{
				ToastHelper.makeTextShow(getActivity(), "请填写手机号码...", Toast.LENGTH_SHORT);
			}else if(!validateMobile(bindmobile))
			{
				ToastHelper.makeTextShow(getActivity(), "输入有误，请重新输入...", Toast.LENGTH_SHORT);
				// Invalid input is cleared so the user retypes the whole number.
				bindmobileEditText.setText("");
			}else
			{
				// With an account set, a valid number sends no request and shows no message.
				if(TextUtils.isEmpty(mAccount))
				{
					sendVerifyCodeToMobile(bindmobile, 1);
				}
			}
		}
	}
	
	/**
	 * mobile is final because the success callback puts it in the intent for the verification
	 * screen.
	 */
	public void sendVerifyCodeToMobile(final String mobile, int type)
	{
		RequestHelper.getInstance().getCode(BaseApplication.getUserId_2(), BaseApplication.getInstance().getSessionKey(), mobile, type, new RequestCallBack<String>()
		{
			
			@Override
			public void onStart() 
			{
				super.onStart();
				// The dialog is only shown while the activity is alive, but every later path still
				// calls dismiss.
				if(getActivity() != null && !getActivity().isFinishing())
				{
					LoadDialog.showDialog(getActivity(), "正在获取验证码...");
				}
			}

			@Override
			public void onCancelled() 
			{
				super.onCancelled();
				LoadDialog.dismissDialog();
			}

			@Override
			public void onFailure(HttpException error, String msg) 
			{
				
				// Failure only logs the error and closes the dialog; the user sees no toast.
				LogUtils.i("ExceptionCode : " + error.getExceptionCode() + "; msg : " + msg);
				LoadDialog.dismissDialog();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseinfo) 
			{
				LogUtils.i("getCode : " + responseinfo.result);
				// If the fragment was detached while the request ran, it closes the dialog and
				// stops, since the toasts and startActivity below need an activity.
				if(getActivity() == null)
				{
					LoadDialog.dismissDialog();
					return;
				}
				if(responseinfo != null && !TextUtils.isEmpty(responseinfo.result))
				{
					JsonStatus jsonStatus = JSON.parseObject(responseinfo.result, JsonStatus.class);
					// Status "1" opens the verification screen with setting_index 8. "0" and "2"
					// show the server's message, and any other status shows nothing.
					if(jsonStatus != null && jsonStatus.getStatus().equals("1"))
					{
						ToastHelper.makeTextShow(getActivity(), "验证码已经下发，请等待...", Toast.LENGTH_SHORT);
						Intent mobileverfycodeIntent = new Intent(getActivity(), SettingDetailMoreActivity.class);
						mobileverfycodeIntent.putExtra("setting_index", 8);
						mobileverfycodeIntent.putExtra("setting_index_eight_mobilephonenumber", mobile);
						mobileverfycodeIntent.putExtra("bind_mobile", "bind_mobile");
						startActivity(mobileverfycodeIntent); 
						BaseApplication.getInstance().pushInActivity(getActivity());
					}else if(jsonStatus != null && jsonStatus.getStatus().equals("0"))
					{
						ToastHelper.makeTextShow(getActivity(), jsonStatus.getMessage(), Toast.LENGTH_SHORT);
					}else if(jsonStatus != null && jsonStatus.getStatus().equals("2"))
					{
						ToastHelper.makeTextShow(getActivity(), jsonStatus.getMessage(), Toast.LENGTH_SHORT);
					}
				}else
				{
					// Only an empty body reaches this generic failure toast.
					ToastHelper.makeTextShow(getActivity(), "你的请求失败，请重新操作.", Toast.LENGTH_SHORT);
				}
				LoadDialog.dismissDialog();
			}
		});
	}
}
