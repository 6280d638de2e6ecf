/*
 * Runs the app's entry login screen and routes to the right place: a first launch goes to a
 * preview screen, a connection already in state 5 goes straight to the main activity, and
 * otherwise the login form is shown. Login works with a typed account and password or with a
 * stored or newly authorized QQ, WeChat or Sina record, where platform code 1 is QQ, 2 is WeChat,
 * 3 is Sina and 0 is a plain account. Third-party authorization flows through getUserInfo or
 * onActivityResult into requestThirVerData, and every login path ends in LoginCommunication. On a
 * 0 result, LoginCommunication saves credentials and the "OauthPlatform" preference, which
 * onCreate reads on the next launch to log in automatically. A single main-thread handler drives
 * the delayed welcome-image hiding and the debounced avatar loading.
 */
package com.dorbelor.pm.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.pelnodor.BaseApplication;
import com.pelnodor.ClassPathManager;
import com.pelnodor.hotbar.R;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.util.LogUtils;
import com.message.kmsg.ConnectKMsgObject;
import com.message.ui.activity.QQOauthActivity;
import com.message.ui.models.JsonStatus;
import com.message.ui.models.OauthPlatformInfo;
import com.message.ui.utils.EncryptUtil;
import com.message.ui.utils.LoadDialog;
import com.message.ui.utils.LoginUtil;
import com.message.ui.utils.NetworkUtils;
import com.message.ui.utils.PreferencesUtils;
import com.message.ui.utils.RequestHelper;
import com.message.ui.utils.TextUtil;
import com.message.ui.utils.UIUtils;
import com.message.ui.utils.UMengSahreUtil;
import com.message.ui.view.CircleImageView;
import com.message.ui.view.ToastHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.UMSsoHandler;
import com.dorbelor.pm.utils.GlobalValue;
import com.dorbelor.pm.views.PreviewActivity;

import java.util.Map;
import java.util.Set;

