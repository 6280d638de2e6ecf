/*
 * Stand-in for the UMeng social SDK (sharing and third-party sign-in; not served by any registry):
 * a platform's single sign-on, registered under the request code of the client activity it would
 * start.
 */
package com.umeng.socialize.sso;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.umeng.socialize.bean.SocializeConfig;

public abstract class UMSsoHandler {
	private final Context mContext;
	private final String mClientPackage;
	private final int mRequestCode;

	protected UMSsoHandler(Context context, String clientPackage, int requestCode) {
		mContext = context;
		mClientPackage = clientPackage;
		mRequestCode = requestCode;
	}

	public int getRequestCode() {
		return mRequestCode;
	}

	public void addToSocialSDK() {
		SocializeConfig.getSocializeConfig().setSsoHandler(this);
	}

	/** Whether the platform's app is installed on this device. */
	public boolean isClientInstalled() {
		if (mContext == null) {
			return false;
		}
		try {
			mContext.getPackageManager().getPackageInfo(mClientPackage, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/** The client activity's reply; no client is started here, so there is none to take. */
	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
