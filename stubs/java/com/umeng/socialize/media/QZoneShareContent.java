/*
 * Stand-in for the UMeng social SDK (sharing and third-party sign-in; not served by any registry):
 * content shared to QZONE.
 */
package com.umeng.socialize.media;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class QZoneShareContent extends BaseShareContent {

	public QZoneShareContent() {
		super(SHARE_MEDIA.QZONE);
	}
}
