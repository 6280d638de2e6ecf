/*
 * Extends KMsgService to turn each incoming message into a system notification. sendNotification()
 * lets the base class handle the message first and drops two message types. It then builds the
 * text from the message kind and calls getNameString(), which resolves the sender's display name
 * from a local ContactCache table. getNameString() also sets the shared isreceive and contactCache
 * fields, which decide whether to post and are passed to getImage(). Send() builds and posts the
 * notification. It uses mInTime and mHandler so that messages arriving within mTimeInterval ms of
 * the previous one flash lights only.
 */
package com.pelnodor;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import cn.joysim.kmsg.data.KID;
import cn.joysim.kmsg.service.KMessage;

import com.alibaba.fastjson.JSON;
import com.joysim.kmsgpublic.R;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.message.data.HtmlMessage;
import com.message.service.Contact;
import com.message.service.KMsgService;
import com.message.service.aidl.IChat;
import com.message.ui.CardCellItem;
import com.message.ui.models.ContactCache;
import com.message.ui.models.JsonResultFriend;
import com.message.ui.models.JsonResultTeam;
import com.message.ui.models.NotificationMsg;
import com.message.ui.utils.ExpressionUtil;
import com.message.ui.utils.KidGetUserInfoUtil;
import com.message.ui.utils.RequestHelper;

import java.util.ArrayList;

/**
 * 消息服务，收到消息时发送系统通知
 * 
 */
