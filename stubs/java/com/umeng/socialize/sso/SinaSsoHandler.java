/*
 * Stand-in for the UMeng social SDK (sharing and third-party sign-in; not served by any registry):
 * Sina Weibo sign-on.
 */
package com.umeng.socialize.sso;

public class SinaSsoHandler extends UMSsoHandler {

	public SinaSsoHandler() {
		super(null, "com.sina.weibo", 5650);
	}
}
