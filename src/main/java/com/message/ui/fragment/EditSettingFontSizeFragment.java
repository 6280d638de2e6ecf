/*
 * Lets the user pick one of four chat text sizes, 14, 16, 20 and 24, each row with its own select
 * marker. At start the current size from TextFontSizeUtil decides which marker is drawn. Each tap
 * clears all four markers, marks the tapped row and writes its size back to TextFontSizeUtil.
 */
package com.message.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.joysim.kmsgpublic.R;
import com.message.ui.utils.TextFontSizeUtil;

public class EditSettingFontSizeFragment extends Fragment implements View.OnClickListener {

    private LinearLayout smallLayout, middleLayout, bigLayout, largeLayout;
    private ImageView small, middle, big, large;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_edit_settingfontsize_layout, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        smallLayout = (LinearLayout) getView().findViewById(R.id.setting_fontsize_small_layout);
        middleLayout = (LinearLayout) getView().findViewById(R.id.setting_fontsize_middle_layout);
        bigLayout = (LinearLayout) getView().findViewById(R.id.setting_fontsize_big_layout);
        largeLayout = (LinearLayout) getView().findViewById(R.id.setting_fontsize_large_layout);
        small = (ImageView) getView().findViewById(R.id.small);
        middle = (ImageView) getView().findViewById(R.id.middle);
        big = (ImageView) getView().findViewById(R.id.big);
        large = (ImageView) getView().findViewById(R.id.large);
        // Compared with exact float equality; a stored size equal to none of the four values
        // leaves every marker as the layout first draws it.
        float textfontsize = TextFontSizeUtil.getInstance().getCurrentTextFontSize();
        if (textfontsize == 14.0F) {
            small.setImageResource(R.drawable.btn_select);
        } else if (textfontsize == 16.0F) {
            middle.setImageResource(R.drawable.btn_select);
        } else if (textfontsize == 20.0F) {
            big.setImageResource(R.drawable.btn_select);
        } else if (textfontsize == 24.0F) {
            large.setImageResource(R.drawable.btn_select);
        }
        smallLayout.setOnClickListener(this);
        middleLayout.setOnClickListener(this);
        bigLayout.setOnClickListener(this);
        largeLayout.setOnClickListener(this);

    }

    /**
     * Resets all four markers so that, after a tap, only the chosen row shows as selected.
     */
    private void clearSelect() {
        small.setImageResource(R.drawable.btn_unselect);
        middle.setImageResource(R.drawable.btn_unselect);
        big.setImageResource(R.drawable.btn_unselect);
        large.setImageResource(R.drawable.btn_unselect);
    }

    /**
     * Example: tapping middleLayout clears all markers, selects middle and stores 16.0F; only the
     * four layouts are registered with this listener.
     */
    @Override
    public void onClick(View v) {
        clearSelect();
        if (v == smallLayout) {
            small.setImageResource(R.drawable.btn_select);
            TextFontSizeUtil.getInstance().setCurrentTextFontSize(14.0F);
        } else if (v == middleLayout) {
            middle.setImageResource(R.drawable.btn_select);
            TextFontSizeUtil.getInstance().setCurrentTextFontSize(16.0F);
        } else if (v == bigLayout) {
            big.setImageResource(R.drawable.btn_select);
            TextFontSizeUtil.getInstance().setCurrentTextFontSize(20.0F);
        } else if (v == largeLayout) {
            large.setImageResource(R.drawable.btn_select);
            TextFontSizeUtil.getInstance().setCurrentTextFontSize(24.0F);
        }
    }

}