public class ImecService extends KMsgService {
	/**
	 * Set by getNameString() to the row found for the sender, or to null when no row matched, and
	 * then passed to getImage(). If the lookup throws, it keeps the row from the previous message.
	 */
	ContactCache	contactCache;
	/**
	 * getNameString() sets this flag, and a notification is posted only when it is true. A
	 * database error keeps the value from the previous message.
	 */
	boolean isreceive = true;
	
	
	@Override
    public void sendNotification(Contact c, IChat chat, KMessage kmsg) {
	    // The base class runs before any filtering, so it still sees the message types that return
	    // early below.
	    super.sendNotification(c, chat, kmsg);
		// Types 14 and 15 stop here without a system notification.
		if (kmsg.m_Type == 14) {
			return;
		}
		if (kmsg.m_Type == 15) {
			return;
		}
		String msg;
		if (kmsg.m_Type == 1) {
			
			long msgUserId = new KID(c.getKID()).getUserId();
			// Messages from these three sender ids carry a body parsed as NotificationMsg, and its
			// content is shown instead of the raw body.
			if (msgUserId == 20201642|| msgUserId == 20201641 || msgUserId == 20201643)
			{
				NotificationMsg notificationMsg = new NotificationMsg(kmsg.getMsgBody());
				msg = notificationMsg.getContent();
				// For these sender/type pairs the message also has a side effect. One loads the
				// friend's user info by uid. The other sets sheflagatten to 1 on the type-1
				// ContactCache row whose id equals actid.
				if (msgUserId == 20201642 && notificationMsg.getType() == 8) {
					new KidGetUserInfoUtil().LoadUserInfo(String.valueOf(notificationMsg.getFriendUid()));
				}
				else if (msgUserId == 20201641 && notificationMsg.getType() == 5) {
					try {
						ContactCache mDBContactCache = BaseApplication.getDataBaseUtils().findFirst(Selector.from(ContactCache.class)
							.where("id", "=", notificationMsg.getActid()).and("type", "=", 1));
						if (mDBContactCache != null) {
							mDBContactCache.setSheflagatten(1);
							BaseApplication.getDataBaseUtils().update(mDBContactCache);
						}
					} catch (DbException e) {
						// A database error is only printed, and the notification is still built.
						e.printStackTrace(); 
					}
				}

				
			}else{
				msg = kmsg.getMsgBody();
			          try {
			            msg = ExpressionUtil.getExpressionPureString(this, msg);
			          } catch (Exception e) {
			            // If conversion throws, msg keeps the raw body set just above.
			            e.printStackTrace();
			          }
			}
		} else if (kmsg.m_Type == 8) {
			// Type 8 is parsed as an HtmlMessage and the first card's title is shown. With no
			// cards, the generic type description is used.
			HtmlMessage htmlMessage = new HtmlMessage();
			htmlMessage.parseKMessage(kmsg);
			ArrayList<CardCellItem> mStacks = htmlMessage.mStacks;
			if (mStacks != null && mStacks.size() != 0) {
				msg = mStacks.get(0).mTitle;
			}else{
				msg = KMessage.getMessageTypeDesString(kmsg.getMsgType());
			}
		} else {
			msg = KMessage.getMessageTypeDesString(kmsg.getMsgType());
		}
		// Group messages use the group id, so a newer one replaces the older notification for that
		// group. Example: group id 12 gives id 12, while group id 0 falls back to c.getID().
		int id =0;
		if (c.getGroupId() > 0) {
			id = c.getGroupId();
		} else {
			id = c.getID();
		}
		// Must run before getImage() and the isreceive check, because it sets both contactCache
		// and isreceive.
		String title = getNameString(c);
		String content = msg;
		Bitmap btm = getImage(c, contactCache);
		PendingIntent intent = makeChatIntent(chat, title, c.getKID(), kmsg.getMsgBody());
		int number = 0;
		try {
            // A failed remote call leaves number at 0, which is what setNumber() then receives.
            number = chat.getUnreadMessageCount();
        } catch (RemoteException e) {

            e.printStackTrace();
        }
		if(isreceive){ 
		    SharedPreferences appSharedPreferences = BaseApplication.getInstance().getSharedPreferences();
		    // Both preferences default to true when they have never been saved.
		    boolean isVoice = appSharedPreferences.getBoolean("isVoice", true);
		    boolean isVibrate = appSharedPreferences.getBoolean("isVibrate", true);;
		    Send(isVoice,isVibrate,intent,id,title,content, btm,number);
		} 
		
		
	
	}
	/**
	 * Looks up the sender in ContactCache: type 2 for groups, type 3 for user ids above 20000000,
	 * and type 1 otherwise. On a hit it uses the stored name and the isMsgNotice() flag. Returns
	 * null on a group miss or a DbException.
	 */
	private String getNameString(Contact c) {
		String name = null;
		try {
			if (c.getGroupId() > 0) {
				contactCache = BaseApplication.getDataBaseUtils().findFirst(Selector.from(ContactCache.class).where("id", "=", c.getGroupId()).and("type", "=", 2));
				if (contactCache != null) {
					name = contactCache.getName();
					isreceive =contactCache.isMsgNotice();
				} else {
					isreceive =true;
				}
			} else {
				long userId = new KID(c.getKID()).getUserId();
				if(userId > 20000000 ){
					// For these listed ids, a miss is filled synchronously by
					// InsertOrganizationStruct, and its name is used right away.
					if(userId == 20201630 || userId == 20100001 || userId == 20201642 ||  userId == 20201641 || userId == 20201643)
					{
						contactCache = BaseApplication.getDataBaseUtils().findFirst(Selector.from(ContactCache.class).where("id", "=", userId).and("type", "=", 3));
					
						if (contactCache != null) {
							name = contactCache.getName();
							isreceive =contactCache.isMsgNotice();
						} else {
							name = KidGetUserInfoUtil.InsertOrganizationStruct(this,
									new KID(c.getKID()).getUserId()).getName();
							isreceive =true;
						}
					}else{
						contactCache = BaseApplication.getDataBaseUtils().findFirst(Selector.from(ContactCache.class).where("id", "=", userId).and("type", "=", 3));
						if (contactCache != null) {
							name = contactCache.getName();
							isreceive =contactCache.isMsgNotice();
						} else {
						
							
							
							// The request completes later, so this message still gets the
							// placeholder name below. Only a reply with status "1" and data is
							// saved, which lets a later message from the same id hit the cache.
							RequestHelper.getInstance().getDeptInfo(BaseApplication.getUserId_2(), BaseApplication.getInstance().getSessionKey(),
					                userId, new RequestCallBack<String>() {
					                    @Override
					                    public void onSuccess(ResponseInfo<String> responseinfo) {
					                        if (null != responseinfo && !TextUtils.isEmpty(responseinfo.result)) {
					                            JsonResultTeam jsonTeam = JSON.parseObject(responseinfo.result,
					                                    JsonResultTeam.class);
					                            if (jsonTeam.getStatus().equals("1") && jsonTeam.getData() != null) {
					                                try {
					                                    ContactCache contactCache = new ContactCache(jsonTeam.getData());;
														BaseApplication.getDataBaseUtils().saveBindingId(contactCache); 
					                                } catch (DbException e) {
					                                    e.printStackTrace();
					                                }
					                            }
					                        }
					                    }
					                    @Override
					                    public void onFailure(HttpException error, String message) {
					                    }
					                });
							// The notification is still posted for this unknown sender.
							name = "\u516c\u544a\u4fe1\u606f";
							isreceive =true;
						}
					}
				
				}else{
					contactCache = BaseApplication.getDataBaseUtils().findFirst(Selector.from(ContactCache.class).where("id", "=", userId).and("type", "=", 1));
					if (contactCache != null) {
						name = contactCache.getName();
						isreceive =contactCache.isMsgNotice();
					}else{
						RequestHelper.getInstance().getSimpleInfo(BaseApplication.getUserId_2(), BaseApplication.getInstance().getSessionKey(),
				                userId, new RequestCallBack<String>() {
				                    @Override
				                    public void onSuccess(ResponseInfo<String> responseinfo) {
				                        if (null != responseinfo && !TextUtils.isEmpty(responseinfo.result)) {
				                            JsonResultFriend jsonResultFriend = JSON.parseObject(responseinfo.result,
				                                    JsonResultFriend.class);
				                            if (jsonResultFriend.getStatus().equals("1") && jsonResultFriend.getData() != null) {
				                                try {
				                                    ContactCache contactCache = new ContactCache(jsonResultFriend.getData());;
													BaseApplication.getDataBaseUtils().saveBindingId(contactCache);
				                                } catch (DbException e) {
				                                    e.printStackTrace();
				                                }
				                            }
				                        }
				                    }
				                    @Override
				                    public void onFailure(HttpException error, String message) {
				                    }
				                });
						name = "\u672a\u77e5\u4fe1\u606f";
						// Unlike the type-3 miss, an unknown type-1 sender sets isreceive to
						// false, so this message posts no notification.
						isreceive =false;
					}
				}
				
				
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return name;
	}
	public Bitmap getImage(Contact c, ContactCache contactCache) {
		return null;
	}
	
	 public  PendingIntent makeChatIntent(IChat chat, String name, String kid, String msgContent) {
		 
		return null;
	}
	 /**
	  * Builds and posts one notification. The sound and vibration preferences apply only outside
	  * the quiet window. Example: calls at 0 ms and 1000 ms give sound, then lights only. A call
	  * at 4500 ms sounds again, because the 1000 ms call moved the window's end to 4000 ms.
	  */
	 public void Send(boolean isVoice,boolean isVibrate,PendingIntent intent,int id,String title,String content, Bitmap btm,int number)
	 {
		 
			NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this);
			mBuilder.setSmallIcon(R.drawable.ic_launcher);
			mBuilder.setTicker(content);
			mBuilder.setNumber(number);
			mBuilder.setLargeIcon(btm);
			mBuilder.setAutoCancel(true);
			Notification notif = mBuilder.getNotification(); 
			notif.ledARGB = 0xff00ff00; 
			notif.ledOnMS = 1000; 
			notif.ledOffMS = 1000; 
			// Assigning flags replaces whatever the builder set, so FLAG_AUTO_CANCEL is included
			// again here.
			notif.flags = Notification.FLAG_SHOW_LIGHTS | Notification.FLAG_AUTO_CANCEL; 

			// Checked before mInTime is set below, so the current call is judged by the state left
			// by the previous one.
			if (mInTime) {
				notif.defaults = Notification.DEFAULT_LIGHTS;
			} else {
				if(isVoice&&isVibrate){
					notif.defaults = Notification.DEFAULT_ALL;
				}else if(isVoice&&!isVibrate){
					notif.defaults = Notification.DEFAULT_SOUND;
				}else if(!isVoice&&isVibrate){
					notif.defaults = Notification.DEFAULT_VIBRATE;
				}else {
					notif.defaults = Notification.DEFAULT_LIGHTS;
				}
			}

			mInTime = true;
			// Dropping the pending message restarts the window from now instead of ending it
			// early.
			mHandler.removeMessages(0);
			mHandler.sendEmptyMessageDelayed(0, mTimeInterval);
			// An explicit sound URI is set only when the defaults include sound.
			if(notif.defaults == Notification.DEFAULT_SOUND
					|| notif.defaults == Notification.DEFAULT_ALL) {
				String ringtoneStr = Settings.System.DEFAULT_NOTIFICATION_URI.toString();
				notif.sound =Uri.parse(ringtoneStr);  
				
			}
			mBuilder.setContentIntent(intent);
			notif.setLatestEventInfo(this, title,content, intent);    
			NotificationManager mNotificationManager =
					    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			// Posting with an id that is already shown replaces that notification.
			mNotificationManager.notify(id, notif);
	 }
	 /**
	  * Stays true for mTimeInterval ms after each Send(). It starts false, so the first
	  * notification follows the sound and vibration preferences.
	  */
	 boolean mInTime;
	 int mTimeInterval = 3000;
	 /**
	  * A Handler created without a looper binds to the thread that constructs the service. It
	  * clears mInTime when the delayed message arrives.
	  */
	 Handler mHandler = new Handler() {
		 @Override
		 public void handleMessage(Message msg) {
			 super.handleMessage(msg);
			 mInTime = false;
		 }
	 };
}
