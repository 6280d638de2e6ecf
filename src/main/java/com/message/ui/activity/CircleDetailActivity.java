/*
 * Shows a circle's settings screen: its name, location and type label, a notice-display toggle
 * kept in shared preferences, and either an edit button or a leave button. The circle id comes
 * from the Circle_Id extra unless a Circle object is supplied, whose id then wins. Edits go to
 * CreateCircleActivity and come back through onActivityResult with request code 100, which redraws
 * the fields. Leaving the circle calls the server, then deletes the local database row. The back
 * key, the left button and a successful leave all return the current Circle to the caller with
 * RESULT_OK.
 */
package com.message.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.joysim.kmsgpublic.R;
import com.pelnodor.BaseApplication;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.util.LogUtils;
import com.message.ui.constant.ConstantUtil2;
import com.message.ui.models.Circle;
import com.message.ui.models.JsonStatus;
import com.message.ui.utils.RequestHelper;
import com.message.ui.view.Dialog;
import com.message.ui.view.ToastHelper;

/**
 *  圈子设置界面
 * 
 */
public class CircleDetailActivity extends BaseActivity implements View.OnClickListener {
    private TextView topbar_title;
    private Button leftButton;
    private Button rightButton;

    private TextView circle_name;
    private TextView circle_position;
    private TextView circle_type;
    private ImageView circle_announcement_show;
    private Button circle_logout;
    /**
     * Circle passed in as Circle_Key. When it is null, the name, type and location fields stay
     * empty and only the leave button is shown.
     */
    private Circle mCircle;

