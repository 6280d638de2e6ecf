/*
 * Builds share content for activities, notices, votes, personal cards and the app itself, and
 * sends it through one Umeng UMSocialService to WeChat, WeChat Moments, QQ, QZone or Sina Weibo.
 * getInstance keeps one object. Whenever a different Context is passed, it re-registers the QQ,
 * QZone and WeChat handlers. The Context, controller, SharedPreferences and editor are static, so
 * every instance shares them. A platform click first runs a content builder that sets per-platform
 * media on the controller, then calls directShare. A successful Sina share stores the user's
 * nickname under "sina_name", and unbinding Sina removes it. SMS buttons instead open the system
 * messaging app with a body that ends in a link.
 */
package com.message.ui.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.joysim.kmsgpublic.R;
import com.pelnodor.BaseApplication;
import com.lidroid.xutils.util.LogUtils;
import com.message.ui.view.Dialog;
import com.message.ui.view.ToastHelper;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.media.SinaShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

import java.util.Map;

public class UMengSahreUtil {

	/**
	 * Shared by every instance and used by the dialogs, directShare and shareUserInfo. The
	 * platform registration casts it to Activity, so whatever Context is stored here must be an
	 * Activity.
	 */
	private static Context mContext;

	/**
	 * One controller for the whole process. Every content builder writes its media into it, and
	 * directShare reads from it, so the last builder to run decides what gets posted.
	 */
	private static UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");

	/**
	 * Created lazily by getInstance. sp and editor are filled either there or by the Context
	 * constructor, and getUserInfo and deleteOauthFromServer depend on that having happened.
	 */
	private static UMengSahreUtil instance = null;
	private static SharedPreferences sp;
	private static SharedPreferences.Editor editor;

	/**
	 * Cached configuration values, filled on first use by getShareIP and getShareSoftIP.
	 */
	private String	ShareIP="";
	private String	ShareSoftIP="";

	/**
	 * Registers no platforms itself; getInstance does the registration after calling this.
	 */
	public UMengSahreUtil() {}
	
	/**
	 * Besides registering QQ, QZone and WeChat, this constructor removes Tencent Weibo from the
	 * platform list. It also overwrites the static mContext, sp and editor that the singleton
	 * uses.
	 */
	public UMengSahreUtil(Context context) {

		com.umeng.socialize.utils.Log.LOG = false;// 关闭log模式
		mContext = context;
		// 微信与QQ授权登录
		addQZoneQQPlatform(context);
		addWeChatPlatform(context);
		// 移除腾讯微博平台
		mController.getConfig().removePlatform(SHARE_MEDIA.TENCENT);
		sp = BaseApplication.getInstance().getSharedPreferences();
		editor = sp.edit();
	}

	/**
	 * 同步上下文context
	 */
	public static synchronized UMengSahreUtil getInstance(Context context) {

		// On the first call, mContext is still null unless the Context constructor has already
		// run. Any non-null context therefore also triggers the registration block below.
		if (instance == null) {

			instance = new UMengSahreUtil();
			sp = BaseApplication.getInstance().getSharedPreferences();
			editor = sp.edit();
		}
		// 更新context的数据
		if (mContext != context) {

			mContext = context;
			// 添加新浪SSO授权
			mController.getConfig().setSsoHandler(new SinaSsoHandler());
			// 微信与QQ授权登录
			addQZoneQQPlatform(context);
			addWeChatPlatform(context);
		}
		return instance;
	}

	/**
	 * 
	 * 更新绑定
	 */
	public static void adjustBindStatus() {

		sp.getString("sina_name", "");
	}

	public UMSocialService getmController() {
		return mController;

	}

	/**
	 * Only WeChat and Moments are checked; every other platform returns true. When the WeChat
	 * client is missing, a short toast is shown and the result is false.
	 */
	public static boolean isClientInstalled(Context context, SHARE_MEDIA platform) {
		boolean hasInstalled = true;
		if (platform.equals(SHARE_MEDIA.WEIXIN) || platform.equals(SHARE_MEDIA.WEIXIN_CIRCLE)) {
			if (mController.getConfig().getSsoHandler(10086).isClientInstalled()) {
				hasInstalled &= true;
			} else {
				ToastHelper.makeTextShow(context, "还没有安装微信，请安装...", Toast.LENGTH_SHORT);
				hasInstalled &= false;
			}

		}
		return hasInstalled;
	}

