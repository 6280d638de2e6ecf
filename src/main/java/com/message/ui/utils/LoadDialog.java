/*
 * Keeps one loading dialog shared through static fields: showDialog builds it or reuses it, and
 * dismissDialog closes it and clears all three statics. A new dialog is built only when none
 * exists or the Context differs from the stored one. Both setMessage methods write through the
 * shared static TextView, so they only take effect after a dialog has been built and before it is
 * dismissed.
 */
package com.message.ui.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.joysim.kmsgpublic.R;

public class LoadDialog extends Dialog {
    private static LoadDialog dialog;
    private static TextView mTextView;
    private static Context mContext;

    public LoadDialog(Context context) {
        super(context, R.style.LoadingDialog);
        this.setContentView(R.layout.dialog_loading);
        // The static field is overwritten by every construction, so the message view of the most
        // recently built dialog is the one both setMessage methods update.
        mTextView = (TextView) findViewById(android.R.id.message);
    }

    public static LoadDialog showDialog(Context mContext, String message) {
        try {
            // Dismissing first means a dialog tied to a previous Context is closed before the
            // reference to it is replaced.
            if (dialog == null || mContext != LoadDialog.mContext) {
                dismissDialog();
                LoadDialog.mContext = mContext;
                dialog = new LoadDialog(mContext);
            }
            setMessage(message);
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dialog;
    }

    public static void dismissDialog() {
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();
        // The statics are reset even when the dialog was not showing, so the next showDialog
        // always builds a fresh one.
        dialog = null;
        mTextView = null;
        mContext = null;
    }

    public static void setMessage(String msg) {
        if (mTextView != null) {
            mTextView.setText(msg);
            mTextView.setVisibility(View.VISIBLE);
        }
    }

    public void setMessage(int resid) {
        if (mTextView != null) {
            mTextView.setText(resid);
            mTextView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false for ACTION_DOWN reports that touch as unhandled here; every other action
        // goes to the Dialog default handling.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            return false;
        }
        return super.onTouchEvent(event);
    }
}
