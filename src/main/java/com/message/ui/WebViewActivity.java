/*
 * Shows the page named by the "url" intent extra in a WebView with zoom, wide viewport and
 * JavaScript turned on, with a progress bar that stays up until a page finishes. Every link the
 * page follows is loaded back into the same WebView. Before the first load and before each
 * followed link, bridge adds or removes the imec JavaScript object according to the target host.
 * That object's methods return the signed-in user's details as a JSON string and open a share
 * dialog.
 */
package com.message.ui;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.joysim.kmsgpublic.R;
import com.pelnodor.BaseApplication;
import com.message.ui.activity.BaseActivity;
import com.message.ui.utils.ConfigUtils;
import com.message.ui.utils.UMengSahreUtil;

import org.json.JSONObject;

public class WebViewActivity extends BaseActivity{
	WebView webView1;
	ProgressBar progressBar;
	@SuppressLint("JavascriptInterface")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview_activity);
		String urlString =getIntent().getStringExtra("url");
		webView1 = (WebView) findViewById(R.id.webView1);
		progressBar = (ProgressBar) findViewById(R.id.loading);

		webView1.getSettings().setBuiltInZoomControls(true);
	    webView1.getSettings().setUseWideViewPort(true);
	    webView1.getSettings().setLoadWithOverviewMode(true);
        webView1.getSettings().setJavaScriptEnabled(true);//设置WebView属性,能够执行Javascript脚本
        // Runs before loadUrl because a WebView only exposes an added interface to pages loaded
        // after the call, so the first page must already be decided.
        bridge(urlString);
        webView1.setWebChromeClient(new WebChromeClient() {

        });
		progressBar.setVisibility(View.VISIBLE);
		webView1.loadUrl(urlString);
		webView1.setWebViewClient(new WebViewClient()
		{
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				bridge(url);
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// The bar is made visible only once, before the first load, so later navigations
				// finish with it already hidden.
				progressBar.setVisibility(View.GONE);
			}

		});

	}

	/** Only pages of the app's own server get window.imec, which hands out the login. */
	private void bridge(String url) {
		if (TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(ConfigUtils.getValue("Http_Server_API")).getHost())) {
			webView1.addJavascriptInterface(new DemoJavaScriptInterface(), "imec");//把本类的一个实例添加到js的全局对象window中,这样就可以使用window.imec了
		} else {
			webView1.removeJavascriptInterface("imec");
		}
	}
	
	/**
	 * Non-static inner class so share can pass the enclosing activity to the share helper.
	 */
	public class DemoJavaScriptInterface {
 
        /**返回当前用户的登录信息(JSON字符串)**/
        @JavascriptInterface   
        public String getOAuth(){
        	// Any exception, including one from a missing user info object, stops filling and
        	// returns the JSON built so far, which may be "{}".
        	JSONObject jsonObject = new JSONObject();
        	try {
				jsonObject.put("ownerid", BaseApplication.getInstance().getUserId_2());
				jsonObject.put("session", BaseApplication.getInstance().getSessionKey());
				jsonObject.put("name", BaseApplication.getInstance().getNewUserInfo().getName());
				jsonObject.put("icon", BaseApplication.getInstance().getNewUserInfo().getIcon());
				jsonObject.put("sex", BaseApplication.getInstance().getNewUserInfo().getSex());
			} catch (Exception e) {
				e.printStackTrace();
			}
        	return jsonObject.toString();
        }
  
        @JavascriptInterface    
        public void share(String url,String title,String content,String imageUrl){
        	UMengSahreUtil au = new UMengSahreUtil(WebViewActivity.this);
        	au.showUserInfoShareDialog(url, title, content, imageUrl);
        }
         
       
    }
}
