/*
 * Shows a short toast saying the activity has been cancelled, then finishes at once without
 * setting any layout.
 */
package com.dorbelor.pm.activity;

import android.os.Bundle;
import android.widget.Toast;

import com.message.ui.activity.BaseActivity;

public class CancelAct extends BaseActivity {
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Toast.makeText(this, "该活动已取消！", Toast.LENGTH_SHORT).show();
        finish();
    }
}
