/*
 * Edits the current user's signature. The field is capped at 20 characters, and a label shows how
 * many characters remain. Android calls `onAttach`, `onViewCreated` and `onActivityCreated` in
 * that order, so the activity and views are already set when the field is filled from the
 * application's `NewUserInfo`. `undate` sends the text as the "info" entry through `updateMyInfo`.
 * On status "1", the text is written back to the cached user info, and any non-empty reply closes
 * the host activity.
 */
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

public class EditUserSignatureFragment extends Fragment
{
	private EditText signatureEdit;
	private Activity activity;
    private TextView textCount;
	/**
	 * Limit used for both the truncation and the counter; the label shows `maxTextCount` minus the
	 * current length.
	 */
	private int maxTextCount = 20;  //20个字符

	private NewUserInfo userInfo;
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_edit_userinfosignature_layout, container,false);
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
    	super.onViewCreated(view, savedInstanceState);
    	this.signatureEdit = (EditText)view.findViewById(R.id.signature_edit);
        this.textCount = (TextView)view.findViewById(R.id.textCount);
    }
    
    @Override
    public void onAttach(Activity activity)
    {
    	super.onAttach(activity);
    	
    	// Kept so the request callbacks can show toasts, dialogs and finish this activity.
    	this.activity = activity;    	
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
    	super.onActivityCreated(savedInstanceState);
    	
    	this.userInfo = BaseApplication.getInstance().getNewUserInfo();
    	
    	// The saved signature is trimmed, and the cursor is placed at its end. A stored signature
    	// "hello" makes the label read 15.
    	String signature = this.userInfo.getInfo().trim();
    	signatureEdit.setText(signature);
    	this.signatureEdit.requestFocus();
    	this.signatureEdit.setSelection(signature.length());
    	
    	this.textCount.setText(String.valueOf(maxTextCount - signature.length()));

        this.signatureEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }


            @Override
            public void afterTextChanged(Editable s) {
                // When the length is over 20, a toast is shown, the text is cut to its first 20
                // characters and the cursor moves to the end. The `setText` call fires this method
                // again with exactly 20 characters, which fails the check, so the recursion stops
                // there.
                int charCount = signatureEdit.getText().toString().length();

                if (charCount > maxTextCount) {
                    ToastHelper.makeTextShow(activity, 0, R.string.prompt_edit_signature_again, Toast.LENGTH_SHORT);
                    signatureEdit.setText(signatureEdit.getText().toString().subSequence(0, maxTextCount));
                    signatureEdit.setSelection(maxTextCount);
                }

                // `charCount` still holds the length before truncation, so it is clamped. Pasting
                // to 25 characters shows "0" rather than "-5".
                textCount.setText(charCount > maxTextCount ? "0" : String.valueOf(maxTextCount - charCount));
            }
        });
    }
	
	public void undate()
	{
		// The request body carries only the "info" key with the field's current text.
		Map<String,String> map = new HashMap<String,String>();
    	map.put("info", signatureEdit.getText().toString());
    	updateSignature(map);
	}
    /*上传资料*/
    private void updateSignature(Map<String,String> map)
    {
    	RequestHelper.getInstance().updateMyInfo(BaseApplication.getUserId_2(), BaseApplication.getInstance().getSessionKey(), map, new RequestCallBack<String>()
    	{
    		@Override
			public void onStart()
			{
				super.onStart();
				// The dialog is shown only while the stored activity is alive.
				if(activity != null && !activity.isFinishing())
					LoadDialog.showDialog(activity,"正在更新用户签名...");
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
				LogUtils.i("ExceptionCode : " + error.getExceptionCode() + "; msg : " + msg);
				LoadDialog.dismissDialog();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseinfo)
			{
				LogUtils.i("updateSignature : " + responseinfo.result);
				if(responseinfo != null && !TextUtils.isEmpty(responseinfo.result))
				{
					JsonStatus jsonStatus = JSON.parseObject(responseinfo.result,JsonStatus.class);
					// Only status "1" updates `userInfo` and stores it back in the application.
					// "0" and "3" just show the server message, and other statuses show nothing.
					if(jsonStatus != null && jsonStatus.getStatus().equals("1"))
					{
						userInfo.setInfo(signatureEdit.getText().toString());
        				BaseApplication.getInstance().setNewUserInfo(userInfo);
						ToastHelper.makeTextShow(activity,jsonStatus.getMessage(),Toast.LENGTH_SHORT);
					}else if(jsonStatus != null && jsonStatus.getStatus().equals("0"))
					{
						ToastHelper.makeTextShow(activity,jsonStatus.getMessage(),Toast.LENGTH_SHORT);
					}else if(jsonStatus != null && jsonStatus.getStatus().equals("3"))
					{	
						ToastHelper.makeTextShow(activity,jsonStatus.getMessage(),Toast.LENGTH_SHORT);
					}
					
					// The activity is closed after any non-empty reply, whatever the status, then
					// handed to `pushOutActivity`.
					activity.finish();
					BaseApplication.getInstance().pushOutActivity(getActivity());
				}
				// Closes the dialog for every success callback, including an empty result.
				LoadDialog.dismissDialog();
			}
		});
    }
}
