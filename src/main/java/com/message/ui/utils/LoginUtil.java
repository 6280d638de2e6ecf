/*
 * Drives a login against the messaging service through one shared instance and reports the outcome
 * to the caller's Handler. Login stores the credentials, lazily registers a ConnectListener, and
 * either treats the user as logged in (state 5) or starts the needed step: connect, verify the
 * app, or send the credentials. Listener events are turned into messages on the internal mHandler,
 * which dismisses the loading dialog, shows a toast and forwards a code and text through
 * HandlerCallback. Codes sent to the caller are 0 for success, 1 for a failure text from the
 * server and 2 for a local, network, timeout or app-check failure.
 */
package com.message.ui.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import cn.joysim.kmsg.data.KID;
import cn.joysim.kmsg.utils.ZLog;

import com.pelnodor.BaseApplication;
import com.pelnodor.ClassPathManager;
import com.lidroid.xutils.util.LogUtils;
import com.message.kmsg.ConnectKMsgObject;
import com.message.net.ConnectListener;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginUtil {
    private static LoginUtil loginUtil = null;
    private static boolean b_init = false;
    private String TAG = "LoginUtil";
    Context context = null;
    private ZLog zlog;
    private ConnectKMsgObject kmsgObject;

    private Handler callBackHandler;
    ConnectListener connectListener;

    /**
     * Assigned at the end of InitLogin and passed as the last argument of every loginBySection
     * call.
     */
    private KID verifyKid;

    private String userName;
    private String userPass;
    /**
     * Resolved from the stored kid for the user name when empty, and reset to null in
     * HandlerCallback so each login resolves it again.
     */
    private String userKid;
    private String authText;
    private SharedPreferences sharedPreferences;


    public static LoginUtil getInstance() {
        if (loginUtil == null) {
            loginUtil = new LoginUtil();
        }
        return loginUtil;
    }

    /**
     * After a successful LoginEnd the listener is removed and set to null, so the next Login runs
     * InitLogin again and registers a fresh one.
     */
    public void Login(Context context, String userName, String userPass, Handler callBackHandler) {

        if (connectListener == null) {
            InitLogin();
        }

        this.userName = userName;
        this.userPass = userPass;
        this.context = context;
        this.callBackHandler = callBackHandler;

        // InitLogin must have run before this point, because it assigns kmsgObject.
        if (kmsgObject.GetKMsgCurrentState() == 5) {
            LogUtils.d("Login-onCreate-isServiceRunning = true");
            HaveLogin();
        } else {
            LoginServer();
        }
    }

    private void InitLogin() {
        zlog = BaseApplication.getInstance().getZlog();
        zlog.writeLog(TAG, "onCreate-Init");
        kmsgObject = BaseApplication.getInstance().getConnectKMsgObject();
        if (connectListener == null) {
            connectListener = new ConnectListener() {

                @Override
                public void NetStateChange(int netState) {
                    switch (netState) {
                        // Only value 20 reaches the caller, through the network error case of
                        // mHandler; 18 and all other values are ignored.
                        case 18:
                            break;
                        case 20:
                            Message msgMessage2 = mHandler.obtainMessage();
                            msgMessage2.what = 0;
                            msgMessage2.sendToTarget();
                            break;
                    }
                }

                @Override
                public void KMsgUpgrade(int upgrade, String url, String upgradeNotes) {
                    LogUtils.i("KMsgUpgrade=" + upgrade + ",url=" + url);
                }

                @Override
                public void LoginEnd(int endType, String userName, String kid, String authString, String ysimNo, long ruid) {
                    LogUtils.i("endType = " + endType + " ,userName = " + userName + " ,kid = " + kid + " , type = " + ysimNo);
                    // Every field read below must be present. If one is missing, the caller is
                    // notified through the network error path.
                    if (endType == 3) {
                        new KID(kid);
                        try {
                            JSONObject json = new JSONObject(authString);
                            int status = json.getInt("status");
                            String message = json.getString("message");
                            JSONObject data = json.getJSONObject("data");
                            long ownerId = data.getLong("ownerid");
                            String sessionKey = data.getString("session");

                            String dcode = data.getString("dcode");
                            String nhvaid = data.getString("nhvaid");

                            int formType = data.getInt("fromtype");
                            // fromtype is saved before status is checked, so it is stored even
                            // when the login is rejected.
                            BaseApplication.getInstance().getSharedPreferences().edit().putInt("fromtype", formType).commit();

                            // Only status 1 stores the session into BaseApplication; any other
                            // status forwards the server message to mHandler case 2, which reports
                            // code 1.
                            if (status == 1) {
                                BaseApplication.getInstance().setUserKid(kid);
                                BaseApplication.getInstance().setSessionKey(sessionKey);
                                BaseApplication.getInstance().setUserId(ownerId);
                                BaseApplication.getInstance().setDcode(dcode);
                                BaseApplication.getInstance().setNhvaid(nhvaid);
                                BaseApplication.getInstance().setRuid(ruid);
                                BaseApplication.getInstance().setConnected(true);
                                // Removing the listener before reporting means later connection
                                // events from this login no longer reach this class.
                                kmsgObject.RemoveUIConnectListener(connectListener);
                                connectListener = null;
                                HandlerCallback(0, authString);
                            } else {
                                Message msg = mHandler.obtainMessage();
                                Bundle bundle = new Bundle();
                                bundle.putString("message", message);
                                msg.setData(bundle);
                                msg.what = 2;
                                msg.sendToTarget();
                            }
                        } catch (Exception e) {
                            mHandler.sendEmptyMessage(0);
                        }
                    } else if (endType == 4) {
                        Message msg = mHandler.obtainMessage();
                        Bundle bundle = new Bundle();
                        bundle.putString("sessionKey", authString);
                        msg.setData(bundle);
                        msg.what = 1;
                        msg.sendToTarget();
                    } else if (endType == 6) {
                        Message msg = mHandler.obtainMessage();
                        msg.what = 3;
                        msg.sendToTarget();
                    }
                }

                @Override
                public void KMsgStateChange(int State) {
                    switch (State) {
                        case 4:
                            zlog.writeLog("MainActivity", "KMsgStateChange------------KMsgState.STATE_APP_SUCCESS-------");
                            LogUtils.i("KMsgState.STATE_APP_SUCCESS");
                            // State 4 is where the credentials are sent after VerifyApp or a
                            // connect; it reads userName, userKid and userPass from the last Login
                            // call and needs verifyKid to be non-null.
                            kmsgObject.loginBySection(userName, userKid, userPass, verifyKid.toString());
                            break;
                        case 5:
                            zlog.writeLog("MainActivity", "KMsgStateChange------------KMsgState.STATE_USER_VERIFY_SUCCESS-------");
                            LogUtils.i("KMsgState.STATE_USER_VERIFY_SUCCESS");
                            break;
                        case 6:
                            Message msgMessage2 = mHandler.obtainMessage();
                            msgMessage2.what = 4;
                            msgMessage2.sendToTarget();
                            zlog.writeLog(TAG, "KMsgStateChange------------KMsgState.CONNECT_ERROR_APP_VERIFY-------");
                            break;
                        // State 7 is only logged; the caller is not notified from here.
                        case 7:
                            zlog.writeLog(TAG, "KMsgStateChange------------KMsgState.CONNECT_ERROR_USER_VERIFY-------");
                            break;
                        case 8:
                            mHandler.sendEmptyMessage(0);
                            zlog.writeLog(TAG, "KMsgStateChange------------KMsgState.CONNECT_ERROR_NET-------");
                            break;
                        default:
                            break;
                    }
                }

                @Override
                public void AuthEnd(boolean authResult, String userKid) {

                }
            };
            kmsgObject.SetUIConnectListener(connectListener);
        }
        // The service class name is set both for ConnectKMsgObject here and for the
        // running-service check in LoginServer.
        String serviceName = ClassPathManager.getInstance().getImecService().getName();
        ConnectKMsgObject.setKmsgService(serviceName);

        verifyKid = BaseApplication.getInstance().getLoginDataChannelKid();
        BaseApplication.getInstance().setNotifySetting();
    }

    /**
     * Chooses the next step from whether the service runs and from the current state: state 5
     * completes at once, state 4 sends the credentials directly, other states (except 2) ask for
     * app verification, and a stopped service or state 2 starts a new connection with user auth
     * required.
     */
    private void LoginServer() {
        zlog.writeLog(TAG, "LoginServer-----");
        String serviceName = ClassPathManager.getInstance().getImecService().getName();
        boolean isServiceRunning = isServiceRunning(context, serviceName);
        // This value is only logged; the branches below read the state again.
        int status = kmsgObject.GetKMsgCurrentState();
        LogUtils.i("LoginServer-----status=" + status);
        if (TextUtils.isEmpty(userKid)) {
            userKid = kmsgObject.getStoreKid(userName);
            if (userKid != null) {
                KID myKid = new KID(userKid);
                BaseApplication.getInstance().getkMsgSetting().setLoginUser(myKid.toString(), authText);
            }
        }
        if (isServiceRunning && kmsgObject.GetKMsgCurrentState() != 2) {
            if (kmsgObject.GetKMsgCurrentState() == 5) {
                zlog.writeLog(TAG, "isServiceRunning-true");
                HaveLogin();
            } else if (kmsgObject.GetKMsgCurrentState() != 4) {
                // No credentials are sent here; the listener's state-4 case sends them once that
                // state is reported.
                kmsgObject.VerifyApp();
            } else {
                boolean isSend = kmsgObject.loginBySection(userName, userKid, userPass, verifyKid.toString());
                // loginBySection returning false means the request was not sent, which ends the
                // attempt with code 2.
                if (!isSend) {
                    LoadDialog.dismissDialog();
                    // An unsent request is reported by a toast and to the caller's handler.
                    ToastUtil.makeText(context, "请求发送失败,请检查网络", Toast.LENGTH_SHORT);
                    HandlerCallback(2, "请求发送失败,请检查网络");
                }
            }
        } else {
            zlog.writeLog(TAG, "isServiceRunning-false");
            BaseApplication.getInstance().getkMsgSetting().setNeedAuthUser(true);
            kmsgObject.connectToServer(BaseApplication.getInstance().getkMsgSetting());
        }
    }

    /**
     * Scans at most 100 running services for an exact class-name match; an empty list returns
     * false.
     */
    private boolean isServiceRunning(Context mContext, String className) {
        boolean isRunning = false;
        ActivityManager activityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> serviceList = activityManager
                .getRunningServices(100);
        if (!(serviceList.size() > 0)) {
            return false;
        }
        for (int i = 0; i < serviceList.size(); i++) {
            if (serviceList.get(i).service.getClassName().equals(className)) {
                isRunning = true;
                break;
            }
        }
        return isRunning;
    }

    /**
     * With a usable user cache the caller gets code 0 with no text; otherwise a new connection
     * with user auth is started and the result arrives through the listener. If kmsgObject is null
     * nothing happens and the caller is never notified.
     */
    private void HaveLogin() {
        if (kmsgObject != null) {
            if (kmsgObject.userCacheCanUse()) {
                HandlerCallback();
            } else {
                String userKid = kmsgObject.getStoreKid(userName);
                if (userKid != null) {
                    KID myKid = new KID(userKid);
                    BaseApplication.getInstance().getkMsgSetting().setLoginUser(myKid.toString(), authText);
                }
                BaseApplication.getInstance().getkMsgSetting().setNeedAuthUser(true);
                kmsgObject.connectToServer(BaseApplication.getInstance().getkMsgSetting());
            }
        }
    }

    private void HandlerCallback() {
        HandlerCallback(0, null);
    }

    /**
     * Every result to the caller passes here, so userKid and KidGetUserInfoUtil data are cleared
     * after each attempt; callBackHandler must have been set by Login.
     */
    private void HandlerCallback(int what, String msg) {
        LogUtils.i("HandlerCallback-------------------------------");
        userKid = null;
        KidGetUserInfoUtil.ClearData();
        callBackHandler.obtainMessage(what, msg).sendToTarget();
    }

    /**
     * Built with the no-argument Handler constructor, so it is bound to the Looper of the thread
     * that creates the LoginUtil instance; listener events reach the UI through it.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Case 0 is the shared network error path, used for net state 20, state 8, and
                // parse failures in LoginEnd.
                case 0:
                    String error = "网络错误";
                    LoadDialog.dismissDialog();
                    ToastUtil.makeText(context, error, Toast.LENGTH_SHORT);
                    HandlerCallback(2, error);
                    break;
                case 1:
                    LoadDialog.dismissDialog();
                    String authString = msg.getData().getString("sessionKey");
                    try {
                        JSONObject json = new JSONObject(authString);
                        String message = json.getString("message");
                        ToastUtil.makeText(context, message, Toast.LENGTH_SHORT);
                        HandlerCallback(1, message);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // If the auth string is not JSON, it is shown raw and passed to the caller.
                        ToastUtil.makeText(context, authString, Toast.LENGTH_SHORT);
                        HandlerCallback(1, authString);
                    }
                    break;
                case 2:
                    LoadDialog.dismissDialog();
                    String endError = msg.getData().getString("message");
                    ToastUtil.makeText(context, endError, Toast.LENGTH_SHORT);
                    HandlerCallback(1, endError);

                    break;
                // Case 3 comes from LoginEnd type 6, and case 4 from state 6; both report code 2.
                case 3:
                    LoadDialog.dismissDialog();
                    String loginError = "用户登录超时";
                    ToastUtil.makeText(context, loginError, Toast.LENGTH_SHORT);
                    HandlerCallback(2, loginError);
                    break;
                case 4:
                    LoadDialog.dismissDialog();
                    String verfiupError = "app验证失败";
                    ToastUtil.makeText(context, verfiupError, Toast.LENGTH_SHORT);
                    HandlerCallback(2, verfiupError);
                    break;
                default:
                    break;
            }
        }
    };
}
