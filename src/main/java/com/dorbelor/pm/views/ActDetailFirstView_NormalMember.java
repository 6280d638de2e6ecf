/*
 * A compound LinearLayout for the first item of an activity detail seen by an ordinary member. It
 * shows an image pager, the title, time, place, cost, category, review rule, organizer info and a
 * collapsible description. The two-argument constructor inflates the layout and caches child
 * views, and setActInfo then stores the data and calls InitView to fill and wire them. Praise and
 * focus clicks send a toggle request through RequestHelper; on status "1" they update the shared
 * actDetailInfo counts and icons. Share builds a JSON object for UMengSahreUtil.
 */
package com.dorbelor.pm.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.pelnodor.BaseApplication;
import com.pelnodor.hotbar.R;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.util.LogUtils;
import com.message.ui.models.JsonStatus;
import com.message.ui.utils.CommomUtils;
import com.message.ui.utils.ImageLoaderHelper;
import com.message.ui.utils.LoadDialog;
import com.message.ui.utils.RequestHelper;
import com.message.ui.utils.UMengSahreUtil;
import com.message.ui.view.ToastHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.dorbelor.pm.activity.CreateActivityType;
import com.dorbelor.pm.model.ActDetailInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 普通用户 活动详情 第一个Item 显示view
 * 
 */
public class ActDetailFirstView_NormalMember extends LinearLayout implements View.OnClickListener {
	ImageView headImage;
	TextView nameTextView;
	LinearLayout sendMsgLinearLayout;
	LinearLayout attentionLinearLayout;
	TextView attentionSheTextView;
	TextView attentionNumTextView;
	LinearLayout parseLinearLayout;
	LinearLayout focusLinearLayout;
	ImageView parseImageView;
	ImageView focusImageView;
	TextView praise_num;
	TextView attention_num;
	LinearLayout shareLinearLayout;
	TextView act_status;
	TextView act_title;
	TextView act_time;
	TextView act_place;
	TextView act_cost;
	TextView act_category;
	TextView apply_review;
	TextView act_detail;
	LinearLayout line_layout;
	LinearLayout checkMore;
	// 男女
	ImageView sex_Image;
	Context mContext;
	/**
	 * Holds one ImageView per picture URL, or a single placeholder. MyAdapter reads this list, so
	 * InitView fills it before setting the adapter.
	 */
	private List<ImageView> imageViews;
	private ViewPager viewPager;
	/**
	 * Starts empty, so the length check in InitView sees zero pictures until a non-empty actpic is
	 * split.
	 */
	private String[] imageUrl = new String[0];

	ActDetailInfo actDetailInfo;
	String actStatus;
	/**
	 * Set when checkMore is clicked, so any later layout pass leaves the full description
	 * untruncated.
	 */
	boolean isShowDetail = false;

	public ActDetailFirstView_NormalMember(Context context) {
		super(context);
	}

	/**
	 * This is the XML inflation path; it inflates the layout into this view and looks up the
	 * children that InitView and onClick use.
	 */
	public ActDetailFirstView_NormalMember(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.act_detail_item0_normal_member, this);

		headImage = (ImageView) findViewById(R.id.headImage);
		nameTextView = (TextView) findViewById(R.id.nameTextView);

		sendMsgLinearLayout = (LinearLayout) findViewById(R.id.sendMsgLinearLayout);
		attentionLinearLayout = (LinearLayout) findViewById(R.id.attentionLinearLayout);
		attentionSheTextView = (TextView) findViewById(R.id.attentionShe);
		attentionNumTextView = (TextView) findViewById(R.id.attentionNum);

		parseLinearLayout = (LinearLayout) findViewById(R.id.parseLinearLayout);
		focusLinearLayout = (LinearLayout) findViewById(R.id.focusLinearLayout);
		parseImageView = (ImageView) findViewById(R.id.parseImageView);
		focusImageView = (ImageView) findViewById(R.id.focusImageView_normal_member);
		praise_num = (TextView) findViewById(R.id.praise_num);
		attention_num = (TextView) findViewById(R.id.attention_num);

