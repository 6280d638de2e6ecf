/*
 * Builds a post from recorded video clips plus up to 140 characters of text. onActivityCreated
 * reads the id and status, wires a character-count watcher and a grid of clips, and on first
 * creation opens RecordVideoActivity under request code 9. onActivityResult adds each finished
 * recording's path to the grid through setAdapter. confirm turns the grid's paths into files, each
 * video followed by a saved thumbnail, and uploads them. On upload success it creates a notice of
 * type 3, with the upload's returned string as content and the text as explanation. That callback
 * blocks repeat submits with mPosting and finishes the host on status "1".
 */
package com.message.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.joysim.kmsgpublic.R;
import com.pelnodor.BaseApplication;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.util.LogUtils;
import com.message.ui.RecordVideoActivity;
import com.message.ui.adapter.PostMediaAdapter;
import com.message.ui.models.JsonStatus;
import com.message.ui.models.Team;
import com.message.ui.utils.ImageUtils;
import com.message.ui.utils.LoadDialog;
import com.message.ui.utils.RequestHelper;
import com.message.ui.view.Dialog;
import com.message.ui.view.ToastHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class EditPostVideoFragment extends Fragment {

    private GridView mGridview;

    private PostMediaAdapter mAdapter;

    private Uri photoUri;

    private Activity mActivity;

    /**
     * Replaced from the arguments in onActivityCreated and passed unchanged as the circle id of
     * the notice.
     */
    private String mPostId = "";

    /**
     * Sent as the notice status; falls back to 2 when the arguments lack it.
     */
    private int mPostStatus = 2;

    private EditText mEditText;

    /**
     * Read from the host activity's intent extras under "Team_Key"; stays null when the intent has
     * no extras.
     */
    private Team mTeam;

    private int maxLen = 140;

    private boolean mPosting = false;

    /**
     * Reused across confirm calls and cleared each time, so files from an earlier attempt are not
     * uploaded again.
     */
    private ArrayList<File> files;

    private TextView mEditTextSize;

    /**
     * The id and status go into the arguments Bundle.
     */
    public static EditPostVideoFragment newInstance(String PostId, int PostStatus) {
        EditPostVideoFragment fragment = new EditPostVideoFragment();
        Bundle args = new Bundle();
        args.putString("PostId", PostId);
        args.putInt("PostStatus", PostStatus);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.mActivity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_edit_post_album_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mEditText = (EditText) view.findViewById(R.id.post_message);
        mEditTextSize = (TextView) view.findViewById(R.id.post_message_size);
        mGridview = (GridView) view.findViewById(R.id.gridview);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            mPostId = args.getString("PostId");
            mPostStatus = args.getInt("PostStatus", 2);
        }

        // The team comes from the host activity's own intent, not from the fragment arguments.
        Intent intent = mActivity.getIntent();
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            mTeam = (Team) bundle.getSerializable("Team_Key");
        }

        // The counter starts at the full limit.
        mEditTextSize.setText(String.valueOf(maxLen));

        mEditText.addTextChangedListener(new TextWatcher() {

                    /**
                     * EditText监听器
                     */
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                        Editable editable = mEditText.getText();

                        int len = editable.length();

                        // Over the limit, the text is cut to 140 characters and the cursor
                        // clamped. The setText call fires this watcher again, and that nested pass
                        // sets the counter to 0.
                        if (len > maxLen) {
                            int selEndIndex = Selection.getSelectionEnd(editable);
                            String str = editable.toString();

                            //截取新字符串
                            String newStr = str.substring(0, maxLen);
                            mEditText.setText(newStr);
                            editable = mEditText.getText();

                            //新字符串的长度
                            int newLen = editable.length();

                            //旧光标位置超过字符串长度
                            if (selEndIndex > newLen) {
                                selEndIndex = editable.length();
                            }

                            //设置新光标所在的位置
                            Selection.setSelection(editable, selEndIndex);

                        } else {
                            mEditTextSize.setText(String.valueOf(maxLen - len));
                        }
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                    }
                }

        );

        // Created here with no paths, so clips recorded later are appended through setAdapter's
        // else branch.
        mAdapter = new PostMediaAdapter(mActivity, true);
        mGridview.setAdapter(mAdapter);

        //初始化点击事件
        mGridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                PostMediaAdapter adapter = (PostMediaAdapter) parent.getAdapter();

                // A null item marks the add slot; any other item is a clip path.
                if (adapter.getItem(position) == null) {
                    //添加视频
                    Dialog.showListDialog(mActivity, "提示", new String[]{"拍摄短片"}, new Dialog.DialogItemClickListener() {
                        @Override
                        public void confirm(String result, int which) {
                            LogUtils.e(which + " : " + result);
                            Intent intent;
                            // The dialog lists a single option, so only which 0 starts a
                            // recording, under the same request code 9 that onActivityResult
                            // handles.
                            switch (which) {
                                case 0:
                                    intent = new Intent(mActivity, RecordVideoActivity.class);
                                    // Started from the fragment, so the result comes back to this
                                    // fragment's onActivityResult.
                                    EditPostVideoFragment.this.startActivityForResult(intent, 9);
                                    break;
                                default:
                                    break;
                            }
                        }

                        @Override
                        public void cancel() {
                        }
                    });
                } else {
                    //调用系统的软件播放视频
                    File file = new File((String) adapter.getItem(position));
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.fromFile(file), "video/*");
                    startActivity(intent);
                }
            }
        });

        //默认打开摄像头
        Intent recordVideoIntent = new Intent(mActivity, RecordVideoActivity.class);
        // Skipped on recreation, so a restored fragment does not open the recorder a second time.
        if (savedInstanceState == null) {
            startActivityForResult(recordVideoIntent, 9);
        }

    }

    /**
     * 第一次选择需要创建
     *
     * @param filePathList 数据源
     */
    private void setAdapter(List<String> filePathList) {
        // onActivityCreated always builds mAdapter, so recordings normally take the append branch.
        // The first branch builds an adapter straight from the list.
        if (mAdapter == null) {
            mAdapter = new PostMediaAdapter(mActivity, filePathList, true);
            mGridview.setAdapter(mAdapter);
        } else {
            mAdapter.addAll(filePathList);
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Called by the host when the user submits. Only the clip list is checked; the text may be
     * empty, and it is read only once the upload succeeds.
     */
    public void confirm() {

        InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden only when some view has focus.
        View focus = mActivity.getCurrentFocus();
        if (focus != null) {
            imm.hideSoftInputFromWindow(focus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }

        if (mPosting) {
            return;
        }

        List<String> MediaFilePathList = mAdapter.getMediaFilePathList();

        // With no clips, a toast is shown and nothing is uploaded.
        if (MediaFilePathList == null || MediaFilePathList.size() == 0) {
            ToastHelper.makeTextShow(mActivity, "请填写内容,再提交！", Toast.LENGTH_SHORT);
            return;
        }

        if (files == null) {
            files = new ArrayList<File>();
        } else {
            files.clear();
        }

        File file;
        Bitmap videoThumbnail;
        File thumbnailFile;
        String saveImgPath;
        for (int i = 0; i < MediaFilePathList.size(); i++) {

            // A path whose file no longer exists adds no video, but a thumbnail is still attempted
            // for it.
            file = new File(MediaFilePathList.get(i));
            if (file.exists()) {
                files.add(file);
            }

            videoThumbnail = ThumbnailUtils.createVideoThumbnail(MediaFilePathList.get(i), 2);
            // The thumbnail is written beside the video as thumbnail<i>.jpg, one per clip. Each
            // clip adds its video and then its thumbnail, in list order.
            saveImgPath = ImageUtils.saveImage(videoThumbnail, file.getParentFile(), "thumbnail" + i + ".jpg");

            // The thumbnail is added only when saveImage returns a non-empty path to a file that
            // exists.
            if (!TextUtils.isEmpty(saveImgPath)) {
                thumbnailFile = new File(saveImgPath);
                if (thumbnailFile.exists()) {
                    files.add(thumbnailFile);
                }
            }
        }

        // The listener runs the next step. On success, its returned string becomes the notice
        // content; onFailure is empty, so no notice is created and no message is shown.
        RequestHelper.getInstance().uploadFile(mActivity, files, new RequestHelper.UploadFileListener() {

            @Override
            public void onSuccess(String content) {
                // The text is read at this point, so edits made during the upload are included.
                createNotice(mPostId, 3, mPostStatus, content, mEditText.getText().toString());
            }

            @Override
            public void onFailure() {

            }
        });

    }


    /**
     * Creates the notice with the current user id and session key. The callback shows a loading
     * dialog, tracks mPosting and reports the outcome.
     */
    private void createNotice(Object circleid, int type, int status, String content, String explain) {
        RequestHelper.getInstance().createCircleNotice(BaseApplication.getUserId_2(), BaseApplication.getInstance().getSessionKey(), circleid, type, status, content, explain, new RequestCallBack<String>() {

            @Override
            public void onStart() {
                super.onStart();

                // From here until a callback completes, confirm returns early.
                mPosting = true;
                LoadDialog.showDialog(mActivity, "正在提交...");
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                LogUtils.i("ExceptionCode : " + error.getExceptionCode() + "; msg : " + msg);

                mPosting = false;
                LoadDialog.dismissDialog();
                ToastHelper.makeTextShow(mActivity, "发布帖子失败，请重新操作！", Toast.LENGTH_SHORT);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                LogUtils.i(responseInfo.result);

                // Cleared before the body is examined, so every path through this method allows
                // another submit.
                mPosting = false;

                if (responseInfo != null && !TextUtils.isEmpty(responseInfo.result)) {

                    JsonStatus jsonStatus = JSON.parseObject(responseInfo.result, JsonStatus.class);

                    // Only status "1" counts as success. The server message is shown, the host
                    // returns RESULT_OK, and it is finished and passed to pushOutActivity.
                    if (jsonStatus != null && jsonStatus.getStatus().equals("1")) {

                        ToastHelper.makeTextShow(mActivity, jsonStatus.getMessage(), Toast.LENGTH_SHORT);
                        mActivity.setResult(Activity.RESULT_OK);
                        mActivity.finish();
                        BaseApplication.getInstance().pushOutActivity(mActivity);
                    } else {
                        ToastHelper.makeTextShow(mActivity, 0, "发布帖子失败，请重新操作！", Toast.LENGTH_SHORT);
                    }

                }
                // Runs for every outcome, including an empty body, which shows no toast.
                LoadDialog.dismissDialog();
            }
        });

    }

    /**
     * Only RESULT_OK results for request code 9 are used. The recorder must return the action
     * "Recording_Finish" and the clip path in the "filePath" extra.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent result) {
        super.onActivityResult(requestCode, resultCode, result);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 9: {
                    String action = result.getAction();
                    String path = result.getStringExtra("filePath");
                    if (action.equals("Recording_Finish")) {
                        File file = new File(path);
                        // A path to a missing file is dropped; otherwise the clip is appended to
                        // the grid as a one-item list.
                        if (file.exists()) {
                            ArrayList<String> videoUriList = new ArrayList<String>();
                            videoUriList.add(file.getPath());
                            setAdapter(videoUriList);
                        }
                    }
                }
                break;
            }
        }
    }

}