	/**
	 * @功能描述 : 添加QQ与QZone平台支持
	 */
	private static void addQZoneQQPlatform(Context context) {

		// 设置腾讯分享的APPID和APPKEY
		String appId = "YOUR_QQ_APP_ID";
		String appKey = "YOUR_QQ_APP_KEY";
		// The QQ and QZone handlers share one appId/appKey pair, and both need an Activity. A
		// non-Activity Context throws ClassCastException here.
		UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler((Activity) context, appId, appKey);
		qqSsoHandler.addToSocialSDK();
		// 添加QQ空间支持
		QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler((Activity) context, appId, appKey);
		qZoneSsoHandler.addToSocialSDK();
	}

	/**
	 * @功能描述 : 添加微信平台分享
	 */
	private static void addWeChatPlatform(Context context) {

		// 注意：在微信授权的时候，必须传递appSecret
		String appId = "YOUR_WECHAT_APP_ID";
		String appSecret = "YOUR_WECHAT_APP_SECRET";
		// 添加微信平台
		UMWXHandler wxHandler = new UMWXHandler(context, appId, appSecret);
		wxHandler.addToSocialSDK();
		// Token refresh is turned off for the chat handler. The second handler, built from the
		// same credentials, is marked with setToCircle so that it serves Moments.
		wxHandler.setRefreshTokenAvailable(false);
		// 支持微信朋友圈
		UMWXHandler wxCircleHandler = new UMWXHandler(context, appId, appSecret);
		wxCircleHandler.setToCircle(true);
		wxCircleHandler.addToSocialSDK();

	}

	/**
	 * 分享封装
	 * 
	 * @param context
	 *            上下文
	 * @param actName
	 *            活动名称
	 * @param actUrl
	 *            分享的URL
	 * @param description
	 *            分享框上面小字内容
	 * @param urlImage
	 *            分享图标
	 * @param isnotice
	 *            是否是公告
	 */
	public void Share(Context context, String actName, String actUrl, String description, UMImage urlImage, boolean isnotice) {

		// 朋友圈
		CircleShareContent circleMedia = new CircleShareContent();
		// Writes five media objects, one each for Moments, WeChat, QQ, QZone and Sina. Whichever
		// platform directShare targets next therefore has content ready.
		circleMedia.setShareContent(actName);
		circleMedia.setTitle(actName);
		// Only for notices with a description, Moments uses the description as both title and
		// text. For example, ShareNotice passes the title "我分享了一些内容" and the notice name as the
		// description, so Moments shows the notice name.
		if (isnotice && !TextUtils.isEmpty(description)) {
			circleMedia.setShareContent(description);
			circleMedia.setTitle(description);
		}
		circleMedia.setShareMedia(urlImage);
		circleMedia.setTargetUrl(actUrl);// 点击分享内容跳转到原文地址
		mController.setShareMedia(circleMedia);

		// 微信
		WeiXinShareContent weixinContent = new WeiXinShareContent();
		// For WeChat, QQ and QZone, a null or empty description is replaced by a single space, and
		// the title is actName in both branches.
		if (TextUtils.isEmpty(description)) {
			// 内容为空时，下面会显示的文字
			weixinContent.setShareContent(" ");
			weixinContent.setTitle(actName);
		} else {

			weixinContent.setShareContent(description);
			// 话题的标题
			weixinContent.setTitle(actName);
		}
		weixinContent.setTargetUrl(actUrl);
		weixinContent.setShareMedia(urlImage);
		mController.setShareMedia(weixinContent);

		// QQ
		QQShareContent qqShareContent = new QQShareContent();
		if (TextUtils.isEmpty(description)) {

			qqShareContent.setShareContent(" ");
			qqShareContent.setTitle(actName);
		} else {
			qqShareContent.setShareContent(description);
			qqShareContent.setTitle(actName);
		}
		qqShareContent.setShareImage(urlImage);
		qqShareContent.setTargetUrl(actUrl);
		mController.setShareMedia(qqShareContent);

		// QQ空间
		QZoneShareContent qZoneShareContent = new QZoneShareContent();
		if (TextUtils.isEmpty(description)) {

			qZoneShareContent.setShareContent(" ");
			qZoneShareContent.setTitle(actName);
		} else {
			qZoneShareContent.setShareContent(description);
			qZoneShareContent.setTitle(actName);
		}
		qZoneShareContent.setShareImage(urlImage);
		qZoneShareContent.setTargetUrl(actUrl);
		mController.setShareMedia(qZoneShareContent);

		// 新浪微博
		SinaShareContent sinaShareContent = new SinaShareContent();
		sinaShareContent.setShareContent(actName + actUrl);
		if (isnotice && !TextUtils.isEmpty(description)) {
			sinaShareContent.setShareContent(description + actUrl);
		}
		sinaShareContent.setShareImage(urlImage);
		sinaShareContent.setTargetUrl(actUrl);
		mController.setShareMedia(sinaShareContent);
	}

