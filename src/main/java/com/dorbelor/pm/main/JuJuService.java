/*
 * Supplies the two hooks the messaging service base class leaves open: getImage picks the avatar
 * bitmap for a contact, and makeChatIntent builds the PendingIntent a message notification opens.
 * Both branch on the user id decoded from the sender's KID string. Messages from the fixed ids
 * 20201642, 20201641 and 20201643 are parsed by NotificationMsg, and the parsed type picks the
 * target screen, usually ActDetailActivity with the message's actid. Every other sender opens the
 * Chat screen. VolunteerApplication registers this class through ClassPathManager.setImecService.
 */
package com.dorbelor.pm.main;

import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;

import cn.joysim.kmsg.data.KID;

import com.pelnodor.BaseApplication;
import com.pelnodor.ClassPathManager;
import com.pelnodor.ImecService;
import com.pelnodor.hotbar.R;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.util.LogUtils;
import com.message.service.Contact;
import com.message.service.aidl.IChat;
import com.message.ui.Chat;
import com.message.ui.activity.FriendInfoActivity;
import com.message.ui.models.ContactCache;
import com.message.ui.models.Friend;
import com.message.ui.models.NotificationMsg;
import com.message.ui.utils.KidGetUserInfoUtil;
import com.message.ui.utils.TextUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dorbelor.pm.activity.ActDetailActivity;
import com.dorbelor.pm.activity.CancelAct;
import com.dorbelor.pm.activity.CreditsExchangeActivity;
import com.dorbelor.pm.activity.MyCouponActivity;
import com.dorbelor.pm.model.ActDetailInfo;
import com.dorbelor.pm.views.MyFansActivity;

