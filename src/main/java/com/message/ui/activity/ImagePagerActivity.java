/*
 * Reads the URL list and the start page from the intent, builds an ImagePagerAdapter over that
 * list, and keeps the title in step through onPageSelected. The adapter makes a fresh ImageView
 * for each page, loads it through ImageLoader, and removes it again in destroyItem. The back
 * button, the top bar's left button and a tap on any image all go through close.
 */
package com.message.ui.activity;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.joysim.kmsgpublic.R;
import com.pelnodor.BaseApplication;
import com.message.ui.utils.ImageLoaderHelper;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * Pages through the image URLs in "friendinfo_listImage", starting at
 * "friendinfo_listImage_Position"; the title shows the page as "2/5". Tapping an image closes the
 * screen.
 */
public class ImagePagerActivity extends BaseActivity {

	private ArrayList<String> mImageUrls;
	private TextView topbar_title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_pager_layout);
		topbar_title = (TextView) findViewById(R.id.topbar_title);
		findViewById(R.id.leftButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				close();
			}
		});

		// A missing extra becomes an empty list, so getCount and the title never touch null.
		mImageUrls = getIntent().getStringArrayListExtra("friendinfo_listImage");
		if (mImageUrls == null) {
			mImageUrls = new ArrayList<String>();
		}
		int position = getIntent().getIntExtra("friendinfo_listImage_Position", 0);

		ViewPager pager = (ViewPager) findViewById(R.id.image_pager);
		pager.setAdapter(new ImagePagerAdapter());
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showPosition(position);
			}
		});
		// ViewPager fits the requested index into the valid range. The title is then set from
		// getCurrentItem rather than from the extra, because no page-selected event is guaranteed
		// for the first page.
		pager.setCurrentItem(position);
		showPosition(pager.getCurrentItem());
	}

	private void showPosition(int position) {
		// For example, position 1 of 5 URLs shows "2/5".
		topbar_title.setText((position + 1) + "/" + mImageUrls.size());
	}

	private void close() {
		finish();
		BaseApplication.getInstance().pushOutActivity(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first press of back closes the screen. Repeats, and every other key, return
		// false.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			close();
			return true;
		}
		return false;
	}

	private class ImagePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return mImageUrls.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page's key object is its ImageView itself.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView imageView = new ImageView(ImagePagerActivity.this);
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					close();
				}
			});
			// The image_big_loding drawable is handed to the display options while the URL loads.
			ImageLoader.getInstance().displayImage(mImageUrls.get(position), imageView,
					ImageLoaderHelper.getDisplayImageOptions(R.drawable.image_big_loding));
			container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
