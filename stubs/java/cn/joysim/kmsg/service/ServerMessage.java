/*
 * Stand-in for the messaging SDK's ServerMessage (the SDK can't be had): a request to the relay
 * rather than to a contact. Command 114 asks where to upload a chat attachment; its body is the
 * file's MD5 in hex, and the answer comes back as IMessageListener.AttachUpLoad.
 */
package cn.joysim.kmsg.service;

import android.os.Parcel;
import android.os.Parcelable;

public class ServerMessage implements Parcelable {

	private int cmd;

	private int msgType;

	private String msgBody = "";

	private String extendMsg = "";

	private String attachPath = "";

	private int fileSize;

	private String srcKid = "";

	private String desKid = "";

	private long msgTime;

	private int UIMsgId;

	public static ServerMessage createServerMsgByCmd(int cmd, int msgType) {
		ServerMessage msg = new ServerMessage();
		msg.cmd = cmd;
		msg.msgType = msgType;
		msg.msgTime = System.currentTimeMillis();
		return msg;
	}

	public int getCmd() {
		return cmd;
	}

	public void setCmd(int cmd) {
		this.cmd = cmd;
	}

	public int getMsgType() {
		return msgType;
	}

	public String getMsgBody() {
		return msgBody;
	}

	public void setMsgBody(String msgBody) {
		this.msgBody = msgBody;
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

	public void setSrcKid(String srcKid) {
		this.srcKid = srcKid;
	}

	public void setDesKid(String desKid) {
		this.desKid = desKid;
	}

	public void setMsgTime(long msgTime) {
		this.msgTime = msgTime;
	}

	public int getUIMsgId() {
		return UIMsgId;
	}

	public void setUIMsgId(int UIMsgId) {
		this.UIMsgId = UIMsgId;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(cmd);
		out.writeInt(msgType);
		out.writeString(msgBody);
		out.writeString(extendMsg);
		out.writeString(attachPath);
		out.writeInt(fileSize);
		out.writeString(srcKid);
		out.writeString(desKid);
		out.writeLong(msgTime);
		out.writeInt(UIMsgId);
	}

	public static final Parcelable.Creator<ServerMessage> CREATOR = new Parcelable.Creator<ServerMessage>() {
		@Override
		public ServerMessage createFromParcel(Parcel in) {
			ServerMessage msg = new ServerMessage();
			msg.cmd = in.readInt();
			msg.msgType = in.readInt();
			msg.msgBody = in.readString();
			msg.extendMsg = in.readString();
			msg.attachPath = in.readString();
			msg.fileSize = in.readInt();
			msg.srcKid = in.readString();
			msg.desKid = in.readString();
			msg.msgTime = in.readLong();
			msg.UIMsgId = in.readInt();
			return msg;
		}

		@Override
		public ServerMessage[] newArray(int size) {
			return new ServerMessage[size];
		}
	};
}
