/*
 * Receives a scanned code string through the "result" extra and routes it by prefix. Text starting
 * with "http" opens in an in-app WebView; text starting with "nhva#" is parsed as a JSON object
 * whose numeric field t selects the action and whose string field v carries the payload; anything
 * else is shown as plain text. Type 1 looks up a user account over the network and opens a
 * personal home page, type 4 opens AddGroupActivity for a group id, and type 3 is ignored.
 * onDestroy tears the WebView down only if the web branch created it.
 */
package com.message.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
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
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.util.LogUtils;
import com.message.net.AgentRequestListener;
import com.message.ui.models.Friend;
import com.message.ui.models.JsonResultFriend;
import com.message.ui.utils.LoadDialog;
import com.message.ui.utils.RequestHelper;
import com.message.ui.view.Dialog;


public class QRCodeResultActivity extends BaseActivity {

    /**
     * Shows the raw scanned text when no other branch handles it; it is hidden in the web branch.
     */
    private TextView QRCodeResult;

    /**
     * Assigned only in the "http" branch, so it stays null for every other scan; onDestroy relies
     * on that null check.
     */
    private WebView chromeView;
    private TextView qrcodeTopbarTitle;
    private Button qrcodeButton;
    private ProgressBar qrcodeProgress;



    private AgentRequestListener mAccoutAgentRequestListener;


    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qrcoderesult_layout);

        QRCodeResult = (TextView)findViewById(R.id.QR_code_result);
        qrcodeTopbarTitle = (TextView)findViewById(R.id.qrcode_topbar_title);
        qrcodeButton = (Button)findViewById(R.id.qrcode_leftButton);
        qrcodeProgress = (ProgressBar)findViewById(R.id.qrcode_progress);
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // Without extras there is nothing to route; the return is needed because finish() does not
        // stop the rest of onCreate from running.
        if(bundle == null){
            QRCodeResultActivity.this.finish();
            return;
        }
        String scanResult = intent.getExtras().getString("result");
        LogUtils.e("scanResult" + scanResult);
        qrcodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QRCodeResultActivity.this.finish();
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
            }
        });
        if(scanResult.startsWith("http")){

            QRCodeResult.setVisibility(View.GONE);

            chromeView = (WebView)findViewById(R.id.QR_code_webview);

            chromeView.getSettings().setJavaScriptEnabled(true);//设置WebView属性，运行执行js脚本。
            chromeView.getSettings().setSupportZoom(true);
            chromeView.getSettings().setBuiltInZoomControls(true);// 设置显示缩放按钮
            chromeView.getSettings().setDomStorageEnabled(true);
            chromeView.getSettings().setLayoutAlgorithm(
                    WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
            // Returning true after loading the URL in the same view keeps every followed link
            // inside this WebView rather than handing it to another app.
            chromeView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    view.loadUrl(url);
                    return true;
                }
                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    LogUtils.d("chromeView : " + url);
                    super.onPageStarted(view, url, favicon);
                    // The progress bar is shown while a page loads and hidden again in
                    // onPageFinished.
                    qrcodeProgress.setVisibility(View.VISIBLE);
                }
                @Override
                public void onPageFinished(WebView view, String url) {
                    LogUtils.d("chromeView : " + url + ", view.getTitle :" + view.getTitle());
                    super.onPageFinished(view, url);
                    qrcodeProgress.setVisibility(View.INVISIBLE);
                    // One specific page gets a fixed title; every other page uses its own document
                    // title.
                    if(url.equals("http://oauth.vendor.example/app/view/h5/version/index.html")){
                        qrcodeTopbarTitle.setText("版本内容");
                    } else {
                        qrcodeTopbarTitle.setText(view.getTitle());
                    }

                }
            });
            // Updates the top bar as soon as a title arrives, which can be before onPageFinished,
            // using the same special case.
            chromeView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onReceivedTitle(WebView view, String title) {
                    super.onReceivedTitle(view, title);
                    LogUtils.d("chromeView : " + title);
                    if(title.equals("http://oauth.vendor.example/app/view/h5/version/index.html")){
                        qrcodeTopbarTitle.setText("版本内容");
                    } else {
                        qrcodeTopbarTitle.setText(title);
                    }
                }
                @Override
                public void onReceivedIcon(WebView view, Bitmap icon) {
                    super.onReceivedIcon(view, icon);
                }

                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    LogUtils.d("chromeView : " + newProgress);
                    super.onProgressChanged(view, newProgress);
                }

            });

            // The back key walks the WebView history first; returning false when there is no
            // history lets the activity handle back normally.
            chromeView.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if ((event.getAction() == KeyEvent.ACTION_DOWN)
                            && (keyCode == KeyEvent.KEYCODE_BACK)
                            && chromeView.canGoBack()) {
                        chromeView.goBack();// 返回前一个页面
                        return true;
                    }
                    return false;
                }
            });


            chromeView.loadUrl(scanResult);
        } else if(scanResult.startsWith("nhva#")){
            // Parses everything after the first '#'. For "nhva#{"t":1,"v":"abc"}", indexOf gives
            // 4, so the JSON starts at index 5; t is read as a long and v as a string.
            JSONObject object = (JSONObject) JSON.parse(scanResult.substring(scanResult.indexOf("#")+1));
            LogUtils.e(object.toJSONString());
            long t = object.getLong("t");
            String v = object.getString("v");
            LogUtils.e("t = " + t + " ;v = " + v);
            if(t == 1L){
                getUserInfoByAccount(v);
            } else if(t == 2L){
                // If OtherCode claims the scan, nothing is displayed here.
                if(OtherCode(scanResult)){
                    return;
                }
                QRCodeResult.setVisibility(View.VISIBLE);
                QRCodeResult.setText(scanResult);
            } else if(t == 3L){
                // 通知类型的二维码不做处理
            } else if(t == 4L){
                try {
                    // v must be a decimal long: "123" becomes group 123, while "abc" throws and
                    // shows a dialog quoting v.
                    long groupId = Long.valueOf(v);
                    getGroupInfo(groupId);
                } catch (NumberFormatException e){
                    e.printStackTrace();
                    showDialog( v + ",扫描无法识别.");
                }
            } else {
                if(OtherCode(scanResult)){
                    return;
                }
                QRCodeResult.setVisibility(View.VISIBLE);
                QRCodeResult.setText(scanResult);
            }
        } else {
            if(OtherCode(scanResult)){
                return;
            }
            QRCodeResult.setVisibility(View.VISIBLE);
            QRCodeResult.setText(scanResult);
        }
    }
    /**
     * One-button dialog whose callbacks do nothing, so it only informs the user and leaves the
     * activity open.
     */
    private void showDialog(String msg){
        Dialog.showRadioDialog(this, msg, new Dialog.DialogClickListener() {
            @Override
            public void confirm() {

            }

            @Override
            public void cancel() {

            }
        });
    }

    /**
     * Hook that lets a caller claim a scan before it is shown as text; here it returns false, so
     * each caller goes on to display the scan.
     */
    public boolean OtherCode(String scanResult){
        return false;
    }
    /**
     * A user id of -1 means no logged-in user, so the lookup is replaced by a dialog; otherwise
     * the id, session key and scanned account v are sent, and the callback manages the loading
     * dialog.
     */
    private void getUserInfoByAccount(String v){
        if(BaseApplication.getUserId_2() == -1){
            showDialog(getString(R.string.dialog_login_finduser_message));
        } else {
            RequestHelper.getInstance().getUserByAccountId(BaseApplication.getUserId_2(),
                    BaseApplication.getInstance().getSessionKey(), v, new RequestCallBack<String>() {

                        @Override
                        public void onStart() {
                            super.onStart();
                            LoadDialog.showDialog(QRCodeResultActivity.this, "正在加载...");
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
                        }

                        @Override
                        public void onSuccess(ResponseInfo<String> response) {
                            LogUtils.i("getUserByAccountId : " + response.result);
                            // Outcomes: an empty body shows the not-found dialog; status "1" with
                            // data opens the personal home page by intent action with the owner id
                            // and closes this screen; any other status shows the server's message.
                            // The loading dialog is dismissed on every success path.
                            if(response != null && !TextUtils.isEmpty(response.result)){
                                JsonResultFriend jsonResultFriend = JSON.parseObject(response.result, JsonResultFriend.class);
if(jsonResultFriend != null && jsonResultFriend.getStatus().equals("1")){
    Friend mFriend = jsonResultFriend.getData();
    if(mFriend != null){
        Intent userinfo = new Intent("android.intent.action.PersonalHomePage");
        userinfo.putExtra("id", mFriend.getOwnerid());
        QRCodeResultActivity.this.startActivity(userinfo);
        QRCodeResultActivity.this.finish();
        BaseApplication.getInstance().pushInActivity(QRCodeResultActivity.this);
    }
} else {
    if(jsonResultFriend != null){
        showDialog(jsonResultFriend.getMessage());
    }
}
                            } else {
                                showDialog(getString(R.string.dialog_notfinduser_message));
                            }

                            LoadDialog.dismissDialog();
                        }
                    });
        }
    }

    public void getActivityInfo(long activityId) {
    }

    /**
     * No network call is made here; the group id is passed on and AddGroupActivity does the
     * lookup.
     */
    private void getGroupInfo(long groupId) {
        Intent userinfo = new Intent(QRCodeResultActivity.this, AddGroupActivity.class);
        userinfo.putExtra("groupId", groupId);
        QRCodeResultActivity.this.startActivity(userinfo);
        QRCodeResultActivity.this.finish();
        BaseApplication.getInstance().pushInActivity(QRCodeResultActivity.this);

    }


    @Override
    protected void onDestroy() {
        // Hides the view first, then destroys it only after the zoom-controls timeout has elapsed.
        if(chromeView != null){
            chromeView.getSettings().setBuiltInZoomControls(true);
            chromeView.setVisibility(View.GONE);
            // 等缩放控件消失后再销毁 WebView
            long timeout = ViewConfiguration.getZoomControlsTimeout();
            // The Handler is created on the main thread, so destroy() runs there later, after
            // super.onDestroy() has already returned.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    chromeView.destroy();
                }
            }, timeout);
        }
        super.onDestroy();
    }
}
