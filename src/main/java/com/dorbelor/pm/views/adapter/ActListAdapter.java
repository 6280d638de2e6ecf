/*
 * Expandable list adapter that shows a user's activities and votes grouped under year labels: each
 * ActYearLabel in yearLabelList is a group and the ActSimpleInfo entries in its act list are that
 * group's rows. getGroupView and getChildView inflate or recycle rows through view holders.
 * getChildView fills a row's title, organizer, praise state, post or comment count, date and time,
 * picture and a status label whose rules depend on flag and on the item's type. Tapping a row
 * records its group and child positions and starts a detail screen for a result, with request code
 * 1 or 2 chosen by flag. The private request methods call the server and, on status "1", call
 * removeItem, which prunes the three per-flag lists, drops the row from yearLabelList and
 * refreshes the list; flag and the six lists must be set before rows are bound, clicked or
 * removed.
 */
package com.dorbelor.pm.views.adapter;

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
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.pelnodor.BaseApplication;
import com.pelnodor.hotbar.R;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.util.LogUtils;
import com.message.ui.activity.VoteDetailActivity;
import com.message.ui.models.ActSimpleInfo;
import com.message.ui.models.JsonStatus;
import com.message.ui.utils.CommomUtils;
import com.message.ui.utils.DateUtils;
import com.message.ui.utils.ImageLoaderHelper;
import com.message.ui.utils.LoadDialog;
import com.message.ui.utils.RequestHelper;
import com.message.ui.view.ToastHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.dorbelor.pm.activity.ActDetailActivity;
import com.dorbelor.pm.activity.ActManageActivity;
import com.dorbelor.pm.model.ActYearLabel;

import java.util.ArrayList;

public class ActListAdapter extends BaseExpandableListAdapter 
{

	/**
	 * Used to inflate rows, to read colours, and cast to Activity in the click handler and in the
	 * delete and exit requests, so it must be an Activity whenever rows are clicked or those
	 * requests run.
	 */
	private Context context;
	
    /**
     * Group data; getGroupCount and getChildrenCount report 0 when this is null, but getGroupView,
     * getChildView and removeItem index into it directly.
     */
    private ArrayList<ActYearLabel> yearLabelList;
    
    /**
     * Built once from the small loading drawable; getChildView builds its own per-row options
     * instead of using these.
     */
    private DisplayImageOptions options;

	/**
	 * The six lists are never read when building views; removeItem searches the three chosen by
	 * flag, and the setters store the caller's own list, so removals also change the caller's
	 * list.
	 */
	private ArrayList<ActSimpleInfo> myJoinNewActs = new ArrayList<ActSimpleInfo>();
	private ArrayList<ActSimpleInfo> myJoinNotActs = new ArrayList<ActSimpleInfo>();
	private ArrayList<ActSimpleInfo> myJoinOldActs = new ArrayList<ActSimpleInfo>();
	private ArrayList<ActSimpleInfo> myCreateNewActs = new ArrayList<ActSimpleInfo>();
	private ArrayList<ActSimpleInfo> myCreateNotActs = new ArrayList<ActSimpleInfo>();
	private ArrayList<ActSimpleInfo> myCreateOldActs = new ArrayList<ActSimpleInfo>();
	
	private int flag = 0; // 0：我参加的 ； 1：我组织的
    
    /**
     * Read when rows are bound, when a row is clicked and in removeItem.
     */
    public int getFlag() {
		return flag;
	}

	/**
	 * Changing flag does not refresh rows; rows bound earlier keep their old status text until
	 * notifyDataSetChanged rebinds them.
	 */
	public void setFlag(int flag) {
		this.flag = flag;
	}

	/**
	 * Only swaps the reference; the caller has to call notifyDataSetChanged for the list to show
	 * the new groups.
	 */
	public void setData(ArrayList<ActYearLabel> yearLabelList)
    {
        this.yearLabelList = yearLabelList;
    }

	public ActListAdapter(Context context,ArrayList<ActYearLabel> yearLabelList)
	{
		this.context = context;
		this.yearLabelList = yearLabelList;
		// inflater is declared below without an initializer, so it is still null here; it is only
		// created when a context is given, and both view methods need it to inflate new rows.
		if(inflater == null){
		    if(context != null){
		        inflater = LayoutInflater.from(context);
		    }
        }
	    options = ImageLoaderHelper.getDisplayImageOptions(R.drawable.image_small_loding);
	}
	
