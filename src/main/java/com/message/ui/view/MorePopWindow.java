/*
 * Popup window half the screen wide that toggles open and shut against an anchor view, either
 * dropping below it or placed above it.
 */
package com.message.ui.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.joysim.kmsgpublic.R;

public class MorePopWindow extends PopupWindow {
    public MorePopWindow(Context context) {
        super(context);
        // The context must be an Activity or this cast fails; a 1080 px wide display gives a 540
        // px wide popup.
        int screenWidth = ((Activity) context).getWindowManager().getDefaultDisplay().getWidth();
        setWidth(screenWidth / 2);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        update();
        ColorDrawable dw = new ColorDrawable(0x00);
        setBackgroundDrawable(dw);
        setAnimationStyle(R.style.PopupWindow_More_Animation);
    }

    public void showPopupWindowDrop(View view) {
        if (!isShowing()) {
            // The x offset is the anchor's layout width: a width of 100 puts the popup 100 px
            // right of the anchor's bottom-left corner and 28 px lower.
            showAsDropDown(view, view.getLayoutParams().width, 28);

        } else {
            dismiss();
        }
    }

    public void showPopupWindowAbove(View view) {
        if (!isShowing()) {
            // The y value is the anchor's top minus its height, so a top of 300 and a height of 50
            // put the popup at y 250.
            showAtLocation(view,Gravity.NO_GRAVITY, view.getLeft(), view.getTop()-view.getHeight());

        } else {
            dismiss();
        }
    }
}
