package com.message.ui.utils;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.pelnodor.BaseApplication;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.message.net.AgentRequestListener;
import com.message.ui.models.JsonStatus;
import com.message.ui.view.ToastHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 网络请求方法都集中到这个类中
 */

public class RequestHelper {

    /**
     * A single shared instance, created on first use by getInstance.
     */
    private static RequestHelper instance = null;
    /**
     * The base address shared by every request. It stays empty until getInstance fills it from
     * BaseApplication.
     */
    public static String HttpPostAPI = "";

    public static RequestHelper getInstance(){

        // The instance is created lazily on the first call and then reused.
        if(instance == null){
            instance = new RequestHelper();
        }

        // The address is fetched only while it is empty. Once set, it is not re-read from
        // BaseApplication on later calls.
        if(TextUtils.isEmpty(HttpPostAPI)) {
            HttpPostAPI = BaseApplication.getInstance().getHttpPostAPI();
        }

        return instance;
    }

    /**
     * 更新数据
     *
     * @param callBackOrTag 回调对象或 标记
     */
    public void updateStatus(Object callBackOrTag, String status,String message,long timeStamp) {

        try {
            String method = "";
            // The tag can come from either callback type, or be passed directly as a String. Only
            // these three kinds are recognised. Any other object leaves the key unset.
            if (callBackOrTag instanceof AgentRequestListener) {

                // The user tag is cast to String. For callbacks that went through sendRequest, it
                // holds the cache key set there, such as "getListGroup_2".
                method = (String) ((AgentRequestListener) callBackOrTag).getUserTag();

            } else if (callBackOrTag instanceof RequestCallBack){

                method = (String) ((RequestCallBack) callBackOrTag).getUserTag();

            } else if (callBackOrTag instanceof String) {

                method = (String) callBackOrTag;
            }

            LogUtils.e("updateStatus ： " + method);

            // Rows are looked up by cmd before saving. Each cache key therefore keeps exactly one
            // row, which is updated in place and never duplicated.
            JsonStatus mDBJsonStatus = BaseApplication.getDataBaseUtils().findFirst(Selector.from(JsonStatus.class).where("cmd", "=", method));
            if (mDBJsonStatus == null) {
                mDBJsonStatus = new JsonStatus();
                mDBJsonStatus.setCmd(method);
            }
            // Status, timestamp and message are overwritten on every call. Only the latest
            // response for a key is kept.
            mDBJsonStatus.setStatus(status);
            mDBJsonStatus.setTimeStamp(timeStamp);
            mDBJsonStatus.setMessage(message);

            // saveOrUpdate inserts a new row or updates the one found above, depending on whether
            // it was just created.
            BaseApplication.getDataBaseUtils().saveOrUpdate(mDBJsonStatus);

        } catch (Exception e) {
            // Any failure, whether from the cast, the lookup or the save, is printed and
            // swallowed. The caller gets no signal, and the previous row stays as it was.
            e.printStackTrace();
        }
    }

    /**
     * This returns the timestamp last saved for a cache key. It returns 0 if there is no row or if
     * the database throws.
     */
    private long getTimeStamp(String method) {

        try {
            JsonStatus mDBJsonStatus = BaseApplication.getDataBaseUtils().findFirst(Selector.from (JsonStatus.class).where ("cmd", "=", method));
            if (mDBJsonStatus != null) {
                return mDBJsonStatus.getTimeStamp ();
            }
        } catch (DbException e) {
            e.printStackTrace ();
        }
        // Zero is the value sent when nothing is cached yet.
        return 0;
    }

    private <T> HttpHandler<T> sendUserRequest(String method, JSONObject jsonObject, RequestCallBack<T> callBack) {
        return sendRequest("user", method, jsonObject, callBack);
    }

    private <T> HttpHandler<T> sendGroupRequest(String method, JSONObject jsonObject, RequestCallBack<T> callBack) {
        return sendRequest("group", method, jsonObject, callBack);
    }

    private <T> HttpHandler<T> sendActvityRequest(String method, JSONObject jsonObject, RequestCallBack<T> callBack) {
        return sendRequest("activity", method, jsonObject, callBack);
    }

    private <T> HttpHandler<T> sendCircleRequest(String method, JSONObject jsonObject, RequestCallBack<T> callBack) {
        return sendRequest("circle", method, jsonObject, callBack);
    }

    private <T> HttpHandler<T> sendDeptRequest(String method, JSONObject jsonObject, RequestCallBack<T> callBack) {
        return sendRequest("dept", method, jsonObject, callBack);
    }

    private <T> HttpHandler<T> sendVoteRequest(String method, JSONObject jsonObject, RequestCallBack<T> callBack) {
        return sendRequest("vote", method, jsonObject, callBack);
    }

    private <T> HttpHandler<T> sendRequest(String requetType, String method, JSONObject jsonObject, RequestCallBack<T> callBack) {

        // Every grouped helper funnels into this method. It has three jobs: work out the local
        // cache key, attach the stored timestamp for the few list calls that use one, and pack the
        // JSON as a single form field. The caller's JSONObject is changed in place; it is not
        // copied.
        String tempMethod = method;

        // 部分接口带上本地保存的时间戳，缓存标记由方法名和参数组成
        if(tempMethod.equals("getListGroupUser")){

            // The cache key for group members includes the group id, so each group keeps its own
            // timestamp. For example, groupid 12 gives the key "getListGroupUser_12". Only this
            // suffixed key is used locally. The server still receives the plain method name in the
            // query string.
            tempMethod = tempMethod +"_"+ jsonObject.get("groupid");
            // The stored timestamp is looked up under the suffixed key and written into the
            // outgoing JSON. When no row exists yet, or the lookup fails, getTimeStamp returns 0.
            jsonObject.put("timestamp", getTimeStamp(tempMethod));

        }else if(tempMethod.equals("getListGroup")){
            // Group lists are keyed by their type as well. For example, type 2 gives
            // "getListGroup_2", so lists of different types do not share one timestamp.
            tempMethod = tempMethod +"_"+ jsonObject.get("type");
            jsonObject.put("timestamp", getTimeStamp(tempMethod));
        }else if(tempMethod.equals("getVoteCommList")){
            // Vote comments use the bare method name as their key. All votes therefore share one
            // stored timestamp, whatever voteid is sent.
            jsonObject.put("timestamp", getTimeStamp(tempMethod));
        }

        // The callback carries the cache key, not the bare method name. When this callback is
        // later passed to updateStatus, that method reads the tag back and saves the status row
        // under the same key used to read the timestamp. If these two keys fell out of step, the
        // next request would send a stale or zero timestamp.
        callBack.setUserTag(tempMethod);

        RequestParams entity = new RequestParams();

        // The body is form-encoded with UTF-8, which is why the JSON is sent as a form field
        // rather than as a raw JSON body.
        entity.setContentType("application/x-www-form-urlencoded; charset=utf-8");

        // This uses the original method, not tempMethod. The key suffix exists only on the device
        // and must never reach the server.
        entity.addQueryStringParameter("method",method);
        // The whole argument object travels as one form field named "para", serialized as a JSON
        // string. The server reads every argument from inside it.
        entity.addBodyParameter("para", jsonObject.toJSONString());

        // The log shows the full target URL, for example base + "group?method=getListGroup". The
        // method itself goes out as a query parameter, not as part of the path.
        LogUtils.e(HttpPostAPI+requetType+"?method="+method);

        return send(requetType, entity, callBack);
    }

    /**
     * Each call builds its own HttpUtils and posts to the base address plus the given path, for
     * example HttpPostAPI + "user". The caller's callback is wrapped before it is handed over.
     */
    private <T> HttpHandler<T> send(String type, final RequestParams params, RequestCallBack<T> callBack) {

        HttpUtils http = new HttpUtils();
        // The timeout is 30*1000 milliseconds, which is 30 seconds.
        http.configTimeout(30*1000);

        // The returned handler comes from xUtils, so callers can keep it to follow or cancel the
        // request.
        return http.send(HttpRequest.HttpMethod.POST, HttpPostAPI + type, params, new RequestHelperCallBack(callBack));
    }

    /**
     * 上传文件
     */

    public void uploadFile(final Context context,ArrayList<File> localPaths, final UploadFileListener uploadFileListener){
        // This overload uploads as the current user, taking the id and session from
        // BaseApplication at call time.
        uploadFile(context, BaseApplication.getUserId_2(),BaseApplication.getInstance().getSessionKey(), localPaths, uploadFileListener);
    }


