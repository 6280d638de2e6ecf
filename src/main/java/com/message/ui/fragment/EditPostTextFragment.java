/*
 * Lets the user type up to 140 characters and send them as a new post or as a comment, chosen by
 * the status passed to newInstance. onViewCreated finds the text box and the remaining-count
 * label, and onActivityCreated then reads the id and status and attaches the watcher that enforces
 * the limit. The host calls confirm, which hides the keyboard, checks the text and hands it to one
 * of three request methods. Each request callback sets mPosting in onStart and clears it when the
 * request ends, so confirm returns early meanwhile. A success with status "1" finishes the host
 * with RESULT_OK.
 */
package com.message.ui.fragment;

import android.app.Activity;
import android.content.Context;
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
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.joysim.kmsgpublic.R;
import com.pelnodor.BaseApplication;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.util.LogUtils;
import com.message.ui.models.JsonStatus;
import com.message.ui.utils.LoadDialog;
import com.message.ui.utils.RequestHelper;
import com.message.ui.utils.UIUtils;
import com.message.ui.view.ToastHelper;

public class EditPostTextFragment extends Fragment {

    private Activity mActivity;

    /**
     * Used only when the fragment has no arguments; confirm parses it as a long for statuses 3 and
     * 4.
     */
    private String mPostId = "1";

    /**
     * Chooses the request in confirm: 3 sends a notice comment, 4 sends a vote comment, and any
     * other value creates a notice with this status.
     */
    private int mPostStatus = 2;

    /**
     * Limit enforced by the text watcher and shown as the starting count.
     */
    private int maxLen = 140;

    private TextView mEditTextSize;

    private EditText mEditText;

    /**
     * True from a request's onStart until its success or failure callback, and checked at the top
     * of confirm to drop repeat taps.
     */
    private boolean mPosting = false;

