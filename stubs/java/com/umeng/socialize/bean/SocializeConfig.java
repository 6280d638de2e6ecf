/*
 * Stand-in for the UMeng social SDK (sharing and third-party sign-in; not served by any registry):
 * the SSO handlers, one for each activity request code (the WeChat handler has 10086), shared by
 * the whole app.
 */
package com.umeng.socialize.bean;

import com.umeng.socialize.sso.UMSsoHandler;

import java.util.HashMap;
import java.util.Map;

public class SocializeConfig {
	private static final SocializeConfig sConfig = new SocializeConfig();

	private final Map<Integer, UMSsoHandler> mSsoHandlers = new HashMap<Integer, UMSsoHandler>();

	private SocializeConfig() {
	}

	public static SocializeConfig getSocializeConfig() {
		return sConfig;
	}

	/** Takes platforms off the SDK's own share board, which this app does not show. */
	public void removePlatform(SHARE_MEDIA... platforms) {
	}

	public void setSsoHandler(UMSsoHandler handler) {
		mSsoHandlers.put(handler.getRequestCode(), handler);
	}

	public UMSsoHandler getSsoHandler(int requestCode) {
		return mSsoHandlers.get(requestCode);
	}
}
