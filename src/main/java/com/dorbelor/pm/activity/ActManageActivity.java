/*
 * Hosts two list fragments, one for activities the user joined and one for those the user created,
 * switched by a two-tab radio group; a top-right button opens the drafts list. The starting tab
 * comes from the "type" intent extra: 0 for the joined tab and 1 for the created tab. Checking a
 * radio button drives onCheckedChanged, which records mTabType and calls setSelection to add or
 * show the matching fragment. The static fields fromActManange, actDetailInfo and vote, together
 * with ConstantUtil2.vote, carry praise and attendance changes back into this screen; onStart
 * copies them into the row the current fragment last recorded and then clears them.
 * onActivityResult removes a deleted activity or vote from the current tab's list.
 */
package com.dorbelor.pm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.pelnodor.BaseApplication;
import com.pelnodor.hotbar.R;
import com.message.ui.activity.BaseActivity;
import com.message.ui.constant.ConstantUtil2;
import com.message.ui.models.ActSimpleInfo;
import com.message.ui.models.Vote;
import com.dorbelor.pm.fragment.MyCreateActivityFragment;
import com.dorbelor.pm.fragment.MyJoinActivityFragment;
import com.dorbelor.pm.model.ActDetailInfo;
import com.dorbelor.pm.views.DraftsListActivity;
import com.dorbelor.pm.views.adapter.ActListAdapter;

public class ActManageActivity extends BaseActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {

    // fragments
    private MyJoinActivityFragment myJoinActivityFragment;
    /**
     * Both references are first looked up in the FragmentManager by the tags "tab_join" and
     * "tab_create" in onCreate, and stay null until setSelection creates that tab's fragment.
     */
    private MyCreateActivityFragment myCreateActivityFragment;

    private FragmentManager fm;
    private RadioGroup mTabbar_radiogroup;

    // 选择类型
    private int mTabType = 0;

    /**
     * onStart only patches the list while this is true, and resets it to false afterwards, so one
     * pending update is applied once.
     */
    public static boolean fromActManange = false; // 是否从活动管理中跳转

