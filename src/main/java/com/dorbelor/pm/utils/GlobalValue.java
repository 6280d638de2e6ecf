/*
 * Holds app-wide constants: volunteer state codes, broadcast action strings, head-image size, and
 * file paths built under external storage. It also keeps two public static mutable fields shared
 * across the app. The nested HttpValue builds server URLs from a config entry. All path and URL
 * strings are computed once, when their class is first loaded.
 */
package com.dorbelor.pm.utils;

import com.message.ui.utils.ConfigUtils;
import android.os.Environment;

import com.dorbelor.pm.http.reqbean.RqRegistVtinfo;

public class GlobalValue {
	/*
	 * 义工状态 0：注册；1：资料审核中；2：个人资料完善成功；-1、-3：资料未完善；-2：黑名单
	 */
	public static final int STATE_INFO_INCOMPLETE = -1;
	public static final int STATE_INFO_INCOMPLETE_2 = -3;
	public static final int STATE_REGIST = 0;
	public static final int STATE_AUDIT = 1;
	public static final int STATE_SUCCESS = 2;
	public static final int STATE_BLACKLIST = -2;
	public static final String MY_PKG_NAME = "com.dorbelor.pm";
	public static final String APP_DIR = "/volunteer";
	public static final String HEAD_IMAGE_PATH_NAME = "head_icon.png";
	public static final String HEAD_IMAGE_NEW_PATH_NAME = "head_icon_new.png";
	public static final String ACTION_BROADCAST_ACT_IMAGE = "action.volunteer.action.image";
	public static final String ACTION_BROADCAST_UPDATA_HEADIMG = "action.volunteer.updata.headimg";
	public static final String ACTION_BROADCAST_UPDATA_HEADIMG_REPAIR = "action.volunteer.updata.headimg.repair";
	public static final String ACTION_BROADCAST_UPDATA_SETTING_HEADIMG = "action.volunteer.action.updata.setting.headimg";
	public static final int HEAD_IMG_W = 320;
	public static final int HEAD_IMG_H = 320;
	/**
	 * This is read from Environment once, at class load, and the three image paths below are
	 * concatenated from it, so a later change of external storage is not reflected.
	 */
	public static final String SDCARD = Environment.getExternalStorageDirectory().getPath();
	public static final String HEAD_IMAGE_PATH_DIR = SDCARD + APP_DIR + "/image";
	public static final String HEAD_IMAGE_PATH = HEAD_IMAGE_PATH_DIR + "/" + HEAD_IMAGE_PATH_NAME;
	public static final String HEAD_IMAGE_NEW_PATH = HEAD_IMAGE_PATH_DIR + "/" + HEAD_IMAGE_NEW_PATH_NAME;
	/*
	 * 黑名单标记
	 */
	public static boolean sIsBlacklist = false;
	/**
	 * A single shared instance per process; since the field is public, static and non-final, any
	 * code can change its contents or replace it.
	 */
	public static RqRegistVtinfo sRegistVtinfo = new RqRegistVtinfo();

	public static final class HttpValue {
		/**
		 * This is read from ConfigUtils under the "Volunteer_Server" key when HttpValue is first
		 * touched, and URL and ImagePath are prefixed with it.
		 */
		public static final String IP = ConfigUtils.getValue("Volunteer_Server");
		/**
		 * Callers append the function id after "funid=" to address a specific endpoint.
		 */
		public static final String URL = IP + "/volunteer/dynamic/common?funid=";
		public static final String ImagePath = IP + "/volunteer/upload/";
		public static final int PV = 2;
	}
}