	/**
	 * 获取分享的IP地址
	 */
	public String getShareIP(){

		// The value is cached only once it is non-empty. If the configuration yields an empty
		// value, it is read again on every call.
		if(TextUtils.isEmpty(ShareIP)){
			ShareIP=ConfigUtils.getValue("ShareIP");
		}
		return ShareIP;
	}

	/**
	 * 获取下载软件的IP地址
	 */
	public String getShareSoftIP(){

		if(TextUtils.isEmpty(ShareSoftIP)){
			ShareSoftIP=ConfigUtils.getValue("ShareSoftIP");
		}
		return ShareSoftIP;
	}

	/**
	 * 分享活动
	 */
	public void ShareAct(Context context, long actId, String actName, String actImageUrl, String description, int acttype) {

		// The id is written as a JSON string, e.g. actId 12 gives {"ownerid":0,"actid":"12"}.
		// The Base64 output has no line breaks and is URL-encoded before it is appended to
		// the URL.
		String para = "{\"ownerid\":0,\"actid\":\"" + actId + "\"}";
		// 活动的URL
		para = Uri.encode(Base64.encodeToString(para.getBytes(), Base64.NO_WRAP));
		// The configured prefix is concatenated directly with the path, so it must already carry
		// the scheme, host and trailing separator.
		String actUrl =getShareIP() + "h5activity?method=getDetails&para=" + para;

		// 获取默认的活动图片
		int ic_empty 		= R.drawable.ic_empty;
		// The default image is chosen by the activity type and is used only when actImageUrl is
		// null or empty.
		int shareDefaultImage= CommomUtils.getActivityDefaultImageResource(acttype) ;// 活动的图标
		UMImage urlImage;
		// 当活动图片为空时
		if (TextUtils.isEmpty(actImageUrl)) {
			urlImage = new UMImage(context, shareDefaultImage);// 默认分类小图标
		} else {
			urlImage = new UMImage(context, actImageUrl);
		}
		Share(context, actName, actUrl, description, urlImage, false);
	}

	/**
	 * 分享公告
	 */
	public void ShareNotice(Context context, long noticeId, String noticName, String noticImageUrl, boolean isVideo) {

		// Uses the same encoding as ShareAct, but with a "noticeid" key and the h5notice path.
		String para = "{\"ownerid\":0,\"noticeid\":\"" + noticeId + "\"}";
		// 公告的URL
		para = Uri.encode(Base64.encodeToString(para.getBytes(), Base64.NO_WRAP));
		String noticeUrl =getShareIP() + "h5notice?method=getCircleNotice&para=" + para;

		// 获取默认的公告图片
		int shareDefaultImage = R.drawable.ic_share_default_notice;
		UMImage urlImage;
		// 当公告图片为空时
		if (TextUtils.isEmpty(noticImageUrl)) {
			urlImage = new UMImage(context, shareDefaultImage);
		} else {
			urlImage = new UMImage(context, noticImageUrl);
		}
		// The video image replaces any notice image, including one given by URL.
		if (isVideo) {// 视频使用默认视频图片
			urlImage = new UMImage(context, R.drawable.video_bg);
		}

		String titileStr = "我分享了一些内容";

		// Passing true makes Share use the notice name for the Moments title and text and for the
		// Sina text.
		Share(context, titileStr, noticeUrl, noticName, urlImage, true);
	}

