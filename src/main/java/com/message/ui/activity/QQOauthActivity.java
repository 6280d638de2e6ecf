/*
 * Opens a scanned result that starts with http in a WebView that handles every navigation itself,
 * and watches for the page whose host equals OAUTH_CALLBACK_HOST. On that page, onPageFinished
 * hides the view and runs script that passes the page body text to
 * InJavaScriptLocalObj.showSource, registered under the name imec. showSource acts only while
 * currentHost, updated on each page start and finish, is the callback host. It parses the text as
 * JSON into an OauthPlatformInfo and returns it to the caller as the activity result.
 */
package com.message.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewConfiguration;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.joysim.kmsgpublic.R;
import com.pelnodor.BaseApplication;
import com.lidroid.xutils.util.LogUtils;
import com.message.ui.models.OauthPlatformInfo;


public class QQOauthActivity extends BaseActivity {

	private TextView QRCodeResult ;
	private TextView qrcodeTopbarTitle;
	private Button qrcodeButton ;
	private ProgressBar qrcodeProgress ;
	private WebView chromeView ;
	private static final String OAUTH_CALLBACK_HOST = "oauth.vendor.example";
	/**
	 * Written by the WebViewClient on the UI thread and read by showSource, which the WebView
	 * invokes on a separate thread, so volatile makes the latest host visible there.
	 */
	private volatile String currentHost;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qrcoderesult_layout);
		QRCodeResult = (TextView) findViewById(R.id.QR_code_result);
		qrcodeTopbarTitle = (TextView) findViewById(R.id.qrcode_topbar_title);
		qrcodeButton = (Button) findViewById(R.id.qrcode_leftButton);
		qrcodeProgress = (ProgressBar) findViewById(R.id.qrcode_progress);

		// 获取扫描对象数据
		Bundle bundle = getIntent().getExtras();
		// Without extras there is no scan result to show, so the screen closes at once.
		if(bundle == null ){
			finish();
			return  ;
		}
		String scanResult = bundle.getString("result") ;
		LogUtils.e("scanResult"+scanResult);
		qrcodeButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}
		});
		// Results that do not start with http load nothing, and the screen stays on its default
		// layout.
		if(scanResult.startsWith("http")){
			QRCodeResult.setVisibility(View.GONE);
				chromeView = (WebView) findViewById(R.id.QR_code_webview);
				chromeView.getSettings().setJavaScriptEnabled(true);
				chromeView.getSettings().setSupportZoom(true);
				chromeView.getSettings().setBuiltInZoomControls(true);
				chromeView.getSettings().setDomStorageEnabled(true);
				chromeView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
				// Exposes the object to page script as window.imec, the name the script injected
				// in onPageFinished calls.
				chromeView.addJavascriptInterface(new InJavaScriptLocalObj(), "imec");
				// 设置不用系统浏览器打开,直接显示在当前Webview
				chromeView.setWebViewClient(new WebViewClient() {
					@Override
					public boolean shouldOverrideUrlLoading(WebView view, String url) {
						view.loadUrl(url); // 使用当前WebView处理跳转
						return true;
					}

					// 当WebView页面开始加载时触发
					@Override
					public void onPageStarted(WebView view, String url, Bitmap favicon) {
						// 进度条开始
						LogUtils.d("chromeView : "+url);
						// The host is updated when each navigation starts, so a showSource call
						// during or after leaving the callback page is ignored.
						currentHost = url == null ? null : Uri.parse(url).getHost();
						super.onPageStarted(view, url, favicon);
						view.setVisibility(View.VISIBLE);
						qrcodeProgress.setVisibility(View.VISIBLE);
						qrcodeTopbarTitle.setText("授权进行中……");
					}

					// 当WebView中页面Load完毕的时候触发该方法
					@Override
					public void onPageFinished(WebView view, String url) {
						// 进度条进行到结束,结束不管成功或者失败
						super.onPageFinished(view, url);
						LogUtils.d("chromeView : "+url+", view.getTitle :"+view.getTitle());
						qrcodeProgress.setVisibility(View.INVISIBLE);
						Uri uri = Uri.parse(url);
						currentHost = uri.getHost();
						// 到达授权回调页后读取页面中的授权结果
						if(OAUTH_CALLBACK_HOST.equals(uri.getHost())) {
							qrcodeTopbarTitle.setText("授权完成");
							view.setVisibility(View.GONE);
							// Passes the callback page's visible text to showSource, which expects
							// it to be a JSON object with uid, access_token, nickname,
							// figureurl_qq_2 and gender.
							view.loadUrl("javascript:window.imec.showSource(document.body.innerText);");
						}else{
							qrcodeTopbarTitle.setText(view.getTitle());
						}
					}
				});

				// 处理图片,标题
				chromeView.setWebChromeClient(new WebChromeClient() {

					// 当网页上的图标加载完毕后会回调此方法
					@Override
					public void onReceivedIcon(WebView view, Bitmap icon) {
						super.onReceivedIcon(view, icon);
					}

					// 当网页的标题发生改变时回调此方法
					@Override
					public void onReceivedTitle(WebView view, String title) {
						super.onReceivedTitle(view, title);
						LogUtils.d("chromeView : "+title);
						qrcodeTopbarTitle.setText(title);
					}

					@Override
					public void onProgressChanged(WebView view, int newProgress) {
						LogUtils.d("chromeView : "+newProgress);
						super.onProgressChanged(view, newProgress);
					}
				});

				chromeView.setOnKeyListener(new OnKeyListener() {
					@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
						boolean handler = false;
						// Back steps through the WebView history while it can go back; otherwise
						// the key is not consumed and the activity handles it.
						if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_BACK) && chromeView.canGoBack()) {
							chromeView.goBack();
							handler = true;
						}
						return handler;
					}
				});
				chromeView.loadUrl(scanResult);


		}

	}

	@Override
	protected void onDestroy() {
		// The WebView is hidden, and destroy is postponed by the zoom-controls timeout, so any
		// zoom-control hide still pending on that timeout runs before the view is torn down.
		if(chromeView != null ){
			chromeView.getSettings().setBuiltInZoomControls(true);
			chromeView.setVisibility(View.GONE);
			long timeout = ViewConfiguration.getZoomControlsTimeout();
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					chromeView.destroy();
				}
			}, timeout);
		}
		super.onDestroy();
	}

	/* 定义JavaScript获取源码的方法 */
	final class InJavaScriptLocalObj {
		@JavascriptInterface
		public void showSource(String json) {
			// Any call while the current page is not the callback host returns without parsing.
			if (!OAUTH_CALLBACK_HOST.equals(currentHost)) {
				return;
			}
			JSONObject jsonObject = JSON.parseObject(json);
			String uid = jsonObject.getString("uid");
			String token = jsonObject.getString("access_token");
			String username = (String) jsonObject.get("nickname");
			String icon = (String) jsonObject.get("figureurl_qq_2");
			// Gender is mapped to an int by OauthPlatformInfo.getSex; from and client are fixed
			// values passed into the result object unchanged.
			int sex = OauthPlatformInfo.getSex(jsonObject.get("gender")) ;
			int from = 1;
			int client = 2;
			OauthPlatformInfo platformInfo = new OauthPlatformInfo(uid,username,token,icon,sex,from,client) ;

			Intent intent = new Intent() ;
			intent.putExtra("OauthPlatform",platformInfo);
			// Sets RESULT_OK with the OauthPlatform extra, then finishes, so the caller receives
			// the login data in its onActivityResult.
			QQOauthActivity.this.setResult(RESULT_OK,intent);
			QQOauthActivity.this.finish();
			BaseApplication.getInstance().pushOutActivity(QQOauthActivity.this);
		}
	}
}
