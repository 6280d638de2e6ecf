/*
 * Stand-in for the UMeng social SDK (sharing and third-party sign-in; not served by any registry):
 * WeChat sign-on and sharing, under request code 10086; the friends and the circle handler share
 * that code.
 */
package com.umeng.socialize.weixin.controller;

import android.content.Context;

import com.umeng.socialize.sso.UMSsoHandler;

public class UMWXHandler extends UMSsoHandler {

	public UMWXHandler(Context context, String appId, String appSecret) {
		super(context, "com.tencent.mm", 10086);
	}

	public void setToCircle(boolean toCircle) {
	}

	public void setRefreshTokenAvailable(boolean available) {
	}
}
