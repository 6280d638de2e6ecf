/*
 * Binds a list of circle notices to card rows, each showing an avatar, name, gender icon, a
 * shortened text, a time, praise and comment counts, and either a picture grid or a single video
 * preview. getView reuses rows through ViewHolder and fills the media area through buildMultiPic
 * on devices where UIUtils.hasICS is true, or through a MyGridView with NoticeGridViewAdapter
 * otherwise. Click handlers open other activities or send RequestHelper requests (praise, delete,
 * follow). Their callbacks change the shared item list in place and call notifyDataSetChanged so
 * the rows redraw. The caller supplies the list through updateData, must pass an Activity as the
 * context, and sets belong, which controls the delete option and is forwarded to the detail
 * screen.
 */
package com.message.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.joysim.kmsgpublic.R;
import com.pelnodor.BaseApplication;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.util.LogUtils;
import com.message.ui.PlayVideoActivity;
import com.message.ui.activity.CircleNoticeDetail;
import com.message.ui.activity.ImagePagerActivity;
import com.message.ui.activity.ReportActivity;
import com.message.ui.download.DownloadManager;
import com.message.ui.download.DownloadService;
import com.message.ui.models.CricleNotice;
import com.message.ui.models.JsonStatus;
import com.message.ui.utils.ClipboardManagerUtil;
import com.message.ui.utils.ContactCacheUtil;
import com.message.ui.utils.DateUtils;
import com.message.ui.utils.FileUtil;
import com.message.ui.utils.GridViewUtils;
import com.message.ui.utils.ImageLoaderHelper;
import com.message.ui.utils.LoadDialog;
import com.message.ui.utils.MediaFileUtil;
import com.message.ui.utils.RequestHelper;
import com.message.ui.utils.UIUtils;
import com.message.ui.utils.UMengSahreUtil;
import com.message.ui.view.Dialog;
import com.message.ui.view.MyGridView;
import com.message.ui.view.ToastHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.util.ArrayList;

