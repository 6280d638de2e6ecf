/*
 * Collects a free-text keyword and forwards it to ResultOfSelectActActivity with selectAct 3. The
 * TextWatcher keeps mName in step with the box after every edit. The confirm button trims mName
 * and checks it before sending it. kindType is read from the launching intent and passed on
 * unchanged.
 */
package com.dorbelor.pm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.pelnodor.BaseApplication;
import com.pelnodor.hotbar.R;
import com.lidroid.xutils.util.LogUtils;
import com.message.ui.activity.BaseActivity;
import com.message.ui.view.ClearEditText;
import com.message.ui.view.ToastHelper;

public class SelectActivityTypeOfUserDefiend extends BaseActivity implements View.OnClickListener {

    private TextView topbar_title;
    private Button leftButton, rightButton;
    // 是否选择活动种类
    private boolean kindType;
    // 关键字文本
    private ClearEditText search_edittext;
    // 活动名
    private String mName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_act_type_user_defined_layout);
        // 是否选择活动种类
        kindType = getIntent().getExtras().getBoolean("kindType");
        leftButton = (Button) findViewById(R.id.leftButton);
        rightButton = (Button) findViewById(R.id.rightButton);
        topbar_title = (TextView) findViewById(com.ericssonlabs.R.id.topbar_title);

        topbar_title.setText("自定义筛选");
        rightButton.setBackgroundResource(android.R.color.transparent);
        rightButton.setText("确定");
        rightButton.setVisibility(View.VISIBLE);

        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);

        search_edittext = (ClearEditText) findViewById(R.id.activity_search_edittext);
        search_edittext.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Logs the full box text on every change.
                LogUtils.i(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // mName is only assigned here, so it stays null until the first edit. The confirm
                // check has to cover that null case.
                mName = search_edittext.getText().toString();
            }
        });

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.leftButton:
                finish();
                BaseApplication.getInstance().pushOutActivity(this);
                break;
            case R.id.rightButton:
                // A null, empty or whitespace-only keyword is refused: "  " trims to "" and only
                // shows a toast. "  run " is sent as "run".
                if (mName == null || TextUtils.isEmpty(mName.trim())) {
                    ToastHelper.makeTextShow(this, "请输入关键字！", Toast.LENGTH_SHORT);
                } else {
                    Intent confirmIntent = new Intent(SelectActivityTypeOfUserDefiend.this, ResultOfSelectActActivity.class);
                    confirmIntent.putExtra("selectAct", 3);
                    confirmIntent.putExtra("mName", mName.trim());
                    // kindType is forwarded exactly as received. SelectActivityType opens this
                    // screen with false.
                    confirmIntent.putExtra("kindType", kindType);
                    startActivity(confirmIntent);
                    BaseApplication.getInstance().pushInActivity(this);
                }
                break;
            default:
                break;
        }

    }

    @Override
    public void onBackPressed() {
        // As on the filter screen, super.onBackPressed() finishes the activity, and performClick
        // then runs the back-button branch, which plays the exit animation.
        super.onBackPressed();
        leftButton.performClick();
    }
}
