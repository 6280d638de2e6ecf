/*
 * Lets the user set whether an activity being created is open, shown by switching apply_review
 * between its open and closed images. The starting state comes from the "isOpen" extra and is
 * false when there are no extras. Each tap flips isOpen and redraws the button. The done button
 * runs Save, which starts CreateActivity with SettingType 3 and the chosen flag. The left button
 * and the back key finish without sending the change.
 */
package com.dorbelor.pm.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.pelnodor.BaseApplication;
import com.pelnodor.hotbar.R;
import com.message.ui.activity.BaseActivity;

public class ActPrivateActivity extends BaseActivity implements View.OnClickListener {
    Button leftButton, rightButton;
    ImageButton apply_review;
    TextView topbar_title;
    boolean isOpen;// 开放状态

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_private);

        leftButton = (Button) findViewById(R.id.leftButton);
        rightButton = (Button) findViewById(R.id.rightButton);
        topbar_title = (TextView) findViewById(com.ericssonlabs.R.id.topbar_title);
        topbar_title.setText("私密设置");
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setBackgroundDrawable(null);
        rightButton.setText("完成");
        apply_review = (ImageButton) findViewById(R.id.apply_review);

        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        apply_review.setOnClickListener(this);

        Intent intent = getIntent();
        if (intent != null && intent.getExtras() != null) {
            isOpen = intent.getExtras().getBoolean("isOpen");
        }
        // The image follows isOpen from the start, so the switch matches the incoming state.
        if (isOpen) {
            apply_review.setBackgroundResource(R.drawable.btn_open);
        } else {
            apply_review.setBackgroundResource(R.drawable.btn_close);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.leftButton:
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // Uses the decor view's window token instead of the focused view's, so the token can
            // be found even when no view has focus.
            imm.hideSoftInputFromWindow(ActPrivateActivity.this.getWindow().getDecorView().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);

            finish();
            BaseApplication.getInstance().pushOutActivity(this);
            break;
        case R.id.rightButton:
            InputMethodManager imm1 = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm1.hideSoftInputFromWindow(ActPrivateActivity.this.getWindow().getDecorView().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
            // 开放状态
            Save();
            break;
        case R.id.apply_review:
            // Only the local flag and the image change; nothing is sent until Save.
            isOpen = !isOpen;
            if (isOpen) {
                apply_review.setBackgroundResource(R.drawable.btn_open);
            } else {
                apply_review.setBackgroundResource(R.drawable.btn_close);
            }
            break;
        }
    }

    @Override
    public void onBackPressed() {
        // The back key behaves like the left button: hide the keyboard and finish, discarding the
        // toggle.
        leftButton.performClick();
    }

    public void Save() {
        // 保存当前状态
        // 再返回CreateAct界面
        Intent intent = new Intent(this, CreateActivity.class);
        // The flag travels as an extra of a new CreateActivity intent, together with SettingType
        // 3, instead of as an activity result.
        intent.putExtra("SettingType", 3);
        intent.putExtra("isOpen", isOpen);
        startActivity(intent);
        BaseApplication.getInstance().pushOutActivity(this);
    }

}
