/*
 * A settings screen whose rows open further settings screens, run an update check, clear cached
 * files or log out. Each tap goes through onClick, which routes on the view id; clearing and
 * logout first ask for confirmation through Dialog.showSelectDialog. The cache size label is
 * measured again in onStart, and the hasCleared flag is reset there. So hasCleared allows one
 * clear per visible period, and the label stays at "0B" until the screen is started again.
 */
package com.dorbelor.pm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelnodor.BaseApplication;
import com.pelnodor.hotbar.R;
import com.message.ui.activity.BaseActivity;
import com.message.ui.activity.SettingDetailActivity;
import com.message.ui.activity.UserInfoDetailsActivity;
import com.message.ui.utils.AppUtils;
import com.message.ui.utils.FileUtil;
import com.message.ui.utils.UpgradeUtils;
import com.message.ui.view.Dialog;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

/**
 * 更多设置
 * 
 */

public class MoreSettingActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * leftButton is the title bar back button; onBackPressed clicks it, so system back and the
	 * button share the same finish-and-pop path.
	 */
	private Button leftButton, logout;
	private LinearLayout llMsgSetting, llShareSetting, llRelateAccount, llVersionUpdate,
			llClearCache, llAboutUs;
	/**
	 * Text of the cache size last put in the cache label; it is set from FileUtil in onStart and
	 * set to "0B" after a clear.
	 */
	private String cacheSize;
	/**
	 * True once a confirmed clear has run; it blocks a repeat clear until onStart resets it.
	 */
	private boolean hasCleared = false;
	private TextView version, cache;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more_setting);

		leftButton = (Button) findViewById(R.id.leftButton);
		((TextView) findViewById(com.ericssonlabs.R.id.topbar_title)).setText("设置");

		// INVISIBLE, not GONE, so the right button still takes up its space in the title bar.
		findViewById(R.id.rightButton).setVisibility(View.INVISIBLE);
		leftButton.setOnClickListener(this);

		llMsgSetting = (LinearLayout) findViewById(R.id.ll_msg_setting);
		llShareSetting = (LinearLayout) findViewById(R.id.ll_share_setting);
		llRelateAccount = (LinearLayout) findViewById(R.id.ll_relate_account);
		llVersionUpdate = (LinearLayout) findViewById(R.id.ll_version_update);
		llClearCache = (LinearLayout) findViewById(R.id.ll_clear_cache);
		llAboutUs = (LinearLayout) findViewById(R.id.ll_about_us);

		version = (TextView) findViewById(R.id.version);
		String versionName = AppUtils.getAppVersionName(this);
		// With an empty or null version name, the label keeps its layout default text.
		if (!TextUtils.isEmpty(versionName)) {
			version.setText(versionName);
		}
		cache = (TextView) findViewById(R.id.cache_size);
		logout = (Button) findViewById(R.id.logout);

		llMsgSetting.setOnClickListener(this);
		llShareSetting.setOnClickListener(this);
		llRelateAccount.setOnClickListener(this);
		llVersionUpdate.setOnClickListener(this);
		llClearCache.setOnClickListener(this);
		llAboutUs.setOnClickListener(this);
		logout.setOnClickListener(this);

	}

	@Override
	protected void onStart() {
		super.onStart();
		// Measured in onStart, not onCreate, so the size is fresh after returning from the screens
		// opened here.
		cacheSize = FileUtil.getMemorySize();
		cache.setText(cacheSize);
		hasCleared = false;
	}

	@Override
	public void onBackPressed() {
		leftButton.performClick();
	}

	@Override
	public void onClick(View v) {
		// Three rows open SettingDetailActivity and differ only in their "setting_index" extra;
		// every row that starts a screen then passes this activity to pushInActivity.
		switch (v.getId()) {
		case R.id.ll_msg_setting:
			Intent msgSetting = new Intent(this, SettingDetailActivity.class);
			msgSetting.putExtra("setting_index", 1);
			startActivity(msgSetting);
			BaseApplication.getInstance().pushInActivity(this);
			break;
		case R.id.ll_share_setting:
			Intent shareSetting = new Intent(this, SettingDetailActivity.class);
			shareSetting.putExtra("setting_index", 11);
			startActivity(shareSetting);
			BaseApplication.getInstance().pushInActivity(this);
			break;
		case R.id.ll_relate_account:
			Intent relateAccount = new Intent(this, UserInfoDetailsActivity.class);
			relateAccount.putExtra("userinfo_index", 14);
			startActivity(relateAccount);
			BaseApplication.getInstance().pushInActivity(this);
			break;
		case R.id.ll_version_update:
			// Only this row does no navigation; UpgradeUtils runs the check with this activity as
			// context.
			UpgradeUtils.getInstance().checkHttpUpdate(this, true);
			break;
		case R.id.ll_clear_cache:
			clearCache();
			break;
		case R.id.ll_about_us:
			Intent myMessage = new Intent(this, SettingDetailActivity.class);
			myMessage.putExtra("setting_index", 6);
			startActivity(myMessage);
			BaseApplication.getInstance().pushInActivity(this);
			break;
		case R.id.logout:
			showLogoutDialog();
			break;
		case R.id.leftButton:
			// Finishes first, then calls pushOutActivity, which pairs with the pushInActivity
			// calls above.
			finish();
			BaseApplication.getInstance().pushOutActivity(this);
			break;
		default:
			break;
		}
	}

	/**
	 * On confirm, logs out through BaseApplication and then starts LoginActivity; this activity is
	 * not finished here. Cancel does nothing.
	 */
	public void showLogoutDialog() {
		Dialog.showSelectDialog(this, getString(R.string.dialog_logout_message),
				new Dialog.DialogClickListener() {

					@Override
					public void confirm() {
						BaseApplication.getInstance().logout(true);
						Intent intent = new Intent(MoreSettingActivity.this, LoginActivity.class);
						startActivity(intent);
					}

					@Override
					public void cancel() {

					}
				});
	}

	private void clearMemory() {
		// Removes the user files through FileUtil, then empties both the memory and the disk cache
		// of ImageLoader.
		FileUtil.DeleteAllUserFile();
		ImageLoader.getInstance().clearMemoryCache();
		ImageLoader.getInstance().clearDiskCache();
	}

	/**
	 * Total size of the data partition in bytes, found as block count times block size; for
	 * example, 1000 blocks of 4096 bytes give 4,096,000. Both factors are long, so the product is
	 * computed in long.
	 */
	private static long getEnvironmentSize() {
		File dataDir = Environment.getDataDirectory();
		String dataDirStr = dataDir.getPath();
		StatFs dataSF = new StatFs(dataDirStr);
		long blockCount = dataSF.getBlockCount();
		long blockSize = dataSF.getBlockSize();
		long environSize = blockCount * blockSize;
		return environSize;
	}

	/**
	 * Shows the clear cache confirmation; a confirm empties the caches and sets the label to "0B"
	 * without measuring the size again.
	 */
	public void clearCache() {
		Dialog.showSelectDialog(this, getString(R.string.dialog_clearmemory_message),
				new Dialog.DialogClickListener() {

					@Override
					public void confirm() {
						// A second confirm in the same visible period does nothing, because
						// hasCleared stays true until the next onStart.
						if (!hasCleared) {
							clearMemory();
							cache.setText("0B");
							cacheSize = "0B";
							hasCleared = true;
						}

					}

					@Override
					public void cancel() {

					}
				});
	}
}
