/*
 * Previews one picture and uploads it. The picture path arrives in the "photo_path" extra, and the
 * broadcast action to reply on arrives in "action_receiver". Every state change goes through the
 * handler. A click posts TO_UPLOAD_FILE, and the handler locks the button and starts the upload
 * through RequestHelper. The request callback then posts UPLOAD_FILE_DONE with arg1 1 and the
 * returned icon address, or arg1 0 and an error text. On success the handler broadcasts the
 * address in the "picurl" extra and finishes; on failure it re-enables the button for another try.
 */
package com.dorbelor.pm.views.component.image;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.pelnodor.BaseApplication;
import com.pelnodor.hotbar.R;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.util.LogUtils;
import com.message.ui.utils.ConfigUtils;
import com.message.ui.utils.LoadDialog;
import com.message.ui.utils.RequestHelper;
import com.dorbelor.pm.utils.GlobalValue;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UploadImage extends Activity implements View.OnClickListener, UploadUtil.OnUploadProcessListener {
    private String picPath = null;
    private Button uploadButton;
    private ProgressBar progressBar;
    public final static int TO_SELECT_PHOTO = 3;
    private ImageView imageView;
    protected static final int TO_UPLOAD_FILE = 1;
    protected static final int UPLOAD_FILE_DONE = 2;
    private static final int UPLOAD_INIT_PROCESS = 4;
    private static final int UPLOAD_IN_PROCESS = 5;
    private static String volunteer_requestURL = GlobalValue.HttpValue.IP + "/volunteer/uploadimage.do";
    private String mReceiverId;
    private int upload_Type = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.upload_dialog);
        mReceiverId = getIntent().getStringExtra("action_receiver");
        // Defaults to empty so that setAction never receives null.
        if (mReceiverId == null) {
            mReceiverId = "";
        }
        init();
    }

    private void init() {
        uploadButton = (Button) findViewById(R.id.uploadImage);
        uploadButton.setOnClickListener(this);
        imageView = (ImageView) findViewById(R.id.imageView);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        picPath = getIntent().getStringExtra("photo_path");
        // Without a path the preview stays empty, and a click only shows an error toast.
        // decodeFile loads the bitmap at full size.
        if (picPath != null) {
            Bitmap bm = BitmapFactory.decodeFile(picPath);
            imageView.setImageBitmap(bm);
        }
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.uploadImage:
                if (picPath != null) {
                    // The upload is not started here; the handler both updates the button and
                    // starts the request, keeping those steps in one place.
                    handler.sendEmptyMessage(TO_UPLOAD_FILE);
                } else {
                    Toast.makeText(this, "上传的文件路径出错", Toast.LENGTH_LONG).show();
                }
                break;
            default:
                break;
        }
    }
    private void toUploadVolunteerFile()
    {
        UploadUtil uploadUtil = UploadUtil.getInstance();
        uploadUtil.setOnUploadProcessListener(this);  //设置监听器监听上传状态
        Map<String, String> params = new HashMap<String, String>();
        uploadUtil.uploadFile(this, picPath, ConfigUtils.getValue("Upload_Server") + "/imec/client/upload", params);
    }

    private void toUploadCloudFile()
    {
        UploadUtil uploadUtil = UploadUtil.getInstance();
        uploadUtil.setOnUploadProcessListener(this);  //设置监听器监听上传状态
        Map<String, String> params = new HashMap<String, String>();
        params.put("type", "1");
        BaseApplication.getUserId_2();
        File icon = new File(picPath);
        List<File> files = new ArrayList<File>();
        files.add(icon);
        // Sends the file with the user id and session key from BaseApplication. The callbacks
        // below only log, dismiss the dialog and post handler messages.
        RequestHelper.getInstance().upload(BaseApplication.getUserId_2(), BaseApplication.getInstance().getSessionKey(), files, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                LogUtils.e("onStart");
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                if (isUploading) {
                    LogUtils.e("upload: " + current + "/" + total);
                } else {
                    LogUtils.e("reply: " + current + "/" + total);
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                LoadDialog.dismissDialog();
                LogUtils.e(msg);
                // arg1 0 marks failure, and the message text becomes the toast shown to the user.
                handler.obtainMessage(UPLOAD_FILE_DONE, 0, 0, msg).sendToTarget();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                LoadDialog.dismissDialog();
                LogUtils.e("reply: " + responseInfo.result);
                if (responseInfo != null && responseInfo.result != null) {
                    JSONObject jsonObject = (JSONObject) JSON.parse(responseInfo.result);
                    // Only status "1" counts as success. Any other status is reported to the
                    // handler as a failed upload.
                    if (jsonObject.getString("status").equalsIgnoreCase("1")) {
                        String pic = jsonObject.getString("icon");
                        // Stores the returned icon in GlobalValue.sRegistVtinfo.pic before
                        // notifying the handler.
                        GlobalValue.sRegistVtinfo.pic = pic;

                        Message msg = Message.obtain();
                        // what 2 is UPLOAD_FILE_DONE, and arg1 1 is the success flag the handler
                        // checks.
                        msg.what = 2;
                        msg.arg1 = 1;
                        msg.obj = pic;
                        handler.sendMessage(msg);
                    } else {
                        handler.obtainMessage(UPLOAD_FILE_DONE, 0, 0, "上传失败").sendToTarget();
                    }
                }
            }
        });

    }
    /**
     * 上传服务器响应回调
     */
    @Override
    public void onUploadDone(int responseCode, String message) {
        // UploadUtil listener callbacks are turned into handler messages so that UI updates happen
        // on the handler's thread. arg1 carries the response code, and the handler treats only 1
        // as success.
        Message msg = Message.obtain();
        msg.what = UPLOAD_FILE_DONE;
        msg.arg1 = responseCode;
        msg.obj = message;
        handler.sendMessage(msg);
    }

    @Override
    public void onUploadProcess(int uploadSize) {
        Message msg = Message.obtain();
        msg.what = UPLOAD_IN_PROCESS;
        msg.arg1 = uploadSize;
        handler.sendMessage(msg);
    }

    @Override
    public void initUpload(int fileSize) {
        // Sets the progress bar maximum, against which later onUploadProcess values are measured.
        Message msg = Message.obtain();
        msg.what = UPLOAD_INIT_PROCESS;
        msg.arg1 = fileSize;
        handler.sendMessage(msg);
    }

    /**
     * The no-argument Handler binds to the looper of the thread that creates the activity, which
     * is the main thread, so handleMessage runs where views may be touched.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case TO_UPLOAD_FILE:
                    uploadButton.setText("正在上传...");
                    // Stays unclickable until UPLOAD_FILE_DONE arrives, so no second upload starts
                    // while one is pending.
                    uploadButton.setClickable(false);
                    toUploadCloudFile();
                    break;
                case UPLOAD_INIT_PROCESS:
                    progressBar.setMax(msg.arg1);
                    break;
                case UPLOAD_IN_PROCESS:
                    progressBar.setProgress(msg.arg1);
                    break;
                case UPLOAD_FILE_DONE:
                    uploadButton.setClickable(true);
                    if (msg.arg1 == 1) { // 上传成功
                        Toast.makeText(UploadImage.this, "上传成功！", Toast.LENGTH_SHORT).show();
                        String picUrl = (String) msg.obj;
                        Intent intent = new Intent();
                        // Goes to whichever receiver registered the action that was passed in
                        // "action_receiver".
                        intent.setAction(mReceiverId);
                        intent.putExtra("picurl", picUrl);
                        sendBroadcast(intent);
                        finish();
                    } else {
                        Toast.makeText(UploadImage.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
                        uploadButton.setText("重新上传");
                    }
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };
}