	 /**
	  * Shared by getGroupView and getChildView to inflate rows that have no recycled view.
	  */
	 private LayoutInflater inflater;  

	
    /**
     * Like the other five setters, this stores the reference rather than a copy.
     */
    public void setMyJoinNewActs(ArrayList<ActSimpleInfo> myJoinNewActs) {
		this.myJoinNewActs = myJoinNewActs;
	}

	public void setMyJoinNotActs(ArrayList<ActSimpleInfo> myJoinNotActs) {
		this.myJoinNotActs = myJoinNotActs;
	}

	public void setMyJoinOldActs(ArrayList<ActSimpleInfo> myJoinOldActs) {
		this.myJoinOldActs = myJoinOldActs;
	}

	public void setMyCreateNewActs(ArrayList<ActSimpleInfo> myCreateNewActs) {
		this.myCreateNewActs = myCreateNewActs;
	}

	public void setMyCreateNotActs(ArrayList<ActSimpleInfo> myCreateNotActs) {
		this.myCreateNotActs = myCreateNotActs;
	}

	public void setMyCreateOldActs(ArrayList<ActSimpleInfo> myCreateOldActs) {
		this.myCreateOldActs = myCreateOldActs;
	}

	/**
	 * Unlike getChild, this has no null or range checks, so both positions must be valid and the
	 * group's act list non-null.
	 */
	public ActSimpleInfo getChildItem(int groupPosition, int childPosition) 
    {  
        return yearLabelList.get(groupPosition).getActInfoList().get(childPosition);  
    }  
    
    @Override
    public ActSimpleInfo getChild(int groupPosition, int childPosition) 
    {
    	// Returns null when the label list is null or empty, the group is null, or its act list is
    	// null or empty; an out-of-range position still throws from ArrayList.get.
    	if(yearLabelList !=null && yearLabelList.size() > 0
    	   && yearLabelList.get(groupPosition)!= null
    	   && yearLabelList.get(groupPosition).getActInfoList()!= null
    	   && yearLabelList.get(groupPosition).getActInfoList().size()>0 
           ){
    	    
            return yearLabelList.get(groupPosition).getActInfoList().get(childPosition);
        }
    	return null;
    }
    
    @Override
    public long getChildId(int groupPosition, int childPosition) 
    {
        // The id is just the position; hasStableIds returns false, so the list does not rely on
        // these ids surviving data changes.
        return childPosition;  
    }
    
    @Override
    public int getChildrenCount(int groupPosition) 
    {
    	// The group index is range-checked, but a non-null group is assumed to have a non-null act
    	// list.
    	if(yearLabelList !=null && groupPosition<yearLabelList.size() && yearLabelList.get(groupPosition)!= null){
    		
             return yearLabelList.get(groupPosition).getActInfoList().size();
           
    	}
    	return 0;
            
    }
    
    @Override  
    public ActYearLabel getGroup(int groupPosition) 
    {
    	
    	// Only a null or empty list yields null; a position past the end still throws.
    	if(yearLabelList !=null && yearLabelList.size() > 0
    			  
    	     ){
    		
    		return yearLabelList.get(groupPosition);
    	}
        return null;
    }

    @Override
    public int getGroupCount() 
    {
    	// Null and empty lists both give 0 groups.
    	if(yearLabelList !=null && yearLabelList.size() > 0
  			  
    	    ){
    		
    		return yearLabelList.size();
    	}
        return 0;
    }
    
    @Override  
    public long getGroupId(int groupPosition) 
    {  
        // Group ids are positions, matching the child ids.
        return groupPosition;  
    }

