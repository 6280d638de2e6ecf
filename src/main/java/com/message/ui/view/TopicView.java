/*
 * Renders one community post inside a list or detail screen, and turns taps on it into navigation,
 * server requests and host callbacks. The host inflates it from XML, since only the AttributeSet
 * constructor builds the child views and registers the attention receiver. It then sets the flags
 * and callbacks and calls setCricleNotice, which stores the post and runs InitView to fill the
 * widgets. Praise, attention and delete requests go through RequestHelper; their success callbacks
 * update the shared cricleNotice and post to mHandler, which redraws the widgets and fires the
 * host callbacks. Attention changes are also broadcast so other registered TopicViews showing the
 * same author stay in step, and tapping a video post's cover downloads the file on a worker thread
 * that reports through MyHandler1.
 */
package com.message.ui.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.joysim.kmsg.data.KID;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.joysim.kmsgpublic.R;
import com.pelnodor.BaseApplication;
import com.pelnodor.ClassPathManager;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.util.LogUtils;
import com.message.ui.Chat;
import com.message.ui.PlayVideoActivity;
import com.message.ui.activity.CircleNoticeDetail;
import com.message.ui.activity.ImagePagerActivity;
import com.message.ui.activity.ReportActivity;
import com.message.ui.models.CricleNotice;
import com.message.ui.models.JsonStatus;
import com.message.ui.utils.ClipboardManagerUtil;
import com.message.ui.utils.ContactCacheUtil;
import com.message.ui.utils.DateUtils;
import com.message.ui.utils.FileUtil;
import com.message.ui.utils.ImageLoaderHelper;
import com.message.ui.utils.LoadDialog;
import com.message.ui.utils.MediaFileUtil;
import com.message.ui.utils.RequestHelper;
import com.message.ui.utils.UMengSahreUtil;
import com.message.ui.utils.VideoDownloader;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Acts as its own click listener for the header, body, source line and action bar. onClick tells
 * the sources apart by comparing references with the stored child views.
 */
public class TopicView extends LinearLayout implements View.OnClickListener{

	/**
	 * Menu flags that showMoreDialog reads each time the more menu opens. The report entry is
	 * added whatever these flags say.
	 */
	private boolean canDelete=false;
	private boolean canInvite=false;
	private boolean canCopy=false;
	/**
	 * Visibility flags that only InitView reads, so they must be set before setCricleNotice or be
	 * followed by another InitView call.
	 */
	private boolean showUserOperations = true;
	private boolean showFromLinearLayout = true;
	
	/**
	 * Six thumbnail slots bound in the constructor. A post with more entries still hands the full
	 * list to the pager, but only six entries get a slot.
	 */
	ImageView[] actImageArray = new ImageView[6];
	
	/**
	 * True on the detail screen: body taps do nothing, comment taps go to commentCallBack, and the
	 * title may wrap.
	 */
	boolean isCricleNoticeDetail=false;
	
	/**
	 * Created with the view, so it uses the constructing thread's looper. Request callbacks post
	 * what 1 (praise), 2 (attention) or 3 (deletion, with obj holding the post id). The switch
	 * then applies the already updated cricleNotice to the widgets.
	 */
	Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				// The count and icon are read from cricleNotice, which createCircleNoticePraise
				// changed before sending this message.
				praiseNumTextView.setText(cricleNotice.getPraisesum()+"");
				parseImageView.setBackgroundResource(cricleNotice.getFlagpraise()==1?R.drawable.parse_after:R.drawable.parse_before);
				if (praiseCallBack!=null)
					praiseCallBack.OnPraise(cricleNotice.getFlagpraise());
				break;
			case 2:
				attentionSheTextView.setText(cricleNotice.getFlagatten()==1?"已关注(":"关注TA(");
				attentionNumTextView.setText(cricleNotice.getVerattensum()+"");
				// The broadcast also reaches this view's own receiver, which writes the same
				// values back. Any other registered TopicView for the same author updates from it
				// too.
				SendAttentionUserReciver(cricleNotice.getOwnerid(), cricleNotice.getFlagatten(), cricleNotice.getVerattensum());
				break;
			case 3:
				// obj is the boxed id passed to obtainMessage, so toString followed by parseLong
				// recovers the long value.
				long noticeid = Long.parseLong(msg.obj.toString());
				if (deleteCallBack!=null)
					deleteCallBack.DeleteNotice(noticeid);
				break;

