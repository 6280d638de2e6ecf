/*
 * Drives a recommendation screen with an auto-scrolling advertisement banner and up to ten
 * hot-activity tiles, each filled first from the local database and then from the server. Data
 * reaches the views through mHandler: message 1 redraws the tiles from actAdvList, message 2
 * rebuilds the banner and its dots from advertisementList, and message 0 advances the banner every
 * tiemSpan milliseconds and reschedules itself. onResume loads whichever list is still empty from
 * the database and then requests it from the server, and each success callback replaces both the
 * stored rows and the in-memory list before posting the matching message. Pulling the scroll view
 * down repeats both requests, and tapping a banner image or tile opens an activity detail, a vote
 * detail or a web link depending on the item's type.
 */
package com.dorbelor.pm.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.pelnodor.BaseApplication;
import com.pelnodor.hotbar.R;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.util.LogUtils;
import com.message.ui.activity.VoteDetailActivity;
import com.message.ui.utils.CommomUtils;
import com.message.ui.utils.ImageLoaderHelper;
import com.message.ui.utils.LoadDialog;
import com.message.ui.utils.PixelConversion;
import com.message.ui.utils.RequestHelper;
import com.message.ui.view.ToastHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.dorbelor.pm.activity.ActDetailActivity;
import com.dorbelor.pm.model.ActAdv;
import com.dorbelor.pm.model.Advertisement;
import com.dorbelor.pm.model.JsonActAdv;
import com.dorbelor.pm.model.JsonAdvertisement;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RecommendActivityFragment extends Fragment {
	public Activity mActivity;
	/**
	 * Starts at 5, the count the first getAdvert request asks for, and is reset to
	 * advertisementList.size() each time message 2 rebuilds the banner, so later requests ask for
	 * that many.
	 */
	int imagePagerCount = 5;// 广告图片数量
	private int mPages = 0;// 消息分页
	/**
	 * Page size sent to getActAdvert by reqActDetail.
	 */
	private int mPagesCount = 10;// 消息每页数量
	private Gallery gallery;
	private List<ImageView> imageViews;
	LinearLayout dotLayout;
	private List<ImageView> dots;
	/**
	 * Auto-scroll delay in milliseconds for message 0 of mHandler.
	 */
	static final int tiemSpan = 5000;
	/**
	 * Raw gallery position last selected, not the modulo index; message 0 selects currentItem + 1
	 * to advance the banner.
	 */
	private int currentItem = 0;
	/**
	 * Banner indexes whose image has finished loading, keyed and valued by the index as a string;
	 * LoadAdvImage skips these, and message 2 clears it when the banner is rebuilt.
	 */
	HashMap<String, String> map = new HashMap<String, String>();
	PullToRefreshScrollView pull_refresh_scrollview;
	/**
	 * Fixed tile slots from the layout; InitHotActivity shows at most this many entries of
	 * actAdvList.
	 */
	View[] hot_activity = new View[10];
	private ArrayList<Advertisement> advertisementList = new ArrayList<Advertisement>();
	private ArrayList<ActAdv> actAdvList = new ArrayList<ActAdv>();
	/**
	 * Set in onViewCreated and cleared once the request with a loading dialog is made, so the
	 * dialog appears at most once per view creation.
	 */
	private boolean isFirst = false;
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		LogUtils.e("onAttach");
		// Kept for inflating views, starting activities and showing dialogs from handler and
		// network callbacks.
		mActivity = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.recommend_fragment, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		LogUtils.e("onViewCreated");
		super.onViewCreated(view, savedInstanceState);
		dotLayout = (LinearLayout) view.findViewById(R.id.dotLayout);
		dots = new ArrayList<ImageView>();
		gallery = (Gallery) view.findViewById(R.id.gallery);
		gallery.setOnItemSelectedListener(new MyPageChangeListener());
		gallery.setOnItemClickListener(new MyItemClickListener());
		// Starts the auto-scroll loop; each message 0 reschedules itself, and onDestroyView
		// removes pending ones.
		mHandler.sendEmptyMessageDelayed(0, tiemSpan);
		pull_refresh_scrollview = (PullToRefreshScrollView) view
				.findViewById(R.id.pull_refresh_scrollview);

		pull_refresh_scrollview
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {

					@Override
					public void onRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
						RefreshData();
					}
				});
		hot_activity[0] = view.findViewById(R.id.hot_activity_item1);
		hot_activity[1] = view.findViewById(R.id.hot_activity_item2);
		hot_activity[2] = view.findViewById(R.id.hot_activity_item3);
		hot_activity[3] = view.findViewById(R.id.hot_activity_item4);
		hot_activity[4] = view.findViewById(R.id.hot_activity_item5);
		hot_activity[5] = view.findViewById(R.id.hot_activity_item6);
		hot_activity[6] = view.findViewById(R.id.hot_activity_item7);
		hot_activity[7] = view.findViewById(R.id.hot_activity_item8);
		hot_activity[8] = view.findViewById(R.id.hot_activity_item9);
		hot_activity[9] = view.findViewById(R.id.hot_activity_item10);

		WindowManager wm = mActivity.getWindowManager();
		int width = wm.getDefaultDisplay().getWidth();
		wm.getDefaultDisplay().getHeight();
		// Each tile image is a square whose side is half of the screen width minus 50dp; for a
		// 1080px screen where dip2px returns 150, the side is (1080 - 150) / 2 = 465px.
		width = (width - PixelConversion.dip2px(mActivity, 50.0F)) / 2;
		for (int i = 0; i < hot_activity.length; i++) {
			ImageView imageView = (ImageView) hot_activity[i]
					.findViewById(R.id.act_pic);
			ViewGroup.LayoutParams lp = imageView.getLayoutParams();
			lp.width = width;
			lp.height = width;
			imageView.setLayoutParams(lp);
		}
		
		// Emptying the lists makes onResume reload both from the database and the server for the
		// new view.
		advertisementList.clear();
		actAdvList.clear();
		isFirst = true;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
	}

	@Override
	public void onDestroyView() {
		mHandler.removeMessages(0);
		super.onDestroyView();
	}

	@Override
	public void onResume() {
		super.onResume();
		if(actAdvList.size()==0){
			try {
				// Rows saved by the last successful reqActDetail are shown at once through message
				// 1, before the network reply arrives.
				List<ActAdv> list=BaseApplication.getDataBaseUtils().findAll(ActAdv.class);
				if(list!=null){
					actAdvList.addAll(list);
					mHandler.sendEmptyMessage(1);
				}
			} catch (DbException e) {
				e.printStackTrace();
			}
			//服务器上拉取数据
			if(actAdvList.size()==0 && isFirst){
				reqActDetail(true);
				isFirst=false;
			}else{
				reqActDetail(false);
			}
		}
		
		if(advertisementList.size()==0){
			//本地获取数据
			try {
				List<Advertisement> list=BaseApplication.getDataBaseUtils().findAll(Advertisement.class);
				// Message 2 is posted only for a non-empty cache; an empty one leaves the banner
				// as it is.
				if(list!=null && list.size()>0){
					advertisementList.clear();
					advertisementList.addAll(list);
					
					mHandler.sendEmptyMessage(2);
				}
			} catch (DbException e) {
				e.printStackTrace();
			}
			//服务器上拉取数据
			getActAdvert();
		}
		
	}

	/**
	 * Tile and banner updates go through this handler by message code: 0 auto-scrolls, 1 redraws
	 * tiles, 2 rebuilds the banner.
	 */
	public Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// Selecting the next raw position fires MyPageChangeListener, which updates the
				// dots, loads that image and restarts the timer.
				gallery.setSelection(currentItem + 1);// 滚动广告栏
				mHandler.sendEmptyMessageDelayed(0, tiemSpan);
				break;
			case 1:
				//显示热门活动
				InitHotActivity();
				break;
			case 2:
				//初始化广告栏
				map.clear();
				// One ImageView and one dot are created per advertisement; for example, 3 ads give
				// 3 views and 3 dots.
				imagePagerCount = advertisementList.size();
				imageViews = new ArrayList<ImageView>();
				dots.clear();
				dotLayout.removeAllViews();
				for (int i = 0; i < imagePagerCount; i++) {
					ImageView imageView = new ImageView(mActivity);
					imageView
							.setLayoutParams(new Gallery.LayoutParams(-1, -1));// 设置广告图片的大小
					imageView.setBackgroundResource(R.drawable.adv_default);
					imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
					imageViews.add(imageView);

					View view = LayoutInflater.from(mActivity).inflate(R.layout.recommend_fragment_item,null, false);
					ImageView imageView2 = (ImageView) view
							.findViewById(R.id.v_dot);
					
					dots.add(imageView2);
					dotLayout.addView(view);
				}
				gallery.setAdapter(new ImageAdapter(mActivity));				
				// Loads the image for the current selection right away; the others load lazily as
				// each position is selected.
				LoadAdvImage(gallery.getSelectedItemPosition());				
				// Starting at imagePagerCount * 100 lands on index 0 (3 ads start at raw position
				// 300, and 300 % 3 = 0) while leaving 300 positions to scroll backwards.
				gallery.setSelection(imagePagerCount * 100);				
				break;
			default:
				break;
			}
		};
	};

	/**
	 * 轮播适配器
	 * 数量设为Integer.MAX_VALUE以循环滚动，位置对广告图片个数取模；起始位置为imagePagerCount*100
	 * 
	 */
	class ImageAdapter extends BaseAdapter {
		private Context context;

		ImageAdapter(Context context) {
			this.context = context;
		}

		public int getCount() {
			// A zero count empties the gallery; otherwise the near-endless count lets the banner
			// appear to wrap in both directions.
			return imagePagerCount == 0 ? 0 : Integer.MAX_VALUE;
		}

		public Object getItem(int position) {
			return imageViews == null ? null
					: imageViews.get(position % imagePagerCount);
		}

		public long getItemId(int position) {
			// Maps a raw position to an ad index, for example position 301 with 3 ads gives 1.
			return position % imagePagerCount;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// Returns the same shared ImageView for every raw position with the same remainder,
			// ignoring convertView, so an image loaded once shows at all those positions.
			return imageViews.get(position % imagePagerCount);
		}
	}

	private class MyPageChangeListener implements AdapterView.OnItemSelectedListener {
		/**
		 * Dot index highlighted last; checked against dots.size() because message 2 may have
		 * rebuilt a shorter dot list.
		 */
		private int oldPosition = 0;

		public void onItemSelected(AdapterView<?> arg0, View arg1,
				int position, long arg3) {
			int i = position % imagePagerCount;

			currentItem = position;
			if (oldPosition < dots.size()) {
				dots.get(oldPosition).setBackgroundResource(R.drawable.preview_dot);
			}
			dots.get(i).setBackgroundResource(R.drawable.preview_dot_cur);
			oldPosition = i;
			// Loads the newly selected image; the timer restart below makes a manual swipe delay
			// the next auto-scroll by a full tiemSpan.
			LoadAdvImage(position);
			
			//切换后重新计时自动滚动
			mHandler.removeMessages(0);
			mHandler.sendEmptyMessageDelayed(0, tiemSpan);
			
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {

		}
	}

	private void LoadAdvImage(int position1) {
		// No ads means no views to load into, and the modulo below needs a non-zero count.
		if (imagePagerCount == 0) {
			return;
		}
		int position = position1 % imagePagerCount;
		//广告图片加载
		if( map.get(position+"")==null && advertisementList.size()>0 && position<advertisementList.size()){
			final ImageView imageView = imageViews.get(position);
			final String imgURL=advertisementList.get(position).getImg();
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imageView.setBackgroundResource(R.drawable.adv_default);
			// On success the bitmap becomes the background and the foreground image is cleared, so
			// the picture fills the view; the index is recorded even when the bitmap is null.
			ImageLoader.getInstance().displayImage(imgURL, imageView,ImageLoaderHelper.getDisplayImageOptions(R.drawable.ic_empty), new SimpleImageLoadingListener(){
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					if(loadedImage!=null){
						BitmapDrawable bd = new BitmapDrawable(loadedImage);
						imageView.setBackgroundDrawable(bd);
						imageView.setImageBitmap(null);
					}else{
						imageView.setBackgroundResource(R.drawable.adv_default);
					}
					map.put(position+"", position+"");
				}
				
				@Override
				public void onLoadingFailed(String url, View container,FailReason arg2) {
					imageView.setBackgroundResource(R.drawable.adv_default);
				}						
			});
		}		
	}

	class MyItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			// Converts the raw gallery position to an ad index; types other than 1, 2 and 3 do
			// nothing.
			int position = (arg2 % imagePagerCount);
			if (position < advertisementList.size() && advertisementList.get(position) != null) {
				Advertisement actAdv = advertisementList.get(position);
				//1为活动,2为投票,3为链接
				if (actAdv.getType() == 1) {
					//跳转到活动详情
					Intent intent = new Intent(mActivity,ActDetailActivity.class);
					intent.putExtra("actid", actAdv.getObjid());// 精彩活动详情中活动Id
					startActivity(intent);
					BaseApplication.getInstance().pushInActivity(mActivity);
				} else if (actAdv.getType() == 2) {
					//跳转到投票详情
					Intent intent = new Intent(mActivity, VoteDetailActivity.class);
					intent.putExtra("Vote_Id", actAdv.getObjid());// 投票详情中活动Id
					startActivity(intent);
					BaseApplication.getInstance().pushInActivity(mActivity);
				}else if (actAdv.getType() == 3) {
					//跳转到http
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);
					// Type 3 opens the item's URL in whatever app handles ACTION_VIEW for it.
					Uri content_url = Uri.parse(actAdv.getUrl());
					intent.setData(content_url);
					startActivity(intent);
					BaseApplication.getInstance().pushInActivity(mActivity);
				}
			}
		}
	}
	
	public void InitHotActivity(){
		// With no entries the tiles keep their current state instead of all being hidden.
		if(actAdvList.size()==0){
			return;
		}
		for(int i=0;i<hot_activity.length;i++){
			View view=hot_activity[i];
			// Slots past the list end are hidden; 4 entries show slots 0 to 3 and hide 4 to 9, and
			// entries past the tenth are never shown.
			if(actAdvList.size()<=i){
				view.setVisibility(View.GONE);
			}else{
				view.setVisibility(View.VISIBLE);
				// A fresh holder is made per slot on each call; it only groups the two child
				// lookups.
				ActViewHolder actViewHolder=new ActViewHolder();
				actViewHolder.act_pic=(ImageView)view.findViewById(R.id.act_pic);
				actViewHolder.act_name=(TextView)view.findViewById(R.id.act_name);
				final ActAdv actAdv=actAdvList.get(i);
				if(actAdv!=null){
					actViewHolder.act_name.setText(actAdv.getActname());
					if (!TextUtils.isEmpty(actAdv.getActpic())) {
						// actpic may list several comma-separated URLs and only the first is
						// shown, so "a.jpg,b.jpg" gives "a.jpg".
						final String actPic =actAdv.getActpic().split(",")[0];
						ImageLoader.getInstance().displayImage(actPic,actViewHolder.act_pic, ImageLoaderHelper.getDisplayImageOptions(R.drawable.ic_empty), new SimpleImageLoadingListener() {
							@Override
							public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
								BitmapDrawable bd = new BitmapDrawable(loadedImage);
								((ImageView) view).setBackgroundDrawable(bd);
								((ImageView) view).setImageBitmap(null);
							}

							@Override
							public void onLoadingFailed(String url, View container,FailReason arg2) {
								container.setBackgroundResource(R.drawable.ic_empty);
							}
						});
					}else{
						// Without a picture, activities use a default image chosen from their
						// acttype and every other type uses the vote default.
						if (actAdv.getType() == 1) {
							actViewHolder.act_pic.setBackgroundResource(CommomUtils.getActivityDefaultImageResource(actAdv.getActtype()));
							actViewHolder.act_pic.setImageBitmap(null);
						} else{
							//投票默认图片
							actViewHolder.act_pic.setBackgroundResource(R.drawable.ic_default_vote);
						}
					}
				}

				actViewHolder.act_pic.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// Unlike the banner, any type other than 1 opens the vote detail here.
						if (actAdv != null) {
							//1为活动,其他为投票
							if (actAdv.getType() == 1) {
								//跳转到活动详情
								Intent intent = new Intent(mActivity,ActDetailActivity.class);
								intent.putExtra("actid", actAdv.getObjid());// 精彩活动详情中活动Id
								startActivity(intent);
								BaseApplication.getInstance().pushInActivity(mActivity);
							} else{
								//跳转到投票详情
								Intent intent = new Intent(mActivity, VoteDetailActivity.class);
								intent.putExtra("Vote_Id", actAdv.getObjid());// 投票详情中活动Id
								startActivity(intent);
								BaseApplication.getInstance().pushInActivity(mActivity);
							}
						}
					}
				});
			}
		}
	}
	
	class CircleViewHolder{
		ImageView hot_circle_image;
		TextView hot_circle_name;
	}
	
	class NoticeViewHolder{
		ImageView hot_notice_image;
		TextView hot_notice_name;
		TextView hot_notice_from;
	}
	class ActViewHolder{
		ImageView act_pic;
		TextView act_name;
	}
	
	public void reqActDetail(final boolean showDialog){
		final int page=mPages + 1;
		// The dialog is shown only when requested and while the host activity is still alive.
		if(showDialog && mActivity!=null && !mActivity.isFinishing()){
			LoadDialog.showDialog(mActivity, "\u6b63\u5728\u83b7\u53d6\u63a8\u8350\u6d3b\u52a8...");
		}
		// Requests mPagesCount recommended activities; failure, cancellation and success each
		// dismiss the dialog.
		RequestHelper.getInstance().getActAdvert(BaseApplication.getUserId_2(),BaseApplication.getInstance().getSessionKey(), mPagesCount, new RequestCallBack<String>() {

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
				LogUtils.i("ExceptionCode : " + error.getExceptionCode()+ "; msg : " + msg);
				LoadDialog.dismissDialog();
				// Ends the pull-to-refresh animation too, since RefreshData relies on this request
				// to stop it.
				pull_refresh_scrollview.onRefreshComplete();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseinfo) {
				LogUtils.i("getActAdvert : " + responseinfo.result);
				if (responseinfo != null&& !TextUtils.isEmpty(responseinfo.result)) {
					try {
						JsonActAdv jsonActAdv = JSON.parseObject(responseinfo.result, JsonActAdv.class);
						// Status "1" replaces the stored rows and the in-memory list, then redraws
						// the tiles via message 1; status "0" shows the server's message; parse
						// errors are only logged.
						if (jsonActAdv.getStatus().equals("1")) {
							List<ActAdv> list=jsonActAdv.getData();
							try {
								// Deleting first keeps the table an exact copy of the latest
								// response instead of a growing union.
								BaseApplication.getDataBaseUtils().deleteAll(ActAdv.class);
								BaseApplication.getDataBaseUtils().saveAll(list);
							} catch (DbException e) {
								e.printStackTrace();
							}
							
							actAdvList.clear();
							actAdvList.addAll(list);
							mHandler.sendEmptyMessage(1);
						} else if (jsonActAdv.getStatus().equals("0")) {
							ToastHelper.makeTextShow(mActivity, jsonActAdv.getMessage(), 0);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// Reached for every non-failed response whatever its status, so the refresh
				// indicator and dialog close.
				pull_refresh_scrollview.onRefreshComplete();
				LoadDialog.dismissDialog();
			}
		});
	}
	//获取广告
	public void getActAdvert() {

		// Asks for imagePagerCount advertisements; failures and cancellations are ignored, so the
		// banner keeps what it showed before.
		RequestHelper.getInstance().getAdvert(BaseApplication.getUserId_2(),BaseApplication.getInstance().getSessionKey(), imagePagerCount, new RequestCallBack<String>() {

			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onCancelled() {
				super.onCancelled();
			}

			@Override
			public void onFailure(HttpException error, String msg) {
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseinfo) {
				LogUtils.i("getAdvert : " + responseinfo.result);
				try {
					if (responseinfo != null&& !TextUtils.isEmpty(responseinfo.result)) {
						JsonAdvertisement jsonAdvertisement = JSON.parseObject(responseinfo.result, JsonAdvertisement.class);
						// On status "1" the table and advertisementList are replaced and message 2
						// rebuilds the banner, which also resets imagePagerCount to the new size;
						// other statuses change nothing.
						if (jsonAdvertisement.getStatus().equals("1")) {
							//保存广告
							try {
								BaseApplication.getDataBaseUtils().deleteAll(Advertisement.class);
								BaseApplication.getDataBaseUtils().saveAll(jsonAdvertisement.getData());
							} catch (DbException e) {
								e.printStackTrace();
							}
							advertisementList.clear();
							advertisementList.addAll(jsonAdvertisement.getData());
							mHandler.sendEmptyMessage(2);
						} 
						
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	//刷新数据
	public void RefreshData(){
		// Both requests run at once; only reqActDetail completes the pull-to-refresh and shows a
		// dialog.
		reqActDetail(true);
		getActAdvert();
	}
	
}
