/*
 * Shows bottom-anchored choice dialogs and starts the posting screen from them. openPostDialog
 * inflates a layout, shows it through the app's Dialog helper, and wires four buttons that each
 * dismiss the dialog and call openPostActivity with a fixed index from 1 to 4, passing the
 * caller's postId and square through unchanged. openPostActivity packs those three values into
 * intent extras and starts PostActivity for a result with request code INTENT_POST_SUCCESS, so the
 * caller's onActivityResult has to check that code. openShareDialog builds its sheet the same way
 * from a share layout.
 */
package com.message.ui.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;

import com.joysim.kmsgpublic.R;
import com.pelnodor.BaseApplication;
import com.message.ui.activity.PostActivity;

/**
 * 发布操作的工具类
 *
 */
public class PostHelper {

    /**
     * Request code handed to startActivityForResult; the result comes back to the starting
     * activity's onActivityResult under this value.
     */
    public final static int INTENT_POST_SUCCESS = 10;

    /**
     * 打开发布内容的dialog
     *
     * @param square   发布状态
     */
    public static void openPostDialog(final Activity activity, final String postId, final int square) {
        // View
        View dialogView = activity.getLayoutInflater().inflate(R.layout.dialog_post_layout, null);
        // Dialog
        final Dialog dialog = com.message.ui.view.Dialog.showViewDialog(activity, dialogView, Gravity.BOTTOM);
        // The index follows the mapping documented on openPostActivity: 1 text, 2 album, 3 photo,
        // 4 video. Each handler dismisses first, so the sheet is already gone when the caller
        // resumes.
        dialogView.findViewById(R.id.btn_post_text).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                openPostActivity(activity, postId, 1, square);
            }
        });

        dialogView.findViewById(R.id.btn_post_album).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                openPostActivity(activity, postId, 2, square);
            }
        });

        dialogView.findViewById(R.id.btn_post_photo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                openPostActivity(activity, postId, 3, square);
            }
        });

        dialogView.findViewById(R.id.btn_post_video).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                openPostActivity(activity, postId, 4, square);
            }
        });

        // Cancel only closes the dialog; nothing is started.
        dialogView.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * 分享内容的dialog
     */
    public static void openShareDialog(final Activity activity, Object object) {
        // View
        View dialogView = activity.getLayoutInflater().inflate(R.layout.dialog_share_layout, null);
        // Dialog
        final Dialog dialog = com.message.ui.view.Dialog.showViewDialog(activity, dialogView, Gravity.BOTTOM);
        dialogView.findViewById(R.id.btn_post_weibo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialogView.findViewById(R.id.btn_post_weixin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialogView.findViewById(R.id.btn_post_friendcircle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialogView.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * begin send message
     *
     * @param index    1 文本、2 相册、3 拍照、4 视频
     * @param postType 发布状态
     */
    public static void openPostActivity(Activity context, String postId, int index, int postType) {
        // Intent
        Intent intent = new Intent(context, PostActivity.class);
        // Extras are keyed by plain string literals, so the receiving side must read exactly these
        // names.
        intent.putExtra("Post_Index", index);
        intent.putExtra("Post_Id", postId);
        intent.putExtra("Post_Status", postType);
        // startActivity
        context.startActivityForResult(intent, INTENT_POST_SUCCESS);
        // Runs after the activity is launched, handing the calling activity to the application
        // singleton.
        BaseApplication.getInstance().pushInActivity(context);
    }


}
