/*
 * Lets a user enter a mobile number, request a verification code and set a password, then submits
 * all three to the server to bind the mobile to the account. onActivityCreated looks up the views,
 * makes the fragment the click listener for both buttons and creates the countdown timer. onClick
 * sends a tap to getCode or bindMobile, which validate the fields and then call sendCode or
 * loginBindMobile through RequestHelper, using the user id and session key from BaseApplication. A
 * successful code request starts the 60-second TimeCount that locks the code button, and most
 * failure paths call its onFinish to unlock it early.
 */
package com.message.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.CountDownTimer;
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
import com.message.ui.models.JsonStatus;
import com.message.ui.utils.LoadDialog;
import com.message.ui.utils.RegexpUtils;
import com.message.ui.utils.RequestHelper;
import com.message.ui.view.ToastHelper;

public class EditUserThirdBindMobileFragment extends Fragment implements View.OnClickListener
{

    private Button codeBtn;
    private Button bindBtn;
    private EditText mobileEdit;
    private EditText codeEdit;
    private EditText passEdit, confirmPassEdit;
    /**
     * Last values read from the input fields, overwritten on each button press before validation.
     */
    private String mobile, code;
    /**
     * Created in onActivityCreated and stays null before that, which is why onDestroyView checks
     * it.
     */
    private TimeCount time;
    /**
     * Captured in onAttach and used by the request callbacks for dialogs, toasts and finishing the
     * screen.
     */
    private Activity mActivity;

    public EditUserThirdBindMobileFragment()
    {
        super();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
    {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_edit_userinfothirdbindmobile_layout, container, false);
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        mActivity = activity;
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        LogUtils.e("onActivityCreated");
        // getView() returns the view built in onCreateView, so these lookups depend on that layout
        // holding every id.
        mobileEdit = (EditText) getView().findViewById(R.id.mobile_edittext);
        codeEdit = (EditText) getView().findViewById(R.id.code_edittext);
        codeBtn = (Button) getView().findViewById(R.id.code_btn);
        passEdit = (EditText) getView().findViewById(R.id.password_edittext);
        confirmPassEdit = (EditText) getView().findViewById(R.id.confirm_password_edittext);
        bindBtn = (Button) getView().findViewById(R.id.bind_btn);

        codeBtn.setOnClickListener(this);
        bindBtn.setOnClickListener(this);
        // Total 60000 ms with 1000 ms ticks, so the button label counts down about once a second,
        // from 60 or 59 to 1. The timer is only created here and starts after the server confirms
        // a code was sent.
        time = new TimeCount(60000, 1000);
    }

    @Override
    public void onDestroyView()
    {
        // Cancelling stops pending ticks that would otherwise keep updating codeBtn after its view
        // is gone.
        if (time != null)
        {
            time.cancel();
        }
        super.onDestroyView();
    }

    @Override
    public void onClick(View v)
    {
        // One listener serves both buttons, so the clicked view is matched by identity.
        if (v == codeBtn)
        {
            getCode();
        }
        else if (v == bindBtn)
        {
            bindMobile();
        }
    }

    public void getCode()
    {
        mobile = mobileEdit.getText().toString();
        if (TextUtils.isEmpty(mobile))
        {
            mobileEdit.setError("手机号码要填上哦！");
            mobileEdit.requestFocus();
        }
        else if (!RegexpUtils.isRegexpValidate(mobile, "^[1][3-9][0-9]{9}$"))
        {
            mobileEdit.setError("手机号码有误！");
            mobileEdit.requestFocus();
        }
        else
        {
            sendCode(mobile);
            // Clears any earlier code so it is not submitted along with the newly requested one.
            codeEdit.setText("");
        }
    }