		shareLinearLayout = (LinearLayout) findViewById(R.id.shareLinearLayout);
		// 活动
		act_status = (TextView) findViewById(R.id.act_status);
		act_title = (TextView) findViewById(R.id.act_name);
		act_time = (TextView) findViewById(R.id.act_time);
		act_place = (TextView) findViewById(R.id.act_place);
		act_cost = (TextView) findViewById(R.id.act_cost);
		act_category = (TextView) findViewById(R.id.act_category);
		apply_review = (TextView) findViewById(R.id.apply_review);
		act_detail = (TextView) findViewById(R.id.act_detail);
		line_layout = (LinearLayout) findViewById(R.id.line_layout);
		checkMore = (LinearLayout) findViewById(R.id.checkMore);
	}

	/**
	 * The data entry point. Each call stores the detail and status text, then rebuilds new image
	 * views and a new pager adapter.
	 */
	public void setActInfo(ActDetailInfo actDetailInfo, String actStatus) {
		this.actDetailInfo = actDetailInfo;
		this.actStatus = actStatus;
		InitView();
	}

	public void InitView() {
		// 加入多张图片
		imageViews = new ArrayList<ImageView>();
		// With no pictures, one view shows the default image for the activity type, so the pager
		// still has one page.
		if (TextUtils.isEmpty(actDetailInfo.getActpic())) {
			ImageView imageview = new ImageView(mContext);
			imageViews.add(imageview);
			imageview.setBackgroundResource(CommomUtils.getActivityDefaultImageResource(actDetailInfo.getActtype()));
		} else {
			// Pictures come as comma-separated URLs; for example "a.jpg,b.jpg" gives two pages in
			// URL order.
			imageUrl = actDetailInfo.getActpic().split(",");
			for (int i = 0; i < imageUrl.length; i++) {
				final ImageView imageview = new ImageView(mContext);
				imageViews.add(imageview);
				ImageLoader.getInstance().displayImage(imageUrl[i], imageview,
						ImageLoaderHelper.getDisplayImageOptions(CommomUtils.getActivityDefaultImageResource(actDetailInfo.getActtype())),
						new SimpleImageLoadingListener() {

							@Override
							public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
								// The loaded bitmap becomes the center-cropped background and the
								// foreground bitmap is cleared, so only the background shows.
								BitmapDrawable bimap = new BitmapDrawable(loadedImage);
								((ImageView) view).setBackgroundDrawable(bimap);
								((ImageView) view).setScaleType(ImageView.ScaleType.CENTER_CROP);
								((ImageView) view).setImageBitmap(null);
							}

							@Override
							public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
								// On a failed load, this falls back to the type's default image as
								// background.
								if (view != null)
									view.setBackgroundResource(CommomUtils.getActivityDefaultImageResource(actDetailInfo.getActtype()));
							}
						});
			}
		}
		viewPager = (ViewPager) findViewById(R.id.act_image);
		viewPager.setAdapter(new MyAdapter());
		// The pager only claims touches when there are two or more URLs. With zero or one, the
		// parent keeps its normal touch handling.
		if (imageUrl == null || imageUrl.length <= 1) {
			viewPager.setOnTouchListener(null);
		} else {
			viewPager.setOnTouchListener(new OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (v.getId()) {
					case R.id.act_image:
						// While a gesture is on the pager, the parent is asked not to intercept,
						// so horizontal swipes reach the pager. ACTION_UP releases this, and
						// returning false still lets the pager handle the event.
						v.getParent().requestDisallowInterceptTouchEvent(true);
						switch (event.getAction() & MotionEvent.ACTION_MASK) {
						case MotionEvent.ACTION_UP:
							v.getParent().requestDisallowInterceptTouchEvent(false);
							break;
						default:
							break;
						}
						break;

					}
					return false;
				}
			});
		}

		act_status.setText(actStatus);
		act_title.setText(actDetailInfo.getActname());
		attention_num.setText(actDetailInfo.getAttensum() + "");
		praise_num.setText(actDetailInfo.getPraisesum() + "");
		if (actDetailInfo.getFlagpraise() == 1) {
			parseImageView.setBackgroundResource(R.drawable.act_parse_after);
		} else {
			parseImageView.setBackgroundResource(R.drawable.parse_before);
		}
		if (actDetailInfo.getFlagactatten() == 1) {
			focusImageView.setBackgroundResource(R.drawable.act_detail_focus_on_after);
		} else {
			focusImageView.setBackgroundResource(R.drawable.act_detail_focus_on_before);
		}
		String time = null;
		// Each time string keeps its first 16 characters, and one shorter than 16 is skipped. Both
		// present are joined with "-"; only one present is shown alone; neither present sets null
		// text.
		if (!TextUtils.isEmpty(actDetailInfo.getActstarttime()) && actDetailInfo.getActstarttime().length() >= 16) {
			time = actDetailInfo.getActstarttime().substring(0, 16);
		}

		if (!TextUtils.isEmpty(actDetailInfo.getActendtime()) && actDetailInfo.getActendtime().length() >= 16) {
			time = (time == null ? "" : time + "-") + actDetailInfo.getActendtime().substring(0, 16);
		}
		act_time.setText(time);
		act_place.setText(actDetailInfo.getActplace());
		act_cost.setText(actDetailInfo.getCost() + "/人");
		// This linearly searches the parallel id and label arrays; if no id matches, the category
		// text is left as it was.
		for (int i = 0; i < CreateActivityType.jujuActListid.length; i++) {
			if (CreateActivityType.jujuActListid[i] == actDetailInfo.getActtype()) {
				act_category.setText(CreateActivityType.jujuActListString[i]);
				break;
			}
		}
		// 报名是否需要审核 1需要，其他无需
		apply_review.setText(actDetailInfo.getRegcheckstatus() == 1 ? "需要" : "无需");

		// 男女
		sex_Image = (ImageView) findViewById(R.id.sex_Image);
		// 关注
		attentionSheTextView = (TextView) findViewById(R.id.attentionShe);
		attentionNumTextView = (TextView) findViewById(R.id.attentionNum);

		nameTextView.setText(actDetailInfo.getUsername());

		// Sex 0 shows the female icon and 1 the male icon. Any other value hides the icon but
		// keeps its space, since INVISIBLE is used.
		if (actDetailInfo.getUsersex() == 0) {
			sex_Image.setBackgroundResource(R.drawable.gender_female);
		} else if (actDetailInfo.getUsersex() == 1) {
			sex_Image.setBackgroundResource(R.drawable.gender_male);
		} else {
			sex_Image.setVisibility(View.INVISIBLE);
		}

		act_detail.setText("活动描述:" + actDetailInfo.getActdetails());
		ViewTreeObserver vto = act_detail.getViewTreeObserver();
		// The listener runs after act_detail has been laid out, so getLineCount and getLayout
		// return real values.
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@SuppressWarnings("deprecation")
			@Override
			public void onGlobalLayout() {
				ViewTreeObserver viewTreeObserver = act_detail.getViewTreeObserver();
				// The listener removes itself first, so it runs once for each InitView call.
				viewTreeObserver.removeGlobalOnLayoutListener(this);

				if (isShowDetail) {
					return;
				}

				int lines = act_detail.getLineCount();
				// Over five lines, the text is cut at the end of the fifth line (index 4) and
				// three more characters are dropped to make room for "...". For example, a fifth
				// line ending at offset 120 keeps characters 0 to 116 plus "...". Otherwise
				// checkMore and its divider are hidden, since nothing is cut.
				if (lines > 5) {
					int start = act_detail.getLayout().getLineEnd(4);// 第五行末尾在文本中的位置
					CharSequence text = act_detail.getText().subSequence(0, start - 3) + "...";
					act_detail.setText(text);
				} else {
					checkMore.setVisibility(View.GONE);
					line_layout.setVisibility(View.GONE);
				}
			}
		});

		headImage.setOnClickListener(this);
		parseLinearLayout.setOnClickListener(this);
		focusLinearLayout.setOnClickListener(this);

		sendMsgLinearLayout.setOnClickListener(this);
		attentionLinearLayout.setOnClickListener(this);
		checkMore.setOnClickListener(this);

		shareLinearLayout.setOnClickListener(this);

		// Flagatten 1 means the user already follows the organizer, and it switches both the color
		// and the label prefix.
		if (actDetailInfo.getFlagatten() == 1) {
			attentionSheTextView.setTextColor(getResources().getColor(R.color.has_atten));
			attentionNumTextView.setTextColor(getResources().getColor(R.color.has_atten));
		} else {
			attentionSheTextView.setTextColor(getResources().getColor(R.color.blue));
			attentionNumTextView.setTextColor(getResources().getColor(R.color.blue));
		}
		attentionSheTextView.setText(actDetailInfo.getFlagatten() == 1 ? "已关注(" : "关注TA(");

		// This closes the parenthesis opened by the label, giving for example the prefix followed
		// by "12)".
		attentionNumTextView.setText(actDetailInfo.getUserattensum() + ")");
		if (!TextUtils.isEmpty(actDetailInfo.getUsericon())) {
			ImageLoader.getInstance().displayImage(actDetailInfo.getUsericon(), headImage,
					BaseApplication.getInstance().getDisplayImageOptions());
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.parseLinearLayout:
			// Praise and focus act only when vstatus is 1; any other value makes the click do
			// nothing.
			if (actDetailInfo.getVstatus() == 1) {
				actPraise();
			}
			break;
		case R.id.focusLinearLayout:
			if (actDetailInfo.getVstatus() == 1) {
				actAtten();
			}
			break;
		case R.id.checkMore:
			// The flag is set before restoring the full text, so a layout listener registered by a
			// later InitView returns early instead of truncating again.
			isShowDetail = true;
			act_detail.setText("活动描述:" + actDetailInfo.getActdetails());
			checkMore.setVisibility(View.GONE);
			line_layout.setVisibility(View.GONE);
			break;
		case R.id.shareLinearLayout:
			// This packs the fields the share dialog needs; imageUrl is the raw comma-separated
			// actpic string.
			JSONObject o = new JSONObject();
			o.put("type", "act");
			o.put("id", actDetailInfo.getId());
			o.put("name", actDetailInfo.getActname());
			o.put("imageUrl", actDetailInfo.getActpic());
			o.put("description", actDetailInfo.getActdetails());
			o.put("acttype", actDetailInfo.getActtype());
			UMengSahreUtil.getInstance(mContext).showDialog(o);
			break;
		default:
			break;
		}
	}

	private void actPraise() {
		// The target flag is the opposite of the current one for flags 0 or 1: 0 becomes 1
		// (praise) and 1 becomes 0 (undo).
		final int attenflag = 1 - actDetailInfo.getFlagpraise();
		if (attenflag == 1) {
			LoadDialog.showDialog(mContext, "正在点赞...");
		} else {
			LoadDialog.showDialog(mContext, "正在取消点赞...");
		}
		// Sends the activity id, user id, session key and target flag; the callback below updates
		// local state only after the server answers.
		RequestHelper.getInstance().actPraise(actDetailInfo.getId(), BaseApplication.getUserId_2(), BaseApplication.getInstance().getSessionKey(), attenflag,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onCancelled() {
						super.onCancelled();
						LoadDialog.dismissDialog();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						LogUtils.i("ExceptionCode : " + error.getExceptionCode() + "; msg : " + msg);
						// On failure, this only logs and closes the dialog, so the flag, count and
						// icon keep their old values.
						LoadDialog.dismissDialog();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						LogUtils.i("attention : " + responseInfo.result);
						if (responseInfo != null && !TextUtils.isEmpty(responseInfo.result)) {
							JsonStatus jsonStatus = JSON.parseObject(responseInfo.result, JsonStatus.class);
							// On status "1", this applies the new flag, changes the count by one,
							// and refreshes the icon and number. On "0" only the server message is
							// shown, and any other status changes nothing.
							if (jsonStatus.getStatus().equals("1")) {
								/*
								 * 成功
								 */
								actDetailInfo.setFlagpraise(attenflag);
								if (attenflag == 1) {
									actDetailInfo.setPraisesum(actDetailInfo.getPraisesum() + 1);
								} else {
									actDetailInfo.setPraisesum(actDetailInfo.getPraisesum() - 1);
								}
								if (actDetailInfo.getFlagpraise() == 1) {
									parseImageView.setBackgroundResource(R.drawable.act_parse_after);
								} else {
									parseImageView.setBackgroundResource(R.drawable.parse_before);
								}
								praise_num.setText(actDetailInfo.getPraisesum() + "");
								ToastHelper.makeTextShow(mContext, jsonStatus.getMessage(), Toast.LENGTH_SHORT);
							} else if (jsonStatus.getStatus().equals("0")) {
								ToastHelper.makeTextShow(mContext, jsonStatus.getMessage(), Toast.LENGTH_SHORT);
							}
						}
						// The dialog is dismissed on every success path, including an empty
						// result.
						LoadDialog.dismissDialog();
					}
				});
	}

	private void actAtten() {
		// This toggles the activity focus flag the same way actPraise toggles praise.
		final int attenflag = 1 - actDetailInfo.getFlagactatten();
		if (attenflag == 1) {
			LoadDialog.showDialog(mContext, "正在关注...");
		} else {
			LoadDialog.showDialog(mContext, "正在取消关注...");
		}
		RequestHelper.getInstance().actAtten(actDetailInfo.getId(), BaseApplication.getUserId_2(), BaseApplication.getInstance().getSessionKey(), attenflag,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onCancelled() {
						super.onCancelled();
						LoadDialog.dismissDialog();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						LogUtils.i("ExceptionCode : " + error.getExceptionCode() + "; msg : " + msg);
						LoadDialog.dismissDialog();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						LogUtils.i("attention : " + responseInfo.result);
						if (responseInfo != null && !TextUtils.isEmpty(responseInfo.result)) {
							JsonStatus jsonStatus = JSON.parseObject(responseInfo.result, JsonStatus.class);
							if (jsonStatus.getStatus().equals("1")) {
								/*
								 * 成功
								 */
								actDetailInfo.setFlagactatten(attenflag);
								// For example, attensum 5 with attenflag 1 becomes 6, and with
								// attenflag 0 it becomes 4.
								if (attenflag == 1) {
									actDetailInfo.setAttensum(actDetailInfo.getAttensum() + 1);
								} else {
									actDetailInfo.setAttensum(actDetailInfo.getAttensum() - 1);
								}
								if (actDetailInfo.getFlagactatten() == 1) {
									focusImageView.setBackgroundResource(R.drawable.act_detail_focus_on_after);
								} else {
									focusImageView.setBackgroundResource(R.drawable.act_detail_focus_on_before);
								}
								attention_num.setText(actDetailInfo.getAttensum() + "");
								ToastHelper.makeTextShow(mContext, jsonStatus.getMessage(), Toast.LENGTH_SHORT);
							} else if (jsonStatus.getStatus().equals("0")) {
								ToastHelper.makeTextShow(mContext, jsonStatus.getMessage(), Toast.LENGTH_SHORT);
							}
						}
						// The dialog is dismissed here whatever status came back.
						LoadDialog.dismissDialog();
					}
				});
	}

	/**
	 * Pages over the imageViews list using the View-based PagerAdapter callbacks.
	 */
	private class MyAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return imageViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Pages are keyed by the ImageView itself, so identity comparison is enough.
			return view == object;
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(imageViews.get(position));
			// This returns the stored ImageView as the page key, matching isViewFromObject.
			return imageViews.get(position);
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public Parcelable saveState() {
			// Returning null means no pager state is saved, so restoreState has nothing to
			// restore.
			return null;
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public void startUpdate(View container) {
		}

		@Override
		public void finishUpdate(View container) {
		}
	}
}
