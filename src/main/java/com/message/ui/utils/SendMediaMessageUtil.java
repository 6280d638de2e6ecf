/*
 * Sends one chat media attachment in the background. SendAttachMessage turns the held KMessage
 * into an upload request carrying the file's MD5 hex and size, and sends it over the IChat binder.
 * The service answers through OnMessageListener.AttachUpLoad with an upload URL and version, which
 * starts an HTTP POST of the file. On HTTP 200 the response string becomes the message body, and
 * sendAttachMessage stores and sends the final chat message. Progress, success and failure reach
 * the UI through mHandler1 codes and the shared mListMessages and baseAdapter, and the same mChat,
 * kMessage and request fields are shared across these steps.
 */
package com.message.ui.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.widget.BaseAdapter;

import cn.joysim.kmsg.service.KMessage;
import cn.joysim.kmsg.service.ServerMessage;

import com.lidroid.xutils.util.LogUtils;
import com.message.data.BaseMessage;
import com.message.http.HttpRequest;
import com.message.http.HttpRequestListener;
import com.message.service.Contact;
import com.message.service.aidl.IChat;
import com.message.service.aidl.IChatManager;
import com.message.service.aidl.IMessageListener;
import com.message.storage.ChatMessageStorage;
import com.message.util.tools.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

//发送媒体文件的工具类(在后台发送)
public class SendMediaMessageUtil {

	public String TAG = "SendMediaMessageUtil";
	/**
	 * 当前应用程序包上下文
	 */
	public Context context = null;
	/**
	 * 当前聊天会话对象
	 */
	public Contact mContact = null;

	/**
	 * Created lazily from mChatManager with mMessageListener on the first send and reused
	 * afterwards, so the listener callbacks depend on SendAttachMessage or sendAttachMessage
	 * having run first.
	 */
	private IChat mChat = null;
	/**
	 * 消息管理
	 */
	public IChatManager mChatManager = null;
	/**
	 * 消息存储器
	 */
	public ChatMessageStorage chatMessageStorage = null;

	/**
	 * Receives UI notifications: what=2 when the upload request is handed to the chat, what=1 with
	 * a 0..100 value under "index" for progress, and what=4 either empty when there is no message
	 * or carrying "uiid" after a successful upload.
	 */
	public Handler mHandler1 = null;

	List<BaseMessage> mListMessages = null;
	String kidStr = null;

	/**
	 * Set true once code 2 has been posted and cleared on HTTP 200; while it is true, a call with
	 * a null kMessage posts no failure code.
	 */
	public boolean isSending = false;
	KMessage kMessage;
	/**
	 * List使用的适配Adapter
	 */
	BaseAdapter baseAdapter;
	/**
	 * 消息在消息列表中的位置
	 */
	int position;

	public SendMediaMessageUtil(Context context, Contact mContact,
			IChat mChat, IChatManager mChatManager,
			ChatMessageStorage chatMessageStorage, Handler mHandler1,
			List<BaseMessage> mListMessages, String kidStr, KMessage kMessage,
			BaseAdapter baseAdapter, int position) {
		super();
		this.context = context;
		this.mContact = mContact;
		this.mChatManager = mChatManager;
		this.chatMessageStorage = chatMessageStorage;
		this.mHandler1 = mHandler1;
		this.mListMessages = mListMessages;
		this.kidStr = kidStr;
		this.kMessage = kMessage;
		isSending = false;
		this.baseAdapter = baseAdapter;
		this.position = position;
	}

