/*
 * Keeps process-wide session state for a messaging client and connects the location, storage and
 * connection pieces. onCreate starts a one-shot location fix and fills the static preferences
 * field that the location listener and account getters read. It also builds the connection
 * settings, attaches the forced-offline and connect listeners, and registers a broadcast receiver
 * that triggers reLogin. MyConnectListener.LoginEnd stores the session key, user id, kid and ruid
 * and then broadcasts. reLogin either reconnects or re-verifies, and a pending re-login finishes
 * in KMsgStateChange. Forced offline and logout reset the cached user fields, and forced offline
 * also closes the per-user database so it can be reopened under another user id.
 */
package com.pelnodor;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.TextUtils;

import cn.joysim.kmsg.data.KID;
import cn.joysim.kmsg.utils.ZLog;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.joysim.kmsgpublic.R;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.util.LogUtils;
import com.message.data.BaseMessage;
import com.message.kmsg.ConnectKMsgObject;
import com.message.net.ConnectListener;
import com.message.net.ForcedOfflineListener;
import com.message.service.KMsgSetting;
import com.message.storage.ChatMessageStorage;
import com.message.ui.SystemChat;
import com.message.ui.activity.MainActivity;
import com.message.ui.models.Group;
import com.message.ui.models.NewUserInfo;
import com.message.ui.models.NewUserSimpleInfo;
import com.message.ui.models.OauthPlatformInfo;
import com.message.ui.models.SearchRecord;
import com.message.ui.utils.ActivityStackUtils;
import com.message.ui.utils.AppUtils;
import com.message.ui.utils.ConfigUtils;
import com.message.ui.utils.EncryptUtil;
import com.message.ui.utils.ImageLoaderHelper;
import com.message.ui.utils.KidGetUserInfoUtil;
import com.message.ui.utils.PreferencesUtils;
import com.message.ui.utils.UMengSahreUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

/**
 * When the platform creates this Application, onCreate stores it in the static instance field,
 * which the static database getters use as their Context.
 */
public class BaseApplication extends Application {
	// 百度定位的ak
	public static final String locationClientAK = "YOUR_BAIDU_LOCATION_AK";

	/**
	 * Stays null until InitLocation runs, which is why the start and stop methods check it first.
	 */
	public LocationClient mLocationClient = null;

	/**
	 * Created with the object itself, so InitLocation always has a listener to register.
	 */
	public MyLocationListenner myListener = new MyLocationListenner();

	/**
	 * One options object is shared: StartLocationOnce sets the scan span to -1, the listener
	 * raises it to 60000 ms after an accepted periodic fix, and getLocationClientOption returns
	 * this same object.
	 */
	private LocationClientOption option;

	private static BaseApplication instance = null;

	private boolean isOnceLogin = false;

	private List<BaseMessage> messageForward = new ArrayList<BaseMessage>();// 消息转发传递的内容

	/**
	 * Cached copy of the "userinfo_account" preference; an empty string means not loaded yet, so
	 * the getter reads the preference again.
	 */
	private String mUserinfoAccount = "";

	private String sessionKey = "";

	/**
	 * -1 means not fetched; getCommunicationId then asks the connection for the value.
	 */
	private long communicationId = -1L;

	/**
	 * Static and -1 until loaded from "userinfo_id"; it also names the per-user database file, so
	 * it must be right before the first getDataBaseUtils call.
	 */
	private static long userId = -1L;

	/**
	 * Filled by getSharedPreferences during onCreate; static readers such as getUserId_2
	 * dereference it directly, so they depend on onCreate having run.
	 */
	private static SharedPreferences sharedPreferences;

	/**
	 * Per-user database handle, cached until closeDataBase nulls it so that the next access opens
	 * the file for the current user id.
	 */
	private static DbUtils dataBaseUtils;

	/**
	 * Database named "app.db", independent of the logged-in user; logout clears its
	 * OauthPlatformInfo rows.
	 */
	private static DbUtils appDataBaseUtils;

	private NewUserInfo newUserInfo;

	private KMsgSetting kMsgSetting;

	private ConnectKMsgObject mConnectKMsgObject;

	private ForcedOfflineListener forcedOfflineListener;

	private ConnectListener connectListener;

	private ChatMessageStorage chatMessageStorage;

	private ZLog zlog;

	/**
	 * Set from LoginEnd; getRequestDataChannelKid uses it only when it is positive.
	 */
	private long ruid;

	/**
	 * Empty or null makes getUserKid and reLogin look the kid up again.
	 */
	private String userKid;

	CheckLoginReceiver checkLoginReceiver;

	/**
	 * Returns the object that onCreate stored, so callers rely on the application having been
	 * created first.
	 */
	public static synchronized BaseApplication getInstance() {
		if (null == instance) {
			instance = new BaseApplication();
		}
		return instance;
	}

