/*
 * Runs one step of account registration, choosing its layout from an index kept in the fragment
 * arguments: index 0 inflates the phone-and-code step and index 1 the account-and-password step.
 * In the phone step, the code button checks the number and asks the server for an SMS code. A
 * status of "1" starts a 60-second countdown that keeps the button disabled. The next button
 * checks number and code and verifies them with the server. On success it hands both values to the
 * hosting RegisterAccountActivity and switches it to tab 1. repassPhone submits the final
 * registration and, on success, opens LoginActivity and finishes the host.
 */
package com.dorbelor.pm.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.pelnodor.hotbar.R;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.util.LogUtils;
import com.message.ui.models.JsonStatus;
import com.message.ui.utils.LoadDialog;
import com.message.ui.utils.RegexpUtils;
import com.message.ui.utils.RequestHelper;
import com.message.ui.view.ClearEditText;
import com.message.ui.view.ToastHelper;
import com.dorbelor.pm.activity.LoginActivity;
import com.dorbelor.pm.activity.RegisterAccountActivity;

/**
 * register account
 */
public class RegisterAccountFragment extends Fragment implements View.OnClickListener {
  private static int mIndex;
    /**
     * Static, so every instance shares it. Each instance sets it from its arguments in
     * onActivityCreated before choosing which layout to inflate.
     */
    private static int mCurrentIndex;

    /**
   * Fragment pagerAdapter
   *
   * @param index
   * @return
   */
  public static RegisterAccountFragment newInstance(int index) {
    // The index is stored in the fragment's arguments and also in the shared static field.
    RegisterAccountFragment fragment = new RegisterAccountFragment();
    // 方式一
    Bundle args = new Bundle();
    // The argument copy is what onActivityCreated reads, so it still selects the right layout
    // after the static field has been overwritten by a later newInstance call.
    args.putInt("index", index);
    fragment.setArguments(args);
    // Because the field is static, each call overwrites the value seen by every existing instance.
    mCurrentIndex = index;
    return fragment;
  }

