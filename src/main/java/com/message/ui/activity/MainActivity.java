/*
 * Hosts a bottom tab bar whose tabs are registered at runtime through AddFragment. Each tab keeps
 * one entry at the same index in several parallel lists: fragment class, instance, icon view, icon
 * resources, label, notice dot and unread badge. Selecting a tab creates its fragment by
 * reflection on first use, then hides every other created fragment and shows this one, all in one
 * transaction. onCreate registers a receiver whose broadcasts drive the notice dot on tab 1 and
 * reconnect created fragments. It also starts requests that cache the user's profile and feed the
 * blacklist into the connection object.
 */
package com.message.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.joysim.kmsgpublic.R;
import com.pelnodor.BaseApplication;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.util.LogUtils;
import com.message.ui.SystemChat;
import com.message.ui.fragment.BaseFragment;
import com.message.ui.models.Friend;
import com.message.ui.models.JsonResultBlackUser;
import com.message.ui.models.JsonNewUserInfo;
import com.message.ui.models.NewUserInfo;
import com.message.ui.utils.RequestHelper;
import com.message.ui.utils.UpgradeUtils;
import com.message.ui.view.Dialog;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BaseActivity {
	/**
	 * Time in ms of the last back press that showed the exit toast; a second press within 2000 ms
	 * of it finishes the activity.
	 */
	private long exitTime = 0;

	/**
	 * One slot per tab, null until setTabSelection first creates that tab's fragment; its index
	 * matches fragmentClassList and every view list below.
	 */
	public final List<BaseFragment> fragmentList = new ArrayList<BaseFragment>();
	public final List<Class<?>> fragmentClassList = new ArrayList<Class<?>>();

	private LinearLayout fragmentLayout;
	private FragmentManager fragmentManager;

	private final List<ImageView> fragmentImageViewList = new ArrayList<ImageView>();
	private final List<Integer> fragmentSelectImageList = new ArrayList<Integer>();
	private final List<Integer> fragmentUnSelectImageList = new ArrayList<Integer>();
	private final List<TextView> fragmentTextList = new ArrayList<TextView>();
	private final List<ImageView> fragmentNoticeList = new ArrayList<ImageView>();
	private final List<TextView> fragmentUnreadTextList = new ArrayList<TextView>();

	/**
	 * Static, so the notice state outlives one MainActivity instance; the receiver sets it and
	 * onCreate reapplies it to tab 1.
	 */
	public static boolean isNewNotice = false;

	AddFriendReceiver receiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);

		initViews();
		fragmentManager = getSupportFragmentManager();
		// Tabs must be registered here, because setTabSelection below indexes the tab lists right
		// after.
		InitFragment();
		receiver = new AddFriendReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("adduser_name");
		filter.addAction("clear_notice");
		filter.addAction("NetWorkErrorAction");
		filter.addAction("ConnectedAction");
		registerReceiver(receiver, filter);

		UpgradeUtils.getInstance().checkUpdate(this);
		loadUserInfoData();
		loadBlackList();
		SystemChat.getInstance().startListener();
		BaseApplication.getInstance().StopLocation();
		showNetworkConnected();

		// Selecting tab 1 and then tab 0 creates both fragments up front, so the SetNotice call
		// below has an effect: it does nothing for a tab whose fragment is still null. This needs
		// at least two registered tabs.
		setTabSelection(1);
		setTabSelection(0);
		SetNotice(1, isNewNotice);

	}

	/**
	 * Empty here; onCreate calls it once the fragment manager exists, so this is where AddFragment
	 * calls have to run.
	 */
	public void InitFragment() {
		
		
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		try {
			// index defaults to 0 and picks the tab; child is only passed on to the hook. An
			// out-of-range index throws, and the catch below drops the intent.
			int index = intent.getIntExtra("index", 0);
			int child = intent.getIntExtra("child", 0);
			setTabSelection(index);
			onNewIntent(intent, index, child, fragmentList.get(index));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Hook called after the tab named by the intent is shown, receiving that tab's fragment; it
	 * does nothing here.
	 */
	public void onNewIntent(Intent intent, int index, int child, BaseFragment baseFragment) {

	}

	/**
	 * The click listener keeps this tab's index, and RemoveFragment renumbers it. Widths are split
	 * evenly: a 1080 px screen with 4 tabs gives 270 px each, and integer division drops any
	 * remainder.
	 */
	public void AddFragment(Class<?> baseFragmentClass, int selectImageResource, int unselectImageResource, String fragmentName) {
		LayoutInflater inflater = this.getLayoutInflater();
		View view = inflater.inflate(R.layout.fragment_item, null);

		LinearLayout fragment_layout = (LinearLayout) view.findViewById(R.id.fragment_layout);
		ImageView fragment_image = (ImageView) view.findViewById(R.id.fragment_image);
		TextView fragment_unread_text = (TextView) view.findViewById(R.id.fragment_unread_text);
		ImageView fragment_notice = (ImageView) view.findViewById(R.id.fragment_notice);
		TextView fragment_text = (TextView) view.findViewById(R.id.fragment_text);
		fragment_text.setText(fragmentName);

		fragmentClassList.add(baseFragmentClass);

		// A null placeholder keeps fragmentList the same length as fragmentClassList;
		// setTabSelection creates the instance later.
		fragmentList.add(null);
		fragment_layout.setOnClickListener(new FragmentItemClick(fragmentList.size() - 1));
		fragmentLayout.addView(fragment_layout);
		fragmentImageViewList.add(fragment_image);
		fragmentSelectImageList.add(selectImageResource);
		fragmentUnSelectImageList.add(unselectImageResource);
		fragmentTextList.add(fragment_text);
		fragmentNoticeList.add(fragment_notice);
		fragmentUnreadTextList.add(fragment_unread_text);

		// Screen width and bar height are read once and cached in the fields, so later tabs reuse
		// them.
		if (itemHeight == 0 || screenWidth == 0) {
			WindowManager wm = this.getWindowManager();

			screenWidth = wm.getDefaultDisplay().getWidth();
			itemHeight = (int) getResources().getDimension(R.dimen.main_activity_fragmentLayout_height);
		}
		
		int itemWidth = screenWidth / fragmentLayout.getChildCount();
		// Every existing tab is resized, since each new tab narrows all of them.
		for (int i = 0; i < fragmentLayout.getChildCount(); i++) {
			fragmentLayout.getChildAt(i).setLayoutParams(new LinearLayout.LayoutParams(itemWidth, itemHeight));
		}

	}

	/**
	 * Drops tab i from every parallel list and from the bar. If its fragment was ever created, a
	 * removal is committed for it first.
	 */
	public void RemoveFragment(int i) {
		if (fragmentList.get(i) != null) {
			FragmentTransaction transaction = fragmentManager.beginTransaction();
			transaction.remove(fragmentList.get(i));
			transaction.commit();
		}

		fragmentClassList.remove(i);
		fragmentList.remove(i);
		fragmentLayout.removeViewAt(i);
		fragmentImageViewList.remove(i);
		fragmentSelectImageList.remove(i);
		fragmentUnSelectImageList.remove(i);
		fragmentTextList.remove(i);
		fragmentNoticeList.remove(i);
		fragmentUnreadTextList.remove(i);
		// Later tabs move down one index, so each listener is rebuilt with its new position; the
		// old ones would still hold their previous indexes.
		for (int j = 0; j < fragmentLayout.getChildCount(); j++) {
			fragmentLayout.getChildAt(j).setOnClickListener(new FragmentItemClick(j));
		}
	}

	/**
	 * Posts to the UI thread, so any thread may call it. Nothing changes until the tab's fragment
	 * exists. A count of zero or less hides the badge; above 99 shows "99+", e.g. 150 gives "99+"
	 * and 42 gives "42".
	 */
	public void SetUnReadCount(final int i, final int count) {
		this.runOnUiThread(new Runnable() {
			public void run() {
				if (fragmentList.get(i) != null) {
					if (count <= 0) {
						fragmentUnreadTextList.get(i).setVisibility(View.GONE);
					} else {
						fragmentUnreadTextList.get(i).setVisibility(View.VISIBLE);
						if (count > 99) {
							fragmentUnreadTextList.get(i).setText("99+");
						} else {
							fragmentUnreadTextList.get(i).setText(String.valueOf(count));
						}
					}
				}
			}
		});
	}

	/**
	 * Follows the same UI-thread and created-fragment rule as SetUnReadCount; isShow switches the
	 * tab's notice dot between VISIBLE and GONE.
	 */
	public void SetNotice(final int i, final boolean isShow) {
		this.runOnUiThread(new Runnable() {
			public void run() {
				if (fragmentList.get(i) != null) {
					fragmentNoticeList.get(i).setVisibility(isShow ? View.VISIBLE : View.GONE);
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void initViews() {
		fragmentLayout = (LinearLayout) findViewById(R.id.fragmentLayout);
	}

	/**
	 * Click hook: returning true consumes the tab click, so FragmentItemClick skips
	 * setTabSelection. Here it always returns false.
	 */
	public boolean OnFragmentItemClick(int index) {
		return false;
	}

	/**
	 * Cached bar item height and screen width in px; 0 means not read yet (see AddFragment).
	 */
	int itemHeight = 0;
	int screenWidth = 0;

	/**
	 * 按照index得到对应的Fragment。
	 * 
	 * @param index
	 */
	public void setTabSelection(int index) {
		// Every tab is first reset to its unselected icon and colour, then only the chosen tab is
		// highlighted.
		clearSelection();
		ColorStateList selectedColor = getResources().getColorStateList(R.color.blue);
		fragmentImageViewList.get(index).setImageResource(fragmentSelectImageList.get(index));
		fragmentTextList.get(index).setTextColor(selectedColor);

		FragmentTransaction transaction = fragmentManager.beginTransaction();
		hideFragments(transaction);
		// On first selection the class is created through its no-arg constructor and added to
		// R.id.content.
		if (fragmentList.get(index) == null) {
			try {
				fragmentList.set(index, (BaseFragment) fragmentClassList.get(index).newInstance());
			} catch (Exception e) {
				e.printStackTrace();
			}
			transaction.add(R.id.content, fragmentList.get(index));
		} else {
			transaction.show(fragmentList.get(index));
			// Each time an already created tab is shown again, its onResume is called directly.
			fragmentList.get(index).onResume();
		}
		transaction.commit();
	}

	/**
	 * 清除掉所有的选中状态。
	 */
	private void clearSelection() {
		ColorStateList unSelectedColor = getResources().getColorStateList(R.color.tab_text_unselected);
		for (int i = 0; i < fragmentTextList.size(); i++) {
			fragmentTextList.get(i).setTextColor(unSelectedColor);
			fragmentImageViewList.get(i).setImageResource(fragmentUnSelectImageList.get(i));
		}
	}

	/**
	 * 将所有的Fragment都置为隐藏状态。
	 * 
	 * @param transaction
	 *            用于对Fragment执行操作的事务
	 */
	private void hideFragments(FragmentTransaction transaction) {
		// Only created fragments can be hidden; null slots are skipped.
		for (int i = 0; i < fragmentList.size(); i++) {
			if (fragmentList.get(i) != null) {
				transaction.hide(fragmentList.get(i));
			}
		}
	}

	/**
	 * Holds the tab position it was built with and lets OnFragmentItemClick veto the tab switch.
	 */
	class FragmentItemClick implements View.OnClickListener {

		@Override
		public void onClick(View arg0) {

			if (!OnFragmentItemClick(index)) {
				setTabSelection(index);
			}
		}

		public int index;

		public FragmentItemClick(int index) {
			this.index = index;
		}
	}

	/**
	 * Handles the four actions registered in onCreate. adduser_name and clear_notice set or clear
	 * the shared notice flag and update the dot on tab 1.
	 */
	public class AddFriendReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("adduser_name".equals(intent.getAction())) {
				isNewNotice = true;
				SetNotice(1, isNewNotice);
			} else if ("clear_notice".equals(intent.getAction())) {
				isNewNotice = false;
				SetNotice(1, isNewNotice);
			} else if ("NetWorkErrorAction".equals(intent.getAction())) {
				// On a network error, showNetworkConnected runs only when the user is not a
				// visitor.
				if (!BaseApplication.getInstance().isVisitor()) {
					showNetworkConnected();
				}
				return;
			} else if ("ConnectedAction".equals(intent.getAction())) {
				showNetworkConnected();

				// After a connection, every fragment created so far is told to ReConnect; tabs
				// never opened are skipped.
				for (int i = 0; i < fragmentList.size(); i++) {
					if (fragmentList.get(i) != null) {
						fragmentList.get(i).ReConnect();
					}
				}
			}

		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		// Visitors leave on the first back press. Other users need two presses within 2000 ms:
		// presses at 0 and 1500 ms exit, while presses at 0 and 2500 ms show the toast again.
		if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
			if (!BaseApplication.getInstance().isVisitor() && System.currentTimeMillis() - exitTime > 2000) {
				Toast.makeText(MainActivity.this, "再按一下退出程序", Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			} else {
				finish();
			}
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Balances the registerReceiver call in onCreate.
		unregisterReceiver(receiver);
	}

	// 获取用户信息
	private void loadUserInfoData() {
		// On status "1", stores the profile in the application. For fromtype 0 it also caches the
		// icon under the saved account name, and it may prompt for a mobile number.
		RequestHelper.getInstance().getMyInfo(BaseApplication.getUserId_2(), BaseApplication.getInstance().getSessionKey(), new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
				LogUtils.e(msg);

			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				LogUtils.e(responseInfo.result);
				if (!TextUtils.isEmpty(responseInfo.result)) {
					JsonNewUserInfo jsonUserInfo = JSON.parseObject(responseInfo.result, JsonNewUserInfo.class);
					if (jsonUserInfo.getStatus().equalsIgnoreCase("1")) {
						final NewUserInfo mNewUserInfo = jsonUserInfo.getData();
						if (mNewUserInfo != null) {
							BaseApplication.getInstance().setNewUserInfo(mNewUserInfo);
							String account_str = BaseApplication.getInstance().getSharedPreferences().getString("userinfo_account", "");
							int fromtype = BaseApplication.getInstance().getSharedPreferences().getInt("fromtype", 0);
							// 保存头像
							if (!TextUtils.isEmpty(account_str) && !TextUtils.isEmpty(mNewUserInfo.getIcon()) && fromtype == 0) {
								BaseApplication.getInstance().getSharedPreferences().edit().putString(account_str + "_icon", mNewUserInfo.getIcon()).commit();
							}
							// This per-owner flag defaults to true, so the prompt keeps appearing
							// until the user cancels, which stores false. The prompt needs a
							// mobile that is non-null but blank; a null mobile shows nothing.
							boolean isBindMobile = BaseApplication.getInstance().getSharedPreferences().getBoolean("userinfo_isBindMobile_" + mNewUserInfo.getOwnerid(), true);
							// 未绑定手机号时提示绑定
							if (isBindMobile && !isFinishing() && mNewUserInfo != null && mNewUserInfo.getMobile() != null && TextUtils.isEmpty(mNewUserInfo.getMobile().trim())) {
								Dialog.showSelectDialog(MainActivity.this, "绑定手机号可以用于登录热闹吧以及找回密码!", "前去绑定", "以后再说", new Dialog.DialogClickListener() {

									@Override
									public void confirm() {
										Intent bindmobileIntent = new Intent(MainActivity.this, UserInfoDetailsActivity.class);
										bindmobileIntent.putExtra("userinfo_index", 13);
										MainActivity.this.startActivity(bindmobileIntent);
										BaseApplication.getInstance().pushInActivity(MainActivity.this);
									}

									@Override
									public void cancel() {

										BaseApplication.getInstance().getSharedPreferences().edit().putBoolean("userinfo_isBindMobile_" + mNewUserInfo.getOwnerid(), false).commit();
									}

								});
							}
						}
					}
				}
			}
		});
	}

	// 获取黑名单
	private void loadBlackList() {
		// A single page of up to 9999 entries is requested, so the blacklist comes back in one
		// call.
		int page = 1;
		int number = 9999;
		RequestHelper.getInstance().getListBlackUser(BaseApplication.getUserId_2(), BaseApplication.getInstance().getSessionKey(), page, number, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
				LogUtils.e(msg);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				LogUtils.e(responseInfo.result);
				if (!TextUtils.isEmpty(responseInfo.result)) {
					JsonResultBlackUser jsonResultBlackUser = JSON.parseObject(responseInfo.result, JsonResultBlackUser.class);
					if (jsonResultBlackUser.getStatus().equalsIgnoreCase("1")) {
						ArrayList<Friend> blackList = jsonResultBlackUser.getData().getData();
						for (int i = 0; i < blackList.size(); i++) {
							// Each listed user's owner id is added to the blacklist held by the
							// connection object.
							BaseApplication.getInstance().getConnectKMsgObject().addBlackList(blackList.get(i).getOwnerid());
						}
					}
				}
			}

		});
	}

}
