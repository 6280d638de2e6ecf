/*
 * Stand-in for the UMeng social SDK (sharing and third-party sign-in; not served by any registry):
 * content shared to QQ.
 */
package com.umeng.socialize.media;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class QQShareContent extends BaseShareContent {

	public QQShareContent() {
		super(SHARE_MEDIA.QQ);
	}
}