	/**
	 * Empty means not loaded yet; getHttpPostAPI reads it from ConfigUtils on demand.
	 */
	private String Http_Server_API = "";

	private boolean isConnected = false;

	/**
	 * Static values copied from the "nhvaid" and "dcode" fields of a successful login response.
	 */
	private static String nhvaid;

	private static String dcode;

	public static String headPicUrl;

	public static String getNhvaid() {
		return nhvaid;
	}

	public static void setNhvaid(String nhvaid) {
		BaseApplication.nhvaid = nhvaid;
	}

	public static String getDcode() {
		return dcode;
	}

	public static void setDcode(String dcode) {
		BaseApplication.dcode = dcode;
	}

	public static String getHeadPicUrl() {
		return headPicUrl;
	}

	public static void setHeadPicUrl(String sHeadPicUrl) {
		headPicUrl = sHeadPicUrl;
	}

	/**
	 * Returns false unconditionally in this class.
	 */
	public boolean isVisitor() {// 返回游客状态
		return false;
	}

	public boolean isConnected() {
		return isConnected;
	}

	public void setConnected(boolean isConnected) {
		this.isConnected = isConnected;
	}

	public boolean isOnceLogin() {
		return isOnceLogin;
	}

	public void setOnceLogin(boolean isOnceLogin) {
		this.isOnceLogin = isOnceLogin;
	}

	public BaseApplication() {
		super();
	}

	/**
	 * Order matters: InitLocation must come before StartLocationOnce, which uses option and
	 * mLocationClient. getSharedPreferences must fill the static field before the account, user id
	 * and location writes read it. kMsgSetting must exist before setNotifySetting uses it.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		LogUtils.i("onCreate");
		InitLocation();
		StartLocationOnce();
		instance = this;
		// Called only for its side effect of filling the static sharedPreferences; the return
		// value is ignored.
		getSharedPreferences();
		// 初始化引擎管理者
		initEngineManager(this);
		zlog = ZLog.getDefaultLog(this);
		zlog.writeLog("BaseApplication", " BaseApplication onCreate");
		kMsgSetting = getKMsgSetting();
		mConnectKMsgObject = getConnectKMsgObject();
		ImageLoaderHelper.initImageLoaderConfiguration(getApplicationContext());
		initClassPathManager();

		// The receiver reacts only to the custom "CheckLoginReceiver" action and then calls
		// reLogin.
		checkLoginReceiver = new CheckLoginReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("CheckLoginReceiver");
		registerReceiver(checkLoginReceiver, intentFilter);

		// Turns off LogUtils info, debug and error output from this point on; log calls made
		// earlier in onCreate ran under the previous flag values.
		LogUtils.allowI = false;
		LogUtils.allowD = false;
		LogUtils.allowE = false;
	}

	private class CheckLoginReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("CheckLoginReceiver".equals(intent.getAction())) {
				reLogin();
			}
		}
	}

	/**
	 * account, password and isReLogin are kept as fields because KMsgStateChange reads them later
	 * to finish a re-login after the connection reaches state 4.
	 */
	String account;

	String password;

	boolean isReLogin = false;

	/**
	 * Does nothing while a connection exists and its user cache is usable. Otherwise it loads the
	 * saved account, decrypts the stored password for it, points the connection at the service
	 * class name and refreshes the notification settings. It then connects or logs in depending on
	 * whether the service is running and on the current connection state.
	 */
	public void reLogin() {
		LogUtils.d("reLogin-------------------");
		if (mConnectKMsgObject == null || !mConnectKMsgObject.userCacheCanUse()) {
			LogUtils.d("reLogin-------------------start");
			isReLogin = true;
			account = BaseApplication.getInstance().getUserInfoAccount();
			password = EncryptUtil.decryptCrypto(getApplicationContext(),
					account);
			// May create the connection object and attach both listeners if none exists yet.
			ConnectKMsgObject connectKMsgObject = getConnectKMsgObject();
			String nameString = ClassPathManager.getInstance().getImecService()
					.getName();
			ConnectKMsgObject.setKmsgService(nameString);

			KID verifyKid = BaseApplication.getInstance()
					.getLoginDataChannelKid();
			BaseApplication.getInstance().setNotifySetting();
			String serviceName = ClassPathManager.getInstance().getImecService()
					.getName();
			boolean isRunning = new AppUtils().isServiceRunning(
					getApplicationContext(), serviceName);
			// status is only logged; the branches below query GetKMsgCurrentState again.
			int status = connectKMsgObject.GetKMsgCurrentState();
			LogUtils.i("LoginServer-----status=" + status);
			// Recovers the kid stored for this account when none is cached and registers it as the
			// login user in the settings.
			if (TextUtils.isEmpty(userKid)) {
				userKid = connectKMsgObject.getStoreKid(account);
				if (userKid != null) {
					KID myKid = new KID(userKid);
					BaseApplication.getInstance().getkMsgSetting()
							.setLoginUser(myKid.toString(), null);
				}
			}

			// If the service is not running or the state is 2, it requests user auth and
			// reconnects, leaving isReLogin true so that state 4 in KMsgStateChange completes the
			// login. With the service running, state 4 logs in directly, state 5 is left alone,
			// and any other state calls VerifyApp.
			if (!isRunning
					|| connectKMsgObject.GetKMsgCurrentState() == 2) {
				getInstance().getkMsgSetting().setNeedAuthUser(true);
				connectKMsgObject.connectToServer(getInstance()
						.getkMsgSetting());
				LogUtils.i("reLogin.connectKMsgObject="
						+ connectKMsgObject.hashCode());
			} else {
				if (connectKMsgObject.GetKMsgCurrentState() != 5) {
					if (connectKMsgObject.GetKMsgCurrentState() != 4) {
						connectKMsgObject.VerifyApp();
					} else {
						connectKMsgObject.loginBySection(account, userKid,
								password, verifyKid.toString());
					}
				}
			}
		}
	}

