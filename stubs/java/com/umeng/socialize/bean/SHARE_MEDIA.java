/*
 * Stand-in for the UMeng social SDK (sharing and third-party sign-in; not served by any registry):
 * the platforms.
 */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
	QQ, QZONE, SINA, TENCENT, WEIXIN, WEIXIN_CIRCLE
}
