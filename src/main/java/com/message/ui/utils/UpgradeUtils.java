/*
 * Checks for a newer app build and drives its download and install. Two entry points start the
 * flow. checkUpdate uses upgrade info the application already holds and, for upgrade type 2,
 * downloads at once. checkHttpUpdate asks the server and passes the result to upgradeVersion,
 * whose prompt calls downApk on confirm. Both paths store the APK location in the shared target
 * field, which the download callbacks and updateHandler read later, so target must be set before a
 * download starts.
 */
package com.message.ui.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.joysim.kmsgpublic.R;
import com.pelnodor.BaseApplication;
import com.pelnodor.ClassPathManager;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.util.LogUtils;
import com.message.ui.download.DownloadManager;
import com.message.ui.download.DownloadService;
import com.message.ui.models.JsonResultUpgrade;
import com.message.ui.models.UpgradeReturnData;
import com.message.ui.view.Dialog;
import com.message.ui.view.ToastHelper;
import com.message.uidata.UpgradeInfo;

import java.io.File;

public class UpgradeUtils {

	/**
	 * Message codes placed in the what field of messages sent to updateHandler; each selects the
	 * notification text shown when a download ends.
	 */
	private static final int DOWNLOAD_COMPLETE = 0;
	private static final int DOWNLOAD_FAIL = 1;
	private static final int DOWNLOAD_VERSION_FAIL = 2;

	/**
	 * Fetched again from DownloadService each time a download is queued, so it refers to the
	 * manager used by the latest call.
	 */
	private DownloadManager downloadManager;

	/**
	 * Single shared instance; the static name, version and package fields are filled only on the
	 * first getInstance call.
	 */
	private static UpgradeUtils instance = null;

	// notification相关
	private NotificationManager updateNotificationManager = null;
	/**
	 * Created in showNotification and then changed by showNotificationProgress and updateHandler;
	 * all of them post under notification id 0, so each post replaces the previous one.
	 */
	private Notification updateNotification = null;
	private Intent updateIntent = null;
	private PendingIntent updatePendingIntent = null;

	/**
	 * Current app package, used as the download file name prefix and as the package for the
	 * notification RemoteViews.
	 */
	private static String mPackageName = "";
	private static String mApplicationName = "";
	/**
	 * Local path of the APK being fetched, built from the external storage directory and the file
	 * name FileUtil derives from the URL; overwritten by each checkUpdate or upgradeVersion call.
	 */
	private String target = "";
	private static int mAppVersionCode;//当前应用的版本号
	
	/**
	 * Callback for the background download started by checkUpdate; built once and then reused on
	 * later calls.
	 */
	private RequestCallBack<File> mDownloadRequestCallBack;
	private RequestCallBack<File> mRequestCallBack;
	
	/**
	 * Creates the instance lazily on the first call. updateHandler is built with the no-argument
	 * Handler constructor during construction, so that first call must happen on a thread with a
	 * Looper, such as the main thread.
	 */
	public static UpgradeUtils getInstance() {
		if (instance == null) {
			instance = new UpgradeUtils();
			mApplicationName = AppUtils.getApplicationName(BaseApplication.getInstance());
			mAppVersionCode = AppUtils.getAppVersionCode(BaseApplication.getInstance());
			mPackageName = BaseApplication.getInstance().getPackageName();
		}

		return instance;
	}

	/**
	 * 检查升级
	 */
	public void checkUpdate(Context context) {
		// Upgrade info cached on the application's connection object; when it is null, the server
		// is asked instead.
		UpgradeInfo mUpgradeInfo = BaseApplication.getInstance().getConnectKMsgObject().getUpgradeInfo();
        LogUtils.e("checkUpdate");
		if(mUpgradeInfo != null){
			int status = mUpgradeInfo.getUpgradeType();
			String url = mUpgradeInfo.getUrl();
			if(TextUtils.isEmpty(url)){
				return ;
			}
			// Type 2 starts the download without asking; the user sees a dialog only after it
			// finishes, from the callback built by getDownloadRequestCallBack.
			if(status == 2){
				try {
					target = Environment.getExternalStorageDirectory() + "/KMsg/download/" + FileUtil.filePathGetFileName(url);
					if (mDownloadRequestCallBack == null) {
						mDownloadRequestCallBack = getDownloadRequestCallBack(context);
					}
					downloadManager = DownloadService.getDownloadManager(BaseApplication.getInstance());
					downloadManager.addNewDownload(url, mPackageName + ".apk", target, false, false,
							mDownloadRequestCallBack);
				} catch (DbException e) {
					LogUtils.e(e.getMessage(), e);
				}
			}else{
				// Any other type falls back to a non-forced server check, as does missing cached
				// info below.
				checkHttpUpdate(context, false);
			}
		}else{
			checkHttpUpdate(context, false);
		}
		
	}