  @Override public void onAttach(Activity activity) {
    super.onAttach(activity);
    // Kept so the asynchronous request callbacks can show dialogs and toasts, and cast to
    // RegisterAccountActivity, after onClick has returned.
    mActivity = activity;
  }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtils.e("onCreateView");
        // The inflated layout holds both ViewStubs; onActivityCreated inflates only the one
        // matching the index.
        return inflater.inflate(R.layout.fragment_register_account_layout, container, false);
    }

  @Override public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    if (getArguments() != null) {
      // Falls back to the static value when the "index" key is absent.
      mCurrentIndex = getArguments().getInt("index", mCurrentIndex);
    }
    // Phone number and verification code
    if (mCurrentIndex == 0) {
      ViewStub phonenumberViewStub = (ViewStub) getView().findViewById(R.id.viewstub_phone_code_layout);
      // The ids looked up below belong to the stub's layout and only exist in the view tree after
      // this inflate.
      phonenumberViewStub.inflate();
      // init layout
      phonenumberEdit = (EditText) getView().findViewById(R.id.viewstub_phonenumber_edittext);
      codeEdit = (EditText) getView().findViewById(R.id.viewstub_code_edittext);
      codeButton = (Button) getView().findViewById(R.id.viewstub_code_btn);
      nextButton = (Button) getView().findViewById(R.id.viewstub_next_btn);
      codeButton.setOnClickListener(this);
      nextButton.setOnClickListener(this);
      // 60000 ms total with a 1000 ms interval gives a countdown of about 60 ticks. The timer is
      // only created here; sendCode starts it once the server reports the code was sent.
      time = new TimeCount(60000,1000);
    }
    // Account and password
    else if (mCurrentIndex == 1) {

      ViewStub newpassword = (ViewStub) getView().findViewById(R.id.viewstub_password_layout);
      // Only this branch inflates the password stub, so the phone-step fields stay null in an
      // index 1 fragment and the account fields stay null in an index 0 fragment.
      newpassword.inflate();
      // init layout
      mAccountEdit = (ClearEditText) getView().findViewById(R.id.register_fillaccount_edit);
      mPasswordEdit = (ClearEditText) getView().findViewById(R.id.register_fillpassword_edit);
      mConfirmPasswordEdit = (ClearEditText) getView().findViewById(R.id.register_fillconfirmpassword_edit);
    }
  }

  @Override public void onDestroyView() {
    // time is only created for index 0, so it is null in the password step. Cancelling stops
    // onTick from touching codeButton after the view is gone.
    if (time != null) {
      time.cancel();
    }
    super.onDestroyView();
  }

  @Override public void onClick(View view) {
    switch (view.getId()) {
      case R.id.viewstub_code_btn:
        // 验证
        if (TextUtils.isEmpty(getPhonenumber())) {
          phonenumberEdit.setError("手机号码要填上哦！");
          phonenumberEdit.requestFocus();
          return;
        }
        // The number must be exactly 11 digits, starting with 1 followed by 3 to 9.
        // For example, 13812345678 and 16612345678 pass and 12812345678 fails.
        if (!RegexpUtils.isRegexpValidate(getPhonenumber(), "^[1][3-9][0-9]{9}$")) {
          phonenumberEdit.setError("手机号码有误！");
          phonenumberEdit.requestFocus();
          return;
        }
        // The request is asynchronous. The field is cleared right away so an older code is not
        // submitted with the new request.
        sendCode(getPhonenumber());
        codeEdit.setText("");
        break;
      case R.id.viewstub_next_btn:
        if (TextUtils.isEmpty(getPhonenumber())) {
          phonenumberEdit.setError("手机号码要填上哦！");
          phonenumberEdit.requestFocus();
          return;
        }
        if (!RegexpUtils.isRegexpValidate(getPhonenumber(), "^[1][3-9][0-9]{9}$")) {
          phonenumberEdit.setError("手机号码有误！");
          phonenumberEdit.requestFocus();
          return;
        }
        if (TextUtils.isEmpty(getCode())) {
          codeEdit.setError("验证码要填上哦！");
          codeEdit.requestFocus();
          return;
        }
        // Stored in fields so verCode's success callback passes the exact values that were
        // verified, even if the user edits the inputs while the request runs.
        phone = getPhonenumber();
        code = getCode();
        verCode(phone,code);
        break;
      default:
        break;
    }
  }
  /********************************************************************************
   * 业务代码
   ********************************************************************************/
  private Activity mActivity;
  // view
  private EditText mAccountEdit;
  private EditText mPasswordEdit;
  private EditText mConfirmPasswordEdit;
   private Button completeButton;

  private TextView phoneNumberText;
  private EditText phonenumberEdit;
  private EditText codeEdit;
  private EditText passwordEdit;
  private Button codeButton;
  private Button nextButton;
  private TimeCount time;

  /********************************************************************************
   * 业务逻辑
   ********************************************************************************/

  private String account;

  private String phone;

  public String phonenumber="";

  public String code="";


  public String getAccount() {
    return mAccountEdit.getText().toString();
  }

  public String getPhonenumber() {
    return phonenumberEdit.getEditableText().toString();
  }

  public String getCode() {
    // Trimmed, unlike the phone number, so spaces around the code do not count as input.
    return codeEdit.getEditableText().toString().trim();
  }

  public String getPassword() {
    return mPasswordEdit.getEditableText().toString();
  }

  public String getConfirmPassword() {
    return mConfirmPasswordEdit.getEditableText().toString();
  }

   /**
    * An inner class, so the callbacks can reach the fragment's codeButton directly.
    */
   class TimeCount extends CountDownTimer
  {
    public TimeCount(long millisInFuture, long countDownInterval)
    {
      super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔
    }
    @Override
    public void onFinish() //计时完毕时触发
    {
      // The sendCode callbacks also call this directly to restore the button; calling it that way
      // neither starts nor cancels the timer.
      codeButton.setClickable(true);
      codeButton.setText("获取验证码");
      codeButton.setBackgroundResource(R.drawable.btn_code);
    }
    @Override
    public void onTick(long millisUntilFinished)   //计时过程显示
    {
      codeButton.setClickable(false);
      // Integer division truncates, so 45900 ms left shows 45 seconds.
      codeButton.setText("重新发送(" + millisUntilFinished / 1000 + ")秒");
      codeButton.setBackgroundResource(R.drawable.btn_code_pressed);
    }
  }
  /**
   * 发送验证码
   *
   * @param mobile
   *
   */
  public void sendCode(String mobile) {
    RequestHelper.getInstance().getRegCode(mobile, new RequestCallBack<String>() {
      @Override public void onStart() {
        super.onStart();
        if (null != mActivity && !mActivity.isFinishing()) {
          LoadDialog.showDialog(mActivity, "正在提交数据...");
        }
      }

      @Override public void onCancelled() {
        super.onCancelled();
        // Restores the button text and clickability when the request is cancelled.
        time.onFinish();//button点击失败时，恢复60s值
        LoadDialog.dismissDialog();
      }

      @Override public void onFailure(HttpException error, String msg) {
        LogUtils.e(msg);
        LoadDialog.dismissDialog();
        time.onFinish();//button点击失败时，恢复60s值
        ToastHelper.makeTextShow(mActivity, 0, "获取验证码失败，请稍后重试...", 0);
      }

      @Override public void onSuccess(ResponseInfo<String> responseInfo) {
        LogUtils.e(responseInfo.result);
        LoadDialog.dismissDialog();
        if (responseInfo != null && !TextUtils.isEmpty(responseInfo.result)) {
        JsonStatus jsonStatus = JSON.parseObject(responseInfo.result, JsonStatus.class);
         // Status "1" means the code was sent, and only then does the countdown begin. A status
         // other than "1" or "2" only dismisses the dialog and shows no message.
         if (null != jsonStatus && jsonStatus.getStatus().equalsIgnoreCase("1")) {
              time.start();
              ToastHelper.makeTextShow(mActivity, 0, "获取验证码成功", 0);
            } else
          if (null != jsonStatus && jsonStatus.getStatus().equalsIgnoreCase("2")) {
            time.onFinish();
            ToastHelper.makeTextShow(mActivity, 0, "该手机号已注册", 0);
          }
        } else {
          ToastHelper.makeTextShow(mActivity, 0, "获取验证码失败，请稍后重试...", 0);
        }
      }
    });
  }
  /**
   * 验证验证码
   *
   * @param sendCode
   *
   */
  public void verCode(String mobile,String sendCode) {
    RequestHelper.getInstance().verMobileReg(mobile,sendCode, new RequestCallBack<String>() {
      @Override public void onStart() {
        super.onStart();
        if (null != mActivity && !mActivity.isFinishing()) {
          LoadDialog.showDialog(mActivity, "正在提交数据...");
        }
      }
      @Override public void onCancelled() {
        super.onCancelled();
        LoadDialog.dismissDialog();
      }
      @Override public void onFailure(HttpException error, String msg) {
        LogUtils.e(msg);
        LoadDialog.dismissDialog();
        ToastHelper.makeTextShow(mActivity, 0, "校验验证码失败，请稍后重试...", 0);
      }
      @Override public void onSuccess(ResponseInfo<String> responseInfo) {
        LogUtils.e(responseInfo.result);
        LoadDialog.dismissDialog();
        if (responseInfo != null && !TextUtils.isEmpty(responseInfo.result)) {
          JsonStatus jsonStatus = JSON.parseObject(responseInfo.result, JsonStatus.class);
          if (null != jsonStatus && jsonStatus.getStatus()
              .equalsIgnoreCase("1")) {
            // Only a status of "1" moves registration forward; the host keeps the phone and code
            // for the next step.
            ToastHelper.makeTextShow(mActivity,  "校验验证码成功", 0);
            ((RegisterAccountActivity) mActivity).setPhoneNumber(phone);
            ((RegisterAccountActivity) mActivity).setCode(code);
            ((RegisterAccountActivity) mActivity).setTabSelection(1);
          } else {
            ToastHelper.makeTextShow(mActivity, "校验验证码失败，请稍后重试...", 0);
          }
        } else {
          ToastHelper.makeTextShow(mActivity, "校验验证码失败，请稍后重试...", 0);
        }
      }
    });
  }
    /**
     * register with mobile number
     *
     * @param name
     */
    public void repassPhone(String name,String mobile,String userpassword) {
        // Sends name, mobile and password in one request; like the other requests, it shows a
        // loading dialog on start and dismisses it in every callback.
        RequestHelper.getInstance().mobileReg(name,mobile,userpassword, new RequestCallBack<String>() {
            @Override public void onStart() {
                super.onStart();
                if (null != mActivity && !mActivity.isFinishing()) {
                    LoadDialog.showDialog(mActivity, "正在提交数据...");
                }
            }

            @Override public void onCancelled() {
                super.onCancelled();
                LoadDialog.dismissDialog();
            }

            @Override public void onFailure(HttpException error, String msg) {
              LogUtils.e(msg);
              LoadDialog.dismissDialog();
              ToastHelper.makeTextShow(mActivity, "注册失败，请稍后重试...", 0);
            }

            @Override public void onSuccess(ResponseInfo<String> responseInfo) {
              LogUtils.e(responseInfo.result);
              LoadDialog.dismissDialog();
              if (responseInfo != null && !TextUtils.isEmpty(responseInfo.result)) {
                JsonStatus jsonStatus = JSON.parseObject(responseInfo.result, JsonStatus.class);
                if (null != jsonStatus && jsonStatus.getStatus()
                    .equalsIgnoreCase("1")) {
                  ToastHelper.makeTextShow(mActivity, "注册成功", 0);
                  // On success the host activity is finished after starting login, so going back
                  // does not return to the registration screens.
                  Intent intent = new Intent(mActivity, LoginActivity.class);
                  mActivity.startActivity(intent);
                  mActivity.finish();
                } else {
                  ToastHelper.makeTextShow(mActivity, "注册失败，请稍后重试...", 0);
                }
              } else {
                ToastHelper.makeTextShow(mActivity, "注册失败，请稍后重试...", 0);
              }
            }
          });
    }
}
