/*
 * Shows which QQ, WeChat and Sina Weibo accounts are linked to the signed-in user, and lets the
 * user link new ones or unlink existing ones. Every onStart calls getOwneridList, which resets the
 * rows with initView, marks each linked platform from the server list and then marks the login
 * platform through setMainAccount. Linking runs from a row click to showOauthDialog. From there it
 * goes through either the UMeng oauth/getUserInfo pair or QQOauthActivity and onActivityResult,
 * then requestThirVerData, then relationAccount, which reloads the list on success. Unlinking goes
 * from a linked status label to showCancelRelateDialog and cancelRelationAccount, which also
 * reloads. The per-platform ownerid and account fields are filled only by that reload and are read
 * later by the click handlers.
 */
package com.message.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.message.ui.activity.QQOauthActivity;
import com.message.ui.activity.UserInfoDetailsActivity;
import com.message.ui.models.JsonRelativeUserListData;
import com.message.ui.models.JsonStatus;
import com.message.ui.models.NewUserInfo;
import com.message.ui.models.OauthPlatformInfo;
import com.message.ui.models.RelativeUser;
import com.message.ui.utils.LoadDialog;
import com.message.ui.utils.RequestHelper;
import com.message.ui.utils.UMengSahreUtil;
import com.message.ui.view.Dialog;
import com.message.ui.view.ToastHelper;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.sso.UMSsoHandler;

import java.util.List;
import java.util.Map;

/**
 * A single OnClickListener serves every clickable view here; onClick tells them apart by comparing
 * the view reference against each field.
 */
public class EditUserRelateAccountFragment extends Fragment implements View.OnClickListener {

    /**
     * The three platform rows; a row is clickable only while its platform can still be linked.
     */
    private LinearLayout llWeixin, llQQ, llSina;
    /**
     * The history label opens that platform's activity history. The relate label shows the status
     * text, and onClick reads that text back to decide whether unlinking is offered.
     */
    private TextView     weixinHistoryRecord, relateWeixin;
    private TextView     qqHistoryRecord, relateQQ;
    private TextView     sinaHistoryRecord, relateSina;
    /**
     * Either the account list or the empty placeholder is shown, depending on the status of the
     * list response.
     */
    private LinearLayout relationLinearLayout, emptyLinearLayout;

    /**
     * Snapshot taken in onViewCreated; its mobile number decides whether linking is allowed at
     * all.
     */
    private NewUserInfo userInfo;
    /**
     * Set in onAttach and used for dialogs, toasts, starting activities and obtaining the UMeng
     * controller.
     */
    private Activity    mActivity;

    private List<RelativeUser> relativeUserList;

    /**
     * Owner ids of the linked platform accounts, filled by getOwneridList and sent as the "id"
     * extra when opening history. initView does not reset them.
     */
    private long weixinOwnerid = 0, qqOwnerid = 0, sinaOwnerid = 0;
    /**
     * Account strings of the linked platforms, passed as the uid to cancelRelationAccount when
     * unlinking.
     */
    private String weixinAccount, qqAccount, sinaAccount;

    /**
     * Login platform read from shared preferences, using the same codes as the server list: 1 QQ,
     * 2 WeChat, 3 Sina. The default 0 matches none, so setMainAccount marks nothing and onClick
     * offers all three platforms.
     */
    private int fromType;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment machinery adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_edit_userinforelateaccount_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        llWeixin = (LinearLayout) view.findViewById(R.id.ll_weixin);
        llQQ = (LinearLayout) view.findViewById(R.id.ll_qq);
        llSina = (LinearLayout) view.findViewById(R.id.ll_sina);
        weixinHistoryRecord = (TextView) view.findViewById(R.id.weixin_history_record);
        relateWeixin = (TextView) view.findViewById(R.id.relate_weixin);
        qqHistoryRecord = (TextView) view.findViewById(R.id.qq_history_record);
        relateQQ = (TextView) view.findViewById(R.id.relate_qq);
        sinaHistoryRecord = (TextView) view.findViewById(R.id.sina_history_record);
        relateSina = (TextView) view.findViewById(R.id.relate_sina);