    @Override  
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) 
    {  
      
            // Reads the label straight from yearLabelList, so the list must be non-null and the
            // position in range.
            ActYearLabel itemData = yearLabelList.get(groupPosition);
            
            if(itemData == null)
			{
				return null;
			}
            GroupViewHolder holder;
        	
            // A null convertView means a fresh row: it is inflated without a parent and its holder
            // is stored in the tag so later recycled rows skip findViewById.
            if (convertView == null) 
            {
            	convertView = inflater.inflate(R.layout.year_label_item, null); 
            	
            	holder = new GroupViewHolder();
            	
                holder.year = (TextView)convertView.findViewById(R.id.year);
               
                convertView.setTag(holder);
            } 
            else 
            {
                holder = (GroupViewHolder)convertView.getTag();
            }
            
        	// Appending an empty string turns the year into text, so a numeric value never reaches
        	// the setText overload that takes a resource id.
        	holder.year.setText(yearLabelList.get(groupPosition).getYear()+"");
            	
            return convertView;
    } 
  
    /**
     * Holder for a group row; only year is looked up when the row is inflated.
     */
    private class GroupViewHolder
    {  
         public TextView year;  
         public ImageView arror;  
    } 
    
    @Override  
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) 
    {  
      
            // Row data is taken from yearLabelList directly rather than through getChild, so
            // invalid positions throw here.
            final ActSimpleInfo itemData = (ActSimpleInfo) yearLabelList.get(groupPosition).getActInfoList().get(childPosition);
            
            if(itemData == null)
			{
				return null;
			}
            ChildViewHolder holder;
        	
            // Same recycling scheme as the group rows: views are looked up once and cached in a
            // ChildViewHolder kept in the row's tag.
            if (convertView == null) 
            {
            	convertView = inflater.inflate(R.layout.act_info_item, null); 
            	
                holder = new ChildViewHolder();
                holder.actCreateDate = (TextView)convertView.findViewById(R.id.act_launch_date);
                holder.llBriefActDetail = (LinearLayout)convertView.findViewById(R.id.ll_brief_act_detail);
                holder.actPic = (ImageView)convertView.findViewById(R.id.act_pic);
                holder.actName = (TextView)convertView.findViewById(R.id.act_title);
                holder.captain = (TextView)convertView.findViewById(R.id.captain);
                holder.actCreateTime = (TextView)convertView.findViewById(R.id.act_launch_time);
                holder.praise = (ImageView)convertView.findViewById(R.id.praise);
                holder.praiseNumLeft = (TextView)convertView.findViewById(R.id.praise_left_parentheses);
                holder.praiseNum = (TextView)convertView.findViewById(R.id.praise_num);
                holder.praiseNumRight = (TextView)convertView.findViewById(R.id.praise_right_parentheses);
                holder.llPost = (LinearLayout)convertView.findViewById(R.id.ll_post);
                holder.post = (ImageView)convertView.findViewById(R.id.post);
                holder.postNum = (TextView)convertView.findViewById(R.id.post_num);
                holder.llComment = (LinearLayout)convertView.findViewById(R.id.ll_comment);
                holder.comment = (ImageView)convertView.findViewById(R.id.comment);
                holder.commentNum = (TextView)convertView.findViewById(R.id.comment_num);
                holder.actStatus = (TextView)convertView.findViewById(R.id.act_status);
                              
                convertView.setTag(holder);
            } 
            else 
            {
                holder = (ChildViewHolder)convertView.getTag();
            }
            // The listener is attached on every bind because a recycled row may now show a
            // different item; it captures this bind's final positions and itemData.
            holder.llBriefActDetail.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Sets ActManageActivity's static fromActManange and records the tapped row,
					// so whoever handles the returned result can locate it through getGroupPos and
					// getChildPos.
					ActManageActivity.fromActManange = true;
					groupPos = groupPosition;
					childPos = childPosition;
					// flag 0 uses request code 1 and flag 1 uses request code 2; in both, type 1
					// opens ActDetailActivity with from=1 and actid, and type 2 opens
					// VoteDetailActivity with Vote_Id.
					if(flag == 0){
						if(itemData.getType() == 1){
						Intent it = new Intent(context,
								ActDetailActivity.class);
						it.putExtra("from", 1);
						it.putExtra("actid",itemData.getId());
						((Activity)context).startActivityForResult(it, 1);
						
						}else if(itemData.getType() == 2){
							Intent it = new Intent(context,
									VoteDetailActivity.class);
							it.putExtra("Vote_Id",itemData.getId() );
							((Activity)context).startActivityForResult(it, 1);
						}
					}
					if(flag == 1){
						if(itemData.getType() == 1){
							Intent it = new Intent(context,
									ActDetailActivity.class);
							it.putExtra("from", 1);
							it.putExtra("actid",itemData.getId());
							((Activity)context).startActivityForResult(it, 2);
							
							}else if(itemData.getType() == 2){
								Intent it = new Intent(context,
										VoteDetailActivity.class);
								it.putExtra("Vote_Id",itemData.getId() );
								((Activity)context).startActivityForResult(it, 2);
							}
					}
					// Runs after the launch attempt even when flag or type matched no branch and
					// nothing was started.
					BaseApplication.getInstance().pushInActivity((Activity)context);
				}
			});
            
            // The empty-string appends turn each value into text, so numeric counts are never
            // taken as resource ids.
            holder.actName.setText(itemData.getActname()+"");
            holder.captain.setText(itemData.getUsername()+"");
            holder.praiseNum.setText(itemData.getPraisesum()+"");
			// A flagpraise of 1 picks the after-praise icon and colour for the icon, both
			// parentheses and the count; both branches set all four views so a recycled row never
			// keeps another item's colours.
			if(1== itemData.getFlagpraise()){
                holder.praise.setImageResource(R.drawable.parse_after);
                holder.praiseNumLeft.setTextColor(context.getResources().getColor(R.color.praise_after));
                holder.praiseNum.setTextColor(context.getResources().getColor(R.color.praise_after));
                holder.praiseNumRight.setTextColor(context.getResources().getColor(R.color.praise_after));
			}else{
				holder.praise.setImageResource(R.drawable.parse_before);
                holder.praiseNumLeft.setTextColor(context.getResources().getColor(R.color.praise_before));
                holder.praiseNum.setTextColor(context.getResources().getColor(R.color.praise_before));
                holder.praiseNumRight.setTextColor(context.getResources().getColor(R.color.praise_before));
			}
			
		  // Type 1 shows the post block and type 2 the comment block, both filled from
		  // getNoticecommentcount; for any other type the visibilities and counts are left as the
		  // recycled row had them.
		  if(itemData.getType() == 1){
			  holder.llPost.setVisibility(View.VISIBLE);
			  holder.llComment.setVisibility(View.GONE);
		      holder.postNum.setText(itemData.getNoticecommentcount()+"");
		  }else if(itemData.getType() == 2){
			  holder.llPost.setVisibility(View.GONE);
			  holder.llComment.setVisibility(View.VISIBLE);
			  holder.commentNum.setText(itemData.getNoticecommentcount()+"");
		  }
            
            // An empty createtime leaves both date views showing whatever a recycled row held.
            String time = itemData.getCreatetime();

            if(!TextUtils.isEmpty(time))
    		{
    		    // ret is the relative label from DateUtils.setTime; the split below assumes time
    		    // has a space between a date part and a clock part.
    		    String ret=DateUtils.setTime(time);
    		    String[] tempStr=time.split(" ");
    			// substring(5) drops the four-digit year and its dash, leaving month-day, and the
    			// dash becomes a dot; the clock part keeps its first five characters, so 09:05:33
    			// becomes 09:05.
    			String date=tempStr[0].substring(5).replace('-', '.');
    			holder.actCreateDate.setText(date);
    			String day=tempStr[1].substring(0, 5);
    			
    			// Today shows the clock time, yesterday shows the label, the one-week-ago label
    			// shows the month.day date, and any other label is shown as returned.
    			if(ret.equals("今天")){
    				
    				holder.actCreateTime.setText(day);
    				
    			}else if(ret.equals("昨天")){
    				
    				holder.actCreateTime.setText(ret);
    				
    			}else if(ret.equals("一周前")){
    				
    				holder.actCreateTime.setText(date);
    				
    			}else{
    				
    				holder.actCreateTime.setText(ret);
    				
    			}
    		}
            
            // The vote default is set first so every row starts from a known picture; only type 1
            // replaces it.
            holder.actPic.setImageResource(R.drawable.ic_default_vote);
            if(itemData.getType() == 1){
            	
            	  holder.actPic.setImageDrawable(null);
                  String imgURL = itemData.getActpic();
                  // No picture URL falls back to the default image chosen by the item's acttype.
                  if (TextUtils.isEmpty(imgURL))
                  {
                      holder.actPic.setImageResource(CommomUtils.getActivityDefaultImageResource(itemData.getActtype()));
                  }
                  else
                  {
                      // actpic may hold several comma-separated URLs; only the first is displayed.
                      String actPic = itemData.getActpic().split(",")[0];
                      final int defaultImageId = CommomUtils.getActivityDefaultImageResource(itemData.getActtype());
                      // Options are built per row so the loading and fallback image match this
                      // item's acttype.
                      ImageLoader.getInstance().displayImage(actPic, holder.actPic, ImageLoaderHelper.getDisplayImageOptions(defaultImageId), new SimpleImageLoadingListener() {
                          @Override
                          public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                              // The loaded bitmap becomes the view's background and the foreground
                              // image is cleared, so the picture is drawn as a background.
                              BitmapDrawable bd = new BitmapDrawable(loadedImage);
                              ((ImageView) view).setBackgroundDrawable(bd);
                              ((ImageView) view).setImageBitmap(null);
                          }

                          // On failure the acttype default is set as the background.
                          @Override
                          public void onLoadingFailed(String url, View view, FailReason arg2) {
                              ((ImageView) view).setBackgroundResource(defaultImageId);
                          }

                      });
                  }
            }
            /*
              * vstatus :0：待审核，-1:不通过 1：已通过
			  * actstatus :0:未开始 ,1进行中, 2已结束
              */

              if(flag == 1){
            	  // For organized items the review status takes precedence: pending or rejected
            	  // labels win, and only when vstatus is neither 0 nor -1 does actstatus choose
            	  // not started, ongoing or ended; vstatus 1 with actstatus 2 shows the ended
            	  // label.
            	  if(itemData.getVstatus() == 0){
            			holder.actStatus.setText("待审核");
            			holder.actStatus.setTextColor(context.getResources().getColor(R.color.act_status_wait_audit));
            		}else if(itemData.getVstatus()  == -1){
             		     holder.actStatus.setText("不通过");
             		     holder.actStatus.setTextColor(context.getResources().getColor(R.color.act_status_audit_no_pass));
            		}else if(itemData.getActstatus() == 0){
            			 holder.actStatus.setText("未开始");
             		     holder.actStatus.setTextColor(context.getResources().getColor(R.color.act_status_no_start));
            		}else if(itemData.getActstatus() == 1){
            			 holder.actStatus.setText("进行中");
             		     holder.actStatus.setTextColor(context.getResources().getColor(R.color.act_status_on_going));
            		}else if(itemData.getActstatus() == 2){
            			 holder.actStatus.setText("已结束");
             		     holder.actStatus.setTextColor(context.getResources().getColor(R.color.act_status_has_end));
            		}
		    	}else if(flag == 0){       		
			    	// For joined items of type 1, the registration status decides first: -1
			    	// rejected, 0 pending, 2 blacklist with the cancelled colour, and only 1
			    	// defers to actstatus.
			    	if(itemData.getType() == 1){
			    		
			    		if(itemData.getReg_pass_status() == -1){
			    			holder.actStatus.setText("不通过");
			    			holder.actStatus.setTextColor(context.getResources().getColor(R.color.act_status_audit_no_pass));
			    		}else if(itemData.getReg_pass_status() == 0){
			    			holder.actStatus.setText("待审核");
			    			holder.actStatus.setTextColor(context.getResources().getColor(R.color.act_status_wait_audit));
			    		}else if(itemData.getReg_pass_status() == 2){
			    			holder.actStatus.setText("黑名单");
			    			holder.actStatus.setTextColor(context.getResources().getColor(R.color.act_status_has_cancel));
			    			
			    		}else if(itemData.getReg_pass_status() == 1){
			    			
				    		if(itemData.getActstatus() == 0){
				    		    holder.actStatus.setText("未开始");
				    			holder.actStatus.setTextColor(context.getResources().getColor(R.color.act_status_no_start));
				    		}else if(itemData.getActstatus() == 1){
				    			
				    			holder.actStatus.setText("进行中");
				    			holder.actStatus.setTextColor(context.getResources().getColor(R.color.act_status_on_going));
				    		}else if(itemData.getActstatus() == 2){
				    			holder.actStatus.setText("已结束");
				    			holder.actStatus.setTextColor(context.getResources().getColor(R.color.act_status_has_end));
				    		}
				    	}
			    		
			    	}
			    	else if(itemData.getType() == 2){
			    		// Joined votes (type 2) skip registration checks and show actstatus
			    		// directly.
			    		if(itemData.getActstatus() == 0){
			    			 holder.actStatus.setText("未开始");
			             	 holder.actStatus.setTextColor(context.getResources().getColor(R.color.act_status_no_start));
			    		}else if(itemData.getActstatus()  == 1){
			             	 holder.actStatus.setText("进行中");
			             	 holder.actStatus.setTextColor(context.getResources().getColor(R.color.act_status_on_going));
			    		}else if(itemData.getActstatus() == 2){
			    			 holder.actStatus.setText("已结束");
			             	 holder.actStatus.setTextColor(context.getResources().getColor(R.color.act_status_has_end));
			    		}
			    	}
		    }else{
	    		 // Any other flag value shows actstatus only; when no branch matches, actStatus
	    		 // keeps a recycled row's text and colour.
	    		 if(itemData.getActstatus() == 0){
	    			 holder.actStatus.setText("未开始");
	             	 holder.actStatus.setTextColor(context.getResources().getColor(R.color.act_status_no_start));
	    		}else if(itemData.getActstatus()  == 1){
	             	 holder.actStatus.setText("进行中");
	             	 holder.actStatus.setTextColor(context.getResources().getColor(R.color.act_status_on_going));
	    		}else if(itemData.getActstatus() == 2){
	             	 holder.actStatus.setText("已结束");
	             	 holder.actStatus.setTextColor(context.getResources().getColor(R.color.act_status_has_end));
	    		}
	    	}
            return convertView;  
    }  
  
    /**
     * Caches a child row's views; instances live in the row's tag.
     */
    public static class ChildViewHolder
    {
    	public TextView actCreateDate;
    	public LinearLayout llBriefActDetail;
    	public ImageView actPic;
        public TextView actName;
        public TextView captain;
        public TextView actCreateTime; 
        public ImageView praise;
        public TextView praiseNumLeft; //'('
        public TextView praiseNum; //点赞数
        public TextView praiseNumRight; //')'
        public LinearLayout llPost; // 评论item
        public ImageView post; // 评论
        public TextView postNum; // 评论数
        public LinearLayout llComment; // 留言item
        public ImageView comment; // 留言
        public TextView commentNum; //留言数
        public TextView actStatus; //状态
        public LinearLayout llEmpty;
	}  
  
    @Override  
    public boolean hasStableIds() 
    {
        // Ids are positions, which shift when rows are removed, so they are not declared stable.
        return false;
    }  
  
    @Override  
    public boolean isChildSelectable(int arg0, int arg1) 
    {
        // Rows report as selectable, though taps are handled by the listener on llBriefActDetail.
        return true;
    }
     /**
      * Last row tapped, written by the click handler and read back through the two getters.
      */
     int groupPos;
     int childPos;
	public int getGroupPos() {
		return groupPos;
	}
	public int getChildPos() {
		return childPos;
	}
     
	/**
	 * Chooses the joined or created lists by flag, removes the first entry with a matching id from
	 * each of the three, then removes the row at the given positions; the list lookups and the row
	 * removal are independent, so the positions must still point at the same item.
	 */
	public void removeItem(long actId,int groupPosition,int childPosition){
		if(flag == 0){
		 // The break stops after the first match, so a duplicate id within one list survives,
		 // while the same id in two different lists is removed from both.
		 if(myJoinNewActs != null && myJoinNewActs.size() > 0){
			 for(int i = 0;i<myJoinNewActs.size();i++){
				 if(actId == myJoinNewActs.get(i).getId()){
					 myJoinNewActs.remove(i); 
					 break;
				 }
			 }
		 }
		 if(myJoinNotActs != null && myJoinNotActs.size() > 0){
			 for(int i = 0;i<myJoinNotActs.size();i++){
				 if(actId == myJoinNotActs.get(i).getId()){
					 myJoinNotActs.remove(i); 
					 break;
				 }
			 }
		 }
		 if(myJoinOldActs != null && myJoinOldActs.size() > 0){
			 for(int i = 0;i<myJoinOldActs.size();i++){
				 if(actId == myJoinOldActs.get(i).getId()){
					 myJoinOldActs.remove(i); 
					 break;
				 }
			 }
		 }
		}else if(flag == 1){
			 if(myCreateNewActs != null && myCreateNewActs.size() > 0){
				 for(int i = 0;i<myCreateNewActs.size();i++){
					 if(actId == myCreateNewActs.get(i).getId()){
						 myCreateNewActs.remove(i); 
						 break;
					 }
				 }
			 }
			 if(myCreateNotActs != null && myCreateNotActs.size() > 0){
				 for(int i = 0;i<myCreateNotActs.size();i++){
					 if(actId == myCreateNotActs.get(i).getId()){
						 myCreateNotActs.remove(i); 
						 break;
					 }
				 }
			 }
			 if(myCreateOldActs != null && myCreateOldActs.size() > 0){
				 for(int i = 0;i<myCreateOldActs.size();i++){
					 if(actId == myCreateOldActs.get(i).getId()){
						 myCreateOldActs.remove(i); 
						 break;
					 }
				 }
			 }
		}
		 // Works by position, not id: with flag 1 and id 7 found at index 2 of myCreateNotActs,
		 // that entry goes, and then child c of group g goes whatever its id; a group emptied this
		 // way stays as a label with no rows.
		 yearLabelList.get(groupPosition).getActInfoList().remove(childPosition);
		 // Refreshes the list after both removals, so the change appears in one pass.
		 notifyDataSetChanged();
	}
	/**
	 * Asks the server to delete a vote using the user id and session key; onStart shows a progress
	 * dialog, and each of onCancelled, onFailure and onSuccess ends by dismissing it.
	 */
	private void delVote(final long id,final int groupPosition,final int childPosition){
		RequestHelper.getInstance().delVote(BaseApplication.getUserId_2(), BaseApplication.getInstance().getSessionKey(), id, new RequestCallBack<String>() {
			
			@Override
			public void onStart() {
				super.onStart();
				LoadDialog.showDialog(context, "正在提交...");
			}
			
			@Override
			public void onCancelled() {
				super.onCancelled();
				LoadDialog.dismissDialog();
			}
			
			@Override
			public void onFailure(HttpException error, String msg) {
				// Logs the error code and shows a retry message; nothing is removed on failure.
				LogUtils.i("ExceptionCode : " + error.getExceptionCode() + "; msg : " + msg);
				LoadDialog.dismissDialog();
				ToastHelper.makeTextShow(context, "删除投票失败，请重试……", Toast.LENGTH_SHORT);
			}
			
			@Override
			public void onSuccess(ResponseInfo<String> responseinfo) {
				LogUtils.d(responseinfo.result);
				if (responseinfo != null && !TextUtils.isEmpty(responseinfo.result)) {
					JsonStatus jsonStatus = JSON.parseObject(responseinfo.result, JsonStatus.class);
					// Only status "1" removes the row and its local database entry; any other
					// status just shows the server's message.
					if (jsonStatus != null && jsonStatus.getStatus().equals("1")) {
						ToastHelper.makeTextShow(context, jsonStatus.getMessage(), Toast.LENGTH_SHORT);
						try {
							removeItem(id, groupPosition, childPosition);
							// The local database row is deleted after the adapter row; a
							// DbException is only printed, leaving the row gone from the list.
							BaseApplication.getDataBaseUtils().delete(ActSimpleInfo.class, WhereBuilder.b("id", "=", id));
						} catch (DbException e) {
							e.printStackTrace();
						}
					} else if (jsonStatus != null) {
						ToastHelper.makeTextShow(context, jsonStatus.getMessage(), Toast.LENGTH_SHORT);
					} else {
						ToastHelper.makeTextShow(context, "删除投票失败，请重试……", Toast.LENGTH_SHORT);
					}
				}
				LoadDialog.dismissDialog();
			}
		});
	}
	/**
	 * Same flow as delVote but calls the server's exit-vote request; success removes the row
	 * locally and in the database.
	 */
	private void userExitVote(final long id,final int groupPosition,final int childPosition){
		RequestHelper.getInstance().userExitVote(BaseApplication.getUserId_2(), BaseApplication.getInstance().getSessionKey(), id, new RequestCallBack<String>() {
			
			@Override
			public void onStart() {
				super.onStart();
				LoadDialog.showDialog(context, "正在提交...");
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
				ToastHelper.makeTextShow(context, "删除投票失败，请重试……", Toast.LENGTH_SHORT);
			}
			
			@Override
			public void onSuccess(ResponseInfo<String> responseinfo) {
				LogUtils.d(responseinfo.result);
				if (responseinfo != null && !TextUtils.isEmpty(responseinfo.result)) {
					JsonStatus jsonStatus = JSON.parseObject(responseinfo.result, JsonStatus.class);
					// Status "1" is the only success; other statuses show the server's message and
					// keep the row.
					if (jsonStatus != null && jsonStatus.getStatus().equals("1")) {
						ToastHelper.makeTextShow(context, jsonStatus.getMessage(), Toast.LENGTH_SHORT);
						try {
							removeItem(id, groupPosition, childPosition);
							BaseApplication.getDataBaseUtils().delete(ActSimpleInfo.class, WhereBuilder.b("id", "=", id));
						} catch (DbException e) {
							e.printStackTrace();
						}
					} else if (jsonStatus != null) {
						ToastHelper.makeTextShow(context, jsonStatus.getMessage(), Toast.LENGTH_SHORT);
					} else {
						ToastHelper.makeTextShow(context, "删除投票失败，请重试……", Toast.LENGTH_SHORT);
					}
				}
				LoadDialog.dismissDialog();
			}
		});
	}
	/**
	 * Deletes an activity on the server; the dialog is only shown while the hosting Activity is
	 * not finishing, which relies on context being an Activity.
	 */
	private void deleteAct(final long actId,final int groupPosition,final int childPosition) {
        RequestHelper.getInstance().delActivity(BaseApplication.getUserId_2(), BaseApplication.getInstance().getSessionKey(), actId, new RequestCallBack<String>() {

        	@Override
        	public void onStart() {
        		super.onStart();
        		if (((Activity) context) != null && !((Activity) context).isFinishing()) {
        			LoadDialog.showDialog(context, "正在删除该活动...");
        		}
        	}

        	@Override
        	public void onCancelled() {
        		super.onCancelled();
        		LoadDialog.dismissDialog();
        	}

        	@Override
        	public void onFailure(HttpException error, String msg) {
        		// Failure is only logged and the dialog dismissed; no message is shown to the
        		// user.
        		LogUtils.i("ExceptionCode : " + error.getExceptionCode() + "; msg : " + msg);
        		LoadDialog.dismissDialog();
        	}

        	@Override
        	public void onSuccess(final ResponseInfo<String> responseinfo) {
        		LogUtils.i("delActivity : " + responseinfo.result);
        		if (responseinfo != null && !TextUtils.isEmpty(responseinfo.result)) {
        			JsonStatus json = JSON.parseObject(responseinfo.result, JsonStatus.class);
        			// Status "1" removes the row and the database entry, with any exception from
        			// either swallowed; statuses "0" and "2" show the server's message, and other
        			// statuses show nothing.
        			if (json != null && json.getStatus().equals("1")) {
						ToastHelper.makeTextShow(context, Toast.LENGTH_SHORT, json.getMessage(), 0);
						try {
							removeItem(actId, groupPosition, childPosition);
							BaseApplication.getDataBaseUtils().delete(ActSimpleInfo.class, WhereBuilder.b("id", "=", actId));
						} catch (Exception e) {
							
						}
        			} else if(json .getStatus().equals("0")){
						ToastHelper.makeTextShow(context, json.getMessage(), Toast.LENGTH_SHORT);
					}else if(json .getStatus().equals("2")){
						ToastHelper.makeTextShow(context, json.getMessage(), Toast.LENGTH_SHORT);
					}
        		}
        		LoadDialog.dismissDialog();
        	}
        });
    }
	/**
	 * Leaves an activity through the server's exit request, with the same dialog guard as
	 * deleteAct.
	 */
	private void exitAct(final long actId,final int groupPosition,final int childPosition) {
        RequestHelper.getInstance().exitActivity(BaseApplication.getUserId_2(), BaseApplication.getInstance().getSessionKey(), actId, new RequestCallBack<String>() {

        	@Override
        	public void onStart() {
        		super.onStart();
        		if (((Activity) context) != null && !((Activity) context).isFinishing()) {
        			LoadDialog.showDialog(context, "正在退出该活动...");
        		}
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
        	public void onSuccess(ResponseInfo<String> responseinfo) {
        		LogUtils.i("exitAct : " + responseinfo.result);
        		if (responseinfo != null && !TextUtils.isEmpty(responseinfo.result)) {
        			JsonStatus json = JSON.parseObject(responseinfo.result, JsonStatus.class);
        			// On status "1" the row and database entry are removed with exceptions
        			// swallowed; only status "0" shows a message otherwise.
        			if (json != null && json.getStatus().equals("1")) {
						ToastHelper.makeTextShow(context, json.getMessage(), Toast.LENGTH_SHORT);
						try {
							removeItem(actId, groupPosition, childPosition);
							BaseApplication.getDataBaseUtils().delete(ActSimpleInfo.class, WhereBuilder.b("id", "=", actId));
						} catch (Exception e) {
							
						}
        			}else if(json .getStatus().equals("0")){
        				ToastHelper.makeTextShow(context, json.getMessage(), Toast.LENGTH_SHORT);
        			}
        		}
        		LoadDialog.dismissDialog();
        	}
        });
    } 
  
}
