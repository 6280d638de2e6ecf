/*
 * Main screen that adds six tabs after the base setup and customizes how new intents and unread
 * counts reach them. Notification intents carry an "index" and a child position. onNewIntent uses
 * them to switch EventSquareFragment's inner tab or reload SettingFragment's user info, then
 * stores the intent. Unread counts for index 2 go to EventSquareFragment's own badge, and other
 * indexes go to the base handling.
 */
package com.dorbelor.pm.main;

import android.content.Intent;

import com.pelnodor.hotbar.R;
import com.message.ui.activity.MainActivity;
import com.message.ui.fragment.BaseFragment;
import com.message.ui.fragment.MessageFragment;
import com.dorbelor.pm.fragment.ActivityHomeFragment;
import com.dorbelor.pm.fragment.EventSquareFragment;
import com.dorbelor.pm.fragment.MyFragment;
import com.dorbelor.pm.fragment.NewsFragment;
import com.dorbelor.pm.fragment.SettingFragment;

public class VolunteerMainActivity extends MainActivity {

    @Override
    public void InitFragment()
    {
        super.InitFragment();
        // Tab positions follow the order of these calls. The index checks below (2 for
        // EventSquareFragment, 4 for SettingFragment) are guarded with instanceof, so a reorder
        // makes them skip without crashing.
        AddFragment(ActivityHomeFragment.class, R.drawable.tab_activities_selected, R.drawable.tab_activities_unselected, getString(R.string.tab_activities));
        AddFragment(MessageFragment.class, R.drawable.tab_message_selected, R.drawable.tab_message_unselected, getString(R.string.tab_message));
        AddFragment(EventSquareFragment.class, R.drawable.tab_news_selected, R.drawable.tab_news_unselected, getString(R.string.tab_news));
        AddFragment(MyFragment.class, R.drawable.tab_setting_selected, R.drawable.tab_setting_unselected, getString(R.string.tab_setting));
        AddFragment(SettingFragment.class, R.drawable.tab_mycenter_selected, R.drawable.tab_mycenter_unselected, getString(R.string.tab_mycenter));
        AddFragment(NewsFragment.class, R.drawable.tab_discover_selected, R.drawable.tab_discover_unselected, getString(R.string.tab_news));
    }

    @Override
    public void onNewIntent(Intent intent, int index, int child, BaseFragment baseFragment) {
        super.onNewIntent(intent, index, child, baseFragment);
        // child picks the inner tab of the event square.
        if(index==2 && baseFragment instanceof EventSquareFragment)
        {
            ((EventSquareFragment) baseFragment).setTabSelection(child);
        }
        if(index==4 && baseFragment instanceof SettingFragment)
        {
            ((SettingFragment) baseFragment).loadUserInfoData();
        }
        // setIntent stores the new intent, so later getIntent calls see its extras rather than the
        // launch intent's.
        setIntent(intent);
    }

    @Override
    public boolean OnFragmentItemClick(int fragmentIndex)
    {
        // Returns false for every index.
        return false;
    }

    @Override
    public void SetUnReadCount(int index, int count) {
        // Only index 2 is intercepted. If the fragment there is not an EventSquareFragment, the
        // count is dropped rather than passed to the base.
        if(index==2)
        {
            if (fragmentList.get(index) instanceof EventSquareFragment) {
                ((EventSquareFragment) fragmentList.get(index)).setUnreadActDynamicCount(count);
            }
        }
        else
            super.SetUnReadCount(index,count);
    }

    public void redirectToEventSquare()
    {
        // Index 2 is the event-square tab, matching the checks in onNewIntent and SetUnReadCount.
        setTabSelection(2);
    }


}
