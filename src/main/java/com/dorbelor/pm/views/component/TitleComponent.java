/*
 * Title bar whose child views come from the XML it is inflated from. onFinishInflate looks up the
 * title text and seven buttons by id, and every other method then works on those references.
 * Calling setText, setOnBtnClickListener or any show or clear method before inflation has finished
 * would dereference null fields. Each show method makes its own right-hand button visible and
 * hides the others, so a screen picks its action button with one call.
 */
package com.dorbelor.pm.views.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelnodor.hotbar.R;

public class TitleComponent extends RelativeLayout{
    /**
     * Public button references, filled only in onFinishInflate and null until then.
     */
    public Button mBackBtn;
    public Button mBtnShare;
    public Button mBtnLogin;
    public Button mBtnAddGroup;
    public Button mBtnScan;
    public Button mBtnRefresh;
    public Button mBtnSave;

    private TextView mText;
    public TitleComponent(Context context) {
        super(context);
    }

    public TitleComponent(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Sets the title text, so inflation must already have run.
     */
    public void setText(String text) {
        mText.setText(text);
    }

    /**
     * setBgColor takes a colour value, while setBgColorId below takes a resource id.
     */
    public void setBgColor(int color) {
        this.setBackgroundColor(color);
    }

    public void setBgColorId(int resid) {
        this.setBackgroundResource(resid);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // The ids must exist in the inflated layout, because findViewById returns null for a
        // missing id and later calls on that field would then fail.
        mText = (TextView) findViewById(R.id.title_text);
        mBackBtn = (Button)findViewById(R.id.title_back);
        mBtnShare = (Button)findViewById(R.id.btn_right1);
        mBtnScan = (Button)findViewById(R.id.btn_right2);
        mBtnLogin = (Button)findViewById(R.id.btn_login);
        mBtnAddGroup = (Button)findViewById(R.id.btn_addgroup);
        mBtnRefresh = (Button)findViewById(R.id.btn_refresh);
        mBtnSave = (Button)findViewById(R.id.btn_save);
    }

    public void setOnBtnClickListener(View.OnClickListener listener) {
        // One listener serves all seven buttons, so it must tell them apart by the clicked view.
        mBackBtn.setOnClickListener(listener);
        mBtnShare.setOnClickListener(listener);
        mBtnScan.setOnClickListener(listener);
        mBtnLogin.setOnClickListener(listener);
        mBtnAddGroup.setOnClickListener(listener);
        mBtnRefresh.setOnClickListener(listener);
        mBtnSave.setOnClickListener(listener);
    }

    /**
     * Hides the six right-hand buttons but leaves the back button alone. INVISIBLE keeps their
     * space in the layout, whereas GONE would free it.
     */
    public void clearBtn(){
        mBtnShare.setVisibility(INVISIBLE);
        mBtnLogin.setVisibility(INVISIBLE);
        mBtnScan.setVisibility(INVISIBLE);
        mBtnAddGroup.setVisibility(INVISIBLE);
        mBtnRefresh.setVisibility(INVISIBLE);
        mBtnSave.setVisibility(INVISIBLE);
    }

    public void showShareBtn(){
        mBtnShare.setVisibility(VISIBLE);
        mBtnLogin.setVisibility(INVISIBLE);
        mBtnScan.setVisibility(INVISIBLE);
        mBtnRefresh.setVisibility(INVISIBLE);
        mBtnSave.setVisibility(INVISIBLE);
    }

    public void showLoginBtn(){
        mBtnShare.setVisibility(INVISIBLE);
        mBtnLogin.setVisibility(VISIBLE);
        mBtnScan.setVisibility(INVISIBLE);
        mBtnAddGroup.setVisibility(INVISIBLE);
        mBtnRefresh.setVisibility(INVISIBLE);
        mBtnSave.setVisibility(INVISIBLE);
    }

    public void showScaneBtn(){
        mBtnShare.setVisibility(INVISIBLE);
        mBtnLogin.setVisibility(INVISIBLE);
        mBtnScan.setVisibility(VISIBLE);
        mBtnAddGroup.setVisibility(INVISIBLE);
        mBtnRefresh.setVisibility(INVISIBLE);
        mBtnSave.setVisibility(INVISIBLE);
    }

    public void showAddGroupBtn(){
        mBtnShare.setVisibility(INVISIBLE);
        mBtnLogin.setVisibility(INVISIBLE);
        mBtnScan.setVisibility(INVISIBLE);
        mBtnAddGroup.setVisibility(VISIBLE);
        mBtnRefresh.setVisibility(INVISIBLE);
        mBtnSave.setVisibility(INVISIBLE);
    }

    public void showRefreshBtn(){
        mBtnShare.setVisibility(INVISIBLE);
        mBtnLogin.setVisibility(INVISIBLE);
        mBtnScan.setVisibility(INVISIBLE);
        mBtnAddGroup.setVisibility(INVISIBLE);
        mBtnRefresh.setVisibility(VISIBLE);
        mBtnSave.setVisibility(INVISIBLE);
    }

    public void showSaveBtn(){
        mBtnShare.setVisibility(INVISIBLE);
        mBtnLogin.setVisibility(INVISIBLE);
        mBtnScan.setVisibility(INVISIBLE);
        mBtnAddGroup.setVisibility(INVISIBLE);
        mBtnRefresh.setVisibility(INVISIBLE);
        mBtnSave.setVisibility(VISIBLE);
    }
}