	/**
	 * The request reaches the chat only when it is non-null and its size is positive, so a missing
	 * or empty file sends nothing, yet the handler still gets code 2. A RemoteException is only
	 * printed.
	 */
	public void SendAttachMessage() {
		try {
			if (kMessage != null) {
				ServerMessage serverMessage = createAttachUploadReqByKMessage(kMessage);
				if (mChat == null) {
					mChat = mChatManager.createChat(mContact, mMessageListener);
					mChat.setOpen(true);
				}
				if (serverMessage != null && serverMessage.getFileSize() > 0) {
					mChat.sendServerMsg(serverMessage);
				}
				if (mHandler1 != null) {
					mHandler1.sendEmptyMessage(2);
					LogUtils.i("SendAttachMessage-mHandler1.hashCode()="
							+ mHandler1.hashCode());
					isSending = true;
				}
			} else {
				if (mHandler1 != null && isSending == false) {
					// 直接设置为发送失败
					mHandler1.sendEmptyMessage(4);
				}
			}

		} catch (RemoteException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Reads the whole file in 8192-byte chunks, feeding each chunk to MD5 and adding its length,
	 * so a 20000-byte file is read as 8192, 8192 and 3616 and recorded as size 20000. The hex
	 * digest becomes the body. A missing file or any read error returns null.
	 */
	public ServerMessage createAttachUploadReq(String filename, int type) {
		ServerMessage message = null;
		File f = new File(filename);
		if (!f.exists()) {
			return null;
		}
		try {
			message = ServerMessage.createServerMsgByCmd(114, type);
			message.setCmd(114);
			MessageDigest digester = MessageDigest.getInstance("MD5");
			FileInputStream fin = new FileInputStream(f);
			byte[] bytes = new byte[8192];
			int byteCount;
			int fileSize = 0;
			try {
				while ((byteCount = fin.read(bytes)) > 0) {
					fileSize += byteCount;
					digester.update(bytes, 0, byteCount);
				}
			} finally {
				fin.close();
			}

			if (byteCount > 0) {
				fileSize += byteCount;
			}

			byte[] hash = digester.digest();

			String CRC = StringUtils.encodeHex(hash);

			System.out.print(CRC);

			message.setMsgBody(CRC);
			message.setAttachPath(filename);
			message.setFileSize(fileSize);
		} catch (NoSuchAlgorithmException e) { // should never happen
			e.printStackTrace();
			// Only a missing MD5 algorithm escapes, as an unchecked exception; every other failure
			// above yields null.
			throw new RuntimeException("Huh, MD5 should be supported?", e);
		} catch (Exception e) {
			e.printStackTrace();
			message = null;
		}

		return message;
	}

	/**
	 * Ignores uiId and always returns the message this helper was built with.
	 */
	public KMessage findAttachUploadKMessage(int uiId) {
		KMessage kmsg = kMessage;
		return kmsg;
	}

	/**
	 * A 32-character body is taken as a digest that is already computed, so the request is rebuilt
	 * from the message's stored fields and the file is read only to measure it. Any other
	 * non-empty body causes the file at the attach path to be hashed, and the digest and size are
	 * copied back into kmsg. A null or empty body returns null.
	 */
	public ServerMessage createAttachUploadReqByKMessage(KMessage kmsg) {
		int type = kmsg.getMsgType();
		ServerMessage msgToSend = null;
		String body = kmsg.getMsgBody();
		if (body == null || body.equals("") || body.length() != 32) {
			String filename = kmsg.getAttachPath();
			if (body != null && !body.equals("")) {
				msgToSend = createAttachUploadReq(filename, type);
			}
			if (msgToSend != null) {
				kmsg.setMsgBody(msgToSend.getMsgBody());
				kmsg.setFileSize(msgToSend.getFileSize());
			}
		} else {
			msgToSend = ServerMessage.createServerMsgByCmd(114, type);
			msgToSend.setCmd(114);
			msgToSend.setMsgBody(body);
			msgToSend.setAttachPath(kmsg.getAttachPath());
			msgToSend.setFileSize(kmsg.getFileSize());
			msgToSend.setDesKid(kmsg.getDesKid());
			msgToSend.setMsgTime(kmsg.getMsgTime());
			msgToSend.setSrcKid(kmsg.getSrcKid());
			msgToSend.setUIMsgId(kmsg.getUIMsgId());
			msgToSend.setExtendMsg(kmsg.getExtendMsg());
			// A stored size of 0 is replaced by the byte count read from the attach path; if that
			// read fails the request keeps size 0, and SendAttachMessage then does not send it.
			if (kmsg.getFileSize() == 0) {
				FileInputStream fin = null;
				try {
					fin = new FileInputStream(
							kmsg.getAttachPath());
					byte[] bytes = new byte[8192];
					int byteCount;
					int fileSize = 0;
					while ((byteCount = fin.read(bytes)) > 0) {
						fileSize += byteCount;
					}
					if (byteCount > 0) {
						fileSize += byteCount;
					}
					msgToSend.setFileSize(fileSize);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (fin != null) {
						try {
							fin.close();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
		return msgToSend;
	}

	/**
	 * run() is called directly on the new Thread object, so UpLoadData(KMessage, ...) executes on
	 * the calling thread; a null kMessage does nothing.
	 */
	public void UpLoadData(int ver, String upUrl, String fileCrypt) {
		if (kMessage != null) {
			new Thread(
					new UpLoadThread(upUrl, kMessage, fileCrypt, ver)).run();
		}
	}

	/**
	 * Holds the most recent upload so CancelRequest can cancel it; each upload call replaces it.
	 */
	HttpRequest request;

	public void UpLoadData(KMessage msg, int ver, String upUrl,
			String fileCrypt) {
		if (upUrl != null && !upUrl.equals("") && !upUrl.startsWith("http://") && !upUrl.startsWith("https://")) {
			upUrl = "http://" + upUrl;
		}

		request = new HttpRequest(upUrl, HttpRequest.HttpMethod.POST);
		request.setPostValue("ver", String.valueOf(ver));
		request.setPostValue("verify", fileCrypt);
		request.setFile("attach", msg.getAttachPath());
		HttpUploadProgressHelper helper = new HttpUploadProgressHelper(msg);
		request.setListener(helper);
		if (mHandler1 != null) {
			mHandler1.post(new Runnable() {

				@Override
				public void run() {
					request.asyncRequest();
				}
			});
		}

	}

	public void CancelRequest() {
		if (request != null)
			request.CancelRequest();
	}

	/**
	 * Type 2 gets the ImageUtils compression string of the file itself as its extension. Type 4
	 * gets the same for a 60x60 micro thumbnail of the video. Other types are sent without one.
	 */
	public void sendAttachMessage(KMessage msgToSend) {
		if (msgToSend.getMsgType() == 2) {
			ImageUtils ImageUtils = new ImageUtils();
			String stringBase64 = ImageUtils.getCompressionImage(msgToSend
					.getAttachPath());
			msgToSend.setExtendMsg(stringBase64);
		} else if (msgToSend.getMsgType() == 4) {
			VideoUtil util = new VideoUtil();
			/**
			 * 取视频的缩略图作为扩展消息
			 */
			Bitmap bitmap = util.getVideoThumbnail(msgToSend.getAttachPath(),
					60, 60, MediaStore.Images.Thumbnails.MICRO_KIND);
			ImageUtils ImageUtils = new ImageUtils();
			String stringBase64 = ImageUtils.getCompressionImage(bitmap);
			msgToSend.setExtendMsg(stringBase64);
		}

		try {
			msgToSend.setSrcKid(mChatManager.getUserKid());
			// The message is saved with source kid set before sending. Removing the listener after
			// sendMessage stops further callbacks for this send.
			chatMessageStorage.updataMessage(msgToSend, true, "",
					272);
			if (mChat == null) {
				mChat = mChatManager.createChat(mContact, mMessageListener);
				mChat.setOpen(true);
			}
			mChat.sendMessage(msgToSend);
			mChat.removeMessageListener(mMessageListener);
		} catch (RemoteException e) {
			LogUtils.e(e.getMessage());
		}
	}

	/**
	 * Carries the upload arguments so UpLoadData(KMessage, ...) can be run as a Runnable.
	 */
	public class UpLoadThread implements Runnable {

		private KMessage msg;
		private String url;
		private String crypt;
		private int ver;

		public UpLoadThread(String url, KMessage msg, String crypt, int ver) {
			this.url = url;
			this.msg = msg;
			this.crypt = crypt;
			this.ver = ver;
		}

		@Override
		public void run() {
			UpLoadData(msg, ver, url, crypt);
		}
	}

	/**
	 * Registered when mChat is created; removed after a failed upload, a non-200 response or the
	 * final send.
	 */
	public IMessageListener mMessageListener = new OnMessageListener();

	private class OnMessageListener extends IMessageListener.Stub {

		@Override
		public void MsgStateChange(IChat chat, long realMsgId, int msgId,
				int state) throws RemoteException {

			LogUtils.i("--MsgStateChange-----------------state=" + state);

		}

		@Override
		public void BindMsgId(int uiId, long msgId, long time)
				throws RemoteException {
			LogUtils.i("BindMsgId--------------uiId=" + uiId + "-----msgId="
					+ msgId);

		}

		@Override
		public void AttachUpLoad(int uiid, int ver, String upUrl,
				String fileCrypt) throws RemoteException {
			LogUtils.i("AttachUpLoad---kMessage.getUIMsgId()="
					+ kMessage.getUIMsgId());
			LogUtils.i("AttachUpLoad---upUrl=" + upUrl + "---ver=" + ver
					+ ",uiid=" + uiid);
			// A version of 0 or below is treated as failure. Every list entry whose mUIId matches
			// gets msgId -2, the adapter refresh is posted to the handler thread, and the listener
			// is removed.
			if (ver <= 0) {
				// 这里要将消息置为发送失败
				for (int i = 0; i < mListMessages.size(); i++) {
					if (uiid == mListMessages.get(i).mUIId) {
						mListMessages.get(i).msgId = -2;
						mHandler1.post(new Runnable() {

							@Override
							public void run() {
								baseAdapter.notifyDataSetChanged();
							}
						});
					}
				}
				try {
					mChat.removeMessageListener(mMessageListener);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			} else {
				if (ver > 0) {
					// Only the upload for this helper's own message proceeds; callbacks for other
					// UI ids are ignored.
					if (kMessage.getUIMsgId() == uiid) {
						UpLoadData(ver, upUrl, fileCrypt);
					}
				}
			}
		}

		@Override
		public boolean processMessage(IChat chat, KMessage msg)
				throws RemoteException {
			msg.getSrcKid();
			LogUtils.i("processMessage-------------------");
			return true;
		}

	};

	/**
	 * Returns 1 when the image already fits, otherwise the smaller of the rounded side ratios. For
	 * example, 640 wide by 240 high against 100x80 gives a width ratio of round(6.4)=6 and a
	 * height ratio of round(3.0)=3, so 3 is used and neither side is shrunk far below its target.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options,
			int reqWidth, int reqHeight) {
		// 原始图片的宽高
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;
		// 根据屏的大小和图片大小计算出缩放比例
		if (height > reqHeight || width > reqWidth) {
			final int heightRatio = Math.round((float) height / reqHeight);
			final int widthRatio = Math.round((float) width / reqWidth);
			if (heightRatio < widthRatio)
				inSampleSize = heightRatio;
			else
				inSampleSize = widthRatio;
		}

		return inSampleSize;
	}

	/**
	 * 根据计算的inSampleSize，得到压缩后图片
	 * 
	 * @param filePath
	 * @return
	 */
	public static Bitmap getSmallBitmap(String filePath) {
		// First decode with inJustDecodeBounds=true to check dimensions
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, options);
		// Calculate inSampleSize
		options.inSampleSize = calculateInSampleSize(options, 100, 80);
		// Decode bitmap with inSampleSize set
		// 根据计算的inSampleSize，得到压缩后图片
		options.inJustDecodeBounds = false;
		// The second decode reads the pixels at the reduced sample size for a 100x80 target;
		// BitmapFactory returns null if the file cannot be decoded.
		return BitmapFactory.decodeFile(filePath, options);
	}

	/**
	 * Upload listener bound to one KMessage, whose UI id and body it reports and updates.
	 */
	public class HttpUploadProgressHelper implements HttpRequestListener {

		public HttpUploadProgressHelper(KMessage aMessage) {
			mMessage = aMessage;
		}

		private KMessage mMessage;

		@Override
		public void onRequestFinshed(com.message.http.HttpRequest request) {
			int retCode = request.getStatusCode();
			String retStr = request.getResponseString();
			LogUtils.i("retCode=" + retCode);
			LogUtils.i("retStr=" + retStr);
			// On 200 the UI gets code 4 with the message's UI id, and the response string replaces
			// the body before the chat message is sent. Any other status only removes the listener
			// and leaves the list entry unchanged.
			if (retCode == 200) {

				if (mHandler1 != null) {
					LogUtils.i("HttpUploadProgressHelper-onRequestProgress-success=");
					isSending = false;
					Message msg = mHandler1.obtainMessage();
					msg.what = 4;
					Bundle data = new Bundle();
					data.putInt("uiid", mMessage.getUIMsgId());
					msg.setData(data);
					msg.sendToTarget();
				}
				mMessage.setMsgBody(retStr);
				sendAttachMessage(mMessage);
			}else{
				try {
					mChat.removeMessageListener(mMessageListener);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}

		}

		@Override
		public void onRequestFailed(com.message.http.HttpRequest request) {
			try {
				// Marks the entry at the constructor's position, not one matched by UI id, as
				// failed with -2. Any exception here, such as an index out of range, is swallowed.
				mListMessages.get(position).msgId = -2;
			} catch (java.lang.NullPointerException e) {

			} catch (Exception e) {

			}
			mHandler1.post(new Runnable() {
				@Override
				public void run() {
					baseAdapter.notifyDataSetChanged();
				}
			});
			try {
				mChat.removeMessageListener(mMessageListener);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onRequestProgress(HttpRequest httpRequest,boolean isDownload,
				int progress) {

			// Values outside 0..100 are dropped. Each accepted value is sent from a new
			// short-lived thread as a what=1 handler message.
			if (progress >= 0 && progress <= 100 && mHandler1 != null) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						Message msg = mHandler1.obtainMessage();
						msg.what = 1;
						Bundle data = new Bundle();
						data.putInt("index", progress);
						msg.setData(data);
						msg.sendToTarget();
					}
				}).start();
			}
		}

	}
}
