/*
 * Shows one circle notice and its comments, loads them from the server by the id passed in the
 * intent, and lets the user praise the notice and post comments. After a successful detail
 * request, reqActDetail stores the notice in cricleNotice, appends its comments to the list shared
 * with ReplyAdapter, refreshes the list, and posts message 1 to mHandler, which may open the
 * comment dialog. The comment dialog reports back through handler: message 0 carries text to post
 * and message 1 carries the unsent draft. A successful post clears the list and reloads the whole
 * detail. Until the first load succeeds cricleNotice is null, so the list shows no rows and the
 * praise and comment taps do nothing.
 */
package com.message.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.joysim.kmsgpublic.R;
import com.pelnodor.BaseApplication;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.util.LogUtils;
import com.message.ui.models.CricleNotice;
import com.message.ui.models.CricleNoticeComment;
import com.message.ui.models.JsonCircleNoticeDetail;
import com.message.ui.models.JsonStatus;
import com.message.ui.utils.CommentHelper;
import com.message.ui.utils.ContactCacheUtil;
import com.message.ui.utils.LoadDialog;
import com.message.ui.utils.RequestHelper;
import com.message.ui.view.ToastHelper;
import com.message.ui.view.TopicView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Clicks are dispatched in onClick by comparing the clicked view with the stored button and layout
 * references, so those fields must be assigned before the listeners are set.
 */
public class CircleNoticeDetail extends BaseActivity implements View.OnClickListener {
    private TextView topbar_title;
    private Button leftButton, rightButton;

    /**
     * Stays null until a detail response with status "1" arrives, and each reload replaces it with
     * a fresh object. The back paths hand it to the caller under "Notice_Key".
     */
    private CricleNotice cricleNotice;
    private LinearLayout rootLinearLayout;

    private TopicView topicView;
    private LinearLayout praiseLinearLayout, commentLinearLayout;
    private TextView praiseTextView;
    /**
     * Header row for list position 0. It is inflated once and reused on every getView call, so one
     * TopicView instance lives for the whole screen.
     */
    private View view;
    /**
     * True from the start of a comment request until its success or failure callback. While it is
     * set, sendComment ignores new text, so one post cannot be sent twice.
     */
    private boolean mPosting = false;
    /**
     * Draft text passed to the comment dialog so that reopening it restores what was typed.
     * Handler message 1 updates it, and only a successful post resets it to empty.
     */
    private String tempComment = "";
    /**
     * Comes from the "click" extra and is consumed once by mHandler after the detail has loaded.
     */
    private boolean isClickCommentButton = false;

    /**
     * Bound to the looper of the thread that builds the activity, so its messages run on the UI
     * thread and may touch views directly.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    String commentContent = (String) msg.obj;
                    // Hides the keyboard, rejects empty text, and starts the request unless a post
                    // is already running.
                    sendComment(commentContent);
                    break;
                case 1:
                    // Remembers the dialog's unsent text so the next openCommentDialog call can
                    // prefill it.
                    tempComment = (String) msg.obj;
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Registered in onCreate and unregistered in onDestroy; the two calls must stay paired, or
     * unregistering throws or the receiver leaks.
     */
    MyBroadcastReciver myBroadcastReciver;