public class JuJuService extends ImecService
{
	@Override
	public Bitmap getImage(Contact contact, ContactCache contactCache)
	{
		// Stays null only if loadImageSync returns null; every branch below assigns it.
		Bitmap btm = null;
		// Group contacts are checked first, so a group never reaches the id tests below. Those
		// tests are ordered: each fixed id is above 20000000, so 20201642 placed after the generic
		// check would get the generic announcement icon.
		if(contact.getGroupId() > 0){
			if (contactCache != null && !TextUtils.isEmpty(contactCache.getIcon())) {
				String imgURL = contactCache.getIcon();
				// A relative group icon path is prefixed with the base from getHttpPostAPI, so
				// "/img/a.png" becomes that base followed by "/img/a.png".
				if (!TextUtil.StartWithHttp(imgURL)) {
					imgURL = BaseApplication.getInstance().getHttpPostAPI() + imgURL;
				}
				// loadImageSync blocks the calling thread until the image comes from cache or
				// network.
				btm = ImageLoader.getInstance().loadImageSync(imgURL);
			}
			else
			{
				btm=BitmapFactory.decodeResource(getResources(), R.drawable.group);
			}
		}
		else if(new KID(contact.getKID()).getUserId()==20201630)
		{
			btm=BitmapFactory.decodeResource(getResources(), R.drawable.ic_nhva_announcement);
		}
		else if(new KID(contact.getKID()).getUserId()==20100001)
		{
			btm=BitmapFactory.decodeResource(getResources(), R.drawable.ic_news);
		}
		else if(new KID(contact.getKID()).getUserId()==20201642)//活家动小管家
		{
			btm=BitmapFactory.decodeResource(getResources(), R.drawable.ic_dynamic);
		}
		else if(new KID(contact.getKID()).getUserId()==20201641)//橙子会员助手
		{
			btm=BitmapFactory.decodeResource(getResources(), R.drawable.ic_notification);
		}
		else if(new KID(contact.getKID()).getUserId()==20201643)//活动小贴士
		{
			btm=BitmapFactory.decodeResource(getResources(), R.drawable.act_dynamic_icon);
		}
		else if(new KID(contact.getKID()).getUserId() > 20000000) //普通群公告
		{
			// Any other id above 20000000 that is not one of the fixed ids, for example 20201650,
			// gets this generic icon.
			btm=BitmapFactory.decodeResource(getResources(), R.drawable.ic_announcement);
		}
		else if (contactCache != null && !contactCache.getIcon().equals("")) {
			// For non-group contacts the cached icon URL is used as stored, with no base prefix.
			String imgURL = contactCache.getIcon();
			btm = ImageLoader.getInstance().loadImageSync(imgURL);
		} else {
			btm = BitmapFactory.decodeResource(getResources(), R.drawable.ic_default_userhead);
		}

		return btm;
	}
	@Override 
	public PendingIntent makeChatIntent(IChat chat, String name, String kid,String msgContent) 
	{
		PendingIntent notificationPendingIntent = null;
		// The launcher action and category together with NEW_TASK let the intent start from a
		// non-activity context. SINGLE_TOP and REORDER_TO_FRONT reuse a running instance, so its
		// onNewIntent receives extras such as "index".
		Intent messageNoticeIntent = new Intent(Intent.ACTION_MAIN);
		messageNoticeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		messageNoticeIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		// Type, actid, friend uid and picture are all read from the parsed message content.
		NotificationMsg nm=new NotificationMsg(msgContent);
		long userId=new KID(kid).getUserId();

		//志愿家说
		if(userId==20201642)
		{
			// Types 6, 7 and any unlisted type leave the intent without a target class. Types 1
			// and 5 open CreditsExchangeActivity, and every other listed type opens the activity
			// detail page.
			switch (nm.getType()) {
				case 1:
					messageNoticeIntent.setClass(this,CreditsExchangeActivity.class);
					break;
				case 2://系统消息->我的点赞
					messageNoticeIntent.setClass(this,ActDetailActivity.class);
					messageNoticeIntent.putExtra("actid", nm.getActid());
					break;
				case 3://系统消息->我的点赞取消
					messageNoticeIntent.setClass(this,ActDetailActivity.class);
					messageNoticeIntent.putExtra("actid", nm.getActid());
					break;
				case 4://系统消息->我的收藏
					messageNoticeIntent.setClass(this,ActDetailActivity.class);
					messageNoticeIntent.putExtra("actid", nm.getActid());
					break;
				case 5://系统消息->我的兑换
					messageNoticeIntent.setClass(this,CreditsExchangeActivity.class);
					break;
				case 6://系统消息->我的星级升级
					break;
				case 7://系统消息->我的评论
					break;
				case 8://系统消息->加好友申请
					// Looks up the friend in the local database by ownerid. If found, the Friend
					// is passed serialized under "friendinfo_key". If not, a user-info load starts
					// and the intent gets no target class. Database errors are only printed.
					try {
						Friend f = (Friend) BaseApplication.getDataBaseUtils().findFirst(
								Selector.from(Friend.class).where("ownerid", "=", nm.getFriendUid()));
						if (f != null) {
							messageNoticeIntent.setClass(this, FriendInfoActivity.class);
							Bundle b = new Bundle();
							b.putSerializable("friendinfo_key", f);
							messageNoticeIntent.putExtras(b);
						} else {
							KidGetUserInfoUtil k = new KidGetUserInfoUtil();
							k.LoadUserInfo(nm.getFriendUid()+"");
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

					break;
				case 9://系统消息->活动分享链接
					messageNoticeIntent.setClass(this,ActDetailActivity.class);
					messageNoticeIntent.putExtra("actid", nm.getActid());
					break;
				case 10://; o:submit
					messageNoticeIntent.setClass(this,ActDetailActivity.class);
					messageNoticeIntent.putExtra("actid", nm.getActid());
					break;
				case 11:
					messageNoticeIntent.setClass(this,ActDetailActivity.class);
					messageNoticeIntent.putExtra("actid", nm.getActid());
					break;
				default:
					break;
			}
		}
		//橙子会员助手
		else if(userId==20201641)
		{
			// Type 21 is the only case here with a side effect beyond building the intent.
			// Unlisted types leave the intent without a target.
			switch (nm.getType())
			{
			    case 1://系统消息-> 朋友券到了
					messageNoticeIntent.setClass(this,MyCouponActivity.class);
					break;
				case 2://系统消息->积分官方赠送
					messageNoticeIntent.setClass(this,CreditsExchangeActivity.class);
					break;
				case 3://系统消息->星级审核通过
					// "index" 4 is passed to the main activity. Its onNewIntent reloads user info
					// when that index holds a SettingFragment.
					messageNoticeIntent.setClass(this,ClassPathManager.getInstance().getMainActivity());
					messageNoticeIntent.putExtra("index", 4);
					break;
				case 4://系统消息->星级审核拒绝
					messageNoticeIntent.setClass(this,ClassPathManager.getInstance().getMainActivity());
					messageNoticeIntent.putExtra("index", 4);
					break;
				case 5://系统消息->粉丝累积到
					messageNoticeIntent.setClass(this,MyFansActivity.class);
					messageNoticeIntent.putExtra("flag",0);
					// The fans screen gets flag 0 and the current user's id from getUserId_2.
					messageNoticeIntent.putExtra("id",BaseApplication.getInstance().getUserId_2());
					break;
				case 6://sh1 ->  [活动状态变更]->[取消通知  o:liducancel 活动资料被修改  o:commonAttUpdate
				case 7://sh2 ->  [活动状态变更]->[取消通知  o:liducancel 活动资料被修改  o:commonAttUpdate
					messageNoticeIntent.setClass(this,ActDetailActivity.class);
					messageNoticeIntent.putExtra("actid", nm.getActid());
					break;
				case 8://主办->主办认证
					messageNoticeIntent.setClass(this,ActDetailActivity.class);
					messageNoticeIntent.putExtra("actid", nm.getActid());
					break;
				case 9://ht1->ht3  优惠券文案
					messageNoticeIntent.setClass(this,ActDetailActivity.class);
					messageNoticeIntent.putExtra("actid", nm.getActid());
					break;
				case 10: //ht4->ht7  等级升级提醒
					messageNoticeIntent.setClass(this,ActDetailActivity.class);
					messageNoticeIntent.putExtra("actid", nm.getActid());
					break;
				case 11://jf1->jf8  现金兑换文案
					messageNoticeIntent.setClass(this,ActDetailActivity.class);
					messageNoticeIntent.putExtra("actid", nm.getActid());
					break;
				case 12://wshxx 所有未审核类型  工作人员审核不通过，删除
					messageNoticeIntent.setClass(this,ActDetailActivity.class);
					messageNoticeIntent.putExtra("actid", nm.getActid());
					break;
				case 13://rz2->rz5 用户审核通过被拒绝文案
					messageNoticeIntent.setClass(this,ActDetailActivity.class);
					messageNoticeIntent.putExtra("actid", nm.getActid());
					break;
				case 14://rz2->rz5 用户审核通过被拒绝文案
					messageNoticeIntent.setClass(this,ClassPathManager.getInstance().getMainActivity());
					messageNoticeIntent.putExtra("index", 4);
					break;
				case 15://商业活动->活动管理待审->待审核通过->主办方->活动审核通过
					messageNoticeIntent.setClass(this,ActDetailActivity.class);
					messageNoticeIntent.putExtra("actid", nm.getActid());
					break;
				case 16://商业活动->活动管理待审->待审核通过->主办方->活动审核拒绝
					messageNoticeIntent.setClass(this,ActDetailActivity.class);
					messageNoticeIntent.putExtra("actid", nm.getActid());
					break;
				case 17: //sh1的的曾经版本
					messageNoticeIntent.setClass(this,ActDetailActivity.class);
					messageNoticeIntent.putExtra("actid", nm.getActid());
					break;
				case 18: //sh2的的曾经版本
					messageNoticeIntent.setClass(this,ActDetailActivity.class);
					messageNoticeIntent.putExtra("actid", nm.getActid());
					break;
				case 19://咨询->咨询待审核通过->主办方->活动审核拒绝
					messageNoticeIntent.setClass(this,ActDetailActivity.class);
					messageNoticeIntent.putExtra("actid", nm.getActid());
					break;
				case 20://sh2的的曾经版本
					messageNoticeIntent.setClass(this,ClassPathManager.getInstance().getMainActivity());
					messageNoticeIntent.putExtra("index", 4);
					break;
				case 21://liducancel 活动资料被修改
					// The cached ActDetailInfo row for this actid is deleted while the
					// notification is being built, not when it is tapped. A failed delete is only
					// printed and the intent still targets CancelAct.
					messageNoticeIntent.setClass(this,CancelAct.class);
					try {
						BaseApplication.getDataBaseUtils().delete(ActDetailInfo.class, WhereBuilder.b("id", "=",nm.getActid()));
					} catch (DbException e) {
						e.printStackTrace();
					}
					break;
				default:
					break;
			}

		}
		//小贴士
		else if(userId==20201643)
		{
			/**
			 * 1： 参与报名 2：周边索票 3：积分增减提醒 4： 返券动账 5：自费活动签到 6：活动报名成功 7：活动取消 8：索票提醒 9：临时重要通知
			 * 10,活动签到 11, 十日价格变动 12,计划修改提醒

			 */
			switch (nm.getType()) {
				// Types 7 and 13 go to main-activity tab 4. Every other listed type opens the
				// activity detail page with actid, and unlisted types leave the intent without a
				// target.
				case 1://参与报名
					messageNoticeIntent.setClass(this,ActDetailActivity.class);
					messageNoticeIntent.putExtra("actid", nm.getActid());
					break;
				case 2://周边索票
					messageNoticeIntent.setClass(this,ActDetailActivity.class);
					messageNoticeIntent.putExtra("actid", nm.getActid());
					break;
				case 3://积分增减提醒
					messageNoticeIntent.setClass(this,ActDetailActivity.class);
					messageNoticeIntent.putExtra("actid", nm.getActid());
					break;
				case 4://返券动账
					messageNoticeIntent.setClass(this,ActDetailActivity.class);
					messageNoticeIntent.putExtra("actid", nm.getActid());
					break;
				case 5://收费活动签到
					messageNoticeIntent.setClass(this,ActDetailActivity.class);
					messageNoticeIntent.putExtra("actid", nm.getActid());
					break;
				case 6://活动报名成功
					messageNoticeIntent.setClass(this,ActDetailActivity.class);
					messageNoticeIntent.putExtra("actid", nm.getActid());
					break;
				case 8://索票提醒
					messageNoticeIntent.setClass(this,ActDetailActivity.class);
					messageNoticeIntent.putExtra("actid", nm.getActid());
					break;
				case 9://临时重要通知
					messageNoticeIntent.setClass(this,ActDetailActivity.class);
					messageNoticeIntent.putExtra("actid", nm.getActid());
					break;
				case 10://活动签到
					messageNoticeIntent.setClass(this,ActDetailActivity.class);
					messageNoticeIntent.putExtra("actid", nm.getActid());
					break;
			    case 11://十日价格变动
					messageNoticeIntent.setClass(this,ActDetailActivity.class);
					messageNoticeIntent.putExtra("actid", nm.getActid());
					break;
				case 12://计划修改提醒
					messageNoticeIntent.setClass(this,ActDetailActivity.class);
					messageNoticeIntent.putExtra("actid", nm.getActid());
					break;
					//跳转首页
			    case 7://活动取消
			    	messageNoticeIntent.setClass(this,ClassPathManager.getInstance().getMainActivity());
					messageNoticeIntent.putExtra("index", 4);
			    	break;
				case 13://ht
					messageNoticeIntent.setClass(this,ClassPathManager.getInstance().getMainActivity());
					messageNoticeIntent.putExtra("index", 4);
					break;
				default:
					break;
			}
		}
		else
		{
			// Any sender other than the three fixed ids opens the chat screen.
			messageNoticeIntent.setClass(this,  Chat.class);
			try
			{
				// getParticipant is a cross-process AIDL call. If it returns null or throws
				// RemoteException, Chat is opened with no userName or contact extras.
				Contact c = chat.getParticipant();
				if (c != null) {

					messageNoticeIntent.putExtra("userName", name);
					messageNoticeIntent.putExtra("contact", c);

				}
			}
			catch(RemoteException e)
			{
				LogUtils.e(e.getMessage());
			}
		}

		// The request code comes from the KID and the message content, so notifications for
		// different messages keep separate PendingIntents. FLAG_UPDATE_CURRENT only refreshes the
		// extras when the same message is built again.
		notificationPendingIntent = PendingIntent.getActivity(this,
				(kid + msgContent).hashCode(),
				messageNoticeIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		return notificationPendingIntent;
	}

}
