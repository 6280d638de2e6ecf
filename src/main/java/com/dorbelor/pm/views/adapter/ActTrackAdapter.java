/*
 * Feeds an expandable list whose group 0 is a profile header and whose later groups are year
 * labels, each holding activity or vote entries. The host supplies data through updateActData and
 * setVisibility, and then reads the tapped positions back through getGroupPos and getChildPos. The
 * header view is cached in the view field. init fills that header, and the update methods later
 * patch the same cached instance in place. Follow and unfollow requests go through atten, which
 * reports success to the RefreshDataListener and updates the contact cache.
 */
package com.dorbelor.pm.views.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.joysim.kmsg.data.KID;

import com.alibaba.fastjson.JSON;
import com.pelnodor.BaseApplication;
import com.pelnodor.hotbar.R;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.util.LogUtils;
import com.message.ui.Chat;
import com.message.ui.activity.ImagePagerActivity;
import com.message.ui.activity.UserInfoDetailsActivity;
import com.message.ui.activity.VoteDetailActivity;
import com.message.ui.models.ActSimpleInfo;
import com.message.ui.models.JsonStatus;
import com.message.ui.models.NewUserSimpleInfo;
import com.message.ui.utils.CommomUtils;
import com.message.ui.utils.ContactCacheUtil;
import com.message.ui.utils.DateUtils;
import com.message.ui.utils.ImageLoaderHelper;
import com.message.ui.utils.LoadDialog;
import com.message.ui.utils.RequestHelper;
import com.message.ui.view.CircleImageView;
import com.message.ui.view.ToastHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.dorbelor.pm.activity.ActDetailActivity;
import com.dorbelor.pm.activity.ActTrackActivity;
import com.dorbelor.pm.model.ActYearLabel;
import com.dorbelor.pm.views.MyFansActivity;
import com.dorbelor.pm.views.RefreshDataListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Group positions double as list indices, so the year label for group N is
 * myActYearLabelList.get(N), and the entry at index 0 is never read when drawing.
 */
public class ActTrackAdapter extends BaseExpandableListAdapter {

	/**
	 * Created once in the constructor from the given context and used to inflate every group and
	 * child row.
	 */
	private LayoutInflater inflater = null;
	
	/**
	 * First header view built by getGroupView. Every later group-0 call returns this same
	 * instance, and the update methods look up their widgets inside it, so they do nothing or fail
	 * until group 0 has been drawn once.
	 */
	private View view;
	/**
	 * Built lazily by getDisplayImageOptions and then reused.
	 */
	private DisplayImageOptions options;
	
	/**
	 * activity is the target for the header screens, dialogs and toasts. Row clicks instead cast
	 * context to Activity, so context must also be an Activity.
	 */
	private Activity activity;
	private Context context;
	
	private List<ActYearLabel> myActYearLabelList;
	
	private NewUserSimpleInfo userInfo;
	
	private RefreshDataListener listener;
	
	/**
	 * Mode flag read only by init: when it is 1, the chat and follow buttons and the fan and
	 * following counters are hidden.
	 */
	private int from = 0;
	
	/**
	 * Passed as the "id" extra to MyFansActivity when the fan or following counter is tapped.
	 */
	private long id;
	
	/**
	 * When true, getGroupView fills the header itself, the background and signature become
	 * editable, and the chat and follow buttons are hidden.
	 */
	private boolean isMyHomePage;
	
	public ActTrackAdapter(Activity activity, Context context, NewUserSimpleInfo userInfo, long id, boolean isMyHomePage) {
		this.activity = activity;
		this.context = context;
		this.userInfo = userInfo;
		this.id = id;
		this.isMyHomePage = isMyHomePage;
		
		inflater = LayoutInflater.from(context);
	}

	/**
	 * Only stores the mode. A header that has already been bound keeps its old state until init
	 * runs again, for example through updateUserInfo.
	 */
	public void setVisibility(int from) {
		this.from = from;
	}
	
	/**
	 * Keeps the caller's list by reference and does not notify the list view, so the caller must
	 * call notifyDataSetChanged afterwards.
	 */
	public void updateActData(List<ActYearLabel> myActYearLabelList) {
		this.myActYearLabelList = myActYearLabelList; 
	}
	
