/*
 * Handles a tap on a notification-list item and draws that item's icon, using the same sender-id
 * and message-type tables as JuJuService but acting at once instead of building a PendingIntent.
 * Redirect fills an explicit intent for the sender and type and marks success in the inherited
 * isRedirect flag. If the flag is set it starts the intent, runs the inherited redirectCallBack
 * and, for some types, finishes the calling Activity. LoadImage sets the item's background icon by
 * type, loads a remote picture for some types, and for type 21 deletes the cached activity row.
 * The sender with id 20100001 is handled only by Redirect, which reads the raw detail string as
 * JSON.
 */
package com.dorbelor.pm.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import cn.joysim.kmsg.data.KID;

import com.pelnodor.BaseApplication;
import com.pelnodor.ClassPathManager;
import com.pelnodor.hotbar.R;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.message.ui.activity.CircleNoticeDetail;
import com.message.ui.activity.FriendInfoActivity;
import com.message.ui.activity.VoteDetailActivity;
import com.message.ui.models.Friend;
import com.message.ui.models.NotificationMsg;
import com.message.ui.utils.KidGetUserInfoUtil;
import com.message.ui.utils.NotificationMsgUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.dorbelor.pm.activity.ActDetailActivity;
import com.dorbelor.pm.activity.CreditsExchangeActivity;
import com.dorbelor.pm.activity.MyCouponActivity;
import com.dorbelor.pm.model.ActDetailInfo;
import com.dorbelor.pm.views.MyFansActivity;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class VolunteerNotificationMsgUtil extends NotificationMsgUtil
{
	@Override
	public void Redirect(Context context, String kid, String detail) 
	{
		// Type, actid and friend uid all come from this parse of the raw detail string.
		NotificationMsg m=new NotificationMsg(detail);
		long userId = new KID(kid).getUserId();
		// No action is set, so only branches that call setClass give the intent a target.
		Intent intent = new Intent();
		//活动小管家
		if(userId== 20201642) 
		{
			// Types 6, 7 and unlisted types set neither a target nor isRedirect. Unlike
			// JuJuService, types 7 and 11 open nothing here.
			switch (m.getType()) {
				case 2://系统消息->我的点赞
				case 3://系统消息->我的点赞取消
				case 4://系统消息->我的收藏
				case 9://系统消息->活动分享链接
				case 10: //; o:submit
					intent.setClass(context, ActDetailActivity.class);
					intent.putExtra("actid", m.getActid());
					// isRedirect is the inherited flag read after the dispatch to decide whether
					// startActivity runs.
					isRedirect = true;
					break;
				case 8://系统消息->加好友申请
					try {
					// Same friend lookup as in JuJuService. When the friend is not stored locally,
					// only a user-info load starts and isRedirect is not set, so the tap opens
					// nothing.
					Friend f = (Friend) BaseApplication.getDataBaseUtils().findFirst(Selector.from(Friend.class).where("ownerid", "=",m.getFriendUid()));
					if(f!=null) {
						intent.setClass(context, FriendInfoActivity.class);
						Bundle b = new Bundle();
						b.putSerializable("friendinfo_key", f);
						intent.putExtras(b);
						isRedirect = true;
					}
					else
					{
						KidGetUserInfoUtil k=new KidGetUserInfoUtil();
						k.LoadUserInfo(m.getFriendUid()+"");
					}
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				// Types 1 and 5 both open the credits exchange screen.
				case 1:
				case 5:// 系统消息->我的兑换
					intent.setClass(context, CreditsExchangeActivity.class);
					isRedirect = true;
					break;
				case 6:// 系统消息->我的升级
					break;
				default:
					break;
				}
		}
		//橙子会员助手
		else if(userId== 20201641)
		{
			switch (m.getType()) {
				case 1://系统消息-> 朋友券到了
					intent.setClass(context, MyCouponActivity.class);
					isRedirect = true;
					break;
				case 2://系统消息->积分官方赠送
					intent.setClass(context, CreditsExchangeActivity.class);
					isRedirect = true;
					break;
				case 3://系统消息->星级审核通过
					intent.setClass(context,ClassPathManager.getInstance().getMainActivity());
					intent.putExtra("index", 4);
					isRedirect = true;
					break;
				case 4://系统消息->星级审核拒绝
					intent.setClass(context,ClassPathManager.getInstance().getMainActivity());
					intent.putExtra("index", 4);
					isRedirect = true;
					break;
				case 5://系统消息->粉丝累积到
					intent.setClass(context,MyFansActivity.class);
					intent.putExtra("flag",0);
					intent.putExtra("id", BaseApplication.getInstance().getUserId_2());
					isRedirect = true;
					break;
				case 6://sh1 ->
				case 7://sh2 ->
					intent.setClass(context, ActDetailActivity.class);
					intent.putExtra("actid", m.getActid());
					isRedirect = true;
					break;
				// Listed types in this group open the detail page. Types 14 and 20 go to
				// main-activity tab 4. Type 21 opens nothing.
				case 8:
				case 9:
				case 10:
				case 11:
				case 12:
				case 13:
				case 15:
				case 16:
				case 17:
				case 18:
				case 19:
					intent.setClass(context, ActDetailActivity.class);
					intent.putExtra("actid", m.getActid());
					isRedirect = true;
					break;
				case 21://liducancel
					// Type 21 opens nothing: it shows a fixed toast and clears isRedirect. This
					// differs from JuJuService, which opens CancelAct for the same type.
					Toast.makeText(context,"该活动已取消！",Toast.LENGTH_SHORT).show();
					isRedirect = false;
					break;
				case 14:
				case 20://sh2 ->?
					intent.setClass(context,ClassPathManager.getInstance().getMainActivity());
					intent.putExtra("index", 4);
					isRedirect = true;
					break;
				default :
					break;
			}

		}
		//小贴士
		else if(userId== 20201643)
		{
		/**
		 *1：参与报名 2：周边索票 3：积分增减提醒 4：返券动账 5：自费活动签到 6：活动报名成功 7：活动取消 8：索票提醒 9：临时重要通知
		 10,活动签到 11, 十日价格变动 12,计划修改提醒
		 *
		 */

			switch (m.getType()) {
				// Same table as JuJuService's case for this id. Type 7 and type 13 go to
				// main-activity tab 4, and every other listed type opens the detail page.
				case 1://参与报名
					intent.setClass(context, ActDetailActivity.class);
					intent.putExtra("actid", m.getActid());
					isRedirect = true;
					break;
				case 2://周边索票
					intent.setClass(context, ActDetailActivity.class);
					intent.putExtra("actid", m.getActid());
					isRedirect = true;
					break;
				case 3://积分增减提醒
					intent.setClass(context, ActDetailActivity.class);
					intent.putExtra("actid", m.getActid());
					isRedirect = true;
					break;
				case 4://返券动账
					intent.setClass(context, ActDetailActivity.class);
					intent.putExtra("actid", m.getActid());
					isRedirect = true;
					break;
				case 5://自费活动签到
					intent.setClass(context, ActDetailActivity.class);
					intent.putExtra("actid", m.getActid());
					isRedirect = true;
					break;
				case 6://活动报名成功
					intent.setClass(context, ActDetailActivity.class);
					intent.putExtra("actid", m.getActid());
					isRedirect = true;
					break;
				case 8://索票提醒
					intent.setClass(context, ActDetailActivity.class);
					intent.putExtra("actid", m.getActid());
					isRedirect = true;
					break;
				case 9://临时重要通知
					intent.setClass(context, ActDetailActivity.class);
					intent.putExtra("actid", m.getActid());
					isRedirect = true;
					break;
				case 10://活动签到
					intent.setClass(context, ActDetailActivity.class);
					intent.putExtra("actid", m.getActid());
					isRedirect = true;
					break;
				case 11://十日价格变动
					intent.setClass(context, ActDetailActivity.class);
					intent.putExtra("actid", m.getActid());
					isRedirect = true;
					break;
				case 12://计划修改提醒
					intent.setClass(context, ActDetailActivity.class);
					intent.putExtra("actid", m.getActid());
					isRedirect = true;
					break;
				//跳转首页
				case 7://活动取消
					intent.setClass(context, ClassPathManager.getInstance().getMainActivity());
					intent.putExtra("index", 4);
					isRedirect = true;
					break;
				case 13://ht
					intent.setClass(context, ClassPathManager.getInstance().getMainActivity());
					intent.putExtra("index", 4);
					isRedirect = true;
					break;
				default:
					break;
			}
		}
		//社区新闻
		else if (userId == 20100001){
			// The raw detail must be JSON with an int "type" and a long "id". {"type":2,"id":15}
			// opens ActDetailActivity with actid 15. A missing key or bad JSON throws and is
			// silently caught, and a type other than 1–3 sets nothing.
			try {
				JSONObject j =  new JSONObject(detail);
				int type = j.getInt("type");
				long id = j.getLong("id");
				if(type == 1){
					//跳转到投票详情
					intent.setClass(context, VoteDetailActivity.class);
					intent.putExtra("Vote_Id",id);
					isRedirect = true;
				}else if(type == 2){
					//跳转到活动详情
					intent.setClass(context, ActDetailActivity.class);
					intent.putExtra("actid", id);
					isRedirect = true;
				}else if(type == 3){
					//跳转到社区公告
					intent.setClass(context, CircleNoticeDetail.class);
					intent.putExtra("Notice_Id", id);
					isRedirect = true;
				}
			} catch (Exception e) {
			}
		}

		// Order matters: the target starts first, then the callback runs, then the current page is
		// finished for the types checked below.
		if (isRedirect) {
			context.startActivity(intent);
			// redirectCallBack is inherited and may be unset, so it is called only when present.
			if (redirectCallBack != null)
				redirectCallBack.CallBack();
			// finish current page
			if(userId== 20201643) {
				// Only these sender and type pairs finish the page: types 7 and 13 here, and types
				// 3 and 4 for 20201641. All of them target main-activity tab 4. The context is
				// cast to Activity, so for these types it must be one.
				switch (m.getType()) {
					case 7://活动取消
					case 13://ht
						((Activity) context).finish();
						break;
					default:
						break;
				}
			}
			else if(userId== 20201641)
			{
				switch (m.getType()) {
					case 3://系统消息->星级审核通过
					case 4://系统消息->星级审核拒绝
						((Activity)context).finish();
						break;
					default:
						break;
				}

			}
		}
	}

	@Override
	public void LoadImage(Context context, String kid, String detail,
							 ImageView ivImage,
							 HashMap<String, Drawable> headImageMapView,
							 HashMap<String, List<ImageView>> headImageViewListMap) {

			// 志愿家说
			NotificationMsg nm=new NotificationMsg(detail);
			// Only senders 20201642 and 20201641 change the view. Unlisted types and other senders
			// leave ivImage as it was, so a recycled view keeps its old icon.
			long userId = new KID(kid).getUserId();
			if (userId== 20201642) {
			switch (nm.getType()) {
				case 1:
					ivImage.setBackgroundResource(R.drawable.credits_exchange);
					break;
				case 2://系统消息->我的点赞
					ivImage.setBackgroundResource(R.drawable.dynamic_head_photo);
					break;
				case 3://系统消息->我的点赞取消
					ivImage.setBackgroundResource(R.drawable.dynamic_head_photo);
					break;
				case 4://系统消息->我的收藏
					ivImage.setBackgroundResource(R.drawable.dynamic_head_photo);
					break;
				case 5:// 系统消息->我的兑换
					ivImage.setBackgroundResource(R.drawable.credits_exchange);
					break;
				case 6:// 系统消息->我的升级
					ivImage.setBackgroundResource(R.drawable.star_upgrade);
					break;
				case 7://系统消息->我的评论
					ivImage.setBackgroundResource(R.drawable.dynamic_head_photo);
					break;
				case 8://系统消息->加好友申请
					ivImage.setBackgroundResource(R.drawable.dynamic_head_photo);
					break;
				case 9://系统消息->活动分享链接
					ivImage.setBackgroundResource(R.drawable.dynamic_head_photo);
					break;
				case 10: //; o:submit
					ivImage.setBackgroundResource(R.drawable.dynamic_head_photo);
					break;
			}
		}
		//橙子会员助手
		else if(userId== 20201641) {
			// Types 1–4 use fixed drawables. Types 5–7 load the message's picture, and type 21
			// deletes the cached ActDetailInfo row for its actid.
			switch (nm.getType()) {
				case 1://系统消息-> 朋友券到了
					ivImage.setBackgroundResource(R.drawable.ticket);
					break;
				case 2://系统消息->积分官方赠送
					ivImage.setBackgroundResource(R.drawable.volunteer_points);
					break;
				case 3://系统消息->星级审核通过
					ivImage.setBackgroundResource(R.drawable.credits_exchange);
					break;
				case 4://系统消息->星级审核拒绝
					ivImage.setBackgroundResource(R.drawable.star_upgrade);
					break;
				case 5://系统消息->粉丝累积到
				case 6://sh1 ->
				case 7://sh2 banner
					// An empty picture URL leaves the view unchanged. Otherwise the image is
					// loaded with the app's shared display options.
					if (!TextUtils.isEmpty(nm.getPic())) {
						ImageLoader.getInstance().displayImage(
								nm.getPic(),
								ivImage, BaseApplication.getInstance().getDisplayImageOptions(), new SimpleImageLoadingListener() {
									@Override
									public void onLoadingComplete(String imageUri,
																  View view, Bitmap loadedImage) {
										// The loaded bitmap is moved into the background and the
										// src cleared, so the item shows it the same way as the
										// fixed icons set with setBackgroundResource.
										BitmapDrawable bmpDraw = new BitmapDrawable(loadedImage);
										((ImageView) view).setBackgroundDrawable(bmpDraw);
										((ImageView) view).setImageBitmap(null);
									}
								});
					}
					break;
				case 21://liducancel
					// The delete runs every time this item's icon is loaded, not once per message.
					// Database errors are only printed.
					try {
						BaseApplication.getDataBaseUtils().delete(ActDetailInfo.class, WhereBuilder.b("id", "=", nm.getActid()));
					} catch (DbException e) {
						e.printStackTrace();
					}
				default:
					break;
			}

		}
	}


}
