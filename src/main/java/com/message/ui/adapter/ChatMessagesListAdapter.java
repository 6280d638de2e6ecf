/*
 * Binds one conversation's messages to ListView rows, with a separate layout family for each
 * message type: text, image, video, map, audio, HTML cards, reply-option prompts and new-friend
 * notes. Each built row is cached under the message's UI id, or under its server id when the UI id
 * is zero, and getView returns that cached view instead of recycling one. RefreshItem builds or
 * rebinds a row in three stages: type-specific content first, then the selection checkbox, then,
 * for outgoing messages, the sender head image and the sending status. Taps open media screens, an
 * operation dialog or a resend dialog, and the operation dialog can switch every cached row into a
 * selection mode held in static fields. Uploads and downloads run on worker threads and report
 * back through Handler subclasses, while two shared MediaPlayers measure clip lengths and play one
 * clip at a time.
 */
package com.message.ui.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import cn.joysim.kmsg.data.KID;
import cn.joysim.kmsg.service.KMessage;

import com.joysim.kmsgpublic.R;
import com.pelnodor.BaseApplication;
import com.pelnodor.ClassPathManager;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.util.LogUtils;
import com.message.data.AudioMessage;
import com.message.data.BaseMessage;
import com.message.data.HtmlMessage;
import com.message.data.ImageMessage;
import com.message.data.MapMessage;
import com.message.data.NewFriendNoteMessage;
import com.message.data.ReturnMessage;
import com.message.data.ReturnMessageJson;
import com.message.data.TextMessage;
import com.message.data.VideoMessage;
import com.message.service.Contact;
import com.message.service.aidl.IChat;
import com.message.service.aidl.IChatManager;
import com.message.storage.ChatMessageStorage;
import com.message.ui.CardCellItem;
import com.message.ui.MediaZoom;
import com.message.ui.PlayVideoActivity;
import com.message.ui.WebViewActivity;
import com.message.ui.models.ContactCache;
import com.message.ui.models.NotificationMsg;
import com.message.ui.utils.AudioDownloader;
import com.message.ui.utils.ClipboardManagerUtil;
import com.message.ui.utils.ExpressionUtil;
import com.message.ui.utils.FileUtil;
import com.message.ui.utils.ImageBase64Util;
import com.message.ui.utils.ImageUtils;
import com.message.ui.utils.KidGetUserInfoUtil;
import com.message.ui.utils.LoaderImageUtils;
import com.message.ui.utils.MapUtil;
import com.message.ui.utils.MemoryUtil;
import com.message.ui.utils.NotificationMsgUtil;
import com.message.ui.utils.SendMediaMessageUtil;
import com.message.ui.utils.TextFontSizeUtil;
import com.message.ui.utils.TextUtil;
import com.message.ui.utils.TimerUtil;
import com.message.ui.utils.VideoDownloader;
import com.message.util.tools.LocationCoordinate2D;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Must be used from the UI thread. The context passed in must be an Activity, because the
 * constructor casts it to obtain its LayoutInflater.
 */
public class ChatMessagesListAdapter extends BaseAdapter {

    private static final String TAG = "ChatMessagesListAdapter";
    private Context context;
    /**
     * Remote chat service, used to send messages, report read state and delete messages. Every
     * call to it can throw RemoteException, and each caller in this class prints the exception and
     * carries on.
     */
    private IChat mChat;
    private IChatManager mChatManager;
    /**
     * Kept by reference, not copied. Rows index into it by position, and this class also removes
     * entries from it when a video upload is cancelled or a notification message is deleted. The
     * caller therefore sees those removals too.
     */
    private List<BaseMessage> mListMessages;
    private Contact contact;
    /**
     * The local user's KID string, passed to every upload helper. sendMsgReturnResult overwrites
     * it with a fresh value from the chat manager before sending.
     */
    private String kidStr;
    private LayoutInflater inflater;

    private ChatMessageStorage chatMessageStorage;
    /**
     * Pending media send requests, keyed by UI id. Binding an outgoing image, video or audio row
     * removes that row's entry before starting its upload, so binding starts each request at most
     * once. When the table is null, binding starts no upload, and the msgId 0 resend path does
     * nothing.
     */
    private Hashtable<Integer, KMessage> uploadReqTable;
    /**
     * Row view cache keyed by msgKey. Once a key is present, getView returns that view and ignores
     * the recycled view passed in, so every message keeps its own row view until onDestroy clears
     * the map.
     */
    private HashMap<String, View> hashMapView = new HashMap();
    /**
     * The running upload helper for each UI id. The worker thread that starts an upload writes the
     * entry. The video cancel button reads it to stop that upload.
     */
    private HashMap<Integer, SendMediaMessageUtil> sendMediaMessageUtilMapView = new HashMap();
    /**
     * The running video download for each UI id, so that a received video's cancel button can stop
     * it.
     */
    private HashMap<Integer, VideoDownloader> VideoDownloaderUtilMapView = new HashMap();
    private HashMap<Integer, AudioDownloader> AudioDownloaderUtilMapView = new HashMap();
    /**
     * Loaded drawables under two kinds of key: a sender's KID string for head images, or
     * "latitude_longitude" for map snapshots. Both kinds share this one map, and onDestroy
     * recycles all of them together.
     */
    private HashMap<String, Drawable> headImageMapView = new HashMap();
    /**
     * ImageViews waiting for a drawable, under the same keys as headImageMapView. When a load
     * finishes, its callback paints every waiting view and empties the list, so views that queued
     * while the load was running also receive the image.
     */
    private HashMap<String, List<ImageView>> headImageViewListMap = new HashMap();
    private int lastMsgListSize = 0;
    /**
     * Static selection-mode flag, shared by all adapter instances and readable from other classes.
     * While it is true, rows show a checkbox and taps toggle selection instead of opening content
     * or the resend dialog.
     */
    public static boolean idDeleting = false;
    /**
     * Used as a set: the key and the value are both the UI id. dealMsgId adds and removes entries,
     * and LoadDeleteCheckBox reads it to draw each row's checked or unchecked image.
     */
    public static Hashtable<Integer, Integer> deleteHash = new Hashtable(); // 记录删除的uiid
    /**
     * Filled only when the "isAutodetele" preference is true and a notification row's bubble is
     * tapped. The key and the value are both that message's UI id.
     */
    public static Hashtable<Integer, Integer> autoDeleteHash = new Hashtable(); // 记录自动删除通知记录
    private TextView selectCountTextView;
    /**
     * The number shown in selectCountTextView. dealMsgId keeps it in step with deleteHash, and
     * entering a selection mode resets it to zero.
     */
    private int selectCount;
    /**
     * The caller's handler. It receives 0 or 1 when a selection mode starts (the mode type), 2
     * with a "selectIndex" value after a notification message is deleted, and 3 when a
     * notification redirect reports back.
     */
    private Handler mDeleteHandler;
    /**
     * Scratch key shared by every method that reads hashMapView. Each method reassigns it just
     * before its lookup, so its value means something only right after it is set.
     */
    private String msgKey;
    /**
     * Loads the images for HTML card and list rows into view backgrounds, with ic_empty as the
     * fallback.
     */
    private LoaderImageUtils loaderImageUtils;
    /**
     * Used only to read a clip's duration. It is reset right after each read, or after a failure,
     * so the next row can set a new data source on it.
     */
    private MediaPlayer playerTime = null;
    /**
     * The single player for voice playback, so at most one clip plays at a time across the whole
     * list.
     */
    private MediaPlayer playerPlay = null;
    /**
     * Holder of the row whose clip last started playing. stopAudio sends its handler the stop
     * message, and the audio tap compares against it to tell stopping the same clip apart from
     * switching to another.
     */
    private AudioViewHolder playHolder = null;
    /**
     * Menu labels. Their order fixes the index that each deal*Operation method switches on, so
     * reordering an array means changing the matching switch. For text: 0 copies, 1 starts forward
     * selection, 2 starts delete selection.
     */
    private final String[] mTextItems = {"复制", "转发", "删除"};
    /**
     * The audio menu's first label offers the mode not in use. mAudioSpeakerItems is shown when
     * the "isHandset" preference is true, and mAudioReceiverItems otherwise. Choosing index 0
     * flips that preference.
     */
    private final String[] mAudioReceiverItems = {"使用听筒模式", "删除"};
    private final String[] mAudioSpeakerItems = {"使用扬声器模式", "删除"};
    private final String[] mPictureItems = {"删除"};
    /**
     * Map menu: index 0 (forward) starts selection mode 0, and index 1 (delete) starts selection
     * mode 1. This matches the text menu's use of the two mode types.
     */
    private final String[] mMapItems = {"转发", "删除"};
    private final String[] mHtmlItems = {"删除"};
    /**
     * The resend dialog has this single item, so OnReSendClickListener never branches on its
     * index.
     */
    private final String[] mResendItems = {"重发"};
    /**
     * progress is the percentage label shown during an upload. The code checks it for null before
     * resizing it to match the thumbnail.
     */
    private class ImageViewHolder extends ViewHolder {
        ImageView formclient_row_msg;
        TextView progress;
    }
    /**
     * address is filled by MapUtil.GetAddress for the message's coordinates.
     */
    private class MapViewHolder extends ViewHolder {
        ImageView formclient_row_msg;
        TextView address;
    }
    private class TextViewHolder extends ViewHolder {
        TextView formclient_row_msg;
    }
    /**
     * mHandler animates this row's voice icon and routes audio output. A new one is made on every
     * bind.
     */
    private class AudioViewHolder extends ViewHolder {
        TextView formclient_row_msg;
        TextView audioTime;
        Handler mHandler;
    }

    /**
     * tableRow1 is the progress row shown while a video transfers. imageView1 is the cancel
     * button, and its click hides that row.
     */
    private class VideoViewHolder extends ViewHolder {
        ImageView formclient_row_msg;
        ProgressBar down_pb;
        TableRow tableRow1;
        ImageView imageView1;
    }

    /**
     * Fields shared by every typed holder. The status block at the end of RefreshItem reads them
     * through this base type, which is why each branch fills statueTextView and
     * offline_message_limit.
     */
    private class ViewHolder {
        TextView formclient_row_date;
        LinearLayout msg_bg;
        TextView statueTextView;
        ImageView chatheader;
        ImageView errormsg;
        LinearLayout offline_message_limit;
    }

    /**
     * One instance per operation-dialog item. index is the item's position in the label array that
     * showDialog chose, and onClick routes by message type to the matching deal*Operation method.
     * Types without a branch do nothing.
     */
    class MyOnClickListener implements View.OnClickListener {
        AlertDialog dialog;
        int index;
        BaseMessage msg;
        ImageView image_delete;

        public MyOnClickListener(AlertDialog dialog, int index, BaseMessage msg, ImageView image_delete) {
            this.dialog = dialog;
            this.index = index;
            this.msg = msg;
            this.image_delete = image_delete;
        }

        @Override
        public void onClick(View arg0) {
            if (msg.type == 1) {
                TextMessage textMessage = (TextMessage) msg;
                dealTextOperation(dialog, index, textMessage, image_delete);
            } else if (msg.type == 2 || msg.type == 4) {
                dealImageAndVideoOperation(dialog, index, msg, image_delete);
            } else if (msg.type == 3) {
                dealAudioOperation(dialog, index, msg, image_delete);
            } else if (msg.type == 5) {
                dealMapOperation(dialog, index, msg, image_delete);
            } else if (msg.type == 8 || msg.type == 10) {
                dealHtmlOperation(dialog, index, msg, image_delete);
            }

        }
    }

    /**
     * Handles the single resend item. The path depends first on message type, then on msgId: -1
     * and -2 are the states that dealErrorMsg shows as failed, and 0 is a message that never
     * received a server id.
     */
    class OnReSendClickListener implements View.OnClickListener {
        AlertDialog dialog;
        int index;
        BaseMessage msg;
        View convertView;
        int position;

        public OnReSendClickListener(AlertDialog dialog, int index, BaseMessage msg, View convertView, int position) {
            this.dialog = dialog;
            this.index = index;
            this.msg = msg;
            this.convertView = convertView;
            this.position = position;
        }