	/**
	 * 分享投票
	 */
	public void ShareVote(Context context, long voteId, String voteName, String description) {

		String para = "{\"ownerid\":0,\"voteid\":\"" + voteId + "\"}";
		// 投票的URL
		para = Uri.encode(Base64.encodeToString(para.getBytes(), Base64.NO_WRAP));
		String voteUrl = getShareIP() + "h5vote?method=getVoteDetail&para=" + para;

		// 获取默认的投票图片
		int shareDefaultImage = R.drawable.ic_share_default_vote;
		// Votes always use the default vote image; there is no image parameter.
		UMImage urlImage = new UMImage(context, shareDefaultImage);
		Share(context, voteName, voteUrl, description, urlImage, false);
	}

	/**
	 * 活动邀请函的分享
	 */
	public void InvitationAct(Context context, long actId, String actName, String actImageUrl, String description,int acttype) {

		String para = "{\"ownerid\":0,\"actid\":\"" + actId + "\"}";
		// 活动的URL
		para = Uri.encode(Base64.encodeToString(para.getBytes(), Base64.NO_WRAP));
		// Differs from ShareAct only in the method=welcome path.
		String actUrl =getShareIP() + "h5activity?method=welcome&para=" + para;

		// 获取默认的活动图片
		int ic_empty = R.drawable.ic_empty;
		int shareDefaultImage= CommomUtils.getActivityDefaultImageResource(acttype) ;// 获取分享图片
		UMImage urlImage;
		if (TextUtils.isEmpty(actImageUrl)) {
			urlImage = new UMImage(context, shareDefaultImage);// 默认分类小图标
		} else {
			urlImage = new UMImage(context, actImageUrl);
		}

		Share(context, actName, actUrl, description, urlImage, false);

	}
	
	
	public String getInvitationLetter(String actName, long actId){
		
		String para = "{\"ownerid\":0,\"actid\":\"" + actId + "\"}";
		// 活动的URL
		String actUrl;
		// Unlike the share builders, this uses DEFAULT flags and no Uri.encode. The resulting
		// string is meant as plain text for an SMS body, as used by showInvitationDialog.
		para = Base64.encodeToString(para.getBytes(), Base64.DEFAULT);
		actUrl =getShareIP() + "h5activity?method=welcome&para=" + para;
		String letter = actName + actUrl;
		return letter;
		
	}
	
	
	/**
	 * 个人名片分享
	 */

	public void shareUserInfo(String url, String title, String content, String imageUrl) {
		String titileStr = title;
		String descriptionStr = content;
		String actUrl = url;
		String actImageUrl = imageUrl;
		// Uses the static mContext rather than a parameter, and always builds the image from
		// imageUrl.
		UMImage urlImage = new UMImage(mContext, actImageUrl);
		Share(mContext, titileStr, actUrl, descriptionStr, urlImage, false);
	}

	/**
	 * 保存第三方平台用户名到本地
	 */
	private void getUserInfo(final SHARE_MEDIA platform) {
		// The callback runs asynchronously. Only status 200 with non-null info stores
		// "screen_name" under "sina_name"; any other outcome is just logged.
		mController.getPlatformInfo(mContext, platform, new SocializeListeners.UMDataListener() {
			@Override
			public void onStart() {
			}

			@Override
			public void onComplete(int status, Map<String, Object> info) {
				if (status == 200 && info != null) {
					Log.e("授权平台的用户信息", "##########" + info.toString());

					String nickName = (String) info.get("screen_name");
					editor.putString("sina_name", nickName).commit();
				} else {
					Log.d("用户信息", "发生错误：" + status);
				}
			}
		});
	}

	/**
	 * 清除所有授权
	 */
	public static void deleteAllOauth() {

		final Context context = BaseApplication.getInstance();
		// Only the Sina authorization is removed.
		deleteOauth(context, SHARE_MEDIA.SINA);
	}

