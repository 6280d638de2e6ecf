/*
 * Stand-in for the UMeng social SDK (sharing and third-party sign-in; not served by any registry):
 * QZone sign-on.
 */
package com.umeng.socialize.sso;

import android.app.Activity;

public class QZoneSsoHandler extends UMSsoHandler {

	public QZoneSsoHandler(Activity activity, String appId, String appKey) {
		super(activity, "com.tencent.mobileqq", 5652);
	}
}
