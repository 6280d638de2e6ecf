/*
 * Shows the guide texts as swipeable full-screen pages and leaves through the enter button. The
 * pager adapter builds one centred white TextView per entry of PAGES when the pager asks for it,
 * and removes it again when the pager drops it. The enter button then opens the login screen and
 * closes this one.
 */
package com.dorbelor.pm.views;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelnodor.hotbar.R;
import com.message.ui.activity.BaseActivity;
import com.dorbelor.pm.activity.LoginActivity;

/**
 * The first-run guide. LoginActivity clears "client_first_open", starts this and finishes, so
 * 进入 starts LoginActivity again before closing.
 */
public class PreviewActivity extends BaseActivity {

	/**
	 * Each entry is one page, so the number of entries is the page count; the "\n\n" puts a blank
	 * line between a page's heading and its subline.
	 */
	private static final String[] PAGES = new String[] {
			"欢迎加入志愿者\n\n发现身边的志愿服务活动",
			"报名、签到、签退\n\n记录每一次服务时长",
			"圈子、投票与聊天\n\n和志愿者伙伴们一起行动" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_preview_layout);
		ViewPager pager = (ViewPager) findViewById(R.id.preview_pager);
		pager.setAdapter(new PagerAdapter() {

			@Override
			public int getCount() {
				return PAGES.length;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// instantiateItem returns the page view itself, so a view belongs to a page only
				// when it is that same object.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				TextView page = new TextView(PreviewActivity.this);
				page.setGravity(Gravity.CENTER);
				page.setTextColor(0xFFFFFFFF);
				page.setTextSize(22);
				page.setText(PAGES[position]);
				// The view must be added to the container here, because the pager only keeps the
				// object this method returns and does not attach it.
				container.addView(page, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				return page;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		findViewById(R.id.preview_enter).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Starting the login screen and then finishing leaves no guide page under it on
				// the back stack.
				startActivity(new Intent(PreviewActivity.this, LoginActivity.class));
				finish();
			}
		});
	}
}
