/*
 * Stand-in for the UMeng social SDK (sharing and third-party sign-in; not served by any registry):
 * content shared to SINA.
 */
package com.umeng.socialize.media;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class SinaShareContent extends BaseShareContent {

	public SinaShareContent() {
		super(SHARE_MEDIA.SINA);
	}
}