        relationLinearLayout = (LinearLayout) view.findViewById(R.id.relation_layout);
        emptyLinearLayout = (LinearLayout) view.findViewById(R.id.empty_layout);
        // Only the rows and history labels are registered here; the relate labels get their
        // listener once getOwneridList finds them linked.
        llWeixin.setOnClickListener(this);
        llQQ.setOnClickListener(this);
        llSina.setOnClickListener(this);
        weixinHistoryRecord.setOnClickListener(this);
        qqHistoryRecord.setOnClickListener(this);
        sinaHistoryRecord.setOnClickListener(this);
        // Both values are read once per view creation, so changes made elsewhere show up only
        // after the view is recreated.
        userInfo = BaseApplication.getInstance().getNewUserInfo();
        fromType = BaseApplication.getInstance().getSharedPreferences().getInt("fromtype", 0);
        // Both layouts stay hidden until the first list response picks which one to show.
        relationLinearLayout.setVisibility(View.GONE);
        emptyLinearLayout.setVisibility(View.GONE);
    }

    /**
     * Resets all three platforms to "未关联" (not linked): history is hidden, the label cannot be
     * clicked and the row is clickable so it offers linking. getOwneridList calls this before
     * applying the list, so a platform missing from the new list drops back to unlinked.
     */
    public void initView() {
        relateQQ.setText("未关联");
        relateQQ.setClickable(false);
        qqHistoryRecord.setVisibility(View.GONE);
        llQQ.setClickable(true);

        relateWeixin.setText("未关联");
        relateWeixin.setClickable(false);
        weixinHistoryRecord.setVisibility(View.GONE);
        llWeixin.setClickable(true);

        relateSina.setText("未关联");
        relateSina.setClickable(false);
        sinaHistoryRecord.setVisibility(View.GONE);
        llSina.setClickable(true);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reloading on every start refreshes the view after returning from QQOauthActivity, the
        // bind-mobile screen or the history screen.
        getOwneridList();
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.mActivity = activity;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtils.i("onActivityResult");

        // UMeng needs the activity result to finish the WeChat and Sina authorization started in
        // oauth. The handler is null when the request code is not one of UMeng's.
        UMSsoHandler ssoHandler = UMengSahreUtil.getInstance(this.mActivity).getmController().getConfig()
                .getSsoHandler(requestCode);
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }

        // Request code 1 is the one showOauthDialog uses for QQOauthActivity. Its "OauthPlatform"
        // extra already holds a complete OauthPlatformInfo, so the QQ path skips getUserInfo and
        // goes straight to the third-party registration.
        if (resultCode == Activity.RESULT_OK && requestCode == 1) {
            if (data != null) {
                OauthPlatformInfo mOauthPlatformInfo = (OauthPlatformInfo) data.getExtras().get("OauthPlatform");
                requestThirVerData(SHARE_MEDIA.QQ, mOauthPlatformInfo);
            }
        }

    }

    /**
     * 授权。如果授权成功，则获取用户信息</br>
     *
     * @param platform
     */
    private void oauth(final SHARE_MEDIA platform) {

        // Only WeChat is checked for an installed client, and when it is missing the method
        // returns without any message. In the shown code this method is reached only for WeChat
        // and Sina.
        if (platform.equals(SHARE_MEDIA.WEIXIN)) {
            boolean hasInstalled = UMengSahreUtil.isClientInstalled(this.mActivity, platform);
            if (!hasInstalled) {
                return;
            }
        }
        UMengSahreUtil.getInstance(this.mActivity).getmController()
                .doOauthVerify(this.mActivity, platform, new SocializeListeners.UMAuthListener() {

                    @Override
                    public void onStart(SHARE_MEDIA platform) {

                        LogUtils.i("onStart");
                        Toast.makeText(EditUserRelateAccountFragment.this.mActivity, "授权开始", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onError(SocializeException e, SHARE_MEDIA platform) {

                        LogUtils.i("onError = " + e.getMessage());
                        Toast.makeText(EditUserRelateAccountFragment.this.mActivity, "授权失败", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onComplete(Bundle value, SHARE_MEDIA platform) {
                        LogUtils.i("用户Value ： " + value.keySet());
                        // A missing or empty uid in the authorization bundle counts as failure.
                        // Otherwise the bundle is passed on, because getUserInfo takes the uid and
                        // token from it.
                        String uid = value.getString("uid");
                        LogUtils.i("uid = " + uid);
                        if (!TextUtils.isEmpty(uid)) {
                            getUserInfo(value, platform);
                        } else {
                            Toast.makeText(EditUserRelateAccountFragment.this.mActivity, "授权失败...", Toast.LENGTH_SHORT).show();
                        }

                    }

                    @Override
                    public void onCancel(SHARE_MEDIA platform) {
                        Toast.makeText(EditUserRelateAccountFragment.this.mActivity, "授权取消", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * 获取授权平台的用户信息</br>
     */
    private void getUserInfo(final Bundle value, final SHARE_MEDIA platform) {
        // Combines the authorization bundle (uid, token) with the fetched profile map into an
        // OauthPlatformInfo. Its fifth argument is the platform code matching the server list (QQ
        // 1, WeChat 2, Sina 3), and its last argument is 2 for all three platforms.
        UMengSahreUtil.getInstance(this.mActivity).getmController().getPlatformInfo(this.mActivity, platform, new SocializeListeners.UMDataListener() {

            @Override
            public void onStart() {
                LoadDialog.showDialog(EditUserRelateAccountFragment.this.mActivity, "授权中...");
            }

            @Override
            public void onComplete(int status, Map<String, Object> info) {
                // The loading dialog is dismissed and "授权完成" is shown before the status is
                // checked, so a failed profile fetch still reports completion.
                LoadDialog.dismissDialog();
                Toast.makeText(EditUserRelateAccountFragment.this.mActivity, "授权完成", Toast.LENGTH_SHORT).show();
                // Only status 200 with a non-null map moves on to registration; any other status
                // is just logged.
                if (status == 200 && info != null) {
                    Log.d("用户信息", info.keySet().toString());
                    OauthPlatformInfo platformInfo = null;
                    if (platform == SHARE_MEDIA.QQ) {
                        LogUtils.e("value  " + value.keySet());
                        String uid = value.getString("uid");
                        String token = value.getString("access_token");
                        String username = (String) info.get("screen_name");
                        String icon = (String) info.get("profile_image_url");
                        int sex = OauthPlatformInfo.getSex(info.get("gender"));
                        platformInfo = new OauthPlatformInfo(uid, username, token, icon, sex, 1, 2);
                    } else if (platform == SHARE_MEDIA.WEIXIN) {
                        LogUtils.e("value  " + value.keySet());
                        // For WeChat the id is taken from the bundle's unionid rather than uid.
                        String uid = value.getString("unionid");
                        String token = value.getString("access_token");
                        String username = (String) info.get("nickname");
                        String icon = (String) info.get("headimgurl");
                        int sex = OauthPlatformInfo.getSex(info.get("sex"));
                        platformInfo = new OauthPlatformInfo(uid, username, token, icon, sex, 2, 2);
                    } else if (platform == SHARE_MEDIA.SINA) {
                        LogUtils.e("value  " + value.keySet());
                        String uid = value.getString("uid");
                        String username = (String) info.get("screen_name");
                        // For Sina the token comes from the profile map, while QQ and WeChat take
                        // it from the authorization bundle.
                        String token = (String) info.get("access_token");
                        String icon = (String) info.get("profile_image_url");
                        int sex = OauthPlatformInfo.getSex(info.get("gender"));
                        platformInfo = new OauthPlatformInfo(uid, username, token, icon, sex, 3, 2);
                    }
                    LogUtils.e("platformInfo : " + (platformInfo != null ? platformInfo.getUid() : null));
                    // platformInfo is still null here if the platform is none of the three, and it
                    // is passed on as is.
                    requestThirVerData(platform, platformInfo);
                } else {
                    Log.d("用户信息", "发生错误：" + status);
                }
            }
        });
    }

    /**
     * Links the third-party uid to the current owner id using the session key. Status "1" shows
     * the server message and reloads the list; any other status shows the server message only. The
     * dialog is dismissed after every parsed or empty success response.
     */
    public void relationAccount(final SHARE_MEDIA platform, String uid) {

        RequestHelper.getInstance().relationAccount(userInfo.getOwnerid(), BaseApplication.getInstance().getSessionKey(), uid,
                new RequestCallBack<String>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        // The dialog is shown only while the host activity exists and is not
                        // finishing, so it is never attached to a window that is going away.
                        if (getActivity() != null && !getActivity().isFinishing())
                            LoadDialog.showDialog(getActivity(), "正在关联帐号...");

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
                        LogUtils.i("relationAccount : " + responseinfo.result);
                        if (responseinfo != null && !TextUtils.isEmpty(responseinfo.result)) {
                            JsonStatus jsonStatus = JSON.parseObject(responseinfo.result, JsonStatus.class);
                            if (jsonStatus != null) {
                                if (jsonStatus.getStatus().equals("1")) {
                                    Toast.makeText(EditUserRelateAccountFragment.this.mActivity, jsonStatus.getMessage(), Toast.LENGTH_SHORT).show();
                                    getOwneridList();
                                } else {
                                    ToastHelper.makeTextShow(getActivity(), jsonStatus.getMessage(), Toast.LENGTH_SHORT);
                                }
                            }
                        }
                        LoadDialog.dismissDialog();
                    }
                });
    }

    /**
     * Reloads the linked-account list and redraws all three rows. The owner id is read fresh from
     * BaseApplication rather than from userInfo. Status "1" with data shows the list, resets the
     * rows, applies each entry and then marks the main account. Status "10" resets the rows and
     * shows the empty layout without changing the list layout's visibility. Any other status shows
     * the server message.
     */
    public void getOwneridList() {

        RequestHelper.getInstance().getOwneridList(BaseApplication.getInstance().getNewUserInfo().getOwnerid(),
                BaseApplication.getInstance().getSessionKey(),
                new RequestCallBack<String>() {
                    @Override
                    public void onStart() {
                        super.onStart();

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
                        LogUtils.i("getOwneridList : " + responseinfo.result);

                        if (responseinfo != null && !TextUtils.isEmpty(responseinfo.result)) {
                            JsonRelativeUserListData jsonRelativeUserListData = JSON.parseObject(responseinfo.result, JsonRelativeUserListData.class);
                            if (jsonRelativeUserListData != null) {
                                if (jsonRelativeUserListData.getStatus().equals("1")) {
                                    if (jsonRelativeUserListData.getData() != null) {
                                        relationLinearLayout.setVisibility(View.VISIBLE);
                                        emptyLinearLayout.setVisibility(View.GONE);
                                        relativeUserList = jsonRelativeUserListData.getData();

                                        // Resetting first matters. For example, with entries of
                                        // fromtype 1 and 3, QQ and Sina become "已关联" and their
                                        // rows stop responding, while WeChat keeps the unlinked
                                        // state set here.
                                        initView();

                                        // Entries with any other fromtype are skipped. If a
                                        // fromtype appears twice, the later entry's ownerid and
                                        // account replace the earlier ones.
                                        for (int i = 0; i < relativeUserList.size(); i++) {
                                            RelativeUser relativeUser = relativeUserList.get(i);
                                            if (relativeUser.getFromtype() == 1) {
                                                qqOwnerid = relativeUser.getOwnerid();
                                                qqAccount = relativeUser.getAccount();
                                                relateQQ.setText("已关联");
                                                relateQQ.setClickable(true);
                                                // Registering here makes the label clickable, so the
                                                // unlink prompt becomes reachable only once the
                                                // platform is known to be linked.
                                                relateQQ.setOnClickListener(EditUserRelateAccountFragment.this);
                                                qqHistoryRecord.setVisibility(View.VISIBLE);
                                                llQQ.setClickable(false);
                                            }
                                            if (relativeUser.getFromtype() == 2) {
                                                weixinOwnerid = relativeUser.getOwnerid();
                                                weixinAccount = relativeUser.getAccount();
                                                relateWeixin.setText("已关联");
                                                relateWeixin.setClickable(true);
                                                relateWeixin.setOnClickListener(EditUserRelateAccountFragment.this);
                                                weixinHistoryRecord.setVisibility(View.VISIBLE);
                                                llWeixin.setClickable(false);
                                            }
                                            if (relativeUser.getFromtype() == 3) {
                                                sinaOwnerid = relativeUser.getOwnerid();
                                                sinaAccount = relativeUser.getAccount();
                                                relateSina.setText("已关联");
                                                relateSina.setClickable(true);
                                                relateSina.setOnClickListener(EditUserRelateAccountFragment.this);
                                                sinaHistoryRecord.setVisibility(View.VISIBLE);
                                                llSina.setClickable(false);
                                            }
                                        }
                                        // Runs after the loop so the main-account marking replaces
                                        // "已关联" for the login platform.
                                        setMainAccount();
                                    }
                                } else if (jsonRelativeUserListData != null && jsonRelativeUserListData.getStatus().equals("10")) {
                                    initView();
                                    emptyLinearLayout.setVisibility(View.VISIBLE);
                                } else {
                                    ToastHelper.makeTextShow(getActivity(), jsonRelativeUserListData.getMessage(), Toast.LENGTH_SHORT);
                                }
                            }
                        }
                        LoadDialog.dismissDialog();
                    }
                });
    }

    /**
     * Unlinks the given account string, which is taken from the list entry of that platform. It
     * identifies the user with getUserId_2 and the session key, and a status "1" reply reloads the
     * list just as relationAccount does.
     */
    public void cancelRelationAccount(String uid) {
        RequestHelper.getInstance().cancelRelationAccount(BaseApplication.getInstance().getUserId_2(),
                BaseApplication.getInstance().getSessionKey(), uid,
                new RequestCallBack<String>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        if (getActivity() != null && !getActivity().isFinishing())
                            LoadDialog.showDialog(getActivity(), "正在取消关联...");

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
                        LogUtils.i("relationAccount : " + responseinfo.result);
                        if (responseinfo != null && !TextUtils.isEmpty(responseinfo.result)) {
                            JsonStatus jsonStatus = JSON.parseObject(responseinfo.result, JsonStatus.class);
                            if (jsonStatus != null) {
                                if (jsonStatus.getStatus().equals("1")) {
                                    Toast.makeText(EditUserRelateAccountFragment.this.mActivity, jsonStatus.getMessage(), Toast.LENGTH_SHORT).show();
                                    getOwneridList();
                                } else {
                                    ToastHelper.makeTextShow(getActivity(), jsonStatus.getMessage(), Toast.LENGTH_SHORT);
                                }
                            }
                        }
                        LoadDialog.dismissDialog();
                    }
                });
    }

    /**
     * Registers the third-party identity with the server before linking. Only a status equal to
     * "1", compared without case, continues to relationAccount with the identity's uid. An empty
     * body, any other status or a network failure all show the same retry message.
     */
    private void requestThirVerData(final SHARE_MEDIA platform, final OauthPlatformInfo data) {
        RequestHelper.getInstance().thirdVer(data,
                new RequestCallBack<String>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        LoadDialog.showDialog(mActivity, "正在加载数据...");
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
                        ToastHelper.makeTextShow(mActivity, "授权注册失败，请稍后重试...", Toast.LENGTH_SHORT);
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseinfo) {
                        LogUtils.i("requestThirVerData : " + responseinfo.result);
                        // The dialog is dismissed before relationAccount starts, so that method
                        // can show its own "正在关联帐号..." dialog.
                        LoadDialog.dismissDialog();
                        if (responseinfo != null && !TextUtils.isEmpty(responseinfo.result)) {
                            JsonStatus jsonStatus = JSON.parseObject(responseinfo.result, JsonStatus.class);
                            if (jsonStatus != null && jsonStatus.getStatus().equalsIgnoreCase("1")) {
                                relationAccount(platform, data.getUid());
                            } else {
                                ToastHelper.makeTextShow(mActivity, "授权注册失败，请稍后重试...", Toast.LENGTH_SHORT);
                            }
                        } else {
                            ToastHelper.makeTextShow(mActivity, "授权注册失败，请稍后重试...", Toast.LENGTH_SHORT);
                        }
                    }
                });
    }

    /**
     * Applies only when the user has a non-empty trimmed mobile number. The login platform's label
     * becomes "主账号" (main account), its history is hidden and its row is disabled. Because the
     * label no longer reads "已关联", onClick never offers to unlink it. For example, with fromType 2
     * the WeChat row shows the main account even if the list also contains a WeChat entry.
     */
    public void setMainAccount() {
        String mobile = userInfo.getMobile().trim();
        if (!TextUtils.isEmpty(mobile)) {
            if (fromType == 1) {
                relateQQ.setText("主账号");
                qqHistoryRecord.setVisibility(View.GONE);
                llQQ.setClickable(false);
            } else if (fromType == 2) {
                relateWeixin.setText("主账号");
                weixinHistoryRecord.setVisibility(View.GONE);
                llWeixin.setClickable(false);
            } else if (fromType == 3) {
                relateSina.setText("主账号");
                sinaHistoryRecord.setVisibility(View.GONE);
                llSina.setClickable(false);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // A user without a mobile number is sent to the bind prompt instead of linking. Otherwise
        // linking is offered for every platform except the login one. Rows that getOwneridList or
        // setMainAccount made unclickable do not reach this point.
        if (v == llWeixin) {
            if (TextUtils.isEmpty(userInfo.getMobile().trim())) {
                showUnbindDialog();
            } else {
                //如果不是微信登录的用户，进行授权
                if (fromType != 2) {
                    showOauthDialog(SHARE_MEDIA.WEIXIN);
                }
            }
        }

        if (v == llQQ) {
            if (TextUtils.isEmpty(userInfo.getMobile().trim())) {
                showUnbindDialog();
            } else {
                if (fromType != 1) {
                    showOauthDialog(SHARE_MEDIA.QQ);
                }
            }
        }

        if (v == llSina) {
            if (TextUtils.isEmpty(userInfo.getMobile().trim())) {
                showUnbindDialog();
            } else {
                if (fromType != 3) {
                    showOauthDialog(SHARE_MEDIA.SINA);
                }
            }
        }

        // History is opened through an implicit intent with the action string, the platform's
        // owner id as "id" and "from" fixed at 1 for all three platforms. The id stays 0 if no
        // entry for that platform has been loaded yet.
        if (v == weixinHistoryRecord) {
            Intent intent = new Intent();
            intent.putExtra("id", weixinOwnerid);
            intent.putExtra("from", 1);
            intent.setAction("android.intent.action.ActTrackActivity");
            mActivity.startActivity(intent);
        } else if (v == qqHistoryRecord) {
            Intent intent = new Intent();
            intent.putExtra("id", qqOwnerid);
            intent.putExtra("from", 1);
            intent.setAction("android.intent.action.ActTrackActivity");
            mActivity.startActivity(intent);
        } else if (v == sinaHistoryRecord) {
            Intent intent = new Intent();
            intent.putExtra("id", sinaOwnerid);
            intent.putExtra("from", 1);
            intent.setAction("android.intent.action.ActTrackActivity");
            mActivity.startActivity(intent);
        }

        // Unlinking is offered only when the label text is exactly "已关联". The labels "未关联" and
        // "主账号" are ignored, and the platform's stored account is passed on as the uid.
        if (v == relateWeixin) {
            if (relateWeixin.getText().equals("已关联")) {
                String message = "您已经关联了微信帐号，是否取消关联？";
                showCancelRelateDialog(message, weixinAccount);
            }
        } else if (v == relateQQ) {
            if (relateQQ.getText().equals("已关联")) {
                String message = "您已经关联了qq帐号，是否取消关联？";
                showCancelRelateDialog(message, qqAccount);
            }
        } else if (v == relateSina) {
            if (relateSina.getText().equals("已关联")) {
                String message = "您已经关联了新浪微博帐号，是否取消关联？";
                showCancelRelateDialog(message, sinaAccount);
            }
        }
    }

    /**
     * 显示绑定手机号的提醒
     * Dialog
     */
    public void showUnbindDialog() {
        // Confirming opens UserInfoDetailsActivity with userinfo_index 13 and registers the
        // current activity with BaseApplication.pushInActivity. The list refreshes in onStart when
        // the user comes back.
        Dialog.showSelectDialog(mActivity, "您的帐号还未绑定手机号，无法关联其他帐号", "去绑定", "取消", new Dialog.DialogClickListener() {
            @Override
            public void confirm() {
                Intent thirdBindMobileIntent = new Intent(mActivity, UserInfoDetailsActivity.class);
                thirdBindMobileIntent.putExtra("userinfo_index", 13);
                startActivity(thirdBindMobileIntent);
                BaseApplication.getInstance().pushInActivity(mActivity);
            }

            @Override
            public void cancel() {
            }
        });
    }

    public void showOauthDialog(final SHARE_MEDIA platform) {
        Dialog.showSelectDialog(mActivity, "绑定帐号后，多个帐号信息统一", "确定", "取消", new Dialog.DialogClickListener() {
            @Override
            public void confirm() {
                // WeChat and Sina use the UMeng oauth flow, which finishes through the SSO handler
                // in onActivityResult and then getUserInfo.
                if (platform.equals(SHARE_MEDIA.WEIXIN)) {
                    oauth(SHARE_MEDIA.WEIXIN);
                } else if (platform.equals(SHARE_MEDIA.QQ)) {
                    Intent oauthQQIntent = new Intent(mActivity, QQOauthActivity.class);
                    oauthQQIntent.putExtra("result", "https://graph.qq.com/oauth2.0/authorize?client_id=YOUR_QQ_APP_ID&response_type=code&redirect_uri=http%3a%2f%2foauth.sample.example%2fauth%2fcallback");
                    // Started through the fragment with request code 1, so the result reaches this
                    // fragment's onActivityResult, which checks for that code.
                    startActivityForResult(oauthQQIntent, 1);
                    BaseApplication.getInstance().pushInActivity(mActivity);
                } else if (platform.equals(SHARE_MEDIA.SINA)) {
                    oauth(SHARE_MEDIA.SINA);
                }
            }

            @Override
            public void cancel() {
            }
        });
    }

    public void showCancelRelateDialog(String message, final String uid) {
        // On confirmation the account string captured here is sent to cancelRelationAccount;
        // cancelling does nothing.
        Dialog.showSelectDialog(mActivity, message, new Dialog.DialogClickListener() {
            @Override
            public void confirm() {
                cancelRelationAccount(uid);
            }

            @Override
            public void cancel() {
            }
        });
    }
}