    /**
     * Static so it can hold a pending update between screens; onStart copies its attendance count,
     * attendance flag, praise count and praise flag into the selected row and then sets it back to
     * null.
     */
    public static ActDetailInfo actDetailInfo; // 存储参与投票状态或是报名状态
    /**
     * Refilled from ConstantUtil2.vote in onStart; after it is applied, both this field and
     * ConstantUtil2.vote are set to null.
     */
    public static Vote vote; // 存储点赞状态

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_act_manage);

        // 获取类型
        mTabType = getIntent().getIntExtra("type", 0);

        mTabbar_radiogroup = (RadioGroup) findViewById(R.id.tabbar_radiogroup);
        RadioButton mTabbar_left = (RadioButton) findViewById(R.id.tabbar_left);
        RadioButton mTabbar_center = (RadioButton) findViewById(R.id.tabbar_center);
        RadioButton mTabbar_right = (RadioButton) findViewById(R.id.tabbar_right);
        // The center tab is hidden, so only two tabs remain: left is the joined list (index 0) and
        // right is the created list (index 1).
        mTabbar_left.setText("我参与的");
        mTabbar_center.setVisibility(View.GONE);
        mTabbar_right.setText("我发布的");

        findViewById(R.id.tabbar_leftButton).setOnClickListener(this);
        mTabbar_radiogroup.setOnCheckedChangeListener(this);
        Button rightbtn = (Button) findViewById(R.id.tabbar_rightButton);
        rightbtn.setVisibility(View.VISIBLE);
        rightbtn.setBackgroundDrawable(null);
        rightbtn.setText("草稿箱");
        rightbtn.setOnClickListener(this);

        isNetworkConnectedShow = true;

        fm = getSupportFragmentManager();
        // The FragmentManager may already hold these fragments after the activity is recreated;
        // finding them by tag lets setSelection show them instead of adding duplicates. The
        // created-list fragment gets flag 1 again, the same value setSelection gives it on
        // creation.
        myJoinActivityFragment = (MyJoinActivityFragment) fm.findFragmentByTag("tab_join");
        myCreateActivityFragment = (MyCreateActivityFragment) fm.findFragmentByTag("tab_create");
        if (myCreateActivityFragment != null) {
            myCreateActivityFragment.setFlag(1);
        }

        // clearCheck before check makes sure the check triggers onCheckedChanged even if that
        // button was already checked, so the first fragment is added or shown. A type other than 0
        // or 1 leaves no tab selected.
        if (mTabType == 0) {
            mTabbar_radiogroup.clearCheck();
            mTabbar_radiogroup.check(R.id.tabbar_left);
        } else if (mTabType == 1) {
            mTabbar_radiogroup.clearCheck();
            mTabbar_radiogroup.check(R.id.tabbar_right);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The row to patch is found by the group and child positions the fragment recorded. If the
        // adapter is null, nothing is applied, but the flag is still reset at the end.
        if (fromActManange) {
            if (mTabType == 0) {
                ActListAdapter adapter = myJoinActivityFragment.getAdapter();
                if (adapter != null) {
                    // Only a vote stored in ConstantUtil2.vote is applied; it is copied into the
                    // static field, used, and then cleared in both places.
                    vote = ConstantUtil2.vote;
                    if (vote != null) {
                        int groupPos = myJoinActivityFragment.getGroupPos();
                        int childPos = myJoinActivityFragment.getChildPos();
                        ActSimpleInfo info = adapter.getChild(groupPos, childPos);
                        if (info != null) {
                            info.setPraisesum(vote.getPraisesum());
                            info.setFlagpraise(vote.getFlagpraise());
                        }
                        vote = null;
                        ConstantUtil2.vote = null;
                        adapter.notifyDataSetChanged();
                    }

                    // This runs after the vote step, so if both are present, the praise values
                    // from actDetailInfo overwrite the ones just copied from vote.
                    if (actDetailInfo != null) {
                        int groupPos = myJoinActivityFragment.getGroupPos();
                        int childPos = myJoinActivityFragment.getChildPos();
                        ActSimpleInfo info = adapter.getChild(groupPos, childPos);
                        if (info != null) {
                            info.setAttensum(actDetailInfo.getAttensum());
                            info.setFlagatten(actDetailInfo.getFlagactatten());
                            info.setPraisesum(actDetailInfo.getPraisesum());
                            info.setFlagpraise(actDetailInfo.getFlagpraise());
                        }

                        actDetailInfo = null;
                        adapter.notifyDataSetChanged();
                    }

                }
            }

            // The same patching for the created-list tab, using that fragment's adapter and
            // recorded positions.
            if (mTabType == 1) {
                ActListAdapter adapter = myCreateActivityFragment.getAdapter();
                if (adapter != null) {
                    vote = ConstantUtil2.vote;
                    if (vote != null) {
                        int groupPos = myCreateActivityFragment.getGroupPos();
                        int childPos = myCreateActivityFragment.getChildPos();
                        ActSimpleInfo info = adapter.getChild(groupPos, childPos);
                        if (info != null) {
                            info.setPraisesum(vote.getPraisesum());
                            info.setFlagpraise(vote.getFlagpraise());
                        }
                        vote = null;
                        ConstantUtil2.vote = null;
                        adapter.notifyDataSetChanged();
                    }

                    if (actDetailInfo != null) {
                        int groupPos = myCreateActivityFragment.getGroupPos();
                        int childPos = myCreateActivityFragment.getChildPos();
                        ActSimpleInfo info = adapter.getChild(groupPos, childPos);
                        if (info != null) {
                            info.setAttensum(actDetailInfo.getAttensum());
                            info.setFlagatten(actDetailInfo.getFlagactatten());
                            info.setPraisesum(actDetailInfo.getPraisesum());
                            info.setFlagpraise(actDetailInfo.getFlagpraise());
                        }

                        actDetailInfo = null;
                        adapter.notifyDataSetChanged();
                    }

                }
            }

            // Reset whichever tab is current and whether or not anything was applied.
            fromActManange = false;

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Hides every existing fragment, then either adds the chosen one on first use (tagged, so
     * onCreate can find it later) or shows it again, all in one commit. Fragments are hidden
     * rather than removed, so each keeps its loaded list when tabs change. Index 0 is the joined
     * list and 1 the created list; any other value leaves both hidden.
     */
    private void setSelection(int index) {
        FragmentTransaction transaction = fm.beginTransaction();
        hideFragments(transaction);
        switch (index) {
        case 0:
            if (myJoinActivityFragment == null) {
                myJoinActivityFragment = new MyJoinActivityFragment();
                myJoinActivityFragment.setFlag(0);
                transaction.add(R.id.frame_layout, myJoinActivityFragment, "tab_join");
            } else {
                transaction.show(myJoinActivityFragment);
            }
            break;
        case 1:
            if (myCreateActivityFragment == null) {
                myCreateActivityFragment = new MyCreateActivityFragment();
                myCreateActivityFragment.setFlag(1);
                transaction.add(R.id.frame_layout, myCreateActivityFragment, "tab_create");
            } else {
                transaction.show(myCreateActivityFragment);
            }
            break;
        default:
            break;
        }
        transaction.commit();
    }

    /**
     * Only fragments that already exist are hidden; a null reference is skipped.
     */
    private void hideFragments(FragmentTransaction transaction) {
        if (myJoinActivityFragment != null) {
            transaction.hide(myJoinActivityFragment);
        }

        if (myCreateActivityFragment != null) {
            transaction.hide(myCreateActivityFragment);
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
        case R.id.tabbar_left:
            mTabType = 0;
            setSelection(mTabType);
            break;
        case R.id.tabbar_right:
            mTabType = 1;
            setSelection(mTabType);
            break;
        default:
            break;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.tabbar_leftButton:
            // Reports RESULT_OK to the caller before the screen finishes.
            setResult(RESULT_OK);
            finish();
            BaseApplication.getInstance().pushOutActivity(this);
            break;
        case R.id.tabbar_rightButton:
            // Started without a request code, so the drafts screen does not send a result back
            // here.
            Intent intent = new Intent(ActManageActivity.this, DraftsListActivity.class);
            startActivity(intent);
            BaseApplication.getInstance().pushInActivity(this);
            break;
        default:
            break;
        }
    }

    /**
     * 接受到删除数据之后，根据当前选中的标签页删除
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only OK results that carry data are handled. "Del_Type" decides whether the id is read
        // from "Act_Id" or "Vote_Id", and the id defaults to 0 if missing. The id goes to the
        // fragment of the tab mTabType marks as current.
        if (resultCode == RESULT_OK && data != null) {
            String delType = data.getStringExtra("Del_Type");
            if (mTabType == 0) {
                if (delType.equals("Del_Act")) {
                    myJoinActivityFragment.refreshDataAfterDel(data.getLongExtra("Act_Id", 0));
                } else if (delType.equals("Del_Vote")) {
                    myJoinActivityFragment.refreshDataAfterDel(data.getLongExtra("Vote_Id", 0));
                }

            } else if (mTabType == 1) {
                if (delType.equals("Del_Act")) {
                    myCreateActivityFragment.refreshDataAfterDel(data.getLongExtra("Act_Id", 0));
                } else if (delType.equals("Del_Vote")) {
                    myCreateActivityFragment.refreshDataAfterDel(data.getLongExtra("Vote_Id", 0));
                }
            }
        }
    }
}