    private PullToRefreshListView pull_refresh_listview;
    /**
     * Read from the "Notice_Id" extra; getLong yields 0 when the key is absent. Every later reload
     * uses this value.
     */
    private long noticeId;
    ListView listView;
    ReplyAdapter replyAdapter;
    List<CricleNoticeComment> cricleNoticeCommentList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.circle_notice_detail);
        topbar_title = (TextView) findViewById(R.id.topbar_title);
        leftButton = (Button) findViewById(R.id.leftButton);
        rightButton = (Button) findViewById(R.id.rightButton);

        pull_refresh_listview = (PullToRefreshListView) findViewById(R.id.pull_refresh_listview);
        listView = pull_refresh_listview.getRefreshableView();

        rootLinearLayout = (LinearLayout) findViewById(R.id.root_layout);

        praiseLinearLayout = (LinearLayout) findViewById(R.id.praiseLinearLayout);
        commentLinearLayout = (LinearLayout) findViewById(R.id.commentLinearLayout);
        praiseTextView = (TextView) findViewById(R.id.parise);

        topbar_title.setText("详情");
        leftButton.setVisibility(View.VISIBLE);
        rightButton.setVisibility(View.INVISIBLE);

        leftButton.setOnClickListener(this);
        praiseLinearLayout.setOnClickListener(this);
        commentLinearLayout.setOnClickListener(this);

        // The adapter keeps this same list object, so later code must clear and addAll into it
        // rather than assign a new list, or the adapter would keep showing the old one.
        cricleNoticeCommentList = new ArrayList<>();
        replyAdapter = new ReplyAdapter(cricleNoticeCommentList);
        listView.setAdapter(replyAdapter);
        Intent intent = getIntent();
        // Without extras no request is made, cricleNotice stays null and the list stays empty.
        if (intent != null && intent.getExtras() != null) {
            noticeId = intent.getExtras().getLong("Notice_Id");
            isClickCommentButton = intent.getExtras().getBoolean("click");
            // Passing true shows the blocking loading dialog for the first load.
            reqActDetail(noticeId, true);
        }

        myBroadcastReciver = new MyBroadcastReciver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("AttentionUserAction");
        registerReceiver(myBroadcastReciver, intentFilter);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Caches the child views of one comment row. It is stored as the row's tag so that recycled
     * rows skip findViewById.
     */
    class CommentViewHolder {
        ImageView headImage;
        ImageView sexImageView;
        TextView nameTextView, timeTextView, commentTextView;
    }

    class ReplyAdapter extends BaseAdapter {
        List<CricleNoticeComment> list;
        private LayoutInflater mInflater;

        /**
         * Keeps a reference to the caller's list, not a copy, so changes to
         * cricleNoticeCommentList appear after notifyDataSetChanged.
         */
        public ReplyAdapter(List<CricleNoticeComment> list) {
            this.list = list;
            mInflater = (LayoutInflater) getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            // first row is the notice itself, the rest are comments
            return cricleNotice == null ? 0 : list.size() + 1;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Position 0 is the notice itself and every later position is a comment.
            if (position == 0) {
                // The cached header is returned whatever convertView holds, so the TopicView and
                // its state are not rebuilt when the list recycles rows.
                if (view == null) {
                    view = mInflater.inflate(R.layout.my_activity_fragment_topic_view, parent, false);
                    convertView = view;
                } else {
                    convertView = view;
                }
                // Reassigned on every header bind. The praise success callback and onDestroy rely
                // on this field being non-null once the header has been drawn.
                topicView = (TopicView) view.findViewById(R.id.topicView);

                View line = view.findViewById(R.id.line);
                LinearLayout fromLinearLayout = (LinearLayout) view.findViewById(R.id.fromLinearLayout);
                fromLinearLayout.setVisibility(View.GONE);
                line.setVisibility(View.VISIBLE);
                // Sets the display options before setCricleNotice so that the notice is bound in
                // detail mode.
                topicView.setCricleNoticeDetail(true);
                topicView.setCanCopy(false);
                topicView.setShowUserOperations(false);
                topicView.setCricleNotice(cricleNotice);
                // Keeps the bottom bar label in step when the praise control inside TopicView is
                // used; a flag of 1 means the notice is now praised.
                topicView.setPraiseCallBack(new TopicView.PraiseCallBack() {
                    @Override
                    public void OnPraise(int flagpraise) {
                        if (flagpraise == 1) {
                            praiseTextView.setText("取消点赞");
                        } else {
                            praiseTextView.setText("点赞");
                        }
                    }
                });

                // The comment control inside TopicView opens the same dialog as the bottom bar and
                // passes the current draft.
                topicView.setCommentCallBack(new TopicView.CommentCallBack() {
                    @Override
                    public void comment() {
                        CommentHelper.openCommentDialog(CircleNoticeDetail.this, handler, tempComment);
                    }
                });

            } else {
                // Offsets past the header row, so list position 3 reads comment index 2.
                final CricleNoticeComment cricleNoticeComment = list.get(position - 1);
                final CommentViewHolder commentViewHolder;
                // The header view never gets a tag, so if it is offered as convertView for a
                // comment row, getTag is null and a fresh row is inflated instead of misusing it.
                if (convertView != null && convertView.getTag() != null) {
                    commentViewHolder = (CommentViewHolder) convertView.getTag();
                } else {
                    convertView = mInflater.inflate(R.layout.circle_notice_reply_item, parent,false);
                    commentViewHolder = new CommentViewHolder();
                    commentViewHolder.headImage = (ImageView) convertView.findViewById(R.id.headImage);
                    commentViewHolder.nameTextView = (TextView) convertView.findViewById(R.id.nameTextView);
                    commentViewHolder.sexImageView = (ImageView) convertView.findViewById(R.id.sexImageView);
                    commentViewHolder.timeTextView = (TextView) convertView.findViewById(R.id.timeTextView);
                    commentViewHolder.commentTextView = (TextView) convertView.findViewById(R.id.commentTextView);
                    convertView.setTag(commentViewHolder);
                }
                setImageUrl(commentViewHolder.headImage, cricleNoticeComment.getIcon());
                commentViewHolder.nameTextView.setText(cricleNoticeComment.getUsername());
                // Sex 0 shows the girl icon and 1 the boy icon. Any other value hides the icon
                // with INVISIBLE, which keeps its space so names stay aligned.
                if (cricleNoticeComment.getSex() == 0) {
                    commentViewHolder.sexImageView.setVisibility(View.VISIBLE);
                    commentViewHolder.sexImageView.setBackgroundResource(R.drawable.ic_gender_girl);
                } else if (cricleNoticeComment.getSex() == 1) {
                    commentViewHolder.sexImageView.setVisibility(View.VISIBLE);
                    commentViewHolder.sexImageView.setBackgroundResource(R.drawable.ic_gender_boy);
                } else {
                    commentViewHolder.sexImageView.setVisibility(View.INVISIBLE);
                }

                // Shows only the first 16 characters of createtime. The string must be at least 16
                // characters long, or subSequence throws IndexOutOfBoundsException.
                commentViewHolder.timeTextView.setText(cricleNoticeComment.getCreatetime().subSequence(0, 16));
                commentViewHolder.commentTextView.setText(cricleNoticeComment.getContent());
            }

            return convertView;
        }
    }


    private class MyBroadcastReciver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("AttentionUserAction")) {
            }
        }
    }

    /**
     * Broadcasts AttentionUserAction with the user id, follow state and follow count as extras.
     * Every receiver registered for that action gets it, including this activity's own.
     */
    private void SendAttentionUserReciver(long userId, int attentionShe, int attentionNum) {
        Intent intent = new Intent();
        intent.setAction("AttentionUserAction");
        intent.putExtra("userId", userId);
        intent.putExtra("attentionShe", attentionShe);
        intent.putExtra("attentionNum", attentionNum);
        sendBroadcast(intent);
    }


    public void sendComment(String commentContent) {
        //隐藏软键盘
        InputMethodManager inputMethodManager =
                (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Dismisses the keyboard before any check, so even empty or ignored input closes it.
        inputMethodManager.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);

        // While a post is in flight the text is dropped without any message.
        if (!mPosting) {
            // TextUtils.isEmpty is true for both null and "", but text made only of spaces passes
            // and is sent.
            if (TextUtils.isEmpty(commentContent)) {
                ToastHelper.makeTextShow(this, "不能发送空评论", Toast.LENGTH_SHORT);
                return;
            } else {
                createCircleNoticeComments(noticeId, commentContent);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // topicView registers its own receiver, so it must be released here too whenever the
        // header was ever created.
        unregisterReceiver(myBroadcastReciver);
        if (topicView != null)
            topicView.unregisterReceiver();
    }

    /**
     * Maps the server's praise flag to the bottom bar label: 1 gives the undo wording and any
     * other value the praise wording.
     */
    private void setPraiseText(int flagpraise) {
        if (flagpraise == 1) {
            praiseTextView.setText("取消点赞");
        } else {
            praiseTextView.setText("点赞");
        }
    }

    @Override
    public void onClick(View view) {
        // The left button behaves like the back key: it returns the possibly updated notice, then
        // finishes.
        if (view == leftButton) {
            if (cricleNotice != null) {
                Intent intent = new Intent();
                // The caller receives the current praise flag and count through this extra.
                intent.putExtra("Notice_Key", cricleNotice);
                setResult(RESULT_OK, intent);
            }
            finish();
            // Removes this activity from the application's own activity bookkeeping after it
            // finishes.
            BaseApplication.getInstance().pushOutActivity(this);

        } else if (view == praiseLinearLayout) {
            // Requests the opposite of the current state: a flag of 1 sends 0 (undo), and any
            // other value sends 1.
            if (cricleNotice != null) {
                int flagpraise;
                if (cricleNotice.getFlagpraise() == 1) {
                    flagpraise = 0;
                } else {
                    flagpraise = 1;
                }
                createNoticePraise(flagpraise);

            }

        } else if (view == commentLinearLayout) {
            if (cricleNotice != null) {
            }
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A repeat count of 0 means holding the key finishes the screen only once. Returning true
        // consumes the event. Every other key returns false without calling super, so this method
        // does not pass them to the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            if (cricleNotice != null) {
                Intent intent = new Intent();
                intent.putExtra("Notice_Key", cricleNotice);
                setResult(RESULT_OK, intent);
            }
            finish();
            BaseApplication.getInstance().pushOutActivity(this);
            return true;
        }
        return false;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 10 reloads the comments without a dialog. The list is cleared first because
        // reqActDetail appends to it.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 10:
                    //刷新评论数据
                    cricleNoticeCommentList.clear();
                    reqActDetail(noticeId, false);
                    break;
            }
        }
    }

    /**
     * Sends the new praise flag for the loaded notice. It must only be called once cricleNotice is
     * non-null, as onClick ensures.
     */
    private void createNoticePraise(final int flagpraise) {
        RequestHelper.getInstance().createCircleNoticePraise(BaseApplication.getUserId_2(), BaseApplication.getInstance().getSessionKey(),
                cricleNotice.getId(), flagpraise, new RequestCallBack<String>() {

                    @Override
                    public void onStart() {
                        super.onStart();
                        if (flagpraise == 1) {
                            LoadDialog.showDialog(CircleNoticeDetail.this, "正在点赞...");
                        } else {
                            LoadDialog.showDialog(CircleNoticeDetail.this, "正在取消点赞...");
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        LoadDialog.dismissDialog();
                        LogUtils.i("ExceptionCode : " + error.getExceptionCode() + "; msg : " + msg);
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        LogUtils.i(responseInfo.result);
                        if (responseInfo != null && !TextUtils.isEmpty(responseInfo.result)) {
                            JsonStatus jsonStatus = JSON.parseObject(responseInfo.result, JsonStatus.class);
                            // Status "1" is treated as success; any other status only shows the
                            // server message.
                            if (jsonStatus != null && jsonStatus.getStatus().equals("1")) {
                                ToastHelper.makeTextShow(CircleNoticeDetail.this, jsonStatus.getMessage(), Toast.LENGTH_SHORT);
                                cricleNotice.setFlagpraise(flagpraise);
                                // The count is adjusted locally instead of refetched: praisesum 5
                                // becomes 6 when praising and 4 when undoing.
                                cricleNotice.setPraisesum(cricleNotice.getPraisesum() + (flagpraise == 1 ? 1 : -1));
                                // topicView is null if the header row has not been drawn yet; the
                                // notice object still carries the new values for when it is.
                                if (topicView != null) {
                                    topicView.setPraisesum(cricleNotice.getPraisesum());
                                    topicView.setPraiseBackgroundResource(flagpraise);
                                }

                                if (flagpraise == 1) {
                                    praiseTextView.setText("取消点赞");
                                } else {
                                    praiseTextView.setText("点赞");
                                }
                            } else {
                                if (jsonStatus != null) {
                                    ToastHelper.makeTextShow(CircleNoticeDetail.this, jsonStatus.getMessage(),
                                            Toast.LENGTH_SHORT);
                                }
                            }
                        }
                        // Runs on every success path, including an empty body, so the dialog from
                        // onStart always closes.
                        LoadDialog.dismissDialog();
                    }
                });
    }


    /**
     * setSelection only decides whether the loading dialog appears. Every callback path dismisses
     * the dialog, which is harmless when none is showing.
     */
    public void reqActDetail(long noticeId, boolean setSelection) {
        if (setSelection)
            LoadDialog.showDialog(this, "正在获取帖子详情...");

        RequestHelper.getInstance().getCircleNotice(BaseApplication.getUserId_2(), BaseApplication.getInstance().getSessionKey(),
                noticeId, new RequestCallBack<String>() {
                    @Override
                    public void onStart() {
                        super.onStart();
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
                    public void onSuccess(ResponseInfo<String> responseinfo) {
                        LogUtils.i("reqActDetail : " + responseinfo.result);
                        if (responseinfo != null && !TextUtils.isEmpty(responseinfo.result)) {
                            JsonCircleNoticeDetail jsonCircleNoticeDetail = JSON.parseObject(responseinfo.result, JsonCircleNoticeDetail.class);
                            if (jsonCircleNoticeDetail.getStatus().equals("1")) {
                                // Replaces the notice and appends its comments. Callers must clear
                                // the list first, as onActivityResult and the comment success path
                                // do, or comments would be duplicated.
                                cricleNotice = jsonCircleNoticeDetail.getData();
                                setPraiseText(cricleNotice.getFlagpraise());
                                cricleNoticeCommentList.addAll(cricleNotice.getComments());
                                replyAdapter.notifyDataSetChanged();

                                // Posted after the data and adapter are updated, so a requested
                                // comment dialog opens over loaded content.
                                mHandler.sendEmptyMessage(1);
                            } else {
                                if (jsonCircleNoticeDetail != null) {
                                    ToastHelper.makeTextShow(CircleNoticeDetail.this, "该帖子已被删除", Toast.LENGTH_SHORT);
                                    // Any non-success status hides the whole layout and tells the
                                    // user the post was deleted.
                                    rootLinearLayout.setVisibility(View.INVISIBLE);

                                }

                            }

                        }
                        LoadDialog.dismissDialog();
                    }
                });
    }

    /**
     * Runs on the UI thread; case 1 handles the request to open the comment dialog once the detail
     * has loaded.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // open the comment dialog once the detail has loaded, if requested by the caller
                    if (isClickCommentButton) {
                        CommentHelper.openCommentDialog(CircleNoticeDetail.this, handler, tempComment);
                        // Reset so that later reloads, such as the one after a successful comment,
                        // do not reopen the dialog.
                        isClickCommentButton = false;
                    }
                    break;
                default:
                    break;
            }
        }
    };

    private void attentionUser(final long userId, final int flagatten, final int verattensum, final String keyString) {
        // Inverts the current follow flag: 0 sends 1 (follow) and 1 sends 0 (unfollow). The dialog
        // is shown before the request starts.
        final int isattention = 1 - flagatten;
        if (isattention == 1)
            LoadDialog.showDialog(CircleNoticeDetail.this, "正在关注...");
        else
            LoadDialog.showDialog(CircleNoticeDetail.this, "正在取消关注...");
        RequestHelper.getInstance().attention(BaseApplication.getUserId_2(), BaseApplication.getInstance().getSessionKey(),
                userId, isattention, new RequestCallBack<String>() {
                    @Override
                    public void onStart() {
                        super.onStart();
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
                    public void onSuccess(ResponseInfo<String> responseinfo) {
                        LogUtils.i("attention : " + responseinfo.result);
                        if (responseinfo != null && !TextUtils.isEmpty(responseinfo.result)) {
                            JsonStatus jsonStatus = JSON.parseObject(responseinfo.result, JsonStatus.class);
                            if (jsonStatus.getStatus().equals("1")) {
                                for (int i = 0; i < cricleNoticeCommentList.size(); i++) {
                                    CricleNoticeComment cricleNoticeComment = cricleNoticeCommentList.get(i);
                                    cricleNoticeComment.setFlagatten(isattention);
                                    cricleNoticeComment.setVerattensum(isattention == 1 ? (cricleNoticeComment.getVerattensum() + 1) : cricleNoticeComment.getVerattensum() - 1);
                                }

                                // Moves the given follower count by one in the direction of the
                                // new state: 10 becomes 11 on follow and 9 on unfollow.
                                int verattensum1 = isattention == 1 ? verattensum + 1 : verattensum - 1;
                                // Packs keyString, the new flag and the new count into a what-2
                                // message on mHandler.
                                Message message = mHandler.obtainMessage(2);
                                Bundle bundle = new Bundle();
                                bundle.putString("keyString", keyString);
                                bundle.putInt("flagatten", isattention);
                                bundle.putInt("verattensum", verattensum1);
                                message.setData(bundle);
                                message.sendToTarget();
                                ToastHelper.makeTextShow(CircleNoticeDetail.this, jsonStatus.getMessage(), Toast.LENGTH_SHORT);
                                // Updates the locally cached follow state for this user.
                                ContactCacheUtil.UpdateFriendAtten(userId, isattention);
                            } else {
                                ToastHelper.makeTextShow(CircleNoticeDetail.this, jsonStatus.getMessage(), Toast.LENGTH_SHORT);
                            }
                        }
                        LoadDialog.dismissDialog();
                    }
                });
    }

    /**
     * Posts a new comment for the notice. The mPosting flag brackets the request so sendComment
     * blocks re-entry.
     */
    private void createCircleNoticeComments(long noticeid, String content) {
        RequestHelper.getInstance().createCircleNoticeComments(BaseApplication.getUserId_2(), BaseApplication.getInstance().getSessionKey(),
                noticeid, content, new RequestCallBack<String>() {

                    @Override
                    public void onStart() {
                        super.onStart();
                        // The flag is raised here in onStart, when the request actually begins.
                        mPosting = true;
                        LoadDialog.showDialog(CircleNoticeDetail.this, "正在评论中...");
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        LogUtils.i("ExceptionCode : " + error.getExceptionCode() + "; msg : " + msg);
                        // Cleared on failure so the user can retry. tempComment is not touched, so
                        // the draft survives for the next dialog.
                        mPosting = false;
                        LoadDialog.dismissDialog();
                        ToastHelper.makeTextShow(CircleNoticeDetail.this, "发布评论失败，请重新操作！", Toast.LENGTH_SHORT);
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        LogUtils.i(responseInfo.result);
                        // Cleared as soon as any response arrives, before the status is checked.
                        mPosting = false;
                        if (responseInfo != null && !TextUtils.isEmpty(responseInfo.result)) {
                            JsonStatus jsonStatus = JSON.parseObject(responseInfo.result, JsonStatus.class);
                            if (jsonStatus != null && jsonStatus.getStatus().equals("1")) {

                                ToastHelper.makeTextShow(CircleNoticeDetail.this, jsonStatus.getMessage(), Toast.LENGTH_SHORT);

                                // Only a successful post clears the draft. The comment list is
                                // then emptied and reloaded with the dialog shown, and
                                // reqActDetail appends the fresh comments.
                                tempComment = "";
                                //刷新评论数据
                                cricleNoticeCommentList.clear();
                                reqActDetail(noticeId, true);
                            } else {
                                ToastHelper.makeTextShow(CircleNoticeDetail.this, "发布评论失败，请重新操作！",
                                        Toast.LENGTH_SHORT);
                            }
                        }
                        // Closes the posting dialog. The reload started above then shows and
                        // closes its own dialog.
                        LoadDialog.dismissDialog();
                    }
                });
    }

    /**
     * With a null or empty URL nothing is loaded, and the view keeps whatever image it showed
     * before.
     */
    public void setImageUrl(View headImage, String img) {
        if (!TextUtils.isEmpty(img)) {
            ImageLoader.getInstance().displayImage(img, (ImageView) headImage, BaseApplication.getInstance().getDisplayImageOptions(), new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    if (loadedImage != null) {
                        // The loaded bitmap is set as the view's background and the foreground
                        // image is cleared, so only the background shows.
                        BitmapDrawable bd = new BitmapDrawable(loadedImage);
                        ((ImageView) view).setBackgroundDrawable(bd);
                        ((ImageView) view).setImageBitmap(null);
                    }
                }
            });
        }
    }
}
