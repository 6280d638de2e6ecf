/*
 * Stand-in for the messaging SDK's KMessage (the SDK can't be had): one chat message as it crosses
 * the IChat interface. m_Type is the message type: 1 text, 2 image, 3 audio, 4 video, 5 location,
 * 8 and 10 cards, 14 a question with options, 15 the answer to one, 16 a new-friend note.
 */
package cn.joysim.kmsg.service;

import android.os.Parcel;
import android.os.Parcelable;

public class KMessage implements Parcelable {

	public int m_Type;

	private String msgBody = "";

	private String extendMsg = "";

	private String attachPath = "";

	private int fileSize;

	private String srcKid = "";

	private String desKid = "";

	private int groupId;

	private long msgId;

	private int UIMsgId;

	private long msgTime;

	private int enryptType;

	public KMessage() {
	}

	public static KMessage createKMsg(int type) {
		KMessage msg = new KMessage();
		msg.m_Type = type;
		msg.msgTime = System.currentTimeMillis();
		return msg;
	}

	/**
	 * The text that stands for a message of this type where its body can't be shown.
	 */
	public static String getMessageTypeDesString(int type) {
		switch (type) {
		case 1:
			return "[文字]";
		case 2:
			return "[图片]";
		case 3:
			return "[语音]";
		case 4:
			return "[视频]";
		case 5:
			return "[位置]";
		case 8:
			return "[图文]";
		case 10:
			return "[应用]";
		case 14:
			return "[选择]";
		case 15:
			return "[回复]";
		case 16:
			return "[新朋友]";
		default:
			return "[消息]";
		}
	}

	public int getMsgType() {
		return m_Type;
	}

	public String getMsgBody() {
		return msgBody;
	}

	public void setMsgBody(String msgBody) {
		this.msgBody = msgBody;
	}

	public String getExtendMsg() {
		return extendMsg;
	}

	public void setExtendMsg(String extendMsg) {
		this.extendMsg = extendMsg;
	}

	public String getAttachPath() {
		return attachPath;
	}

	public void setAttachPath(String attachPath) {
		this.attachPath = attachPath;
	}

	public int getFileSize() {
		return fileSize;
	}

	public void setFileSize(int fileSize) {
		this.fileSize = fileSize;
	}

	public String getSrcKid() {
		return srcKid;
	}

	public void setSrcKid(String srcKid) {
		this.srcKid = srcKid;
	}

	public String getDesKid() {
		return desKid;
	}

	public void setDesKid(String desKid) {
		this.desKid = desKid;
	}

	public int getGroupId() {
		return groupId;
	}

	public void setGroupId(int groupId) {
		this.groupId = groupId;
	}

	public long getMsgId() {
		return msgId;
	}

	public void setMsgId(long msgId) {
		this.msgId = msgId;
	}

	public int getUIMsgId() {
		return UIMsgId;
	}

	public void setUIMsgId(int UIMsgId) {
		this.UIMsgId = UIMsgId;
	}

	public long getMsgTime() {
		return msgTime;
	}

	public void setMsgTime(long msgTime) {
		this.msgTime = msgTime;
	}

	public void setEnryptType(int enryptType) {
		this.enryptType = enryptType;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(m_Type);
		out.writeString(msgBody);
		out.writeString(extendMsg);
		out.writeString(attachPath);
		out.writeInt(fileSize);
		out.writeString(srcKid);
		out.writeString(desKid);
		out.writeInt(groupId);
		out.writeLong(msgId);
		out.writeInt(UIMsgId);
		out.writeLong(msgTime);
		out.writeInt(enryptType);
	}

	public static final Parcelable.Creator<KMessage> CREATOR = new Parcelable.Creator<KMessage>() {
		@Override
		public KMessage createFromParcel(Parcel in) {
			KMessage msg = new KMessage();
			msg.m_Type = in.readInt();
			msg.msgBody = in.readString();
			msg.extendMsg = in.readString();
			msg.attachPath = in.readString();
			msg.fileSize = in.readInt();
			msg.srcKid = in.readString();
			msg.desKid = in.readString();
			msg.groupId = in.readInt();
			msg.msgId = in.readLong();
			msg.UIMsgId = in.readInt();
			msg.msgTime = in.readLong();
			msg.enryptType = in.readInt();
			return msg;
		}

		@Override
		public KMessage[] newArray(int size) {
			return new KMessage[size];
		}
	};
}
