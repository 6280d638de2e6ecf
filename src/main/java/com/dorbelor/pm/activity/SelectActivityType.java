/*
 * Shows a grid of twelve activity filters in two groups: four time choices, then eight type
 * choices, each group ending in "全部". DataAsyncTask builds the items off the UI thread from the
 * parallel name, id and icon arrays, and onPostExecute attaches the adapter. Tapping an item marks
 * it selected and starts ResultOfSelectActActivity. It passes selectAct 1 for the time group or 2
 * for the type group, and mType as the item's id. The custom-filter row opens
 * SelectActivityTypeOfUserDefiend with kindType false, and the back button goes to
 * NewsActActivity.
 */
package com.dorbelor.pm.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelnodor.BaseApplication;
import com.pelnodor.hotbar.R;
import com.lidroid.xutils.util.LogUtils;
import com.message.ui.activity.BaseActivity;
import com.message.ui.models.IconDataItem;
import com.dorbelor.pm.views.adapter.SelectActListByTypeAdapter;

import java.util.ArrayList;
import java.util.List;

public class SelectActivityType extends BaseActivity implements View.OnClickListener {

    private TextView topbar_title;
    private Button leftButton, rightButton;
    private Activity mActivity;
    private SelectActListByTypeAdapter mAdapter;
    /**
     * Filled once by DataAsyncTask and never cleared, so it relies on the task running a single
     * time per activity instance.
     */
    private List<IconDataItem> mDataItemList = new ArrayList<IconDataItem>();
    // 资源文件
    private int section = 1;
    private String[] headers = {"选择活动时间", "类型筛选"};
    /**
     * icons, names and ids are parallel arrays read at the same index in doInBackground, so they
     * must keep the same length and order. Indexes 0–3 fall under headers[0], and indexes 4–11
     * fall under headers[1].
     */
    private int[] icons = {R.drawable.act_select_time_today, R.drawable.act_select_time_tomorrow, R.drawable.act_select_time_weekend, R.drawable.act_select_all,
            R.drawable.act_select_type1, R.drawable.act_select_type2, R.drawable.act_select_type3, R.drawable.act_select_type4, R.drawable.act_select_type5, R.drawable.act_select_type6,
            R.drawable.act_select_type7, R.drawable.act_select_all};
    private String[] names = {"今天", "明天", "周末", "全部", "义工活动", "知识分享", "比赛竞技", "派对聚会", "观景演出", "旅行游玩", "运动健身", "全部",};
    // 各项对应的类型值，作为 mType 传给结果界面
    private int[] ids = {1, 2, 3, 0, 100, 201, 202, 203, 204, 205, 206, 0};
    // GridView
    private GridView mGridView;
    // 自定义筛选布局
    private LinearLayout user_defined;
    private int mType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_activity_type_layout);
        mActivity = this;
        mGridView = (GridView) findViewById(R.id.select_acttype_gridview);
        leftButton = (Button) findViewById(R.id.leftButton);
        rightButton = (Button) findViewById(R.id.rightButton);
        topbar_title = (TextView) findViewById(com.ericssonlabs.R.id.topbar_title);
        // 自定义筛选
        user_defined = (LinearLayout) findViewById(R.id.user_defined_layout);

        topbar_title.setText("活动筛选");
        rightButton.setBackgroundResource(android.R.color.transparent);

        leftButton.setOnClickListener(this);
        user_defined.setOnClickListener(this);

        // 去除默认选中颜色
        mGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        // 设置监听器
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter is null until onPostExecute runs, so taps made before loading
                // finishes are ignored.
                if (mAdapter != null) {
                    IconDataItem mIconDataItem = (IconDataItem) mAdapter.getItem(position);
                    if (mIconDataItem != null) {

                        // The selection is keyed by the item's id rather than its grid position,
                        // for example 201 for "知识分享".
                        mAdapter.setSelectIndex(mIconDataItem.getId());
                        mAdapter.notifyDataSetChanged();

                        // 按所在分组区分按时间筛选(1)或按类型筛选(2)
                        Intent confirmIntent = new Intent(SelectActivityType.this, ResultOfSelectActActivity.class);
                        // The group is found by comparing header text. "周末" has the header
                        // "选择活动时间", so it sends selectAct 1 and mType 3. "义工活动" sends selectAct 2
                        // and mType 100, and the first "全部" sends selectAct 1 and mType 0.
                        if (mIconDataItem.getHeader().equals(headers[0])) {
                            confirmIntent.putExtra("selectAct", 1);
                            confirmIntent.putExtra("mType", mIconDataItem.getId());
                        } else {
                            confirmIntent.putExtra("selectAct", 2);
                            confirmIntent.putExtra("mType", mIconDataItem.getId());
                        }

                        startActivity(confirmIntent);
                        // 添加Activity动画
                        BaseApplication.getInstance().pushInActivity(SelectActivityType.this);
                    }
                }
            }
        });

        // 异步加载数据
        new DataAsyncTask().execute(0);
    }

    private class DataAsyncTask extends AsyncTask<Integer, Integer, String> {
        @Override
        protected String doInBackground(Integer... params) {

            // Trace: section starts at 1, so items 0–3 get headers[0] and section 1. After i == 3
            // it becomes 2, so items 4–11 get headers[1] and section 2.
            for (int i = 0; i < names.length; i++) {
                IconDataItem mDataItem = new IconDataItem(headers[section - 1], names[i], ids[i], icons[i], section);
                mDataItemList.add(mDataItem);
                if (i == 3) {
                    section++;
                }
            }

            // The returned string is not used; onPostExecute only reads the filled list.
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            LogUtils.i("异步操作执行结束");
            // The adapter is built on the UI thread only after the whole list exists, so the grid
            // never sees a partly filled list.
            mAdapter = new SelectActListByTypeAdapter(mActivity, mDataItemList);
            mGridView.setAdapter(mAdapter);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.user_defined_layout:
                Intent intent = new Intent(this, SelectActivityTypeOfUserDefiend.class);
                intent.putExtra("kindType", false);
                startActivity(intent);
                // Activity动画
                BaseApplication.getInstance().pushInActivity(this);
                break;
            case R.id.leftButton:
                // The back button starts NewsActActivity explicitly before finishing, so going
                // back always lands on that screen.
                Intent backIntent = new Intent(SelectActivityType.this, NewsActActivity.class);
                startActivity(backIntent);
                this.finish();
                // 添加Activity动画
                BaseApplication.getInstance().pushOutActivity(this);
                break;
            default:
                break;
        }

    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed() finishes this activity. performClick then runs the back-button
        // branch too, so the system back key also opens NewsActActivity and plays the exit
        // animation.
        super.onBackPressed();
        leftButton.performClick();
    }
}