        @Override
        public void onClick(View arg0) {
            // Text and map messages carry no attachment, so a fresh KMessage is built and handed
            // straight to the chat service. The row then swaps the error icon for the loading bar
            // until a later rebind shows the new status.
            if (msg.type == 1 || msg.type == 5) {
                KMessage kMessage = null;
                if (msg.type == 1) {
                    TextMessage textMessage = (TextMessage) msg;
                    kMessage = textMessage.buildSendMessage();
                } else {
                    MapMessage mapMessage = (MapMessage) msg;
                    kMessage = mapMessage.buildSendMessage();
                }
                try {
                    mChat.sendMessage(kMessage);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                ProgressBar loadingImage = (ProgressBar) convertView
                        .findViewById(R.id.loadingBar);

                ImageView errormsg = (ImageView) convertView
                        .findViewById(R.id.errormsg);
                errormsg.setVisibility(View.GONE);
                loadingImage.setVisibility(View.VISIBLE);
                dialog.dismiss();
            } else if (msg.type == 2 || msg.type == 4 || msg.type == 3) {
                ProgressBar loadingImage = (ProgressBar) convertView
                        .findViewById(R.id.loadingBar);

                ImageView errormsg = (ImageView) convertView
                        .findViewById(R.id.errormsg);
                KMessage kMessage = msg.buildSendMessage();
                // msgId -1 takes the same direct send as text, with no attachment upload.
                if (msg.msgId == -1) {
                    try {
                        mChat.sendMessage(kMessage);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                    errormsg.setVisibility(View.GONE);
                    loadingImage.setVisibility(View.VISIBLE);
                } else if (msg.msgId == -2) {
                    if (kMessage != null) {
                        Handler myHandler = null;
                        if (msg.type == 2) {
                            TextView progress = (TextView) convertView
                                    .findViewById(R.id.progress);


                            errormsg.setVisibility(View.GONE);
                            progress.setVisibility(View.VISIBLE);
                            // The single-TextView form of MyHandler1 writes the upload percentage
                            // into the image's progress label.
                            myHandler = new MyHandler1(progress);
                        } else if (msg.type == 3) {
                            errormsg.setVisibility(View.GONE);
                            loadingImage.setVisibility(View.VISIBLE);
                            myHandler = new Handler();
                        } else if (msg.type == 4) {
                            TableRow tableRow1 = (TableRow) convertView
                                    .findViewById(R.id.tableRow1);
                            errormsg.setVisibility(View.GONE);
                            loadingImage.setVisibility(View.VISIBLE);
                            tableRow1.setVisibility(View.GONE);
                            myHandler = new Handler();
                        }
                        // Copied into final locals so the anonymous Runnable can capture them.
                        final Handler myHandler1 = myHandler;
                        final KMessage kMessage1 = kMessage;
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                SendMediaMessageUtil sendMediaMessageUtil = new SendMediaMessageUtil(context, contact, mChat, mChatManager, chatMessageStorage, myHandler1, mListMessages, kidStr, kMessage1, ChatMessagesListAdapter.this, position);
                                // Registered before SendAttachMessage runs, so the video cancel
                                // button can find this helper while the upload is in progress.
                                sendMediaMessageUtilMapView.put(msg.mUIId, sendMediaMessageUtil);
                                sendMediaMessageUtil.SendAttachMessage();
                            }
                        }).start();
                    }
                } else if (msg.msgId == 0) {
                    if (uploadReqTable != null) {

                        if (msg.type == 2) {
                            if (kMessage != null) {
                                MyHandler1 myHandler1 = null;
                                TextView progress = null;
                                progress = (TextView) convertView
                                        .findViewById(R.id.progress);
                                progress.setVisibility(View.VISIBLE);
                                myHandler1 = new MyHandler1(progress);

                                final MyHandler1 myHandler2 = myHandler1;
                                final KMessage kMessage2 = kMessage;
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        SendMediaMessageUtil sendMediaMessageUtil = new SendMediaMessageUtil(context, contact, mChat, mChatManager, chatMessageStorage, myHandler2, mListMessages, kidStr, kMessage2, ChatMessagesListAdapter.this, position);
                                        sendMediaMessageUtilMapView.put(msg.mUIId, sendMediaMessageUtil);
                                        sendMediaMessageUtil.SendAttachMessage();
                                    }
                                }).start();
                            }
                        } else if (msg.type == 4) {
                            if (kMessage != null) {
                                MyHandler1 myHandler1 = null;
                                ProgressBar down_pb = (ProgressBar) convertView
                                        .findViewById(R.id.down_pb);
                                TableRow tableRow1 = (TableRow) convertView
                                        .findViewById(R.id.tableRow1);
                                // The two-argument MyHandler1 drives the progress bar inside
                                // tableRow1 rather than a text label.
                                myHandler1 = new MyHandler1(down_pb, tableRow1);


                                final MyHandler1 myHandler2 = myHandler1;
                                final KMessage kMessage2 = kMessage;
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        SendMediaMessageUtil sendMediaMessageUtil = new SendMediaMessageUtil(context, contact, mChat, mChatManager, chatMessageStorage, myHandler2, mListMessages, kidStr, kMessage2, ChatMessagesListAdapter.this, position);
                                        sendMediaMessageUtilMapView.put(msg.mUIId, sendMediaMessageUtil);
                                        sendMediaMessageUtil.SendAttachMessage();
                                    }
                                }).start();
                            }
                        } else if (msg.type == 3) {
                            if (kMessage != null) {
                                TextView formclient_row_msg = null;

                                formclient_row_msg = (TextView) convertView
                                        .findViewById(R.id.formclient_row_msg);

                                // For audio, the handler passed to the upload helper is the row's
                                // MyHandler, built with the row's icon and direction.
                                final MyHandler myHandler2 = new MyHandler(formclient_row_msg, msg.bSendOut);
                                final KMessage kMessage2 = kMessage;
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        SendMediaMessageUtil sendMediaMessageUtil = new SendMediaMessageUtil(context, contact, mChat, mChatManager, chatMessageStorage, myHandler2, mListMessages, kidStr, kMessage2, ChatMessagesListAdapter.this, position);
                                        sendMediaMessageUtilMapView.put(msg.mUIId, sendMediaMessageUtil);
                                        sendMediaMessageUtil.SendAttachMessage();
                                    }
                                }).start();
                            }
                        }
                        // These run after an upload thread has started for any of the three types,
                        // or after nothing started because kMessage was null.
                        errormsg.setVisibility(View.GONE);
                        loadingImage.setVisibility(View.VISIBLE);
                    }
                } else if (msg.status == 70) {

                    try {
                        mChat.sendMessage(kMessage);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                    errormsg.setVisibility(View.GONE);
                    loadingImage.setVisibility(View.VISIBLE);
                }

                // The dialog closes on every media path, whether or not anything was sent.
                dialog.dismiss();
            }
        }
    }

    /**
     * Keeps every argument by reference. The lists, tables and handler belong to the caller, and
     * this adapter reads and changes them. Each adapter creates its own two MediaPlayers.
     */
    public ChatMessagesListAdapter(Context context,
                                   Contact contact,
                                   IChat chat,
                                   IChatManager chatManager,
                                   ChatMessageStorage chatMessageStorage,
                                   List<BaseMessage> listMessages,
                                   String kidStr,
                                   Hashtable<Integer, KMessage> uploadReqTable,
                                   Handler deHandler,
                                   TextView selectCountTextView) {
        super();

        this.context = context;
        this.contact = contact;
        this.mChat = chat;
        this.mChatManager = chatManager;
        this.chatMessageStorage = chatMessageStorage;
        this.mListMessages = listMessages;
        this.kidStr = kidStr;
        this.uploadReqTable = uploadReqTable;
        this.mDeleteHandler = deHandler;
        this.selectCountTextView = selectCountTextView;
        selectCount = 0;
        this.loaderImageUtils = new LoaderImageUtils();
        hashMapView.clear();
        headImageMapView.clear();
        headImageViewListMap.clear();
        // Throws ClassCastException if context is not an Activity.
        inflater = ((Activity) context).getLayoutInflater();
        playerTime = new MediaPlayer();
        playerPlay = new MediaPlayer();


    }

    /**
     * ListView needs every value returned by getItemViewType to lie between 0 and this count minus
     * 1. Message types are used raw, up to 16 here, so BaseMessage.getAllTypeCount must stay above
     * the largest type in use.
     */
    @Override
    public int getViewTypeCount() {
        return BaseMessage.getAllTypeCount();
    }

    /**
     * The message type code is used directly as the view type. A null or empty list gives 0.
     */
    @Override
    public int getItemViewType(int position) {

        int type = 0;
        if (mListMessages != null && mListMessages.size() > 0) {
            type = mListMessages.get(position).type;
        }
        return type;
    }

    /**
     * A null list counts as empty, so the list shows no rows instead of throwing.
     */
    @Override
    public int getCount() {
        int count = 0;
        if (mListMessages != null && mListMessages.size() > 0)
            count = mListMessages.size();
        return count;
    }

    @Override
    public Object getItem(int position) {
        BaseMessage baseMessage = null;
        if (mListMessages != null && mListMessages.size() > 0) {

            baseMessage = mListMessages.get(position);
        }
        return baseMessage;
    }

    /**
     * The position doubles as the id, so ids are not stable when entries are removed from the
     * list.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Acts only while a clip is playing. Any exception from the stop-and-start pair is printed and
     * ignored.
     */
    public void setSensorChanged() {
        if (playerPlay != null) {
            if (playerPlay.isPlaying() == true) {
                try {
                    playerPlay.stop();
                    playerPlay.start();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * Builds the row for a position, or rebinds its cached view, and returns it. The passed
     * convertView is returned unchanged only when the position is past the end; otherwise the
     * cache decides between inflating a new layout and rebinding in place. The order matters: the
     * type branch sets content and normal taps, LoadDeleteCheckBox then overrides taps in
     * selection mode, and dealErrorMsg last overrides them for failed sends.
     */
    public View RefreshItem(final int position, View convertView){


        // A position past the end, for example after a removal while a refresh is pending, returns
        // the given view untouched.
        if (position >= mListMessages.size()) {
            return convertView;
        }
        final BaseMessage msg = mListMessages.get(position);

        // A UI id of 0 means the message has no local id, so its server id becomes the key. For
        // example, mUIId 0 with msgId 512 gives the key "512", while mUIId 37 gives "37" whatever
        // the msgId is.
        if (msg.mUIId != 0) {
            msgKey = String.valueOf(msg.mUIId);
        } else {
            msgKey = String.valueOf(msg.msgId);
        }


        // Looked up once before the branch, so each branch knows whether to inflate a new layout
        // or rebind the cached one.
        View view = hashMapView.get(msgKey);
        int msgType = msg.type;
        if (msgType == 1) {
            final TextViewHolder viewHolder;
            if (view == null) {

                // Three fixed contact ids get notification layouts: 20201641 and 20201642 share
                // one, and 20201643 has its own. Every other text row picks the sent or received
                // bubble from bSendOut. The layout is chosen only when the view is first built, so
                // a cached row keeps it.
                if (new KID(contact.getKID()).getUserId() == 20201642 || new KID(
                        contact.getKID()).getUserId() == 20201641) {
                    convertView = inflater.inflate(R.layout.receiver_notification_msg_layout, null);
                } else if (new KID(
                        contact.getKID()).getUserId() == 20201643) {
                    convertView = inflater.inflate(R.layout.receiver_act_notification_msg_layout, null);
                } else {
                    if (msg.bSendOut) {
                        convertView = inflater.inflate(R.layout.send_textmsg_layout, null);
                    } else {
                        convertView = inflater.inflate(R.layout.receiver_textmsg_layout, null);
                    }
                }

                viewHolder = new TextViewHolder();
                viewHolder.formclient_row_date = (TextView) convertView.findViewById(R.id.formclient_row_date);
                viewHolder.formclient_row_msg = (TextView) convertView.findViewById(R.id.textmsg_formclient_row_msg);
                viewHolder.msg_bg = (LinearLayout) convertView.findViewById(R.id.msg_bg);
                viewHolder.statueTextView = (TextView) convertView.findViewById(R.id.status);
                viewHolder.offline_message_limit = (LinearLayout) convertView.findViewById(R.id.offline_message_limit);
                convertView.setTag(viewHolder);
                // Cached under msgKey, so every later getView for this message returns this same
                // view.
                hashMapView.put(msgKey, convertView);
            } else {
                convertView = hashMapView.get(msgKey);
                viewHolder = (TextViewHolder) convertView.getTag();

            }
            // Received one-to-one text is reported as status 40, the value the status block shows
            // as read, as soon as it is bound. The local status is set first, so a later bind does
            // not report it again. Group messages are never reported from here.
            if (msg instanceof TextMessage) {
                LogUtils.i(
                        "msg.msgId=" + msg.msgId + ",msg.status=" + msg.status);
                if (!msg.bSendOut && msg.status != 40 && msg.
                        groupId == 0) {
                    try {
                        msg.status = 40;
                        mChat.sendMessageState(msg.msgId,
                                msg.status);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
                final TextMessage textMessage = (TextMessage) msg;
                // Notification contacts store structured text, which NotificationMsg turns into
                // display content. Other text goes through ExpressionUtil to build the expression
                // spans, and any failure there leaves the view's previous text in place.
                if (new KID(contact.getKID()).getUserId() == 20201642 ||
                        new KID(
                                contact.getKID()).getUserId() == 20201641 ||
                        new KID(
                                contact.getKID()).getUserId() == 20201643) {
                    NotificationMsg notificationMsg = new

                            NotificationMsg(textMessage.text);

                    viewHolder.formclient_row_msg.setText(notificationMsg.

                            getContent());
                    TextFontSizeUtil.getInstance().

                            loadCustomFontSize(viewHolder.formclient_row_msg);

                } else {
                    try {
                        SpannableString sContent =

                                ExpressionUtil.getExpressionString(context,
                                        textMessage.text);

                        viewHolder.formclient_row_msg.setText(sContent);
                        TextFontSizeUtil.getInstance().

                                loadCustomFontSize(viewHolder.formclient_row_msg);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }


                // Bubble taps act only for the three notification contacts. The message text goes
                // to a NotificationMsgUtil created by reflection from the class that
                // ClassPathManager names, and its callback posts 3 to mDeleteHandler.
                viewHolder.msg_bg.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (new KID(contact.getKID()).getUserId() == 20201641 || new KID(contact.getKID()).getUserId() == 20201642 || new KID(contact.getKID()).getUserId() == 20201643) {
                            NotificationMsg notificationMsg = new NotificationMsg(textMessage.text);
                            SharedPreferences sp = BaseApplication.getInstance().getSharedPreferences();
                            // The preference key is spelled "isAutodetele". When it is true, the
                            // UI id is recorded before the redirect, whether or not the redirect
                            // then succeeds.
                            boolean isAutoDelete = sp.getBoolean("isAutodetele", false);
                            if (isAutoDelete == true) {
                                autoDeleteHash.put(textMessage.mUIId, textMessage.mUIId);
                            }
                            try {

                                // Any failure in loading, creating or running the helper is
                                // printed. The tap then has no effect beyond the autoDeleteHash
                                // entry.
                                Class<?> clazz = ClassPathManager.getInstance().getNotificationMsgUtil();
                                NotificationMsgUtil notificationMsgUtil = (NotificationMsgUtil) clazz.newInstance();
                                notificationMsgUtil.SetRedirectCallBack(new

                                        NotificationMsgUtil.RedirectCallBack() {
                                            @Override
                                            public void CallBack() {
                                                mDeleteHandler.sendEmptyMessage(3);
                                            }
                                        });
                                notificationMsgUtil.Redirect(context, contact.getKID(), textMessage.text);
                            } catch (Exception ex) {
                                ex.printStackTrace();

                            }

                        }
                    }
                });


                // Clears any row-level tap left from an earlier bind of this cached view, such as
                // a selection toggle or the resend dialog. LoadDeleteCheckBox and dealErrorMsg run
                // after this branch and set it again when they apply.
                convertView.setOnClickListener(null);
                if (textMessage.showTime) {
                    // The date header stays hidden for contact 20201643, even when showTime is
                    // set.
                    if (new KID(contact.getKID()).getUserId() == 20201643) {
                        viewHolder.formclient_row_date.setVisibility(View.GONE);
                    } else {
                        viewHolder.formclient_row_date.setVisibility(View.VISIBLE);


                        // TimerUtil turns the message time into the list's date label. The same
                        // pattern repeats for every type below.
                        TimerUtil timerUtil = new TimerUtil(textMessage.time);
                        viewHolder.formclient_row_date.setText(timerUtil.
                                getMessageListCreateAt());
                    }
                } else {
                    viewHolder.formclient_row_date.setVisibility(View.GONE);
                }
            }
        } else if (msgType == 2) {
            ImageViewHolder viewHolder = null;
            if (view == null) {
                if (msg.bSendOut) {
                    convertView = inflater.inflate(R.layout.send_imagemsg_layout, null);
                } else {

                    convertView = inflater.inflate(R.layout.receiver_imagemsg_layout,
                            null);
                }

                viewHolder = new ImageViewHolder();
                viewHolder.formclient_row_date = (TextView) convertView.findViewById(R.id.formclient_row_date);
                viewHolder.formclient_row_msg = (ImageView) convertView.findViewById(R.id.formclient_row_msg);
                viewHolder.msg_bg = (LinearLayout) convertView.findViewById(R.id.msg_bg);
                viewHolder.progress = (TextView) convertView.findViewById(R.id.progress);
                viewHolder.statueTextView = (TextView) convertView.findViewById(R.id.status);
                viewHolder.offline_message_limit = (LinearLayout) convertView.findViewById(R.id.offline_message_limit);
                convertView.setTag(viewHolder);
                hashMapView.put(String.valueOf(msg.mUIId), convertView);


            } else {
                convertView = hashMapView.get(msgKey);
                viewHolder = (ImageViewHolder) convertView.getTag();
            }
            // Type 2 rows are cast to ImageMessage. The image fields below come from it.
            final ImageMessage imageMessage = (ImageMessage) msg;

            // thumbData is either an http URL, loaded asynchronously by ImageLoader, or an inline
            // encoded bitmap that ImageBase64Util decodes here.
            String imageString = imageMessage.thumbData;
            if (!TextUtils.isEmpty(imageString)) {
                if (TextUtil.StartWithHttp(imageString)) {
                    ImageLoader.getInstance().

                            displayImage(imageString, viewHolder.formclient_row_msg, BaseApplication.getInstance().

                                    getDisplayImageOptions(), new SimpleImageLoadingListener() {
                                // Replaces the placeholder background with the loaded bitmap, as
                                // the foreground drawable.
                                @Override
                                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                    BitmapDrawable drawable = new BitmapDrawable(loadedImage);
                                    ((ImageView) view).setBackgroundDrawable(null);
                                    ((ImageView) view).setImageDrawable(drawable);
                                }

                                // On failure the view keeps whatever the shared display options
                                // put there.
                                @Override
                                public void onLoadingFailed(String url, View view, FailReason arg2) {

                                }
                            });

                } else {
                    ImageBase64Util ibs = new ImageBase64Util();

                    Bitmap bmp = ibs.stringtoBitmap(imageString);
                    // Scales the thumbnail to a fixed height of 200 while keeping its aspect
                    // ratio. A 400x300 thumbnail gives h_bl 1.5 and a width of (int)(400 / 1.5) =
                    // 266, so the box is 266x200.
                    double h_bl = bmp.getHeight() / (double) 200;
                    int w = (int) (bmp.getWidth() / h_bl);
                    ViewGroup.LayoutParams sp_params = viewHolder.formclient_row_msg.getLayoutParams();
                    sp_params.width = w;
                    sp_params.height = 200;
                    viewHolder.formclient_row_msg.setLayoutParams(sp_params);
                    // The progress label gets the same box, so the percentage sits over the whole
                    // thumbnail.
                    if (viewHolder.progress != null) {
                        viewHolder.progress.setLayoutParams(sp_params);
                    }
                    BitmapDrawable drawable = new BitmapDrawable(bmp);
                    viewHolder.formclient_row_msg.setBackgroundDrawable(null);
                    viewHolder.formclient_row_msg.setImageDrawable(drawable);
                }
            } else {
                // With no thumbnail, an outgoing image builds one from its local file and stores
                // it in thumbData, so later binds and the zoom screen take the decoded branch. A
                // received image without thumbData shows nothing here.
                if (msg.bSendOut) {
                    imageString = ImageUtils.bitmapToString(imageMessage.fileName);
                    imageMessage.thumbData = imageString;
                    Bitmap bmp = new ImageBase64Util().stringtoBitmap(imageString);
                    double h_bl = bmp.getHeight() / (double) 200;
                    int w = (int) (bmp.getWidth() / h_bl);
                    ViewGroup.LayoutParams sp_params = viewHolder.formclient_row_msg.getLayoutParams();
                    sp_params.width = w;
                    sp_params.height = 200;
                    viewHolder.formclient_row_msg.setLayoutParams(sp_params);
                    if (viewHolder.progress != null) {
                        viewHolder.progress.setLayoutParams(sp_params);
                    }
                    BitmapDrawable drawable = new BitmapDrawable(bmp);
                    viewHolder.formclient_row_msg.setBackgroundDrawable(null);
                    viewHolder.formclient_row_msg.setImageBitmap(bmp);
                }
            }

            // An outgoing image still at status 0 starts its upload the first time it is bound
            // with a pending request. The entry is removed before the thread starts, so a later
            // rebind does not start a second upload.
            if (msg.bSendOut) {
                if (msg.status == 0 && uploadReqTable != null) {
                    KMessage kMessage = uploadReqTable.get(msg.mUIId);
                    uploadReqTable.remove(msg.mUIId);
                    if (kMessage != null) {

                        viewHolder.progress.setVisibility(View.VISIBLE);
                        final MyHandler1 myHandler1 = new MyHandler1(viewHolder.progress);
                        final KMessage kMessage1 = kMessage;
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // The helper gets the shared list, this adapter and the row
                                // position, along with the chat service and the storage.
                                SendMediaMessageUtil sendMediaMessageUtil = new SendMediaMessageUtil(context, contact, mChat, mChatManager, chatMessageStorage, myHandler1, mListMessages, kidStr, kMessage1, ChatMessagesListAdapter.this, position);
                                sendMediaMessageUtilMapView.put(msg.mUIId, sendMediaMessageUtil);
                                sendMediaMessageUtil.SendAttachMessage();
                            }
                        }).

                                start();
                    }
                }
            }


            // Opens MediaZoom with type 2 and the thumbnail. An outgoing image also passes its
            // uploaded basename as the url and its local file. A received image passes the remote
            // url and, in a one-to-one chat, is reported as read the first time it is opened.
            viewHolder.msg_bg.setOnClickListener(new

                                                         OnClickListener() {

                                                             @Override
                                                             public void onClick(View v) {
                                                                 Intent intent = new Intent(context, MediaZoom.class);
                                                                 intent.putExtra("msg_type", 2);
                                                                 intent.putExtra("thumbData", imageMessage.thumbData);
                                                                 if (msg.bSendOut) {
                                                                     intent.putExtra("url", imageMessage.basename);
                                                                     intent.putExtra("localPath", imageMessage.fileName);

                                                                     intent.putExtra("send_type", 2);
                                                                 } else {
                                                                     intent.putExtra("url", imageMessage.mUrl);
                                                                     intent.putExtra("send_type", 1);
                                                                     if (msg.status != 40 && msg.groupId == 0) {
                                                                         try {
                                                                             msg.status = 40;
                                                                             mChat.sendMessageState(msg.msgId, msg.status);
                                                                         } catch (RemoteException e) {
                                                                             e.printStackTrace();
                                                                         }
                                                                     }
                                                                 }

                                                                 context.startActivity(intent);
                                                             }
                                                         });

            // Clears any row tap left from an earlier bind; later stages set it again when they
            // apply.
            convertView.setOnClickListener(null);
            if (imageMessage.showTime) {
                viewHolder.formclient_row_date.setVisibility(View.VISIBLE);

                TimerUtil timerUtil = new TimerUtil(imageMessage.time);


                viewHolder.formclient_row_date.setText(timerUtil.getMessageListCreateAt());
            } else {
                viewHolder.formclient_row_date.setVisibility(View.GONE);
            }

        } else if (msgType == 4) {

            // Video rows share the image layout's pattern but add a progress row and a cancel
            // button.
            VideoViewHolder viewHolder4 = null;
            if (view == null) {
                if (msg.bSendOut) {
                    convertView = inflater.inflate(R.layout.send_videomsg_layout,
                            null);
                } else {
                    convertView = inflater.inflate(R.layout.receiver_videomsg_layout,
                            null);
                }

                viewHolder4 = new VideoViewHolder();
                viewHolder4.formclient_row_date = (TextView) convertView.findViewById(R.id.formclient_row_date);
                viewHolder4.formclient_row_msg = (ImageView) convertView.findViewById(R.id.formclient_row_msg);
                viewHolder4.msg_bg = (LinearLayout) convertView.findViewById(R.id.msg_bg);
                viewHolder4.down_pb = (ProgressBar) convertView.findViewById(R.id.down_pb);
                viewHolder4.tableRow1 = (TableRow) convertView.findViewById(R.id.tableRow1);
                viewHolder4.imageView1 = (ImageView) convertView.findViewById(R.id.imageView1);
                viewHolder4.statueTextView = (TextView) convertView.findViewById(R.id.status);
                viewHolder4.offline_message_limit = (LinearLayout) convertView.findViewById(R.id.offline_message_limit);
                convertView.setTag(viewHolder4);

                hashMapView.put(msgKey, convertView);


            } else {
                convertView = hashMapView.get(msgKey);
                viewHolder4 = (VideoViewHolder) convertView.getTag();
            }
            // Base-type alias, so the code shared with other types can use the common fields.
            ViewHolder viewHolder = viewHolder4;

            final VideoMessage videoMessage = (VideoMessage) msg;

            // The video thumbnail goes in the background and the movie icon in the foreground, so
            // the icon sits over the frame. The URL path sets both in its callback, and the
            // failure path still shows the icon.
            String imageString = videoMessage.thumbData;
            if (!TextUtils.isEmpty(imageString)) {
                if (TextUtil.StartWithHttp(imageString)) {
                    ImageLoader.getInstance().

                            displayImage(imageString, viewHolder4.formclient_row_msg, BaseApplication.getInstance().

                                    getDisplayImageOptions(), new

                                    SimpleImageLoadingListener() {
                                        @Override
                                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                            BitmapDrawable drawable = new BitmapDrawable(loadedImage);
                                            ((ImageView) view).setBackgroundDrawable(drawable);
                                            ((ImageView) view).setImageResource(R.drawable.scan_detail_movie_icon);
                                        }

                                        @Override
                                        public void onLoadingFailed(String url, View view, FailReason arg2) {
                                            ((ImageView) view).setImageResource(R.drawable.scan_detail_movie_icon);
                                        }
                                    });

                } else {
                    ImageBase64Util ibs = new ImageBase64Util();
                    Bitmap bmp = ibs.stringtoBitmap(imageString);
                    BitmapDrawable drawable = new BitmapDrawable(bmp);
                    viewHolder4.formclient_row_msg.setBackgroundDrawable(drawable);

                }

            }
            // Set on every bind, so the icon shows even when there is no thumbnail or the load is
            // still running.
            viewHolder4.formclient_row_msg.setImageResource(R.drawable.scan_detail_movie_icon);
            // Same one-time upload start as for images, but progress goes to the bar in tableRow1,
            // which is made visible first.
            if (msg.bSendOut) {
                if (msg.status == 0 && uploadReqTable != null) {
                    KMessage kMessage = uploadReqTable.get(msg.mUIId);
                    uploadReqTable.remove(msg.mUIId);
                    if (kMessage != null) {

                        viewHolder4.tableRow1.setVisibility(View.VISIBLE);
                        final MyHandler1 myHandler1 = new MyHandler1(viewHolder4.down_pb, viewHolder4.tableRow1);
                        final KMessage kMessage1 = kMessage;
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                SendMediaMessageUtil sendMediaMessageUtil = new SendMediaMessageUtil(context, contact, mChat, mChatManager, chatMessageStorage, myHandler1, mListMessages, kidStr, kMessage1, ChatMessagesListAdapter.this, position);
                                sendMediaMessageUtilMapView.put(msg.mUIId, sendMediaMessageUtil);
                                sendMediaMessageUtil.SendAttachMessage();
                            }
                        }).

                                start();
                    }
                }
            }
            // The progress row, captured so both tap listeners below can hide it.
            final View v1 = viewHolder4.tableRow1;

            viewHolder4.imageView1.setOnClickListener(new

                                                              OnClickListener() {
                                                                  @Override
                                                                  public void onClick(View v) {
                                                                      if (msg.bSendOut) {
                                                                          // Cancelling an outgoing upload also deletes the
                                                                          // message. It is removed from the list, its cache
                                                                          // entry is dropped under its own mUIId, it is
                                                                          // deleted remotely, and the list is refreshed.
                                                                          SendMediaMessageUtil sendMediaMessageUtil = sendMediaMessageUtilMapView.get(msg.mUIId);
                                                                          // With no running upload helper for this UI id, the
                                                                          // tap does nothing.
                                                                          if (sendMediaMessageUtil != null) {
                                                                              sendMediaMessageUtil.CancelRequest();
                                                                              v1.setVisibility(View.GONE);
                                                                              mListMessages.remove(msg);
                                                                              lastMsgListSize = lastMsgListSize - 1;
                                                                              try {
                                                                                  hashMapView.remove(String.valueOf(msg.mUIId));
                                                                                  mChat.deleteMsg(msg.mUIId);

                                                                              } catch (Exception e) {
                                                                                  e.printStackTrace();
                                                                              }
                                                                              notifyDataSetChanged();


                                                                          }
                                                                      } else {
                                                                          // A received video's cancel stops only the running
                                                                          // download and hides the progress row. If no
                                                                          // download was started from this adapter, nothing
                                                                          // happens.
                                                                          final VideoDownloader downloadVideoMessageUtil = VideoDownloaderUtilMapView.get(msg.mUIId);
                                                                          if (downloadVideoMessageUtil != null) {
                                                                              downloadVideoMessageUtil.CancelRequest();
                                                                              v1.setVisibility(View.GONE);
                                                                          }
                                                                      }

                                                                  }
                                                              }
            );

            final ProgressBar down_pb = viewHolder4.down_pb;
            viewHolder.msg_bg.setOnClickListener(new

                                                         OnClickListener() {
                                                             @Override
                                                             public void onClick(View v) {
                                                                 // An outgoing video plays its local file directly in
                                                                 // PlayVideoActivity.
                                                                 if (msg.bSendOut) {
                                                                     String path = videoMessage.fileName;

                                                                     Intent intent = new Intent(context,
                                                                             PlayVideoActivity.class);
                                                                     intent.putExtra("path", path);
                                                                     context.startActivity(intent);
                                                                 } else {
                                                                     // A received one-to-one video is reported as read
                                                                     // when first tapped, before its download starts.
                                                                     if (msg.status != 40 && msg.
                                                                             groupId == 0) {
                                                                         try {
                                                                             msg.status = 40;
                                                                             mChat.sendMessageState(msg.msgId,
                                                                                     msg.status);
                                                                         } catch (RemoteException e) {
                                                                             e.printStackTrace();
                                                                         }
                                                                     }

                                                                     // The local name comes from the URL: split on "-",
                                                                     // take the last piece, keep its final path segment,
                                                                     // and add ".mp4" if absent. For example,
                                                                     // "files/a-b/clip" gives "b/clip", then "clip", then
                                                                     // "clip.mp4". A URL with no "-" is used whole.
                                                                     final String url = videoMessage.mUrl;
                                                                     FileUtil fileUtil = new FileUtil();
                                                                     final String path = fileUtil.GetVideoPath() + "/";
                                                                     String[] fileNameList = url.split("-");
                                                                     String fileName = lastPathSegment(fileNameList[fileNameList.length - 1]);
                                                                     if (fileName.indexOf(".mp4") < 0) {
                                                                         fileName += ".mp4";

                                                                     }

                                                                     // The handler receives the full local path, so that
                                                                     // when the download finishes, message 3 can open
                                                                     // that exact file.
                                                                     final MyHandler1 hander = new MyHandler1(down_pb, path + fileName, (TableRow) v1);
                                                                     //下载
                                                                     new Thread(new Runnable() {

                                                                         @Override
                                                                         public void run() {

                                                                             // Gives the worker thread a message queue before the
                                                                             // downloader is created. Looper.loop then blocks, so
                                                                             // this thread stays alive after downFile returns.
                                                                             Looper.prepare();
                                                                             // The name is derived again inside the thread from
                                                                             // the same url, so it matches the path already given
                                                                             // to the handler.
                                                                             String[] fileNameList = url.split("-");
                                                                             String fileName = lastPathSegment(fileNameList[fileNameList.length - 1]);
                                                                             if (fileName.indexOf(".mp4") < 0) {
                                                                                 fileName += ".mp4";

                                                                             }
                                                                             VideoDownloader volume = new VideoDownloader(context, url, path, fileName, hander);
                                                                             // Registered so the cancel button can reach this
                                                                             // download while it runs.
                                                                             VideoDownloaderUtilMapView.put(msg.mUIId, volume);
                                                                             volume.downFile();

                                                                             Looper.loop();
                                                                         }

                                                                     }).start();
                                                                 }


                                                             }
                                                         }
            );

            // Clears any row tap left from an earlier bind; later stages set it again when they
            // apply.
            convertView.setOnClickListener(null);

            if (videoMessage.showTime) {
                viewHolder.formclient_row_date.setVisibility(View.VISIBLE);

                TimerUtil timerUtil = new TimerUtil(videoMessage.time);
                viewHolder.

                        formclient_row_date.

                        setText(timerUtil.

                                getMessageListCreateAt()

                        );
            } else

            {
                viewHolder.formclient_row_date.
                        setVisibility(View.GONE);
            }

        } else if (msgType == 5) {
            // Map rows show a static map snapshot and an address line.
            MapViewHolder viewHolder3 = null;
            if (view == null) {
                if (msg.bSendOut) {
                    convertView = inflater.inflate(R.layout.send_mapmsg_layout,
                            null);
                } else {
                    convertView = inflater.inflate(R.layout.receiver_mapmsg_layout,
                            null);
                }
                viewHolder3 = new MapViewHolder();
                viewHolder3.formclient_row_date = (TextView) convertView.findViewById(R.id.formclient_row_date);
                viewHolder3.formclient_row_msg = (ImageView) convertView.findViewById(R.id.formclient_row_msg);
                viewHolder3.msg_bg = (LinearLayout) convertView.findViewById(R.id.msg_bg);
                viewHolder3.statueTextView = (TextView) convertView.findViewById(R.id.status);
                viewHolder3.address = (TextView) convertView.findViewById(R.id.address);
                viewHolder3.offline_message_limit = (LinearLayout) convertView.findViewById(R.id.offline_message_limit);
                convertView.setTag(viewHolder3);

                hashMapView.put(msgKey, convertView);


            } else {

                convertView = hashMapView.get(msgKey);
                viewHolder3 = (MapViewHolder) convertView.getTag();
            }

            final MapMessage mapMessage = (MapMessage) msg;

            final LocationCoordinate2D loc = mapMessage.coordinate;

            MapUtil mapUtil = new MapUtil();
            // GetMapURL builds the snapshot image URL for the coordinates. GetAddress receives the
            // address TextView and fills it for the same point.
            String mapurlString = mapUtil.GetMapURL(context, loc.latitude, loc.longitude);
            final TextView textView = (TextView) convertView.findViewById(R.id.address);
            mapUtil.GetAddress(mapMessage.coordinate.latitude, mapMessage.coordinate.longitude, textView);
            ViewHolder viewHolder = viewHolder3;
            // Snapshots are cached under "latitude_longitude", for example "31.2_121.5", so
            // messages at the same point share one loaded drawable.
            Drawable drawable = headImageMapView.get(loc.latitude + "_" + loc.longitude);
            if (drawable != null) {
                viewHolder3.formclient_row_msg.setBackgroundDrawable(drawable);
            } else {

                // On a cache miss, this view joins that key's waiting list before the load starts.
                // A load starts on every miss, even when one for the same key is already running.
                List<ImageView> list = headImageViewListMap.get(loc.latitude + "_" + loc.longitude);
                if (list == null) {
                    list = new ArrayList();
                    list.add(viewHolder3.formclient_row_msg);
                    headImageViewListMap.put(loc.latitude + "_" + loc.longitude, list);
                } else {
                    list.add(viewHolder3.formclient_row_msg);
                }

                ImageLoader.getInstance().

                        displayImage(mapurlString, viewHolder3.formclient_row_msg, new

                                SimpleImageLoadingListener() {
                                    @Override
                                    public void onLoadingStarted(String imageUri, View view) {
                                        super.onLoadingStarted(imageUri, view);

                                    }

                                    @Override
                                    public void onLoadingFailed(String url, View container, FailReason arg2) {
                                    }

                                    @Override
                                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                        BitmapDrawable drawable = new BitmapDrawable(loadedImage);

                                        // Cached first, so binds after this point take the hit
                                        // branch and start no new load.
                                        headImageMapView.put(loc.latitude + "_" + loc.longitude, drawable);

                                        List<ImageView> list = headImageViewListMap.get(loc.latitude + "_" + loc.longitude);
                                        if (list != null) {
                                            LogUtils.d("list=" + list.size());
                                            // Walks the list from the end, so removing index i
                                            // leaves the unvisited lower indices in place. The
                                            // list ends empty.
                                            for (int i = list.size() - 1; i >= 0; i--) {
                                                list.get(i).setBackgroundDrawable(drawable);
                                                // Clears any foreground image, so the snapshot set
                                                // as the background is what shows.
                                                list.get(i).setImageBitmap(null);
                                                list.remove(i);
                                            }

                                        }

                                    }
                                });

            }


            // A received one-to-one map is reported as read. Both directions then open MediaZoom
            // with type 5 and the coordinates.
            viewHolder.msg_bg.setOnClickListener(new

                                                         OnClickListener() {

                                                             @Override
                                                             public void onClick(View v) {
                                                                 if (msg.bSendOut) {

                                                                 } else {
                                                                     if (msg.status != 40 && msg.groupId == 0) {
                                                                         try {
                                                                             msg.status = 40;
                                                                             mChat.sendMessageState(msg.msgId, msg.status);
                                                                         } catch (RemoteException e) {
                                                                             e.printStackTrace();
                                                                         }
                                                                     }
                                                                 }
                                                                 Intent intent0 = new Intent(context, MediaZoom.class);
                                                                 intent0.putExtra("msg_type", 5);
                                                                 intent0.putExtra("lat", loc.latitude);
                                                                 intent0.putExtra("lng", loc.longitude);
                                                                 context.startActivity(intent0);
                                                             }
                                                         });

            convertView.setOnClickListener(null);
            if (mapMessage.showTime) {
                viewHolder.formclient_row_date.setVisibility(View.VISIBLE);

                TimerUtil timerUtil = new TimerUtil(mapMessage.time);
                viewHolder.

                        formclient_row_date.

                        setText(timerUtil.

                                getMessageListCreateAt()

                        );
            } else {
                viewHolder.formclient_row_date.
                        setVisibility(View.GONE);
            }

        } else if (msgType == 3) {
            // Audio rows show a voice icon and the clip length. Tapping plays the clip through the
            // shared player.
            final AudioViewHolder viewHolder2;
            if (view == null) {


                if (msg.bSendOut) {
                    convertView = inflater.inflate(R.layout.send_audiomsg_layout,
                            null);
                } else {
                    convertView = inflater.inflate(R.layout.receiver_audiomsg_layout,
                            null);
                }
                viewHolder2 = new AudioViewHolder();
                viewHolder2.formclient_row_date = (TextView) convertView.findViewById(R.id.formclient_row_date);
                viewHolder2.formclient_row_msg = (TextView) convertView.findViewById(R.id.formclient_row_msg);
                viewHolder2.msg_bg = (LinearLayout) convertView.findViewById(R.id.msg_bg);
                viewHolder2.audioTime = (TextView) convertView.findViewById(R.id.audioTime);
                viewHolder2.statueTextView = (TextView) convertView.findViewById(R.id.status);
                viewHolder2.offline_message_limit = (LinearLayout) convertView.findViewById(R.id.offline_message_limit);
                convertView.setTag(viewHolder2);

                hashMapView.put(msgKey, convertView);


            } else {
                convertView = hashMapView.get(msgKey);
                viewHolder2 = (AudioViewHolder) convertView.getTag();
            }

            final AudioMessage audioMessage = (AudioMessage) msg;
            // For an outgoing clip this is the local file that is measured, uploaded and played. A
            // received clip derives its file from the URL instead.
            final String fileName = audioMessage.fileName;
            // A new animation handler is made on every bind, and the playback of this row uses
            // the one current at that moment.
            viewHolder2.mHandler = new MyHandler(viewHolder2.formclient_row_msg, msg.bSendOut);
            if (msg.bSendOut == false) {

                // The static received icon. MyHandler swaps in the animation frames while the clip
                // plays.
                viewHolder2.formclient_row_msg.setBackgroundResource(R.drawable.chatfrom_voice_playing);
                final String url = audioMessage.mUrl;
                FileUtil fileUtil = new FileUtil();
                final String path = fileUtil.GetAudioPath() + "/";
                // Same derivation as video, but with ".amr": "files/a-b/voice" becomes "voice.amr"
                // under the audio directory.
                String[] fileNameList = url.split("-");

                String fileName1 = lastPathSegment(fileNameList[fileNameList.length - 1]);
                if (fileName1 != null && fileName1.indexOf(".amr") < 0) {
                    fileName1 += ".amr";
                }

                final String filePath = path + fileName1;
                if (filePath != null) {
                    try {
                        File file = new File(filePath);
                        // A clip already on disk is measured straight away. A missing one is
                        // downloaded first and measured when the download reports back.
                        if (file.exists() == true) {
                            FileInputStream fis = new FileInputStream(file);

                            try {
                                playerTime.setDataSource(fis.getFD());
                            } finally {
                                fis.close();
                            }
                            playerTime.prepare();
                            // The duration in whole seconds, rounded down, with a floor of 1. For
                            // example, 2500 ms shows 2″, and 800 ms gives 0, which becomes 1″.
                            int audioTimeInt = playerTime.getDuration() / 1000;
                            if (audioTimeInt == 0) {
                                audioTimeInt = 1;
                            }


                            viewHolder2.audioTime.setText(audioTimeInt + "″");
                            // Returns playerTime to its idle state, so the next row can set a new
                            // data source.
                            playerTime.reset();
                        } else {

                            final ProgressBar loadingImage = (ProgressBar) convertView
                                    .findViewById(R.id.loadingBar);

                            loadingImage.setVisibility(View.VISIBLE);
                            // Created here on the UI thread, so its callbacks run there even
                            // though the download itself runs on a worker thread.
                            final MyDownLoadAudioHandler myDownLoadAudioHandler = new MyDownLoadAudioHandler(convertView);
                            new Thread(new Runnable() {

                                @Override
                                public void run() {
                                    // As with video, this gives the worker a Looper before the
                                    // downloader is built, and Looper.loop keeps the thread alive
                                    // afterwards.
                                    Looper.prepare();

                                    FileUtil fileUtil = new FileUtil();
                                    final String path = fileUtil.GetAudioPath() + "/";
                                    String[] fileNameList = url.split("-");
                                    String fileName = lastPathSegment(fileNameList[fileNameList.length - 1]);
                                    if (fileName.indexOf(".amr") < 0) {
                                        fileName += ".amr";
                                    }
                                    AudioDownloader volume = new AudioDownloader(context, url, path, fileName, myDownLoadAudioHandler);

                                    volume.downFile();

                                    Looper.loop();
                                }

                            }).

                                    start();
                        }


                    } catch (Exception ex) {
                        ex.printStackTrace();
                        playerTime.reset();
                    }

                }
            } else {
                // An outgoing clip is measured from its local file. If the file cannot be opened,
                // the catch below skips both the length and the upload.
                final String filePath = fileName;
                try {
                    File file = new File(filePath);
                    FileInputStream fis = new FileInputStream(file);
                    try {
                        playerTime.setDataSource(fis.getFD());
                    } finally {
                        fis.close();
                    }
                    playerTime.prepare();
                    int audioTimeInt = playerTime.getDuration() / 1000;
                    if (audioTimeInt == 0) {
                        audioTimeInt = 1;
                    }

                    viewHolder2.audioTime.setText(audioTimeInt + "″");
                    // The static sent icon, set only after the file was measured successfully.
                    viewHolder2.formclient_row_msg.setBackgroundResource(R.drawable.chatto_voice_playing);
                    playerTime.reset();

                    // Same one-time upload start as for images and video: the pending request is
                    // removed before the worker starts.
                    if (uploadReqTable != null) {
                        KMessage kMessage = uploadReqTable.get(msg.mUIId);
                        uploadReqTable.remove(msg.mUIId);
                        if (kMessage != null) {

                            final KMessage kMessage2 = kMessage;
                            // A bare Handler of its own, as for a resent clip: the animation
                            // handler's stop (message 2) would remove the upload posted to it.
                            final Handler uploadHandler = new Handler();

                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    SendMediaMessageUtil sendMediaMessageUtil = new SendMediaMessageUtil(context, contact, mChat, mChatManager, chatMessageStorage, uploadHandler, mListMessages, kidStr, kMessage2, ChatMessagesListAdapter.this, position);
                                    sendMediaMessageUtilMapView.put(msg.mUIId, sendMediaMessageUtil);
                                    sendMediaMessageUtil.SendAttachMessage();
                                }
                            }).

                                    start();
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    playerTime.reset();
                }
            }
            // The icon view, captured for the tap listener and for the playback callbacks.
            final TextView v1 = viewHolder2.formclient_row_msg;

            // A tap works as a toggle. If a clip is playing, it is stopped, and a new one starts
            // only when the tapped row is not the one that was playing. With nothing playing, the
            // tapped clip starts. A received one-to-one clip is reported as read first.
            viewHolder2.msg_bg.setOnClickListener(new

                                                          OnClickListener() {
                                                              @Override
                                                              public void onClick(View arg0) {

                                                                  try {

                                                                      if (msg.bSendOut) {

                                                                      } else {
                                                                          if (msg.status != 40 && msg.
                                                                                  groupId == 0) {
                                                                              try {
                                                                                  msg.status = 40;
                                                                                  mChat.sendMessageState(msg.msgId,
                                                                                          msg.status);
                                                                              } catch (RemoteException e) {
                                                                                  e.printStackTrace();
                                                                              }
                                                                          }
                                                                      }

                                                                      LogUtils.i("player.isPlaying()=" + playerPlay.isPlaying());
                                                                      if (playerPlay.isPlaying() == true) {
                                                                          stopAudio();
                                                                          // Compares holders by identity. Tapping the row that
                                                                          // is playing only stops it, while tapping another
                                                                          // row stops the current clip and starts that row's
                                                                          // clip.
                                                                          if (playHolder != viewHolder2) {
                                                                              playAudio(msg, fileName, audioMessage, viewHolder2, v1);
                                                                          }
                                                                      } else {
                                                                          playAudio(msg, fileName, audioMessage, viewHolder2, v1);

                                                                      }
                                                                  } catch (Exception ex) {
                                                                      ex.printStackTrace();
                                                                  }


                                                              }

                                                          }
            );

            convertView.setOnClickListener(null);
            if (audioMessage.showTime) {
                viewHolder2.formclient_row_date.setVisibility(View.VISIBLE);

                TimerUtil timerUtil = new TimerUtil(audioMessage.time);
                viewHolder2.

                        formclient_row_date.

                        setText(timerUtil.

                                getMessageListCreateAt()

                        );
            } else {
                viewHolder2.formclient_row_date.
                        setVisibility(View.GONE);
            }
        } else if (msgType == 8) {
            // Type 8 covers three card layouts chosen by mType: 1 is a single card, 0 is a list
            // with a header, and 2 is an app item.
            if (msg instanceof HtmlMessage) {
                HtmlMessage htmlMessage = (HtmlMessage) msg;
                if (htmlMessage.mType == 1) {
                    if (view == null) {
                        convertView = inflater.inflate(R.layout.html_maincard,
                                null);
                        hashMapView.put(msgKey, convertView);
                    } else {
                        convertView = hashMapView.get(msgKey);

                    }


                    // These rows have no holder, so their views are looked up by id on every bind.
                    TextView formclient_row_date = (TextView) convertView.findViewById(R.id.formclient_row_date);
                    TextView title = (TextView) convertView.findViewById(R.id.title);
                    ImageView imageView1 = (ImageView) convertView.findViewById(R.id.imageView1);
                    TextView description = (TextView) convertView.findViewById(R.id.description);
                    LinearLayout msg_bg1 = (LinearLayout) convertView.findViewById(R.id.msg_bg);
                    ArrayList<CardCellItem> mStacks = htmlMessage.mStacks;
                    // Only the first stack item is used. A null or empty stack leaves the card's
                    // earlier content, and a freshly built card gets no tap handler.
                    if (mStacks != null && mStacks.size() != 0) {

                        final CardCellItem cardCellItem0 = mStacks.get(0);
                        title.setText(cardCellItem0.mTitle);
                        loaderImageUtils.loadImageBackground(cardCellItem0.getImageUrl(), imageView1, R.drawable.ic_empty, false);
                        description.setText(cardCellItem0.mDes);

                        // A tap reports a one-to-one card as read, then hands the item's URL to
                        // redirectURL.
                        msg_bg1.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (msg.status != 40 && msg.
                                        groupId == 0) {
                                    try {
                                        msg.status = 40;
                                        mChat.sendMessageState(msg.msgId, msg.status);
                                    } catch (RemoteException e) {
                                        e.printStackTrace();
                                    }
                                }
                                LogUtils.i(cardCellItem0.mUrl);
                                redirectURL(cardCellItem0.mUrl);
                            }
                        });


                        if (htmlMessage.showTime) {
                            formclient_row_date.setVisibility(View.VISIBLE);


                            TimerUtil timerUtil = new TimerUtil(htmlMessage.time);


                            formclient_row_date.setText(timerUtil.
                                    getMessageListCreateAt());
                        } else {
                            formclient_row_date.setVisibility(View.GONE);
                        }
                    }

                } else if (htmlMessage.mType == 0) {
                    // List card: the first item is the header, and every later item becomes a
                    // child row.
                    if (view == null) {
                        convertView = inflater.inflate(R.layout.html_listitem, null);
                        hashMapView.put(msgKey, convertView);
                    } else {
                        convertView = hashMapView.get(msgKey);
                    }


                    TextView formclient_row_date = (TextView) convertView.findViewById(R.id.formclient_row_date);

                    RelativeLayout relativeLayout1 = (RelativeLayout) convertView.findViewById(R.id.relativeLayout1);
                    TextView title = (TextView) convertView.findViewById(R.id.title);
                    ArrayList<CardCellItem> mStacks = htmlMessage.mStacks;
                    if (mStacks != null && mStacks.size() != 0) {

                        final CardCellItem cardCellItem0 = mStacks.get(0);
                        title.setText(cardCellItem0.mTitle);
                        loaderImageUtils.loadImageBackground(cardCellItem0.getImageUrl(), relativeLayout1, R.drawable.ic_empty, false);
                        // A background alpha of 90 out of 255 makes the title strip translucent
                        // over the header image.
                        title.getBackground().setAlpha(90);
                        relativeLayout1.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (msg.status != 40 && msg.
                                        groupId == 0) {
                                    try {
                                        msg.status = 40;
                                        mChat.sendMessageState(msg.msgId, msg.status);
                                    } catch (RemoteException e) {
                                        e.printStackTrace();
                                    }
                                }
                                LogUtils.i(cardCellItem0.mUrl);
                                redirectURL(cardCellItem0.mUrl);
                            }
                        });
                        LinearLayout linearLayout1 = (LinearLayout) convertView.findViewById(R.id.linearLayout1);
                        // Cleared first because a cached row is rebound on later refreshes.
                        // Without this, each bind would append another set of child rows.
                        linearLayout1.removeAllViews();
                        // Starts at 1 because item 0 is the header. A stack of 4 gives one header
                        // and 3 child rows.
                        for (int i = 1; i < mStacks.size(); i++) {
                            LinearLayout item = (LinearLayout) inflater.inflate(R.layout.html_listitem2, null);
                            TextView item_title = (TextView) item.findViewById(R.id.title);
                            ImageView item_imageView1 = (ImageView) item.findViewById(R.id.imageView1);
                            final CardCellItem cardCellItemi = mStacks.get(i);
                            item_title.setText(cardCellItemi.mTitle);
                            loaderImageUtils.loadImageBackground(cardCellItemi.getImageUrl(), item_imageView1, R.drawable.ic_empty, false);
                            item.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (msg.status != 40 && msg.
                                            groupId == 0) {
                                        try {
                                            msg.status = 40;
                                            mChat.sendMessageState(msg.msgId, msg.status);
                                        } catch (RemoteException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    LogUtils.i(cardCellItemi.mUrl);
                                    redirectURL(cardCellItemi.mUrl);
                                }
                            });
                            linearLayout1.addView(item);
                        }
                        if (htmlMessage.showTime) {
                            formclient_row_date.setVisibility(View.VISIBLE);


                            TimerUtil timerUtil = new TimerUtil(htmlMessage.time);


                            formclient_row_date.setText(timerUtil.
                                    getMessageListCreateAt());
                        } else {
                            formclient_row_date.setVisibility(View.GONE);
                        }
                    }

                } else if (htmlMessage.mType == 2) {
                    // An app item under type 8 is only inflated and cached. Nothing is bound to
                    // it.
                    if (view == null) {
                        convertView = inflater.inflate(R.layout.html_appitem, null);
                        hashMapView.put(msgKey, convertView);
                    } else {
                        convertView = hashMapView.get(msgKey);
                    }
                }
            }
        } else if (msgType == 10) {
            // Type 10 shows an app card whose button opens the item URL.
            if (msg instanceof HtmlMessage) {
                HtmlMessage htmlMessage = (HtmlMessage) msg;
                if (view == null) {
                    convertView = inflater.inflate(R.layout.html_appitem, null);
                    hashMapView.put(msgKey, convertView);
                } else {
                    convertView = hashMapView.get(msgKey);
                }


                TextView formclient_row_date = (TextView) convertView.findViewById(R.id.formclient_row_date);

                TextView name = (TextView) convertView.findViewById(R.id.name);
                TextView version = (TextView) convertView.findViewById(R.id.version);
                TextView description = (TextView) convertView.findViewById(R.id.description);
                ImageView imageView1 = (ImageView) convertView.findViewById(R.id.imageView1);
                Button button1 = (Button) convertView.findViewById(R.id.button1);

                ArrayList<CardCellItem> mStacks = htmlMessage.mStacks;
                if (mStacks != null && mStacks.size() != 0) {

                    final CardCellItem cardCellItem0 = mStacks.get(0);
                    name.setText(cardCellItem0.mTitle);
                    version.setText(cardCellItem0.mVersion);
                    description.setText(cardCellItem0.mDes);
                    loaderImageUtils.loadImageBackground(cardCellItem0.getImageUrl(), imageView1, R.drawable.ic_empty, false);
                    // The button opens the item URL with ACTION_VIEW, so the system chooses the
                    // handler; it does not go through redirectURL.
                    button1.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (msg.status != 40 && msg.
                                    groupId == 0) {
                                try {
                                    msg.status = 40;
                                    mChat.sendMessageState(msg.msgId, msg.status);
                                } catch (RemoteException e) {
                                    e.printStackTrace();
                                }
                            }

                            LogUtils.i(cardCellItem0.mUrl);
                            // 指定Uri
                            Uri uri = Uri.parse(cardCellItem0.mUrl);

                            // 指定Action
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);

                            // 执行意图
                            context.startActivity(intent);
                        }
                    });

                    if (htmlMessage.showTime) {
                        formclient_row_date.setVisibility(View.VISIBLE);


                        TimerUtil timerUtil = new TimerUtil(htmlMessage.time);


                        formclient_row_date.setText(timerUtil.
                                getMessageListCreateAt());
                    } else {
                        formclient_row_date.setVisibility(View.GONE);
                    }
                }

            }

        } else if (msgType == 14) {

            // Type 14 is a prompt with answer options, drawn in the audio row layout with its text
            // in the message view.
            AudioViewHolder viewHolder2 = null;

            if (msg.mUIId != 0) {
                msgKey = String.valueOf(msg.mUIId);
            } else {
                msgKey = String.valueOf(msg.msgId);
            }

            // Looks the cached view up again instead of using the one fetched at the top. The key
            // is the same, so the result is the same entry.
            convertView = hashMapView.get(msgKey);
            if (convertView == null) {


                if (msg.bSendOut) {
                    convertView = inflater.inflate(R.layout.send_audiomsg_layout,
                            null);
                } else {
                    convertView = inflater.inflate(R.layout.receiver_audiomsg_layout,
                            null);
                }
                viewHolder2 = new AudioViewHolder();
                viewHolder2.formclient_row_date = (TextView) convertView.findViewById(R.id.formclient_row_date);
                viewHolder2.formclient_row_msg = (TextView) convertView.findViewById(R.id.formclient_row_msg);
                viewHolder2.msg_bg = (LinearLayout) convertView.findViewById(R.id.msg_bg);
                viewHolder2.audioTime = (TextView) convertView.findViewById(R.id.audioTime);
                viewHolder2.statueTextView = (TextView) convertView.findViewById(R.id.status);
                convertView.setTag(viewHolder2);

                hashMapView.put(msgKey, convertView);


            } else {
                convertView = hashMapView.get(msgKey);
                viewHolder2 = (AudioViewHolder) convertView.getTag();
            }
            if (msg instanceof ReturnMessage) {
                LogUtils.i(
                        "msg.msgId=" + msg.msgId + ",msg.status=" + msg.status);
                // Parses the base message into a ReturnMessage, whose getters read the prompt
                // body, the options and the stored answer.
                final ReturnMessage returnMessage = ReturnMessage.FormatReturnMessage(msg);

                try {
                    String showText = returnMessage.getMsgBody();
                    String selectResultData = returnMessage.getMsgReturnResult();
                    String selectResultShow = null;

                    // The label shown is the entry of the show list at the index where the data
                    // list holds the stored answer. For example, data ["a","b"], show ["Yes","No"]
                    // and answer "b" display "body,No". An empty answer, or one that is not found,
                    // shows the body alone.
                    if (!selectResultData.equals("")) {
                        int size = returnMessage.getMsgReturnOptionData().size();
                        for (int i = 0; i < size; i++) {
                            if (returnMessage.getMsgReturnOptionData().get(i).equals(selectResultData)) {
                                selectResultShow = returnMessage.getMsgReturnOptionShow().get(i);
                                break;
                            }
                        }
                    }


                    if (selectResultShow == null) {
                        viewHolder2.formclient_row_msg.setText(showText);
                    } else {
                        viewHolder2.formclient_row_msg.setText(showText + "," +
                                selectResultShow);
                    }

                    // Only received prompts can be answered. Tapping the text opens the option
                    // dialog.
                    if (!returnMessage.bSendOut) {
                        viewHolder2.formclient_row_msg.setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View arg0) {
                                try {

                                    // Both arrays are sized from their own lists but filled over
                                    // the show list's length, so the two lists are expected to be
                                    // the same length.
                                    String[] showItems = new String[returnMessage.getMsgReturnOptionShow().size()];
                                    final String[] dataItems = new String[returnMessage.getMsgReturnOptionData().size()];
                                    for (int i = 0; i < returnMessage.getMsgReturnOptionShow().size(); i++) {
                                        showItems[i] = returnMessage.getMsgReturnOptionShow().get(i);
                                        dataItems[i] = returnMessage.getMsgReturnOptionData().get(i);
                                    }

                                    // The dialog preselects the first option. Choosing any option,
                                    // including the preselected one, answers at once and closes
                                    // the dialog.
                                    new AlertDialog.Builder(context)
                                            .setTitle(returnMessage.getMsgBody()).setIcon(
                                            android.R.drawable.

                                                    ic_dialog_info).setSingleChoiceItems(
                                            showItems, 0,

                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    // Status 40 also means "already answered" here: once
                                                    // an answer is sent, the message is marked 40, and
                                                    // any later choice only logs. Group prompts never
                                                    // pass this check.
                                                    if (msg.status != 40 && msg.groupId == 0) {
                                                        String selectString = dataItems[which];
                                                        LogUtils.i(
                                                                "selectString=" + selectString);
                                                        KID sendUserKid = new KID(
                                                                returnMessage.from);
                                                        KID receiverUserKid = new KID(
                                                                returnMessage.to);
                                                        int operateType = returnMessage.getOperateType();
                                                        long sendUserId = returnMessage.getSendId();
                                                        long receiverUserid = returnMessage.getReceiveId();
                                                        long operationID = returnMessage.getOperationId();
                                                        // 根据用户选择的结果创建消息体

                                                        String msgResultBody = ReturnMessageJson.CreateReturnMsgResult(operationID, selectString, sendUserId,
                                                                receiverUserid, operateType);

                                                        // Sends the answer and updates the stored prompt
                                                        // body before the read report below.
                                                        sendMsgReturnResult(msgResultBody, (ReturnMessage) msg);
                                                        if (!msg.bSendOut && msg.status != 40 && msg.
                                                                groupId == 0) {
                                                            try {
                                                                msg.status = 40;
                                                                mChat.sendMessageState(msg.msgId,
                                                                        msg.status);
                                                            } catch (RemoteException e) {
                                                                e.printStackTrace();
                                                            }
                                                        }
                                                    } else {
                                                        LogUtils.i(
                                                                "已经回复");
                                                    }

                                                    dialog.dismiss();
                                                }
                                            }).setNegativeButton("取消", null).show();
                                } catch (Exception ex) {

                                }

                            }
                        });
                    }


                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                if (returnMessage.showTime) {
                    viewHolder2.formclient_row_date.setVisibility(View.VISIBLE);


                    TimerUtil timerUtil = new TimerUtil(returnMessage.time);


                    viewHolder2.formclient_row_date.setText(timerUtil.
                            getMessageListCreateAt());
                } else {
                    viewHolder2.formclient_row_date.setVisibility(View.GONE);
                }
            }

        } else if (msgType == 16) {

            // Inflated fresh on every bind and never cached, so these rows are rebuilt each time
            // getView runs. They have no holder, and LoadDeleteCheckBox skips type 16.
            NewFriendNoteMessage newFriendNoteMessage = (NewFriendNoteMessage) msg;
            convertView = inflater.inflate(R.layout.newfriend_text_layout, null);
            TextView formclient_row_date = (TextView) convertView.findViewById(R.id.formclient_row_date);
            TextView formclient_row_msg = (TextView) convertView.findViewById(R.id.formclient_row_msg);
            formclient_row_msg.setText(newFriendNoteMessage.getMsgBody());

            if (newFriendNoteMessage.showTime) {
                formclient_row_date.setVisibility(View.VISIBLE);
                TimerUtil timerUtil = new TimerUtil(newFriendNoteMessage.time);
                formclient_row_date.setText(timerUtil.
                        getMessageListCreateAt());
            } else {
                formclient_row_date.setVisibility(View.GONE);
            }
        }
        // Runs after the type branch, so in selection mode its taps replace the ones the branch
        // just set.
        LoadDeleteCheckBox(convertView, msg);

        // Head image and sender name, only for the five bubble types, whose layouts contain
        // chatheader.
        if (msgType == 1 || msgType == 2 || msgType == 4 || msgType == 5 || msgType == 3) {

            ImageView chatheader = (ImageView) convertView.findViewById(R.id.chatheader);
            final TextView contact_name = (TextView) convertView.findViewById(R.id.contact_name);

            // The sender name shows only in group chats, where groupId is above 0.
            if (contact_name != null) {
                if (msg.groupId > 0) {
                    contact_name.setVisibility(View.VISIBLE);
                } else {
                    contact_name.setVisibility(View.GONE);
                }
            }
            Drawable userheadImage = null;
            long fromUserId = new KID(msg.from).getUserId();
            // Own messages and the three notification ids skip the head cache. Every other
            // sender's drawable is looked up under its KID string.
            if (msg.bSendOut || fromUserId == 20201641 || fromUserId == 20201642 || fromUserId == 20201643) {
            } else {
                userheadImage = headImageMapView.get(msg.from);
            }
            // Cache hit: the cached drawable is used, and the name still comes from the local
            // contact table.
            if (userheadImage != null) {
                chatheader.setBackgroundDrawable(userheadImage);
                String userName = "";
                try {

                    // Looks for the local contact row with this user id and type 1. If there is no
                    // row, or the query fails, the name stays empty.
                    ContactCache contactCache = BaseApplication.getDataBaseUtils().findFirst(Selector.from(ContactCache.class).

                            where("id", "=", new KID(msg.from).getUserId()).

                            and("type", "=", 1));
                    if (contactCache != null) {
                        userName = contactCache.getName();

                    }
                } catch (DbException e) {
                    e.printStackTrace();
                }
                if (contact_name != null) {
                    contact_name.setText(userName);
                }
            } else {
                // Senders 20201630 and 20100001 get fixed icons when their messages are received.
                if (!msg.bSendOut && new KID(msg.from).getUserId() == 20201630) {
                    chatheader.setBackgroundResource(R.drawable.ic_nhva_announcement);
                } else {
                    if (!msg.bSendOut && new KID(msg.from).getUserId() == 20100001) {
                        chatheader.setBackgroundResource(R.drawable.ic_news);
                    } else if (new KID(msg.from).getUserId() == 20201642) {
                        // Rows from these three ids are treated as text messages.
                        // NotificationMsgUtil.LoadImage receives the message text and both head
                        // caches along with the target view.
                        TextMessage textMessage = (TextMessage) msg;
                        try {
                            Class<?> clazz = ClassPathManager.getInstance().getNotificationMsgUtil();
                            NotificationMsgUtil notificationMsgUtil = (NotificationMsgUtil) clazz.newInstance();
                            notificationMsgUtil.LoadImage(context, msg.from, textMessage.text, chatheader, headImageMapView, headImageViewListMap);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    } else if (new KID(msg.from).getUserId() == 20201641) {
                        TextMessage textMessage = (TextMessage) msg;
                        try {
                            Class<?> clazz = ClassPathManager.getInstance().getNotificationMsgUtil();
                            NotificationMsgUtil notificationMsgUtil = (NotificationMsgUtil) clazz.newInstance();
                            notificationMsgUtil.LoadImage(context, msg.from, textMessage.text, chatheader, headImageMapView, headImageViewListMap);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    } else if (new KID(msg.from).getUserId() == 20201643) {
                        TextMessage textMessage = (TextMessage) msg;
                        try {
                            Class<?> clazz = ClassPathManager.getInstance().getNotificationMsgUtil();
                            NotificationMsgUtil notificationMsgUtil = (NotificationMsgUtil) clazz.newInstance();
                            notificationMsgUtil.LoadImage(context, msg.from, textMessage.text, chatheader, headImageMapView, headImageViewListMap);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    } else if (!msg.bSendOut && new KID(msg.from).getUserId() > 20000000) {
                        // Any other received sender with a user id above 20000000 gets the generic
                        // announcement icon.
                        chatheader.setBackgroundResource(R.drawable.ic_announcement);
                    } else {

                        // The default head shows until an icon load, if one starts, replaces it.
                        chatheader.setBackgroundResource(R.drawable.ic_default_userhead);

                        String userName = "";
                        String userImage = null;
                        try {

                            ContactCache contactCache = BaseApplication.getDataBaseUtils().findFirst(Selector.from(ContactCache.class).

                                    where("id", "=", new KID(msg.from).getUserId()).

                                    and("type", "=", 1));
                            if (contactCache != null) {
                                userName = contactCache.getName();
                                userImage = contactCache.getIcon();
                            }
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                        if (contact_name != null) {
                            contact_name.setText(userName);
                        }
                        if (!TextUtils.isEmpty(userImage)) {
                            // This view joins the sender's waiting list, so one finished load
                            // paints every row from that sender that is waiting.
                            List<ImageView> list = headImageViewListMap.get(msg.from);
                            if (list == null) {
                                List<ImageView> list1 = new ArrayList<ImageView>();
                                list1.add(chatheader);
                                headImageViewListMap.put(msg.from, list1);
                            } else {
                                list.add(chatheader);
                            }
                            LogUtils.d(
                                    "loadImage=====");
                            String imgURL = userImage;
                            // A relative icon path is prefixed with the HTTP API base. For
                            // example, "icons/7.png" becomes the base followed by "icons/7.png".
                            if (!TextUtil.StartWithHttp(imgURL)) {
                                imgURL = BaseApplication.getInstance().getHttpPostAPI() + imgURL;
                            }
                            ImageLoader.getInstance().

                                    displayImage(imgURL, chatheader, BaseApplication.getInstance().

                                            getDisplayImageOptions(), new

                                            SimpleImageLoadingListener() {
                                                @Override
                                                public void onLoadingFailed(String url, View container, FailReason arg2) {
                                                }

                                                @Override
                                                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                                    BitmapDrawable drawable = new BitmapDrawable(loadedImage);
                                                    // Cached under the sender's KID, so later binds of
                                                    // this sender take the cache-hit branch.
                                                    headImageMapView.put(msg.from, drawable);

                                                    List<ImageView> list = headImageViewListMap.get(msg.from);
                                                    if (list != null) {
                                                        LogUtils.d("list=" + list.size());
                                                        for (int i = list.size() - 1; i >= 0; i--) {
                                                            list.get(i).setBackgroundDrawable(drawable);
                                                            list.get(i).setImageBitmap(null);

                                                            list.remove(i);
                                                        }

                                                    }

                                                }
                                            });
                        } else {
                            // With no icon in the local table, KidGetUserInfoUtil fetches the
                            // user's data. The own-message form is given only the head view; the
                            // other form also gets the group id and the name view.
                            if (msg.bSendOut) {
                                KidGetUserInfoUtil kidGetUserInfoUtil = new KidGetUserInfoUtil();
                                kidGetUserInfoUtil.ChatMessagesListAdapterLoadMyData(msg.from, chatheader);
                            } else {
                                KidGetUserInfoUtil kidGetUserInfoUtil = new KidGetUserInfoUtil();
                                kidGetUserInfoUtil.ChatMessagesListAdapterLoadData(msg.from, msg.groupId, chatheader, contact_name);
                            }

                        }


                    }
                }

            }

            // Head taps start the activity registered for the action
            // "android.intent.action.ActTrackActivity", passing the user id. This happens only for
            // ids below 20000000 and only outside selection mode, where LoadDeleteCheckBox has
            // already made the head toggle selection.
            if (!idDeleting) {
                if (fromUserId < 20000000) {
                    chatheader.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            long id = new KID(msg.from).getUserId();
                            Intent intent = new Intent("android.intent.action.ActTrackActivity");
                            intent.putExtra("id", id);
                            context.startActivity(intent);
                        }
                    });
                }
            }
        }
        // The sending state is shown only for outgoing bubble messages. Received rows keep
        // whatever status views their layout starts with.
        if (msgType == 1 || msgType == 2 || msgType == 4 || msgType == 5 || msgType == 3) {
            try {
                if (msg.bSendOut) {
                    // The one-to-one and group branches match, except that the group branch has no
                    // status 40 case. There, any status outside 0, 10, 20, 30, 50 and 70 shows the
                    // error icon.
                    if (msg.groupId == 0) {
                        // The tag is always a ViewHolder subclass for these five types, because
                        // each of their branches sets one.
                        ViewHolder holder = (ViewHolder) convertView.getTag();


                        final ProgressBar loadingImage = (ProgressBar) convertView
                                .findViewById(R.id.loadingBar);

                        ImageView errormsg = (ImageView) convertView
                                .findViewById(R.id.errormsg);


                        // Status 0 with msgId 0 means the message is still being sent. Status 0
                        // with any other msgId goes to dealErrorMsg, which shows the error icon
                        // for -1 or -2 and, outside selection mode, installs the resend taps.
                        if (msg.status == 0) {

                            if (msg.msgId == 0) { //发送中

                                holder.statueTextView.setVisibility(View.GONE);
                                errormsg.setVisibility(View.GONE);
                                loadingImage.setVisibility(View.VISIBLE);

                            } else {

                                dealErrorMsg(msg, convertView, position);
                            }


                        } else if (msg.status == 10 || msg.
                                status == 50 || msg.status == 20 || msg.status == 30) { //已发送
                            holder.statueTextView.setVisibility(View.VISIBLE);
                            loadingImage.setVisibility(View.GONE);
                            errormsg.setVisibility(View.GONE);

                            holder.statueTextView.setTextColor(context.

                                    getResources().

                                    getColor(R.color.send_success_state_text)
                            );
                            holder.statueTextView.setText("已发送");
                        } else if (msg.status == 40) { //已读

                            holder.statueTextView.setVisibility(View.VISIBLE);
                            loadingImage.setVisibility(View.GONE);
                            errormsg.setVisibility(View.GONE);
                            holder.statueTextView.setTextColor(context.

                                    getResources().

                                    getColor(R.color.read_state_text)
                            );
                            holder.statueTextView.setText("已读");
                        } else if (msg.status == 70) { //离线消息受限
                            holder.statueTextView.setVisibility(View.GONE);
                            loadingImage.setVisibility(View.GONE);
                            errormsg.setVisibility(View.VISIBLE);
                            holder.offline_message_limit.setVisibility(View.VISIBLE);
                            dealErrorMsg(msg, convertView, position);
                        } else { //发送失败
                            holder.statueTextView.setVisibility(View.GONE);

                            loadingImage.setVisibility(View.GONE);
                            errormsg.setVisibility(View.VISIBLE);
                            dealErrorMsg(msg, convertView, position);
                        }
                    } else if (msg.groupId > 0) {
                        ViewHolder holder = (ViewHolder) convertView.getTag();


                        final ProgressBar loadingImage = (ProgressBar) convertView
                                .findViewById(R.id.loadingBar);

                        ImageView errormsg = (ImageView) convertView
                                .findViewById(R.id.errormsg);


                        if (msg.status == 0) {
                            if (msg.msgId == 0) { //发送中

                                holder.statueTextView.setVisibility(View.GONE);
                                errormsg.setVisibility(View.GONE);
                                loadingImage.setVisibility(View.VISIBLE);
                            } else {

                                dealErrorMsg(msg, convertView, position);
                            }


                        } else if (msg.status == 10 || msg.
                                status == 50 || msg.status == 20 || msg.status == 30) { //已发送
                            holder.statueTextView.setVisibility(View.VISIBLE);
                            loadingImage.setVisibility(View.GONE);
                            errormsg.setVisibility(View.GONE);

                            holder.statueTextView.setTextColor(context.

                                    getResources().

                                    getColor(R.color.send_success_state_text)
                            );
                            holder.statueTextView.setText("已发送");
                        } else if (msg.status == 70) { //离线消息受限
                            holder.statueTextView.setVisibility(View.GONE);
                            loadingImage.setVisibility(View.GONE);
                            errormsg.setVisibility(View.VISIBLE);
                            holder.offline_message_limit.setVisibility(View.VISIBLE);
                            dealErrorMsg(msg, convertView, position);
                        } else { //发送失败
                            holder.statueTextView.setVisibility(View.GONE);

                            loadingImage.setVisibility(View.GONE);
                            errormsg.setVisibility(View.VISIBLE);
                            dealErrorMsg(msg, convertView, position);
                        }
                    }
                }
            } catch (Exception e) {
                // Any exception here, for example a layout missing one of these views, is printed,
                // and the row is returned as built so far.
                e.printStackTrace();
            }
        }

        return convertView;
    }

    /**
     * URLs that do not start with http go to NotificationMsgUtil.Redirect for the current contact.
     * Http URLs open in WebViewActivity.
     */
    private void redirectURL(String url) {
        if (!TextUtil.StartWithHttp(url)) {
            try {
                Class<?> clazz = ClassPathManager.getInstance().getNotificationMsgUtil();
                NotificationMsgUtil notificationMsgUtil = (NotificationMsgUtil) clazz.newInstance();
                notificationMsgUtil.Redirect(context, contact.getKID(), url);
            } catch (Exception ex) {
                ex.printStackTrace();

            }

        } else {
            Intent intent = new Intent(context, WebViewActivity.class);
            intent.putExtra("url", url);
            context.startActivity(intent);
        }
    }
    /**
     * Public entry point to rebind one row in place. If the row has a cached view, that view is
     * updated; if not, a new one is built and cached.
     */
    public void RefreshItem(int position) {
      RefreshItem(position,null);
    }

    /**
     * Returns the text after the last path separator: "b/clip" gives "clip", and a name with no
     * separator comes back unchanged.
     */
    private static String lastPathSegment(String name) {
        return new File(name).getName();
    }

    /**
     * Cached rows are returned without rebinding. A message whose fields change therefore shows
     * the change only after RefreshItem or StopDeleteMode rebinds its view, or after its cache
     * entry is removed.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        if (position >= mListMessages.size()) {
            return convertView;
        }
        final BaseMessage msg = mListMessages.get(position);

        if (msg.mUIId != 0) {
            msgKey = String.valueOf(msg.mUIId);
        } else {
            msgKey = String.valueOf(msg.msgId);
        }

        // A cache hit skips RefreshItem entirely, including the checkbox and status stages.
        View view = hashMapView.get(msgKey);
        if (view != null) {
            MemoryUtil.getRunningAppProcessInfo(context);
            return view;
        }
        convertView = RefreshItem(position, convertView);
        MemoryUtil.getRunningAppProcessInfo(context);
        return convertView;
    }


    /**
     * Toggles one message in the selection. If it is absent, it is selected: checked image, count
     * up. If present, it is deselected: unchecked image, count down. With 2 selected, tapping a
     * third shows "选中3个".
     */
    private void dealMsgId(int msgID, ImageView image_delete) {
        Integer uiid = deleteHash.get(msgID);
        if (uiid == null) {
            image_delete.setBackgroundResource(R.drawable.btn_select);
            deleteHash.put(msgID, msgID);
            selectCount++;
            selectCountTextView.setText("选中" + selectCount + "个");
        } else {
            image_delete.setBackgroundResource(R.drawable.btn_unselect);
            deleteHash.remove(msgID);
            selectCount--;
            selectCountTextView.setText("选中" + selectCount + "个");
        }
    }

    /**
     * Shows the failure state for msgId -1 or -2. Other msgId values leave the indicators as the
     * caller set them. Outside selection mode, it also routes head, bubble and row taps to the
     * resend dialog.
     */
    private void dealErrorMsg(final BaseMessage msg, final View convertView, final int position) {
        final ProgressBar loadingImage = (ProgressBar) convertView
                .findViewById(R.id.loadingBar);
        final TextView statueTextView = (TextView) convertView
                .findViewById(R.id.status);
        ImageView errormsg = (ImageView) convertView
                .findViewById(R.id.errormsg);
        if (msg.msgId == -1) { //发送失败

            statueTextView.setVisibility(View.GONE);
            loadingImage.setVisibility(View.GONE);

            errormsg.setVisibility(View.VISIBLE);
        } else if (msg.msgId == -2) { //发送失败

            statueTextView.setVisibility(View.GONE);
            loadingImage.setVisibility(View.GONE);

            errormsg.setVisibility(View.VISIBLE);

        }
        // These listeners replace the content taps set by the type branch, so a failed row opens
        // the resend dialog instead of its media. In selection mode they are not set, so taps keep
        // toggling selection.
        if (!idDeleting) {
            LinearLayout msg_bg = (LinearLayout) convertView
                    .findViewById(R.id.msg_bg);

            ImageView chatheader = (ImageView) convertView.findViewById(R.id.chatheader);
            chatheader.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    showResendDialog(msg, convertView, position);
                }
            });
            msg_bg.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    showResendDialog(msg, convertView, position);
                }
            });
            convertView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    showResendDialog(msg, convertView, position);
                }
            });


        }
    }

    /**
     * Empty text sends nothing. The answer goes out as a type 15 KMessage, to the group when the
     * contact has a group id and otherwise to the contact's KID, carrying the prompt's msgId. It
     * is saved locally first, and only a positive UI id from the store lets the update and the
     * send go ahead.
     */
    private void sendMsgReturnResult(String textString, ReturnMessage msg) {
        if (!"".equals(textString)) {
            KMessage msgToSend = KMessage.createKMsg(15);
            if (contact.getGroupId() != 0) {
                msgToSend.setGroupId(contact.getGroupId());
            } else {
                msgToSend.setDesKid(contact.getKID());
            }
            msgToSend.setEnryptType(0);
            msgToSend.setMsgBody(textString);
            try {
                // Reads the user KID from the chat manager and also stores it in kidStr for later
                // uploads.
                kidStr = mChatManager.getUserKid();
                msgToSend.setSrcKid(kidStr);
                msgToSend.setMsgId(msg.msgId);
                int uiid = chatMessageStorage.saveMessage(msgToSend, true,
                        "", 0);

                if (uiid > 0) {
                    msgToSend.setUIMsgId(uiid);

                    /*更新本地的msgBody*/
                    try {
                        // Copies the "msgReturnResult" field from the answer into the stored
                        // prompt body, both in memory and in storage, so the chosen label can show
                        // on the prompt. A JSON failure skips this update, but the answer is still
                        // sent.
                        JSONObject sourceJsonObject = new JSONObject(msg.getMsgBody());
                        sourceJsonObject.put("msgReturnResult", new JSONObject(textString).get("msgReturnResult"));
                        msg.setMsgText(sourceJsonObject.toString());
                        chatMessageStorage.updateMessageBody(msg.mUIId, sourceJsonObject.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                    mChat.sendMessage(msgToSend);
                    notifyDataSetChanged();
                }
            } catch (RemoteException e) {
                LogUtils.e(e.getMessage());

                e.printStackTrace();
            }

        }
    }

    /**
     * Builds the long-press menu as a custom dialog view. The label array depends on the message
     * type and, for text, on the contact, and each item's position becomes the index given to
     * MyOnClickListener.
     */
    private void showDialog(final BaseMessage msg, final ImageView image_delete) {
        final AlertDialog dialog = new AlertDialog.Builder(context).create();
        dialog.show();
        Window window = dialog.getWindow();
        String[] mItemsString = null;
        if (msg.type == 1) {
            // The three notification contacts get only the single delete label, which
            // dealTextOperation handles as index 0.
            if (new KID(contact.getKID()).getUserId() == 20201642 || new KID(
                    contact.getKID()).getUserId() == 20201641 || new KID(
                    contact.getKID()).getUserId() == 20201643) {
                mItemsString = mPictureItems;
            } else {
                mItemsString = mTextItems;
            }
        } else if (msg.type == 2 || msg.type == 4) {
            mItemsString = mPictureItems;
        } else if (msg.type == 3) {
            SharedPreferences sp = BaseApplication.getInstance().getSharedPreferences();
            boolean isReceiverModel = sp.getBoolean("isHandset", false);
            if (isReceiverModel == true) {
                mItemsString = mAudioSpeakerItems;
            } else {
                mItemsString = mAudioReceiverItems;
            }
        } else if (msg.type == 5) {
            mItemsString = mMapItems;
        } else if (msg.type == 8 || msg.type == 10) {
            mItemsString = mHtmlItems;
        }

        View view = inflater.inflate(R.layout.dialog_msg_operation, null);

        LinearLayout items = (LinearLayout) view.findViewById(R.id.items);
        // mItemsString stays null for types without a branch above. LoadDeleteCheckBox calls
        // showDialog only for types 1, 2, 3, 4, 5, 8 and 10, and each of those has one.
        for (int i = 0; i < mItemsString.length; i++) {
            View item = inflater.inflate(R.layout.dialog_msg_operation_item, null);
            TextView textView = (TextView) item.findViewById(R.id.msgoperation);
            textView.setText(mItemsString[i]);
            item.setOnClickListener(new MyOnClickListener(dialog, i, msg, image_delete));
            items.addView(item);
        }
        window.setContentView(view);
        // The cancel button comes from the dialog_msg_operation layout that was just set as the
        // window content.
        LinearLayout cancel = (LinearLayout) window.findViewById(R.id.edit_cancel_btn);
        cancel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });

    }

    /**
     * Same dialog shape as showDialog, with the single resend item, whose listener receives the
     * row view and position.
     */
    private void showResendDialog(final BaseMessage msg, final View convertView, final int position) {
        final AlertDialog dialog = new AlertDialog.Builder(context).create();
        dialog.show();
        Window window = dialog.getWindow();
        String[] mItemsString = null;
        mItemsString = mResendItems;
        View view = inflater.inflate(R.layout.dialog_msg_operation, null);

        LinearLayout items = (LinearLayout) view.findViewById(R.id.items);
        for (int i = 0; i < mItemsString.length; i++) {
            View item = inflater.inflate(R.layout.dialog_msg_operation_item, null);
            TextView textView = (TextView) item.findViewById(R.id.msgoperation);
            textView.setText(mItemsString[i]);
            item.setOnClickListener(new OnReSendClickListener(dialog, i, msg, convertView, position));
            items.addView(item);
        }
        window.setContentView(view);
        LinearLayout cancel = (LinearLayout) window.findViewById(R.id.edit_cancel_btn);
        cancel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });

    }

    /**
     * index 0 is "删除" for notification contacts, whose menu has only that item, and "复制" for
     * everyone else. For 20201641 and 20201642 it reroutes to index 2, which starts delete
     * selection. For 20201643 it deletes the message at once.
     */
    private void dealTextOperation(AlertDialog dialog, int index, final TextMessage textMessage, ImageView image_delete) {
        switch (index) {
            case 0:
                if (new KID(contact.getKID()).getUserId() == 20201642 || new KID(
                        contact.getKID()).getUserId() == 20201641) {
                    dealTextOperation(dialog, 2, textMessage, image_delete);
                } else if (new KID(contact.getKID()).getUserId() == 20201643) {
                    try {
                        mChat.deleteMsg(textMessage.mUIId);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // 选定的索引值(设置在删除时,选定下一个)
                    int selectIndex = 0;
                    // Finds the message by UI id and removes it. selectIndex then points at the
                    // entry that moved into its place, or at the new last entry if the removed one
                    // was last. Removing index 2 of 5 gives 2, removing index 4 of 5 gives 3, and
                    // removing the only entry gives -1.
                    int size = mListMessages.size();
                    for (int i = 0; i < size; i++) {
                        BaseMessage baseMessage = mListMessages.get(i);
                        if (baseMessage.mUIId == textMessage.mUIId) {
                            mListMessages.remove(i);
                            if (i < mListMessages.size()) {
                                selectIndex = i;
                            } else {
                                selectIndex = mListMessages.size() - 1;
                            }
                            break;
                        }
                    }
                    // The list changed, so rows are requested again. getView still returns the
                    // cached views for the messages that remain.
                    notifyDataSetChanged();
                    // Tells the caller which entry to select after the deletion, as what 2 with a
                    // "selectIndex" value.
                    Message msg = mDeleteHandler.obtainMessage();
                    msg.what = 2;
                    msg.getData().putInt("selectIndex", selectIndex);
                    msg.sendToTarget();
                } else {
                    ClipboardManagerUtil.setClipBoard(context, textMessage.text);
                }
                break;
            case 1:
                // Ignored while a selection mode is already on. The same guard appears in every
                // deal*Operation method.
                if (idDeleting == false) {
                    idDeleting = true;
                    deleteHash.clear();
                    selectCount = 0;
                    Integer uiid = deleteHash.get(textMessage.mUIId);
                    if (uiid == null) {
                        image_delete.setBackgroundResource(R.drawable.btn_select);
                        deleteHash.put(textMessage.mUIId, textMessage.mUIId);
                        selectCount++;
                        selectCountTextView.setText("选中" + selectCount + "个");
                    }

                    image_delete.setBackgroundResource(R.drawable.btn_unselect);
                    StartDeleteMode(0);
                }
                break;
            case 2:
                if (idDeleting == false) {
                    idDeleting = true;
                    deleteHash.clear();
                    selectCount = 0;
                    Integer uiid = deleteHash.get(textMessage.mUIId);
                    if (uiid == null) {
                        image_delete.setBackgroundResource(R.drawable.btn_select);
                        deleteHash.put(textMessage.mUIId, textMessage.mUIId);
                        selectCount++;
                        selectCountTextView.setText("选中" + selectCount + "个");
                    }

                    image_delete.setBackgroundResource(R.drawable.btn_unselect);
                    // Mode 1 follows the delete label, and mode 0 in case 1 follows the forward
                    // label.
                    StartDeleteMode(1);
                }

                break;
        }
        // The dialog closes for every index, including ones the switch does not handle.
        dialog.cancel();
    }

    /**
     * Starts selection mode type 0 or 1 and resets the selection to nothing. Any other type is
     * ignored, with no handler message.
     */
    public void StartDeleteMode(int type) {
        if (type == 0 || type == 1) {
            idDeleting = true;
            deleteHash.clear();
            selectCount = 0;

            // Only rows with a cached view are updated, because LoadDeleteCheckBox skips null
            // views. Rows built later pick up the mode when they are bound.
            for (BaseMessage msg : mListMessages) {
                if (msg.mUIId != 0) {
                    msgKey = String.valueOf(msg.mUIId);
                } else {
                    msgKey = String.valueOf(msg.msgId);
                }
                View convertView = hashMapView.get(msgKey);

                LoadDeleteCheckBox(convertView, msg);
            }
            // Reports the mode type to the caller after every cached row has shown its checkbox.
            mDeleteHandler.sendEmptyMessage(type);
        }
    }

    /**
     * Leaves selection mode and rebinds every message's cached view in place, which hides the
     * checkboxes and reinstalls the normal taps. Messages with no cached view get a freshly built
     * one.
     */
    public void StopDeleteMode(boolean isRefresh) {

        idDeleting = false;
        deleteHash.clear();
        for (int i = 0; i < mListMessages.size(); i++) {
            BaseMessage msg = mListMessages.get(i);
            if (msg.mUIId != 0) {
                msgKey = String.valueOf(msg.mUIId);
            } else {
                msgKey = String.valueOf(msg.msgId);
            }
            View convertView = hashMapView.get(msgKey);
            RefreshItem(i,convertView);
        }
    }

    /**
     * Only the bubble types and the HTML types 8 and 10 get a checkbox. Prompts (type 14),
     * new-friend notes (type 16), a null view and a null message are all skipped.
     */
    private void LoadDeleteCheckBox(View convertView, final BaseMessage msg) {
        if (convertView != null && msg != null) {
            if (msg.type == 1 || msg.type == 2 || msg.type == 4 || msg.type == 5 || msg.type == 3 || msg.type == 8 || msg.type == 10) {
                final ImageView image_delete = (ImageView) convertView
                        .findViewById(R.id.image_delete);


                if (idDeleting) {

                    image_delete.setVisibility(View.VISIBLE);

                    // The checkbox state comes from deleteHash, so a rebound row keeps its
                    // selection.
                    Integer uiid = deleteHash.get(msg.mUIId);

                    if (uiid == null) {
                        image_delete.setBackgroundResource(R.drawable.btn_unselect);
                    } else {
                        image_delete.setBackgroundResource(R.drawable.btn_select);
                    }
                    // The row, the head and the bubble all toggle the same message, so a tap
                    // anywhere on the row selects it.
                    convertView.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            dealMsgId(msg.mUIId, image_delete);
                        }
                    });
                    LinearLayout msg_bg = (LinearLayout) convertView
                            .findViewById(R.id.msg_bg);
                    ImageView chatheader = (ImageView) convertView.findViewById(R.id.chatheader);

                    if (chatheader != null) {

                        chatheader.setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View arg0) {
                                dealMsgId(msg.mUIId, image_delete);
                            }
                        });
                    }
                    // In selection mode a long press does nothing and returns false.
                    msg_bg.setOnLongClickListener(new

                                                          View.OnLongClickListener() {
                                                              @Override
                                                              public boolean onLongClick(View arg0) {
                                                                  return false;
                                                              }
                                                          });
                    msg_bg.setOnClickListener(new

                                                      OnClickListener() {

                                                          @Override
                                                          public void onClick(View arg0) {
                                                              dealMsgId(msg.mUIId, image_delete);
                                                          }
                                                      });
                } else {
                    image_delete.setVisibility(View.GONE);
                    LinearLayout msg_bg = (LinearLayout) convertView
                            .findViewById(R.id.msg_bg);
                    // Outside selection mode, a long press on the bubble opens the operation
                    // dialog for the supported types, then returns false.
                    msg_bg.setOnLongClickListener(
                            new View.OnLongClickListener() {
                                @Override
                                public boolean onLongClick(View v) {
                                    long id = new KID(contact.getKID()).getUserId();
                                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                                    String name = KidGetUserInfoUtil.GetUserName(context, contact.getKID(), contact.getGroupId());
                                    builder.setTitle(name);
                                    if (msg.type == 1) {
                                        showDialog(msg, image_delete);
                                    } else if (msg.type == 2 || msg.type == 4) {
                                        showDialog(msg, image_delete);
                                    } else if (msg.type == 3) {
                                        showDialog(msg, image_delete);
                                    } else if (msg.type == 5) {
                                        showDialog(msg, image_delete);
                                    } else if (msg.type == 8 || msg.type == 10) {
                                        showDialog(msg, image_delete);
                                    }
                                    return false;
                                }
                            });
                }
            }
        }
    }

    /**
     * Images and videos offer only delete, at index 0, which starts selection mode 1.
     */
    private void dealImageAndVideoOperation(AlertDialog dialog, int index, BaseMessage msg, ImageView image_delete) {
        switch (index) {
            case 0:
                if (idDeleting == false) {
                    idDeleting = true;
                    deleteHash.clear();
                    selectCount = 0;
                    Integer uiid = deleteHash.get(msg.mUIId);
                    if (uiid == null) {
                        image_delete.setBackgroundResource(R.drawable.btn_select);
                        deleteHash.put(msg.mUIId, msg.mUIId);
                        selectCount++;
                        selectCountTextView.setText("选中" + selectCount + "个");
                    }

                    image_delete.setBackgroundResource(R.drawable.btn_unselect);
                    StartDeleteMode(1);
                }
                break;
        }
        dialog.cancel();
    }

    /**
     * Audio: index 0 switches between earpiece and loudspeaker, and index 1 starts delete
     * selection.
     */
    private void dealAudioOperation(AlertDialog dialog, int index, BaseMessage msg, ImageView image_delete) {
        switch (index) {
            case 0:
                SharedPreferences sp = BaseApplication.getInstance().getSharedPreferences();
                boolean isReceiverModel = sp.getBoolean("isHandset", false);
                SharedPreferences.Editor ed = sp.edit();
                // Flips the stored earpiece preference. The next playback reads it when MyHandler
                // receives message 1, and the menu shows the other mode's label the next time it
                // opens.
                ed.putBoolean("isHandset", isReceiverModel == true ? false : true).commit();
                break;
            case 1:
                if (idDeleting == false) {
                    idDeleting = true;
                    deleteHash.clear();
                    selectCount = 0;
                    Integer uiid = deleteHash.get(msg.mUIId);
                    if (uiid == null) {
                        image_delete.setBackgroundResource(R.drawable.btn_select);
                        deleteHash.put(msg.mUIId, msg.mUIId);
                        selectCount++;
                        selectCountTextView.setText("选中" + selectCount + "个");
                    }

                    image_delete.setBackgroundResource(R.drawable.btn_unselect);
                    StartDeleteMode(1);
                }
                break;
        }
        dialog.cancel();
    }

    /**
     * Map: index 0 (forward) starts mode 0, and index 1 (delete) starts mode 1.
     */
    private void dealMapOperation(AlertDialog dialog, int index, BaseMessage msg, ImageView image_delete) {
        switch (index) {
            case 0:
                if (idDeleting == false) {
                    idDeleting = true;
                    deleteHash.clear();
                    selectCount = 0;
                    Integer uiid = deleteHash.get(msg.mUIId);
                    if (uiid == null) {
                        image_delete.setBackgroundResource(R.drawable.btn_select);
                        deleteHash.put(msg.mUIId, msg.mUIId);
                        selectCount++;
                        selectCountTextView.setText("选中" + selectCount + "个");
                    }

                    image_delete.setBackgroundResource(R.drawable.btn_unselect);
                    StartDeleteMode(0);
                }
                break;
            case 1:
                if (idDeleting == false) {
                    idDeleting = true;
                    deleteHash.clear();
                    selectCount = 0;
                    Integer uiid = deleteHash.get(msg.mUIId);
                    if (uiid == null) {
                        image_delete.setBackgroundResource(R.drawable.btn_select);
                        deleteHash.put(msg.mUIId, msg.mUIId);
                        selectCount++;
                        selectCountTextView.setText("选中" + selectCount + "个");
                    }

                    image_delete.setBackgroundResource(R.drawable.btn_unselect);
                    StartDeleteMode(1);
                }
                break;
        }
        dialog.cancel();

    }

    /**
     * HTML cards offer only delete, at index 0.
     */
    private void dealHtmlOperation(AlertDialog dialog, int index, BaseMessage msg, ImageView image_delete) {
        switch (index) {
            case 0:
                if (idDeleting == false) {
                    idDeleting = true;
                    deleteHash.clear();
                    selectCount = 0;
                    Integer uiid = deleteHash.get(msg.mUIId);
                    if (uiid == null) {
                        image_delete.setBackgroundResource(R.drawable.btn_select);
                        deleteHash.put(msg.mUIId, msg.mUIId);
                        selectCount++;
                        selectCountTextView.setText("选中" + selectCount + "个");
                    }

                    image_delete.setBackgroundResource(R.drawable.btn_unselect);
                    StartDeleteMode(1);
                }
                break;
        }
        dialog.cancel();
    }

    /**
     * Stops and resets the shared player, then sends the last playing row's handler message 2 to
     * end its animation. playHolder keeps its value, so the audio tap can still tell stopping the
     * same row apart from switching rows.
     */
    public void stopAudio() {

        try {
            playerPlay.stop();
            playerPlay.reset();
        } catch (Exception ex) {
            ex.printStackTrace();
        }


        if (playHolder != null) {

            playHolder.mHandler.sendEmptyMessage(2);

        }
    }

    /**
     * Plays one clip through playerPlay, which must be idle when this is called; stopAudio, a
     * completion or an earlier failure all leave it reset. An outgoing clip reads its local file
     * name, and a received one reads the file derived from its URL, as at bind time.
     */
    private void playAudio(final BaseMessage msg, final String fileName, final AudioMessage audioMessage, final AudioViewHolder viewHolder2, final TextView conents) {
        try {


            if (msg.bSendOut) {

                final String filePath = fileName;
                File file = new File(filePath);
                FileInputStream fis = new FileInputStream(file);
                try {
                    playerPlay.setDataSource(fis.getFD());
                } finally {
                    fis.close();
                }

            } else {
                FileUtil fileUtil = new FileUtil();

                String[] fileNameList = audioMessage.mUrl.split("-");

                String fileName1 = lastPathSegment(fileNameList[fileNameList.length - 1]);
                if (fileName1 != null && fileName1.indexOf(".amr") < 0) {
                    fileName1 += ".amr";
                }

                String path = fileUtil.GetAudioPath() + "/" + fileName1;
                File file = new File(path);
                FileInputStream fis = new FileInputStream(file);
                try {
                    playerPlay.setDataSource(fis.getFD());
                } finally {
                    fis.close();
                }

            }


            // On completion, the static icon is restored, the pending animation frames are
            // removed, the player is reset for the next clip, and the loudspeaker is switched on
            // again.
            playerPlay.setOnCompletionListener(new

                                                       MediaPlayer.OnCompletionListener() {
                                                           @Override
                                                           public void onCompletion(MediaPlayer arg0) {
                                                               if (msg.bSendOut) {
                                                                   conents.setBackgroundResource(R.drawable.chatto_voice_playing);
                                                               } else {
                                                                   conents.setBackgroundResource(R.drawable.chatfrom_voice_playing);
                                                               }
                                                               viewHolder2.mHandler.removeMessages(0);
                                                               playerPlay.reset();
                                                               AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                                                               if (am.isSpeakerphoneOn() == false) {
                                                                   am.setSpeakerphoneOn(true);
                                                               }


                                                           }
                                                       });

            // On prepare, playback starts, message 1 sets the audio route from the earpiece
            // preference, and message 0 starts the animation. Because its bundle is empty, it
            // begins at the first frame. The row is then recorded as playHolder.
            playerPlay.setOnPreparedListener(new

                                                     MediaPlayer.OnPreparedListener() {
                                                         @Override
                                                         public void onPrepared(MediaPlayer arg0) {

                                                             playerPlay.start();

                                                             viewHolder2.mHandler.sendEmptyMessage(1);
                                                             viewHolder2.mHandler.sendEmptyMessage(0);
                                                             playHolder = viewHolder2;

                                                         }
                                                     });


            // Synchronous prepare, called after both listeners are registered.
            playerPlay.prepare();
        } catch (Exception ex) {
            // Any failure, such as a missing file, resets the player, so the next setDataSource is
            // accepted. The icon stays static.
            playerPlay.reset();
        }
    }

    /**
     * Recycles every cached bitmap, whether a head image or a map snapshot, and empties all three
     * caches. Views still showing those bitmaps can no longer draw them, so this belongs at the
     * end of the list's life.
     */
    public void onDestroy() {
        for (String key : headImageMapView.keySet()) {

            Drawable drawable = headImageMapView.get(key);
            recycleDrawable(drawable);

        }
        hashMapView.clear();
        headImageMapView.clear();

        headImageViewListMap.clear();

        System.gc();
    }

    /**
     * Only BitmapDrawables with a bitmap that is not already recycled are recycled. Anything else,
     * and any exception, is left alone.
     */
    private void recycleDrawable(Drawable drawable) {
        try {
            if (drawable != null && drawable != null && drawable instanceof BitmapDrawable) {
                BitmapDrawable bmpDrawable = (BitmapDrawable) drawable;
                Bitmap bmp = bmpDrawable.getBitmap();
                if (bmp != null && !bmp.isRecycled()) {
                    bmp.recycle();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    private void recycleImageView(ImageView imageView) {
        if (imageView != null) {

            Drawable drawable = imageView.getDrawable();
            recycleDrawable(drawable);

        }
    }

    /**
     * Runs on the thread that created it, which in RefreshItem is the UI thread. Message 0 with a
     * "path" value hides the loading bar and shows the downloaded clip's length. Any other
     * message, or a missing path, is ignored.
     */
    class MyDownLoadAudioHandler extends Handler {
        View view;

        public MyDownLoadAudioHandler(View view) {
            this.view = view;
        }

        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    Bundle durationBundle = msg.getData();
                    if (durationBundle != null) {
                        String path = durationBundle.getString("path");
                        if (path != null) {

                            // view is the whole row passed in when the download started, so its
                            // children are found by id here.
                            view.setVisibility(View.VISIBLE);
                            TextView audioTime = (TextView) view.findViewById(R.id.audioTime);
                            ProgressBar loadingImage = (ProgressBar) view.findViewById(R.id.loadingBar);
                            loadingImage.setVisibility(View.GONE);

                            try {
                                File file = new File(path);
                                FileInputStream fis = new FileInputStream(file);
                                try {
                                    playerTime.setDataSource(fis.getFD());
                                } finally {
                                    fis.close();
                                }
                                playerTime.prepare();
                                // Same rounding as at bind time: whole seconds, rounded down, with
                                // a floor of 1.
                                int audioTimeInt = playerTime.getDuration() / 1000;
                                if (audioTimeInt == 0) {
                                    audioTimeInt = 1;
                                }


                                audioTime.setText(audioTimeInt + "″");
                                playerTime.reset();
                            } catch (Exception ex) {
                                ex.printStackTrace();
                                playerTime.reset();
                            }
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Drives one row's voice icon. Message 0 steps the three-frame animation, 1 routes audio
     * output from the earpiece preference, and 2 stops the animation.
     */
    class MyHandler extends Handler {
        TextView formclient_row_msg;
        boolean isSend = false;

        public MyHandler(TextView contents, boolean isSend) {
            this.formclient_row_msg = contents;
            this.isSend = isSend;
        }

        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Frames cycle every 200 ms: id 1 shows f2 and queues id 2, id 2 shows f3 and
                // queues id 3, and id 3 shows f1 and queues id 1, so one full cycle takes 600 ms.
                case 0:
                    //根据播放状态，实现动画效果
                    Bundle bundle = msg.getData();
                    // getData never returns null and creates an empty bundle when none was set.
                    // sendEmptyMessage(0) therefore lands in the start branch below.
                    if (bundle.size() != 0) {
                        int id = bundle.getInt("id", 0);
                        if (id == 1) {
                            if (isSend == false) {
                                formclient_row_msg.setBackgroundResource(R.drawable.chatfrom_voice_playing_f2);
                            } else {
                                formclient_row_msg.setBackgroundResource(R.drawable.chatto_voice_playing_f2);
                            }
                            Message msg0 = this.obtainMessage();
                            Bundle bundle1 = new Bundle();
                            bundle1.putInt("id", 2);
                            msg0.setData(bundle1);
                            // Each frame queues the next with the same what value, 0, so
                            // removeMessages(0) in case 2 cancels whichever frame is pending.
                            this.sendMessageDelayed(msg0, 200);
                        } else if (id == 2) {
                            if (isSend == false) {
                                formclient_row_msg.setBackgroundResource(R.drawable.chatfrom_voice_playing_f3);
                            } else {
                                formclient_row_msg.setBackgroundResource(R.drawable.chatto_voice_playing_f3);
                            }
                            Message msg0 = this.obtainMessage();
                            Bundle bundle1 = new Bundle();
                            bundle1.putInt("id", 3);
                            msg0.setData(bundle1);
                            this.sendMessageDelayed(msg0, 200);
                        } else if (id == 3) {
                            if (isSend == false) {
                                formclient_row_msg.setBackgroundResource(R.drawable.chatfrom_voice_playing_f1);
                            } else {
                                formclient_row_msg.setBackgroundResource(R.drawable.chatto_voice_playing_f1);
                            }
                            Message msg0 = this.obtainMessage();
                            Bundle bundle1 = new Bundle();
                            bundle1.putInt("id", 1);
                            msg0.setData(bundle1);
                            this.sendMessageDelayed(msg0, 200);
                        }
                    } else {
                        if (isSend == false) {
                            formclient_row_msg.setBackgroundResource(R.drawable.chatfrom_voice_playing_f1);
                        } else {
                            formclient_row_msg.setBackgroundResource(R.drawable.chatto_voice_playing_f1);
                        }
                        Message msg0 = this.obtainMessage();
                        Bundle bundle1 = new Bundle();
                        bundle1.putInt("id", 1);
                        msg0.setData(bundle1);
                        this.sendMessageDelayed(msg0, 200);
                    }
                    break;
                // With the earpiece preference on, the mode is set to MODE_IN_CALL and the speaker
                // turned off. Otherwise the mode is MODE_NORMAL and the speaker is on. Each
                // setting changes only when it differs from the current one.
                case 1:
                    SharedPreferences sp = BaseApplication.getInstance().getSharedPreferences();
                    boolean isReceiverModel = sp.getBoolean("isHandset", false);
                    AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

                    if (isReceiverModel == true) {
                        if (am.getMode() != AudioManager.MODE_IN_CALL) {
                            am.setMode(AudioManager.MODE_IN_CALL);
                        }
                        if (am.isSpeakerphoneOn() == true) {
                            am.setSpeakerphoneOn(false);
                        }
                    } else {
                        if (am.getMode() != AudioManager.MODE_NORMAL) {
                            am.setMode(AudioManager.MODE_NORMAL);
                        }
                        if (am.isSpeakerphoneOn() == false) {
                            am.setSpeakerphoneOn(true);
                        }
                    }
                    break;
                // Cancels the pending frame and leaves the icon on frame f3.
                case 2:
                    this.removeMessages(0);
                    if (isSend == false) {
                        formclient_row_msg.setBackgroundResource(R.drawable.chatfrom_voice_playing_f3);
                    } else {
                        formclient_row_msg.setBackgroundResource(R.drawable.chatto_voice_playing_f3);
                    }
                    break;
            }
        }
    }

    /**
     * Reports upload and download progress for one row. Which fields are set depends on the
     * constructor, and each message case uses only the fields its sender's constructor provides.
     */
    class MyHandler1 extends Handler {
        View view;
        MediaPlayer player;
        ProgressBar progressBar;
        String fileName;
        TextView progressTextView;
        TableRow tableRow1;

        /**
         * For video downloads: progress bar, progress row, and the local file that message 3 opens
         * when the download finishes.
         */
        public MyHandler1(ProgressBar progressBar, String fileName, TableRow tableRow1) {
            this.progressBar = progressBar;
            this.fileName = fileName;
            this.tableRow1 = tableRow1;
        }

        /**
         * For video uploads and resends: progress bar and progress row, with no file to open.
         */
        public MyHandler1(ProgressBar progressBar, TableRow tableRow1) {
            this.progressBar = progressBar;
            this.tableRow1 = tableRow1;
        }

        /**
         * For image uploads: only the percentage label is set, so case 1 writes text instead of
         * moving a bar.
         */
        public MyHandler1(TextView progressTextView) {
            this.progressTextView = progressTextView;
        }

        /**
         * view and player are used only by message 0, which reads the audioTime child of view.
         */
        public MyHandler1(View view, MediaPlayer player) {
            this.view = view;
            this.player = player;
        }

        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Measures the clip at "path" with a new MediaPlayer and writes its length into
                // view's audioTime, rounded down to whole seconds with a floor of 1.
                case 0:
                    Bundle durationBundle = msg.getData();
                    if (durationBundle != null) {
                        String path = durationBundle.getString("path");
                        if (path != null) {
                            view.setVisibility(View.VISIBLE);
                            TextView audioTime = (TextView) view.findViewById(R.id.audioTime);
                            try {
                                player = new MediaPlayer();

                                File file = new File(path);
                                FileInputStream fis = new FileInputStream(file);
                                try {
                                    player.setDataSource(fis.getFD());
                                } finally {
                                    fis.close();
                                }
                                player.prepare();
                                int audioTimeInt = player.getDuration() / 1000;
                                if (audioTimeInt == 0) {
                                    audioTimeInt = 1;
                                }


                                audioTime.setText(audioTimeInt + "″");
                                player.reset();
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    }
                    break;
                // index is the percentage carried in the bundle, and 0 is ignored. The percentage
                // label wins when it is set; otherwise the progress row is shown and the bar
                // moves.
                case 1:
                    durationBundle = msg.getData();
                    if (durationBundle != null) {
                        final int index = durationBundle.getInt("index", 0);
                        if (index != 0) {
                            // new Handler() binds to the current thread's Looper, the same one
                            // this handler runs on, so the update only moves to a later turn of
                            // that queue.
                            new Handler().post(new Runnable() {
                                public void run() {
                                    if (progressTextView != null) {
                                        if (progressTextView.getVisibility() == View.GONE) {
                                            progressTextView.setVisibility(View.VISIBLE);
                                        }

                                        progressTextView.setText(index + "%");
                                        LogUtils.i("handleMessage-case 1-index=" + index);
                                    } else {

                                        if (tableRow1.getVisibility() == View.GONE) {
                                            tableRow1.setVisibility(View.VISIBLE);
                                        }
                                        progressBar.setProgress(index);
                                        LogUtils.i("handleMessage-case 1-index=" + index + ",progressBar.hashCode()=" + progressBar.hashCode());
                                    }
                                }
                            });
                        }
                    }
                    break;
                // Shows the progress indicator: the label for images, the row for videos.
                case 2:
                    new Handler().post(new Runnable() {
                        public void run() {
                            if (progressTextView != null) {
                                progressTextView.setVisibility(View.VISIBLE);
                            } else {
                                tableRow1.setVisibility(View.VISIBLE);
                                LogUtils.i("handleMessage-case 2" + ",progressBar.hashCode()=" + progressBar.hashCode());
                            }
                        }
                    });


                    break;
                // The video download is finished. Message 4 is queued to clear the progress 200 ms
                // later, and the file given to the three-argument constructor opens in
                // PlayVideoActivity.
                case 3:

                    Message msg0 = this.obtainMessage();


                    msg0.what = 4;
                    this.sendMessageDelayed(msg0, 200);
                    Intent intent = new Intent(context,
                            PlayVideoActivity.class);
                    intent.putExtra("path", fileName);
                    context.startActivity(intent);
                    break;
                // Resets the indicator to its idle state: the label goes back to "0%" and is
                // hidden, or the bar goes to 0 and the row is hidden.
                case 4:
                    durationBundle = msg.getData();
                    if (durationBundle != null) {
                        int uiidInd = durationBundle.getInt("uiid");
                    }
                    new Handler().post(new Runnable() {
                        public void run() {
                            if (progressTextView != null) {
                                progressTextView.setText("0%");
                                progressTextView.setVisibility(View.GONE);
                                LogUtils.i("handleMessage-case 4");
                            } else {
                                progressBar.setProgress(0);
                                tableRow1.setVisibility(View.GONE);
                                LogUtils.i("handleMessage-case 4" + ",progressBar.hashCode()=" + progressBar.hashCode());
                            }
                        }
                    });
                    break;
                // Hides the progress row, refreshes the list and shows a toast saying the server
                // file does not exist.
                case 5:
                    new Handler().post(new Runnable() {
                        public void run() {
                            tableRow1.setVisibility(View.GONE);
                            notifyDataSetChanged();
                            LogUtils.i("handleMessage-case 5-文件不存在");
                            Toast toast = Toast.makeText(context, "服务器文件不存在", Toast.LENGTH_SHORT);
                            toast.show();
                        }
                    });

                    break;
            }
        }
    }

}