    /**
     * This shows a loading dialog while the upload runs and reports the comma-joined file ids to
     * the listener. The context is used for the dialog and toasts, so it must be able to show
     * them.
     */
    public void uploadFile(final Context context,long ownerid,String session,ArrayList<File> localPaths, final UploadFileListener uploadFileListener){

        // A null or empty list does nothing. There is no request, no toast and no listener call.
        if(localPaths !=null && localPaths.size() > 0) {
            // Connectivity is checked before anything is sent. When offline, only a long toast is
            // shown, and the listener is not called.
            if (NetworkUtils.isNetworkConnected(context)) {
                upload(ownerid,session, localPaths, new RequestCallBack<String>() {

                    @Override
                    public void onStart() {

                        LogUtils.e("onStart");
                        // The dialog opens when the request starts and is closed in both onSuccess
                        // and onFailure.
                        LoadDialog.showDialog(context, "正在上传...");
                    }

                    @Override
                    public void onLoading(long total, long current, boolean isUploading) {

                        // isUploading separates progress sending the body from progress receiving
                        // the reply. Both are only logged.
                        if (isUploading)
                            LogUtils.e("upload: " + current + "/" + total);
                        else
                            LogUtils.e("reply: " + current + "/" + total);

                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {

                        // On failure, the dialog is dismissed, a short toast is shown, and then
                        // the listener is told. All three happen on every failure.
                        LoadDialog.dismissDialog();
                        LogUtils.e(msg);
                        ToastHelper.makeTextShow(context, "上传失败,请重新提交...", Toast.LENGTH_SHORT);

                        // onFailure is called only for a failed request. A successful response
                        // with a non-"1" status does not call it.
                        uploadFileListener.onFailure();

                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {

                        // The dialog is closed before the body is parsed, so it goes away whatever
                        // the response contains.
                        LoadDialog.dismissDialog();

                        LogUtils.e("upload: " + responseInfo.result);

                        // An empty body is treated as no result. In that case the listener gets
                        // neither onSuccess nor onFailure.
                        if (responseInfo != null && !TextUtils.isEmpty(responseInfo.result)) {

                            JSONObject jsonObject = (JSONObject) JSON.parse(responseInfo.result);

                            // Only a status of "1" counts as success, compared without regard to
                            // case. Any other status reaches neither listener method.
                            if (jsonObject.getString("status").equalsIgnoreCase("1")) {

                                // The file ids are read from the "data" array. If that array is
                                // absent, the listener is not called either.
                                JSONArray jsonArray = jsonObject.getJSONArray("data");
                                // The ids are joined with commas, and each one is preceded by a
                                // comma. For example, ["a","b"] first builds ",a,b".
                                String content = "";
                                if (jsonArray != null) {
                                    for (int i = 0; i < jsonArray.size(); i++) {
                                        content += ","+jsonArray.getString(i);
                                    }

                                    // This drops the leading comma from the string built above.
                                    // For example, ",a,b" becomes "a,b", which is what onSuccess
                                    // receives.
                                    if (!TextUtils.isEmpty(content)) {
                                        content = content.substring(1);
                                    }

                                    uploadFileListener.onSuccess(content);
                                }
                            }
                        }
                    }
                });
            }else{
                // The offline case ends here without notifying uploadFileListener.
                ToastHelper.makeTextShow(context,"网络连接中断",Toast.LENGTH_LONG);
            }
        }
    }

    /**
     * This posts the files to the "upload" path with method=upload. It is not routed through
     * sendRequest, so no user tag or timestamp is set on the callback.
     */
    public <T> HttpHandler<T> upload(long ownerid,
                                     String session,
                                     List<File> localPaths, RequestCallBack<T> callBack) {

        JSONObject jsonObject = new JSONObject();
        jsonObject.put("ownerid",ownerid);
        jsonObject.put("session", session);

        RequestParams entity = new RequestParams();
        // This is set before any file is added, so every file field below goes into the same
        // parameter set.
        entity.setLinkedFileParams();
        entity.addQueryStringParameter("method","upload");
        // ownerid and session are sent in the same "para" JSON form used by the other calls.
        entity.addBodyParameter("para",jsonObject.toJSONString());

        // File fields are named by position: file0, file1, and so on. Reordering the list renames
        // the fields. A null list sends only the "para" field.
        for (int i = 0; localPaths!=null && i < localPaths.size(); i++)
            entity.addBodyParameter("file" + i, localPaths.get(i));

        return send("upload", entity, callBack);
    }

    /**
     * This receives the outcome of uploadFile. onSuccess gets all server ids joined by commas.
     * onFailure is called only when the request itself fails.
     */
    public interface UploadFileListener{

        /**
         * fileIDs contains no leading comma. For example, two ids arrive as "a,b".
         */
        void onSuccess(String fileIDs);

        /**
         * This is not called when the list is empty, when there is no network, or when the server
         * returns a non-"1" status.
         */
        void onFailure();
    }

    /**
     *
     * @param account           用户帐号
     * @param password          登录密码
     * @param repassword        重复密码
     * @param name              姓名
     * @param sex               性别
     * @param type              注册类型
     * @param idcard            身份证号
     * @param dcode             部门编号
     * @param callBack
     * @param <T>
     * @return
     */

    public <T> HttpHandler<T> reg(String account,String password,String repassword,String name,int sex,int type,String idcard,String dcode,
                                  RequestCallBack<T> callBack) {

        // Registration sends no ownerid or session. password and repassword are both passed
        // through unchanged, and this method does not check that they match.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("account", account);
        jsonObject.put("password", password);
        jsonObject.put("repassword", repassword);
        jsonObject.put("name", name);
        jsonObject.put("sex", sex);
        jsonObject.put("type", type);
        jsonObject.put("idcard", idcard);
        jsonObject.put("dcode", dcode);

        return sendUserRequest("reg", jsonObject, callBack);
    }

    /**
     * 创建组
     * @return
     */

    public <T> HttpHandler<T> createGroup(long ownerid,String session,String name,String userid,RequestCallBack<T> callBack) {

        // userid is a String, so several ids can be passed as one value if the server accepts
        // that.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("ownerid", ownerid);
        jsonObject.put("session", session);
        jsonObject.put("name", name);
        jsonObject.put("userid", userid);

        return sendGroupRequest("createGroup", jsonObject, callBack);

    }

    /**
     * 获取注册验证码
     *
     * @param mobile            手机号码
     * @param callBack
     * @param <T>
     * @return
     */
    public <T> HttpHandler<T> getRegCode(String mobile, RequestCallBack<T> callBack) {

        // Only the mobile number is sent, with no session.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("mobile", mobile);

        return sendUserRequest("getRegCode", jsonObject, callBack);
    }

    /**
     * 手机验证码验证
     *
     * @param mobile            手机号码
     * @param sendcode          验证码
     * @param callBack
     * @param <T>
     * @return
     */
    public <T> HttpHandler<T> verMobileReg(String mobile, String sendcode, RequestCallBack<T> callBack) {

        // Only the mobile number and code are sent, with no session.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("mobile", mobile);
        jsonObject.put("sendcode", sendcode);

        return sendUserRequest("verMobileReg", jsonObject, callBack);
    }

    /**
     * 手机号码注册
     *
     * @param name              姓名
     * @param mobile            手机号码
     * @param password          密码
     * @param callBack
     * @param <T>
     * @return
     */
    public <T> HttpHandler<T> mobileReg(String name, String mobile, String password, RequestCallBack<T> callBack) {

        // Mobile registration sends name, mobile and password, with no session.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("name", name);
        jsonObject.put("mobile", mobile);
        jsonObject.put("password", password);

        return sendUserRequest("mobileReg", jsonObject, callBack);
    }

    /**
     * 第三方接口验证
     *
     * @param data              第三方接口返回数据
     * @param callBack
     * @param <T>
     * @return
     */
    public <T> HttpHandler<T> thirdVer(Object data, RequestCallBack<T> callBack) {

        // data is written as a nested JSON value inside "para", in whatever form the caller
        // provides.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("data", data);

        return sendUserRequest("thirdVer", jsonObject, callBack);
    }

    /**
     * 更新组
     * @param ownerid
     * @param session
     * @param groupid
     * @param name
     * @param callBack
     * @param <T>
     * @return
     */
    public <T> HttpHandler<T> updateGroupName(long ownerid, String session,long groupid, String name,String synopsis, RequestCallBack<T> callBack) {

        JSONObject jsonObject = new JSONObject();
        jsonObject.put("ownerid", ownerid);
        jsonObject.put("session", session);
        jsonObject.put("name", name);
        jsonObject.put("synopsis",synopsis);
        jsonObject.put("groupid",groupid);

        return sendGroupRequest("updateGroupName", jsonObject, callBack);
    }

    /**
     * 删除组
     * @param ownerid
     * @param session
     * @param groupid
     * @param callBack
     * @param <T>
     * @return
     */
    public <T> HttpHandler<T> delGroup(long ownerid, String session,long groupid,RequestCallBack<T> callBack) {

        JSONObject jsonObject = new JSONObject();
        jsonObject.put("ownerid", ownerid);
        jsonObject.put("session", session);
        jsonObject.put("groupid",groupid);

        return sendGroupRequest("delGroup", jsonObject, callBack);
    }

    /**
     * 用户加入到组
     * @param ownerid
     * @param session
     * @param groupid
     * @param callBack
     * @param <T>
     * @return
     */
    public <T> HttpHandler<T> userAddGroup(long ownerid, String session,long groupid,RequestCallBack<T> callBack) {

        JSONObject jsonObject = new JSONObject();
        jsonObject.put("ownerid", ownerid);
        jsonObject.put("session", session);
        jsonObject.put("groupid", groupid);

        return sendGroupRequest("userAddGroup", jsonObject, callBack);
    }

    /**
     * 删除组用户
     * @param ownerid
     * @param session
     * @param groupid
     * @param userid
     * @param callBack
     * @param <T>
     * @return
     */
    public <T> HttpHandler<T> delGroupUser(long ownerid, String session,long groupid,long userid,RequestCallBack<T> callBack) {

        JSONObject jsonObject = new JSONObject();
        jsonObject.put("ownerid", ownerid);
        jsonObject.put("session", session);
        jsonObject.put("groupid", groupid);
        // A single numeric user id is sent.
        jsonObject.put("userid", userid);

        return sendGroupRequest("delGroupUser", jsonObject, callBack);
    }

    /**
     * 添加群组成员
     * @param ownerid
     * @param session
     * @param groupid
     * @param userid
     * @param callBack
     * @param <T>
     * @return
     */
    public <T> HttpHandler<T> addGroupUser(long ownerid, String session,long groupid,String userid,RequestCallBack<T> callBack) {

        JSONObject jsonObject = new JSONObject();
        jsonObject.put("ownerid", ownerid);
        jsonObject.put("session", session);
        jsonObject.put("groupid", groupid);
        // userid is a String here, while delGroupUser sends it as a long.
        jsonObject.put("userid", userid);

        return sendGroupRequest("addGroupUser", jsonObject, callBack);
    }

    /**
     * 组关闭
     *
     * @param ownerid
     * @param session
     * @param groupid
     * @param callBack
     * @param <T>
     * @return
     */
    public <T> HttpHandler<T> closeGroup(long ownerid, String session,long groupid,RequestCallBack<T> callBack) {

        JSONObject jsonObject = new JSONObject();
        jsonObject.put("ownerid", ownerid);
        jsonObject.put("session", session);
        jsonObject.put("groupid", groupid);

        return sendGroupRequest("closeGroup", jsonObject, callBack);

    }


    /**
     * 获取组列表
     * @param ownerid
     * @param session
     * @param type
     * @param callBack
     * @param <T>
     * @return
     */
    public <T> HttpHandler<T> getListGroup(long ownerid, String session, int type,RequestCallBack<T> callBack) {

        JSONObject jsonObject = new JSONObject();
        jsonObject.put("ownerid", ownerid);
        jsonObject.put("session", session);
        jsonObject.put("type", type);

        // The type put above becomes part of the cache key in sendRequest.
        return sendGroupRequest("getListGroup", jsonObject, callBack);

    }

    /**
     * 获取组用户列表
     * @param ownerid
     * @param session
     * @param groupid
     * @param callBack
     * @param <T>
     * @return
     */
    public <T> HttpHandler<T> getListGroupUser(long ownerid, String session,long groupid, RequestCallBack<T> callBack) {

        JSONObject jsonObject = new JSONObject();
        jsonObject.put("ownerid", ownerid);
        jsonObject.put("session", session);
        jsonObject.put("groupid", groupid);

        // The group id put above becomes part of the cache key in sendRequest.
        return sendGroupRequest("getListGroupUser", jsonObject, callBack);

    }

    /**
     * 用户登录
     * @param account
     * @param password
     * @param callBack
     * @return
     */
    public <T> HttpHandler<T> login(String account, String password, RequestCallBack<T> callBack) {

        JSONObject jsonObject = new JSONObject();
        // Login carries only account and password.
        jsonObject.put("account", account);
        jsonObject.put("password", password);

        return sendUserRequest("login", jsonObject, callBack);
    }

    /**
     * 获取组信息
     * @param id
     * @param session
     * @param groupid
     * @param callBack
     * @param <T>
     * @return
     */
    public <T> HttpHandler<T> getGroupInfo(long id, String session,long groupid,RequestCallBack<T> callBack) {

        JSONObject jsonObject = new JSONObject();
        // The id parameter is sent under the name "ownerid".
        jsonObject.put("ownerid", id);
        jsonObject.put("session", session);
        jsonObject.put("groupid", groupid);

        return sendGroupRequest("getGroupInfo", jsonObject, callBack);

    }

    /**
     * 更新组图标
     * @param ownerid
     * @param session
     * @param groupid
     * @param callBack
     * @param <T>
     * @return
     */
    public <T> HttpHandler<T> updateGroupIcon(long ownerid, String session,long groupid,File file,RequestCallBack<T> callBack) {

        JSONObject jsonObject = new JSONObject();
        jsonObject.put("ownerid", ownerid);
        jsonObject.put("session", session);
        jsonObject.put("groupid", groupid);

        // This builds its parameters directly instead of using sendGroupRequest, because it adds a
        // file. No cache tag is set on the callback, and the form content type from sendRequest is
        // not applied.
        RequestParams entity = new RequestParams();
        entity.addQueryStringParameter("method","updateGroupIcon");
        entity.addBodyParameter("para",jsonObject.toJSONString());
        // The image goes in a body field named "icon", next to the "para" JSON.
        entity.addBodyParameter("icon",file);

        return send("group", entity, callBack);
    }

    /**
     * 获取找回密码验证码
     *
     * @param mobile            手机号码
     * @param callBack
     * @param <T>
     * @return
     */
    public <T> HttpHandler<T> getPassCode(String mobile, RequestCallBack<T> callBack) {

        // Only the mobile number is sent.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("mobile", mobile);

        return sendUserRequest("getPassCode", jsonObject, callBack);
    }

    /**
     * 忘记密码(重置密码)
     *
     * @param mobile            手机号码
     * @param sendcode          验证码
     * @param password          密码
     * @param callBack
     * @param <T>
     * @return
     */
    public <T> HttpHandler<T> forgetPassSetup(String mobile, String sendcode, String password, RequestCallBack<T> callBack) {

        // Reset sends mobile, code and new password, with no session.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("mobile", mobile);
        jsonObject.put("sendcode", sendcode);
        jsonObject.put("password", password);

        return sendUserRequest("forgetPassSetup", jsonObject, callBack);
    }

    /**
     * 验证码验证
     *
     * @param mobile            手机号码
     * @param sendcode          验证码
     * @param callBack
     * @param <T>
     * @return
     */
    public <T> HttpHandler<T> vercode(String mobile, String sendcode, RequestCallBack<T> callBack) {

        // Only mobile and code are sent.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("mobile", mobile);
        jsonObject.put("sendcode", sendcode);

        return sendUserRequest("vercode", jsonObject, callBack);
    }

    /**
     * 密码修改
     *
     * @param ownerid           用户 id
     * @param session           用户 session 标示
     * @param oldpassword       旧密码
     * @param password          新密码
     * @param callBack
     * @param <T>
     * @return
     */
    public <T> HttpHandler<T> repass(long ownerid, String session, String oldpassword, String password, RequestCallBack<T> callBack) {

        JSONObject jsonObject = new JSONObject();
        jsonObject.put("ownerid", ownerid);
        jsonObject.put("session", session);
        jsonObject.put("oldpassword", oldpassword);
        jsonObject.put("password", password);

        return sendUserRequest("repass", jsonObject, callBack);
    }

    /**
     * 获取基本用户信息
     * @param ownerid
     * @param session
     * @param userid
     * @param callBack
     * @param <T>
     * @return
     */
    public <T> HttpHandler<T> getSimpleInfo(long ownerid, String session, long userid, RequestCallBack<T> callBack) {

        JSONObject jsonObject = new JSONObject();
        jsonObject.put("ownerid", ownerid);
        jsonObject.put("session", session);
        jsonObject.put("userid", userid);

        return sendUserRequest("getSimpleInfo", jsonObject, callBack);

    }

    /**
     * 获取个人信息
     * @param ownerid
     * @param session
     * @param callBack
     * @param <T>
     * @return
     */
    public <T> HttpHandler<T> getMyInfo(long ownerid, String session,RequestCallBack<T> callBack) {

        JSONObject jsonObject = new JSONObject();
        jsonObject.put("session", session);
        jsonObject.put("ownerid", ownerid);

        return sendUserRequest("getMyInfo", jsonObject, callBack);

    }

    /**
     * 获取用户信息
     * @param ownerid
     * @param session
     * @param userid
     * @param callBack
     * @param <T>
     * @return
     */
    public <T> HttpHandler<T> getUserInfo(long ownerid, String session,long userid,RequestCallBack<T> callBack) {

        JSONObject jsonObject = new JSONObject();
        jsonObject.put("ownerid", ownerid);
        jsonObject.put("session", session);
        jsonObject.put("userid", userid);

        return sendUserRequest("getUserInfo", jsonObject, callBack);

    }

    /**
     * 更新个人信息.可以更新下面任何字段
     * @param ownerid
     * @param session
     * @param map
     * @param callBack
     * @param <T>
     * @return
     */
    public <T> HttpHandler<T> updateMyInfo(long ownerid, String session, Map<String,String> map,RequestCallBack<T> callBack) {

        JSONObject jsonObject = new JSONObject();
        jsonObject.put("ownerid", ownerid);
        jsonObject.put("session", session);
        // The map is merged after ownerid and session, so a map entry with either of those names
        // replaces the value put above. Any other key in the map is sent as-is.
        jsonObject.putAll(map);

        return sendUserRequest("updateMyInfo", jsonObject, callBack);

    }

    /**
     * 更新用户头像
     * @param ownerid
     * @param session
     * @param icon
     * @param callBack
     * @param <T>
     * @return
     */
    public <T> HttpHandler<T> updateMyIcon(long ownerid, String session,File icon,RequestCallBack<T> callBack) {

        JSONObject jsonObject = new JSONObject();
        jsonObject.put("ownerid", ownerid);
        jsonObject.put("session", session);

        // Like updateGroupIcon, this bypasses sendRequest to attach a file. It posts to the "user"
        // path with method=updateMyIcon.
        RequestParams entity = new RequestParams();
        entity.addQueryStringParameter("method","updateMyIcon");
        entity.addBodyParameter("para",jsonObject.toJSONString());
        // The avatar file is sent under the field name "icon".
        entity.addBodyParameter("icon",icon);

        return send("user", entity, callBack);

    }

    /**
     * 找到的方式
     * @param ownerid
     * @param session
     * @param find
     * @param callBack
     * @param <T>
     * @return
     */
    public <T> HttpHandler<T> updateMyInfo_find(long ownerid, String session,long find,RequestCallBack<T> callBack) {

        // This sends the same "updateMyInfo" method as updateMyInfo, but with only the "find"
        // field besides ownerid and session.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("ownerid", ownerid);
        jsonObject.put("session", session);
        jsonObject.put("find", find);

        return sendUserRequest("updateMyInfo", jsonObject, callBack);

    }

    /**
     * 验证方式
     * @param ownerid
     * @param session
     * @param verify
     * @param callBack
     * @param <T>
     * @return
     */
    public <T> HttpHandler<T> updateMyInfo_verify(long ownerid, String session,long verify,RequestCallBack<T> callBack) {

        // This is another single-field "updateMyInfo" call, carrying "verify".
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("ownerid", ownerid);
        jsonObject.put("session", session);
        jsonObject.put("verify", verify);

        return sendUserRequest("updateMyInfo", jsonObject, callBack);

    }

    /**
     * 信息查询权限
     * @param ownerid
     * @param session
     * @param checkinfo
     * @param callBack
     * @param <T>
     * @return
     */
    public <T> HttpHandler<T> updateMyInfo_checkinfo(long ownerid, String session,long checkinfo,RequestCallBack<T> callBack) {

        // This is another single-field "updateMyInfo" call, carrying "checkinfo".
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("ownerid", ownerid);
        jsonObject.put("session", session);
        jsonObject.put("checkinfo", checkinfo);

        return sendUserRequest("updateMyInfo", jsonObject, callBack);

    }

    /**
     * 动态更新频率
     * @param ownerid
     * @param session
     * @param dynamic
     * @param callBack
     * @param <T>
     * @return
     */
    public <T> HttpHandler<T> updateMyInfo_dynamic(long ownerid, String session,long dynamic,RequestCallBack<T> callBack) {

        // This is another single-field "updateMyInfo" call, carrying "dynamic".
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("ownerid", ownerid);
        jsonObject.put("session", session);
        jsonObject.put("dynamic", dynamic);

        return sendUserRequest("updateMyInfo", jsonObject, callBack);

    }

    /**
     * 加好友,更新好友备注名
     *
     * @param ownerid           用户 id
     * @param session           用户 session 标示
     * @param name              备注名称
     * @param userid            用户 id
     * @param callBack
     * @param <T>
     * @return
     */
    public <T> HttpHandler<T> addFriendName(long ownerid, String session, String name, long userid, RequestCallBack<T> callBack) {

        JSONObject jsonObject = new JSONObject();
        jsonObject.put("ownerid", ownerid);
        jsonObject.put("session", session);
        jsonObject.put("name", name);
        jsonObject.put("userid", userid);

        return sendUserRequest("addFriendName", jsonObject, callBack);
    }

    /**
     * 获取项目部门信息
     *
     * @param ownerid           用户 id
     * @param session           用户 session 标示
     * @param txid              部门 id
     * @param callBack
     * @param <T>
     * @return
     */
    public <T> HttpHandler<T> getDeptInfo(long ownerid, String session, long txid, RequestCallBack<T> callBack) {

        JSONObject jsonObject = new JSONObject();
        jsonObject.put("ownerid", ownerid);
        jsonObject.put("session", session);
        jsonObject.put("txid", txid);

        // Department info is fetched through the "user" path.
        return sendUserRequest("getDeptInfo", jsonObject, callBack);
    }

    /**
     * 共享位置
     *
     * @param ownerid           用户 id
     * @param session           用户 session 标示
     * @param lng               经度
     * @param lat               纬度
     * @param callBack
     * @param <T>
     * @return
     */
    public <T> HttpHandler<T> sharePosition(long ownerid, String session, String lng, String lat, RequestCallBack<T> callBack) {

        JSONObject jsonObject = new JSONObject();
        jsonObject.put("ownerid", ownerid);
        jsonObject.put("session", session);
        // Coordinates are sent as the caller's strings, unparsed.
        jsonObject.put("lng", lng);
        jsonObject.put("lat", lat);

        return sendUserRequest("sharePosition", jsonObject, callBack);
    }

    /**
     * 获取验证码 (短信)
     *
     * @param ownerid           用户 id
     * @param session           用户 session 标示
     * @param mobile            手机号码
     * @param type              类型
     * @param callBack
     * @param <T>
     * @return
     */
    public <T> HttpHandler<T> getCode(long ownerid, String session, String mobile, int type, RequestCallBack<T> callBack) {

        JSONObject jsonObject = new JSONObject();
        jsonObject.put("ownerid", ownerid);
        jsonObject.put("session", session);
        jsonObject.put("mobile", mobile);
        jsonObject.put("type", type);

        return sendUserRequest("getCode", jsonObject, callBack);
    }

    /**
     * 绑定手机号码
     *
     * @param ownerid           用户 id
     * @param session           用户 session 标示
     * @param mobile            手机号码
     * @param sendcode          验证码
     * @param callBack
     * @param <T>
     * @return
     */
    public <T> HttpHandler<T> bindMobile(long ownerid, String session, String mobile, String sendcode, RequestCallBack<T> callBack) {

        JSONObject jsonObject = new JSONObject();
        jsonObject.put("ownerid", ownerid);
        jsonObject.put("session", session);
        jsonObject.put("mobile", mobile);
        jsonObject.put("sendcode", sendcode);

        return sendUserRequest("bindMobile", jsonObject, callBack);
    }

    /**
     * 解绑手机号码
     *
     * @param ownerid           用户 id
     * @param session           用户 session 标示
     * @param mobile            手机号码
     * @param sendcode          验证码
     * @param callBack
     * @param <T>
     * @return
     */
    public <T> HttpHandler<T> unbindMobile(long ownerid, String session, String mobile, String sendcode, RequestCallBack<T> callBack) {

        JSONObject jsonObject = new JSONObject();
        jsonObject.put("ownerid", ownerid);
        jsonObject.put("session", session);
        jsonObject.put("mobile", mobile);
        jsonObject.put("sendcode", sendcode);

        return sendUserRequest("unbindMobile", jsonObject, callBack);
    }

    /**
     * 登录绑定手机
     *
     * @param ownerid           用户 id
     * @param session           用户 session 标示
     * @param mobile            手机号码
     * @param password          密码
     * @param sendcode          验证码
     * @param callBack
     * @param <T>
     * @return
     */
    public <T> HttpHandler<T> loginBindMobile(long ownerid, String session, String mobile, String password, String sendcode, RequestCallBack<T> callBack) {

        JSONObject jsonObject = new JSONObject();
        jsonObject.put("ownerid", ownerid);
        jsonObject.put("session", session);
        jsonObject.put("mobile", mobile);
        jsonObject.put("password", password);
        jsonObject.put("sendcode", sendcode);

        return sendUserRequest("loginBindMobile", jsonObject, callBack);
    }

    /**
     * 关注,取消关注
     *
     * @param ownerid           用户 id
     * @param session           用户 session 标示
     * @param userid            用户 id
     * @param isattention       关注或取消关注
     * @param callBack
     * @param <T>
     * @return
     */
    public <T> HttpHandler<T> attention(long ownerid, String session, long userid, long isattention, RequestCallBack<T> callBack) {

        JSONObject jsonObject = new JSONObject();
        jsonObject.put("ownerid", ownerid);
        jsonObject.put("session", session);
        jsonObject.put("userid", userid);
        // isattention is sent as a number. Its meaning is decided by the server.
        jsonObject.put("isattention", isattention);

        return sendUserRequest("attention", jsonObject, callBack);
    }

    /**
     * 收藏,取消收藏
     *
     * @param ownerid           用户 id
     * @param session           用户 session 标示
     * @param userid            收藏用户 id
     * @param iscollect         收藏或取消
     * @param callBack
     * @param <T>
     * @return
     */
    public <T> HttpHandler<T> collect(long ownerid, String session, long userid, long iscollect, RequestCallBack<T> callBack) {

        JSONObject jsonObject = new JSONObject();
        jsonObject.put("ownerid", ownerid);
        jsonObject.put("session", session);
        jsonObject.put("userid", userid);
        // iscollect is sent as a number that selects collect or cancel.
        jsonObject.put("iscollect", iscollect);

        return sendUserRequest("collect", jsonObject, callBack);
    }

    /**
     * 拉黑,取消拉黑
     *
     * @param ownerid           用户 id
     * @param session           用户 session 标示
     * @param userid            拉黑用户 id
     * @param isblack           拉黑或取消
     * @param callBack
     * @param <T>
     * @return
     */
    public <T> HttpHandler<T> black(long ownerid, String session, long userid, long isblack, RequestCallBack<T> callBack) {

        JSONObject jsonObject = new JSONObject();
        jsonObject.put("ownerid", ownerid);
        jsonObject.put("session", session);
        jsonObject.put("userid", userid);
        // isblack is sent as a number that selects blacklisting or cancelling it.
        jsonObject.put("isblack", isblack);

        return sendUserRequest("black", jsonObject, callBack);
    }

    /**
     * 隐私设置 设置信息权限
     *
     * @param ownerid           用户 id
     * @param session           用户 session 标示
     * @param userid            用户 id
     * @param setup             是否允许查看自己信息
     * @param callBack
     * @param <T>
     * @return
     */
    public <T> HttpHandler<T> setup(long ownerid, String session, long userid, long setup, RequestCallBack<T> callBack) {

        JSONObject jsonObject = new JSONObject();
        jsonObject.put("ownerid", ownerid);
        jsonObject.put("session", session);
        jsonObject.put("userid", userid);
        // setup is sent as a number controlling whether this user may view the owner's info.
        jsonObject.put("setup", setup);

        return sendUserRequest("setup", jsonObject, callBack);
    }

    /**
     * 判断是否为朋友
     *
     * @param ownerid           用户 id
     * @param session           用户 session 标示
     * @param userid            朋友 id
     * @param isfriend
     * @param callBack
     * @param <T>
     * @return
     */
    public <T> HttpHandler<T> friend(long ownerid, String session, long userid, int isfriend, RequestCallBack<T> callBack) {

        JSONObject jsonObject = new JSONObject();
        jsonObject.put("ownerid", ownerid);
        jsonObject.put("session", session);
        jsonObject.put("userid", userid);
        // isfriend is an int and is sent as-is.
        jsonObject.put("isfriend", isfriend);

        return sendUserRequest("friend", jsonObject, callBack);
    }

    /**
     * 获取附近用户列表
     *
     * @param ownerid           用户 id
     * @param session           用户 session 标示
     * @param lng               经度
     * @param lat               纬度
     * @param range             范围
     * @param page              页码
     * @param number            数量
     * @param callBack
     * @param <T>
     * @return
     */
    public <T> HttpHandler<T> getNearListUser(long ownerid, String session, double lng, double lat, int range, int page, int number, RequestCallBack<T> callBack) {

        JSONObject jsonObject = new JSONObject();
        jsonObject.put("ownerid", ownerid);
        jsonObject.put("session", session);
        // Here coordinates are doubles, sent as JSON numbers.
        jsonObject.put("lng", lng);
        jsonObject.put("lat", lat);
        jsonObject.put("range", range);
        jsonObject.put("page", page);
        jsonObject.put("number", number);

        return sendUserRequest("getNearListUser", jsonObject, callBack);
    }

    /**
     * 获取好友列表
     *
     * @param ownerid           用户 id
     * @param session           用户 session 标示
     * @param callBack
     * @param <T>
     * @return
     */
    public <T> HttpHandler<T> getListFriendUser(long ownerid, String session, RequestCallBack<T> callBack) {

        JSONObject jsonObject = new JSONObject();
        jsonObject.put("ownerid", ownerid);
        jsonObject.put("session", session);
        // Friend lists read their timestamp here, under the bare key "getListFriendUser".
        // sendRequest adds no timestamp for this method, so this is the only place the value is
        // set.
        jsonObject.put("timestamp",getTimeStamp("getListFriendUser"));

        // The timestamp set above passes through sendRequest unchanged, because this method is not
        // one of the keyed cases there.
        return sendUserRequest("getListFriendUser", jsonObject, callBack);
    }

    /**
     * 根据姓名获取用户列表
     *
     * @param ownerid           用户 id
     * @param session           用户 session 标示
     * @param name              姓名
     * @param callBack
     * @param <T>
     * @return
     */
    public <T> HttpHandler<T> getListUserByName(long ownerid, String session, String name, RequestCallBack<T> callBack) {

        JSONObject jsonObject = new JSONObject();
        jsonObject.put("ownerid", ownerid);
        jsonObject.put("session", session);
        jsonObject.put("name", name);

        return sendUserRequest("getListUserByName", jsonObject, callBack);
    }

    /**
     * 根据帐号获取用户
     *
     * @param ownerid           用户 id
     * @param session           用户 session 标示
     * @param account           帐号
     * @param callBack
     * @param <T>
     * @return
     */
    public <T> HttpHandler<T> getUserByAccount(long ownerid, String session, String account, RequestCallBack<T> callBack) {

        JSONObject jsonObject = new JSONObject();
        jsonObject.put("ownerid", ownerid);
        jsonObject.put("session", session);
        jsonObject.put("account", account);

        return sendUserRequest("getUserByAccount", jsonObject, callBack);
    }

    /**
     * 根据用户 id 获取用户信息
     *
     * @param ownerid           用户 id
     * @param session           用户 session 标示
     * @param userid            用户 id
     * @param callBack
     * @param <T>
     * @return
     */
    public <T> HttpHandler<T> getUserByUid(long ownerid, String session, String userid, RequestCallBack<T> callBack) {

        JSONObject jsonObject = new JSONObject();
        jsonObject.put("ownerid", ownerid);
        jsonObject.put("session", session);
        jsonObject.put("userid", userid);

        return sendUserRequest("getUserByUid", jsonObject, callBack);
    }

    /**
     * 获取收藏用户列表
     *
     * @param ownerid           用户 id
     * @param session           用户 session 标示
     * @param callBack
     * @param <T>
     * @return
     */
    public <T> HttpHandler<T> getListCollectUser(long ownerid, String session, RequestCallBack<T> callBack) {

        JSONObject jsonObject = new JSONObject();
        jsonObject.put("ownerid", ownerid);
        jsonObject.put("session", session);

        return sendUserRequest("getListCollectUser", jsonObject, callBack);
    }

    /**
     * 根据nhva号获取用户信息
     *
     * @param ownerid           用户 id
     * @param session           用户 session 标示
     * @param nhvaid            Nhva 号
     * @param callBack
     * @param <T>
     * @return
     */
    public <T> HttpHandler<T> getUserByAccountId(long ownerid, String session, String nhvaid, RequestCallBack<T> callBack) {

        JSONObject jsonObject = new JSONObject();
        jsonObject.put("ownerid", ownerid);
        jsonObject.put("session", session);
        jsonObject.put("nhvaid", nhvaid);

        return sendUserRequest("getUserByAccountId", jsonObject, callBack);
    }


    /**
     * 获取关注的列表
     *
     * @param ownerid           用户 id
     * @param session           用户 session 标示
     * @param sheid             关注的用户id
     * @param page              页码
     * @param number            数量
     * @param callBack
     * @param <T>
     * @return
     */
    public <T> HttpHandler<T> getListAttenUser(long ownerid, String session, long sheid, int page, int number, RequestCallBack<T> callBack) {

        JSONObject jsonObject = new JSONObject();
        jsonObject.put("ownerid", ownerid);
        jsonObject.put("session", session);
        // sheid names the user whose follow list is requested.
        jsonObject.put("sheid", sheid);
        jsonObject.put("page", page);
        jsonObject.put("number", number);

        return sendUserRequest("getListAttenUser", jsonObject, callBack);
    }

    /**
     * 获取关注我的列表
     *
     * @param ownerid           用户 id
     * @param session           用户 session 标示
     * @param sheid             被关注的用户 id
     * @param page              页码
     * @param number            数量
     * @param callBack
     * @param <T>
     * @return
     */
    public <T> HttpHandler<T> getListAttenMyUser(long ownerid, String session, long sheid, int page, int number, RequestCallBack<T> callBack) {

        JSONObject jsonObject = new JSONObject();
        jsonObject.put("ownerid", ownerid);
        jsonObject.put("session", session);
        jsonObject.put("sheid", sheid);
        jsonObject.put("page", page);
        jsonObject.put("number", number);

        return sendUserRequest("getListAttenMyUser", jsonObject, callBack);
    }

    /**
     * 获取黑名单列表
     *
     * @param ownerid           用户 id
     * @param session           用户 session 标示
     * @param page              页码
     * @param number            数量
     * @param callBack
     * @param <T>
     * @return
     */
    public <T> HttpHandler<T> getListBlackUser(long ownerid, String session, int page, int number, RequestCallBack<T> callBack) {

        JSONObject jsonObject = new JSONObject();
        jsonObject.put("ownerid", ownerid);
        jsonObject.put("session", session);
        jsonObject.put("page", page);
        jsonObject.put("number", number);

        return sendUserRequest("getListBlackUser", jsonObject, callBack);
    }

    /**
     * 创建活动
     * @param ownerid
     * @param session
     * @param jsonString
     * @param callBack
     * @param <T>
     * @return
     */
    public <T> HttpHandler<T> createActivity(long ownerid, String session, String jsonString,RequestCallBack<T> callBack) {

        // The caller's JSON text becomes the request body. ownerid and session are added last, so
        // they override any same-named fields in the text.
        JSONObject jsonObject = JSONObject.parseObject(jsonString);
        jsonObject.put("ownerid",ownerid);
        jsonObject.put("session",session);

        return sendActvityRequest("createActivity",jsonObject,callBack);
    }

    /**
     * 修改活动
     * @param ownerid
     * @param session
     * @param actid
     * @param jsonString
     * @param callBack
     * @param <T>
     * @return
     */
    public <T> HttpHandler<T> updateActivity(long ownerid, String session, long actid,String jsonString,RequestCallBack<T> callBack) {

        // The same rule applies as for createActivity: ownerid, session and actid always replace
        // any values for those names in jsonString.
        JSONObject jsonObject = JSONObject.parseObject(jsonString);
        jsonObject.put("ownerid",ownerid);
        jsonObject.put("session",session);
        jsonObject.put("actid",actid);

        return sendActvityRequest("updateActivity",jsonObject,callBack);
    }

    /**
     * 删除活动
     * @param ownerid
     * @param session
     * @param actid 活动ID
     * @param callBack
     * @param <T>
     * @return
     */
    public <T> HttpHandler<T> delActivity(long ownerid, String session,long actid,RequestCallBack<T> callBack) {

        JSONObject jsonObject = new JSONObject();
        jsonObject.put("ownerid",ownerid);
        jsonObject.put("session", session);
        jsonObject.put("actid",actid);

        return sendActvityRequest("delActivity",jsonObject,callBack);
    }

    /**
     * 获取活动信息
     * @param ownerid
     * @param session
     * @param actid	 活动ID
     * @param callBack
     * @param <T>
     * @return
     */
    public <T> HttpHandler<T> getActInfo(long ownerid, String session,long actid,RequestCallBack<T> callBack) {

        JSONObject jsonObject = new JSONObject();
        jsonObject.put("ownerid", ownerid);
        jsonObject.put("session", session);
        jsonObject.put("actid", actid);

        return sendActvityRequest("getActInfo",jsonObject,callBack);
    }

    /**
     * 开始活动
     * @param ownerid
     * @param session
     * @param actid 活动ID
     * @param callBack
     * @param <T>
     * @return
     */
    public <T> HttpHandler<T> startAct(long ownerid, String session,long actid,RequestCallBack<T> callBack) {

        JSONObject jsonObject = new JSONObject();
        jsonObject.put("ownerid",ownerid);
        jsonObject.put("session", session);
        jsonObject.put("actid",actid);

        return sendActvityRequest("startAct", jsonObject, callBack);
    }

    /**
     * 设置活动本地签到，开始或关闭
     * @param ownerid
     * @param session
     * @param actid 活动ID
     * @param check 签到开启或关闭
     * @param callBack
     * @param <T>
     * @return
     */
    public <T> HttpHandler<T> localSetupAct(long ownerid, String session,long actid,int check,RequestCallBack<T> callBack) {

        JSONObject jsonObject = new JSONObject();
        jsonObject.put("ownerid",ownerid);
        jsonObject.put("session", session);
        jsonObject.put("actid",actid);
        // check is sent as-is and switches local sign-in on or off.
        jsonObject.put("check",check);

        return sendActvityRequest("localSetupAct", jsonObject, callBack);
    }

    /**
     * 结束活动
     * @param ownerid
     * @param session
     * @param actid 活动ID
     * @param callBack
     * @param <T>
     * @return
     */
    public <T> HttpHandler<T> endAct(long ownerid, String session,long actid,RequestCallBack<T> callBack) {

        JSONObject jsonObject = new JSONObject();
        jsonObject.put("ownerid",ownerid);
        jsonObject.put("session", session);
        jsonObject.put("actid",actid);

        return sendActvityRequest("endAct", jsonObject, callBack);
    }

    /**
     * 加入活动
     * @param ownerid
     * @param session
     * @param actid 活动ID
     * @param callBack
     * @param <T>
     * @return
     */
    public <T> HttpHandler<T> enterAct(long ownerid, String session,long actid,String fillcontent,RequestCallBack<T> callBack) {

        JSONObject jsonObject = new JSONObject();
        jsonObject.put("ownerid",ownerid);
        jsonObject.put("session", session);
        jsonObject.put("actid",actid);
        // fillcontent is sent as the caller's string.
        jsonObject.put("fillcontent",fillcontent);

        return sendActvityRequest("enterAct", jsonObject, callBack);
    }

    /**
     * 退出活动
     * @param ownerid
     * @param session
     * @param actid
     * @param callBack
     * @param <T>
     * @return
     */
    public <T> HttpHandler<T> exitActivity(long ownerid, String session,long actid,RequestCallBack<T> callBack) {

        JSONObject jsonObject = new JSONObject();
        jsonObject.put("ownerid",ownerid);
        jsonObject.put("session", session);
        jsonObject.put("actid",actid);

        return sendActvityRequest("exitActivity", jsonObject, callBack);
    }

    /**
     * 活动签到
     *
     * @param ownerid
     * @param session
     * @param actid
     * @param nhvaid
     * @param callBack
     * @param <T>
     * @return
     */
    public <T> HttpHandler<T> signInAct(long ownerid, String session, long actid, String nhvaid, RequestCallBack<T> callBack) {

        JSONObject jsonObject = new JSONObject();
        jsonObject.put("ownerid",ownerid);
        jsonObject.put("session", session);
        jsonObject.put("actid",actid);
        jsonObject.put("nhvaid",nhvaid);

        return sendActvityRequest("signInAct", jsonObject, callBack);
    }

    /**
     * 活动签退
     * @param ownerid
     * @param session
     * @param actid
     * @param nhvaid
     * @param callBack
     * @param <T>
     * @return
     */
    public <T> HttpHandler<T> signOutAct(long ownerid, String session,long actid,String nhvaid,RequestCallBack<T> callBack) {

        JSONObject jsonObject = new JSONObject();
        jsonObject.put("ownerid",ownerid);
        jsonObject.put("session", session);
        jsonObject.put("actid",actid);
        jsonObject.put("nhvaid", nhvaid);

        return sendActvityRequest("signOutAct", jsonObject, callBack);
    }

    /**
     * 活动签退
     * @param ownerid
     * @param session
     * @param actid
     * @param lat
     * @param lng
     * @param callBack
     * @param <T>
     * @return
     */
    public <T> HttpHandler<T> signOutLocalActivity(long ownerid, String session, long actid, double lat, double lng,RequestCallBack<T> callBack) {

        JSONObject jsonObject = new JSONObject();
        jsonObject.put("ownerid",ownerid);
        jsonObject.put("session", session);
        jsonObject.put("actid",actid);
        // lat is put before lng. Key order does not matter to the JSON object.
        jsonObject.put("lat", lat);
        jsonObject.put("lng",lng);

        return sendActvityRequest("signOutLocalActivity", jsonObject, callBack);
    }

    /**
     * 感想评分
     * @param ownerid
     * @param session
     * @param actid
     * @param score
     * @param content
     * @param callBack
     * @param <T>
     * @return
     */
    public <T> HttpHandler<T> createActScore(long ownerid, String session, long actid, int score, String content,RequestCallBack<T> callBack) {

        JSONObject jsonObject = new JSONObject();
        jsonObject.put("ownerid",ownerid);
        jsonObject.put("session", session);
        jsonObject.put("actid",actid);
        jsonObject.put("score",score);
        jsonObject.put("content",content);

        return sendActvityRequest("createActScore", jsonObject, callBack);
    }

    /**
     * 创建者同意或拒绝加入用户
     * @param ownerid
     * @param session
     * @param actid
     * @param userid
     * @param check
     * @param callBack
     * @param <T>
     * @return
     */
    public <T> HttpHandler<T> throughPerson(long ownerid, String session,long actid,String userid,int check,RequestCallBack<T> callBack) {

        JSONObject jsonObject = new JSONObject();
        jsonObject.put("ownerid",ownerid);
        jsonObject.put("session", session);
        jsonObject.put("actid",actid);
        jsonObject.put("userid",userid);
        // check carries the creator's decision for this user.
        jsonObject.put("check",check);

        return sendActvityRequest("throughPerson", jsonObject, callBack);
    }

    /**
     * 创建者通过nhva号签到
     * @param ownerid
     * @param session
     * @param actid
     * @param nhvaid
     * @param callBack
     * @param <T>
     * @return
     */
    public <T> HttpHandler<T> nhvaidThroughAct(long ownerid, String session, long actid, String nhvaid, RequestCallBack<T> callBack) {

        JSONObject jsonObject = new JSONObject();
        jsonObject.put("ownerid",ownerid);
        jsonObject.put("session", session);
        jsonObject.put("actid",actid);
        jsonObject.put("nhvaid",nhvaid);

        return sendActvityRequest("nhvaidThroughAct", jsonObject, callBack);
    }

    /**
     * 查看活动人列表
     * @param ownerid
     * @param session
     * @param actid 活动id
     * @param type 人员类型
     * @param page 页数
     * @param number 每页数量
     * @param callBack
     * @param <T>
     * @return
     */
    public <T> HttpHandler<T> getlistActUser(long ownerid, String session, long actid, int type, int page, int number,RequestCallBack<T> callBack) {

        JSONObject jsonObject = new JSONObject();
        jsonObject.put("ownerid",ownerid);
        jsonObject.put("session", session);
        jsonObject.put("actid",actid);
        jsonObject.put("type",type);
        jsonObject.put("page",page);
        jsonObject.put("number",number);

        // The server method is "listActUser". The Java method name differs only by the "get"
        // prefix.
        return sendActvityRequest("listActUser", jsonObject, callBack);
    }

    /**
     * 获取团队签到与开启当地
     * @param ownerid
     * @param session
     * @param actid
     * @param callBack
     * @param <T>
     * @return
     */
    public <T> HttpHandler<T> getCaptainLocal(long ownerid, String session,long actid,RequestCallBack<T> callBack) {

        JSONObject jsonObject = new JSONObject();
        jsonObject.put("ownerid",ownerid);
        jsonObject.put("session", session);
        jsonObject.put("actid",actid);

        return sendActvityRequest("getCaptainLocal",jsonObject,callBack);
    }

    /**
     * 设置为队长与设置管理员，可撤销
     * @param ownerid
     * @param session
     * @param actid
     * @param userid
     * @param setup
     * @param callBack
     * @param <T>
     * @return
     */
    public <T> HttpHandler<T> setCaptain(long ownerid, String session,long actid,String userid,int setup,RequestCallBack<T> callBack) {

        JSONObject jsonObject = new JSONObject();
        jsonObject.put("ownerid",ownerid);
        jsonObject.put("session", session);
        jsonObject.put("actid",actid);
        jsonObject.put("userid",userid);
        // setup is sent as-is and selects setting or revoking the role.
        jsonObject.put("setup",setup);

        return sendActvityRequest("setCaptain", jsonObject, callBack);
    }

    /**
     * 获取我创建的活动列表
     * @param ownerid
     * @param session
     * @param type
     * @param page
     * @param number
     * @param callBack
     * @param <T>
     * @return
     */
    public <T> HttpHandler<T> listMycreateActivity(long ownerid, String session,int type,int page,int number,RequestCallBack<T> callBack) {

        JSONObject jsonObject = new JSONObject();
        jsonObject.put("ownerid",ownerid);
        jsonObject.put("session", session);
        jsonObject.put("type",type);
        jsonObject.put("page",page);
        jsonObject.put("number",number);

        return sendActvityRequest("listMycreateActivity", jsonObject, callBack);
    }

    /**
     * 获取我参加的活动列表
     * @param ownerid
     * @param session
     * @param sheid
     * @param type
     * @param page
     * @param number
     * @param callBack
     * @param <T>
     * @return
     */
    public <T> HttpHandler<T> listMyJoinActivity(long ownerid, String session,long sheid, int type,int page,int number,RequestCallBack<T> callBack) {

        JSONObject jsonObject = new JSONObject();
        jsonObject.put("ownerid",ownerid);
        jsonObject.put("session", session);
        // sheid is sent alongside type, page and number.
        jsonObject.put("sheid",sheid);
        jsonObject.put("type",type);
        jsonObject.put("page",page);
        jsonObject.put("number",number);

        return sendActvityRequest("listMyJoinActivity", jsonObject, callBack);
    }

    /**
     * 根据名字获取活动列表
     * @param ownerid
     * @param session
     * @param name
     * @param page
     * @param number
     * @param callBack
     * @param <T>
     * @return
     */
    public <T> HttpHandler<T> getActListByName(long ownerid, String session,String name,int page,int number,RequestCallBack<T> callBack) {

        JSONObject jsonObject = new JSONObject();
        jsonObject.put("ownerid",ownerid);
        jsonObject.put("session", session);
        jsonObject.put("name",name);
        jsonObject.put("page",page);
        jsonObject.put("number",number);

        return sendActvityRequest("getActListByName", jsonObject, callBack);
    }

    /**
     * 根据活动分类获取活动列表
     * @param ownerid
     * @param session
     * @param type
     * @param page
     * @param number
     * @param callBack
     * @param <T>
     * @return
     */
    public <T> HttpHandler<T> getActListByType(long ownerid, String session, int type,int page,int number,RequestCallBack<T> callBack) {

        JSONObject jsonObject = new JSONObject();
        jsonObject.put("ownerid",ownerid);
        jsonObject.put("session", session);
        jsonObject.put("type",type);
        jsonObject.put("page",page);
        jsonObject.put("number",number);

        return sendActvityRequest("getActListByType", jsonObject, callBack);
    }

    /**
     * 根据最新活动对活动进行排序
     * @param ownerid
     * @param session
     * @param type
     * @param page
     * @param number
     * @param callBack
     * @param <T>
     * @return
     */
    public <T> HttpHandler<T> getActListByTime(long ownerid, String session, int type,int page,int number,RequestCallBack<T> callBack) {

        JSONObject jsonObject = new JSONObject();
        jsonObject.put("ownerid",ownerid);
        jsonObject.put("session", session);
        jsonObject.put("type",type);
        jsonObject.put("page",page);
        jsonObject.put("number",number);

        return sendActvityRequest("getActListByTime", jsonObject, callBack);
    }

    /**
     * 获取附近活动列表
     * @param ownerid
     * @param session
     * @param lng
     * @param lat
     * @param range
     * @param page
     * @param number
     * @param callBack
     * @param <T>
     * @return
     */
    public <T> HttpHandler<T> getNearListAct(long ownerid, String session, double lng, double lat, int range, int page, int number, RequestCallBack<T> callBack) {

        JSONObject jsonObject = new JSONObject();
        jsonObject.put("ownerid",ownerid);
        jsonObject.put("session", session);
        jsonObject.put("lng",lng);
        jsonObject.put("lat",lat);
        jsonObject.put("range",range);
        jsonObject.put("page",page);
        jsonObject.put("number",number);

        return sendActvityRequest("getNearListAct", jsonObject, callBack);
    }

    /**
     * 获取热门活动列表
     * @param ownerid
     * @param session
     * @param type
     * @param time
     * @param page
     * @param number
     * @param callBack
     * @param <T>
     * @return
     */
    public <T> HttpHandler<T> listHotTimeActivity(long ownerid, String session, int type,int time, int page, int number,RequestCallBack<T> callBack) {

        JSONObject jsonObject = new JSONObject();
        jsonObject.put("ownerid",ownerid);
        jsonObject.put("session", session);
        jsonObject.put("type",type);
        jsonObject.put("time",time);
        jsonObject.put("page",page);
        jsonObject.put("number",number);

        return sendActvityRequest("listHotTimeActivity", jsonObject, callBack);
    }

    /**
     * 获取公告列表
     * @param ownerid
     * @param session
     * @param actid
     * @param page
     * @param number
     * @param callBack
     * @param <T>
     * @return
     */
    public <T> HttpHandler<T> listActNotice(long ownerid, String session, long actid, int page, int number,RequestCallBack<T> callBack) {

        JSONObject jsonObject = new JSONObject();
        jsonObject.put("ownerid",ownerid);
        jsonObject.put("session", session);
        jsonObject.put("actid",actid);
        jsonObject.put("page",page);
        jsonObject.put("number",number);

        return sendActvityRequest("listActNotice", jsonObject, callBack);
    }

    /**
     * 赞
     * @param ownerid
     * @param session
     * @param flag
     * @param actid
     * @param callBack
     * @param <T>
     * @return
     */
    public <T> HttpHandler<T> actPraise(long actid,long ownerid, String session, int flag,RequestCallBack<T> callBack) {

        // actid comes first in this parameter list, unlike most calls here. Callers must pass the
        // arguments in this order.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("actid",actid);
        jsonObject.put("ownerid",ownerid);
        jsonObject.put("session", session);
        // flag is sent as-is to select praise or cancel.
        jsonObject.put("flag",flag);

        return sendActvityRequest("actPraise", jsonObject, callBack);
    }

    /**
     * 关注,取消关注
     * @param ownerid
     * @param session
     * @param flag
     * @param actid
     * @param callBack
     * @param <T>
     * @return
     */
    public <T> HttpHandler<T> actAtten(long actid,long ownerid, String session, int flag,RequestCallBack<T> callBack) {

        // Here too actid comes before ownerid.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("actid",actid);
        jsonObject.put("ownerid",ownerid);
        jsonObject.put("session", session);
        // flag is sent as-is to select follow or unfollow.
        jsonObject.put("flag",flag);

        return sendActvityRequest("actAtten", jsonObject, callBack);
    }

    /**
     * 获取个人项目组织信息
     * @param ownerid
     * @param session
     * @param callBack
     * @param <T>
     * @return
     */
    public <T> HttpHandler<T> getMyDept(long ownerid, String session,RequestCallBack<T> callBack) {

        JSONObject jsonObject = new JSONObject();
        jsonObject.put("ownerid", ownerid);
        jsonObject.put("session", session);

        return sendDeptRequest("getMyDept",jsonObject,callBack);
    }

    public <T> HttpHandler<T> createActReport(long ownerid, String session, long actid,long type,String content,RequestCallBack<T> callBack) {

        JSONObject jsonObject = new JSONObject();
        jsonObject.put("ownerid", ownerid);
        jsonObject.put("session", session);
        jsonObject.put("actid",actid);
        jsonObject.put("type", type);
        jsonObject.put("content",content);

        // Activity reports go through the "activity" path.
        return sendActvityRequest("createActReport",jsonObject,callBack);
    }

    /**
     * 部门用户列表
     * @param ownerid
     * @param session
     * @param dcode
     * @param page
     * @param number
     * @param callBack
     * @param <T>
     * @return
     */
    public <T> HttpHandler<T> getMyDeptUser(long ownerid, String session, String dcode,int page,int number,RequestCallBack<T> callBack) {

        JSONObject jsonObject = new JSONObject();
        jsonObject.put("ownerid", ownerid);
        jsonObject.put("session", session);
        jsonObject.put("dcode",dcode);
        jsonObject.put("page",page);
        jsonObject.put("number",number);

        return sendDeptRequest("getMyDeptUser",jsonObject,callBack);
    }

    /**
     * 获取部门活动列表
     * @param ownerid
     * @param session
     * @param dcode
     * @param page
     * @param number
     * @param callBack
     * @param <T>
     * @return
     */
    public <T> HttpHandler<T> getDeptActList(long ownerid, String session, String dcode,int page,int number,RequestCallBack<T> callBack) {

        JSONObject jsonObject = new JSONObject();
        jsonObject.put("ownerid", ownerid);
        jsonObject.put("session", session);
        jsonObject.put("dcode",dcode);
        jsonObject.put("page",page);
        jsonObject.put("number",number);

        return sendDeptRequest("getDeptActList",jsonObject,callBack);
    }

    /**
     * 获取部门组织信息
     * @param callBack
     * @param <T>
     * @return
     */
    public <T> HttpHandler<T> getListFullDept(RequestCallBack<T> callBack) {

        // This sends an empty JSON object, so "para" is "{}" and carries no ownerid or session.
        JSONObject jsonObject = new JSONObject();

        return sendDeptRequest("getListFullDept",jsonObject,callBack);
    }

    /**
     * 获取顶层部门明细
     * @param ownerid
     * @param session
     * @param callBack
     * @param <T>
     * @return
     */
    public <T> HttpHandler<T> getListDept(long ownerid, String session,RequestCallBack<T> callBack) {

        JSONObject jsonObject = new JSONObject();
        jsonObject.put("ownerid", ownerid);
        jsonObject.put("session", session);

        return sendDeptRequest("getListDept",jsonObject,callBack);
    }

    /**
     * 获取子级部门明细
     * @param dcode
     * @param callBack
     * @param <T>
     * @return
     */
    public <T> HttpHandler<T> getListDcodeDept(String dcode,RequestCallBack<T> callBack) {

        JSONObject jsonObject = new JSONObject();
        // Only dcode is sent here, with no ownerid or session.
        jsonObject.put("dcode", dcode);

        return sendDeptRequest("getListDcodeDept",jsonObject,callBack);
    }

    /**
     * 根据部门获取用户
     * @param ownerid
     * @param session
     * @param dcode  部门Code
     * @param name  姓名
     * @param page  页数
     * @param number 每页数量
     * @param callBack
     * @param <T>
     * @return
     */
    public <T> HttpHandler<T> getUserByDept(long ownerid, String session,String dcode,String name,int page,int number,RequestCallBack<T> callBack) {

        JSONObject jsonObject = new JSONObject();
        jsonObject.put("ownerid", ownerid);
        jsonObject.put("session", session);
        jsonObject.put("dcode",dcode);
        jsonObject.put("name",name);
        jsonObject.put("page",page);
        jsonObject.put("number",number);

        // This takes department arguments, but goes to the "user" path, not "dept".
        return sendUserRequest("getUserByDept",jsonObject,callBack);

    }

    /**
     * 创建圈子
     * @param ownerid
     * @param session
     * @param name  圈名
     * @param type  圈子类型
     * @param icon  图标
     * @param notice  公告
     * @param local  圈所在地
     * @param lng  经度
     * @param lat  纬度
     * @param callBack
     * @param <T>
     * @return
     */
    public <T> HttpHandler<T> createCircle(long ownerid, String session, String name,
                                                    int type, String icon, String notice,
                                                    String local, float lng, float lat,
                                                    RequestCallBack<T> callBack) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("ownerid",ownerid);
        jsonObject.put("session", session);
        jsonObject.put("name",name);
        jsonObject.put("type",type);
        jsonObject.put("icon",icon);
        jsonObject.put("notice",notice);
        jsonObject.put("local",local);
        // lng and lat are floats here, while the location calls elsewhere in this class use
        // doubles or strings.
        jsonObject.put("lng",lng);
        jsonObject.put("lat",lat);

        return sendCircleRequest("createCircle",jsonObject,callBack);
    }

    /**
     * 更新圈子
     * @param ownerid
     * @param session
     * @param circleid  圈ID
     * @param name  圈名
     * @param type  圈子类型
     * @param icon  图标
     * @param notice  公告
     * @param local  圈所在地
     * @param lng  经度
     * @param lat  纬度
     * @param callBack
     * @param <T>
     * @return
     */
    public <T> HttpHandler<T> updateCircle(long ownerid, String session, long circleid, String name,
                                                    int type, String icon, String notice,
                                                    String local, float lng, float lat,
                                                    RequestCallBack<T> callBack) {
        // Every circle field is sent on each update. Fields passed as null are still included as
        // keys.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("ownerid",ownerid);
        jsonObject.put("session", session);
        jsonObject.put("circleid", circleid);
        jsonObject.put("name",name);
        jsonObject.put("type",type);
        jsonObject.put("icon",icon);
        jsonObject.put("notice",notice);
        jsonObject.put("local",local);
        jsonObject.put("lng",lng);
        jsonObject.put("lat",lat);

        return sendCircleRequest("updateCircle",jsonObject,callBack);
    }

    /**
     * 更新圈子状态
     * @param ownerid
     * @param session
     * @param circleid  圈子id
     * @param status  圈子状态
     * @param callBack
     * @param <T>
     * @return
     */
    public <T> HttpHandler<T> updateCircle(long ownerid, String session, long circleid, int status,
                                                    RequestCallBack<T> callBack) {
        // This overload uses the same "updateCircle" method but sends only circleid and status.
        // Name, type, icon and the other circle fields are left out.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("ownerid",ownerid);
        jsonObject.put("session", session);
        jsonObject.put("circleid", circleid);
        jsonObject.put("status",status);

        return sendCircleRequest("updateCircle",jsonObject,callBack);
    }

    /**
     * 加入圈子
     * @param ownerid
     * @param session
     * @param circleid  圈子id
     * @param callBack
     * @param <T>
     * @return
     */
    public <T> HttpHandler<T> userAddCircle(long ownerid, String session, long circleid,
                                                     RequestCallBack<T> callBack) {

        JSONObject jsonObject = new JSONObject();
        jsonObject.put("ownerid",ownerid);
        jsonObject.put("session", session);
        jsonObject.put("circleid", circleid);

        return sendCircleRequest("userAddCircle",jsonObject,callBack);
    }

    /**
     * 离开圈子
     * @param ownerid
     * @param session
     * @param circleid  圈子id
     * @param callBack
     * @param <T>
     * @return
     */
    public <T> HttpHandler<T> userExitsCircle(long ownerid, String session, long circleid,
                                                      RequestCallBack<T> callBack) {

        JSONObject jsonObject = new JSONObject();
        jsonObject.put("ownerid",ownerid);
        jsonObject.put("session", session);
        jsonObject.put("circleid", circleid);

        return sendCircleRequest("userExitsCircle",jsonObject,callBack);
    }

    /**
     * 按圈名搜索圈子
     * @param ownerid
     * @param session
     * @param type  圈子类型
     * @param name  圈名
     * @param page  页数
     * @param number  每页数量
     * @param callBack
     * @param <T>
     * @return
     */
    public <T> HttpHandler<T> getCircleByName(long ownerid, String session, String type, String name,
                                                     int page, int number,
                                                     RequestCallBack<T> callBack) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("ownerid",ownerid);
        jsonObject.put("session", session);
        // type is a String in this call, while the other circle calls send it as an int.
        jsonObject.put("type",type);
        jsonObject.put("name",name);
        jsonObject.put("page",page);
        jsonObject.put("number",number);

        return sendCircleRequest("getCircleByName",jsonObject,callBack);
    }

