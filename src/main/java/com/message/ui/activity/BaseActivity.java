/*
 * Base for the app's screens. Each one joins ActivityStackUtils and registers a broadcast receiver
 * when created, removes both when destroyed, and reports resume and pause to Umeng analytics. The
 * receiver handles "ForcedOfflineCome" and "DelGroupMemberCome". Only the activity that
 * isTopActivity finds on top of the task shows a dialog, so screens lower in the stack stay
 * silent. The class also offers a no-network banner held in a ViewStub, closes on the back key
 * with RESULT_OK, and forwards activity results to Umeng's SSO handler.
 */
package com.message.ui.activity;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;

import com.joysim.kmsgpublic.R;
import com.pelnodor.BaseApplication;
import com.pelnodor.ClassPathManager;
import com.lidroid.xutils.util.LogUtils;
import com.message.ui.utils.ActivityStackUtils;
import com.message.ui.utils.NetworkUtils;
import com.message.ui.utils.UMengSahreUtil;
import com.message.ui.view.Dialog;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.sso.UMSsoHandler;

import java.util.List;

/**
 * 
 * <p>Title: Activity基类</p>
 * <p>Description: 处理强制下线、被踢出群组的广播</p>
 */
public class BaseActivity extends FragmentActivity
{
	/**
	 * Cached banner stub, found on the activity or taken from a parent view given to
	 * showNetWorkConnectError. Keeping the reference matters: after inflation the stub leaves the
	 * hierarchy, and ViewStub.setVisibility on the kept object then applies to the inflated
	 * banner.
	 */
	private ViewStub tabbar_viewstub = null;
	/**
	 * When a subclass sets this, onResume rechecks the network on every return to the screen;
	 * onDestroy clears it.
	 */
	protected boolean isNetworkConnectedShow = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		final String mClassName = getClass().getName() ;
		LogUtils.e(mClassName) ;
		ActivityStackUtils.getInstance().pushActivity(
				BaseActivity.this);
		
