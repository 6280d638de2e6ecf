/*
 * Resolves display names and avatar images for chat entries (single users, groups and organization
 * ids) by reading the local ContactCache table first and calling RequestHelper only when nothing
 * is cached. The public entry methods store the target TextView and ImageView in instance fields
 * and choose a loader from groupId and the user id range. Each loader posts a numbered Message to
 * mHandler, and its cases update those views and the cache tables. The static LodingMap records
 * ids whose request is still pending, so repeated lookups of one id send a single request until
 * its reply is handled; ClearData empties it. Avatars go through loadImage, which shares one
 * Drawable per URL across all instances.
 */
package com.message.ui.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.joysim.kmsg.data.KID;

import com.alibaba.fastjson.JSON;
import com.joysim.kmsgpublic.R;
import com.pelnodor.BaseApplication;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.util.LogUtils;
import com.message.ui.models.ContactCache;
import com.message.ui.models.Group;
import com.message.ui.models.JsonResultFriend;
import com.message.ui.models.JsonResultGroup;
import com.message.ui.models.JsonResultTeam;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class KidGetUserInfoUtil {
	/**
	 * The target views of the most recent load call. The handler reads these fields when a message
	 * arrives, so every new call on the same instance changes where later replies are shown.
	 */
	ImageView img;
	TextView textView;
	Context context;
	/**
	 * Set only by the group paths of the entry methods. LoadGroupInfo and LoadGroupUserInfo put
	 * this field into their cache-hit bundles.
	 */
	int groupId;
	/**
	 * Static and shared by all instances. Keys are either a user kid string or a decimal group id.
	 * A non-empty value means a request for that key has been sent and its reply has not yet been
	 * handled.
	 */
	private static HashMap<String, String> LodingMap = null;
	/**
	 * The map is created only by the first instance. Later instances reuse it, so pending marks
	 * outlive the instance that made them.
	 */
	public KidGetUserInfoUtil() {
		if (LodingMap == null) {
			LodingMap = new HashMap<String, String>();
		}
	}

	/**
	 * Synchronous lookup that makes no network call. A groupId of 0 selects the user branch, and
	 * any other value reads the group row instead. Returns null when no row is found or the
	 * database throws.
	 */
	public static String GetUserName(Context context, String kid, int groupId) {
		try {
			if (groupId == 0) {
				KID mkid = new KID(kid);
				// Ids strictly above 20000000 are looked up as type 3 rows. All other ids are
				// looked up as type 1 rows.
				if (mkid.getUserId() > 20000000) {
					ContactCache mContactCache = BaseApplication.getDataBaseUtils()
							.findFirst(Selector.from(ContactCache.class).where("id", "=", mkid.getUserId()).and("type", "=", 3));
					if (mContactCache != null) {
						return mContactCache.getName();
					} else {
						// On a cache miss, InsertOrganizationStruct builds a row for the few ids
						// it knows and stores it, so the next call hits the cache. Any other id
						// falls through to null.
						ContactCache mStructTemp = InsertOrganizationStruct(context, mkid.getUserId());
						if (mStructTemp != null) {
							return mStructTemp.getName();
						}
					}
				} else {
					ContactCache mContactCache = BaseApplication.getDataBaseUtils()
							.findFirst(Selector.from(ContactCache.class).where("id", "=", mkid.getUserId()).and("type", "=", 1));
					if (mContactCache != null) {
						return mContactCache.getName();
					}
				}
			} else {
				// The group branch searches only by groupId with type 2, and the kid argument is
				// not used.
				ContactCache mContactCache = BaseApplication
						.getDataBaseUtils()
						.findFirst(
								Selector.from(ContactCache.class).where("id", "=", groupId)
										.and("type", "=", 2));
				if (mContactCache != null) {
					return mContactCache.getName();
				}
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Returns the icon string exactly as stored, without the getHttpPostAPI prefix that handler
	 * case 2 adds to non-http icons. Non-group lookups always read type 1 rows, whatever the id
	 * range.
	 */
	public static String GetUserImage(Context context, String kid, int groupId) {
		try {
			if (groupId == 0) {
				KID mkid = new KID(kid);
				ContactCache mContactCache = BaseApplication.getDataBaseUtils()
						.findFirst(Selector.from(ContactCache.class).where("id", "=", mkid.getUserId()).and("type", "=", 1));
				if (mContactCache != null) {
					return mContactCache.getIcon();
				}
			} else {
				ContactCache mContactCache = BaseApplication
						.getDataBaseUtils()
						.findFirst(
								Selector.from(ContactCache.class).where("id", "=", groupId)
										.and("type", "=", 2));
				if (mContactCache != null) {
					return mContactCache.getIcon();
				}
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Routes on groupId, then on the id range. For example, a kid whose getUserId() is 20000005
	 * goes to LoadOrganizationStruct, and one returning 15 goes to LoadUserInfo.
	 */
	public void MessageListLoadData(String kid, int groupId, TextView textView, ImageView img) {
		this.textView = textView;
		this.img = img;
		if (groupId == 0) {
			KID mkid = new KID(kid);
			if (mkid.getUserId() >= 20000000) {
				LoadOrganizationStruct(kid);
			} else {
				LoadUserInfo(kid);
			}
		} else {
			this.groupId = groupId;
			LoadGroupInfo(groupId);
		}
	}

	/**
	 * Sets only textView. img keeps whatever an earlier call on this instance set, so handler
	 * cases may still draw into it.
	 */
	public void ChatLoadData(String kid, int groupId, TextView textView) {
		this.textView = textView;
		if (groupId == 0) {
			// 单聊
			KID mkid = new KID(kid);
			if (mkid.getUserId() >= 20000000) {
				LoadOrganizationStruct(kid);
			} else {
				LoadUserInfo(kid);
			}
		} else {
			// 群聊
			this.groupId = groupId;
			LoadGroupInfo(groupId);
		}
	}

	/**
	 * Only a positive groupId takes the group path, so negative values are treated as a single
	 * chat. In a group, the sender is resolved as a user through LoadGroupUserInfo, not as the
	 * group itself.
	 */
	public void ChatMessagesListAdapterLoadData(String kid, int groupId, ImageView img, TextView textView) {
		this.img = img;
		this.textView = textView;
		if (groupId > 0) {
			LoadGroupUserInfo(groupId, kid);
		} else {
			KID mkid = new KID(kid);
			if (mkid.getUserId() >= 20000000) {
				LoadOrganizationStruct(kid);
			} else {
				LoadUserInfo(kid);
			}
		}
	}

	/**
	 * Only the avatar target is replaced. textView keeps its previous value.
	 */
	public void ChatMessagesListAdapterLoadMyData(String kid, ImageView img) {
		this.img = img;
		LoadUserInfo(kid);
	}

	/**
	 * Created with no Looper argument, so it binds to the thread that builds this instance. That
	 * thread needs a Looper, and every view update in handleMessage runs on it.
	 */
	Handler mHandler = new MyHandler();

	class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Codes 2, 3, 6 and 9 carry cache hits. Codes 4, 5 and 8 show placeholders before a
			// request. Codes 0, 1, 7 and 10 carry raw network replies, which are parsed again
			// here.
			switch (msg.what) {
			case 0: {// 用户
				Bundle b = msg.getData();
				String kid = b.getString("kid");
				String resultString = b.getString("resultString");
				try {
					JsonResultFriend r = (JsonResultFriend) JSON.parseObject(resultString,
							JsonResultFriend.class);
					// A status of "1" writes the reply to the cache before showing it. Any
					// exception is printed and ignored.
					if (r.getStatus().equalsIgnoreCase("1")) {
						ContactCacheUtil.UpdateContactCache(r.getData());
						String userName = r.getData().getName();
						String userImage = r.getData().getIcon();
						if (textView != null) {
							textView.setText(userName);
						}
						if (img != null) {
							String imgURL = userImage;
							loadImage(imgURL, img);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The pending mark is cleared whatever the parse outcome, so a later lookup of
				// this kid either hits the freshly written cache or sends a new request.
				LodingMap.remove(kid);
				break;
			}
			case 1: {// 群
				Bundle b = msg.getData();
				String resultString = b.getString("resultString");
				int groupid = b.getInt("groupid");
				JsonResultGroup r = (JsonResultGroup) JSON.parseObject(resultString,
						JsonResultGroup.class);
				// A group reply updates both ContactCache and the Group table.
				if (r.getStatus().equalsIgnoreCase("1")) {
					String userName = r.getData().getName();
					if (textView != null) {
						textView.setText(userName);
					}
					ContactCacheUtil.UpdateContactCache(r.getData());
					if (r != null && r.getStatus().equals("1")) {
						Group group = r.getData();
						if (group != null) {
							Group mDBGroup;
							try {
								mDBGroup = BaseApplication
										.getDataBaseUtils()
										.findFirst(
												Selector.from(Group.class).where("id", "=",
														group.getId()));
								if (mDBGroup != null) {
									// Copying the stored row's _id makes saveOrUpdate update that
									// row instead of inserting a second row with the same id.
									group.set_id(mDBGroup.get_id());
								}
								BaseApplication.getDataBaseUtils().saveOrUpdate(group);
							} catch (DbException e) {
								e.printStackTrace();
							}
						}
					}
				}
				// The key is the group id as decimal text, the same form LoadGroupInfo stored.
				LodingMap.remove(groupid + "");
				break;
			}
			case 2: {// 用户
				Bundle b = msg.getData();
				ContactCache mContactCache = (ContactCache) b.getSerializable("ContactCache");
				String kid = b.getString("kid");
				String userName = mContactCache.getName();
				String userImage = mContactCache.getIcon();
				if (textView != null) {
					textView.setText(userName);
				}
				if (img != null) {
					String imgURL = userImage;
					// Only this case prefixes icons that do not start with http. For example,
					// "/head/1.png" becomes the getHttpPostAPI base followed by "/head/1.png".
					if (!TextUtil.StartWithHttp(imgURL)) {
						imgURL = BaseApplication.getInstance().getHttpPostAPI() + imgURL;
					}
					loadImage(imgURL, img);
				}
				break;
			}
			case 3: {// 群
				Bundle b = msg.getData();
				ContactCache mContactCache = (ContactCache) b.getSerializable("ContactCache");
				int groupid = b.getInt("groupId");
				if (mContactCache != null) {
					String groupName = mContactCache.getName();
					if (textView != null) {
						textView.setText(groupName);
					}
				}
				break;
			}
			// Shown as soon as a user request is sent. A later case 0 or 7 replaces the text, and
			// loadImage sets a background drawable over this resource.
			case 4: { // 用户
				if (textView != null) {
					textView.setText("未知账号");
				}
				if (img != null) {
					img.setBackgroundResource(R.drawable.ic_default_userhead);
				}
				break;
			}
			case 5: { // 群
				if (textView != null) {
					textView.setText("未知账号");
				}
				if (img != null) {
					img.setBackgroundResource(R.drawable.group);
				}
				break;
			}
			// Cached group-member icons are passed to loadImage as stored, with no API prefix.
			case 6: { // 群中的用户
				Bundle b = msg.getData();
				ContactCache mContactCache = (ContactCache) b.getSerializable("ContactCache");
				String userName = mContactCache.getName();
				String userImage = mContactCache.getIcon();
				if (textView != null) {
					textView.setText(userName);
				}
				if (img != null) {
					String imgURL = userImage;
					loadImage(imgURL, img);
				}
				break;
			}
			case 7: { // 用户
				Bundle b = msg.getData();
				String resultString = b.getString("resultString");
				String kid = b.getString("kid");
				// The pending key is removed only when a non-empty reply arrived, even if its
				// status was not "1".
				if (!TextUtils.isEmpty(resultString)) {
					JsonResultFriend r = (JsonResultFriend) JSON.parseObject(resultString,
							JsonResultFriend.class);
					if (r.getStatus().equals("1") && r.getData() != null) {
						ContactCacheUtil.UpdateContactCache(r.getData());
						String userName = r.getData().getName();
						String userImage = r.getData().getIcon();
						if (textView != null) {
							textView.setText(userName);
						}
						if (img != null) {
							loadImage(userImage, img);
						}
					}
					LodingMap.remove(kid);
				}
				break;
			}
			case 8: { // 公共信息
				if (textView != null) {
					textView.setText("公告信息");
				}
				if (img != null) {
					img.setBackgroundResource(R.drawable.ic_announcement);
				}
				break;
			}
			case 9: { // 公共信息
				Bundle b = msg.getData();
				ContactCache mContactCache = (ContactCache) b.getSerializable("ContactCache");
				String kid = b.getString("kid");
				String userName = mContactCache.getName();
				if (textView != null) {
					textView.setText(userName);
				}
				if (img != null) {
					img.setBackgroundResource(R.drawable.ic_announcement);
				}
				break;
			}
			// An organization reply updates only the cache and the name. The image is always the
			// fixed announcement resource, so nothing is downloaded.
			case 10: { // 组织
				Bundle b = msg.getData();
				String kid = b.getString("kid");
				String resultString = b.getString("resultString");
				JsonResultTeam r = (JsonResultTeam) JSON.parseObject(resultString,
						JsonResultTeam.class);

				if (r.getStatus().equals("1") && r.getData() != null) {
					ContactCacheUtil.UpdateContactCache(r.getData());
					String structName = r.getData().getName();
					if (textView != null) {
						textView.setText(structName);
					}
					if (img != null) {
						img.setBackgroundResource(R.drawable.ic_announcement);
					}
				}
				LodingMap.remove(kid);
				break;
			}
			default:
				break;
			}
		}
	}

	/**
	 * A type 1 cache hit queues case 2 and returns. Otherwise, if no request for this kid is
	 * pending, the method marks it, queues placeholder case 4 and calls getSimpleInfo. A repeat
	 * call while a request is pending does nothing further.
	 */
	public void LoadUserInfo(final String userkid) {
		KID mkid = new KID(userkid);
		try {
			ContactCache mContactCache = BaseApplication.getDataBaseUtils()
					.findFirst(Selector.from(ContactCache.class).where("id", "=", mkid.getUserId()).and("type", "=", 1));
			if (mContactCache != null) {
				Message msg = mHandler.obtainMessage();
				Bundle b = new Bundle();
				b.putString("kid", userkid);
				b.putSerializable("ContactCache", mContactCache);
				msg.setData(b);
				msg.what = 2;
				msg.sendToTarget();
				return;
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		String isLoading = LodingMap.get(userkid);
		// An empty value counts as not pending. Keys are always stored with their own non-empty
		// text as value.
		if (isLoading == null || isLoading.equals("")) {
			LodingMap.put(userkid, userkid);
			Message msg = mHandler.obtainMessage();
			msg.what = 4;
			msg.sendToTarget();
			// Only a reply with status "1" and data posts case 0. Other replies and failures post
			// nothing, so this kid's key stays in LodingMap until ClearData runs.
			RequestHelper.getInstance().getSimpleInfo(BaseApplication.getUserId_2(),
					BaseApplication.getInstance().getSessionKey(), mkid.getUserId(),
					new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException arg0, String arg1) {
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseinfo) {
							if (responseinfo != null) {
								if (!TextUtils.isEmpty(responseinfo.result)) {
									JsonResultFriend r = (JsonResultFriend) JSON.parseObject(
											responseinfo.result, JsonResultFriend.class);
									if (r.getStatus().equals("1") && r.getData() != null) {
										// The raw JSON text is sent on, and the handler parses it
										// again on its own thread, where the cache and views are
										// updated.
										Message msg = mHandler.obtainMessage();
										Bundle b = new Bundle();
										b.putString("kid", userkid);
										b.putString("resultString", responseinfo.result);
										msg.setData(b);
										msg.what = 0;
										msg.sendToTarget();
									}
								}
							}
						}
					});
		}
	}

	/**
	 * Same pattern as LoadUserInfo, using type 2 rows, placeholder case 5, getGroupInfo and reply
	 * case 1. The pending key is the decimal group id.
	 */
	public void LoadGroupInfo(final int groupid) {
		try {
			ContactCache mContactCache = BaseApplication.getDataBaseUtils()
					.findFirst(Selector.from(ContactCache.class).where("id", "=", groupid).and("type", "=", 2));
			if (mContactCache != null) {
				Message msg = mHandler.obtainMessage();
				Bundle b = new Bundle();
				b.putInt("groupId", groupId);
				b.putSerializable("ContactCache", mContactCache);
				msg.setData(b);
				msg.what = 3;
				msg.sendToTarget();
				return;
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		String isLoading = LodingMap.get(groupid + "");
		if (isLoading == null || isLoading.equals("")) {
			LodingMap.put(groupid + "", groupid + "");
			Message msg = mHandler.obtainMessage();
			msg.what = 5;
			msg.sendToTarget();
			RequestHelper.getInstance().getGroupInfo(BaseApplication.getUserId_2(),
					BaseApplication.getInstance().getSessionKey(), groupid,
					new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException arg0, String arg1) {
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseinfo) {
							if (responseinfo != null) {
								if (!TextUtils.isEmpty(responseinfo.result)) {
									JsonResultGroup r = (JsonResultGroup) JSON.parseObject(
											responseinfo.result, JsonResultGroup.class);
									if (r.getStatus().equals("1") && r.getData() != null) {
										Message msg = mHandler.obtainMessage();
										Bundle b = new Bundle();
										b.putInt("groupid", groupid);
										b.putString("resultString", responseinfo.result);
										msg.setData(b);
										msg.what = 1;
										msg.sendToTarget();
									}
								}
							}
						}
					});
		}
	}

	/**
	 * Looks the sender up as a type 1 user row even though the message comes from a group. The
	 * network reply is forwarded as case 7 without any check, and that case decides whether it is
	 * usable.
	 */
	public void LoadGroupUserInfo(final int groupid, final String kid) {
		try {

			ContactCache mContactCache = BaseApplication.getDataBaseUtils().findFirst(Selector.from(ContactCache.class).where("id", "=", new KID(kid).getUserId()).and("type", "=", 1));
			if (mContactCache != null) {
				Message msg = mHandler.obtainMessage();
				Bundle b = new Bundle();
				b.putInt("groupId", groupId);
				b.putSerializable("ContactCache", mContactCache);
				msg.setData(b);
				msg.what = 6;
				msg.sendToTarget();
				return;
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		String isLoading = LodingMap.get(kid);
		if (isLoading == null || isLoading.equals("")) {
			LodingMap.put(kid, kid);
			Message msg = mHandler.obtainMessage();
			msg.what = 4;
			msg.sendToTarget();
			RequestHelper.getInstance().getSimpleInfo(BaseApplication.getUserId_2(),
					BaseApplication.getInstance().getSessionKey(), new KID(kid).getUserId(),
					new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException arg0, String arg1) {
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseinfo) {
							Message msg = mHandler.obtainMessage();
							Bundle b = new Bundle();
							b.putString("resultString", responseinfo.result);
							b.putString("kid", kid);
							msg.setData(b);
							msg.what = 7;
							msg.sendToTarget();
						}
					});
		}
	}

	/**
	 * Same pattern as LoadUserInfo for type 3 rows. A cache hit posts case 9, the placeholder is
	 * case 8, and the request goes through getDeptInfo with reply case 10.
	 */
	public void LoadOrganizationStruct(final String userkid) {
		KID mkid = new KID(userkid);
		try {
			ContactCache mContactCache = BaseApplication.getDataBaseUtils()
					.findFirst(Selector.from(ContactCache.class).where("id", "=", mkid.getUserId()).and("type", "=", 3));
			if (mContactCache != null) {
				Message msg = mHandler.obtainMessage();
				Bundle b = new Bundle();
				b.putString("kid", userkid);
				b.putSerializable("ContactCache", mContactCache);
				msg.setData(b);
				msg.what = 9;
				msg.sendToTarget();
				return;
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		String isLoading = LodingMap.get(userkid);
		if (isLoading == null || isLoading.equals("")) {
			LodingMap.put(userkid, userkid);
			Message msg = mHandler.obtainMessage();
			msg.what = 8;
			msg.sendToTarget();
			RequestHelper.getInstance().getDeptInfo(BaseApplication.getUserId_2(),
					BaseApplication.getInstance().getSessionKey(), mkid.getUserId(),
					new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException error, String msg) {
							LogUtils.e("公告信息" + msg);
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseinfo) {
							if (!TextUtils.isEmpty(responseinfo.result)) {
								JsonResultTeam jsonTeam = JSON.parseObject(responseinfo.result,
										JsonResultTeam.class);
								if (jsonTeam.getStatus().equals("1")) {
									Message msg = mHandler.obtainMessage();
									Bundle b = new Bundle();
									b.putString("kid", userkid);
									// Stored with putSerializable, but a String value is still
									// returned by the getString call in case 10.
									b.putSerializable("resultString", responseinfo.result);
									msg.setData(b);
									msg.what = 10;
									msg.sendToTarget();
								}
							}
						}
					});
		}
	}

	/**
	 * Drops every pending mark so that any id can be requested again. All instances keep using the
	 * same, now empty, map.
	 */
	public static void ClearData() {
		if (LodingMap != null) {
			LodingMap.clear();
		}
	}

	/**
	 * A fixed set of five ids maps to fixed names, and any other id returns null without touching
	 * the database. For a known id it builds a type 3 row with notices on and saves it only if no
	 * such row exists. It returns the built object even when a row already existed or the save
	 * threw.
	 */
	public static ContactCache InsertOrganizationStruct(Context context, long structTxId) {
		String structName;
		if (structTxId == 20201630) {
			structName = "示例组织";
		} else if (structTxId == 20100001) {
			structName = "新闻";
		} else if (structTxId == 20201642) {
			structName = "动态";
		} else if (structTxId == 20201641) {
			structName = "通知";
		} else if (structTxId == 20201643) {
			structName = "活动动态";
		} else {
			return null;
		}
		ContactCache mContactCache = new ContactCache();
		mContactCache.setName(structName);
		mContactCache.setId(structTxId);
		mContactCache.setMsgNotice(true);
		mContactCache.setType(3);
		ContactCache mDBContactCache;
		try {
			mDBContactCache = BaseApplication
					.getDataBaseUtils()
					.findFirst(
							Selector.from(ContactCache.class).where("id", "=", structTxId)
									.and("type", "=", 3));
			if (mDBContactCache == null) {
				BaseApplication.getDataBaseUtils().saveBindingId(mContactCache);
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return mContactCache;
	}

	/**
	 * In-memory avatar cache keyed by URL and shared by all instances. Entries are only ever added
	 * here.
	 */
	private static HashMap<String, Drawable> headImageMapView = new HashMap<String, Drawable>();
	/**
	 * 保存头像的View列表, String-Key:头像URL, ImageView-Value:view
	 */
	private static HashMap<String, List<ImageView>> headImageViewListMap = new HashMap<String, List<ImageView>>();

	/**
	 * Does nothing for an empty URL, and applies a cached Drawable directly. Otherwise it queues
	 * the view under its URL and starts ImageLoader. When the load completes, every view waiting
	 * on that URL receives the same Drawable.
	 */
	private void loadImage(final String imgURL, final ImageView imageview) {
		if (TextUtils.isEmpty(imgURL)) {
			return;
		} else {
			// 先从内存中加载头像
			Drawable userheadImage = headImageMapView.get(imgURL);
			if (userheadImage != null) {
				imageview.setBackgroundDrawable(userheadImage);
			} else {
				// 若内存中无此头像,则将头像View放入列表,等待后续处理
				List<ImageView> list = headImageViewListMap.get(imgURL);
				if (list == null) {
					list = new ArrayList<ImageView>();
					list.add(imageview);
					headImageViewListMap.put(imgURL, list);
				} else {
					list.add(imageview);
				}
				// 从网络获取头像
				ImageLoader.getInstance().displayImage(imgURL, imageview, new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String imageUri, View view) {
					}

					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						// A failed load removes only this view from its URL's waiting list. Other
						// views stay queued for a later successful load of the same URL.
						headImageViewListMap.get(imgURL).remove(imageview);
					}

					@Override
					public void onLoadingComplete(String imageUri, View view, final Bitmap loadedImage) {
						BitmapDrawable drawable = new BitmapDrawable(loadedImage);
						// 得到头像,放入内存
						headImageMapView.put(imgURL, drawable);
						// 取出此头像对应的imageview
						List<ImageView> list = headImageViewListMap.get(imgURL);
						// 将所有等待显示此头像的View都设置为此头像,并从列表中删除
						if (list != null) {
							// Walking from the end means each remove(i) shifts only entries
							// already visited, so every waiting view gets the drawable and the
							// list ends empty.
							for (int i = list.size() - 1; i >= 0; i--) {
								list.get(i).setBackgroundDrawable(drawable);
								list.remove(i);
							}
						}
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
						headImageViewListMap.get(imgURL).remove(imageview);
					}
				});
			}
		}
	}
}
