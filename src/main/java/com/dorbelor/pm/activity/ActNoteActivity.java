/*
 * Edits the free-text note of an activity being created. The text arrives in the "actNote" extra
 * and fills the editor. The done button runs Save, which starts CreateActivity with the edited
 * text in the same extra. The left button and the system back key finish without passing the text
 * on. Each path hides the soft keyboard first, using the focused view's window token.
 */
package com.dorbelor.pm.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.pelnodor.BaseApplication;
import com.pelnodor.hotbar.R;
import com.message.ui.activity.BaseActivity;

public class ActNoteActivity extends BaseActivity implements View.OnClickListener {
    Button leftButton, rightButton;
    EditText act_note_edit;
    TextView topbar_title;
    boolean isOpen;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_note);

        leftButton = (Button) findViewById(R.id.leftButton);
        rightButton = (Button) findViewById(R.id.rightButton);
        topbar_title = (TextView) findViewById(com.ericssonlabs.R.id.topbar_title);
        topbar_title.setText("活动备注");
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setBackgroundDrawable(null);
        rightButton.setText("完成");
        act_note_edit = (EditText) findViewById(R.id.act_note_edit);

        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);

        Intent intent = getIntent();
        // Without extras, the editor starts empty.
        if (intent != null && intent.getExtras() != null) {
            String actNote = intent.getExtras().getString("actNote");
            act_note_edit.setText(actNote);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.leftButton:
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(ActNoteActivity.this.getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);

            finish();
            BaseApplication.getInstance().pushOutActivity(this);
            break;
        case R.id.rightButton:
            InputMethodManager imm1 = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm1.hideSoftInputFromWindow(ActNoteActivity.this.getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
            // Save hides the keyboard again before sending the text.
            Save();
            break;
        }
    }

    @Override
    public void onBackPressed() {
        // Routes the back key through the left button, so it also hides the keyboard and finishes
        // without saving.
        leftButton.performClick();
    }

    public void Save() {
        // 保存当前状态
        // 再返回CreateAct界面
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(ActNoteActivity.this.getCurrentFocus().getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);

        // The note goes back inside a fresh CreateActivity intent, not through setResult, so it
        // reaches that screen only as the "actNote" extra.
        Intent intent = new Intent(this, CreateActivity.class);
        intent.putExtra("actNote", act_note_edit.getText().toString());
        startActivity(intent);
        BaseApplication.getInstance().pushOutActivity(this);
    }

}