    /**
     * Checks run in a fixed order: mobile, code, password, then confirmation. The first failing
     * check marks its field with an error and takes focus, and nothing is sent.
     */
    public void bindMobile()
    {
        mobile = mobileEdit.getText().toString();
        code = codeEdit.getText().toString();
        if (TextUtils.isEmpty(mobile))
        {
            mobileEdit.setError("手机号码要填上哦！");
            mobileEdit.requestFocus();
        }
        else if (!RegexpUtils.isRegexpValidate(mobile, "^[1][3-9][0-9]{9}$"))
        {
            mobileEdit.setError("手机号码有误！");
            mobileEdit.requestFocus();
        }
        else if (TextUtils.isEmpty(code))
        {
            codeEdit.setError("验证码要填上哦！");
            codeEdit.requestFocus();
        }
        else
        {
            String pass = passEdit.getText().toString();
            String confirmPass = confirmPassEdit.getText().toString();
            if (TextUtils.isEmpty(pass))
            {
                passEdit.setError("密码不能为空！");
                passEdit.requestFocus();
            }
            else if (!RegexpUtils.isRegexpValidate(pass, "^[A-Za-z0-9]{6,12}$"))
            {
                passEdit.setError("密码为6-12位数字、字母组合！");
                passEdit.requestFocus();
            }
            else if (TextUtils.isEmpty(confirmPass))
            {
                confirmPassEdit.setError(getString(R.string.confirm_password_isnull));
                confirmPassEdit.requestFocus();
            }
            else if (!pass.equals(confirmPass))
            {
                confirmPassEdit.setError(getString(R.string.confirm_password_error));
                confirmPassEdit.requestFocus();
            }
            else
            {
                // Re-reads the same field already checked as pass, so it holds the validated
                // value.
                String password = passEdit.getText().toString();
                loginBindMobile(mobile, password, code);
            }
        }
    }

    public void sendCode(String mobile)
    {
        // Callbacks run in the order onStart, then one of onSuccess, onFailure or onCancelled. The
        // loading dialog opened in onStart is dismissed on each of those outcomes.
        RequestHelper.getInstance().getCode(BaseApplication.getUserId_2(), BaseApplication.getInstance().getSessionKey(), mobile, 1,
                new RequestCallBack<String>()
                {

                    @Override
                    public void onStart()
                    {
                        super.onStart();
                        // Skips the dialog when the activity is gone or finishing, since it needs
                        // a live window.
                        if (mActivity != null && !mActivity.isFinishing())
                        {
                            LoadDialog.showDialog(mActivity, "正在提交数据...");
                        }
                    }

                    @Override
                    public void onCancelled()
                    {
                        super.onCancelled();
                        // onFinish is called directly rather than waiting for the timer to expire,
                        // so the code button is re-enabled right away.
                        time.onFinish();
                        LoadDialog.dismissDialog();
                    }

                    @Override
                    public void onFailure(HttpException error, String msg)
                    {
                        LogUtils.e(msg);
                        LoadDialog.dismissDialog();
                        time.onFinish();
                        ToastHelper.makeTextShow(mActivity, "获取验证码失败，请稍后重试...", Toast.LENGTH_SHORT);
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo)
                    {
                        LogUtils.e(responseInfo.result);
                        LoadDialog.dismissDialog();
                        if (responseInfo != null && !TextUtils.isEmpty(responseInfo.result))
                        {
                            JsonStatus jsonStatus = JSON.parseObject(responseInfo.result, JsonStatus.class);
                            // Status "1" starts the countdown. Status "2" resets the button and
                            // reports that the number is already registered. Any other status
                            // leaves the button as it is and shows no message.
                            if (jsonStatus != null && jsonStatus.getStatus().equalsIgnoreCase("1"))
                            {
                                time.start();
                                ToastHelper.makeTextShow(mActivity, "获取验证码成功", Toast.LENGTH_SHORT);
                            }
                            else if (null != jsonStatus && jsonStatus.getStatus().equalsIgnoreCase("2"))
                            {
                                time.onFinish();
                                ToastHelper.makeTextShow(mActivity, "该手机号已注册", Toast.LENGTH_SHORT);
                            }
                        }
                        else
                        {
                            ToastHelper.makeTextShow(mActivity, "获取验证码失败，请稍后重试...", Toast.LENGTH_SHORT);
                        }
                    }
                });
    }