	/**
	 * 解除授权
	 */
	public static void deleteOauth(final Context context, final SHARE_MEDIA platform) {
		deleteOauthFromServer(context, platform);
	}

	/**
	 * 调用解绑接口到服务器
	 */
	public static void deleteOauthFromServer(final Context context, final SHARE_MEDIA platform) {

		// The stored Sina name is removed whatever status the callback receives. The editor null
		// check covers the case where neither getInstance nor the Context constructor has run.
		mController.deleteOauth(context, platform, new SocializeListeners.SocializeClientListener() {

			@Override
			public void onStart() {
			}

			@Override
			public void onComplete(int arg0, SocializeEntity arg1) {
				LogUtils.e("解绑成功!!!");
				if (platform == SHARE_MEDIA.SINA) {
					if (editor != null)
						editor.remove("sina_name").commit();
				}
			}
		});

	}

	/**
	 * 直接分享。分享到新浪成功后获取用户信息
	 * 
	 * @param platform
	 */
	public void directShare(final SHARE_MEDIA platform) {

		// Posts whatever media the last content builder put on the controller. The callback's own
		// platform parameter shadows the method's, and that parameter is what the Sina check uses.
		mController.directShare(mContext, platform, new SocializeListeners.SnsPostListener() {

			@Override
			public void onStart() {
			}

			@Override
			public void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity) {

				LogUtils.e("分享eCode : " + eCode);

				// A success toast appears only for code 200; other codes are only logged.
				if (eCode == 200) {
					Toast.makeText(mContext, "分享成功", Toast.LENGTH_SHORT).show();
					if (platform == SHARE_MEDIA.SINA) {// 新浪微博才需要单独处理
						getUserInfo(platform);
					}
				}

			}
		});
	}

	/**
	 * 显示选择分享平台的dialog
	 * 
	 * @param json
	 */
	public void showDialog( final JSONObject json) {

		View view = LayoutInflater.from(mContext).inflate(R.layout.activity_platform_share, null, false);
		View.OnClickListener shareListener = new View.OnClickListener() {
			public void onClick(View v) {

				// Any click not matched below shares to QQ.
				SHARE_MEDIA platform = SHARE_MEDIA.QQ;

				if (v.getId() == R.id.ll_weixin) {
					platform = SHARE_MEDIA.WEIXIN;

				} else if (v.getId() == R.id.ll_circle) {
					platform = SHARE_MEDIA.WEIXIN_CIRCLE;

				} else if (v.getId() == R.id.ll_qzone) {
					platform = SHARE_MEDIA.QZONE;

				} else if (v.getId() == R.id.ll_sina) {
					// A new Sina SSO handler is installed on every Sina click, before the share
					// runs.
					platform = SHARE_MEDIA.SINA;
					// 添加新浪SSO授权
					mController.getConfig().setSsoHandler(new SinaSsoHandler());
				} else if (v.getId() == R.id.ll_qq) {
					platform = SHARE_MEDIA.QQ;

				}

				// The JSON must contain "type", "id" and "name". A vote also needs "description";
				// a notice needs "imageUrl" and "isvideo"; an activity needs "imageUrl",
				// "description" and "acttype".
				String type = (String)json.get("type");
				long id = json.getLong("id");
				String name = json.getString("name");

				if (type.equals("vote")) {
					
					 String description = json.getString("description");
					 ShareVote(mContext, id, name, description);
				} else if (type.equals("notice")) {

					String imageUrl = json.getString("imageUrl");
					boolean isVideo = json.getBoolean("isvideo");
					ShareNotice(mContext, id, name, imageUrl, isVideo);
				} else if (type.equals("act")) {

					String imageUrl = json.getString("imageUrl");
					String description = json.getString("description");
					int acttype = json.getInteger("acttype");
					ShareAct(mContext, id, name, imageUrl, description,acttype);
				}

				// This runs for any type, including one that matches none of the branches above,
				// and then posts whatever media an earlier builder left on the controller.
				directShare(platform);

			}
		};

		view.findViewById(R.id.ll_weixin).setOnClickListener(shareListener);
		view.findViewById(R.id.ll_circle).setOnClickListener(shareListener);
		view.findViewById(R.id.ll_qzone).setOnClickListener(shareListener);
		view.findViewById(R.id.ll_sina).setOnClickListener(shareListener);
		view.findViewById(R.id.ll_qq).setOnClickListener(shareListener);
		Dialog.showViewDialog(mContext, view, Gravity.BOTTOM);
	}

	/**
	 * 显示分享邀请函的dialog
	 * 
	 * @param json
	 */
	public void showInvitationDialog( final JSONObject json) {
		
		View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_platform_invitation, null, false);
		View.OnClickListener invitationListener = new View.OnClickListener() {
			public void onClick(View v) {
				
				// All fields are read before the button check, so a missing field fails every
				// button, including SMS. The suffix is added to the name only for the WeChat and
				// QQ branches.
				long id = json.getLong("id");
				String name = json.getString("name");
				name = name + "--活动邀请函";
				String imageUrl = json.getString("imageUrl");
				String description = json.getString("description");
				int acttype = json.getInteger("acttype");
				
				SHARE_MEDIA platform = SHARE_MEDIA.WEIXIN;
				if (v.getId() == R.id.ll_weixin) {
					
					platform = SHARE_MEDIA.WEIXIN;
					InvitationAct(mContext, id, name, imageUrl, description,acttype);
					directShare(platform);
					
				}
				else if (v.getId() == R.id.ll_qq) {
					
					platform = SHARE_MEDIA.QQ;
					InvitationAct(mContext, id, name, imageUrl, description,acttype);
					directShare(platform);
				}
				else if (v.getId() == R.id.ll_msg) {
					
					Uri uri = Uri.parse("smsto:");
				    Intent intent = new Intent(Intent.ACTION_SENDTO, uri);  
				    // The SMS text replaces the activity name with a fixed invitation sentence.
				    name = "我组织了一场活动，来一起热闹吧！";
				    // The Context constructor runs here. It re-registers the platforms and rebinds
				    // the static mContext, sp and editor before the letter is built.
				    UMengSahreUtil social = new UMengSahreUtil(mContext);
				    intent.putExtra("sms_body", social.getInvitationLetter(name, id));  
				    mContext.startActivity(intent);  
				    BaseApplication.getInstance().pushInActivity((Activity) mContext);
					
				}
				
			}
		};

		view.findViewById(R.id.ll_weixin).setOnClickListener(invitationListener);
		view.findViewById(R.id.ll_qq).setOnClickListener(invitationListener);
		view.findViewById(R.id.ll_msg).setOnClickListener(invitationListener);
		Dialog.showViewDialog(mContext, view, Gravity.BOTTOM);
	}
	
	
	/**
	 * 分享app
	 */
	public void shareSoft(){
		
		// Sets media only for WeChat, QQ and Sina, which match the three platform buttons in
		// showSoftShareDialog.
		int softImage=R.drawable.ic_launcher;
		String shareTitle ="一起热闹吧";
		String shareContent = "帮助你更方便的发布活动、投票，让你更快的与朋友相聚！";
		String shareUrl = getShareSoftIP();
		
		//微信
		WeiXinShareContent weixinContent = new WeiXinShareContent();
        weixinContent.setShareContent(shareContent);
        weixinContent.setTitle(shareTitle);
        weixinContent.setTargetUrl(shareUrl);
        weixinContent.setShareMedia(new UMImage(mContext, softImage));
        mController.setShareMedia(weixinContent);
        
        //QQ
        QQShareContent qqShareContent = new QQShareContent();
        qqShareContent.setShareContent(shareContent);
        qqShareContent.setTitle(shareTitle);
        qqShareContent.setShareImage(new UMImage(mContext, softImage));
        qqShareContent.setTargetUrl(shareUrl);
        mController.setShareMedia(qqShareContent);
        
        //新浪
        SinaShareContent sinaShareContent = new SinaShareContent();
        // As in Share, the download URL is appended directly to the Sina text.
        sinaShareContent.setShareContent(shareContent + shareUrl);
        sinaShareContent.setTitle(shareTitle);
        sinaShareContent.setShareImage(new UMImage(mContext, softImage));
        sinaShareContent.setTargetUrl(shareUrl);
        mController.setShareMedia(sinaShareContent);
        
	}
	
	/**
	 * 显示分享app的dialog
	 */
	public void showSoftShareDialog(){
		
		View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_softshare, null, false);
		View.OnClickListener shareSoftListener = new View.OnClickListener() {
			public void onClick(View v) {
				
				SHARE_MEDIA platform = SHARE_MEDIA.WEIXIN;
				if (v.getId() == R.id.ll_weixin) {
					
					platform = SHARE_MEDIA.WEIXIN;
					// Content is rebuilt on every click before sharing, so media left by a
					// different dialog is overwritten.
					shareSoft();
					directShare(platform);
				}
				else if (v.getId() == R.id.ll_qq) {
					
					platform = SHARE_MEDIA.QQ;
					shareSoft();
					directShare(platform);
					
				}
				else if (v.getId() == R.id.ll_sina) {
					
					platform = SHARE_MEDIA.SINA;
					shareSoft();
					directShare(platform);
					
				}
				else if (v.getId() == R.id.ll_msg) {
					
					Uri uri = Uri.parse("smsto:");
				    Intent intent = new Intent(Intent.ACTION_SENDTO, uri);  
				    // The SMS body is a fixed sentence followed directly by the configured
				    // download address.
				    intent.putExtra("sms_body","我觉得这款软件很不错哦，快来下载，我们一起去热闹吧！" +getShareSoftIP());  
				    mContext.startActivity(intent);  
				    BaseApplication.getInstance().pushInActivity((Activity) mContext);
				   
				}
				
			}
		};

		view.findViewById(R.id.ll_weixin).setOnClickListener(shareSoftListener);
		view.findViewById(R.id.ll_qq).setOnClickListener(shareSoftListener);
		view.findViewById(R.id.ll_sina).setOnClickListener(shareSoftListener);
		view.findViewById(R.id.ll_msg).setOnClickListener(shareSoftListener);
		Dialog.showViewDialog(mContext, view, Gravity.BOTTOM);
	}
	
	/**
	 * 显示分享个人名片的dialog
	 * 
	 * @param url
	 * @param title
	 * @param content
	 * @param imageUrl
	 */
	public void showUserInfoShareDialog(final String url,final String title,final String content,final String imageUrl) {

		View view = LayoutInflater.from(mContext).inflate(R.layout.activity_platform_share, null, false);
		View.OnClickListener shareListener = new View.OnClickListener() {
			public void onClick(View v) {

				SHARE_MEDIA platform = SHARE_MEDIA.QQ;

				if (v.getId() == R.id.ll_weixin) {
					platform = SHARE_MEDIA.WEIXIN;

				} else if (v.getId() == R.id.ll_circle) {
					platform = SHARE_MEDIA.WEIXIN_CIRCLE;

				} else if (v.getId() == R.id.ll_qzone) {
					platform = SHARE_MEDIA.QZONE;

				} else if (v.getId() == R.id.ll_sina) {
					platform = SHARE_MEDIA.SINA;
					// 添加新浪SSO授权
					mController.getConfig().setSsoHandler(new SinaSsoHandler());
				} else if (v.getId() == R.id.ll_qq) {
					platform = SHARE_MEDIA.QQ;

				}
				// The card content is rebuilt on each click, so the platform chosen always gets
				// this card, even if another dialog set media in between.
				shareUserInfo(url,title,content,imageUrl);
				directShare(platform);

			}
		};

		view.findViewById(R.id.ll_weixin).setOnClickListener(shareListener);
		view.findViewById(R.id.ll_circle).setOnClickListener(shareListener);
		view.findViewById(R.id.ll_qzone).setOnClickListener(shareListener);
		view.findViewById(R.id.ll_sina).setOnClickListener(shareListener);
		view.findViewById(R.id.ll_qq).setOnClickListener(shareListener);
		Dialog.showViewDialog(mContext, view, Gravity.BOTTOM);
	}

}
