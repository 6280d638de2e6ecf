/*
 * Stand-in for the UMeng social SDK (sharing and third-party sign-in; not served by any registry).
 * No platform client or network is at hand, so sign-in (doOauthVerify) reports an error,
 * getPlatformInfo and directShare report failure, unless a test has scripted the result with
 * setOauthResult or setShareResult; initEntity and deleteOauth report 200. Callbacks run at once
 * on the caller's thread: onStart, then the result.
 */
package com.umeng.socialize.controller;

import android.content.Context;
import android.os.Bundle;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.media.BaseShareContent;
import com.umeng.socialize.media.UMediaObject;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

public class UMSocialService {
	private static final int FAILED = -1;

	private static Bundle sOauthValue;
	private static Map<String, Object> sPlatformInfo;
	private static int sShareStatus = FAILED;

	private final SocializeEntity mEntity = new SocializeEntity();
	private final Map<SHARE_MEDIA, UMediaObject> mShareMedia =
			new EnumMap<SHARE_MEDIA, UMediaObject>(SHARE_MEDIA.class);

	UMSocialService() {
	}

	/**
	 * Scripts the sign-in: oauthValue (uid, access_token, unionid, ...) is what doOauthVerify
	 * completes with and platformInfo what getPlatformInfo completes with (status 200). Null puts
	 * back the failure.
	 */
	public static void setOauthResult(Bundle oauthValue, Map<String, Object> platformInfo) {
		sOauthValue = oauthValue;
		sPlatformInfo = platformInfo;
	}

	/** Scripts the status that directShare reports for a platform that has content (200: shared). */
	public static void setShareResult(int status) {
		sShareStatus = status;
	}

	public SocializeConfig getConfig() {
		return SocializeConfig.getSocializeConfig();
	}

	public SocializeEntity getEntity() {
		return mEntity;
	}

	/** Keeps the content for the platform it is made for; the last one set is shared. */
	public void setShareMedia(UMediaObject media) {
		mShareMedia.put(((BaseShareContent) media).getTargetPlatform(), media);
	}

	public void initEntity(Context context, SocializeListeners.SocializeClientListener listener) {
		listener.onStart();
		mEntity.mInitialized = true;
		listener.onComplete(200, mEntity);
	}

	public void deleteOauth(Context context, SHARE_MEDIA platform,
			SocializeListeners.SocializeClientListener listener) {
		listener.onStart();
		listener.onComplete(200, mEntity);
	}

	public void doOauthVerify(Context context, SHARE_MEDIA platform,
			SocializeListeners.UMAuthListener listener) {
		listener.onStart(platform);
		if (sOauthValue == null) {
			listener.onError(new SocializeException("没有可用的" + platform + "授权客户端"), platform);
		} else {
			listener.onComplete(new Bundle(sOauthValue), platform);
		}
	}

	public void getPlatformInfo(Context context, SHARE_MEDIA platform,
			SocializeListeners.UMDataListener listener) {
		listener.onStart();
		if (sPlatformInfo == null) {
			listener.onComplete(FAILED, null);
		} else {
			listener.onComplete(200, new HashMap<String, Object>(sPlatformInfo));
		}
	}

	public void directShare(Context context, SHARE_MEDIA platform,
			SocializeListeners.SnsPostListener listener) {
		listener.onStart();
		listener.onComplete(platform, mShareMedia.containsKey(platform) ? sShareStatus : FAILED, mEntity);
	}
}
