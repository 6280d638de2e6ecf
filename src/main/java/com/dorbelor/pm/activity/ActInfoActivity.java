/*
 * Shows the details of one activity from a serialized ActDetailInfo extra: a swipeable image
 * carousel on top and the activity fields below. InitView fills both only when the extra is
 * present. The carousel pairs an effectively endless ViewPager with a Handler loop. MyAdapter maps
 * any page index onto a short list of ImageViews, and onPageSelected records currentItem and
 * restarts a 4 second timer. The Handler then moves to the next page and reschedules itself until
 * onDestroy clears it.
 */
package com.dorbelor.pm.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelnodor.BaseApplication;
import com.pelnodor.hotbar.R;
import com.message.ui.activity.BaseActivity;
import com.message.ui.utils.ImageLoaderHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.dorbelor.pm.model.ActDetailInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * @description:活动详情
 */
public class ActInfoActivity extends BaseActivity {
	private Button leftButton;
	private Button rightButton;
	private TextView topbar_title;

	/**
	 * Source of every field shown; it stays null when the extra is missing, and then no view is
	 * filled.
	 */
	ActDetailInfo actDetailInfo;

	LinearLayout reg_time_LinearLayout;
	View reg_time_Line;
	TextView act_name;
	TextView reg_begin_time;
	TextView reg_end_time;
	TextView act_begin_time;
	TextView act_end_time;
	TextView act_type;
	TextView act_place;
	TextView act_member_limit;
	TextView apply_review;
	TextView act_cost;
	TextView act_detail;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_info);

		topbar_title = (TextView) findViewById(com.ericssonlabs.R.id.topbar_title);
		leftButton = (Button) findViewById(R.id.leftButton);
		rightButton = (Button) findViewById(R.id.rightButton);

		topbar_title.setText("活动详情");
		leftButton.setVisibility(View.VISIBLE);
		rightButton.setVisibility(View.INVISIBLE);

		reg_time_LinearLayout = (LinearLayout) findViewById(R.id.reg_time_LinearLayout);
		reg_time_Line = findViewById(R.id.reg_time_Line);

		act_name = (TextView) findViewById(R.id.act_name);
		reg_begin_time = (TextView) findViewById(R.id.reg_begin_time);
		reg_end_time = (TextView) findViewById(R.id.reg_end_time);
		act_begin_time = (TextView) findViewById(R.id.act_begin_time);
		act_end_time = (TextView) findViewById(R.id.act_end_time);
		act_type = (TextView) findViewById(R.id.act_type);
		act_place = (TextView) findViewById(R.id.act_place);
		act_member_limit = (TextView) findViewById(R.id.act_member_limit);
		apply_review = (TextView) findViewById(R.id.apply_review);
		act_cost = (TextView) findViewById(R.id.act_cost);
		act_detail = (TextView) findViewById(R.id.act_detail);

		Intent intent = getIntent();
		if (intent != null && intent.getExtras() != null) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				actDetailInfo = (ActDetailInfo) bundle
						.getSerializable("actDetailInfo");
				if (actDetailInfo != null) {
					InitView();
				}
			}
		}

		leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				BaseApplication.getInstance().pushOutActivity(
						ActInfoActivity.this);

			}
		});
	}

	@Override
	public void onBackPressed() {
		// Back closes the screen the same way as the left button.
		finish();
		BaseApplication.getInstance().pushOutActivity(this);
	}

	@Override
	protected void onDestroy() {
		// Stops the auto-advance loop, which would otherwise keep reposting itself and moving
		// viewPager after the screen is gone.
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	// 图片
	private ViewPager viewPager;
	private String[] imageUrl;
	private List<ImageView> imageViews;

	private void InitView() {
		// The picture field is a comma-separated URL list. split always returns at least one
		// element, so an empty field gives one empty URL and one page.
		imageUrl = actDetailInfo.getActpic().split(",");
		imageViews = new ArrayList<ImageView>();
		// Two or three images get two views each, so the pages the pager holds at once never share one view.
		for (int i = 0; i < (imageUrl.length > 1 && imageUrl.length < 4 ? imageUrl.length * 2 : imageUrl.length); i++) {
			ImageView imageView = new ImageView(this);
			imageViews.add(imageView);
			// 加载网络图片
			ImageLoader.getInstance().displayImage(imageUrl[i % imageUrl.length], imageView,
					ImageLoaderHelper.getDisplayImageOptions(R.drawable.ic_empty,false),
					new SimpleImageLoadingListener() {
						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							// A loaded bitmap becomes the background with centre crop, and the
							// image source is cleared so only the background shows.
							BitmapDrawable d = new BitmapDrawable(loadedImage);
							((ImageView) view).setBackgroundDrawable(d);
							((ImageView) view)
									.setScaleType(ImageView.ScaleType.CENTER_CROP);
							((ImageView) view).setImageBitmap(null);
						}

						@Override
						public void onLoadingFailed(String imageUri,
								View view, FailReason failReason) {
							// On failure, the placeholder is shown as the background.
							view.setBackgroundResource(R.drawable.ic_empty);
						}
					});
		}

		viewPager = (ViewPager) findViewById(R.id.act_image);
		viewPager.setAdapter(new MyAdapter());
		
		// While a finger is on the pager, the parent is told not to intercept, so an enclosing
		// scrolling container does not take the swipe; ACTION_UP releases this. Returning false
		// lets the pager still handle the event itself.
		viewPager.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (v.getId()) {
				case R.id.act_image:
					v.getParent().requestDisallowInterceptTouchEvent(true);
					switch (event.getAction() & MotionEvent.ACTION_MASK) {
					case MotionEvent.ACTION_UP:
						v.getParent().requestDisallowInterceptTouchEvent(false);
						break;
					case MotionEvent.ACTION_DOWN:
						break;
					case MotionEvent.ACTION_MOVE:
						break;
					}
					break;
				}
				return false;
			}
		});
		
		// Registered before the jump to page 300 so that this selection can schedule the first
		// automatic advance.
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int arg0) {
				// Single-image lists never start the timer.
				if (imageUrl == null || imageUrl.length <= 1) {
					return;
				}
				// Recording the selected page lets the Handler advance from wherever the user
				// swiped to. Removing the pending message first restarts the countdown instead of
				// stacking timers.
				currentItem = arg0;
				// 移出所有任务
				mHandler.removeMessages(0);
				// 发送任务，0具体任务，tiemSpan滚动间隔时间
				mHandler.sendEmptyMessageDelayed(0, tiemSpan);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});

		// 默认选中第300个
		viewPager.setCurrentItem(300);

		// Registration start and end times are shown only for activity types 1 to 199.
		if (actDetailInfo.getActtype() > 0 && actDetailInfo.getActtype() < 200) {
			reg_time_LinearLayout.setVisibility(View.VISIBLE);
			reg_time_Line.setVisibility(View.VISIBLE);
		} else {
			reg_time_LinearLayout.setVisibility(View.GONE);
			reg_time_Line.setVisibility(View.GONE);
		}

		act_name.setText(actDetailInfo.getActname());
		// Each time keeps its first 16 characters; empty or shorter values leave the text view as
		// it was laid out.
		if (!TextUtils.isEmpty(actDetailInfo.getRegstime())
				&& actDetailInfo.getRegstime().length() >= 16) {
			reg_begin_time.setText(actDetailInfo.getRegstime().substring(0, 16));
		}
		if (!TextUtils.isEmpty(actDetailInfo.getRegetime())
				&& actDetailInfo.getRegetime().length() >= 16) {
			reg_end_time.setText(actDetailInfo.getRegetime().substring(0, 16));
		}
		if (!TextUtils.isEmpty(actDetailInfo.getActstarttime())
				&& actDetailInfo.getActstarttime().length() >= 16) {
			act_begin_time.setText(actDetailInfo.getActstarttime().substring(0,
					16));
		}
		if (!TextUtils.isEmpty(actDetailInfo.getActendtime())
				&& actDetailInfo.getActendtime().length() >= 16) {
			act_end_time.setText(actDetailInfo.getActendtime().substring(0, 16));
		}

		// Looks up the type id in parallel arrays of ids and names; with no match, the type text
		// stays unchanged.
		for (int i = 0; i < CreateActivityType.jujuActListid.length; i++) {
			if (CreateActivityType.jujuActListid[i] == actDetailInfo
					.getActtype()) {
				act_type.setText(CreateActivityType.jujuActListString[i]);
			}
		}

		act_place.setText(actDetailInfo.getActplace());
		act_member_limit.setText(actDetailInfo.getNeednum() + "");
		// Review status 1 shows 需要, and any other value shows 无需.
		apply_review
				.setText(actDetailInfo.getRegcheckstatus() == 1 ? "需要" : "无需");
		act_cost.setText(actDetailInfo.getCost() + "");
		act_detail.setText(actDetailInfo.getActdetails());
	}

	/**
	 * Pages come from the shared imageViews list built in InitView.
	 */
	private class MyAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			// Any count other than one reports Integer.MAX_VALUE pages, so the carousel can be
			// swiped almost without end. With one image there is a single page, and ViewPager
			// clamps the jump to page 300 down to it.
			if (imageUrl.length != 1) {
				return Integer.MAX_VALUE;
			}
			return 1;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public Object instantiateItem(View container, int position) {

			if (imageUrl != null && imageUrl.length > 0) {
				// Maps the virtual page to a view; view i shows image i % imageUrl.length. With 3
				// images (6 views), the starting page 300 shows view 0, image 0, and page 301 shows
				// image 1. Starting at 300 also leaves room to swipe backwards.
				position %= imageViews.size();
			}

			((ViewPager) container).addView(imageViews.get(position));

			return imageViews.get(position);
		}

		/**
		 * Removes the page view so it can be added again when its index comes back into range.
		 */
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		/**
		 * No pager state is saved or restored.
		 */
		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}

		@Override
		public void finishUpdate(View container) {
		}
	}

	// 当前轮播页
	private int currentItem = 0;
	// 轮播间隔(毫秒)
	static final int tiemSpan = 4000;
	/**
	 * Message 0 advances one page from currentItem and posts itself again after tiemSpan, so once
	 * started the loop runs until its messages are removed. onPageSelected updates currentItem for
	 * the next step.
	 */
	public Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				viewPager.setCurrentItem(currentItem + 1);
				mHandler.sendEmptyMessageDelayed(0, tiemSpan);
				break;
			default:
				break;
			}
		};
	};
}