    /**
     * 圈子详情
     * @param ownerid
     * @param session
     * @param circleid  圈子id
     * @param callBack
     * @param <T>
     * @return
     */
    public <T> HttpHandler<T> getCircleDetail(long ownerid, String session, long circleid,
                                                      RequestCallBack<T> callBack) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("ownerid",ownerid);
        jsonObject.put("session", session);
        jsonObject.put("circleid",circleid);

        return sendCircleRequest("getCircleDetail",jsonObject,callBack);
    }

    /**
     * 我创建的圈子
     * @param ownerid
     * @param session
     * @param callBack
     * @param <T>
     * @return
     */
    public <T> HttpHandler<T> getMyCreateCircle(long ownerid, String session,
                                                        RequestCallBack<T> callBack) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("ownerid",ownerid);
        jsonObject.put("session", session);

        return sendCircleRequest("getMyCreateCircle",jsonObject,callBack);
    }

    /**
     * 我加入的圈子
     * @param ownerid
     * @param session
     * @param callBack
     * @param <T>
     * @return
     */
    public <T> HttpHandler<T> getMyJoinCircle(long ownerid, String session,
                                                      RequestCallBack<T> callBack) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("ownerid",ownerid);
        jsonObject.put("session", session);

        return sendCircleRequest("getMyJoinCircle",jsonObject,callBack);
    }

    /**
     * 发现圈子
     * @param ownerid
     * @param session
     * @param page  页数
     * @param type  排序
     * @param number  每页数量
     * @param callBack
     * @param <T>
     * @return
     */
    public <T> HttpHandler<T> getCircleByCreateTime(long ownerid, String session, int page,int type, int number,
                                                            RequestCallBack<T> callBack) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("ownerid",ownerid);
        jsonObject.put("session", session);
        jsonObject.put("page",page);
        jsonObject.put("type",type);
        jsonObject.put("number",number);

        return sendCircleRequest("getCircleByCreateTime",jsonObject,callBack);
    }

    /**
     * 获取圈子用户列表
     * @param ownerid
     * @param session
     * @param circleid  圈子ID
     * @param page  页数
     * @param number  每页数量
     * @param callBack
     * @param <T>
     * @return
     */
    public <T> HttpHandler<T> getCircleUser(long ownerid, String session, long circleid,
                                                    int page, int number,
                                                    RequestCallBack<T> callBack) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("ownerid",ownerid);
        jsonObject.put("session", session);
        jsonObject.put("circleid",circleid);
        jsonObject.put("page",page);
        jsonObject.put("number",number);

        return sendCircleRequest("getCircleUser",jsonObject,callBack);
    }

    /**
     * 圈子公告操作
     * @param ownerid
     * @param session
     * @param circleid  圈子id
     * @param status  公告状态码
     * @param content  公告标题
     * @param explain  公告内容
     * @param callBack
     * @param <T>
     * @return
     */
    public <T> HttpHandler<T> createCircleNotice(long ownerid, String session,Object circleid,int type,int status,
                                                         String content, String explain,
                                                         RequestCallBack<T> callBack) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("ownerid",ownerid);
        jsonObject.put("session", session);
        // circleid is an Object and is put as given. It is serialized as a number or a string
        // depending on what the caller passes.
        jsonObject.put("circleid",circleid);
        // type has no description in the doc comment above. It is sent under the key "type".
        jsonObject.put("type",type);
        jsonObject.put("status",status);
        // content is sent as the notice title and explain as its body, as the parameter doc
        // states.
        jsonObject.put("content",content);
        jsonObject.put("explain",explain);

        return sendCircleRequest("createCircleNotice",jsonObject,callBack);
    }

    /**
     * 设置圈子管理员
     * @param ownerid
     * @param session
     * @param circleid  圈子id
     * @param userid  圈子用户id
     * @param setup  添加或删除
     * @param callBack
     * @param <T>
     * @return
     */
    public <T> HttpHandler<T> setCircleManage(long ownerid, String session, long circleid,
                                                      String userid, int setup,
                                                      RequestCallBack<T> callBack) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("ownerid",ownerid);
        jsonObject.put("session", session);
        jsonObject.put("circleid",circleid);
        jsonObject.put("userid",userid);
        // setup is sent as-is and selects adding or removing a manager.
        jsonObject.put("setup",setup);

        return sendCircleRequest("setCircleManage",jsonObject,callBack);
    }

    /**
     * 删除成员
     * @param ownerid
     * @param session
     * @param circleid  圈子id
     * @param userid  圈子用户id
     * @param callBack
     * @param <T>
     * @return
     */
    public <T> HttpHandler<T> deleteCircleUser(long ownerid, String session, long circleid,
                                                       String userid,
                                                       RequestCallBack<T> callBack) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("ownerid",ownerid);
        jsonObject.put("session", session);
        jsonObject.put("circleid",circleid);
        jsonObject.put("userid",userid);

        return sendCircleRequest("deleteCircleUser",jsonObject,callBack);
    }

    /**
     * 按姓名搜索圈子用户
     * @param ownerid
     * @param session
     * @param circleid  圈子id
     * @param name  姓名
     * @param page  页数
     * @param number  每页数量
     * @param callBack
     * @param <T>
     * @return
     */
    public <T> HttpHandler<T> getCircleUserByName(long ownerid, String session, long circleid,
                                                          String name, int page, int number,
                                                          RequestCallBack<T> callBack) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("ownerid",ownerid);
        jsonObject.put("session", session);
        jsonObject.put("circleid",circleid);
        jsonObject.put("name",name);
        jsonObject.put("page",page);
        jsonObject.put("number",number);

        return sendCircleRequest("getCircleUserByName",jsonObject,callBack);
    }

    /**
     * 获取公告
     * @param ownerid
     * @param session
     * @param noticeid  公告id
     * @param callBack
     * @param <T>
     * @return
     */
    public <T> HttpHandler<T> getCircleNotice(long ownerid, String session, long noticeid,
                                                      RequestCallBack<T> callBack) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("ownerid",ownerid);
        jsonObject.put("session", session);
        jsonObject.put("noticeid",noticeid);

        return sendCircleRequest("getCircleNotice",jsonObject,callBack);
    }

    /**
     * 获取公告列表
     * @param ownerid
     * @param session
     * @param circleid  圈子id
     * @param page  页数
     * @param number  每页数量
     * @param callBack
     * @param <T>
     * @return
     */
    public <T> HttpHandler<T> getCircleNoticeList(long ownerid, String session, long circleid,
                                                          int page, int number,
                                                          RequestCallBack<T> callBack) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("ownerid",ownerid);
        jsonObject.put("session", session);
        jsonObject.put("circleid",circleid);
        jsonObject.put("page",page);
        jsonObject.put("number",number);

        return sendCircleRequest("getCircleNoticeList",jsonObject,callBack);
    }

    /**
     * 评论公告
     * @param ownerid
     * @param session
     * @param noticeid  公告id
     * @param content  评论内容
     * @param callBack
     * @param <T>
     * @return
     */
    public <T> HttpHandler<T> createCircleNoticeComments(long ownerid, String session, long noticeid,
                                                                 String content,
                                                                 RequestCallBack<T> callBack) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("ownerid",ownerid);
        jsonObject.put("session", session);
        jsonObject.put("noticeid",noticeid);
        jsonObject.put("content",content);

        return sendCircleRequest("createCircleNoticeComments",jsonObject,callBack);
    }

    /**
     * 删除公告
     * @param ownerid
     * @param session
     * @param noticeid  公告id
     * @param callBack
     * @param <T>
     * @return
     */
    public <T> HttpHandler<T> delCircleNotice(long ownerid, String session, long noticeid,
                                                      RequestCallBack<T> callBack) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("ownerid",ownerid);
        jsonObject.put("session", session);
        jsonObject.put("noticeid",noticeid);

        return sendCircleRequest("delCircleNotice",jsonObject,callBack);
    }

    /**
     * 创建公告举报
     * @param ownerid
     * @param session
     * @param noticeid  公告id
     * @param type  举报类型
     * @param content  内容
     * @param callBack
     * @param <T>
     * @return
     */
    public <T> HttpHandler<T> createCircleNoticeReport(long ownerid, String session,
                                                               long noticeid, long type, String content,
                                                               RequestCallBack<T> callBack) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("ownerid", ownerid);
        jsonObject.put("session", session);
        jsonObject.put("noticeid",noticeid);
        jsonObject.put("type", type);
        jsonObject.put("content",content);

        return sendCircleRequest("createCircleNoticeReport", jsonObject, callBack);
    }

    /**
     * 组织内部公告列表
     * @param ownerid
     * @param session
     * @param dcode  部门code
     * @param page  页数
     * @param number  每页数量
     * @param callBack
     * @param <T>
     * @return
     */
    public <T> HttpHandler<T> getDeptNoticeList(long ownerid, String session,
                                                        String dcode, int page, int number,
                                                        RequestCallBack<T> callBack) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("ownerid",ownerid);
        jsonObject.put("session", session);
        jsonObject.put("dcode",dcode);
        jsonObject.put("page",page);
        jsonObject.put("number",number);

        // Department notices go through the "dept" path, unlike the circle notice calls.
        return sendDeptRequest("getDeptNoticeList",jsonObject,callBack);
    }

    /**
     * 设置圈子公告点赞，取消点赞
     * @param ownerid
     * @param session
     * @param noticeid  圈子公告id
     * @param check  点赞或取消点赞
     * @param callBack
     * @param <T>
     * @return
     */
    public <T> HttpHandler<T> createCircleNoticePraise(long ownerid, String session,
                                                               long noticeid, int check,
                                                               RequestCallBack<T> callBack) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("ownerid",ownerid);
        jsonObject.put("session", session);
        jsonObject.put("noticeid",noticeid);
        // check selects praise or cancel.
        jsonObject.put("check",check);

        return sendCircleRequest("createCircleNoticePraise",jsonObject,callBack);
    }

    /**
     * 获取云团队公告列表
     * @param ownerid
     * @param session
     * @param page  页数
     * @param number  每页数量
     * @param callBack
     * @param <T>
     * @return
     */
    public <T> HttpHandler<T> getSuperNoticeList(long ownerid, String session,
                                                         int page, int number,
                                                         RequestCallBack<T> callBack) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("ownerid",ownerid);
        jsonObject.put("session", session);
        jsonObject.put("page",page);
        jsonObject.put("number",number);

        // The super notice list goes through the "circle" path.
        return sendCircleRequest("getSuperNoticeList",jsonObject,callBack);
    }

    /**
     * 发现好友推荐
     * @param ownerid
     * @param session
     * @param page
     * @param number
     * @param callBack
     * @param <T>
     * @return
     */
    public <T> HttpHandler<T> recommend(long ownerid, String session,
                                                int page, int number,
                                                RequestCallBack<T> callBack) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("ownerid",ownerid);
        jsonObject.put("session", session);
        jsonObject.put("page",page);
        jsonObject.put("number",number);

        return sendUserRequest("recommend",jsonObject,callBack);
    }

    /**
     * 获得我的公告列表
     * @param ownerid
     * @param session
     * @param page
     * @param number
     * @param callBack
     * @param <T>
     * @return
     */
    public <T> HttpHandler<T> getMyNoticeList(long ownerid, String session,
                                                      int page, int number,
                                                      RequestCallBack<T> callBack) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("ownerid",ownerid);
        jsonObject.put("session", session);
        jsonObject.put("page",page);
        jsonObject.put("number",number);

        return sendCircleRequest("getMyNoticeList",jsonObject,callBack);
    }

    /**
     * 举报活动或用户
     * @param ownerid
     * @param session
     * @param userid 对象id
     * @param type 举报类型
     * @param content 內容
     * @param callBack
     * @param <T>
     * @return
     */
    public <T> HttpHandler<T> sendReport(long ownerid, String session,
                                                      long userid, long type,String content,
                                                      RequestCallBack<T> callBack) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("ownerid",ownerid);
        jsonObject.put("session", session);
        jsonObject.put("userid",userid);
        jsonObject.put("type",type);
        jsonObject.put("content",content);

        return sendUserRequest("sendReport",jsonObject,callBack);
    }

    /**
     * 获取应用
     * @param ownerid
     * @param session
     * @param appId 应用id
     * @param type 应用分类
     * @param version 版本
     * @param callBack
     * @param <T>
     * @return
     */
    public <T> HttpHandler<T> getApp(long ownerid, String session,
                                             int appId, int type,int version,
                                             RequestCallBack<T> callBack) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("ownerid",ownerid);
        jsonObject.put("session", session);
        // The parameter appId is sent under the lowercase key "appid".
        jsonObject.put("appid",appId);
        jsonObject.put("type",type);
        jsonObject.put("version",version);

        return sendUserRequest("getApp",jsonObject,callBack);
    }

    /**
     * 获取最热城市
     * @param ownerid
     * @param session
     * @param callBack
     * @param <T>
     * @return
     */
    public <T> HttpHandler<T> getHotCity(long ownerid, String session,
                                                 RequestCallBack<T> callBack) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("ownerid",ownerid);
        jsonObject.put("session", session);

        return sendUserRequest("getHotCity",jsonObject,callBack);
    }

    /**
     * 广告
     * @param ownerid
     * @param session
     * @param number   数量
     * @param callBack
     * @param <T>
     * @return
     */
    public <T> HttpHandler<T> getActAdvert(long ownerid, String session,int number, RequestCallBack<T> callBack) {

        JSONObject jsonObject = new JSONObject();
        jsonObject.put("ownerid", ownerid);
        jsonObject.put("session", session);
        jsonObject.put("number", number);
        // Activity adverts go through the "activity" path and ask for the given number of entries.
        return sendActvityRequest("getActAdvert", jsonObject, callBack);
    }

    /**
     * 创建投票
     * @param ownerid
     * @param session
     * @param name  投票名称
     * @param depict  投票描述
     * @param privatesettings  私密设置
     * @param theme  投票主题
     * @param endtime  截止时间
     * @param callBack
     * @param <T>
     * @return
     */

    public <T> HttpHandler<T> createVote(long ownerid, String session,String name, String depict,
                                                 int privatesettings, Object theme,String endtime,
                                                 RequestCallBack<T> callBack) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("ownerid",ownerid);
        jsonObject.put("session", session);
        jsonObject.put("name", name );
        jsonObject.put("depict", depict );
        jsonObject.put("privatesettings", privatesettings);
        // theme is put as given and serialized as nested JSON inside "para".
        jsonObject.put("theme", theme);
        // endtime is sent as the caller's string, with no formatting here.
        jsonObject.put("endtime", endtime);

        return sendVoteRequest("createVote",jsonObject,callBack);
    }

    /**
     * 获取投票详情
     * @param ownerid
     * @param session
     * @param voteid  投票ID
     * @param callBack
     * @param <T>
     * @return
     */
    public <T> HttpHandler<T> getVoteDetail(long ownerid, String session,long voteid,RequestCallBack<T> callBack) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("ownerid",ownerid);
        jsonObject.put("session", session);
        jsonObject.put("voteid",voteid);

        // The server method is "getVoteDetail_1", suffix included.
        return sendVoteRequest("getVoteDetail_1",jsonObject,callBack);
    }

    /**
     * 创建投票举报
     * @param ownerid
     * @param session
     * @param voteid 对象id
     * @param type 举报类型
     * @param content 內容
     * @param callBack
     * @param <T>
     * @return
     */
    public <T> HttpHandler<T> createVoteReport(long ownerid, String session,long voteid, long type,String content, RequestCallBack<T> callBack) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("ownerid",ownerid);
        jsonObject.put("session", session);
        jsonObject.put("voteid",voteid);
        jsonObject.put("type",type);
        jsonObject.put("content",content);

        return sendVoteRequest("createVoteReport",jsonObject,callBack);
    }

    /**
     * 投票
     * @param ownerid
     * @param session
     * @param voteid  投票ID
     * @param jsonObject  投票集合
     * @param callBack
     * @param <T>
     * @return
     */
    public <T> HttpHandler<T> userVote(long ownerid, String session,long voteid,JSONObject jsonObject,RequestCallBack<T> callBack) {

        // These keys are written into the caller's object, which is then sent as the request body.
        // The caller's object keeps them afterwards. Any existing voteid, ownerid or session
        // values are overwritten.
        jsonObject.put("voteid", voteid);
        jsonObject.put("ownerid",ownerid);
        jsonObject.put("session", session);

        // The server method name has the "_1" suffix exactly as written. The Java method name does
        // not.
        return sendVoteRequest("userVote_1",jsonObject,callBack);
    }

    /**
     *  控制台投票点赞
     * @param ownerid
     * @param session
     * @param voteid 投票ID
     * @param flag 点赞或取消
     * @param callBack
     * @param <T>
     * @return
     */
    public <T> HttpHandler<T> consoleVotePraise(long ownerid, String session,long voteid,int flag, RequestCallBack<T> callBack) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("voteid",voteid);
        jsonObject.put("ownerid",ownerid);
        jsonObject.put("session", session);
        // flag selects praise or cancel.
        jsonObject.put("flag",flag);

        return sendVoteRequest("consoleVotePraise",jsonObject,callBack);
    }

    /**
     *  投票退出
     * @param ownerid
     * @param session
     * @param voteid 投票ID
     * @param callBack
     * @param <T>
     * @return
     */
    public <T> HttpHandler<T> userExitVote(long ownerid, String session,long voteid, RequestCallBack<T> callBack) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("voteid",voteid);
        jsonObject.put("ownerid",ownerid);
        jsonObject.put("session", session);

        return sendVoteRequest("userExitVote",jsonObject,callBack);
    }

    /**
     *  删除,结束投票
     * @param ownerid
     * @param session
     * @param voteid 投票ID
     * @param callBack
     * @param <T>
     * @return
     */
    public <T> HttpHandler<T> delVote(long ownerid, String session,long voteid, RequestCallBack<T> callBack) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("voteid",voteid);
        jsonObject.put("ownerid",ownerid);
        jsonObject.put("session", session);

        return sendVoteRequest("delVote",jsonObject,callBack);
    }

    /**
     *  创建评论
     * @param ownerid
     * @param session
     * @param voteid 投票ID
     * @param content 评论内容
     * @param callBack
     * @param <T>
     * @return
     */
    public <T> HttpHandler<T> createVoteComm(long ownerid, String session,long voteid,String content, RequestCallBack<T> callBack) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("ownerid",ownerid);
        jsonObject.put("session", session);
        jsonObject.put("voteid",voteid);
        jsonObject.put("content",content);

        return sendVoteRequest("createVoteComm",jsonObject,callBack);
    }

    /**
     *  获取评论列表
     * @param ownerid
     * @param session
     * @param voteid 投票ID
     * @param page  页数
     * @param number  每页数据
     * @param callBack
     * @param <T>
     * @return
     */
    public <T> HttpHandler<T> getVoteCommList(long ownerid, String session,long voteid,int page,int number, RequestCallBack<T> callBack) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("ownerid",ownerid);
        jsonObject.put("session", session);
        jsonObject.put("voteid",voteid);
        jsonObject.put("page",page);
        jsonObject.put("number",number);

        return sendVoteRequest("getVoteCommList",jsonObject,callBack);
    }


    /**
     *  获取投票用户列表
     * @param ownerid
     * @param session
     * @param voteid 投票ID
     * @param themeid  题目ID
     * @param optionid  选项ID
     * @param type
     * @param page
     * @param number
     * @param callBack
     * @param <T>
     * @return
     */
    public <T> HttpHandler<T> getVoteUserList(long ownerid, String session,long voteid,int themeid,int optionid,
                                              int type,int page,int number, RequestCallBack<T> callBack) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("ownerid",ownerid);
        jsonObject.put("session", session);
        jsonObject.put("voteid",voteid);
        jsonObject.put("themeid",themeid);
        jsonObject.put("optionid",optionid);
        jsonObject.put("type",type);
        jsonObject.put("page",page);
        jsonObject.put("number",number);

        return sendVoteRequest("getVoteUserList",jsonObject,callBack);
    }

    public <T> HttpHandler<T> getAdvert(long ownerid, String session,int number, RequestCallBack<T> callBack) {

        JSONObject jsonObject = new JSONObject();
        jsonObject.put("ownerid",ownerid);
        jsonObject.put("session", session);
        jsonObject.put("number",number);
        // The general advert list also goes through the "activity" path, with only ownerid,
        // session and number.
        return sendActvityRequest("getAdvert", jsonObject, callBack);
    }

    /**
     * 导出活动
     * @param ownerid
     * @param session
     * @param actid 活动id
     * @param email 邮箱
     * @return
     */
    public <T> HttpHandler<T> sendExport(long ownerid, String session,long actid,String email,RequestCallBack<T> callBack) {

        JSONObject jsonObject = new JSONObject();
        jsonObject.put("ownerid",ownerid);
        jsonObject.put("session", session);
        jsonObject.put("actid", actid);
        jsonObject.put("email",email);

        // The server method is "export", not sendExport.
        return sendActvityRequest("export", jsonObject, callBack);
    }

    /**
     * 获取 ownerid 列表
     * @param ownerid
     * @param session
     * @param callBack
     * @param <T>
     * @return
     */
    public <T> HttpHandler<T> getOwneridList(long ownerid, String session, RequestCallBack<T> callBack) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("ownerid",ownerid);
        jsonObject.put("session", session);
        // Only ownerid and session are sent.
        return sendUserRequest("getOwneridList",jsonObject,callBack);
    }

    /**
     * 关联账号
     * @param ownerid
     * @param session
     * @param uid 第三方id
     * @param callBack
     * @param <T>
     * @return
     */
    public <T> HttpHandler<T> relationAccount(long ownerid, String session, String uid, RequestCallBack<T> callBack) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("ownerid",ownerid);
        jsonObject.put("session", session);
        // uid is the third-party id to link.
        jsonObject.put("uid",uid);
        return sendUserRequest("relationAccount",jsonObject,callBack);
    }

    /**
     * 取消账号关联
     * @param ownerid
     * @param session
     * @param uid 第三方id
     * @param callBack
     * @param <T>
     * @return
     */
    public <T> HttpHandler<T> cancelRelationAccount(long ownerid, String session, String uid, RequestCallBack<T> callBack) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("ownerid",ownerid);
        jsonObject.put("session", session);
        // uid is the third-party id to unlink.
        jsonObject.put("uid",uid);
        return sendUserRequest("cancelRelationAccount",jsonObject,callBack);
    }
}