			default:
				break;
			}
		}
		
	};
	
	LinearLayout topicContentRelativeLayout;
	ImageView headImage;
	TextView nameTextView;
	TextView timeTextView;
	ImageView sexImageView;
	TextView attentionSheTextView;
	TextView attentionNumTextView;
	TextView titleTextView;
	
	TextView fromTypeTextView;
	TextView fromActTextView;

	TextView praiseNumTextView;
	TextView commentNumTextView;
	ImageView parseImageView;
	
	LinearLayout fromLinearLayout;

	LinearLayout userOperationsLinearLayout;
	LinearLayout sendMsgLinearLayout;
	LinearLayout attentionLinearLayout;
	LinearLayout praiseLinearLayout;
	LinearLayout commentLinearLayout;
	LinearLayout shareLinearLayout;
	LinearLayout moreLinearLayout;
	
	/**
	 * Used to inflate, start activities and register the receiver. Several click paths cast it to
	 * Activity, so those paths need an Activity context.
	 */
	Context mContext;
	
	/**
	 * Only stores the context; unlike the two-argument constructor, it inflates no layout, looks
	 * up no child views and registers no receiver.
	 */
	public TopicView(Context context) {
		super(context);
		mContext=context;
	}

	public TopicView(final Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext=context;
		LayoutInflater inflater = (LayoutInflater) context.
				getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating with this as the root attaches the layout's children to this LinearLayout,
		// which is what lets the findViewById calls below find them.
		inflater.inflate(R.layout.topic_view, this);
		
		topicContentRelativeLayout = (LinearLayout) findViewById(R.id.topicContentRelativeLayout);
		headImage = (ImageView) findViewById(R.id.headImage);
		nameTextView = (TextView) findViewById(R.id.nameTextView);
		timeTextView = (TextView) findViewById(R.id.timeTextView);
		sexImageView = (ImageView) findViewById(R.id.sexImageView);
		attentionSheTextView = (TextView) findViewById(R.id.attentionShe);
		attentionNumTextView = (TextView) findViewById(R.id.attentionNum);
		titleTextView = (TextView) findViewById(R.id.titleTextView);
		fromTypeTextView = (TextView) findViewById(R.id.fromTypeTextView);
		fromActTextView = (TextView) findViewById(R.id.fromActTextView);
		
		praiseNumTextView = (TextView) findViewById(R.id.praiseNumTextView);
		commentNumTextView = (TextView) findViewById(R.id.commentNumTextView);
		parseImageView = (ImageView) findViewById(R.id.parseImageView);

		fromLinearLayout = (LinearLayout) findViewById(R.id.fromLinearLayout);
		
		userOperationsLinearLayout = (LinearLayout) findViewById(R.id.userOperationsLinearLayout);
		
		sendMsgLinearLayout = (LinearLayout) findViewById(R.id.sendMsgLinearLayout);
		attentionLinearLayout = (LinearLayout) findViewById(R.id.attentionLinearLayout);
		praiseLinearLayout = (LinearLayout) findViewById(R.id.praiseLinearLayout);
		commentLinearLayout = (LinearLayout) findViewById(R.id.commentLinearLayout);
		shareLinearLayout = (LinearLayout) findViewById(R.id.shareLinearLayout);
		moreLinearLayout = (LinearLayout) findViewById(R.id.moreLinearLayout);
		
		headImage.setOnClickListener(this);
		topicContentRelativeLayout.setOnClickListener(this);
		fromActTextView.setOnClickListener(this);
		fromLinearLayout.setOnClickListener(this);
		sendMsgLinearLayout.setOnClickListener(this);
		attentionLinearLayout.setOnClickListener(this);
		praiseLinearLayout.setOnClickListener(this);
		commentLinearLayout.setOnClickListener(this);
		shareLinearLayout.setOnClickListener(this);
		moreLinearLayout.setOnClickListener(this);
		
		imageLinearLayout = (LinearLayout) findViewById(R.id.imageLinearLayout);
		
		actImageArray[0] = (ImageView) findViewById(R.id.actImage0);
		actImageArray[1] = (ImageView) findViewById(R.id.actImage1);
		actImageArray[2] = (ImageView) findViewById(R.id.actImage2);
		actImageArray[3] = (ImageView) findViewById(R.id.actImage3);
		actImageArray[4] = (ImageView) findViewById(R.id.actImage4);
		actImageArray[5] = (ImageView) findViewById(R.id.actImage5);
		
		progressLinearLayout = (LinearLayout) findViewById(R.id.progressLinearLayout);
		down_pb = (ProgressBar) findViewById(R.id.down_pb);
		cancelImage = (ImageView) findViewById(R.id.cancelImage);
		
		// Every slot starts hidden; InitView hides them again and shows only the slots a post
		// needs.
		for (int i = 0; i < actImageArray.length; i++) {
			actImageArray[i].setVisibility(View.GONE);
		}
		
		//注册广播
		myBroadcastReciver = new MyBroadcastReciver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("AttentionUserAction");
		// The receiver stays registered on mContext until unregisterReceiver runs, so the host
		// must call that for each view built with this constructor.
		mContext.registerReceiver(myBroadcastReciver, intentFilter);
	}
	
	/**
	 * 取消广播
	 */
	public void unregisterReceiver(){
		// Android throws IllegalArgumentException if the receiver is no longer registered, so call
		// this once per constructed view.
		mContext.unregisterReceiver(myBroadcastReciver);
	}
	
	/**
	 * 发送广播
	 * @param userId
	 * @param attention
	 * @param attentionNum
	 */
	private void SendAttentionUserReciver(long userId,int attention,int attentionNum){
		// The action and extra keys must match what MyBroadcastReciver reads; changing one here
		// means changing the receiver too.
		Intent intent = new Intent();
		intent.setAction("AttentionUserAction");
		intent.putExtra("userId", userId);
		intent.putExtra("attentionShe", attention);
		intent.putExtra("attentionNum", attentionNum);
		mContext.sendBroadcast(intent);
	}
	
	@Override
	public void onClick(View v) {
		// Image slots and the cancel button have their own listeners and never reach this method.
		if (v==headImage){
			if (cricleNotice!=null){
				Intent intent = new Intent(mContext,ClassPathManager.getInstance().getPersonalHomePageActivity());
				intent.putExtra("id", cricleNotice.getOwnerid());
				mContext.startActivity(intent);
				BaseApplication.getInstance().pushInActivity((Activity) mContext);
			}
			
		}else if (v==topicContentRelativeLayout){
			// Request code 300 lets the hosting activity receive the detail screen's result. On
			// the detail screen itself this tap is ignored.
			if (cricleNotice!=null && !isCricleNoticeDetail){
				Intent intent=new Intent(mContext, CircleNoticeDetail.class);
				intent.putExtra("Notice_Id", cricleNotice.getId());
				// The comment branch opens the same screen with click set to true; this branch
				// sends false.
				intent.putExtra("click", false);
				((Activity) mContext).startActivityForResult(intent, 300);
				BaseApplication.getInstance().pushInActivity((Activity) mContext);
			}
		}else if (v==fromLinearLayout){
			// Re-dispatching as a body click makes the source line open the detail screen under
			// the same conditions.
			topicContentRelativeLayout.performClick();
		}else if (v==fromActTextView){
			Intent intent = new Intent(mContext,ClassPathManager.getInstance().getBaseActDetailActivity());
			intent.putExtra("actid", cricleNotice.getCircleid());
			mContext.startActivity(intent);
			BaseApplication.getInstance().pushInActivity((Activity) mContext);
		}else if (v==sendMsgLinearLayout){
			// Messaging your own post's author is refused with a short toast instead of opening
			// the chat screen.
			if (BaseApplication.getUserId_2()!=cricleNotice.getOwnerid()){
				Intent intent=new Intent(mContext,Chat.class);
				intent.putExtra("userName",cricleNotice.getName());
				intent.putExtra("groupId",0);

				int appId = BaseApplication.getInstance().getAppId();
				long ownerid = cricleNotice.getOwnerid();
				// The chat target is passed as the string form of a KID built from the app id, the
				// author id and zero.
				intent.putExtra("kid",new KID(appId,ownerid,(short) 0).toString());
				
				mContext.startActivity(intent);
			}else{
				ToastHelper.makeTextShow(mContext, "不能给自己发消息", 0);
			}
		}else if (v==praiseLinearLayout){
			if (cricleNotice!=null)
				createCircleNoticePraise();
		}else if (v==attentionLinearLayout){
			if (cricleNotice!=null){
				if (BaseApplication.getUserId_2()!=cricleNotice.getOwnerid())
					attentionUser(cricleNotice.getOwnerid());
				else
					ToastHelper.makeTextShow(mContext, "不能关注自己", 0);	
			}
		}else if (v==commentLinearLayout){
			// Outside the detail screen a comment tap opens it with click true. On the detail
			// screen, circleNoticeComment hands the tap to commentCallBack.
			if (!isCricleNoticeDetail){
				Intent intent=new Intent(mContext, CircleNoticeDetail.class);
				intent.putExtra("Notice_Id", cricleNotice.getId());
				intent.putExtra("click", true);
				((Activity) mContext).startActivityForResult(intent, 300);
				BaseApplication.getInstance().pushInActivity((Activity) mContext);
			}else{
				circleNoticeComment();
			}
			
		}else if (v==shareLinearLayout){
			if (cricleNotice!=null){
				String noticImageUrl = null;
				// The first comma-separated content entry becomes the share image: content
				// "a.jpg,b.jpg" gives imageUrl "a.jpg". Empty content leaves it null.
				if (!TextUtils.isEmpty(cricleNotice.getContent())){
					String[] contentList = cricleNotice.getContent().split(",");
					noticImageUrl = contentList[0];
				}

				// 友盟分享
				JSONObject json = new JSONObject();
				json.put("type", "notice");
				json.put("id", cricleNotice.getId());
				json.put("name", cricleNotice.getExplain());
				json.put("imageUrl", noticImageUrl);
				// Type 3 posts are the ones InitView draws as video, so the share payload marks
				// them with isvideo true.
				if(cricleNotice.getType() == 3){
					json.put("isvideo", true);
				}else{
					json.put("isvideo", false);
				}
				
				UMengSahreUtil.getInstance(mContext).showDialog(json);
			}
		}else if (v==moreLinearLayout){
			showMoreDialog(cricleNotice.getId());
		}
	}
	
	/**
	 * Head images use the application's shared display options, while thumbnails use options with
	 * a small loading placeholder. The view is cast to ImageView without a check.
	 */
	public void setImageUrl(boolean isHeadImage,View view,String imageUrl){
		if (isHeadImage)
			ImageLoader.getInstance().displayImage(imageUrl, (ImageView) view,
					BaseApplication.getInstance().getDisplayImageOptions());
		else
			ImageLoader.getInstance().displayImage(imageUrl, (ImageView) view,
					ImageLoaderHelper.getDisplayImageOptions(R.drawable.image_small_loding));
	}
	
	CricleNotice cricleNotice;
	/**
	 * Setting a post always re-runs InitView, so a reused view is redrawn for the new post.
	 */
	public void setCricleNotice(CricleNotice cricleNotice) {
		this.cricleNotice = cricleNotice;
		
		InitView();
	}
	
	public void setCricleNoticeDetail(boolean isCricleNoticeDetail) {
		this.isCricleNoticeDetail = isCricleNoticeDetail;
	}
	
	private DeleteCallBack deleteCallBack;
	public void setDeleteCallBack(DeleteCallBack deleteCallBack) {
		this.deleteCallBack=deleteCallBack;
	}
	
	private PraiseCallBack praiseCallBack;
	public void setPraiseCallBack(PraiseCallBack praiseCallBack) {
		this.praiseCallBack=praiseCallBack;
	}
	
	private CommentCallBack commentCallBack;
	public void setCommentCallBack(CommentCallBack commentCallBack) {
		this.commentCallBack=commentCallBack;
	}
	
	/**
	 * 是否能删除
	 */
	public void setCanDelete(boolean canDelete) {
		this.canDelete = canDelete;
	}
	
	/**
	 * 是否能邀请
	 */
	public void setCanInvite(boolean canInvite) {
		this.canInvite = canInvite;
	}
	
	/**
	 * 是否能复制
	 */
	public void setCanCopy(boolean canCopy) {
		this.canCopy = canCopy;
	}
	
	public void setShowUserOperations(boolean showUserOperations) {
		this.showUserOperations = showUserOperations;
	}
	
	public void setShowFromLinearLayout(boolean showFromLinearLayout) {
		this.showFromLinearLayout = showFromLinearLayout;
	}
	
	/**
	 * These two setters change only the widgets, not cricleNotice. The next InitView or praise
	 * toggle still works from the stored values.
	 */
	public void setPraisesum(int praisesum){
		praiseNumTextView.setText(praisesum+"");
	}
	
	public void setPraiseBackgroundResource(int flagpraise){
		parseImageView.setBackgroundResource(flagpraise==1?R.drawable.parse_after:R.drawable.parse_before);
	}
	
	/**
	 * Needs cricleNotice set and the constructor's views bound. Each call rewrites the widgets
	 * from the post and hides all six slots before showing the ones needed, so a reused view keeps
	 * no images from the previous post.
	 */
	public void InitView() {
		
		// Message and follow buttons are hidden on the signed-in user's own posts, matching the
		// self checks in onClick.
		if (cricleNotice.getOwnerid()!=BaseApplication.getUserId_2()){
			sendMsgLinearLayout.setVisibility(View.VISIBLE);
			attentionLinearLayout.setVisibility(View.VISIBLE);
		}else{
			sendMsgLinearLayout.setVisibility(View.GONE);
			attentionLinearLayout.setVisibility(View.GONE);
		}
		
		setImageUrl(true, headImage, cricleNotice.getIcon());
		nameTextView.setText(cricleNotice.getName() );
		
		sexImageView.setVisibility(View.VISIBLE);
		// Sex 0 and 1 pick a badge. Any other value keeps the badge's space but hides it with
		// INVISIBLE.
		if (cricleNotice.getSex() == 0)
			sexImageView.setBackgroundResource(R.drawable.ic_gender_girl);
		else if (cricleNotice.getSex() == 1)
			sexImageView.setBackgroundResource(R.drawable.ic_gender_boy);
		else 
			sexImageView.setVisibility(View.INVISIBLE);

		timeTextView.setText(DateUtils.getDateTime(cricleNotice.getCreatetime() ));
		
		attentionSheTextView.setText( cricleNotice.getFlagatten()==1?"已关注(":"关注TA(");
		attentionNumTextView.setText( cricleNotice.getVerattensum()+"");
		
		if (showUserOperations)
			userOperationsLinearLayout.setVisibility(View.VISIBLE);
		else
			userOperationsLinearLayout.setVisibility(View.GONE);
		
		if (showFromLinearLayout)
			fromLinearLayout.setVisibility(View.VISIBLE);
		else
			fromLinearLayout.setVisibility(View.GONE);
		
		// Only statuses 0, 1 and 2 set the label text.
		if (cricleNotice.getStatus()==0)
			fromTypeTextView.setText("来自圈子:");
		else if (cricleNotice.getStatus()==1)
			fromTypeTextView.setText("来自活动:");
		else if (cricleNotice.getStatus()==2)
			fromTypeTextView.setText("来自联队:");
		
		fromActTextView.setText(cricleNotice.getInstname());
		
		// The title wraps only on the detail screen.
		if (isCricleNoticeDetail)
			titleTextView.setSingleLine(false);
		else
			titleTextView.setSingleLine(true);
		
		if (TextUtils.isEmpty(cricleNotice.getExplain())){
			titleTextView.setVisibility(View.GONE);
		}else{
			titleTextView.setVisibility(View.VISIBLE);
		}
		titleTextView.setText(cricleNotice.getExplain() );
		
		
		praiseNumTextView.setText(cricleNotice.getPraisesum()+"");
		commentNumTextView.setText(cricleNotice.getCommsum()+"");
		parseImageView.setBackgroundResource(cricleNotice.getFlagpraise()==1?R.drawable.parse_after:R.drawable.parse_before);
		
		String content = cricleNotice.getContent();
		// Entries are comma-separated image or video paths, and they feed both the video branch
		// and the image grid.
		final String[] contentList = content.split(",");
		final ArrayList<String> mImages = new ArrayList<String>();
		int i = 0;
		
		for (i = 0; i < actImageArray.length; i++) {
			actImageArray[i].setVisibility(View.GONE);
		}
		if (!TextUtils.isEmpty(content)) {
			imageLinearLayout.setVisibility(View.VISIBLE);
			// Type 3 is drawn as a video post and uses only the first slot.
			if(cricleNotice.getType() == 3){
				//如果存在视频文件，则需要显示视频封面
				String[] fileArray ={"drawable://"+R.drawable.video_bg,""};
				// fileArray starts as the built-in video background and an empty video path. The
				// loop overwrites them with the last image entry and the last video entry it
				// finds, so content "cover.jpg,clip.mp4" ends as cover.jpg and clip.mp4.
				for (i = 0; i < contentList.length; i++) {
					//jpg,png等格式的图片
					if(MediaFileUtil.isImageFileType(contentList[i])){
						fileArray[0] = contentList[i];
					}
					//avi等
					if(MediaFileUtil.isVideoFileType(contentList[i])){
						fileArray[1] = contentList[i];
					}
				}
				actImageArray[0].setVisibility(View.VISIBLE);
				// Tapping the cover downloads fileArray[1], the video path, through
				// OnFirstImageClick.
				actImageArray[0].setOnClickListener(new OnFirstImageClick(fileArray[1]));
				//获取视频预览图片
				if(fileArray[0].startsWith("drawable")){
					ImageLoader.getInstance().displayImage(fileArray[0],
							actImageArray[0],
							ImageLoaderHelper.getDisplayImageOptions(R.drawable.video_bg));
				}else{
					// The loaded cover becomes the background and video_bg is drawn as the image
					// over it, so the video marker stays on top of the cover.
					ImageLoader.getInstance().loadImage(fileArray[0],
							ImageLoaderHelper.getDisplayImageOptions(R.drawable.video_bg),
							new SimpleImageLoadingListener() {
								@Override
								public void onLoadingComplete(String imageUri,
										View view, Bitmap loadedImage) {
									actImageArray[0].setBackgroundDrawable(new BitmapDrawable(loadedImage));
									actImageArray[0].setImageResource(R.drawable.video_bg);
								}
							});
				}
			}else{
				// Each of the first six entries gets its own slot in actImageArray. All
				// slots share mImages and pass their own index to the pager.
				List<String> list = Arrays.asList(contentList);
				mImages.addAll(list);
				// The loop stops at the smaller of the entry count and six: with eight entries,
				// slots 0 to 5 show entries 0 to 5, while the pager still receives all eight.
				for (i = 0; i < contentList.length && i < actImageArray.length; i++) {
					// Copied into a final local so that each listener keeps its own index rather
					// than the loop variable.
					final int position = i;
					actImageArray[i].setVisibility(View.VISIBLE);
					setImageUrl(false, actImageArray[i], contentList[i]);
					actImageArray[i].setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(mContext,ImagePagerActivity.class);
							intent.putStringArrayListExtra("friendinfo_listImage", mImages);
							intent.putExtra("friendinfo_listImage_Position", position);
							mContext.startActivity(intent);
						}
					});
				}
			}
		}else{
			imageLinearLayout.setVisibility(View.GONE);
		}
	}
	
	private MorePopWindow morePopWindow;
	
	/**
	 * 关注状态变化的广播接收者
	 */
	MyBroadcastReciver myBroadcastReciver;
	/**
	 * Missing extras read as 0. The try block also catches the NullPointerException raised when a
	 * broadcast arrives before setCricleNotice.
	 */
	private class MyBroadcastReciver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			boolean equals = intent.getAction().equals("AttentionUserAction");
			try {
				if (equals){
					long userId = intent.getLongExtra("userId", 0);
					int attentionShe = intent.getIntExtra("attentionShe", 0);
					int attentionNum = intent.getIntExtra("attentionNum", 0);
					
					// Only a view showing that author's post changes. The notice itself is updated
					// too, so the next attentionUser toggle starts from the broadcast state.
					if (userId==cricleNotice.getOwnerid()){
						cricleNotice.setFlagatten(attentionShe);
						cricleNotice.setVerattensum(attentionNum);
						attentionSheTextView.setText( attentionShe==1?"已关注(":"关注TA(");
						attentionNumTextView.setText( attentionNum+"");
					}
					
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 社区帖子的更多功能弹窗
	 * @param noticeid 帖子id
	 */
	private void showMoreDialog(final long noticeid){
		// Items are added in the order copy, invite, delete, report, skipping those whose flags
		// are false. The listener matches the item text rather than its index, so changing the
		// order breaks nothing.
		ArrayList<String> list = new ArrayList<String>();
		if(canCopy){
			list.add("复制");
		}
		if(canInvite){
			list.add("邀人参加");
		}
		if(canDelete){
			list.add("删除");
		}
		
		list.add("举报");
		String[] items = list.toArray(new String[list.size()]);
    	Dialog.showListDialog(mContext, mContext.getString(R.string.dialog_tips),items,
        		new Dialog.DialogItemClickListener() {				
    			@Override
    			public void confirm(String result, int which) {					
    				// These text comparisons are tied to the labels added above, so renaming a
    				// label means renaming it here as well.
    				if(result.equalsIgnoreCase("复制")){
    					ClipboardManagerUtil.setClipBoard(mContext, cricleNotice.getExplain());
    		        }else if(result.equalsIgnoreCase("删除")){
    		        	// Uses the noticeid argument, while the report branch reads the id from
    		        	// cricleNotice. onClick passes cricleNotice's id, so the two agree.
    		        	delCircleNotice(noticeid);  		        	
    		        }else if(result.equalsIgnoreCase("举报")){
    		        	Intent intent = new Intent(mContext,ReportActivity.class);
    					intent.putExtra("type", 1);
    					intent.putExtra("noticeid", cricleNotice.getId());
    					mContext.startActivity(intent);
    					BaseApplication.getInstance().pushInActivity((Activity) mContext);
    		        }else if(result.equalsIgnoreCase("邀人参加")){
    		        	
    		        }
    			}			
    			@Override
    			public void cancel() {
    				
    			}
    		});
	}
	
	/**
	 * 删除社区帖子
	 * @param noticeid 帖子id
	 */
	private void delCircleNotice(final long noticeid) {
		// The loading dialog is dismissed in onCancelled, onFailure and onSuccess, so each way the
		// request ends closes it.
		LoadDialog.showDialog(mContext, "正在删除...");
		RequestHelper.getInstance().delCircleNotice(BaseApplication.getUserId_2(), BaseApplication
				.getInstance().getSessionKey(), noticeid, new RequestCallBack<String>() {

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
				LogUtils.i("ExceptionCode : " + error.getExceptionCode() + "; msg : "
						+ msg);
				LoadDialog.dismissDialog();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseinfo) {
				LogUtils.i("attention : " + responseinfo.result);
				if (responseinfo != null && !TextUtils.isEmpty(responseinfo.result)) {
					JsonStatus jsonStatus = JSON.parseObject(responseinfo.result,
							JsonStatus.class);
					// Status "1" is success, and message 3 carries the id to deleteCallBack on the
					// handler's thread. The server's message is shown either way.
					if (jsonStatus.getStatus().equals("1")) {
						mHandler.obtainMessage(3,noticeid).sendToTarget();
						ToastHelper.makeTextShow(mContext, jsonStatus.getMessage(), 0);
					}else{
						ToastHelper.makeTextShow(mContext, jsonStatus.getMessage(), 0);
					}
				}
				LoadDialog.dismissDialog();
			}
		});
	}
	
	/**
	 * 关注用户
	 * @param userId
	 */
	private void attentionUser(long userId){
		// Requests the opposite of the current follow flag: flag 0 gives 1 (follow) and flag 1
		// gives 0 (unfollow).
		final int isattention = 1 - cricleNotice.getFlagatten();
		if (isattention == 1) {
			LoadDialog.showDialog(mContext, "正在关注...");
		} else {
			LoadDialog.showDialog(mContext, "正在取消关注...");
		}
		RequestHelper.getInstance().attention(BaseApplication.getUserId_2(), BaseApplication
				.getInstance().getSessionKey(), userId, isattention,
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
						LogUtils.i("ExceptionCode : " + error.getExceptionCode() + "; msg : "
								+ msg);
						LoadDialog.dismissDialog();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseinfo) {
						LogUtils.i("attention : " + responseinfo.result);
						if (responseinfo != null && !TextUtils.isEmpty(responseinfo.result)) {
							JsonStatus jsonStatus = JSON.parseObject(responseinfo.result,
									JsonStatus.class);
							// The notice changes only after the server confirms. For example, flag
							// 0 with count 5 becomes flag 1 with count 6, and unfollowing from 6
							// gives 5. Message 2 then redraws the labels and broadcasts the
							// change.
							if (jsonStatus.getStatus().equals("1")) {
								cricleNotice.setFlagatten(isattention);
								cricleNotice.setVerattensum(isattention==1?cricleNotice.getVerattensum()+1:cricleNotice.getVerattensum()-1);
								mHandler.sendEmptyMessage(2);
								ToastHelper.makeTextShow(mContext, jsonStatus.getMessage(), 0);
								//更新朋友关注
								ContactCacheUtil.UpdateFriendAtten(cricleNotice.getOwnerid(), cricleNotice.getFlagatten());
							}else{
								ToastHelper.makeTextShow(mContext, jsonStatus.getMessage(), 0);
							}
						}
						LoadDialog.dismissDialog();
					}
				});
	}
	
	/**
	 * 点赞
	 */
	public void createCircleNoticePraise() {
		final long noticeid=cricleNotice.getId();
		// Same toggle as attentionUser: the request asks for the opposite of the current praise
		// flag.
		final int flagpraise = 1 - cricleNotice.getFlagpraise();
		if (flagpraise == 1) {
			LoadDialog.showDialog(mContext, "正在点赞...");
		} else {
			LoadDialog.showDialog(mContext, "正在取消点赞...");
		}
		RequestHelper.getInstance().createCircleNoticePraise(BaseApplication.getUserId_2(), BaseApplication
				.getInstance().getSessionKey(), noticeid, flagpraise,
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
						LogUtils.i("ExceptionCode : " + error.getExceptionCode() + "; msg : "
								+ msg);
						LoadDialog.dismissDialog();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseinfo) {
						LogUtils.i("attention : " + responseinfo.result);
						if (responseinfo != null && !TextUtils.isEmpty(responseinfo.result)) {
							JsonStatus jsonStatus = JSON.parseObject(responseinfo.result,
									JsonStatus.class);
							if (jsonStatus.getStatus().equals("1")) {
								// On success the flag becomes the requested one and the count
								// moves by one, so an unpraised post with 3 praises becomes
								// praised with 4. Message 1 then redraws and notifies
								// praiseCallBack.
								cricleNotice.setFlagpraise(flagpraise);
								cricleNotice.setPraisesum(flagpraise==1?cricleNotice.getPraisesum()+1:cricleNotice.getPraisesum()-1);
								mHandler.sendEmptyMessage(1);
								ToastHelper.makeTextShow(mContext, jsonStatus.getMessage(), 0);
							}else{
								ToastHelper.makeTextShow(mContext, jsonStatus.getMessage(), 0);
							}
						}
						LoadDialog.dismissDialog();
					}
				});
	}
	
	/**
	 * 评论
	 */
	public void circleNoticeComment() {
		// Only fires the host callback; the view sends no comment request itself.
		if (commentCallBack!=null)
			commentCallBack.comment();
	}
	
	/**
	 * Receives the id of a post the server confirmed as deleted, delivered through mHandler.
	 */
	public interface DeleteCallBack{
		public void DeleteNotice(long noticeId);
	}
	
	/**
	 * Receives the new praise flag: 1 after praising, 0 after withdrawing.
	 */
	public interface PraiseCallBack{
		public void OnPraise(int praiseFlag);
	}
	
	public interface CommentCallBack{
		public void comment();
	}
	/**
	 * Download progress views; OnFirstImageClick looks them up again on each tap and hands them to
	 * MyHandler1.
	 */
	LinearLayout imageLinearLayout;
	LinearLayout progressLinearLayout;
	ProgressBar down_pb;
	ImageView cancelImage;
	
	/**
	 * Holds one video path per InitView call; every tap starts a new download of that path.
	 */
	class OnFirstImageClick implements OnClickListener{
		
		private String url;
		
		public OnFirstImageClick(final String url){
			this.url = url;
		}
		

		@Override
		public void onClick(View v) {
			
			progressLinearLayout = (LinearLayout) TopicView.this.findViewById(R.id.progressLinearLayout);
			down_pb = (ProgressBar) TopicView.this.findViewById(R.id.down_pb);
			cancelImage = (ImageView) TopicView.this.findViewById(R.id.cancelImage);
			
			FileUtil fileUtil2 = new FileUtil();
			// The file goes into the video directory under the last "-"-separated part of the URL,
			// with .mp4 added when it is missing. So "x-y-abc" is saved as abc.mp4, and
			// "x-y-abc.mp4" keeps its name.
			String fileName = fileUtil2.GetVideoPath() + "/";
			String[] urls = url.split("-");
			String name = urls[urls.length - 1];
			if (name.indexOf(".mp4") < 0)
				name += ".mp4";
			// Created here on the UI thread, so it runs on the main looper and can touch the
			// progress views while the downloader works on the worker thread.
			final MyHandler1 myHandler1 = new MyHandler1(down_pb, fileName + name,progressLinearLayout);
			final VideoDownloader videoDownloader = new VideoDownloader(
					mContext, url, fileName, name, myHandler1);
			Thread th = new Thread(new Runnable() {

				@Override
				public void run() {
					// Looper.prepare gives the worker thread a message queue, and loop keeps
					// serving it after downFile returns.
					Looper.prepare();
					videoDownloader.downFile();
					
					Looper.loop();
				}

			});
			th.start();
			// The cancel button is rebound on every tap, so it stops the most recent download.
			// Message 4 then resets the bar and hides the progress row after 200 ms.
			cancelImage.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (videoDownloader != null) {
						videoDownloader.CancelRequest();
						Message msg1 = myHandler1.obtainMessage();
						msg1.what = 4;
						myHandler1.sendMessageDelayed(msg1, 200);

					}
				}
			});
		}
		
		
	}
	
	/**
	 * Treats what as: 1 progress (bundle key index), 2 show the row, 3 finished, 4 reset, 5 file
	 * missing on the server. Cases 1, 2 and 5 repost their work as a Runnable on this same looper,
	 * so it runs after the current message.
	 */
	class MyHandler1 extends Handler {
		ProgressBar progressBar;
		String fileName;
		LinearLayout linearLayout;

		public MyHandler1(ProgressBar progressBar, String fileName,LinearLayout linearLayout) {
			this.progressBar = progressBar;
			this.fileName = fileName;
			this.linearLayout = linearLayout;
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				Bundle bundle = msg.getData();
				if (bundle != null) {
					final int index = bundle.getInt("index", 0);
					// An index of 0, or a missing key, does nothing; the row appears once a
					// nonzero progress value arrives.
					if (index != 0) {
						Handler handler = new Handler();
						handler.post(new Runnable() {

							@Override
							public void run() {
								if(linearLayout.getVisibility() == View.GONE){
									linearLayout.setVisibility(View.VISIBLE);
								}
								progressBar.setProgress(index);
								LogUtils.i("handleMessage-case 1-index="+index+",progressBar.hashCode()="+progressBar.hashCode());
							}
						});
					}
				}
				break;
			case 2:
				Handler handler1 = new Handler();
				handler1.post(new Runnable() {
					@Override
					public void run() {
						
						linearLayout.setVisibility(View.VISIBLE);
						LogUtils.i("handleMessage-case 2,progressBar.hashCode()="+progressBar.hashCode());
					}
				});
				break;
			case 3:
				// Hiding is delayed 200 ms, the same delay the cancel button uses, while the
				// player starts at once with the saved file path.
				Message msg1 = obtainMessage();
				msg1.what = 4;
				sendMessageDelayed(msg1, 200);
				Intent intent = new Intent(mContext, PlayVideoActivity.class);
				intent.putExtra("path", fileName);
				mContext.startActivity(intent);
				break;
			case 4:
				progressBar.setProgress(0);
				linearLayout.setVisibility(View.GONE);
				break;
			case 5:
				Handler handler1212 = new Handler();
				handler1212.post(new Runnable() {
					@Override
					public void run() {
						linearLayout.setVisibility(View.GONE);
						Toast.makeText(mContext, "服务器文件不存在", 0).show();
					}
				});
				break;
			default:
				break;
			}
		}
	}	
}