	/**
	 * 手动检查升级
	 * @param isForced:是否手动
	 */
	public void checkHttpUpdate(final Context context,final boolean isForced) {
		// Sends the installed version code to the server; the callback parses a JsonResultUpgrade
		// and hands its methods, url and version to upgradeVersion. isForced marks a user-started
		// check: only then is the loading dialog shown and a failure toasted.
		RequestHelper.getInstance().getApp(BaseApplication.getUserId_2(),
				BaseApplication.getInstance().getSessionKey(),
				BaseApplication.getInstance().getAppId(), 0,
				AppUtils.getAppVersionCode(BaseApplication.getInstance()),
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
						super.onStart();
						if(isForced){
							LoadDialog.showDialog(context, "正在检查版本更新...");
						}
					}

					@Override
					public void onCancelled() {
						super.onCancelled();
						LoadDialog.dismissDialog();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						LogUtils.i("ExceptionCode : " + error.getExceptionCode() + "; msg : " + msg);
						LoadDialog.dismissDialog();
						if(isForced){
							LoadDialog.dismissDialog();
							ToastHelper.makeTextShow(context, "检查版本失败...",
									Toast.LENGTH_SHORT);
						}
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseinfo) {
						LogUtils.i("getApp : " + responseinfo.result);
						if(isForced){
							LoadDialog.dismissDialog();
						}
						if (responseinfo != null && !TextUtils.isEmpty(responseinfo.result)) {
							try {
								final JsonResultUpgrade jsonResultUpgrade = JSON
										.parseObject(responseinfo.result, JsonResultUpgrade.class);
								if (jsonResultUpgrade != null
										&& jsonResultUpgrade.getStatus().equals("1")) {// 成功
									try {
										UpgradeReturnData upgradeReturnData = jsonResultUpgrade
												.getData();
										if (upgradeReturnData != null) {
											final int status = upgradeReturnData.getMethods();// 升级方式
											// 状态1提示升级，2强制升级，0提示已经是最新版
											final String url = upgradeReturnData.getUrl();// 下载参数
											final int version = upgradeReturnData.getVersion();// 升级版本
											if(isForced){
												upgradeVersion(context, isForced, status, url, version);
											}else{// 非手动操作升级，应该做出判断
												/**
												 * 得到第一次出现状态1时的版本号，依次判断此后的版本号，如果版本号一致而不做提示；
												 */
												if(version > BaseApplication.getInstance().getSharedPreferences().getInt("application_visioncode_ignore", 0)){
													upgradeVersion(context, isForced, status, url, version);
												}
											}
										} else {// 最新版
											// Null data is treated as already up to date; this
											// toast appears on automatic checks too.
											ToastHelper.makeTextShow(context,
													jsonResultUpgrade.getMessage(),
													Toast.LENGTH_SHORT);
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
								} else if(isForced && jsonResultUpgrade != null){
									ToastHelper.makeTextShow(context,
											jsonResultUpgrade.getMessage(),
											Toast.LENGTH_SHORT);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else {
							if(isForced){
								ToastHelper.makeTextShow(BaseApplication.getInstance(),
										"检查版本失败...", Toast.LENGTH_SHORT);
							}
						}
						// Dismisses the loading dialog on every success path, including the
						// non-forced one where none was shown.
						LoadDialog.dismissDialog();
					}
				});
	}
	
	/**
	 * Callback for the background download from checkUpdate; it shows no notification and asks the
	 * user to install once the file is ready.
	 */
	private RequestCallBack<File> getDownloadRequestCallBack(final Context context){
		return new RequestCallBack<File>() {

			@Override
			public void onStart() {
				super.onStart();
				LogUtils.e("getDownloadRequestCallBack onStart");
			}

			@Override
			public void onLoading(long total, long current,
					boolean isUploading) {
				LogUtils.e("getDownloadRequestCallBack onLoading");
				if (isUploading) {
					LogUtils.e("upload: " + current + "/" + total);
				} else {
					// Percent of bytes received: 300 of 1200 bytes logs 25.
					LogUtils.e("reply: " + (100 * current) / total);
				}
			}

			@Override
			public void onSuccess(ResponseInfo<File> responseInfo) {
				LogUtils.e(responseInfo.result.toString());
				// 下载成功,提示用户安装
				Dialog.showRadioDialog(context, BaseApplication.getInstance().getResources().getString(R.string.dialog_the_newer_version_message), new Dialog.DialogClickListener() {
					
					@Override
					public void confirm() {
						// Installs only if the downloaded file passes the APK check and its
						// versionCode is higher than the running app's. With 5 installed, a file
						// of 6 is installed and a file of 5 is ignored without feedback. If
						// PackageUtils.install returns -1000000, installNormal is called instead.
						if (AppUtils.checkingApkAvailable(BaseApplication.getInstance(), target)) {
							int targetVersionCode = (Integer) AppUtils.getApkFileInfo(BaseApplication.getInstance(),
									target).get("versionCode");
							if (targetVersionCode > mAppVersionCode) {
								int installSilent = PackageUtils.install(BaseApplication.getInstance(), target);
								LogUtils.e("installSilent : " + installSilent);
								if(installSilent == -1000000){
									PackageUtils.installNormal(BaseApplication.getInstance(), target);
								}
							}
						}
					}
					
					@Override
					public void cancel() {
						
					}
				});
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				LogUtils.e("error = " + error.getExceptionCode() + " ;message = " + msg);
				// HTTP 416 (range not satisfiable) is treated as the file already being complete
				// on disk, so the install step runs on the existing target file instead of
				// reporting failure; the APK check is not done on this path.
				if(error.getExceptionCode() == 416){//已存在该文件
					int targetVersionCode = (Integer) AppUtils.getApkFileInfo(BaseApplication.getInstance(),
							target).get("versionCode");
					if (targetVersionCode > mAppVersionCode) {
						int installSilent = PackageUtils.install(BaseApplication.getInstance(), target);
						LogUtils.e("installSilent : " + installSilent);
						if(installSilent == -1000000){
							PackageUtils.installNormal(BaseApplication.getInstance(), target);
						}
					}
				}else{
					// 下载失败
					LogUtils.e("onFailure");
				}
			}

		};
	}
	
	/**
	 * Callback for user-confirmed downloads from downApk; it mirrors progress in the status bar
	 * notification and reports the end state through updateHandler.
	 */
	private RequestCallBack<File> getRequestCallBack(){
		return new RequestCallBack<File>() {
			// One Message is taken per callback object and reused; for a given download only one
			// of the sendMessage calls below runs.
			final Message updateMessage = updateHandler.obtainMessage();

			@Override
			public void onStart() {
				super.onStart();
				LogUtils.e("getRequestCallBack onStart");
				// Must run first: it creates updateNotification and updateNotificationManager,
				// which showNotificationProgress and updateHandler use.
				showNotification();
			}

			@Override
			public void onLoading(long total, long current,
					boolean isUploading) {
				LogUtils.e("getRequestCallBack onLoading");
				if (isUploading) {
					LogUtils.e("upload: " + current + "/" + total);
				} else {
					LogUtils.e("reply: " + (100 * current) / total);
				}
				showNotificationProgress(total, current);
			}

			@Override
			public void onSuccess(ResponseInfo<File> responseInfo) {
				LogUtils.e(responseInfo.result.toString());
				// The completion notification is queued before the APK check. It still appears
				// when the version check below sends DOWNLOAD_VERSION_FAIL, and that later post
				// replaces it under the same id.
				updateMessage.what = DOWNLOAD_COMPLETE;
				updateHandler.sendMessage(updateMessage);

				// 下载成功,提示用户安装
				if (AppUtils.checkingApkAvailable(BaseApplication.getInstance(), target)) {
					LogUtils.i("下载成功 ----");
					int targetVersionCode = (Integer) AppUtils.getApkFileInfo(BaseApplication.getInstance(),
							target).get("versionCode");
					if (targetVersionCode > mAppVersionCode) {
						int installSilent = PackageUtils.install(BaseApplication.getInstance(), target);
						LogUtils.e("installSilent : " + installSilent);
						if(installSilent == -1000000){
							PackageUtils.installNormal(BaseApplication.getInstance(), target);
						}
					} else {
						// A file whose versionCode is not higher than the installed one triggers
						// the server-version error notification.
						updateHandler.sendEmptyMessage(DOWNLOAD_VERSION_FAIL);
					}
				} else {
					// 删除安装包
					LogUtils.e("删除 ： " + responseInfo.result.delete());
				}

			}

			@Override
			public void onFailure(HttpException error, String msg) {
				LogUtils.e("error = " + error.getExceptionCode() + " ;message = " + msg);
				// As in the background download, 416 means the file is already present, so it is
				// handled like success.
				if(error.getExceptionCode() == 416){//已存在该文件
					updateMessage.what = DOWNLOAD_COMPLETE;
					updateHandler.sendMessage(updateMessage);

					int targetVersionCode = (Integer) AppUtils.getApkFileInfo(BaseApplication.getInstance(),
							target).get("versionCode");
					if (targetVersionCode > mAppVersionCode) {
						int installSilent = PackageUtils.install(BaseApplication.getInstance(), target);
						LogUtils.e("installSilent : " + installSilent);
						if(installSilent == -1000000){
							PackageUtils.installNormal(BaseApplication.getInstance(), target);
						}
					} else {
						updateHandler.sendEmptyMessage(DOWNLOAD_VERSION_FAIL);
					}
				}else{
					// 下载失败
					updateMessage.what = DOWNLOAD_FAIL;
					updateHandler.sendMessage(updateMessage);
				}
			}

		};
	}

	/**
	 *  检测升级
	 * @param isForced 是否手动检查
	 */
	public void upgradeVersion(final Context context,final boolean isForced,final int status,final String url,final int version){
		// An empty URL means there is nothing to download, so the up-to-date toast is shown
		// whatever the status is.
		if (TextUtils.isEmpty(url)) {
			ToastHelper.makeTextShow(context, "你的版本已经是最新的...",
					Toast.LENGTH_SHORT);
		} else {
			target = Environment.getExternalStorageDirectory() + "/KMsg/download/"
					+ FileUtil.filePathGetFileName(url);
			String message;
			// Status 0 means up to date and shows a dialog only on a manual check. Status 1 offers
			// an optional update whose cancel records this version as ignored. Any other value
			// shows a radio dialog whose cancel does nothing.
			if(status == 0){// 已是最新版
				message = BaseApplication.getInstance().getResources().getString(R.string.dialog_the_latest_version_message);
				if(isForced) Dialog.showRadioDialog(context, message, null);
			}else{
				message = BaseApplication.getInstance().getResources().getString(R.string.dialog_the_newer_version_message);
				if(status == 1){// 提示升级
					Dialog.showSelectDialog(context, message, new Dialog.DialogClickListener() {
						
						@Override
						public void confirm() {
							downApk(url);
						}
						
						@Override
						public void cancel() {
							// commit writes synchronously; checkHttpUpdate reads the stored
							// version on later automatic checks.
							BaseApplication.getInstance().getSharedPreferences().edit().putInt("application_visioncode_ignore", version).commit();
						}
					});
				}else{
					Dialog.showRadioDialog(context, message, new Dialog.DialogClickListener() {
						
						@Override
						public void confirm() {
							downApk(url);
						}
						
						@Override
						public void cancel() {
						}
					});
				}
			}
		}
	}

	/**
	 * 下载安装包
	 * @param url
	 */
	private void downApk(String url) {
		// Skips queuing when any manager entry is already LOADING, so repeated confirms do not
		// start parallel downloads.
		downloadManager = DownloadService.getDownloadManager(BaseApplication.getInstance());
		if (!isAlreadyDownloading(downloadManager)) {
			if (mRequestCallBack == null) {
				mRequestCallBack = getRequestCallBack();
			}
			try {
				downloadManager.addNewDownload(url, mPackageName + ".apk", target, false, false,
						getRequestCallBack());
			} catch (DbException e) {
				LogUtils.e(e.getMessage(), e);
			}
		}
	}

	/**
	 * 判断是否已开启线程下载
	 * @param downloadManager
	 * @return
	 */
	public boolean isAlreadyDownloading(DownloadManager downloadManager){
		// Scans every entry by index and skips null ones. It returns true at the first entry in
		// LOADING state, and false for an empty list.
		if (downloadManager.getDownloadInfoListCount() > 0) {
			for (int i = 0; i < downloadManager.getDownloadInfoListCount(); i++) {
				if (downloadManager.getDownloadInfo(i) != null) {
					if (downloadManager.getDownloadInfo(i).getState() == HttpHandler.State.LOADING) {
						LogUtils.e("isAlreadyDownloading true");
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * 显示下载通知
	 */
	public void showNotification() {
		// Builds a fresh notification on each call; tapping it opens the main activity class given
		// by ClassPathManager.
		updateNotificationManager = (NotificationManager) BaseApplication.getInstance()
				.getSystemService(BaseApplication.getInstance().NOTIFICATION_SERVICE);
		updateNotification = new Notification();

		// 设置下载过程中，点击通知栏，回到主界面
		updateIntent = new Intent(BaseApplication.getInstance(), ClassPathManager
				.getInstance().getMainActivity());
		updatePendingIntent = PendingIntent.getActivity(BaseApplication.getInstance(), 0,
				updateIntent, 0);
		// 设置通知栏显示内容
		updateNotification.icon = R.drawable.ic_launcher;
		updateNotification.tickerText = "开始下载";
		updateNotification.setLatestEventInfo(BaseApplication.getInstance(),
				mApplicationName, "", updatePendingIntent);
		// 发出通知
		updateNotificationManager.notify(0, updateNotification);
	}

	/**
	 * Percent is computed as current*100/total in long arithmetic before the int cast, so 500 of
	 * 2000 bytes gives 25; the progress bar max of 100 matches that scale. Relies on the
	 * notification created by showNotification.
	 */
	public void showNotificationProgress(long total, long current) {
		// 下载进度
		updateIntent = new Intent(BaseApplication.getInstance(), ClassPathManager
				.getInstance().getMainActivity());
		updatePendingIntent = PendingIntent.getActivity(BaseApplication.getInstance(), 0,
				updateIntent, 0);
		updateNotification.setLatestEventInfo(BaseApplication.getInstance(), mApplicationName,
				"正在下载   : " + (int) (current * 100 / total) + "%", updatePendingIntent);

		updateNotification.contentView = new RemoteViews(mPackageName,
				R.layout.notification_item);
		updateNotification.contentView.setTextViewText(R.id.notificationTitle, mApplicationName
				+ " 正在下载   ");
		updateNotification.contentView.setTextViewText(R.id.notificationPercent,
				(int) (current * 100 / total) + "%");
		updateNotification.contentView.setProgressBar(R.id.notificationProgress, 100,
				(int) (current * 100 / total), false);

		updateNotificationManager.notify(0, updateNotification);
	}

	
	/**
	 * 接收下载消息
	 */
	public Handler updateHandler = new Handler() {
		// Runs on the Looper of the thread that created this instance and updates the notification
		// posted by showNotification, which must have run first.
		@Override
		public void handleMessage(Message msg) {
			Uri uri;
			Intent installIntent;
			switch (msg.what) {
			case DOWNLOAD_COMPLETE:
				// 点击安装APK
				LogUtils.e("下载完成,点击安装。");

				// Tapping the completion notification opens the system installer for the file at
				// target, using the standard APK MIME type; FLAG_AUTO_CANCEL removes the
				// notification after the tap.
				uri = Uri.fromFile(new File(target));
				installIntent = new Intent(Intent.ACTION_VIEW);
				installIntent.setDataAndType(uri,
						"application/vnd.android.package-archive");
				updatePendingIntent = PendingIntent.getActivity(BaseApplication
						.getInstance(), 0, installIntent, 0);

				updateNotification.defaults = Notification.DEFAULT_SOUND;// 铃声提醒
				updateNotification.flags = Notification.FLAG_AUTO_CANCEL;
				updateNotification.setLatestEventInfo(BaseApplication.getInstance(),
						mApplicationName, "下载完成,点击安装。", updatePendingIntent);
				updateNotificationManager.notify(0, updateNotification);

				break;
			case DOWNLOAD_FAIL:
				// 下载失败
				LogUtils.e("下载失败");
				// Failure keeps the pending intent from the previous post, so a tap still opens
				// the main activity.
				updateNotification.flags = Notification.FLAG_AUTO_CANCEL;
				updateNotification.setLatestEventInfo(BaseApplication.getInstance(),
						mApplicationName, "下载失败，请重新下载。", updatePendingIntent);
				updateNotificationManager.notify(0, updateNotification);
				break;

			case DOWNLOAD_VERSION_FAIL:
				// 版本失败
				LogUtils.e("安装版本失败");
				updateNotification.flags = Notification.FLAG_AUTO_CANCEL;
				updateNotification.setLatestEventInfo(BaseApplication.getInstance(),
						mApplicationName, "服务器版本异常，请稍后再试。",
						updatePendingIntent);
				updateNotificationManager.notify(0, updateNotification);
				break;

			default:
				break;
			}

		}
	};

}