	/**
	 * Builds the settings on first use from a fixed app key and two numeric ids; onCreate calls it
	 * so the field is set before setNotifySetting reads it.
	 */
	private KMsgSetting getKMsgSetting() {
		if (kMsgSetting == null) {
			kMsgSetting = new KMsgSetting(
					"YOUR_KMSG_APP_KEY",
					1386313557, 10243074);
 		}
		return kMsgSetting;
	}

	/**
	 * Empty in this class; onCreate still calls it.
	 */
	public void initClassPathManager() {

	}

	/**
	 * 获取一个展示图片的options，直接调用就能完成自动加载图片。
	 * 
	 * @return
	 */
	public DisplayImageOptions getDisplayImageOptions() {
		return ImageLoaderHelper
				.getDisplayImageOptions(R.drawable.ic_default_userhead);
	}

	/**
	 * Goes through getConnectKMsgObject, which would create and wire a new connection object if
	 * none existed, before disconnecting.
	 */
	@Override
	public void onTerminate() {
		super.onTerminate();
		ConnectKMsgObject kmsgObject = getConnectKMsgObject();
		kmsgObject.disconnectToServer();
		ZLog zLog = ZLog.getDefaultLog(this);
		zLog.writeLog("BaseApplication", " BaseApplication onCreate");
	}

	/**
	 * Uses the application context, not the passed argument, to initialise the map SDK.
	 */
	public void initEngineManager(Context context) {
		SDKInitializer.initialize(getApplicationContext()); // 初始化百度地图
	}

	public void InitLocation() {
		mLocationClient = new LocationClient(this);
		mLocationClient.setAK(locationClientAK);
		mLocationClient.registerLocationListener(myListener);

		option = new LocationClientOption();
		option.setOpenGps(false);// 不打开GPS
		option.setAddrType("all");// 返回省市区等信息
		option.setCoorType("gcj02");
		// 5000 ms is also one of the two scan-span values the listener replaces with 60000 ms.
		option.setScanSpan(5000);// 设置发起定位请求的间隔时间为5000ms
		option.disableCache(true);// 禁止启用缓存定位
		option.setPoiNumber(5); // 最多返回POI个数
		option.setPoiDistance(1000); // poi查询距离
		option.setPoiExtraInfo(true); // 是否需要POI的电话和地址等详细信息

		mLocationClient.setLocOption(option);
	}

	private boolean isOnceLocation = false;

	/**
	 * 仅仅定位一次
	 */
	public void StartLocationOnce() {
		isOnceLocation = true;
		option.setScanSpan(-1);
		if (mLocationClient != null)
			mLocationClient.start();
		LogUtils.i("StarLocation");
	}

	/**
	 * 开始循环定位
	 */
	public void StartLocation() {
		isOnceLocation = false;
		if (mLocationClient != null)
			mLocationClient.start();
		LogUtils.e("StarLocation");
	}

	public void StopLocation() {
		if (mLocationClient != null)
			mLocationClient.stop();
		LogUtils.e("StopLocation");
	}