    /**
     * Used for the preference key and the leave request; stays 0 if neither extra supplied an id.
     */
    private long mCircleId = 0;
    /**
     * Holds 200 or 100 as read from preferences (default 100); 200 shows the btn_close image, and
     * any other value shows btn_open.
     */
    private int mStatus;//圈子状态
    
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_circle_detail_layout);

        Intent intent = getIntent();
		   Bundle bundle = intent.getExtras();
		   if (bundle != null) {
			 mCircle = (Circle) bundle.getSerializable("Circle_Key");
			 mCircleId = bundle.getLong("Circle_Id", 0);
			 // A supplied Circle overrides the Circle_Id extra.
			 if (mCircle != null) {
				 mCircleId = mCircle.getId();
			 }
		   }

        topbar_title = (TextView) findViewById(R.id.topbar_title);
        leftButton = (Button) findViewById(R.id.leftButton);
        rightButton = (Button) findViewById(R.id.rightButton);
        circle_logout = (Button) findViewById(R.id.circle_logout);

        circle_name = (TextView) findViewById(R.id.circle_name);
        circle_position = (TextView) findViewById(R.id.circle_position);
        circle_type = (TextView) findViewById(R.id.circle_type);
        circle_announcement_show = (ImageView) findViewById(R.id.circle_announcement_show);

        topbar_title.setText("圈子设置");
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        circle_logout.setOnClickListener(this);

        // A belong value of 2 shows the edit (修改) button and hides leave; any other value, or no
        // Circle, shows leave only.
        if (mCircle != null && mCircle.getBelong() == 2) {
            rightButton.setVisibility(View.VISIBLE);
            rightButton.setText("修改");
            rightButton.setBackgroundResource(android.R.color.transparent);
            circle_logout.setVisibility(View.INVISIBLE);
            
        } else {
            rightButton.setVisibility(View.INVISIBLE);
            circle_logout.setVisibility(View.VISIBLE);
        }
        
        // The preference key is per circle id, for example Circle_NoticeShow_42; a circle never
        // toggled reads as 100.
        mStatus = BaseApplication.getInstance().getSharedPreferences().getInt("Circle_NoticeShow_" + mCircleId, 100);
        if (mStatus == 200) {
            circle_announcement_show.setImageResource(R.drawable.btn_close);
        } else {
            circle_announcement_show.setImageResource(R.drawable.btn_open);
        }

        circle_announcement_show.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips between the two stored values and persists the new one immediately.
                if (mStatus == 200) {
                    mStatus = 100;
                } else {
                    mStatus = 200;
                }
                updateCircleStatus(mStatus);
            }
        });
        
        setData();

    }

    // 更新圈子状态
    protected void updateCircleStatus(int status) {
        // Writes the status to preferences first, then copies it into the Circle handed back to
        // the caller, then updates the icon using the same image rule as onCreate.
        BaseApplication.getInstance().getSharedPreferences().edit().putInt("Circle_NoticeShow_" + mCircleId, status).commit();
        if (mCircle != null) {
            mCircle.setStatus(status);
        }
        if (status == 200) {
            circle_announcement_show.setImageResource(R.drawable.btn_close);
        } else {
            circle_announcement_show.setImageResource(R.drawable.btn_open);
        }
    }

    private void setData() {
        if (mCircle != null) {
            circle_name.setText(mCircle.getName());
            // Linear search of the parallel Circle_Ids and Circle_Names arrays, where the first
            // matching id supplies the label; with no match the type text is left unchanged.
            for (int i = 0; i < ConstantUtil2.Circle_Ids.length; i++) {
                if (mCircle.getType() == ConstantUtil2.Circle_Ids[i]) {
                    circle_type.setText(ConstantUtil2.Circle_Names[i]);
                    break;
                }
            }
            circle_position.setText(mCircle.getLocal());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // The left button and the back key both hand back the possibly edited Circle as a result
        // before finishing.
        case R.id.leftButton:
        	Intent intent = new Intent();
			intent.putExtra("Circle_Key", mCircle);
			setResult(Activity.RESULT_OK, intent);
            finish();
            BaseApplication.getInstance().pushOutActivity(this);
            break;
        case R.id.rightButton:
            Intent modifyIntent = new Intent(CircleDetailActivity.this, CreateCircleActivity.class);
            modifyIntent.putExtra("Circle_Key", mCircle);
            // onActivityResult matches request code 100 to pick up the edited Circle.
            startActivityForResult(modifyIntent, 100);
            BaseApplication.getInstance().pushInActivity(this);
            break;
        case R.id.circle_logout:
            // The circle is left only after the user confirms; cancel does nothing.
            Dialog.showSelectDialog(this, "确定退出该圈子？退出后将不再收到该圈子的信息喔！", new Dialog.DialogClickListener() {
                @Override
                public void confirm() {
                    logoutCircle();
                }
                @Override
                public void cancel() {
                }
            });
            break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back event is handled (repeat count 0); held-key repeats and all other
        // keys return false.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
        	Intent intent = new Intent();
			intent.putExtra("Circle_Key", mCircle);
			setResult(Activity.RESULT_OK, intent);
            finish();
            BaseApplication.getInstance().pushOutActivity(this);
            return true;
        }
        return false;
    }

    // 用户退出圈子
    private void logoutCircle() {
        // Asynchronous request carrying the user id, session key and circle id; the callbacks run
        // later and report the outcome through toasts.
        RequestHelper.getInstance().userExitsCircle(BaseApplication.getUserId_2(), BaseApplication.getInstance().getSessionKey(), mCircleId,
                new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException error, String msg) {
                        LogUtils.e(msg);
                        // 网络请求失败
                        ToastHelper.makeTextShow(CircleDetailActivity.this, "退出圈子失败，请重新操作...", Toast.LENGTH_SHORT);
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        LogUtils.e(responseInfo.result);
                        // A status of "1" in the JSON body, compared case-insensitively, counts as
                        // success; an empty body or any other status shows the failure toast and
                        // keeps the screen open.
                        if (responseInfo != null && !TextUtils.isEmpty(responseInfo.result)) {
                            JsonStatus jsonStatus = JSON.parseObject(responseInfo.result, JsonStatus.class);
                            if (jsonStatus.getStatus().equalsIgnoreCase("1")) {
                                ToastHelper.makeTextShow(CircleDetailActivity.this, "退出圈子成功", Toast.LENGTH_SHORT);
                                if (mCircle != null) {
                                    // Sets belong to 3 on the Circle that is returned to the
                                    // caller below.
                                    mCircle.setBelong(3);
                                }

                                // 删除DB
                                try {
                                	// Removes the local row whose id matches; a database error is
                                	// only printed and does not stop the screen from closing.
                                	Circle mDBCircle = BaseApplication.getDataBaseUtils().findFirst(
                                			Selector.from(Circle.class).where("id", "=", mCircleId));
									if (mDBCircle != null) {
										BaseApplication.getDataBaseUtils().delete(mDBCircle);
									}
								} catch (DbException e) {
									e.printStackTrace();
								}
                                
                                Intent intent = new Intent();
            					intent.putExtra("Circle_Key", mCircle);
            					setResult(Activity.RESULT_OK, intent);
            					finish();
            					BaseApplication.getInstance().pushOutActivity(CircleDetailActivity.this);
                            } else {
                                ToastHelper.makeTextShow(CircleDetailActivity.this, "退出圈子失败，请重新操作...", Toast.LENGTH_SHORT);
                                return;
                            }
                        } else {
                            ToastHelper.makeTextShow(CircleDetailActivity.this, "退出圈子失败，请重新操作...", Toast.LENGTH_SHORT);
                        }
                    }
                });
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	if (resultCode == Activity.RESULT_OK) {
    		// Only results from the edit screen that carry data replace mCircle and refresh the
    		// fields; mCircleId is not updated from the returned Circle.
    		if (requestCode == 100 && data != null) {
    			 mCircle = (Circle) data.getExtras().getSerializable("Circle_Key");
    		     setData();
    		}
		}
    }
}
