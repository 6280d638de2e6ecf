package com.message.service;

/**
 * What ConnectKMsgObject.connectToServer needs: the app's key, code and id (checked by the relay
 * before any login), the user last logged in, and the notification settings (kept for the
 * service; ImecService posts its notifications from the app's own preferences).
 */
public class KMsgSetting {

	private final String appKey;

	private final int appCode;

	private final int appId;

	private String loginKid;

	private String loginAuth;

	private boolean needAuthUser;

	private int notifyFlags;

	private int notifyDefaults;

	private int notifyIcon;

	private String notifyText;

	private String notifyRingtone;

	public KMsgSetting(String appKey, int appCode, int appId) {
		this.appKey = appKey;
		this.appCode = appCode;
		this.appId = appId;
	}

	public String getAppKey() {
		return appKey;
	}

	public int getAppCode() {
		return appCode;
	}

	public int getAppId() {
		return appId;
	}

	public void setLoginUser(String kid, String auth) {
		this.loginKid = kid;
		this.loginAuth = auth;
	}

	/**
	 * When set, a login that succeeds is also reported as AuthEnd.
	 */
	public void setNeedAuthUser(boolean needAuthUser) {
		this.needAuthUser = needAuthUser;
	}

	public boolean isNeedAuthUser() {
		return needAuthUser;
	}

	public void setNotifySetting(int flags, int defaults, int smallIcon, String text, String ringtone) {
		this.notifyFlags = flags;
		this.notifyDefaults = defaults;
		this.notifyIcon = smallIcon;
		this.notifyText = text;
		this.notifyRingtone = ringtone;
	}
}