	// 百度地图
	public class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location != null) {
				// The flag is cleared before the type check, so even a rejected first fix ends
				// once mode and later callbacks take the periodic branch.
				if (isOnceLocation) {
					isOnceLocation = false;
					// Only GPS and network fix types are stored; any other type is dropped.
					if (location.getLocType() != BDLocation.TypeGpsLocation
							&& location.getLocType() != BDLocation.TypeNetWorkLocation)
						return;
					// Each value is written with its own synchronous commit, and coordinates are
					// saved as strings by concatenation, for example 31.2 becomes "31.2".
					sharedPreferences.edit()
							.putString("location_lat",
									location.getLatitude() + "").commit();
					sharedPreferences.edit()
							.putString("location_lng",
									location.getLongitude() + "").commit();
					sharedPreferences.edit()
							.putString("location_province",
									location.getProvince()).commit();
					sharedPreferences.edit()
							.putString("location_city", location.getCity())
							.commit();
				} else {
					if (location.getLocType() == BDLocation.TypeGpsLocation
							|| location.getLocType() == BDLocation.TypeNetWorkLocation) {
						sharedPreferences.edit()
								.putString("location_lat",
										location.getLatitude() + "").commit();
						sharedPreferences.edit()
								.putString("location_lng",
										location.getLongitude() + "").commit();
						sharedPreferences.edit()
								.putString("location_province",
										location.getProvince()).commit();
						sharedPreferences.edit()
								.putString("location_city", location.getCity())
								.commit();
						LogUtils.e("BaseApplication-ption.getScanSpan()="
								+ option.getScanSpan());
						// Trace: after StartLocationOnce the span is -1, so the first accepted
						// periodic fix sets it to 60000 and reapplies the options; later fixes see
						// 60000 and skip this block.
						if (option.getScanSpan() == -1
								|| option.getScanSpan() == 5000) {
							option.setScanSpan(1000 * 60);
							mLocationClient.setLocOption(option);
						}
					}
				}
			}
		}

		@Override
		public void onReceivePoi(BDLocation poiLocation) {

		}
	}

	public LocationClientOption getLocationClientOption() {
		return option;
	}

	/**
	 * Lazily loads the default preferences into the static field shared by all callers.
	 */
	public SharedPreferences getSharedPreferences() {
		if (sharedPreferences == null) {
			sharedPreferences = PreferenceManager
					.getDefaultSharedPreferences(this);
		}
		return sharedPreferences;
	}

	public List<BaseMessage> getMessageForward() {
		return messageForward;
	}

	public void setMessageForward(List<BaseMessage> messageForward) {
		this.messageForward = messageForward;
	}

	public KMsgSetting getkMsgSetting() {
		return kMsgSetting;
	}

	/**
	 * The file name comes from the user id, for example id 1234 gives "1234.db" and the unset id
	 * -1 gives "-1.db". The handle is opened at version 6 with no upgrade listener. It is cached,
	 * so switching users needs closeDataBase first.
	 */
	public static DbUtils getDataBaseUtils() {
		if (dataBaseUtils == null) {
			dataBaseUtils = DbUtils.create(instance,
					getUserId_2() + ".db", 6, null);
			dataBaseUtils.configAllowTransaction(true);
			dataBaseUtils.configDebug(true);
		}
		return dataBaseUtils;
	}

	public static DbUtils getAppDataBaseUtils() {
		if (appDataBaseUtils == null) {
			appDataBaseUtils = DbUtils
					.create(instance, "app.db", 6, null);
			appDataBaseUtils.configAllowTransaction(true);
			appDataBaseUtils.configDebug(true);
		}
		return appDataBaseUtils;
	}

	/**
	 * 关闭数据库
	 */
	public static void closeDataBase() {
		if (dataBaseUtils != null) {
			dataBaseUtils.close();
			dataBaseUtils = null;
		}

		if (appDataBaseUtils != null) {
			appDataBaseUtils.close();
			appDataBaseUtils = null;
		}
	}

	/**
	 * Reloads from ConfigUtils on every call while the configured value stays empty.
	 */
	public String getHttpPostAPI() {
		if (TextUtils.isEmpty(Http_Server_API)) {
			Http_Server_API = ConfigUtils
					.getValue("Http_Server_API");
		}
		return Http_Server_API;
	}

	/**
	 * The two listeners are attached only when the connection object is first obtained, and each
	 * is guarded by its field, so each is added once.
	 */
	public ConnectKMsgObject getConnectKMsgObject() {
		if (mConnectKMsgObject == null) {
			mConnectKMsgObject = ConnectKMsgObject.getInstance(this);
			if (forcedOfflineListener == null) {
				forcedOfflineListener = new MyForcedOfflineListener();
				mConnectKMsgObject.addForcedOfflineListener(forcedOfflineListener);
			}
			if (connectListener == null) {
				connectListener = new MyConnectListener();
				mConnectKMsgObject.SetUIConnectListener(connectListener);
			}
		}
		LogUtils.d("BaseApplication-getConnectKMsgObject = "
				+ mConnectKMsgObject.hashCode());
		return mConnectKMsgObject;
	}
	
	public ChatMessageStorage getChatMessageStorage() {
		if (chatMessageStorage == null) {
			chatMessageStorage = ChatMessageStorage.getInstance(this);
		}
		return chatMessageStorage;
	}

	public ZLog getZlog() {
		if (zlog == null) {
			zlog = ZLog.getDefaultLog(this);
		}
		return zlog;
	}

	/**
	 * The same number is passed to the KMsgSetting constructor; here it forms the app part of
	 * every KID built below.
	 */
	private final int appid = 10243074;

	/**
	 * 获取联系人列表的KID
	 * 
	 */
	public KID getDataKid() {
		KID storeKid = new KID(appid, 10000L, (short) 0);
		return storeKid;
	}

	/**
	 * Uses ruid when positive; otherwise, for example with ruid 0 before login, it returns the
	 * same KID as getLoginDataChannelKid.
	 */
	public KID getRequestDataChannelKid() {
		if (ruid > 0) {
			KID storeKid = new KID(appid, ruid, (short) 0);
			return storeKid;
		} else {
			KID storeKid = new KID(appid, 0L, (short) 0);
			return storeKid;
		}
	}

	/**
	 * 获取登录时候使用的KID
	 * 
	 * @return
	 */
	public KID getLoginDataChannelKid() {
		KID storeKid = new KID(appid, 0L, (short) 0);
		return storeKid;
	}

	/**
	 * 获取账号
	 * 
	 * @return
	 */
	public String getUserInfoAccount() {
		if (TextUtils.isEmpty(mUserinfoAccount)) {
			mUserinfoAccount = sharedPreferences.getString(
					"userinfo_account", "");
		}
		return mUserinfoAccount;
	}

	/**
	 * Writes the preference first and then updates the cache.
	 */
	public void setUserInfoAccount(String UserinfoAccount) {
		sharedPreferences.edit()
				.putString("userinfo_account", UserinfoAccount)
				.commit();
		mUserinfoAccount = UserinfoAccount;
	}

	/**
	 * 获取sessionKey
	 * 
	 * @return
	 */
	public String getSessionKey() {
		if (TextUtils.isEmpty(sessionKey)) {
			sessionKey = sharedPreferences.getString(
					"userinfo_sessionKey", sessionKey);
		}
		return sessionKey;
	}

	public void setSessionKey(String sessionKey) {
		LogUtils.e("当前的用户的sessionKey已更新");
		this.sessionKey = sessionKey;
		sharedPreferences.edit()
				.putString("userinfo_sessionKey", sessionKey)
				.commit();
	}

	/**
	 * 获取用户的kid
	 * 
	 * @return
	 */
	public String getUserKid() {
		if (TextUtils.isEmpty(userKid)) {
			userKid = getConnectKMsgObject().getCurrentStoreKid();
		}
		return userKid;
	}

	public void setUserKid(String userKid) {
		this.userKid = userKid;
	}

	private int userType = 0;

	public int getUserType() {
		return userType;
	}

	public void setUserType(int userType) {
		this.userType = userType;
	}

	/**
	 * 获取communicationId
	 * 
	 * @return
	 */
	public long getCommunicationId() {
		if (communicationId == -1) {
			communicationId = getConnectKMsgObject()
					.getCurrentCommunicationId();
		}
		return communicationId;
	}

	/**
	 * 获取自己的userId
	 * 
	 * @return
	 */
	public static long getUserId_2() {
		if (userId == -1) {
			userId = sharedPreferences.getLong("userinfo_id", userId);
		}
		return userId;
	}

	/**
	 * -1 is ignored, so this cannot clear the id. ClearUserData resets only the field, so
	 * getUserId_2 reloads the saved id from preferences.
	 */
	public void setUserId(long UserId) {
		if (UserId != -1L) {
			userId = UserId;
			sharedPreferences.edit().putLong("userinfo_id", userId)
					.commit();
		}
	}

	/**
	 * 获取自己应用的id
	 * 
	 * @return
	 */
	public int getAppId() {
		KID kid = new KID(getConnectKMsgObject().getCurrentStoreKid());
		return kid.getAppId4();
	}

	/**
	 * Returns "888888" when no value is stored.
	 */
	public String getIid() {
		return sharedPreferences.getString("userinfo_school_iid", "888888");
	}

	/**
	 * Keeps a set of every account used; an account already present skips the write, and a missing
	 * set starts a new one.
	 */
	public void putAccounts(String account) {
		Set<String> accountSet = PreferencesUtils.getStringSet(
				getSharedPreferences(), "userinfo_accountSet", null);
		if (accountSet == null) {
			accountSet = new HashSet<String>();
		} else if (accountSet.contains(account)) {
			return;
		}
		accountSet.add(account);
		PreferencesUtils.putStringSet(getSharedPreferences().edit(),
				"userinfo_accountSet", accountSet).commit();
	}

	/**
	 * 获取用户信息
	 * 
	 * @return
	 */
	public NewUserInfo getNewUserInfo() {
		if (newUserInfo == null) {
			try {
				newUserInfo = getDataBaseUtils().findFirst(
						Selector.from(NewUserInfo.class).where(
								"ownerid", "=",
								getUserId_2()));
			} catch (DbException e) {
				e.printStackTrace();
			}
		}
		return newUserInfo;
	}

	/**
	 * A null argument is ignored, so this never clears the cached user info.
	 */
	public void setNewUserInfo(NewUserInfo newUserInfo) {
		if (newUserInfo != null) {
			saveNewUserInfo(newUserInfo);
		}
	}

	/**
	 * 只修改了SimpleUserInfo的时保存用户信息到数据库
	 * 
	 * @param newUserSimpleInfo
	 */
	public void setNewUserSimpleInfo(NewUserSimpleInfo newUserSimpleInfo) {
		if (newUserInfo != null) {
			newUserInfo.setVerattensum(newUserSimpleInfo.getVerattensum());
			newUserInfo.setMyattensum(newUserSimpleInfo.getMyattensum());
			saveNewUserInfo(newUserInfo);
		}
	}

	/**
	 * 保存用户信息到数据库
	 * 
	 * @param mNewUserInfo
	 */
	public void saveNewUserInfo(NewUserInfo mNewUserInfo) {
		try {
			NewUserInfo mDBNewUserInfo = getDataBaseUtils().findFirst(
					Selector.from(NewUserInfo.class).where(
							"ownerId", "=",
							mNewUserInfo.getOwnerid()));
			if (mDBNewUserInfo == null) {
				getDataBaseUtils().save(mNewUserInfo);
			} else {
				mNewUserInfo.set_id(mDBNewUserInfo.get_id());
				getDataBaseUtils().saveOrUpdate(mNewUserInfo);
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		newUserInfo = mNewUserInfo;
	}

	/**
	 * 保存搜索记录到数据库
	 * 
	 * @param searchKey
	 *            记录字符串
	 */
	public void saveSearchRecord(String searchKey) {
		try {
			List<SearchRecord> searchSecordList = getDataBaseUtils().findAll(
					Selector.from(SearchRecord.class));
			if (searchSecordList == null || searchSecordList.size() == 0) {
				SearchRecord searchSecord = new SearchRecord();
				searchSecord.setSearchKey(searchKey);
				getDataBaseUtils().save(searchSecord);
			} else {
				int i;
				for (i = 0; i < searchSecordList.size(); i++) {
					if (searchKey.equals(searchSecordList.get(i)
							.getSearchKey())) {
						break;
					}
				}
				if (i == searchSecordList.size()) {
					SearchRecord searchSecord = new SearchRecord();
					searchSecord.setSearchKey(searchKey);
					getDataBaseUtils().save(searchSecord);
				}
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取搜索记录
	 */
	public ArrayList<String> getSearchRecord() {
		try {
			List<SearchRecord> searchSecordList = getDataBaseUtils().findAll(
					Selector.from(SearchRecord.class).orderBy(
							"_id", true));
			if (searchSecordList != null && searchSecordList.size() != 0) {
				ArrayList<String> list = new ArrayList<String>();
				for (int i = 0; i < searchSecordList.size(); i++) {
					list.add(searchSecordList.get(i).getSearchKey());
				}
				return list;
			}
			return null;
		} catch (DbException e) {
			e.printStackTrace();
			return null;
		}
	}

	public void clearSearchRecord() {
		try {
			getDataBaseUtils().deleteAll(SearchRecord.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	public long getRuid() {
		return ruid;
	}

	public void setRuid(long ruid) {
		this.ruid = ruid;
	}

	/**
	 * 页面跳转
	 * 
	 * @param activity
	 */
	public void pushInActivity(Activity activity) {
		activity.overridePendingTransition(R.anim.push_left_in,
				R.anim.push_left_out);
	}

	public void pushOutActivity(Activity activity) {
		activity.overridePendingTransition(R.anim.push_right_in,
				R.anim.push_right_out);
	}

	/**
	 * 根绝参数获取当前ChatBackground(聊天背景)的key
	 * 
	 * @param userId
	 * @param contactKid
	 * @param contactGroupId
	 * @return
	 */
	public String getChatBackground(long userId, String contactKid,
			long contactGroupId) {
		return "ChatBackground" + "_" + userId + "_"
				+ contactKid + "_" + contactGroupId;
	}

	public String getPublicChatBackground(long userId) {
		return "ChatBackground" + "_" + userId;
	}

	/**
	 * 获取是否是公共的ChatBackground,如果没有不是公共的则是公共的
	 * 
	 * @param userId
	 *            用户的Id
	 * @return
	 */
	public String getChatBackgroundIsPublic(long userId) {
		// Key of the string set that lists every per-chat background key for this user.
		return "ChatBackgroundIsPublic" + "_" + userId;
	}

	/**
	 * 判断参数对应的聊天背景key是否为共用
	 * 
	 * @param userId
	 *            用户id
	 * @param contactKid
	 *            联系人
	 * @param contactGroupId
	 *            群组id
	 * @return
	 */
	public boolean isPublicChatBackground(long userId, String contactKid,
			long contactGroupId) {
		Set<String> chatBackgroundKeys = PreferencesUtils
				.getStringSet(getSharedPreferences(),
						getChatBackgroundIsPublic(userId), null);
		if (chatBackgroundKeys != null
				&& chatBackgroundKeys.contains(getChatBackground(userId,
						contactKid, contactGroupId))) {
			return false;
		}
		return true;
	}

	/**
	 * Uses the static userId field, removes each listed per-chat key with its own commit, and
	 * leaves the set itself stored.
	 */
	public void removeAllChatBackground() {
		Set<String> chatBackgroundKeys = PreferencesUtils
				.getStringSet(getSharedPreferences(),
						getChatBackgroundIsPublic(userId), null);
		if (chatBackgroundKeys != null) {
			for (String chatBackgroundKey : chatBackgroundKeys) {
				getSharedPreferences().edit().remove(chatBackgroundKey)
						.commit();
			}
		}
	}

	/**
	 * The int group id becomes part of the key exactly as the long version of getChatBackground
	 * formats it.
	 */
	public void putChatBackgroundIsNotPublic(long userId, String contactKid,
			int contactGroupId) {
		Set<String> chatBackgroundKeys = PreferencesUtils
				.getStringSet(getSharedPreferences(),
						getChatBackgroundIsPublic(userId), null);
		if (chatBackgroundKeys == null) {
			chatBackgroundKeys = new HashSet<String>();
		}
		chatBackgroundKeys.add(getChatBackground(userId, contactKid,
				contactGroupId));
		PreferencesUtils.putStringSet(getSharedPreferences().edit(),
				getChatBackgroundIsPublic(userId), chatBackgroundKeys).commit();
	}

	/**
	 * 设置通知时的一些参数
	 * 
	 */
	public void setNotifySetting() {
		boolean isVoice = sharedPreferences.getBoolean("isVoice", true);
		boolean isVibrate = sharedPreferences.getBoolean("isVibrate", true);
		int notifyDefaults = 0;
		if (isVoice && isVibrate) {
			notifyDefaults = 3;
		} else if (isVoice && !isVibrate) {
			notifyDefaults = notifyDefaults | 1;
		} else if (!isVoice && isVibrate) {
			notifyDefaults = notifyDefaults | 2;
		}
		int notfiyFlgas = 16;
		int smallIconId = R.drawable.ic_launcher;
		String notifyString = "有新消息到达";
		String ringtone = Settings.System.DEFAULT_NOTIFICATION_URI.toString();
		kMsgSetting
				.setNotifySetting(notfiyFlgas, notifyDefaults,
						smallIconId, notifyString, ringtone);
	}

	/**
	 * 处理发生服务器踢人，在下线的时候调用这个函数，清理用户缓存
	 * 
	 */
	public void DealForcedOffline() {
		SystemChat.getInstance().stopListener();
		MainActivity.isNewNotice = false;
		BaseApplication.getInstance().ClearUserData();
		closeDataBase();
		KidGetUserInfoUtil.ClearData();
		// 注销
		Intent intent = new Intent();
		intent.setAction("ForcedOfflineCome");
		BaseApplication.this.sendBroadcast(intent);
	}

	/**
	 * 清理掉背景的用户的数据
	 * 
	 */
	public void ClearUserData() {
		mUserinfoAccount = "";
		sessionKey = "";
		communicationId = -1;
		userId = -1;
		newUserInfo = null;
	}

	class MyForcedOfflineListener implements ForcedOfflineListener {

		/**
		 * 收到被迫下线的处理
		 * 
		 * @param appId4
		 *            被踢用户的应用编号
		 * @param uid
		 *            被踢用户的ID号
		 */
		@Override
		public boolean ForcedOfflineCome(int appId4, int uid) {
			LogUtils.e("强制下线");
			DealForcedOffline();
			return false;
		}

		@Override
		public boolean DelGroupMemberCome(int appId4, int groupId,
				long createUid, long noticeUid) {
			Group group = null;
			try {
				group = getDataBaseUtils().findFirst(
						Selector.from(Group.class).where("id", "=", groupId));
				if (group != null) {
					getDataBaseUtils().delete(group);
				}
			} catch (DbException e) {
				e.printStackTrace();
			}
			Intent intent = new Intent();
			intent.setAction("CloseChatAction");
			intent.putExtra("groupId", groupId);
			sendBroadcast(intent);

			Intent intent1 = new Intent();
			if (group != null)
				intent1.putExtra("groupName", group.getName());
			intent1.setAction("DelGroupMemberCome");
			BaseApplication.this.sendBroadcast(intent1);
			return false;
		}

	}

	/**
	 * 退出登录的事件处理方法
	 * 
	 * @param isCleanData
	 */
	public void logout(boolean isCleanData) {
		if (isCleanData) {
			BaseApplication.getInstance().getSharedPreferences().edit()
					.remove("OauthPlatform").commit();
			try {
				BaseApplication.getAppDataBaseUtils().deleteAll(
						OauthPlatformInfo.class);
			} catch (DbException e) {
				e.printStackTrace();
			}
			EncryptUtil.removeCrypto(getApplicationContext(),
					getUserInfoAccount());
		}
		UMengSahreUtil.deleteAllOauth();
		SystemChat.getInstance().stopListener();
		getConnectKMsgObject().LogOut();
		ClearUserData();
		ActivityStackUtils.getInstance().exit();
	}

	/**
	 * session过期之后的处理方法
	 */
	public void handleSessionFailed() {
		LogUtils.i("session过期登录超时,请重新登录！");
		if (ActivityStackUtils.getInstance().currentActivity() != null) {
			logout(false);
			setOnceLogin(false);
			Intent intent = new Intent(ActivityStackUtils.getInstance()
					.currentActivity(), ClassPathManager.getInstance()
					.getLoginActivity());
			ActivityStackUtils.getInstance().currentActivity()
					.startActivity(intent);
		}
	}

	class MyConnectListener implements ConnectListener {
		@Override
		public void AuthEnd(boolean bSuccess, String kid) {

		}

		@Override
		public void LoginEnd(int endType, String uName, String kid,
				String authString, String type, long ruid) {
			// Only endType 3 is handled. fromtype is stored whatever the status, and only status 1
			// stores the session fields and broadcasts "ConnectedAction". Any missing JSON key
			// throws, which is caught, so fields after that point are not stored.
			if (endType == 3) {
				KID myKid = new KID(kid);
				try {

					JSONObject jsonObject = new JSONObject(authString);
					int status = jsonObject.getInt("status");
					String message = jsonObject.getString("message");
					JSONObject jsonObject2 = jsonObject.getJSONObject("data");
					long userId = jsonObject2.getLong("ownerid");
					String sessionKey = jsonObject2.getString("session");
					String dcode = jsonObject2.getString("dcode");
					String nhvaid = jsonObject2.getString("nhvaid");
					int fromType = jsonObject2.getInt("fromtype");
					BaseApplication
							.getInstance()
							.getSharedPreferences()
							.edit()
							.putInt("fromtype", fromType)
							.commit();
					if (status == 1) {
						BaseApplication.getInstance().setUserKid(kid);
						BaseApplication.getInstance().setSessionKey(sessionKey);
						BaseApplication.getInstance().setUserId(userId);
						BaseApplication.getInstance().setDcode(dcode);
						BaseApplication.getInstance().setNhvaid(nhvaid);
						BaseApplication.getInstance().setRuid(ruid);
						BaseApplication.getInstance().setConnected(true);
						Intent intent = new Intent();
						intent.setAction("ConnectedAction");
						BaseApplication.this.sendBroadcast(intent);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		public void NetStateChange(int state) {
			// Only state 20 marks the app disconnected and broadcasts "NetWorkErrorAction"; other
			// states are ignored.
			if (state == 20) {
				BaseApplication.this.setConnected(false);
				LogUtils.i("KMsgStateChange-state=" + state);
				Intent intent = new Intent();
				intent.setAction("NetWorkErrorAction");
				BaseApplication.this.sendBroadcast(intent);
			}
		}

		@Override
		public void KMsgStateChange(int state) {
			switch (state) {
			// Finishes a re-login that reLogin left pending, using the account, kid and password
			// it saved; clearing isReLogin stops later state-4 events from logging in again.
			case 4:
				if (isReLogin) {
					mConnectKMsgObject.loginBySection(account, userKid,
							password, getLoginDataChannelKid().toString());
					isReLogin = false;
				}

				break;
			default:
				break;
			}
		}

		@Override
		public void KMsgUpgrade(int upgradeType, String url, String UpgradeNotes) {

		}

	}

}