		// Registered here and unregistered in onDestroy, so the receiver stays live for the
		// activity's whole lifetime, including while it is in the background.
		receiver = new ActionForcedOfflineComeReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("ForcedOfflineCome");
		filter.addAction("DelGroupMemberCome");
		registerReceiver(receiver, filter);

	}

	private ActionForcedOfflineComeReceiver receiver;

	@Override
	protected void onResume()
	{
		super.onResume();
		MobclickAgent.onResume(this);
		LogUtils.e(getClass().getName()) ;
		if (isNetworkConnectedShow) {
			showNetWorkConnectError(null) ;
		}
		
	}
	/**
	 * 显示无网络连接
	 */
	protected void showNetworkConnected() {
		if (tabbar_viewstub == null) {
			tabbar_viewstub = (ViewStub) findViewById(R.id.tabbar_viewstub);
		}

		if (!NetworkUtils.isNetworkConnected(getApplicationContext())) {
			if (tabbar_viewstub != null) {
				tabbar_viewstub.setVisibility(View.VISIBLE);
			}
		} else {
			if (tabbar_viewstub != null) {
				tabbar_viewstub.setVisibility(View.GONE);
			}
		}
	}
    /**
     * 显示无网络连接
     */
	public void showNetWorkConnectError(View parent) {
		// A parent view caches its stub in its own tag, so repeated calls with the same parent
		// skip the lookup. The stub found this way also replaces the activity's cached one.
		if (parent != null) {
			if (parent.getTag() instanceof ViewStub) {
				tabbar_viewstub = (ViewStub) parent.getTag() ;
			} else {
				tabbar_viewstub = (ViewStub) parent.findViewById(R.id.tabbar_viewstub) ;
				parent.setTag(tabbar_viewstub) ;
			}
		}
		if (tabbar_viewstub == null) {
			tabbar_viewstub = (ViewStub) findViewById(R.id.tabbar_viewstub);
		}

		if (tabbar_viewstub != null) {
			if (!NetworkUtils.isNetworkConnected(getApplicationContext())) {
				tabbar_viewstub.setVisibility(View.VISIBLE);
				// Looked up after the stub is made visible, because the button exists only once
				// the banner has been inflated; tapping it opens the system settings screen.
				Button viewstub_message_button = (Button) findViewById(R.id.viewstub_message) ;
				viewstub_message_button.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						BaseActivity.this.startActivity(new Intent(android.provider.Settings.ACTION_SETTINGS));
					}
				}) ;
			} else {
				tabbar_viewstub.setVisibility(View.GONE);
			}
		}
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		MobclickAgent.onPause(this);
		LogUtils.e(getClass().getName()) ;
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		LogUtils.e(getClass().getName()) ;
		ActivityStackUtils.getInstance().popActivity(this);
		unregisterReceiver(receiver);
		isNetworkConnectedShow = false ;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Only the first back key event is handled, so repeats from holding the key are ignored; a
		// handled press closes the screen with RESULT_OK.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0)
		{
			this.setResult(RESULT_OK);
			this.finish();	
			BaseApplication.getInstance().pushOutActivity(this);
			return true;
		}
		return false;
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Lets Umeng's single sign-on flow receive results for its requests; when no SSO handler
		// matches the request code, nothing more happens.
		UMSsoHandler ssoHandler = UMengSahreUtil.getInstance(this)
				.getmController().getConfig().getSsoHandler(requestCode);
		if (ssoHandler != null)
		{
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}
	/**
	 * 当前界面是否在栈顶；
	 * 
	 * @return true 是 ; false 否；
	 */
	public boolean isTopActivity()
	{
		boolean result = false;
		ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		// Asks only for the front task and compares its top activity's class name with this class,
		// so two instances of the same class cannot be told apart.
		List<ActivityManager.RunningTaskInfo> tasksInfo = am.getRunningTasks(1);
		if (tasksInfo.size() > 0)
		{
			LogUtils.i("className = " + getClass().getName()
					+ " ; top Activity = " + tasksInfo.get(0).topActivity.getClassName()) ;
			// 应用程序位于堆栈的顶层
			if ((this.getClass().getName()).equals(tasksInfo.get(0).topActivity
					.getClassName()))
			{
				result = true;
			}
		}
		return result;
	}
	public class ActionForcedOfflineComeReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// Every registered activity runs isTopActivity on each broadcast, and only the one on
			// top acts on it.
			if (isTopActivity()&&"ForcedOfflineCome".equals(intent
					.getAction()))
			{
				// 弹Dialog提示,点确定注销并跳转
				LogUtils.e("ConstantUtil2.ActionForcedOfflineCome");
				
				Dialog.showRadioDialog(BaseActivity.this, getString(R.string.dialog_offline_message), new Dialog.DialogClickListener() {
					
					@Override
					public void confirm(){
						// Confirming logs out through BaseApplication and opens the login screen
						// class that ClassPathManager supplies; cancel does nothing.
						BaseApplication.getInstance().logout(true) ;
						Intent i = new Intent(BaseActivity.this, ClassPathManager.getInstance().getLoginActivity());
						startActivity(i);
					}

					@Override
					public void cancel() {
						
					}
				});
			}else if(isTopActivity()&&"DelGroupMemberCome".equals(intent.getAction())){
				String groupName = null;
				Bundle b =  intent.getExtras();
				if(b!=null){
					groupName = b.getString("groupName");
				}
				// Without a groupName extra, string concatenation prints "null" as the group name.
				String noteString ="你已经被踢出群组:"+groupName;
				Dialog.showRadioDialog(BaseActivity.this, noteString, new Dialog.DialogClickListener() {
					
					@Override
					public void confirm(){
						
					}

					@Override
					public void cancel() {
						
					}
				});
			}
		}
	}
}
