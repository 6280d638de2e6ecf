/*
 * Holds a redirect flag and a RedirectCallBack that can be set through the constructor or the
 * setter. Redirect and LoadImage have empty bodies, so nothing in this class reads the flag or
 * invokes the callback.
 */
package com.message.ui.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import java.util.HashMap;
import java.util.List;

public class NotificationMsgUtil {

    /**
     * Public and only ever read or set by other code.
     */
    public boolean isRedirect = false;

    public interface RedirectCallBack {
        public void CallBack();
    }

    public RedirectCallBack redirectCallBack;


    public NotificationMsgUtil() {
    }

    public NotificationMsgUtil(RedirectCallBack redirectCallBack) {
        this.redirectCallBack = redirectCallBack;
    }

    public void SetRedirectCallBack(RedirectCallBack redirectCallBack) {
        this.redirectCallBack = redirectCallBack;
    }

    public void Redirect(Context context, String title, String type) {

    }

    public void LoadImage(Context context, String title, String type, ImageView image, HashMap<String, Drawable> headImageMapView, HashMap<String, List<ImageView>> headImageViewListMap) {
    }

}