    /**
     * Passing the id and status through the arguments Bundle, under "PostId" and "PostStatus",
     * keeps them when the fragment is recreated.
     */
    public static EditPostTextFragment newInstance(String PostId, int PostStatus) {
        EditPostTextFragment fragment = new EditPostTextFragment();
        Bundle args = new Bundle();
        args.putString("PostId", PostId);
        args.putInt("PostStatus", PostStatus);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept for the system services, dialogs, toasts and the setResult and finish calls made
        // from the request callbacks.
        this.mActivity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_edit_post_text_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mEditText = (EditText) view.findViewById(R.id.post_message);
        mEditTextSize = (TextView) view.findViewById(R.id.post_message_size);


    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Arguments are read here, after the views exist; a missing "PostStatus" falls back to 2,
        // the same as the field default.
        Bundle args = getArguments();
        if (args != null) {
            mPostId = args.getString("PostId");
            mPostStatus = args.getInt("PostStatus", 2);
        }

        // The label shows characters left, so it starts at the full 140 before any input.
        mEditTextSize.setText(String.valueOf(maxLen));

        // Focus moves to the box before the keyboard opens, so typing starts at once.
        mEditText.requestFocus();
        UIUtils.showKeyboard(mEditText);

        mEditText.addTextChangedListener(new TextWatcher() {

                    /**
                     * EditText监听器
                     */
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                        // Reads the live Editable rather than s, so the length covers the whole
                        // current text.
                        Editable editable = mEditText.getText();

                        int len = editable.length();

                        // Over the limit, the text is cut to its first 140 characters and the
                        // cursor is put back. For example, pasting up to 150 characters with the
                        // cursor at 150 leaves 140 characters with the cursor at 140.
                        if (len > maxLen) {
                            int selEndIndex = Selection.getSelectionEnd(editable);
                            String str = editable.toString();

                            //截取新字符串
                            String newStr = str.substring(0, maxLen);
                            // setText fires this watcher again with exactly 140 characters, and
                            // that nested call takes the else branch and sets the counter to 0, so
                            // this branch does not update the counter.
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
                            // For example, 25 characters typed shows 115 remaining.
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

    }

    /**
     * Called by the host when the user submits. Empty text shows a toast and sends nothing; text
     * of only spaces is not empty and is sent.
     */
    public void confirm() {

        // The keyboard is hidden before the guard, so it closes even while a request is already
        // running.
        InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mActivity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);


        if (mPosting) {
            return;
        }

        String postContent = mEditText.getText().toString();

        if (TextUtils.isEmpty(postContent)) {
            ToastHelper.makeTextShow(mActivity, "请填写内容,再提交！", Toast.LENGTH_SHORT);
            return;
        }

        // For statuses 3 and 4, mPostId must be numeric text, since Long.parseLong throws
        // NumberFormatException otherwise.
        if (mPostStatus == 3) {
            createCircleNoticeComments(Long.parseLong(mPostId), postContent);
        } else if (mPostStatus == 4) {
            createVoteComm(Long.parseLong(mPostId), postContent);
        } else {
            // A new notice is sent with type 1, an empty content field, and the typed text as the
            // explanation.
            createNotice(mPostId, 1, mPostStatus, "", postContent);
        }


    }


    /**
     * Sends the create-notice request with the current user id and session key. The callback below
     * drives the loading dialog, mPosting and the message the user sees.
     */
    private void createNotice(Object circleid, int type, int status, String content, String explain) {
        RequestHelper.getInstance().createCircleNotice(BaseApplication.getUserId_2(), BaseApplication.getInstance().getSessionKey(), circleid, type, status, content, explain, new RequestCallBack<String>() {

            @Override
            public void onStart() {
                super.onStart();

                // Set when the request starts rather than in confirm, so the guard holds from this
                // point on.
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

                // Cleared before the body is examined, so every path through this method,
                // including an empty body, allows another confirm.
                mPosting = false;

                if (responseInfo != null && !TextUtils.isEmpty(responseInfo.result)) {

                    JsonStatus jsonStatus = JSON.parseObject(responseInfo.result, JsonStatus.class);

                    // Only a status of "1" counts as success. The server message is shown, the
                    // host returns RESULT_OK to its caller, and the host is finished and passed to
                    // pushOutActivity.
                    if (jsonStatus != null && jsonStatus.getStatus().equals("1")) {

                        ToastHelper.makeTextShow(mActivity, jsonStatus.getMessage(), Toast.LENGTH_SHORT);
                        mActivity.setResult(Activity.RESULT_OK, null);
                        mActivity.finish();
                        BaseApplication.getInstance().pushOutActivity(mActivity);
                    } else {
                        ToastHelper.makeTextShow(mActivity, "发布帖子失败，请重新操作！", Toast.LENGTH_SHORT);
                    }

                }
                // Runs for every outcome, including an empty body, which shows no toast at all.
                LoadDialog.dismissDialog();
            }
        });

    }

    /**
     * Posts the typed text as a comment on the vote with this id. Its callback matches
     * createNotice except for the failure message, which speaks of a comment.
     */
    private void createVoteComm(long voteid, String content) {
        RequestHelper.getInstance().createVoteComm(BaseApplication.getUserId_2(), BaseApplication.getInstance().getSessionKey(), voteid, content, new RequestCallBack<String>() {

            @Override
            public void onStart() {
                super.onStart();

                mPosting = true;
                LoadDialog.showDialog(mActivity, "正在提交...");
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                LogUtils.i("ExceptionCode : " + error.getExceptionCode() + "; msg : " + msg);

                mPosting = false;
                LoadDialog.dismissDialog();
                ToastHelper.makeTextShow(mActivity, "发布评论失败，请重新操作！", Toast.LENGTH_SHORT);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                LogUtils.i(responseInfo.result);

                mPosting = false;

                if (responseInfo != null && !TextUtils.isEmpty(responseInfo.result)) {

                    JsonStatus jsonStatus = JSON.parseObject(responseInfo.result, JsonStatus.class);

                    if (jsonStatus != null && jsonStatus.getStatus().equals("1")) {

                        ToastHelper.makeTextShow(mActivity, jsonStatus.getMessage(), Toast.LENGTH_SHORT);
                        mActivity.setResult(Activity.RESULT_OK, null);
                        mActivity.finish();
                        BaseApplication.getInstance().pushOutActivity(mActivity);
                    } else {
                        ToastHelper.makeTextShow(mActivity, "发布评论失败，请重新操作！", Toast.LENGTH_SHORT);
                    }

                }
                LoadDialog.dismissDialog();
            }
        });
    }


    /**
     * Posts the typed text as a comment on the notice with this id; its callback matches
     * createVoteComm.
     */
    private void createCircleNoticeComments(long noticeid, String content) {
        RequestHelper.getInstance().createCircleNoticeComments(BaseApplication.getUserId_2(), BaseApplication.getInstance().getSessionKey(), noticeid, content, new RequestCallBack<String>() {

            @Override
            public void onStart() {
                super.onStart();

                mPosting = true;
                LoadDialog.showDialog(mActivity, "正在提交...");
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                LogUtils.i("ExceptionCode : " + error.getExceptionCode() + "; msg : " + msg);

                mPosting = false;
                LoadDialog.dismissDialog();
                ToastHelper.makeTextShow(mActivity, "发布评论失败，请重新操作！", Toast.LENGTH_SHORT);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                LogUtils.i(responseInfo.result);

                mPosting = false;

                if (responseInfo != null && !TextUtils.isEmpty(responseInfo.result)) {

                    JsonStatus jsonStatus = JSON.parseObject(responseInfo.result, JsonStatus.class);

                    if (jsonStatus != null && jsonStatus.getStatus().equals("1")) {

                        ToastHelper.makeTextShow(mActivity, jsonStatus.getMessage(), Toast.LENGTH_SHORT);
                        mActivity.setResult(Activity.RESULT_OK, null);
                        mActivity.finish();
                        BaseApplication.getInstance().pushOutActivity(mActivity);
                    } else {
                        ToastHelper.makeTextShow(mActivity, "发布评论失败，请重新操作！", Toast.LENGTH_SHORT);
                    }

                }
                LoadDialog.dismissDialog();
            }
        });
    }

}
