/*
 * Lets the signed-in user change their password. `undate` checks the three input fields in a fixed
 * order and stops at the first problem, setting an error and focus on that field. When every check
 * passes, `resetPassword` sends the old and new password, together with the user id and session
 * key, through `RequestHelper.repass`. A loading dialog opens when the request starts and is
 * dismissed on cancel, failure and success. A status "1" reply tears down the local session and
 * restarts the app at the login activity.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.joysim.kmsgpublic.R;
import com.pelnodor.BaseApplication;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.util.LogUtils;
import com.message.ui.SystemChat;
import com.message.ui.models.JsonStatus;
import com.message.ui.utils.ActivityStackUtils;
import com.message.ui.utils.EncryptUtil;
import com.message.ui.utils.LoadDialog;
import com.message.ui.utils.RegexpUtils;
import com.message.ui.utils.RequestHelper;
import com.message.ui.view.ToastHelper;

public class EditUserPassWordFragment extends Fragment {
    private EditText oldPassword;
    private EditText newPassword;
    private EditText confirmPassword;
    private Button submitPassword;
    private Handler handler;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates with `attachToRoot` false because the fragment manager adds the returned view
        // to the container itself.
        return inflater.inflate(R.layout.fragment_edit_userinfopassword_layout, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views are looked up here, not in `onCreateView`, because `getView()` returns the
        // inflated layout only after `onCreateView` has returned.
        this.oldPassword = (EditText) getView().findViewById(R.id.old_password);
        this.newPassword = (EditText) getView().findViewById(R.id.new_password);
        this.confirmPassword = (EditText) getView().findViewById(R.id.confirm_password);
        this.submitPassword = (Button) getView().findViewById(R.id.submit_password);
        this.handler = new Handler();
        this.submitPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                undate();
            }
        });

    }

    public boolean verifyPassword(String password) {
        boolean isDigit = false, isLetters = false;
        if (password.length() >= 6) {
            for (int i = 0, len = password.length(); i < len; i++) {
                if (password.charAt(i) >= '0' && password.charAt(i) <= '9') {
                    isDigit = true;
                }
                if ((password.charAt(i) >= 'a' && password.charAt(i) <= 'z')
                        || (password.charAt(i) >= 'A' && password.charAt(i) <= 'Z')) {
                    isLetters = true;
                }
                if ((isDigit == true) || (isLetters == true)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Runs on the submit button's click. The checks run in order (old empty, new empty, new
     * format, confirm empty, mismatch), so at most one field shows an error per click. For
     * example, old "abc", new "ab12" and confirm "ab12" stop at the format check because the new
     * password has only 4 characters.
     */
    public void undate() {
        // With no attached activity, `getString` and the network callbacks would have no context,
        // so nothing is done.
        if (this.getActivity() != null) {
            String oldPass = this.oldPassword.getText().toString();
            String newPass = this.newPassword.getText().toString();
            String confirmPass = this.confirmPassword.getText().toString();

            if (TextUtils.isEmpty(oldPass)) {
                oldPassword.setError(getString(R.string.old_password_isnull));
                oldPassword.requestFocus();
            } else if (TextUtils.isEmpty(newPass)) {
                newPassword.setError(getString(R.string.new_password_isnull));
                newPassword.requestFocus();
            } else if (!RegexpUtils.isRegexpValidate(newPass, "^[A-Za-z0-9]{6,12}$")) {
                newPassword.setError("密码为6-12位数字、字母组合！");
                newPassword.requestFocus();
            } else if (TextUtils.isEmpty(confirmPass)) {
                confirmPassword.setError(getString(R.string.confirm_password_isnull));
                confirmPassword.requestFocus();
            } else if (!newPass.equals(confirmPass)) {
                confirmPassword.setError(getString(R.string.confirm_password_error));
                confirmPassword.requestFocus();
            } else {
                // Reached only when all five checks have passed.
                this.resetPassword(oldPass, newPass);
            }

        }
    }

    public void resetPassword(String oldPass, String newPass) {
        RequestHelper.getInstance().repass(BaseApplication.getUserId_2(), BaseApplication.getInstance().getSessionKey(), oldPass, newPass, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                super.onStart();
                // Skips the dialog when the fragment is detached or its activity is finishing,
                // since a dialog needs a live window.
                if (EditUserPassWordFragment.this.getActivity() != null && !EditUserPassWordFragment.this.getActivity().isFinishing()) {
                    LoadDialog.showDialog(EditUserPassWordFragment.this.getActivity(), "系统正在处理您的请求...");
                }
            }

            @Override
            public void onCancelled() {
                super.onCancelled();
                // Closes the dialog opened in `onStart` so it does not stay on screen after the
                // request is cancelled.
                LoadDialog.dismissDialog();
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                LogUtils.i("ExceptionCode : " + error.getExceptionCode() + "; msg : " + msg);
                // The failure is only logged, and the dialog is closed; the user gets no toast
                // here.
                LoadDialog.dismissDialog();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseinfo) {
                LogUtils.i("repass : " + responseinfo.result);
                if (responseinfo != null && !TextUtils.isEmpty(responseinfo.result)) {
                    JsonStatus jsonStatus = JSON.parseObject(responseinfo.result, JsonStatus.class);
                    // Status "1" triggers the logout sequence below. "0" shows the server message
                    // as a plain toast. "2" and "3" use the toast overload that takes an extra 0
                    // argument. Any other status shows nothing.
                    if (jsonStatus != null && jsonStatus.getStatus().equals("1")) {
                        ToastHelper.makeTextShow(EditUserPassWordFragment.this.getActivity(), jsonStatus.getMessage(), Toast.LENGTH_SHORT);
                        // The account is read from the current user info here, before
                        // `ClearUserData` runs a few steps later.
                        EncryptUtil.removeCrypto(EditUserPassWordFragment.this.getActivity().getApplicationContext(), BaseApplication.getInstance().getNewUserInfo().getAccount());
                        SystemChat.getInstance().stopListener();
                        BaseApplication.getInstance().getConnectKMsgObject().LogOut();
                        BaseApplication.getInstance().ClearUserData();
                        // The activity stack is exited first, then the login activity is started
                        // by class-name string with `userinfo_isOnceLogin` set to true.
                        ActivityStackUtils.getInstance().exit();
                        // 跳转到登录页面
                        Intent intent = new Intent();
                        intent.setClassName(EditUserPassWordFragment.this.getActivity(), "com.dorbelor.pm.activity.LoginActivity");
                        intent.putExtra("userinfo_isOnceLogin", true);
                        EditUserPassWordFragment.this.startActivity(intent);
                        EditUserPassWordFragment.this.getActivity().finish();
                        // `getActivity()` is read again after `finish()`; the fragment stays
                        // attached until the activity is actually destroyed.
                        BaseApplication.getInstance().pushOutActivity(EditUserPassWordFragment.this.getActivity());
                    } else if (jsonStatus != null && jsonStatus.getStatus().equals("0")) {
                        ToastHelper.makeTextShow(EditUserPassWordFragment.this.getActivity(), jsonStatus.getMessage(), Toast.LENGTH_SHORT);
                    } else if (jsonStatus != null && jsonStatus.getStatus().equals("3")) {
                        ToastHelper.makeTextShow(EditUserPassWordFragment.this.getActivity(), 0, jsonStatus.getMessage(), Toast.LENGTH_SHORT);
                    } else if (jsonStatus != null && jsonStatus.getStatus().equals("2")) {
                        ToastHelper.makeTextShow(EditUserPassWordFragment.this.getActivity(), 0, jsonStatus.getMessage(), Toast.LENGTH_SHORT);
                    }
                }
                // Runs for every `onSuccess`, including an empty result or an unmatched status, so
                // the dialog always closes.
                LoadDialog.dismissDialog();
            }
        });
    }
}
