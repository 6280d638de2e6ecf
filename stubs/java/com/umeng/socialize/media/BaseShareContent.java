/*
 * Stand-in for the UMeng social SDK (sharing and third-party sign-in; not served by any registry):
 * the content shared to one platform. Nothing is sent anywhere, so only the platform is kept.
 */
package com.umeng.socialize.media;

import com.umeng.socialize.bean.SHARE_MEDIA;

public abstract class BaseShareContent implements UMediaObject {
	private final SHARE_MEDIA mTargetPlatform;

	protected BaseShareContent(SHARE_MEDIA targetPlatform) {
		mTargetPlatform = targetPlatform;
	}

	public SHARE_MEDIA getTargetPlatform() {
		return mTargetPlatform;
	}

	public void setShareContent(String shareContent) {
	}

	public void setTitle(String title) {
	}

	public void setTargetUrl(String targetUrl) {
	}

	public void setShareImage(UMImage image) {
	}

	public void setShareMedia(UMImage image) {
	}
}
