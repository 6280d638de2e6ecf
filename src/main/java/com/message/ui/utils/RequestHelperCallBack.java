/*
 * Wraps another RequestCallBack and forwards each event to it, checking for a null target on every
 * call. onSuccess inspects the response body before forwarding. It tries to parse the body as
 * JsonStatus and sends a status of "403" to the application's session-failure handler instead of
 * the wrapped callback. A status other than "1" is replaced by a re-serialized JsonStatus, and
 * anything else is forwarded as received. onFailure logs the error, forwards it, and then shows a
 * toast. setBaseCallBack can swap the target at any time.
 */
package com.message.ui.utils;

import android.text.TextUtils;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.pelnodor.BaseApplication;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.util.LogUtils;
import com.message.ui.models.JsonStatus;

import org.apache.http.conn.ConnectTimeoutException;

public class RequestHelperCallBack<T> extends RequestCallBack<T> {
    private RequestCallBack<T> baseCallBack;

    public RequestCallBack<T> getBaseCallBack() {
        return baseCallBack;
    }

    public void setBaseCallBack(RequestCallBack<T> baseCallBack) {
        this.baseCallBack = baseCallBack;
    }

    public RequestHelperCallBack(RequestCallBack<T> baseCallBack) {
        this.baseCallBack = baseCallBack;
    }

    /**
     * Tags are stored on the wrapped callback, so with a null target getUserTag returns null and
     * setUserTag has no effect.
     */
    @Override
    public Object getUserTag() {
        return baseCallBack == null ? null : baseCallBack.getUserTag();
    }

    @Override
    public void setUserTag(Object userTag) {
        if (baseCallBack != null)
            baseCallBack.setUserTag(userTag);
    }

    @Override
    public void onStart() {
        if (baseCallBack != null)
            baseCallBack.onStart();
    }

    @Override
    public void onCancelled() {
        if (baseCallBack != null)
            baseCallBack.onCancelled();
    }

    @Override
    public void onLoading(long total, long current, boolean isUploading) {
        if (baseCallBack != null)
            baseCallBack.onLoading(total, current, isUploading);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onSuccess(ResponseInfo<T> responseInfo) {
        if (responseInfo != null && !TextUtils.isEmpty(responseInfo.result.toString())) {

            JsonStatus status;
            try {
                // A body that isn't JSON, or doesn't fit JsonStatus, yields null here and is
                // forwarded untouched below.
                status = JSON.parseObject(responseInfo.result.toString(), JsonStatus.class);
            } catch (RuntimeException e) {
                status = null;
            }
            // On "403" the wrapped callback receives no onSuccess call at all. A status of "1"
            // skips both branches and is forwarded as received.
            if (status != null && status.getStatus().equals("403")) {// 登录失效
                BaseApplication.getInstance().handleSessionFailed();
            } else if (status != null && !status.getStatus().equals("1")) { //后台返回失败数据
                if (baseCallBack != null) {
                    // 防止后台传的data不是解析的类型报错，重新构造JsonStatus输出
                    LogUtils.d("\u9632\u6b62\u540e\u53f0\u4f20\u7684data\u4e0d\u662f\u89e3\u6790\u7684\u7c7b\u578b\u62a5\u9519\uff0c\u91cd\u65b0\u6784\u9020JsonStatus\u8f93\u51fa," +
                            "\u540e\u53f0\u8fd4\u56de\u5931\u8d25\u6570\u636e : \n" + responseInfo.result.toString());
                    // The unchecked cast stores the JSON String as T; because of erasure, no type
                    // check happens on this line.
                    baseCallBack.onSuccess(new ResponseInfo<T>(null, (T) JSON.toJSONString(status), false));
                }
            } else if (baseCallBack != null)
                baseCallBack.onSuccess(responseInfo);
        } else if (baseCallBack != null)
            baseCallBack.onSuccess(responseInfo);
    }

    @Override
    public void onFailure(HttpException error, String msg) {
        if (baseCallBack != null) {
            LogUtils.e("ExceptionCode : " + error.getExceptionCode() + ";Exception : " + msg);
            baseCallBack.onFailure(error, msg);
            // The toast is shown only when there is a wrapped callback, and only after forwarding.
            // A ConnectTimeoutException cause selects one message, and any other cause selects a
            // different one.
            if (error.getCause() instanceof ConnectTimeoutException)
                Toast.makeText(BaseApplication.getInstance(), "\u7f51\u7edc\u8fde\u63a5\u8d85\u65f6\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\u8bbe\u7f6e\uff01", Toast.LENGTH_SHORT).show();
            else
                Toast.makeText(BaseApplication.getInstance(), "\u7f51\u7edc\u9519\u8bef\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\u8bbe\u7f6e\uff01", Toast.LENGTH_SHORT).show();
        }
    }
}