public class LoginActivity extends Activity implements View.OnClickListener
{
	/**
	 * Full-screen welcome image; welcomeRunnable hides it, and LoginCommunication cancels that
	 * hide so the image stays up while an automatic login runs.
	 */
	private ImageView welcome;
	private CircleImageView loginIcon;
	private AutoCompleteTextView accountEditText;
	private EditText passwordEditText;
	private CheckBox remberPassWord;
	private Button loginButton;
	private Button visitorButton;
	private Button registerButton;
	private Button forgotpassword;
	/**
	 * Account the form currently refers to; the text watcher, the dropdown, the click handlers and
	 * requestThirVerData all rewrite it, and loadingIcon and updateUserInfo read it to pick
	 * per-account preference keys.
	 */
	private String account = "";
	private String password = "";
	private SharedPreferences sharedPreferences;
	/**
	 * Snapshot of the application flag taken in onCreate, before onResume sets the flag to true,
	 * so it stays false for the whole life of the first login screen in the process and gates both
	 * the welcome delay and the remembered-password auto-login.
	 */
	private boolean isOnceLogin;
	private DisplayImageOptions options;
	/**
	 * Created on the main thread, so both runnables below touch views safely; the same instance
	 * lets removeCallbacks cancel or debounce them.
	 */
	private Handler handler = new Handler();
	/**
	 * Posted 2000 ms after the first display, or 500 ms after a result of 1 or 2 from
	 * LoginCommunication, to reveal the form.
	 */
	private Runnable welcomeRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			welcome.setVisibility(View.GONE);
		}
	};
	/**
	 * Debounced avatar refresh: typing reposts it at 2000 ms and updateUserInfo at 100 ms, each
	 * first removing the pending copy so only the last request runs.
	 */
	private Runnable runnable = new Runnable()
	{
		@Override
		public void run()
		{
			loadingIcon();
		}
	};

	/**
	 * Sets up the screen in three exclusive branches, and the two early branches finish without
	 * inflating the layout, so none of the view fields exist in those cases.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		LogUtils.i("onCreate");
		sharedPreferences = BaseApplication.getInstance().getSharedPreferences();
		// The flag is written false before the preview starts, so the preview is shown only once
		// per installation even if it is closed early.
		boolean isFirstOpen = sharedPreferences.getBoolean("client_first_open", true);
		if (isFirstOpen)
		{
			sharedPreferences.edit().putBoolean("client_first_open", false).commit();
			Intent intent = new Intent(LoginActivity.this, PreviewActivity.class);
			startActivity(intent);
			finish();
		}
		else
		{
			ConnectKMsgObject kmsgObject = BaseApplication.getInstance().getConnectKMsgObject();
			// When this connection object reports state 5, the form is skipped entirely and the
			// main activity opens directly.
			if (kmsgObject.GetKMsgCurrentState() == 5)
			{
				Intent intent = new Intent(this, ClassPathManager.getInstance().getMainActivity());
				startActivity(intent);
				finish();
			} else
			{
				setContentView(R.layout.activity_login_layout);
				welcome = (ImageView) findViewById(R.id.welcome);
				isOnceLogin = BaseApplication.getInstance().isOnceLogin();
				if(!isOnceLogin)
				{
					// Only the first login screen of the process shows the welcome image for 2
					// seconds; later instances hide it at once.
					handler.postDelayed(welcomeRunnable, 2000);
				}else
				{
					welcome.setVisibility(View.GONE);
				}
				loginIcon = (CircleImageView) findViewById(R.id.login_icon);
				accountEditText = (AutoCompleteTextView) findViewById(R.id.login_account_edittext);
				passwordEditText = (EditText) findViewById(R.id.login_password_edittext);
				remberPassWord = (CheckBox) findViewById(R.id.login_remberpassword);
				loginButton = (Button) findViewById(R.id.btn_login);
				visitorButton = (Button) findViewById(R.id.btn_visitor);
				registerButton = (Button) findViewById(R.id.btn_register);
				// underline the link-style buttons
				registerButton.getPaint().setFlags(registerButton.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG);
				forgotpassword = (Button) findViewById(R.id.btn_forgotpassword);
				forgotpassword.getPaint().setFlags(forgotpassword.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG);
				// Registers the Sina SSO handler so onActivityResult can find it by request code
				// and pass the Sina authorization result back to the SDK.
				UMengSahreUtil.getInstance(this).getmController().getConfig().setSsoHandler(new SinaSsoHandler());
				findViewById(R.id.login_qq).setOnClickListener(this);
				findViewById(R.id.login_wechat).setOnClickListener(this);
				findViewById(R.id.login_sina).setOnClickListener(this);
				loginButton.setOnClickListener(this);
				registerButton.setOnClickListener(this);
				visitorButton.setOnClickListener(this);
				forgotpassword.setOnClickListener(this);
				BaseApplication.closeDataBase();
				// 获取第三方登录
				int oauthPlatform = sharedPreferences.getInt("OauthPlatform", 0);
				// The value is the platform code saved by the last successful login; 0 restores
				// the remembered plain account, and 1 to 3 log in again at once using the stored
				// record for that platform, if one exists.
				if (oauthPlatform == 0)
				{
					// 获取登录账号
					account = BaseApplication.getInstance().getUserInfoAccount();
				} else
				{
					OauthPlatformInfo platformInfo = getPlatformInfo(oauthPlatform);
					if (platformInfo != null)
					{
						LoginCommunication(LoginActivity.this, platformInfo.getUid(), platformInfo.getToken(),
								platformInfo.getFrom());
					}
				}
				// The text is set before the watcher is attached, so filling in the saved account
				// neither clears the password nor schedules the 2-second avatar load.
				accountEditText.setText(account);
				accountEditText.setSelection(account.length());
				accountEditText.addTextChangedListener(new TextWatcher()
				{

					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count)
					{
						// Any edit to the account makes the shown password stale, so it is cleared
						// and the avatar load is pushed back another 2 seconds.
						passwordEditText.setText("");
						account = s.toString();
						handler.removeCallbacks(runnable);
						handler.postDelayed(runnable, 2000);
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after)
					{

					}

					@Override
					public void afterTextChanged(Editable s)
					{

					}
				});
				accountEditText.setOnFocusChangeListener(new View.OnFocusChangeListener()
				{

					@Override
					public void onFocusChange(View v, boolean hasFocus)
					{
						// Opening the dropdown on focus shows the saved accounts without typing;
						// the isFinishing check avoids showing a popup for a closing activity.
						if (hasFocus)
						{
							LogUtils.e("hasFocus : " + hasFocus);
							AutoCompleteTextView mAutoCompleteTextView = (AutoCompleteTextView) v;
							if (mAutoCompleteTextView != null && !mAutoCompleteTextView.isPopupShowing()
									&& !isFinishing())
							{
								mAutoCompleteTextView.showDropDown();
							}
						}
					}
				});
				accountEditText.setOnItemClickListener(new AdapterView.OnItemClickListener()
				{

					@SuppressWarnings("unchecked")
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id)
					{
						ArrayAdapter<String> accountAdapter = (ArrayAdapter<String>) parent.getAdapter();
						// The widget replaces the text before calling this listener, so the
						// watcher has already cleared the password; updateUserInfo then restores
						// that account's remembered password and avatar.
						account = accountAdapter.getItem(position);
						LogUtils.e(account);
						updateUserInfo();
					}
				});
			}
		}
	}

	/**
	 * Refreshes the form each time the screen returns, then marks the application as having shown
	 * the login screen, which later turns on the loading dialog in LoginCommunication.
	 */
	@Override
	protected void onResume()
	{
		super.onResume();
		LogUtils.i("onResume");
		updateUserInfo();
		BaseApplication.getInstance().setOnceLogin(true);
		Set<String> accountSet = PreferencesUtils.getStringSet(BaseApplication.getInstance().getSharedPreferences(),
				"userinfo_accountSet", null);
		// Without a saved account set, the field keeps whatever adapter it already had, or none,
		// and the dropdown stays empty.
		if (accountSet != null)
		{
			String[] accounts = accountSet.toArray(new String[accountSet.size()]);
			final ArrayAdapter<String> accountAdapter = new ArrayAdapter<String>(this,
					R.layout.simple_dropdown_item, accounts);
			accountEditText.setAdapter(accountAdapter);
		}
	}

	/**
	 * Built lazily once and reused, with both memory and disk caching, for every avatar load on
	 * this screen.
	 */
	public DisplayImageOptions getDisplayImageOptions()
	{
		if (options == null)
		{
			options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
					.build();
		}
		return options;
	}

	/**
	 * Restores the remember checkbox and password for the current account and schedules the avatar
	 * load 100 ms later; the checkbox defaults to checked both for an unknown account and for an
	 * empty one.
	 */
	private void updateUserInfo()
	{
		handler.removeCallbacks(runnable);
		handler.postDelayed(runnable, 100);
		if (!TextUtils.isEmpty(account))
		{
			// The key is the account plus "_isRemberPassWord"; when it is missing, getBoolean
			// returns true, so a new account starts with the box checked.
			boolean isRemberPassWord = sharedPreferences.getBoolean(account + "_isRemberPassWord", true);
			remberPassWord.setChecked(isRemberPassWord);
			if (isRemberPassWord)
			{
				password = EncryptUtil.decryptCrypto(getApplicationContext(), account);
				passwordEditText.setText(password);
				// Auto-login fires only on the first login screen of the process and only if a
				// decrypted password is present, so a user who logged out is not logged straight
				// back in later.
				if (!isOnceLogin)
				{
					if (!TextUtils.isEmpty(password))
						LoginCommunication(LoginActivity.this, account, password, 0);
				}
			} else
			{
				remberPassWord.setChecked(false);
			}
		} else
		{
			remberPassWord.setChecked(true);
		}
	}

	/**
	 * Shows the saved avatar for the current account, falling back to the default login drawable
	 * when the account is empty or has no stored icon; an empty account also clears the password
	 * field.
	 */
	private void loadingIcon()
	{
		if (!TextUtils.isEmpty(account))
		{
			LogUtils.e("account = " + account);
			String icon = sharedPreferences.getString(account + "_icon", "");
			if (!TextUtils.isEmpty(icon))
			{
				String imgURL = icon;
				// Stored icons may be relative paths, and those are prefixed with the
				// application's HTTP base, so "/a.png" becomes that base followed by "/a.png".
				if (!TextUtil.StartWithHttp(imgURL))
				{
					imgURL = BaseApplication.getInstance().getHttpPostAPI() + imgURL;
				}
				ImageLoader.getInstance().displayImage(imgURL, loginIcon, getDisplayImageOptions(),
						new SimpleImageLoadingListener()
						{
							@Override
							public void onLoadingStarted(String imageUri, View view)
							{
								LogUtils.e("onLoadingStarted imageUri = " + imageUri);
								// The default drawable is drawn as the background while the image
								// loads and is cleared once the bitmap arrives, so a failed load
								// leaves the default visible.
								loginIcon.setImageResource(com.ericssonlabs.R.color.transparent);
								loginIcon.setBackgroundResource(R.drawable.ic_login);
							}

							@Override
							public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
							{
								LogUtils.e("onLoadingComplete imageUri = " + imageUri);
								loginIcon.setBackgroundResource(com.ericssonlabs.R.color.transparent);
							}
						});
			} else
			{
				loginIcon.setImageResource(com.ericssonlabs.R.color.transparent);
				loginIcon.setBackgroundResource(R.drawable.ic_login);
			}
		} else
		{
			passwordEditText.setText("");
			loginIcon.setImageResource(com.ericssonlabs.R.color.transparent);
			loginIcon.setBackgroundResource(R.drawable.ic_login);
		}
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		LogUtils.i("onPause");
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		LogUtils.i("onStop");
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		LogUtils.i("onDestroy");
	}

	/**
	 * Back always finishes this screen and consumes the event; other keys get the default
	 * handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean b;
		switch (keyCode)
		{
		case KeyEvent.KEYCODE_BACK:
			finish();
			b = true;
			break;
		default:
			b = super.onKeyDown(keyCode, event);
			break;
		}
		return b;
	}

	@Override
	public void onClick(View v)
	{
		// Each social button first clears the account text, which fires the watcher and clears the
		// password, so a stale plain account never mixes with a third-party login.
		Intent intent = null;
		switch (v.getId())
		{
		case R.id.btn_login:
			LogUtils.i("登录");
			UIUtils.hiddenKeyboard(this);
			account = accountEditText.getText().toString();
			password = passwordEditText.getText().toString();
			// Checks run in order (account empty, then password empty, then network), and the
			// first failure stops the attempt and puts focus on the field involved.
			if (TextUtils.isEmpty(account))
			{
				accountEditText.setError("账号要填上哦！");
				accountEditText.requestFocus();
			} else
			{
				if (TextUtils.isEmpty(password))
				{
					passwordEditText.setError("密码要填上哦！");
					passwordEditText.requestFocus();
				} else
				{
					if (NetworkUtils.isNetworkConnected(this))
						LoginCommunication(LoginActivity.this, account, password, 0);
					else
						Toast.makeText(this, R.string.network_failed, Toast.LENGTH_SHORT).show();
				}
			}
			break;
		case R.id.btn_visitor:
			// Guest entry resets the blacklist flag before opening the main activity without any
			// login.
			GlobalValue.sIsBlacklist = false;
			intent = new Intent(this, ClassPathManager.getInstance().getMainActivity());
			startActivity(intent);
			BaseApplication.getInstance().pushInActivity(this);
			break;
		case R.id.btn_register:
			intent = new Intent(this, RegisterAccountActivity.class);
			startActivity(intent);
			BaseApplication.getInstance().pushInActivity(this);
			break;
		case R.id.btn_forgotpassword:
			intent = new Intent(this, ForgotPasswordActivity.class);
			startActivity(intent);
			BaseApplication.getInstance().pushInActivity(this);
			break;
		case R.id.login_wechat:
			account = "";
			accountEditText.setText(account);
			// A stored WeChat record is reused for login directly; only when none exists does the
			// SDK authorization run.
			OauthPlatformInfo weixinData = getPlatformInfo(2);
			if (weixinData != null)
			{
				LoginCommunication(this, weixinData.getUid(), weixinData.getToken(), 2);
			} else
			{
				login(SHARE_MEDIA.WEIXIN);
			}
			break;
		case R.id.login_qq:
			account = "";
			accountEditText.setText(account);
			OauthPlatformInfo qqData = getPlatformInfo(1);
			if (qqData != null)
			{
				LoginCommunication(this, qqData.getUid(), qqData.getToken(), 1);
			} else
			{
				// QQ authorization runs in a separate activity under request code 1, and its
				// result comes back through onActivityResult.
				intent = new Intent(this, QQOauthActivity.class);
				intent.putExtra("result",
						"https://graph.qq.com/oauth2.0/authorize?client_id=YOUR_QQ_APP_ID&response_type=code&redirect_uri=http%3a%2f%2foauth.example%2fauth%2fcallback");
				startActivityForResult(intent, 1);
				BaseApplication.getInstance().pushInActivity(this);
			}
			break;
		case R.id.login_sina:
			account = "";
			accountEditText.setText(account);
			OauthPlatformInfo sinaData = getPlatformInfo(3);
			if (sinaData != null)
			{
				LoginCommunication(this, sinaData.getUid(), sinaData.getToken(), 3);
			} else
			{
				login(SHARE_MEDIA.SINA);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Handles two kinds of result: SDK SSO callbacks, looked up by request code, and the QQ
	 * activity's result.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		LogUtils.i("onActivityResult");
		UMSsoHandler ssoHandler = UMengSahreUtil.getInstance(this).getmController().getConfig()
				.getSsoHandler(requestCode);
		if (ssoHandler != null)
		{
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
		// Only a successful result for request code 1 with data carries an OauthPlatformInfo under
		// the "OauthPlatform" extra, which is then checked by the server through
		// requestThirVerData.
		if (resultCode == Activity.RESULT_OK && requestCode == 1)
		{
			if (data != null)
			{
				OauthPlatformInfo mOauthPlatformInfo = (OauthPlatformInfo) data.getExtras().get("OauthPlatform");
				requestThirVerData(mOauthPlatformInfo);
			}
		}
	}

	/**
	 * Starts SDK authorization for WeChat or Sina; WeChat returns silently when its client is not
	 * installed, and a completed authorization with a non-empty uid moves on to getUserInfo.
	 */
	private void login(SHARE_MEDIA platform)
	{
		if (platform.equals(SHARE_MEDIA.WEIXIN))
		{
			boolean hasInstalled = UMengSahreUtil.isClientInstalled(this, platform);
			if (!hasInstalled)
			{
				return;
			}
		}
		UMengSahreUtil.getInstance(LoginActivity.this).getmController()
				.doOauthVerify(LoginActivity.this, platform, new SocializeListeners.UMAuthListener()
				{
					@Override
					public void onStart(SHARE_MEDIA platform)
					{
						LogUtils.i("onStart");
						Toast.makeText(LoginActivity.this, "授权开始", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onError(SocializeException e, SHARE_MEDIA platform)
					{
						LogUtils.i("onError = " + e.getMessage());
						Toast.makeText(LoginActivity.this, "授权失败", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onComplete(Bundle value, SHARE_MEDIA platform)
					{
						LogUtils.i("用户Value ： " + value.keySet());
						String uid = value.getString("uid");
						LogUtils.i("uid = " + uid);
						if (!TextUtils.isEmpty(uid))
						{
							getUserInfo(value, platform);
						} else
						{
							Toast.makeText(LoginActivity.this, "授权失败...", Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onCancel(SHARE_MEDIA platform)
					{
						Toast.makeText(LoginActivity.this, "授权取消", Toast.LENGTH_SHORT).show();
					}
				});
	}

	/**
	 * Fetches the profile after authorization and maps it, with keys that differ by platform, into
	 * an OauthPlatformInfo for requestThirVerData; only status 200 with a non-null map is used.
	 */
	private void getUserInfo(final Bundle value, final SHARE_MEDIA platform)
	{
		UMengSahreUtil.getInstance(this).getmController()
				.getPlatformInfo(LoginActivity.this, platform, new SocializeListeners.UMDataListener()
				{
					@Override
					public void onStart()
					{
						LoadDialog.showDialog(LoginActivity.this, "授权中...");
					}

					@Override
					public void onComplete(int status, Map<String, Object> info)
					{
						LoadDialog.dismissDialog();
						Toast.makeText(LoginActivity.this, "授权完成", Toast.LENGTH_SHORT).show();
						if (status == 200 && info != null)
						{
							Log.d("用户信息", info.toString());
							OauthPlatformInfo platformInfo = null;
							if (platform == SHARE_MEDIA.QQ)
							{
								LogUtils.e("value  " + value.keySet());
								String uid = value.getString("uid");
								String token = value.getString("access_token");
								String username = (String) info.get("screen_name");
								String icon = (String) info.get("profile_image_url");
								int sex = OauthPlatformInfo.getSex(info.get("gender"));
								// The sixth constructor argument is the platform code (1 QQ, 2
								// WeChat, 3 Sina), which later selects the stored record and the
								// name preference key.
								platformInfo = new OauthPlatformInfo(uid, username, token, icon, sex, 1, 2);
							} else if (platform == SHARE_MEDIA.WEIXIN)
							{
								LogUtils.e("value  " + value.keySet());
								// WeChat takes its id from the authorization bundle's "unionid"
								// rather than "uid", as the shown code reads it.
								String uid = value.getString("unionid");
								String token = value.getString("access_token");
								String username = (String) info.get("nickname");
								String icon = (String) info.get("headimgurl");
								int sex = OauthPlatformInfo.getSex(info.get("sex"));
								platformInfo = new OauthPlatformInfo(uid, username, token, icon, sex, 2, 2);
							} else if (platform == SHARE_MEDIA.SINA)
							{
								LogUtils.e("value  " + value.keySet());
								String uid = value.getString("uid");
								String username = (String) info.get("screen_name");
								// Unlike QQ and WeChat, the Sina token is read from the profile
								// map, not from the authorization bundle.
								String token = (String) info.get("access_token");
								String icon = (String) info.get("profile_image_url");
								int sex = OauthPlatformInfo.getSex(info.get("gender"));
								platformInfo = new OauthPlatformInfo(uid, username, token, icon, sex, 3, 2);
							}
							LogUtils.e("platformInfo : "
									+ (platformInfo != null ? platformInfo.getUid() + " / " + platformInfo.getFrom() : null));
							requestThirVerData(platformInfo);
						} else
						{
							Log.d("用户信息", "发生错误：" + status);
						}
					}
				});
	}

	/**
	 * Keeps one stored record per platform code: when a row with the same _from exists, its id is
	 * copied over so saveOrUpdate overwrites that row instead of inserting a second one. Database
	 * errors are printed and ignored.
	 */
	protected void updatePlatformInfo(OauthPlatformInfo platformInfo)
	{
		try
		{
			OauthPlatformInfo mDBOauthPlatformInfo = BaseApplication.getAppDataBaseUtils().findFirst(
					Selector.from(OauthPlatformInfo.class)
							.where("_from", "=", platformInfo.getFrom()));
			if (mDBOauthPlatformInfo != null)
			{
				platformInfo.set_id(mDBOauthPlatformInfo.get_id());
			}
			BaseApplication.getAppDataBaseUtils().saveOrUpdate(platformInfo);
		} catch (DbException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Returns the first stored record for the platform code, or null when none exists or the query
	 * throws.
	 */
	private OauthPlatformInfo getPlatformInfo(int from)
	{
		OauthPlatformInfo info = null;
		try
		{
			info = BaseApplication.getAppDataBaseUtils().findFirst(
					Selector.from(OauthPlatformInfo.class).where("_from", "=", from));
		} catch (DbException e)
		{
			e.printStackTrace();
		}
		return info;
	}

	/**
	 * Sends the authorized platform data to the server; only a status of "1", compared
	 * case-insensitively, counts as accepted.
	 */
	private void requestThirVerData(final OauthPlatformInfo data)
	{
		RequestHelper.getInstance().thirdVer(data, new RequestCallBack<String>()
		{
			@Override
			public void onStart()
			{
				super.onStart();
				LoadDialog.showDialog(LoginActivity.this, "正在加载数据...");
			}

			@Override
			public void onCancelled()
			{
				super.onCancelled();
				LoadDialog.dismissDialog();
			}

			@Override
			public void onFailure(HttpException error, String msg)
			{
				LogUtils.i("ExceptionCode : " + error.getExceptionCode() + "; msg : " + msg);
				LoadDialog.dismissDialog();
				ToastHelper.makeTextShow(LoginActivity.this, "授权注册失败，请稍后重试...", Toast.LENGTH_SHORT);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseinfo)
			{
				LogUtils.i("requestThirVerData : " + responseinfo.result);
				LoadDialog.dismissDialog();
				if (responseinfo != null && !TextUtils.isEmpty(responseinfo.result))
				{
					JsonStatus jsonStatus = JSON.parseObject(responseinfo.result, JsonStatus.class);
					if (jsonStatus != null && jsonStatus.getStatus().equalsIgnoreCase("1"))
					{
						updatePlatformInfo(data);
						// The form is cleared before logging in with the platform's uid and token
						// as account and password, so no plain-account state is left in the
						// fields.
						account = "";
						accountEditText.setText("");
						passwordEditText.setText("");
						LoginCommunication(LoginActivity.this, data.getUid(), data.getToken(), data.getFrom());
						// The display name is stored under a key chosen by platform code; any
						// other code stores nothing.
						if (data.getFrom() == 1)
						{
							sharedPreferences.edit().putString("qq_name", data.getUsername()).commit();
						} else if (data.getFrom() == 2)
						{
							sharedPreferences.edit().putString("wx_friend_name", data.getUsername()).commit();
						} else if (data.getFrom() == 3)
						{
							sharedPreferences.edit().putString("sina_name", data.getUsername()).commit();
						}
					}else
					{
						// A rejected registration drops every SDK authorization, so the next tap
						// on a social button authorizes again.
						UMengSahreUtil.deleteAllOauth();
						ToastHelper.makeTextShow(LoginActivity.this, "授权注册失败，请稍后重试...", Toast.LENGTH_SHORT);
					}
				}else
				{
					ToastHelper.makeTextShow(LoginActivity.this, "授权注册失败，请稍后重试...", Toast.LENGTH_SHORT);
				}
			}
		});
	}

	/**
	 * Performs every login through LoginUtil and handles its result on this thread's handler: 0
	 * opens the main activity, while 1 and 2 bring the form back. Inside the callback, account and
	 * password are the parameters, which for third-party logins are the uid and token.
	 */
	public void LoginCommunication(final Activity fromActivity, final String account, final String password,
			final int platform)
	{
		LogUtils.i("正在登录...");
		// Cancelling the welcome hide keeps the splash image over the form during an automatic
		// login; results 1 and 2 schedule the hide again.
		handler.removeCallbacks(welcomeRunnable);
		// The application flag is still false during the launch auto-logins run from onCreate and
		// the first onResume, so those run without a loading dialog.
		if (BaseApplication.getInstance().isOnceLogin()) 
		{
			LoadDialog.showDialog(fromActivity, "正在登录...");
		}
		// The handler is created on the calling thread, which is the main thread for every caller
		// here, so the result code runs there too.
		LoginUtil.getInstance().Login(fromActivity, account, password, new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				super.handleMessage(msg);
				LogUtils.i("msg.what=" + msg.what);
				LoadDialog.dismissDialog();
				if (0 == msg.what)
				{
					// Only plain-account logins touch the saved account list and the encrypted
					// password; third-party logins store nothing here apart from the platform
					// code.
					if (platform == 0)
					{
						BaseApplication.getInstance().putAccounts(account);
						BaseApplication.getInstance().setUserInfoAccount(account);
						SharedPreferences.Editor editor = BaseApplication.getInstance().getSharedPreferences().edit();
						// The checkbox state at the moment the result arrives decides whether the
						// password is saved encrypted or removed, and the matching per-account
						// flag is written for updateUserInfo.
						if (remberPassWord.isChecked())
						{
							EncryptUtil.encyptCrypto(getApplicationContext(), account, password);
							editor.putBoolean(account + "_isRemberPassWord", true);
						} else
						{
							EncryptUtil.removeCrypto(getApplicationContext(), account);
							editor.putBoolean(account + "_isRemberPassWord", false);
						}
						editor.commit();
					}
					// Saving the platform code makes the next onCreate choose between restoring
					// the plain account and logging in again with the stored record for that
					// platform.
					sharedPreferences.edit().putInt("OauthPlatform", platform).commit();
					LogUtils.i("login ok!");
					Intent intent = new Intent(fromActivity, ClassPathManager.getInstance().getMainActivity());
					fromActivity.startActivity(intent);
					fromActivity.finish();
				} else if (1 == msg.what)
				{
					// On result 1, the stored password and, for a third-party login, the stored
					// platform record are removed, so the next attempt needs fresh credentials or
					// a new authorization.
					handler.postDelayed(welcomeRunnable, 500);
					if (passwordEditText != null)
						passwordEditText.setText("");
					if (!TextUtils.isEmpty(account))
					{
						EncryptUtil.removeCrypto(getApplicationContext(), account);
					}
					if (platform != 0)
					{
						try
						{
							OauthPlatformInfo mDBOauthPlatformInfo = getPlatformInfo(platform);
							if (mDBOauthPlatformInfo != null)
								BaseApplication.getAppDataBaseUtils().delete(mDBOauthPlatformInfo);
						} catch (DbException e)
						{
							e.printStackTrace();
						}
					}
					if (msg.getData() != null)
					{
						String errorMessage = (String) msg.obj;
						LogUtils.i("login Failed=" + errorMessage);
					}
				} else if (2 == msg.what)
				{
					// Result 2 only reveals the form and logs the message, leaving the saved
					// credentials and stored records in place.
					handler.postDelayed(welcomeRunnable, 500);
					String errorMessage = (String) msg.obj;
					LogUtils.i("login Failed=" + errorMessage);
				}
			}
		});
	}
}
