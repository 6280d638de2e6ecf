package com.message.ui.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.joysim.kmsgpublic.R;

/**
 * AlertDialog whose whole window content is swapped for R.layout.alert_dialog by Builder.create().
 */
public class CustomAlertDialog extends AlertDialog {
    public CustomAlertDialog(Context context) {
        super(context);
    }

    public CustomAlertDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * Collects texts and listeners. Nothing is inflated until create(), so setter order does not
     * matter and a later call overwrites an earlier one.
     */
    public static class Builder {
        private Context context;
        private String title;
        private String subTitle;
        private String message;
        private String positiveButtonText;
        private String neutralButtonText;
        private String negativeButtonText;
        private View contentView;

        DialogInterface.OnClickListener positiveButtonClickListener;
        DialogInterface.OnClickListener neutralButtonClickListener;
        DialogInterface.OnClickListener negativeButtonClickListener;

        public Builder(Context context) {
            this.context = context;
        }

        /** 
         * Set the Dialog message from String 
         * @param message 
         * @return this builder 
         */
        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        /** 
         * Set the Dialog message from resource 
         * @param message 
         * @return this builder 
         */
        public Builder setMessage(int message) {
            // getText returns a CharSequence, so the resource must be plain text. A styled string
            // is not a String, and this cast throws ClassCastException. The same applies to the
            // other int setters.
            this.message = (String) context.getText(message);
            return this;
        }

        /** 
         * Set the Dialog title from resource 
         * @param title 
         * @return this builder 
         */
        public Builder setTitle(int title) {
            this.title = (String) context.getText(title);
            return this;
        }

        /** 
         * Set the Dialog title from String 
         * @param title 
         * @return this builder 
         */
        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        /** 
         * Set the Dialog subTitle
         * @param subTitle
         */
        public Builder setSubTitle(String subTitle) {
            this.subTitle = subTitle;
            return this;
        }

        /** 
         * Set a custom content view for the Dialog. 
         * If a message is set, the contentView is not 
         * added to the Dialog... 
         * @param v 
         * @return this builder 
         */
        public Builder setContentView(View v) {
            this.contentView = v;
            return this;
        }

        /** 
         * Set the positive button resource and it's listener 
         * @param positiveButtonText 
         * @param listener 
         * @return this builder 
         */
        public Builder setPositiveButton(int positiveButtonText, DialogInterface.OnClickListener listener) {
            this.positiveButtonText = (String) context.getText(positiveButtonText);
            this.positiveButtonClickListener = listener;
            return this;
        }

        /** 
         * Set the neutral button resource and it's listener 
         * @param neutralButtonText 
         * @param listener 
         * @return this builder 
         */
        public Builder setneutralButton(int neutralButtonText, DialogInterface.OnClickListener listener) {
            this.neutralButtonText = (String) context.getText(neutralButtonText);
            this.neutralButtonClickListener = listener;
            return this;
        }

        /** 
         * Set the positive button text and it's listener 
         * @param positiveButtonText 
         * @param listener 
         * @return this builder 
         */
        public Builder setPositiveButton(String positiveButtonText, DialogInterface.OnClickListener listener) {
            this.positiveButtonText = positiveButtonText;
            this.positiveButtonClickListener = listener;
            return this;
        }

        /** 
         * Set the negative button resource and it's listener 
         * @param negativeButtonText 
         * @param listener 
         * @return this builder 
         */
        public Builder setNegativeButton(int negativeButtonText, DialogInterface.OnClickListener listener) {
            this.negativeButtonText = (String) context.getText(negativeButtonText);
            this.negativeButtonClickListener = listener;
            return this;
        }

        /** 
         * Set the negative button text and it's listener 
         * @param negativeButtonText 
         * @param listener 
         * @return this builder 
         */
        public Builder setNegativeButton(String negativeButtonText, DialogInterface.OnClickListener listener) {
            this.negativeButtonText = negativeButtonText;
            this.negativeButtonClickListener = listener;
            return this;
        }

        /**
         * Shows the dialog as a side effect, so the returned dialog is already on screen. A button
         * with text gets shown. A button with empty or null text is set to GONE.
         */
        public CustomAlertDialog create() {
            final CustomAlertDialog dialog = new CustomAlertDialog(context);
            // AlertDialog installs its own layout on first show. Replacing the window content only
            // after show() keeps that from overwriting alert_dialog.
            dialog.show();
            Window w = dialog.getWindow();
            w.setContentView(R.layout.alert_dialog);
            ((TextView) w.findViewById(R.id.alert_dialog_title)).setText(title);
            ((TextView) w.findViewById(R.id.alert_dialog_subtitle)).setText(subTitle);
            // set the confirm button 
            if (!TextUtils.isEmpty(positiveButtonText)) {
                Button btn = (Button) w.findViewById(R.id.positiveButton);
                btn.setText(positiveButtonText);
                // A lone positive button gets the confirm background. With a neutral or negative
                // button beside it, the layout's own background stays.
                if (TextUtils.isEmpty(neutralButtonText) && TextUtils.isEmpty(negativeButtonText)) {
                    btn.setBackgroundResource(R.drawable.alert_dialog_confirm);
                }
                // These are plain view listeners, not AlertDialog buttons, so a click never
                // dismisses the dialog on its own. Without a listener the button does nothing, and
                // a listener must call dismiss() itself.
                if (positiveButtonClickListener != null) {
                    btn.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            // Passes the dialog and the standard button constant so listeners
                            // written for regular AlertDialogs work unchanged.
                            positiveButtonClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                        }
                    });
                }
            } else {
                // if no confirm button just set the visibility to GONE 
                w.findViewById(R.id.positiveButton).setVisibility(View.GONE);
            }
            // set the neutral button 
            if (!TextUtils.isEmpty(neutralButtonText)) {
                // divider2 is made visible only alongside a neutral button.
                w.findViewById(R.id.divider2).setVisibility(View.VISIBLE);
                ((Button) w.findViewById(R.id.neutralButton)).setText(neutralButtonText);
                if (neutralButtonClickListener != null) {
                    ((Button) w.findViewById(R.id.neutralButton)).setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            neutralButtonClickListener.onClick(dialog, DialogInterface.BUTTON_NEUTRAL);
                        }
                    });
                }
            } else {
                // if no neutral button just set the visibility to GONE 
                w.findViewById(R.id.neutralButton).setVisibility(View.GONE);
            }

            // set the cancel button 
            if (!TextUtils.isEmpty(negativeButtonText)) {
                // divider1 is made visible only alongside a negative button.
                w.findViewById(R.id.divider1).setVisibility(View.VISIBLE);
                ((Button) w.findViewById(R.id.negativeButton)).setText(negativeButtonText);
                if (negativeButtonClickListener != null) {
                    ((Button) w.findViewById(R.id.negativeButton)).setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            negativeButtonClickListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                        }
                    });
                }
            } else {
                // if no cancel button just set the visibility to GONE 
                w.findViewById(R.id.negativeButton).setVisibility(View.GONE);
            }
            // The message takes priority. contentView is used only when message is null. An empty
            // message string still wins. With both null, the layout's default content stays.
            if (message != null) {
                ((TextView) w.findViewById(R.id.message)).setText(message);
            } else if (contentView != null) {
                ((LinearLayout) w.findViewById(R.id.content)).removeAllViews();
                ((LinearLayout) w.findViewById(R.id.content)).addView(contentView, new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT,
                        AbsListView.LayoutParams.WRAP_CONTENT));
            }
            // The title and subtitle were set even when null, and TextView shows null as empty
            // text.
            return dialog;
        }
    }
}
