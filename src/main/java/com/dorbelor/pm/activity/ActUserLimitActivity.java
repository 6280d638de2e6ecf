/*
 * Sets an optional limit on the number of participants for an activity being created. A
 * "userlimit" extra above 0 turns the switch on and fills the number field; otherwise the switch
 * starts off and the number row is hidden. Tapping the switch flips isOpen and shows or hides the
 * row. The done button runs Save, which checks the number and starts CreateActivity with
 * "userlimit", where 0 means no limit. The left button and the back key finish without sending
 * anything.
 */
package com.dorbelor.pm.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelnodor.BaseApplication;
import com.pelnodor.hotbar.R;
import com.message.ui.activity.BaseActivity;

public class ActUserLimitActivity extends BaseActivity implements View.OnClickListener {
    Button leftButton, rightButton;
    EditText user_number;
    ImageButton user_limit;
    TextView topbar_title;
    LinearLayout user_limit_LinearLayout;
    boolean isOpen;// 是否开启人数上限

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_user_limit);

        leftButton = (Button) findViewById(R.id.leftButton);
        rightButton = (Button) findViewById(R.id.rightButton);
        topbar_title = (TextView) findViewById(com.ericssonlabs.R.id.topbar_title);
        topbar_title.setText("人数上限");
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setBackgroundDrawable(null);
        rightButton.setText("完成");
        user_limit = (ImageButton) findViewById(R.id.user_limit);
        user_limit_LinearLayout = (LinearLayout) findViewById(R.id.user_limit_LinearLayout);
        user_number = (EditText) findViewById(R.id.user_number);
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        user_limit.setOnClickListener(this);

        Intent intent = getIntent();
        if (intent != null && intent.getExtras() != null) {
            int userLimit = intent.getExtras().getInt("userlimit");
            // A missing extra reads as 0, and 0 or below keeps the switch off with an empty field.
            // For example, userlimit 50 turns the switch on and shows "50".
            if (userLimit > 0) {
                isOpen = true;
                user_number.setText(userLimit + "");
            }
        }
        if (isOpen) {
            user_limit.setBackgroundResource(R.drawable.btn_open);
            user_limit_LinearLayout.setVisibility(View.VISIBLE);
        } else {
            user_limit.setBackgroundResource(R.drawable.btn_close);
            user_limit_LinearLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.leftButton:
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(ActUserLimitActivity.this.getWindow().getDecorView().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);

            finish();
            BaseApplication.getInstance().pushOutActivity(this);
            break;
        case R.id.rightButton:
            InputMethodManager imm1 = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm1.hideSoftInputFromWindow(ActUserLimitActivity.this.getWindow().getDecorView().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
            Save();
            break;
        case R.id.user_limit:
            isOpen = !isOpen;
            // Turning the switch off only hides the row and keeps its text, so turning it back on
            // shows the earlier number again.
            if (isOpen) {
                user_limit.setBackgroundResource(R.drawable.btn_open);
                user_limit_LinearLayout.setVisibility(View.VISIBLE);
            } else {
                user_limit.setBackgroundResource(R.drawable.btn_close);
                user_limit_LinearLayout.setVisibility(View.GONE);

            }
            break;
        }
    }

    @Override
    public void onBackPressed() {
        // The back key behaves like the left button and discards any edit.
        leftButton.performClick();
    }

    public void Save() {
        // 保存当前状态
        // 再返回CreateAct界面
        int userLimit = 0;
        if (isOpen) {
            try {
                // Worked cases: "30" is sent as 30. "0" or "-5" shows a toast and returns, so the
                // screen stays open. Empty or non-numeric text throws NumberFormatException, which
                // is caught, so 0 is sent as though the switch were off.
                int num = Integer.parseInt(user_number.getText().toString());
                if (num <= 0) {
                    Toast.makeText(this, "输入大于0的整数", Toast.LENGTH_SHORT).show();
                    return;
                }
                userLimit = num;
            } catch (Exception e) {
            }
        }
        // The limit goes back inside a fresh CreateActivity intent, not as an activity result.
        Intent intent = new Intent(this, CreateActivity.class);
        intent.putExtra("userlimit", userLimit);
        startActivity(intent);
        BaseApplication.getInstance().pushOutActivity(this);
    }

}