public class NoticeAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private ArrayList<CricleNotice> mItems;
	private Context mContext;

	/**
	 * Display options for grid pictures, built once in the constructor with image_big_loding as
	 * the placeholder; avatars use the application-wide options instead.
	 */
	private DisplayImageOptions options;
	/**
	 * Set by the caller. A value of 1 or 2 offers "删除" on every notice in showMoreDialog, and it
	 * is passed to CircleNoticeDetail as "Notice_Belong".
	 */
	private int belong;

	/**
	 * One callback shared by every video download. Its user tag holds the target path of the
	 * current download and is reset to "" when that download ends, fails or is cancelled.
	 */
	protected RequestCallBack<File> mDownloadRequestCallBack;
	protected DownloadManager downloadManager;

	/**
	 * The context is cast to Activity in several click handlers, so it must be an Activity even
	 * though the parameter type is Context.
	 */
	public NoticeAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
		mContext = context;
		if (options == null) {
			options = ImageLoaderHelper.getDisplayImageOptions(R.drawable.image_big_loding);
		}
		
	}

	/**
	 * Keeps the given list itself, so deleting a notice here also removes it from the caller's
	 * list. It does not refresh the view; the caller must call notifyDataSetChanged after changing
	 * data.
	 */
	public void updateData(ArrayList<CricleNotice> items) {
		this.mItems = items;
	}
	public ArrayList<CricleNotice> getData(){
		return this.mItems;
	}
	public void setBelong(int belong){
		this.belong = belong;
		
	}
	public int getBelong() {
		return this.belong;
	}
	@Override
	public int getCount() {
		return mItems != null ? mItems.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Returns null instead of throwing when the position is at or past the end, or when no
		// list has been set yet.
		return mItems != null && position < mItems.size() ? mItems.get(position)
				: null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// Rows are inflated and their child views looked up only once. A recycled row brings back
		// its holder through the view tag, so every field bound below must be set again for each
		// position.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.widget_cardview, parent,
					false);

			viewHolder.headImage = (ImageView) convertView
					.findViewById(R.id.cardview_headImage);
			viewHolder.name = (TextView) convertView
					.findViewById(R.id.cardview_name);
			// The same layout id is read as a GridLayout or a MyGridView depending on
			// UIUtils.hasICS, so exactly one of the two holder fields is non-null for the rest of
			// the row's life.
			if (UIUtils.hasICS()) {
				viewHolder.gridLayout = (GridLayout) convertView
						.findViewById(R.id.cardview_gridview);
			} else {
				viewHolder.gridView = (MyGridView) convertView
						.findViewById(R.id.cardview_gridview);
			}
			viewHolder.explain = (TextView) convertView
					.findViewById(R.id.cardview_explain);
			viewHolder.createtime = (TextView) convertView
					.findViewById(R.id.cardview_createtime);
			viewHolder.sex = (ImageView) convertView
					.findViewById(R.id.cardview_sex);

			viewHolder.praiseLinearLayout = (LinearLayout) convertView
					.findViewById(R.id.cardview_praiseLinearLayout);
			viewHolder.commentLinearLayout = (LinearLayout) convertView
					.findViewById(R.id.cardview_commentLinearLayout);

			viewHolder.praise = (ImageButton) convertView
					.findViewById(R.id.cardview_praise);
			viewHolder.praisenum = (TextView) convertView
					.findViewById(R.id.cardview_praisenum);
			viewHolder.comment = (ImageButton) convertView
					.findViewById(R.id.cardview_comment);
			viewHolder.commentnum = (TextView) convertView
					.findViewById(R.id.cardview_commentnum);
			viewHolder.share = (ImageButton) convertView
					.findViewById(R.id.cardview_share);
			viewHolder.more = (ImageButton) convertView
					.findViewById(R.id.cardview_more);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();

		}

		// Reads mItems directly, because getView is only called for positions below getCount.
		final CricleNotice mCricleNotice = mItems.get(position);
		ImageLoader.getInstance().displayImage(mCricleNotice.getIcon(),
				viewHolder.headImage, BaseApplication.getInstance().getDisplayImageOptions());
		// Opens the author's page through an implicit action string, passing the owner id as "id",
		// then registers the current activity with BaseApplication.
		viewHolder.headImage.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent("android.intent.action.ActTrackActivity");
				intent.putExtra("id", mCricleNotice.getOwnerid());
				mContext.startActivity(intent);
				BaseApplication.getInstance().pushInActivity((Activity) mContext);
				
			}
		});
		
		viewHolder.name.setText(mCricleNotice.getName());

		// Counts are wrapped in brackets; for example, a praise sum of 5 shows as "(5)".
		viewHolder.praisenum.setText("(" + mCricleNotice.getPraisesum() + ")");
		viewHolder.commentnum.setText("(" + mCricleNotice.getCommsum() + ")");

		// A sex value of 1 shows ic_gender_boy and 0 shows ic_gender_girl. Any other value hides
		// the icon with INVISIBLE, so the space it takes in the row stays the same.
		if (mCricleNotice.getSex() == 1) {
			viewHolder.sex.setVisibility(View.VISIBLE);
			viewHolder.sex.setImageResource(R.drawable.ic_gender_boy);
		} else if (mCricleNotice.getSex() == 0) {
			viewHolder.sex.setVisibility(View.VISIBLE);
			viewHolder.sex.setImageResource(R.drawable.ic_gender_girl);
		} else {
			viewHolder.sex.setVisibility(View.INVISIBLE);
		}

		// An empty or null explain removes the text view with GONE. Longer text is cut to its
		// first 30 characters; for example, a 45-character text shows characters 0 to 29 only.
		if (TextUtils.isEmpty(mCricleNotice.getExplain())) {
			viewHolder.explain.setVisibility(View.GONE);
		} else {
			viewHolder.explain.setVisibility(View.VISIBLE);
			if (mCricleNotice.getExplain().length() > 30) {
				viewHolder.explain.setText(mCricleNotice.getExplain().substring(
						0, 30));
			} else {
				viewHolder.explain.setText(mCricleNotice.getExplain());
			}
		}
		viewHolder.createtime.setText(DateUtils.getDateTime(mCricleNotice
				.getCreatetime()));

		// The icon reflects the current flag. createNoticePraise changes the flag and refreshes
		// the list, so the icon switches after the server confirms.
		if (mCricleNotice.getFlagpraise() == 1) {
			viewHolder.praise.setImageResource(R.drawable.parse_after);
		} else {
			viewHolder.praise.setImageResource(R.drawable.parse_before);
		}

		viewHolder.praise.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				LogUtils.e("点赞");

				// Sends the opposite of the current state: a flag of 1 sends 0 (undo the praise),
				// and any other flag sends 1.
				int praise = 0;
				if (mCricleNotice.getFlagpraise() != 1) {
					praise = 1;
				}

				createNoticePraise(mCricleNotice, praise);
			}
		});

		viewHolder.comment.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				LogUtils.e("评论");

				Intent intent = new Intent(mContext, CircleNoticeDetail.class);
				intent.putExtra("Notice_Id", mCricleNotice.getId());
				intent.putExtra("Notice_Belong", belong);
				((Activity) mContext).startActivityForResult(intent, 300);
				BaseApplication.getInstance().pushInActivity((Activity) mContext);
			}
		});
		viewHolder.share.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				LogUtils.e("分享");
				
				// Uses the first comma-separated entry of the content as the share image. For
				// example, "a.jpg,b.jpg" gives "a.jpg"; empty content leaves imageUrl as null.
				String noticImageUrl = null;
				if(!TextUtils.isEmpty(mCricleNotice.getContent())){
					String[] contentList=mCricleNotice.getContent().split(",");
					noticImageUrl = contentList[0];
				}
				 
				JSONObject json=new JSONObject();
				json.put("type", "notice");
				json.put("id", mCricleNotice.getId());
				json.put("name", mCricleNotice.getExplain());
				json.put("imageUrl", noticImageUrl);
				 

				 
				// Only type 3 (the video type, as the media branch below treats it) marks the
				// share as a video.
				if(mCricleNotice.getType()==3){
					json.put("isvideo",true);
				}else {
					json.put("isvideo",false);
				}
				
				UMengSahreUtil.getInstance(mContext).showDialog(json);

			}
		});

		viewHolder.more.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				LogUtils.e("更多");

				showMoreDialog(mCricleNotice);

			}
		});

		String content = mCricleNotice.getContent();
		// Type 1 or empty content hides whichever grid view this row holds. Type 2 shows pictures
		// and type 3 shows a video preview.
		if (mCricleNotice.getType() == 1 || TextUtils.isEmpty(content)) {
			if (viewHolder.gridLayout != null) {
				viewHolder.gridLayout.setVisibility(View.GONE);
			}
			if (viewHolder.gridView != null) {
				viewHolder.gridView.setVisibility(View.GONE);
			}
		} else if (mCricleNotice.getType() == 2) {
			if (!TextUtils.isEmpty(content)) {
				// The split array is turned into an ArrayList by serialising it to JSON with
				// fastjson and parsing it back. For example, "a.jpg,b.jpg" becomes
				// ["a.jpg","b.jpg"].
				String[] contentList = content.split(",");
				String json_arr_String = JSON.toJSONString(contentList, true);
				LogUtils.i(json_arr_String);
				final ArrayList<String> images = (ArrayList<String>) JSON.parseArray(json_arr_String, String.class);
				if (UIUtils.hasICS()) {
					// The list is passed on to buildMultiPic, and also to the pager when a picture
					// is tapped, so the picture order matches the order of the content string.
					buildMultiPic(images, viewHolder.gridLayout, false);
				} else {
					viewHolder.gridView.setVisibility(View.VISIBLE);
					viewHolder.gridView.setAdapter(new NoticeGridViewAdapter(mContext, images));
					GridViewUtils.updateGridViewLayoutParams(mContext, viewHolder.gridView, 3, true);
				}
			}

		} else if (mCricleNotice.getType() == 3) {
			if (!TextUtils.isEmpty(content)) {
				String[] contentList = content.split(",");
				String json_arr_String = JSON.toJSONString(contentList, true);
				LogUtils.i(json_arr_String);
				// For video the whole list is kept, because buildMultiPic picks the preview image
				// and the video file from it by file type.
				ArrayList<String> video = (ArrayList<String>) JSON.parseArray(json_arr_String, String.class);
				if (UIUtils.hasICS()) {
					buildMultiPic(video, viewHolder.gridLayout, true);
				} else {
					viewHolder.gridView.setVisibility(View.VISIBLE);
					viewHolder.gridView.setAdapter(new NoticeGridViewAdapter(mContext, video, true));
					GridViewUtils.updateGridViewLayoutParams(mContext, viewHolder.gridView, 3, true);
				}
			}

		}

		return convertView;
	}

	/**
	 * Caches the child views of one card so a recycled row does not need findViewById again. It is
	 * stored as the row's tag.
	 */
	private class ViewHolder {
		public ImageView headImage;
		public TextView name;

		public GridLayout gridLayout;
		public MyGridView gridView;
		public TextView explain;
		public TextView createtime;
		public ImageView sex;

		public LinearLayout praiseLinearLayout;
		public LinearLayout commentLinearLayout;
		public LinearLayout shareLinearLayout;

		public ImageButton praise;
		public TextView praisenum;
		public ImageButton comment;
		public TextView commentnum;
		public ImageButton share;
		public ImageButton more;

	}

	/**
	 * Sends a praise (1) or undo (0) for one notice. A loading dialog is shown in onStart and
	 * closed on failure and at the end of onSuccess.
	 */
	private void createNoticePraise(final CricleNotice mCricleNotice,
			final int praise) {

		RequestHelper
				.getInstance()
				.createCircleNoticePraise(
						BaseApplication.getUserId_2(),
						BaseApplication.getInstance().getSessionKey(),
						mCricleNotice.getId(), praise,
						new RequestCallBack<String>() {
							
							@Override
							public void onStart() {
								super.onStart();
								LoadDialog.showDialog(mContext, "正在提交...");
							}
							
							@Override
							public void onFailure(HttpException error, String msg) {
								LoadDialog.dismissDialog();
								LogUtils.i("ExceptionCode : "
										+ error.getExceptionCode() + "; msg : "
										+ msg);
								ToastHelper.makeTextShow(mContext, "点赞/取消点赞操作失败，请重试...", Toast.LENGTH_SHORT);
							}

							@Override
							public void onSuccess(ResponseInfo<String> responseInfo) {
								LogUtils.i(responseInfo.result);
								if (responseInfo != null && !TextUtils.isEmpty(responseInfo.result)) {
									
									JsonStatus jsonStatus=JSON.parseObject(responseInfo.result, JsonStatus.class);
								    if(jsonStatus !=null && jsonStatus.getStatus().equals("1")){
								    	ToastHelper.makeTextShow(mContext,
												jsonStatus.getMessage(),
												Toast.LENGTH_SHORT);
										// The local state changes only after the server returns
										// status "1". For example, a sum of 5 with praise 1
										// becomes 6, and with praise 0 becomes 4.
										// notifyDataSetChanged then redraws the icon and the
										// count.
										mCricleNotice.setFlagpraise(praise);
										mCricleNotice.setPraisesum(mCricleNotice
												.getPraisesum() + (praise == 1 ? 1 : -1));

										notifyDataSetChanged();
										
								    }else {
										ToastHelper.makeTextShow(mContext, jsonStatus.getMessage(), Toast.LENGTH_SHORT);
									} 
								}
								LoadDialog.dismissDialog();
							} 
						});
	}

	/**
	 * Follows (1) or unfollows (0) the owner of the given notice. On success, it updates every
	 * listed notice by that owner and the contact cache.
	 */
	private void attention(final CricleNotice mCricleNotice, final int isattention) {
		
		RequestHelper
				.getInstance()
				.attention(
						BaseApplication.getUserId_2(),
						BaseApplication.getInstance().getSessionKey(),
						mCricleNotice.getOwnerid(),
						isattention,
						new RequestCallBack<String>() {
							@Override
							public void onStart() {
								super.onStart();
								LoadDialog.showDialog(mContext, "正在提交...");
							}

							@Override
							public void onFailure(HttpException error,
									String msg) {
								LogUtils.i("ExceptionCode : "
										+ error.getExceptionCode() + "; msg : "
										+ msg);
								LoadDialog.dismissDialog();
							}

							@Override
							public void onSuccess(ResponseInfo<String> responseInfo) {
								LogUtils.i(responseInfo.result); 
								
								if (responseInfo != null && !TextUtils.isEmpty(responseInfo.result)) {
									
									JsonStatus jsonStatus=JSON.parseObject(responseInfo.result, JsonStatus.class);
								    if(jsonStatus !=null && jsonStatus.getStatus().equals("1")){
								    	ToastHelper.makeTextShow(mContext,jsonStatus.getMessage(), Toast.LENGTH_SHORT);

										// One owner can have several notices in the list, so each
										// one with the same owner id gets the new flag, and its
										// follower count changes by plus or minus 1.
										for (int i = 0; i < getCount(); i++) {
											CricleNotice mItemCricleNotice = (CricleNotice) getItem(i);
											if (mItemCricleNotice.getOwnerid() == mCricleNotice
													.getOwnerid()) {
												mItemCricleNotice.setFlagatten(isattention);
												mItemCricleNotice.setVerattensum(mItemCricleNotice.getVerattensum() + (isattention == 1 ? 1 : -1));
											}
										}
										notifyDataSetChanged();
										// Reads the flag after the loop, so it already holds the
										// new value when the given notice is one of the listed
										// items.
										ContactCacheUtil.UpdateFriendAtten(mCricleNotice.getOwnerid(),mCricleNotice.getFlagatten());
								    }else {
										ToastHelper.makeTextShow(mContext, jsonStatus.getMessage(), Toast.LENGTH_SHORT);
									} 
								}
								
								LoadDialog.dismissDialog();
							}
						});
	}
 

	/**
	 * The loading dialog opens before the request instead of in onStart. For that reason
	 * onCancelled also closes it.
	 */
	private void delCircleNotice(final CricleNotice cricleNotice) {
		LoadDialog.showDialog(mContext, "正在删除...");
		RequestHelper
				.getInstance()
				.delCircleNotice(
						BaseApplication.getUserId_2(),
						BaseApplication.getInstance().getSessionKey(),
						cricleNotice.getId(),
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
							public void onFailure(HttpException error,
									String msg) {
								LogUtils.i("ExceptionCode : "
										+ error.getExceptionCode() + "; msg : "
										+ msg);
								LoadDialog.dismissDialog();
								ToastHelper.makeTextShow(mContext,
										"删除帖子失败，请重新操作", Toast.LENGTH_SHORT);
							}

							@Override
							public void onSuccess(
									ResponseInfo<String> responseinfo) {
								LogUtils.i("delCircleNotice : "
										+ responseinfo.result);
								
								if (responseinfo != null
										&& !TextUtils.isEmpty(responseinfo.result)) {
									JsonStatus jsonStatus = JSON.parseObject(
											responseinfo.result,
											JsonStatus.class);
									if (jsonStatus != null) {
										ToastHelper.makeTextShow(mContext,
												jsonStatus.getMessage(),
												Toast.LENGTH_SHORT);
										if (jsonStatus.getStatus().equals("1")) {
											
											ArrayList<CricleNotice> mCricleNoticeList=getData();
											if(mCricleNoticeList!=null && mCricleNoticeList.size()>0){
												// Removes the notice by object equality from the
												// same list the adapter shows, then refreshes. An
												// empty or missing list is left as it is.
												mCricleNoticeList.remove(cricleNotice);
												notifyDataSetChanged();
											}
										} else {
											ToastHelper.makeTextShow(mContext, jsonStatus.getMessage(), Toast.LENGTH_SHORT);
										}

									} else {
										ToastHelper.makeTextShow(mContext,
												"删除帖子失败，请重新操作",
												Toast.LENGTH_SHORT);
									}
								}
								LoadDialog.dismissDialog();
							}
						});
	}

	/**
	 * Builds the menu for a notice. "删除" is offered only when belong is 1 or 2, or when the
	 * current user owns the notice. The first array is always replaced by one of the two branches.
	 */
	private void showMoreDialog(final CricleNotice cricleNotice) {
		String[] items = { "复制", "删除", "举报" };
		if (belong == 1 || belong == 2
				|| cricleNotice.getOwnerid() == BaseApplication.getUserId_2()) {
			items = new String[] { "复制", "删除", "举报" };
		}else{
			items = new String[] { "复制", "举报" };
		}
		Dialog.showListDialog(mContext,
				mContext.getString(R.string.dialog_tips), items,
				new Dialog.DialogItemClickListener() {
					@Override
					public void confirm(String result, int which) {
						if (which == 0) {
							ClipboardManagerUtil.setClipBoard(mContext,
									cricleNotice.getExplain());
							ToastHelper.makeTextShow(mContext,
									"内容已复制到剪贴板！", Toast.LENGTH_SHORT);
						} else {
							// Entries after "复制" are matched by their text, not their index,
							// because "举报" is at index 2 in the three-item menu and at index 1 in
							// the two-item menu.
							if (result.equalsIgnoreCase("删除")) {
								delCircleNotice(cricleNotice);
							} else if (result.equalsIgnoreCase("举报")) {
								Intent intent = new Intent(mContext,
										ReportActivity.class);
								intent.putExtra("type", 1);
								intent.putExtra("noticeid", cricleNotice.getId());
								mContext.startActivity(intent);
								BaseApplication.getInstance().pushOutActivity((Activity) mContext);
							}
						}
					}

					@Override
					public void cancel() {

					}
				});
	}
	
	
	/**
	 * Fills a GridLayout of nine ImageView cells, indices 0 to 8, for one notice. Pictures use one
	 * cell each and open the pager when tapped. Video uses only cell 0 as a preview. For counts of
	 * 1 to 9, every cell is given a visibility again, so a recycled row shows no pictures left
	 * over from an earlier notice.
	 */
	protected void buildMultiPic(final ArrayList<String> imageUrls, GridLayout gridLayout, boolean isFromVideo) {
		
		gridLayout.setVisibility(View.VISIBLE);

		// Video always uses one cell. Pictures use one cell per URL, in list order.
		int count = 1;
		if (!isFromVideo) {
			count = imageUrls.size();
		}
		for (int i = 0; i < count; i++) {
			 
			final ImageView pic = (ImageView) gridLayout.getChildAt(i);
			pic.setVisibility(View.VISIBLE);
			// Clears the tag and background left by an earlier binding. The tag is what the load
			// listener checks before it draws a preview.
			pic.setTag(null);
			pic.setBackgroundDrawable(null);

			final int finalI = i;
			if (isFromVideo) {
				pic.setClickable(false);
					// [0] is the preview image, [1] the video file
					String[] videoUrl = new String[2];
					videoUrl[0] ="drawable://" + R.drawable.video_bg;
					videoUrl[1]="";
					
					// Scans every URL by file type. The last image URL becomes the preview; if
					// there is none, the bundled video_bg drawable stays as the preview. The last
					// video URL is kept in slot 1.
					for (String imageUrl : imageUrls) {
						if(MediaFileUtil.isImageFileType(imageUrl)){
							videoUrl[0]=imageUrl;
						}
						if(MediaFileUtil.isVideoFileType(imageUrl)){
							videoUrl[1]=imageUrl;
						}
					}
					
					// With no preview image, the placeholder drawable is shown directly. Otherwise
					// the URL is stored as the cell's tag, and the image is loaded into the
					// background with video_bg drawn on top.
					if(videoUrl[0].startsWith("drawable")){
						ImageLoader.getInstance().displayImage(videoUrl[0], pic, ImageLoaderHelper.getDisplayImageOptions(R.drawable.video_bg));
					}else{
					pic.setTag(videoUrl[0]);
					ImageLoader.getInstance().loadImage(videoUrl[0], ImageLoaderHelper.getDisplayImageOptions(R.drawable.video_bg), new SimpleImageLoadingListener() {
						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
							// If the cell was rebound to another notice while loading, its tag no
							// longer matches this URI, so the late bitmap is dropped instead of
							// drawn into the wrong row.
							if (!imageUri.equals(pic.getTag())) {
								return;
							}
							pic.setBackgroundDrawable(new BitmapDrawable(loadedImage));
							pic.setImageResource(R.drawable.video_bg);
						}
					});}
			} else {
				// Each picture cell gets its own click handler, which carries its index into the
				// list.
				ImageLoader.getInstance().displayImage(imageUrls.get(i), pic, options);
				pic.setClickable(true);
				pic.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						
						Intent intent = new Intent(mContext, ImagePagerActivity.class);
						intent.putStringArrayListExtra("friendinfo_listImage",imageUrls);
						// The index tells ImagePagerActivity which picture of the passed list to
						// open first.
						intent.putExtra("friendinfo_listImage_Position", finalI);
						mContext.startActivity(intent);
						
						
					}
				});
			}

		}

		// Hide the unused cells; INVISIBLE ones keep the row layout in place
		if (count < 9) {
			// The last used row is padded with INVISIBLE cells up to index 2, 5 or 8, and later
			// cells are GONE. For example, a count of 4 shows cells 0 to 3, makes 4 and 5
			// INVISIBLE, and makes 6 to 8 GONE. Counts of 3 and 6 fill their row exactly, so they
			// only need GONE cells. A count of 1 makes cell 1 INVISIBLE but leaves cell 2 GONE.
			switch (count) {
			case 1:
				for (int i = 8; i > 1; i--) {
					ImageView pic = (ImageView) gridLayout.getChildAt(i); 
					pic.setVisibility(View.GONE);
				}
				ImageView pic = (ImageView) gridLayout.getChildAt(1);
				pic.setVisibility(View.INVISIBLE);
				break;
			case 2:
				for (int i = 8; i > 2; i--) {
					pic = (ImageView) gridLayout.getChildAt(i); 
					pic.setVisibility(View.GONE);
				}
				pic = (ImageView) gridLayout.getChildAt(2);
				pic.setVisibility(View.INVISIBLE);
				break;
			case 3:
				for (int i = 8; i > 2; i--) {
					pic = (ImageView) gridLayout.getChildAt(i); 
					pic.setVisibility(View.GONE);
				}
				break;
			case 4:
				for (int i = 8; i > 5; i--) { 
					pic = (ImageView) gridLayout.getChildAt(i); 
					pic.setVisibility(View.GONE);
				}
				pic = (ImageView) gridLayout.getChildAt(5);
				pic.setVisibility(View.INVISIBLE);
			
				pic = (ImageView) gridLayout.getChildAt(4);
				pic.setVisibility(View.INVISIBLE);
				break;
			case 5:
				for (int i = 8; i > 5; i--) { 
					pic = (ImageView) gridLayout.getChildAt(i); 
					pic.setVisibility(View.GONE);
				}
				pic = (ImageView) gridLayout.getChildAt(5);
				pic.setVisibility(View.INVISIBLE);
				break;
			case 6:
				for (int i = 8; i > 5; i--) { 
					pic = (ImageView) gridLayout.getChildAt(i); 
					pic.setVisibility(View.GONE);
				}
				break;
			case 7:
				for (int i = 8; i > 6; i--) { 
					pic = (ImageView) gridLayout.getChildAt(i);
					
					pic.setVisibility(View.INVISIBLE);
				}
				break;
			case 8:
				 
				pic = (ImageView) gridLayout.getChildAt(8); 
				pic.setVisibility(View.INVISIBLE);
				break;

			default:
				break;
			}
		}
	}

	/**
	 * Creates the download callback used by downLoadVideo. Success opens PlayVideoActivity with
	 * the downloaded file's path; failure closes the loading dialog and either plays the file or
	 * deletes it.
	 */
	private RequestCallBack<File> getDownloadRequestCallBack(final Context context) {

		RequestCallBack<File> mRequestCallBack = new RequestCallBack<File>() {

			@Override
			public void onStart() {
				super.onStart();
				LogUtils.e("getDownloadRequestCallBack onStart");

				LoadDialog.showDialog(mContext, "正在加载...");

			}

			@Override
			public void onCancelled() {
				super.onCancelled();
				// Clears the tag so the same file can be requested again after a cancel.
				this.setUserTag("");
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				LogUtils.e("getDownloadRequestCallBack onLoading");
				if (isUploading) {
					LogUtils.e("upload: " + current + "/" + total);
				} else {
					// Progress is logged as a whole percentage; for example, 512 bytes of 2048
					// logs 25.
					LogUtils.e("reply: " + 100 * current / total);
				}
			}

			@Override
			public void onSuccess(ResponseInfo<File> responseinfo) {
				LoadDialog.dismissDialog();
				this.setUserTag("");
				LogUtils.e(responseinfo.result.toString());
				Intent intent = new Intent(mContext, PlayVideoActivity.class);
				intent.putExtra("path", responseinfo.result.toString());
				mContext.startActivity(intent);
			}

			@Override
			public void onFailure(HttpException error, String message) {
				LogUtils.e("error = " + error.getExceptionCode() + " ;message = " + message);
				LoadDialog.dismissDialog();
				// Reads the target path before clearing it, because the failure branch still needs
				// the path.
				String path = (String) this.getUserTag();
				this.setUserTag("");
				// 416: the file is already fully downloaded
				if (error.getExceptionCode() == 416) {
					Intent intent = new Intent(mContext, PlayVideoActivity.class);
					intent.putExtra("path", path);
					mContext.startActivity(intent);
				} else {
					// On any other error, the partly written file at the target path is deleted so
					// the next attempt starts from an empty file.
					if (!TextUtils.isEmpty(path)) {
						File file = new File(path);
						if (file.exists()) {
							file.delete();
						}
					}

					ToastHelper.makeTextShow(mContext, "加载视频失败，请重试！", Toast.LENGTH_SHORT);
				}

			}

		};
		return mRequestCallBack;
	}

	/**
	 * Downloads a video into the app's video folder and plays it when the download finishes. A
	 * DbException from the download manager is only printed.
	 */
	private void downLoadVideo(String videoUrl) {
		try {
			// The target is the video folder, then "/", then the file name taken from the URL.
			// This same string is stored as the callback's user tag.
			final String target = new StringBuilder(String.valueOf(FileUtil.GetVideoPath())).append("/")
					.append(FileUtil.filePathGetFileName(videoUrl)).toString();
			if (mDownloadRequestCallBack == null) {
				mDownloadRequestCallBack = getDownloadRequestCallBack(mContext);
			} else if (mDownloadRequestCallBack.getUserTag().equals(target)) {
				return;
			}

			// The shared callback is pointed at the new target before the download is added, so
			// the success and failure handlers read the path of this download.
			mDownloadRequestCallBack.setUserTag(target);
			downloadManager = DownloadService.getDownloadManager(BaseApplication.getInstance());
			downloadManager.addNewDownload(videoUrl, FileUtil.filePathGetFileName(videoUrl), target, true, false,
					mDownloadRequestCallBack);

		} catch (DbException e) {
			e.printStackTrace();

		}

	}
}