    public void loginBindMobile(final String mobile, String password, String sendcode)
    {
        RequestHelper.getInstance().loginBindMobile(BaseApplication.getUserId_2(), BaseApplication.getInstance().getSessionKey(), mobile,
                password, sendcode, new RequestCallBack<String>()
                {

                    @Override
                    public void onStart()
                    {
                        super.onStart();
                        if (mActivity != null && !mActivity.isFinishing())
                        {
                            LoadDialog.showDialog(mActivity, "正在提交数据...");
                        }
                    }

                    @Override
                    public void onCancelled()
                    {
                        super.onCancelled();
                        time.onFinish();
                        LoadDialog.dismissDialog();
                    }

                    @Override
                    public void onFailure(HttpException error, String msg)
                    {
                        LogUtils.e(msg);
                        LoadDialog.dismissDialog();
                        ToastHelper.makeTextShow(mActivity, "绑定失败，请稍后重试...", Toast.LENGTH_SHORT);
                        time.onFinish();
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo)
                    {
                        LogUtils.e(responseInfo.result);
                        LoadDialog.dismissDialog();
                        if (responseInfo != null && !TextUtils.isEmpty(responseInfo.result))
                        {
                            JsonStatus jsonStatus = JSON.parseObject(responseInfo.result, JsonStatus.class);
                            // Only status "1" counts as a successful bind.
                            if (jsonStatus != null && jsonStatus.getStatus().equalsIgnoreCase("1"))
                            {
                                // Stores the new mobile in the cached user info before the screen
                                // closes, so later screens read the updated number.
                                BaseApplication.getInstance().getNewUserInfo().setMobile(mobile);
                                ToastHelper.makeTextShow(mActivity, "绑定成功", Toast.LENGTH_SHORT);
                                mActivity.finish();
                                // After finish(), the same activity is passed to
                                // BaseApplication.pushOutActivity.
                                BaseApplication.getInstance().pushOutActivity(mActivity);
                            }
                            else if (null != jsonStatus)
                            {
                                time.onFinish();
                                ToastHelper.makeTextShow(mActivity, jsonStatus.getMessage(), Toast.LENGTH_SHORT);
                            }
                        }
                        else
                        {
                            time.onFinish();
                            ToastHelper.makeTextShow(mActivity, "绑定失败，请稍后重试...", Toast.LENGTH_SHORT);
                        }
                    }
                });
    }

    /**
     * A non-static inner class, so it can reach codeBtn, mActivity and getResources() of the
     * enclosing fragment.
     */
    class TimeCount extends CountDownTimer
    {
        public TimeCount(long millisInFuture, long countDownInterval)
        {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish()// 计时完毕时触发
        {
            // Cancelling first lets the callbacks call onFinish as a manual reset: it stops a
            // running countdown before the button is restored.
            cancel();
            codeBtn.setClickable(true);
            codeBtn.setText("获取验证码");
            // getResources() needs the fragment to be attached, so the colour is only applied
            // while the activity is alive.
            if (mActivity != null && !mActivity.isFinishing())
            {
                codeBtn.setBackgroundColor(getResources().getColor(R.color.get_code));
            }
        }

        @Override
        public void onTick(long millisUntilFinished)// 计时过程显示
        {
            codeBtn.setClickable(false);
            // Integer division drops the milliseconds. For example, 59500 ms left shows as 59.
            codeBtn.setText("重新发送(" + millisUntilFinished / 1000 + ")秒");
            // Each tick re-applies the disabled look, and onFinish replaces it with the get_code
            // colour.
            codeBtn.setBackgroundResource(R.drawable.btn_code_pressed);
        }
    }
}