	/**
	 * Unchecked lookup: an out-of-range position or a null label throws.
	 */
	public ActSimpleInfo getActChildItem(int groupPosition, int childPosition) {
		return myActYearLabelList.get(groupPosition).getActInfoList().get(childPosition);
	}
	
	public void setListener(RefreshDataListener listener) {
		this.listener = listener;
	}
	
	@Override
	public int getGroupCount() {
		// Includes index 0, so a list of three labels gives three groups: the header plus two year
		// groups.
		return (myActYearLabelList != null && myActYearLabelList.size() > 0) ? myActYearLabelList.size() : 0;
	}

	/**
	 * Each guard returns 0 instead of throwing, covering a missing list, an out-of-range group, a
	 * null label and a null entry list.
	 */
	@Override
	public int getChildrenCount(int groupPosition) {
		if(myActYearLabelList != null) {
			if (groupPosition >= myActYearLabelList.size()) {
				return 0;
			}

			if (myActYearLabelList.get(groupPosition) == null)
				return 0;
			if (myActYearLabelList.get(groupPosition).getActInfoList() == null)
				return 0;
			return myActYearLabelList.get(groupPosition).getActInfoList().size();
		} else {
			return 0;
		}
	}

	@Override
	public Object getGroup(int groupPosition) {
		// Returns null for group 0 and whenever there is no list. It does not check the upper
		// bound.
		return (myActYearLabelList != null && groupPosition > 0) ?  myActYearLabelList.get(groupPosition) : null;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Null for group 0, for a missing label, and for an absent or empty entry list.
		// childPosition itself is not range-checked.
		if(myActYearLabelList != null && groupPosition > 0 && myActYearLabelList.get(groupPosition) != null
				&& myActYearLabelList.get(groupPosition).getActInfoList() != null 
				&& myActYearLabelList.get(groupPosition).getActInfoList().size()>0)
		return myActYearLabelList.get(groupPosition).getActInfoList().get(childPosition);
		else
		return null;
	}

