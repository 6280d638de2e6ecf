/*
 * Renders circle members as rows with an avatar, name, gender icon, follow button and count, a
 * private-message button and, depending on the viewer's role, a manage button. update stores the
 * list and sorts it by type, highest first. setBelong sets the viewer's role. Follow, remove and
 * admin actions post a request with the current user id and session key. When the reply status is
 * "1" they change the shared CircleUser objects or the list in place, then refresh through the
 * adapter given to setSectionAdapter rather than this one. That adapter must therefore be set
 * before any reply can arrive.
 */
package com.message.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.joysim.kmsg.data.KID;

import com.alibaba.fastjson.JSON;
import com.joysim.kmsgpublic.R;
import com.pelnodor.BaseApplication;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.util.LogUtils;
import com.message.ui.Chat;
import com.message.ui.models.CircleUser;
import com.message.ui.models.JsonStatus;
import com.message.ui.utils.ContactCacheUtil;
import com.message.ui.utils.RequestHelper;
import com.message.ui.view.Dialog;
import com.message.ui.view.Dialog.DialogItemClickListener;
import com.message.ui.view.ToastHelper;
import com.message.ui.view.section.SimpleSectionAdapter;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class CircleUserAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * Viewer's role in the circle. A value of 2 shows a manage button for every member whose type
	 * is not 2, a value of 1 shows it only for type-0 members, and any other value hides it.
	 */
	private int mBelong;
	private ArrayList<CircleUser> mCircleUserList;
	private LayoutInflater mInflater;
	/**
	 * Adapter that wraps this one; the request callbacks notify it so the visible list redraws.
	 */
	private SimpleSectionAdapter mSectionAdapter;
	
	public CircleUserAdapter(Context ctx) {
		mContext = ctx;
		mInflater = LayoutInflater.from(ctx);
	}
	
	/**
	 * Collections.sort reorders the caller's own list in place, and the list must not be null. No
	 * redraw is triggered here.
	 */
	public void update(ArrayList<CircleUser> CircleUserList) {
		mCircleUserList = CircleUserList;
		Collections.sort(mCircleUserList, new CircleUserTypeComparator());
	}
	
	public void setSectionAdapter(SimpleSectionAdapter SectionAdapter) {
		mSectionAdapter = SectionAdapter;
	}
	
	public void setBelong(int Belong) {
		mBelong = Belong;
	}

	@Override
	public int getCount() {
		int count = 0;
		if (mCircleUserList != null) {
			count = mCircleUserList.size();
		}
	  	return count;
	}

	@Override
	public Object getItem(int position) {
		CircleUser info = null;
		if (mCircleUserList != null)
			info =  (CircleUser) mCircleUserList.get(position);
	  	return info;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
    	// A recycled view can carry a different tag, so it is reused only when its tag is this
    	// adapter's ViewHolder; otherwise a fresh row is inflated.
    	if(convertView == null || (convertView != null && !(convertView.getTag() instanceof ViewHolder))) {
    		convertView = mInflater.inflate(R.layout.activity_teamuser_item, parent, false);
            holder = new ViewHolder();
            
            holder.icon = (ImageView)convertView.findViewById(R.id.icon);
            holder.name = (TextView)convertView.findViewById(R.id.name);
            holder.sex = (ImageView)convertView.findViewById(R.id.sex);
            holder.send = (Button)convertView.findViewById(R.id.send_message);
            holder.attention = (Button)convertView.findViewById(R.id.attention);
            holder.attentionCount = (TextView)convertView.findViewById(R.id.attention_count);
            holder.manage = (Button)convertView.findViewById(R.id.circle_manage);
            convertView.setTag(holder);
        } else {
        	holder = (ViewHolder)convertView.getTag();
        }
    	
    	//显示头像图片
        final CircleUser mCircleUser = (CircleUser)mCircleUserList.get(position);
		ImageLoader.getInstance().displayImage(mCircleUser.getIcon(), 
				holder.icon, BaseApplication.getInstance().getDisplayImageOptions());
		
		//查看追风人
		holder.icon.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (mCircleUser != null) {
					// Opens the member's screen through an implicit action, passing the owner id
					// as a long under "id". mContext must be an Activity for the cast in
					// pushInActivity.
					Intent intent = new Intent("android.intent.action.ActTrackActivity");
			    	intent.putExtra("id",  Long.parseLong(mCircleUser.getOwnerid()));
			    	mContext.startActivity(intent);
			    	BaseApplication.getInstance().pushInActivity((Activity)mContext);
				}
			}
		});
		
        //显示名称
        String name = mCircleUser.getName();
        holder.name.setText(name);
        
        //显示性别
        if (mCircleUser.getSex() == 1) {
        	holder.sex.setVisibility(View.VISIBLE);
        	holder.sex.setImageResource(R.drawable.ic_gender_boy);
        }
        else if (mCircleUser.getSex() == 0) {
        	holder.sex.setVisibility(View.VISIBLE);
        	holder.sex.setImageResource(R.drawable.ic_gender_girl);
        }
        else {
        	holder.sex.setVisibility(View.INVISIBLE);
        }
        
        //如果是用户自己则屏蔽关注和私信
		if (Long.parseLong(mCircleUser.getOwnerid()) == BaseApplication.getUserId_2()) {
			holder.send.setVisibility(View.GONE);
			holder.attentionCount.setVisibility(View.GONE);
			holder.attention.setVisibility(View.GONE);
		} else {
	        //关注与私信
			holder.send.setVisibility(View.VISIBLE);
			// A flagatten of 1 means the viewer already follows this member; the follow button and
			// count get one color in that case and another otherwise.
			if (mCircleUser.getFlagatten() == 1) {
				holder.attentionCount.setTextColor(Color.parseColor("#f99c17"));
				holder.attention.setTextColor(Color.parseColor("#f99c17"));
				
			} else {
				holder.attentionCount.setTextColor(Color.parseColor("#0091ff"));
				holder.attention.setTextColor(Color.parseColor("#0091ff"));
			}
			holder.attentionCount.setVisibility(View.VISIBLE);
			holder.attention.setVisibility(View.VISIBLE);
		}
			
		//私信
		holder.send.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try {
					// Builds a KID from the app id, the member's owner id and a short 0, then
					// opens Chat and finishes the current Activity. Any exception, such as a
					// non-numeric owner id, is printed and the tap does nothing further.
					Intent intent = new Intent(mContext, Chat.class);
					KID kid = new KID(BaseApplication.getInstance().getAppId(), Long.parseLong(mCircleUser.getOwnerid()),
								(short) 0);
					intent.putExtra("groupId", 0);
			        intent.putExtra("kid", kid.toString());
			        intent.putExtra("userName", mCircleUser.getName());
			        mContext.startActivity(intent);
			        (((Activity)mContext)).finish();
			        BaseApplication.getInstance().pushInActivity((Activity)mContext);
				}
				catch (Exception e) {
		        	e.printStackTrace();
				}
			}
		});
		
		// The label follows flagatten, and the count is wrapped in parentheses, so a sum of 12
		// displays as "(12)".
		if (mCircleUser.getFlagatten() == 1) {
			 holder.attention.setText("已关注");
		} else {
			 holder.attention.setText("关注TA");
		}
		holder.attentionCount.setText("(" + mCircleUser.getVerattensum() + ")");
		holder.attention.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Toggles the follow state: a member currently followed (1) is sent 0 to unfollow,
				// and any other flag sends 1 to follow.
				int isattention = 0;
				//没有关注
				if (mCircleUser.getFlagatten() != 1) {
					isattention = 1;
				}
				attention(mCircleUser, isattention);
			}
		});
		
		// With role 2, a type-2 member gets no button, a type-1 member gets remove and
		// revoke-admin, and others get remove and make-admin. With role 1, only type-0 members get
		// a remove button.
		if (mBelong == 2) {
			//创建者不能被踢_取消管理
			if (mCircleUser.getType() == 2) {
				holder.manage.setVisibility(View.GONE);
			} else {
				holder.manage.setVisibility(View.VISIBLE);
				//管理员，排除踢，取消管理
				if (mCircleUser.getType() == 1) {
					String[] buttons = {"踢出圈子", "取消管理员"};
					manage(holder, mCircleUser, buttons);
				} else {
					String[] buttons = {"踢出圈子","指定为管理员"};
					manage(holder, mCircleUser, buttons);
				}
			}
		} else if (mBelong == 1) {
			if (mCircleUser.getType() == 0) {
				holder.manage.setVisibility(View.VISIBLE);
				String[] buttons = {"踢出圈子"};
				manage(holder, mCircleUser, buttons);
			} else {
				holder.manage.setVisibility(View.GONE);
			}
		} else {
			holder.manage.setVisibility(View.GONE);
		}
				
	  	return convertView;
	}
	
	class HeaderViewHolder {
		TextView text;
    }
	
	private class ViewHolder {  
	    public ImageView icon;
	    public TextView name;
	    public ImageView sex;
	    public Button send;
	    public Button manage;
	    public Button attention;
	    public TextView attentionCount;
	}
	
	/**
	 * Sends a follow (1) or unfollow (0) request for the member; a failure is only logged. On
	 * status "1" it stores the new flag and adjusts the count without letting it go below zero: 5
	 * becomes 6 on follow, and 0 stays 0 on unfollow. It then refreshes the section adapter and
	 * updates the cached contact's follow flag.
	 */
	private void attention(final CircleUser mCircleUser, final int isattention) {
        RequestHelper.getInstance().attention(BaseApplication.getUserId_2(), 
				BaseApplication.getInstance().getSessionKey(), 
				Long.parseLong(mCircleUser.getOwnerid()), isattention,
				new RequestCallBack<String>() {
					
					@Override
					public void onFailure(HttpException error, String msg) {
						LogUtils.i("ExceptionCode : " + error.getExceptionCode() + "; msg : " + msg);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						LogUtils.i(responseInfo.result);
	    				if (responseInfo != null && !TextUtils.isEmpty(responseInfo.result)) {
	    					JsonStatus jsonStatus = JSON.parseObject(responseInfo.result, JsonStatus.class);
	    					//关注
	    					if (jsonStatus != null && jsonStatus.getStatus().equals("1")) {
	    						ToastHelper.makeTextShow(mContext, jsonStatus.getMessage(), Toast.LENGTH_SHORT);
	    						mCircleUser.setFlagatten(isattention);
	    						if (isattention == 1) {
	    							mCircleUser.setVerattensum(mCircleUser.getVerattensum() + 1);
	    						} else {
	    							if (mCircleUser.getVerattensum() > 0) {
	    								mCircleUser.setVerattensum(mCircleUser.getVerattensum() - 1);
	    							}
	    						}
	    						
	    						mSectionAdapter.notifyDataSetChanged();
	    						//更新缓存联系人
	    						ContactCacheUtil.UpdateFriendAtten(Long.parseLong(mCircleUser.getOwnerid()), mCircleUser.getFlagatten());
	    					} else {
	    						ToastHelper.makeTextShow(mContext,0, jsonStatus.getMessage(), Toast.LENGTH_SHORT);
	    					}
	    				}
					}
				});
    }
	
	/**
	 * Replaces the manage button's click listener with one that lists items in a dialog. Choice 0
	 * always means remove, because every items array built in getView starts with that label.
	 * Other choices are matched by their text, so these labels must stay identical to the ones
	 * built in getView.
	 */
	private void manage(final ViewHolder mViewHolder, final CircleUser circleUser, final String[] items) {
		mViewHolder.manage.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Dialog.showListDialog(mContext, "提示", items, new DialogItemClickListener() {
					
					@Override
					public void cancel() {
					}

					@Override
					public void confirm(String result, int which) {
						if (which == 0) {
							deleteCircleUser(circleUser);
						} else {
							if (result.equalsIgnoreCase("取消管理员")) {
								manageCircleUser(circleUser, 0);
							} else if (result.equalsIgnoreCase("指定为管理员")) {
								manageCircleUser(circleUser, 1);
							}
						}
					}
				});
			}
		});
	}
	
	/**
	 * On status "1" the member object is removed from the list, matched through List.remove's
	 * equals check, and the section adapter redraws without it.
	 */
	private void deleteCircleUser(final CircleUser circleUser) {
        RequestHelper.getInstance().deleteCircleUser(BaseApplication.getUserId_2(), 
        		BaseApplication.getInstance().getSessionKey(), 
        		circleUser.getCircleid(), circleUser.getOwnerid(),
				new RequestCallBack<String>() {
					
					@Override
					public void onFailure(HttpException error, String msg) {
						LogUtils.i("ExceptionCode : " + error.getExceptionCode() + "; msg : " + msg);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						LogUtils.i(responseInfo.result);
	    				if (responseInfo != null && !TextUtils.isEmpty(responseInfo.result)) {
	    					JsonStatus jsonStatus = JSON.parseObject(responseInfo.result, JsonStatus.class);
	    					//踢出
	    					if (jsonStatus != null && jsonStatus.getStatus().equals("1")) {
	    						ToastHelper.makeTextShow(mContext, jsonStatus.getMessage(), Toast.LENGTH_SHORT);
	    						if (mCircleUserList != null) {
	    							mCircleUserList.remove(circleUser);
	    							mSectionAdapter.notifyDataSetChanged();
	    						}
	    					} else {
	    						ToastHelper.makeTextShow(mContext, jsonStatus.getMessage(), Toast.LENGTH_SHORT);
	    					}
	    				}
					}
				});
    }
	
	/**
	 * A setup of 1 grants admin and 0 revokes it. On success the member's type is set to setup, so
	 * the next bind offers the opposite manage option.
	 */
	private void manageCircleUser(final CircleUser circleUser, final int setup) {
        RequestHelper.getInstance().setCircleManage(BaseApplication.getUserId_2(), 
        		BaseApplication.getInstance().getSessionKey(), 
        		circleUser.getCircleid(), circleUser.getOwnerid(), setup,
				new RequestCallBack<String>() {
					
					@Override
					public void onFailure(HttpException error, String msg) {
						LogUtils.i("ExceptionCode : " + error.getExceptionCode() + "; msg : " + msg);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						LogUtils.i(responseInfo.result);
	    				if (responseInfo != null && !TextUtils.isEmpty(responseInfo.result)) {
	    					JsonStatus jsonStatus = JSON.parseObject(responseInfo.result, JsonStatus.class);
	    					//设置或取消管理员
	    					if (jsonStatus != null && jsonStatus.getStatus().equals("1")) {
	    						ToastHelper.makeTextShow(mContext, jsonStatus.getMessage(), Toast.LENGTH_SHORT);
	    						if (mCircleUserList != null) {
	    							circleUser.setType(setup);
	    							mSectionAdapter.notifyDataSetChanged();
	    						}
	    					} else {
	    						ToastHelper.makeTextShow(mContext, jsonStatus.getMessage(), Toast.LENGTH_SHORT);
	    					}
	    				}
					}
				});
    }
	
	/**
	 * Orders members by type, highest first; for example, types 0, 2, 1 sort to 2, 1, 0.
	 * Collections.sort is stable, so members with equal types keep their incoming order.
	 */
	private class CircleUserTypeComparator implements Comparator<CircleUser> {
		@Override
	    public int compare(CircleUser circleuser1, CircleUser circleuser2) {
	        return circleuser1.getType() > circleuser2.getType() ? -1 :
	        	circleuser1.getType() == circleuser2.getType() ? 0 : 1;
	    }
	}
}
