/*
 * Hosts one of four circle-editing fragments in a single container, chosen by the integer extra
 * "Circle_Index" (default 1), and sets the top bar title and right button to match. Indices 1 and
 * 5 keep a reference to their fragment so the right button's listener can forward the tap to that
 * fragment's confirm(); indices 2 and 3 install their fragment without keeping it. The left button
 * and the back key both call finish() and then hand the activity to
 * BaseApplication.pushOutActivity.
 */
package com.message.ui.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.joysim.kmsgpublic.R;
import com.pelnodor.BaseApplication;
import com.message.ui.fragment.EditCircleLocalFragment;
import com.message.ui.fragment.EditCircleNameFragment;
import com.message.ui.fragment.EditCircleTypeFragment;
import com.message.ui.fragment.EditNoticeCommentFragment;

/**
 * 修改圈子信息页面
 * 1:名称、2:类型、3:圈子所在地、5:评论
 */
public class EditCircleInfoActivity extends BaseActivity {

    /**
     * Set only when Circle_Index is 1, and the right button reads it only in that same case, so
     * the click never reaches it while it is null.
     */
    private EditCircleNameFragment mEditCircleNameFragment;
    private EditNoticeCommentFragment mEditNoticeCommentFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_editcircleinfo_layout);
        TextView topbar_title = (TextView) findViewById(R.id.topbar_title);
        Button rightButton = (Button) findViewById(R.id.rightButton);
        // Declared final so the setup switch and the later click listener branch on the same
        // value; a value other than 1, 2, 3 or 5 adds no fragment, and the commit applies an empty
        // transaction.
        final int index = getIntent().getIntExtra("Circle_Index", 1);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        switch (index) {
            case 1:
                topbar_title.setText(R.string.circle_name);
                // Clearing the background and showing the button turns it into a plain text
                // action; cases 2 and 3 leave the button as the layout defines it.
                rightButton.setBackgroundResource(android.R.color.transparent);
                rightButton.setText(R.string.confirm);
                rightButton.setVisibility(View.VISIBLE);
                mEditCircleNameFragment = new EditCircleNameFragment();
                ft.replace(R.id.edit_circleinfo_layout, mEditCircleNameFragment);
                break;
            case 2:
                topbar_title.setText(R.string.select_type);
                ft.replace(R.id.edit_circleinfo_layout, new EditCircleTypeFragment());
                break;
            case 3:
                String local = getIntent().getStringExtra("Circle_Local");
                // With a "Circle_Local" of "X" the title becomes the current-city label followed
                // by " - X"; a null or empty extra leaves just the label.
                topbar_title.setText(getString(R.string.circle_currentcity) + (TextUtils.isEmpty(local) ? "" : " - " + local));
                ft.replace(R.id.edit_circleinfo_layout, new EditCircleLocalFragment());
                break;
            case 5:
                topbar_title.setText(R.string.comment);
                rightButton.setBackgroundResource(android.R.color.transparent);
                rightButton.setText(R.string.send);
                rightButton.setVisibility(View.VISIBLE);
                mEditNoticeCommentFragment = new EditNoticeCommentFragment();
                ft.replace(R.id.edit_circleinfo_layout, mEditNoticeCommentFragment);
                break;
        }
        ft.commit();
        findViewById(R.id.leftButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                BaseApplication.getInstance().pushOutActivity(EditCircleInfoActivity.this);
            }
        });
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cases 2 and 3 do nothing here, because their fragments are not held in fields.
                switch (index) {
                    case 1:
                        mEditCircleNameFragment.confirm();
                        break;
                    case 5:
                        mEditNoticeCommentFragment.confirm();
                        break;
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean returnValue = true;
        // Only the first back event is handled; repeats from a held key and every other key return
        // false, so they are not consumed here.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            finish();
            BaseApplication.getInstance().pushOutActivity(this);
        } else {
            returnValue = false;
        }
        return returnValue;
    }
}