	/**
	 * Ids are plain positions, so they change whenever the list order changes, even though
	 * hasStableIds reports true.
	 */
	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}
	
	/**
	 * convertView is ignored: every call inflates a new view.
	 */
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		View v;
		// Header branch. A fresh header is inflated and, on the user's own page, bound by init,
		// but only the first one is stored in view and returned.
		if (groupPosition == 0) {
			v = inflater.inflate(R.layout.embedded_userinfo, null);

			if (isMyHomePage) {
				init(v);
			}
			
			if(view == null) {
				view = v;
			}
			v = view;

		} else {
			// Year row. The arrow view is looked up, but nothing here changes it.
			v = inflater.inflate(R.layout.year_label_item, null);
			GroupViewHolder holder = new GroupViewHolder();
			holder.year = (TextView) v.findViewById(R.id.year);
			holder.arror = (ImageView) v.findViewById(R.id.arrow);

			ActYearLabel yearLabel = myActYearLabelList.get(groupPosition);

			// A null label makes this method return a null view.
			if (yearLabel == null) {
				v = null;
			} else {
				holder.year.setText(yearLabel.getYear());
			}
		}

		return v;
	}
	
	/**
	 * Builds or recycles one entry row and binds it, including its click handler, date, like
	 * state, counters, picture and status.
	 */
	@Override
	public View getChildView(final int groupPosition, final int childPosition, 
			boolean isLastChild, View convertView, ViewGroup parent) {
		// Read without guards, so a null label or entry list throws here. A null entry makes the
		// method return null.
		final ActSimpleInfo itemData = myActYearLabelList.get(groupPosition).getActInfoList().get(childPosition);
		if (itemData == null) {
			return null;
		}
		
		ChildViewHolder holder ;
        // Standard holder pattern: the child views are looked up once per inflated row, stored in
        // the tag, and reused when the list hands the row back.
        if (convertView == null) {
        	
			convertView = inflater.inflate(R.layout.act_info_item, null);
			
			holder = new ChildViewHolder();
            holder.date = (TextView) convertView.findViewById(R.id.act_launch_date);
            holder.llBriefActDetail = (LinearLayout) convertView.findViewById(R.id.ll_brief_act_detail);
            holder.activityPic = (ImageView) convertView.findViewById(R.id.act_pic);
            holder.activityTitle = (TextView) convertView.findViewById(R.id.act_title);
            holder.captain = (TextView) convertView.findViewById(R.id.captain);
            
            holder.praise = (ImageView) convertView.findViewById(R.id.praise);
            holder.praiseNumLeft = (TextView) convertView.findViewById(R.id.praise_left_parentheses);
            holder.praiseNum = (TextView) convertView.findViewById(R.id.praise_num);
            holder.praiseNumRight = (TextView) convertView.findViewById(R.id.praise_right_parentheses);
            
            holder.llPost = (LinearLayout) convertView.findViewById(R.id.ll_post);
            holder.post = (ImageView) convertView.findViewById(R.id.post);
            holder.postNum = (TextView) convertView.findViewById(R.id.post_num);
            
            holder.llComment = (LinearLayout) convertView.findViewById(R.id.ll_comment);
            holder.comment = (ImageView) convertView.findViewById(R.id.comment);
            holder.commentNum = (TextView) convertView.findViewById(R.id.comment_num);
            
            holder.activityStatus = (TextView) convertView.findViewById(R.id.act_status);
            holder.time = (TextView) convertView.findViewById(R.id.act_launch_time);
            
            convertView.setTag(holder);

        } else {
            holder = (ChildViewHolder) convertView.getTag();
        }
        
        // The listener is replaced on every bind so that it captures the current entry and
        // positions, not those of whatever the recycled row last showed.
        holder.llBriefActDetail.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Static flags on ActTrackActivity, set before leaving the screen so that screen
				// can tell on return that a row was opened.
				ActTrackActivity.isItemData = true;
				ActTrackActivity.fromActTrack = true;
				
				// Recorded for the host to read through getGroupPos and getChildPos, e.g. to
				// refresh just that entry after returning.
				ActTrackAdapter.this.childPos = childPosition;
				ActTrackAdapter.this.groupPos = groupPosition;
				
				// Type 1 opens the activity detail screen with from=2 and actid. Type 2 opens the
				// vote detail screen with Vote_Id. Any other type starts nothing but is still
				// pushed below.
				if(itemData.getType() == 1) {
					Intent intent = new Intent(context, ActDetailActivity.class);
					intent.putExtra("from", 2);
					
					intent.putExtra("actid", itemData.getId());
					((Activity)context).startActivity(intent);
				} else if(itemData.getType() == 2) {
					Intent intent = new Intent(context, VoteDetailActivity.class);
					intent.putExtra("Vote_Id", itemData.getId());
					((Activity)context).startActivity(intent);
				}
				
				// Registers the current screen with the application's activity stack after
				// navigating.
				BaseApplication.getInstance().pushInActivity((Activity)context);
			}
		});
        
        // Appending "" turns a null value into the text "null" rather than throwing.
        holder.activityTitle.setText(itemData.getActname() + "");
        holder.captain.setText(itemData.getUsername() + "");
        holder.praiseNum.setText(itemData.getPraisesum() + "");
        
        // A flag of 1 draws the liked icon and colours. Every other value, including 0, draws the
        // unliked state, and all four views are set in both cases so a recycled row never keeps
        // the old look.
        if(itemData.getFlagpraise() == 1) {  //点赞 
        	holder.praise.setImageResource(R.drawable.parse_after);
        	holder.praiseNumLeft.setTextColor(context.getResources().getColor(R.color.praise_after));
        	holder.praiseNum.setTextColor(context.getResources().getColor(R.color.praise_after));
        	holder.praiseNumRight.setTextColor(context.getResources().getColor(R.color.praise_after));
        } else {
        	holder.praise.setImageResource(R.drawable.parse_before);
        	holder.praiseNumLeft.setTextColor(context.getResources().getColor(R.color.praise_before));
        	holder.praiseNum.setTextColor(context.getResources().getColor(R.color.praise_before));
        	holder.praiseNumRight.setTextColor(context.getResources().getColor(R.color.praise_before));
        }
        
        // Both types show the same getNoticecommentcount value, once in the post counter and once
        // in the comment counter. Other types leave the visibility the recycled row had.
        if(itemData.getType() == 1) {  //活动
        	holder.llPost.setVisibility(View.VISIBLE);
        	holder.llComment.setVisibility(View.GONE);
        	holder.postNum.setText(itemData.getNoticecommentcount() + "");
        } else if(itemData.getType() == 2) {  //投票  	                	
        	holder.llPost.setVisibility(View.GONE);
        	holder.llComment.setVisibility(View.VISIBLE);
        	holder.commentNum.setText(itemData.getNoticecommentcount() + "");
        	
        	holder.comment.setImageResource(R.drawable.comment_normal);
        }

        // Vote placeholder set first. For type 1 it is cleared just below, so only non-type-1 rows
        // keep it.
        holder.activityPic.setImageResource(R.drawable.ic_default_vote);
        
        if(itemData.getType() == 1) {
        	holder.activityPic.setImageDrawable(null);
        	
        	String  imgURL =  itemData.getActpic();
	    	
	    	// With no picture URL, the default image for the activity's acttype is shown.
	    	if( TextUtils .isEmpty(imgURL) ){
	        	holder.activityPic.setImageResource( CommomUtils.getActivityDefaultImageResource( itemData.getActtype() ) );
			}else{
				// The field may hold several comma-separated URLs, and only the first is loaded.
				// For "a.jpg,b.jpg" that is "a.jpg".
				String actPic = itemData.getActpic().split(",")[0];
				final  int defaultImageId = CommomUtils.getActivityDefaultImageResource( itemData.getActtype() ) ; 
			  	ImageLoader.getInstance().displayImage( actPic, holder.activityPic, ImageLoaderHelper.getDisplayImageOptions(defaultImageId), 
			  			new SimpleImageLoadingListener(){
							// The loaded bitmap is moved into the background and the foreground
							// image is cleared, so it is drawn with background scaling rather than
							// the ImageView's scaleType.
							@Override
							public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
								BitmapDrawable  mBitmapDrawable = new BitmapDrawable( loadedImage );
								((ImageView)view).setBackgroundDrawable( mBitmapDrawable );
								((ImageView)view).setImageBitmap(null);
							}
							
							// On failure, the acttype default is shown as the background instead.
							@Override
							public void onLoadingFailed(String url, View view, FailReason arg2) {
								((ImageView)view).setBackgroundResource( defaultImageId );
							}
			  	});
			}
        }
        
		// Null or empty creation times leave the date and time views as the recycled row had them.
		String time = itemData.getCreatetime();
		if (time != null && !time.equals("")) {
			String ret = DateUtils.setTime(time);
			// Expects "date time" separated by a space. A value shaped like yyyy-MM-dd HH:mm:ss
			// gives date "MM.dd" (the year and the first dash are dropped by substring(5), and the
			// remaining dashes become dots) and day "HH:mm".
			String[] tempStr = time.split(" ");
			String date = tempStr[0].substring(5).replace('-', '.');
			holder.date.setText(date);

			String day = tempStr[1].substring(0, 5);

			// The label from DateUtils.setTime picks the text: "today" shows the clock time, "one
			// week ago" shows the month.day date, and any other label, including "yesterday", is
			// shown as is.
			if (ret.equals("今天")) {
				holder.time.setText(day);
			} else if (ret.equals("昨天")) {
				holder.time.setText(ret);
			} else if (ret.equals("一周前")) {
				holder.time.setText(date);
			} else {
				holder.time.setText(ret);
			}
		}
        
        
        // Status 0, 1 and 2 each set their own text and colour. Other values set nothing.
        if (itemData.getActstatus() == 0) {
        	holder.activityStatus.setText("未开始");
        	holder.activityStatus.setTextColor(context.getResources().getColor(R.color.act_status_no_start));
        } else if (itemData.getActstatus() == 1) {
        	holder.activityStatus.setText("进行中");
        	holder.activityStatus.setTextColor(context.getResources().getColor(R.color.act_status_on_going));
        } else if (itemData.getActstatus() == 2) {
        	holder.activityStatus.setText("已结束");
        	holder.activityStatus.setTextColor(context.getResources().getColor(R.color.act_status_has_end));
        }
		return convertView;
	}
	

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
    
	/**
	 * Holds the views of a year row.
	 */
	private class GroupViewHolder {
		public TextView year;
		public ImageView arror;
	}
	
	
	/**
	 * Cached child views of an entry row, filled once per inflation in getChildView.
	 */
	private class ChildViewHolder {
		private TextView date;
		public LinearLayout llEmpty;
		private LinearLayout llBriefActDetail;
		public TextView activityTitle;
		public TextView captain;
		
		public TextView praiseNumLeft;
		public TextView praiseNum;
		public TextView praiseNumRight;
		public ImageView activityPic;
		public ImageView praise;
		
		public LinearLayout llPost;
		public ImageView post;
		public TextView postNum;
		
		public LinearLayout llComment;
		public ImageView comment;
		public TextView commentNum;
		
		public TextView activityStatus;
		public TextView time;
	}
	
	/**
	 * Builds the options once on first call: placeholder for loading, empty and failed images,
	 * with memory and disk caching and EXIF orientation applied.
	 */
	public DisplayImageOptions getDisplayImageOptions() {
		if(options == null) {
			options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.ic_empty)
			.showImageForEmptyUri(R.drawable.ic_empty)
			.showImageOnFail(R.drawable.ic_empty)
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.considerExifParams(true)
			.build();
		}
		
		return options ;
	}
	
	/**
	 * Positions of the most recently tapped entry row, written by the row click listener.
	 */
	private int childPos;
	private int groupPos;

	/**
	 * Binds every widget of the profile header from userInfo, isMyHomePage and from. It is safe to
	 * call again on the same view, because each call reassigns text, visibility and listeners.
	 */
	private void init(View convertView) {
		
		ImageView myCenterBg = (ImageView) convertView.findViewById(R.id.userinfo_mycenter_bg);
		
		CircleImageView headIcon = (CircleImageView) convertView.findViewById(R.id.head_icon);
		
		Button sendMsg = (Button) convertView.findViewById(R.id.send_msg);
		
		Button withFocusOn = (Button) convertView.findViewById(R.id.with_focus_on);
		
		TextView signature = (TextView) convertView.findViewById(R.id.signature);
		LinearLayout llSignature = (LinearLayout) convertView.findViewById(R.id.ll_signature);
		
		ImageView editSignatureTip = (ImageView) convertView.findViewById(R.id.edit_signature_arrow);
		ImageView gender = (ImageView) convertView.findViewById(R.id.gender);
		
		TextView name = (TextView) convertView.findViewById(R.id.name);
		
		LinearLayout llFans = (LinearLayout) convertView.findViewById(R.id.ll_fans);
		TextView fansNum = (TextView) convertView.findViewById(R.id.fans_num);
		
		LinearLayout llFoucsOn = (LinearLayout) convertView.findViewById(R.id.ll_atten);
		TextView attenNum = (TextView) convertView.findViewById(R.id.atten_num);
		
		TextView tvActivity = ((TextView) convertView.findViewById(R.id.activity));
	
		// A null or empty icon falls back to a built-in drawable URI so that the loader still
		// shows something.
		String imgURL = userInfo.getIcon();
		
	  	if(!TextUtils.isEmpty(imgURL)){
	  		 ImageLoader.getInstance().displayImage(imgURL, headIcon, BaseApplication.getInstance().getDisplayImageOptions());
	  	}else{
	  		 imgURL = "drawable://2130838010";
	  		 ImageLoader.getInstance().displayImage(imgURL, headIcon, BaseApplication.getInstance().getDisplayImageOptions());
	  	}
	  	// Final copy so the click listener can capture whichever URL was chosen.
	  	final String imageURL = imgURL;
	  	
		headIcon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				//头像点击放大
				Intent imageIntent = new Intent(activity, ImagePagerActivity.class);
				Bundle imageBundle = new Bundle();
				// Single-image list handed to the image pager under "friendinfo_listImage".
				ArrayList list = new ArrayList();
				list.add(imageURL);

				imageBundle.putParcelableArrayList("friendinfo_listImage", list);
				imageIntent.putExtras(imageBundle);
				activity.startActivity(imageIntent);
				
				BaseApplication.getInstance().pushInActivity(activity);
			}
		});
 		
		// The background URL is stored per account under the key account + "_center_bg". With no
		// account, the key is just "_center_bg".
		String account = BaseApplication.getInstance().getSharedPreferences().getString("userinfo_account", "");
		String userinfo_center_bg = BaseApplication.getInstance().getSharedPreferences().getString(account + "_center_bg", "");
	  	ImageLoader.getInstance().displayImage(userinfo_center_bg, myCenterBg,ImageLoaderHelper.getDefaultImageOptions());
	  	
	  	// Tapping the background opens the picker dialog only on the user's own page.
	  	myCenterBg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(isMyHomePage) {
					bgSelectDialog();
				}
			}
		});
	  	
		// Own page or mode 1 hides the chat and follow buttons. Otherwise the edit-signature arrow
		// is hidden and both buttons are wired up.
		if (isMyHomePage || from == 1) {
			sendMsg.setVisibility(View.GONE);
			withFocusOn.setVisibility(View.GONE);
		} else {
			editSignatureTip.setVisibility(View.GONE);
			
			sendMsg.setVisibility(View.VISIBLE);
			sendMsg.setOnClickListener(new OnClickListener() {
				public void onClick(View arg0) {
					Intent intent =  new  Intent( activity, Chat.class );
				 
					intent.putExtra("userName", userInfo.getName());
					intent.putExtra("groupId", 0);
					intent.putExtra("kid", new KID(BaseApplication.getInstance().getAppId(), userInfo.getOwnerid(), (short) 0).toString());
					
					context.startActivity(intent);
					
					BaseApplication.getInstance().pushInActivity(activity);
				}
			});
			
			// An already-followed user gets the followed background but the button is hidden
			// anyway. Only flag values other than 1 show it.
			if (userInfo.getFlagatten() == 1) {
				withFocusOn.setBackgroundResource(R.drawable.btn_has_atten);
				withFocusOn.setVisibility(View.GONE);
			} else {
				withFocusOn.setBackgroundResource(R.drawable.btn_atten);
				withFocusOn.setVisibility(View.VISIBLE);
			}

			withFocusOn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// The flag is read at click time, so a flag of 0 sends a follow (1) and any
					// other value sends an unfollow (0).
					if(userInfo.getFlagatten() == 0){
						atten(1);
					} else  {
						atten(0);
					} 
				}
			});
			
		}
		
		// Only the own page opens the detail editor, with userinfo_index 4.
		llSignature.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (isMyHomePage) {
					Intent signatureIntent = new Intent(activity, UserInfoDetailsActivity.class);
					signatureIntent.putExtra("userinfo_index", 4);
					activity.startActivity(signatureIntent);
					
					BaseApplication.getInstance().pushInActivity(activity);
				}
			}
		});
		
		// getInfo must not be null. A blank signature leaves the layout's text unchanged.
		if (userInfo.getInfo().trim().length() > 0) {
			signature.setText(userInfo.getInfo());
		}
		
		name.setText(userInfo.getName());
		
		// Sex 1 and 0 pick the two gender icons and 2 clears the icon. Other values leave the
		// current image.
		if (userInfo.getSex() == 1) {
			gender.setImageResource(R.drawable.gender_male);
		} else if(userInfo.getSex() == 0) {
			gender.setImageResource(R.drawable.gender_female);
		} else if(userInfo.getSex() == 2) {
			gender.setImageDrawable(null);
		}
		
		// Mode 1 hides both counters and skips their click handlers.
		if (from == 1) {
			llFans.setVisibility(View.GONE);
			llFoucsOn.setVisibility(View.GONE);
		} else {
			llFans.setVisibility(View.VISIBLE);
			llFoucsOn.setVisibility(View.VISIBLE);
			
			// The fan count comes from getVerattensum and the following count from getMyattensum.
			// updateNum writes them in the same order.
			fansNum.setText(userInfo.getVerattensum()+"");
			attenNum.setText(userInfo.getMyattensum()+"");
		
			// flag 0 opens the fan list and flag 1 opens the following list. Both pass the same
			// id.
			llFans.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent fansIntent = new Intent(context, MyFansActivity.class);
					fansIntent.putExtra("flag", 0);
					fansIntent.putExtra("id", id);
					
					context.startActivity(fansIntent);
					BaseApplication.getInstance().pushInActivity(activity);
				}
			});
			
			llFoucsOn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent focusOnIntent = new Intent(context, MyFansActivity.class);
					
					focusOnIntent.putExtra("flag", 1);
					focusOnIntent.putExtra("id", id);
					
					context.startActivity(focusOnIntent);
					BaseApplication.getInstance().pushInActivity(activity);
				}
			});
		}
		
		// The title text depends only on whether this is the user's own page.
		if(!isMyHomePage){
			tvActivity.setText("Ta的轨迹");
			
		} else {
			tvActivity.setText("我的轨迹");
		}
	}
	
	/**
	 * 设置背景弹出框
	 */
	private void bgSelectDialog() {
		// Dialog offering gallery pick, camera capture or cancel for the header background.
		final AlertDialog dialog = new AlertDialog.Builder(activity).create();
		// show() comes before setContentView on the window, so the custom layout is installed on
		// the dialog that is already displayed.
		dialog.show();
		Window window = dialog.getWindow();
		window.setContentView(R.layout.dialog_edit_user_info_background);
		LinearLayout editChoosePhoto = (LinearLayout) window.findViewById(R.id.edit_choose_photo);
		editChoosePhoto.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_PICK, null);
				intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");

				// Request code 1 is the gallery pick. The hosting activity receives the result in
				// its onActivityResult, and the dialog closes.
				activity.startActivityForResult(intent, 1);
				dialog.cancel();
			}
		});

		LinearLayout editTakePhoto = (LinearLayout) window.findViewById(R.id.edit_take_photo);
		editTakePhoto.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Ensures the cache directory exists before the camera is asked to write image.jpg
				// there.
				String path = Environment.getExternalStorageDirectory() + "/KMsg/cache/";
				File file = new File(path);
				if (!file.exists()) {
					file.mkdirs();
				}
			
				Intent intent = new Intent( MediaStore.ACTION_IMAGE_CAPTURE);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(path, "image.jpg")));
				// Request code 5 is the camera capture. The photo is written to the EXTRA_OUTPUT
				// file rather than returned in the result.
				activity.startActivityForResult(intent, 5);
				dialog.cancel();
			}
		});

		LinearLayout cancel = (LinearLayout) window.findViewById(R.id.edit_cancel_btn);
		cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
	}
	
	
	/**
	 * Sends a follow (1) or unfollow (0) request for the header's user and reports the result.
	 */
	private void atten(final int isAttention) {
		RequestHelper.getInstance().attention(
				BaseApplication.getUserId_2(), 
				BaseApplication.getInstance().getSessionKey(),
				userInfo.getOwnerid(),
				isAttention, 
				new RequestCallBack<String>() {
					

					// The loading dialog is shown only while the activity is alive, and each
					// callback path below dismisses it.
					@Override
					public void onStart() {
						super.onStart();
						if (activity != null && !activity.isFinishing()) {
							LoadDialog.showDialog(activity, "操作中....");
						}
					}

					@Override
					public void onCancelled() {
						super.onCancelled();
						LoadDialog.dismissDialog();
					}
					
					@Override
					public void onFailure(HttpException error, String msg) {
						LogUtils.i("ExceptionCode : " + error.getExceptionCode()
								+ "; msg : " + msg);
						LoadDialog.dismissDialog();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseinfo) {
						LogUtils.i("attention : " + responseinfo.result);

						// A null or empty body only closes the dialog. The log line above already
						// reads responseinfo.result before this check.
						if (responseinfo == null || TextUtils.isEmpty(responseinfo.result)) {
							LoadDialog.dismissDialog();
							return;
						}

						// Status "1" means success, while "0" and "3" show their own failure
						// toasts. Any other status, or a null parse result, only closes the
						// dialog.
						JsonStatus jsonStatus = JSON.parseObject(responseinfo.result, JsonStatus.class);

						if (jsonStatus != null
								&& jsonStatus.getStatus().equals("1")) {
							if(isAttention == 1) {
								ToastHelper.makeTextShow(activity, 0, "关注成功", Toast.LENGTH_SHORT);
							} else {
								ToastHelper.makeTextShow(activity, 0, "取消关注成功", Toast.LENGTH_SHORT);
							}
							
							// setListener must have been called, because the listener is used here
							// without a null check.
							listener.refreshAttenUI(isAttention);
							// Keeps the contact cache in step with the new follow state.
							ContactCacheUtil.UpdateFriendAtten(userInfo.getOwnerid(), isAttention);
							
						} else if (jsonStatus != null && jsonStatus.getStatus().equals("0")) {
							ToastHelper.makeTextShow(activity, 0, "关注失败", Toast.LENGTH_SHORT);
							// Stores the opposite of the requested value. For a failed follow (1)
							// the flag becomes 0, so the next click retries the follow.
							userInfo.setFlagatten(1 - isAttention);
						} else if(jsonStatus != null && jsonStatus.getStatus().equals("3")) {
							ToastHelper.makeTextShow(activity, 0, "关注出现异常", Toast.LENGTH_SHORT);
							userInfo.setFlagatten(1 - isAttention);
						}
						LoadDialog.dismissDialog();
					}

				});
	}

	
	/**
	 * Replaces userInfo and rebinds the whole cached header. Before the header exists it ignores
	 * the call and keeps the old userInfo.
	 */
	public void updateUserInfo(NewUserSimpleInfo userInfo) {
		if(view != null) {
			this.userInfo = userInfo;
			init(view);
		}
	}
	
	public void updateBg() {
		// Unlike the other update methods, there is no null check on view here, so the header must
		// already have been drawn.
		ImageView myCenterBg = (ImageView) view.findViewById(R.id.userinfo_mycenter_bg);

		// Same per-account key as init, so a newly saved background appears without rebinding the
		// header.
		String account = BaseApplication.getInstance().getSharedPreferences().getString("userinfo_account", "");
		String userinfo_center_bg = BaseApplication.getInstance().getSharedPreferences().getString(account + "_center_bg", "");
		ImageLoader.getInstance().displayImage(userinfo_center_bg, myCenterBg,ImageLoaderHelper.getDefaultImageOptions());
	}
	
	/**
	 * 更新个性签名
	 */
	public void updateSignature(String text) {
		// text must not be null.
		text = text.trim();

		if (view != null && userInfo != null) {
			TextView signature = (TextView) view.findViewById(R.id.signature);

			// A non-empty signature is stored in userInfo and shown. An empty one only displays
			// the placeholder text and leaves userInfo unchanged.
			if (!TextUtils.isEmpty(text)) {
				userInfo.setInfo(text);
				signature.setText(text);
			} else {
				signature.setText("无个性，不签名!");
			}
		}
	}
	
	/**
	 * Updates both counters in the model and on screen. Nothing happens before the header exists
	 * or without userInfo.
	 */
	public void updateNum(int fansNum, int attenNum) {
		if(view != null && userInfo != null) {
			TextView tvFansNum = (TextView) view.findViewById(R.id.fans_num);
			TextView tvAttenNum = (TextView) view.findViewById(R.id.atten_num);
			
			userInfo.setVerattensum(fansNum);
			userInfo.setMyattensum(attenNum);
			
			tvFansNum.setText(fansNum+"");
			tvAttenNum.setText(attenNum+"");
		}
	}
	
	/**
	 * Same rule as init: flag 1 hides the follow button with the followed background, and any
	 * other value shows it with the follow background.
	 */
	public void updateAttenUI(int flagAtten) {
		if(view != null) {
			Button atten = (Button) view.findViewById(R.id.with_focus_on);
			
			if(flagAtten == 1) {
				atten.setBackgroundResource(R.drawable.btn_has_atten);
				atten.setVisibility(View.GONE);
			} else {
				atten.setVisibility(View.VISIBLE);
				atten.setBackgroundResource(R.drawable.btn_atten);
			}
		}
	}
	
	/**
	 * Group of the last tapped entry row, or 0 before any tap.
	 */
	public int getGroupPos() {
		return groupPos;
	}


	/**
	 * Child of the last tapped entry row, or 0 before any tap.
	 */
	public int getChildPos() {
		return childPos;
	}


	/**
	 * Fan-count-only variant of updateNum. It checks view but not userInfo, so userInfo must be
	 * set.
	 */
	public void updateFansNum(int fansNum) {
		if(view != null) {
			userInfo.setVerattensum(fansNum);
			TextView fansNumText = (TextView) view.findViewById(R.id.fans_num);
			fansNumText.setText(fansNum+"");
		}
	}
}
