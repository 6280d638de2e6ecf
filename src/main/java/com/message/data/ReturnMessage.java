package com.message.data;

import cn.joysim.kmsg.service.KMessage;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A question with options (type 14). Its body is JSON: msgBody (the question), msgReturnOptionShow
 * and msgReturnOptionData (the options' labels and values), msgReturnResult (the value picked, ""
 * while unanswered), operateType, sendId, receiveId and operationId. The list item keeps the raw
 * JSON as its body; FormatReturnMessage gives a copy with the fields read out.
 */
public class ReturnMessage extends BaseMessage {

	private String msgBody;

	private String msgReturnResult = "";

	private List<String> msgReturnOptionData = new ArrayList<String>();

	private List<String> msgReturnOptionShow = new ArrayList<String>();

	private int operateType;

	private long sendId;

	private long receiveId;

	private long operationId;

	ReturnMessage(KMessage kMessage, boolean bSendOut, int status) {
		super(kMessage, bSendOut, status);
		msgBody = kMessage.getMsgBody();
	}

	public static ReturnMessage FormatReturnMessage(BaseMessage msg) {
		ReturnMessage source = (ReturnMessage) msg;
		ReturnMessage result = new ReturnMessage(source.kMessage, source.bSendOut, source.status);
		result.msgId = source.msgId;
		result.mUIId = source.mUIId;
		result.showTime = source.showTime;
		JSONObject json = JSON.parseObject(source.msgBody);
		result.msgBody = json.getString("msgBody");
		result.msgReturnResult = json.containsKey("msgReturnResult") ? json.getString("msgReturnResult") : "";
		result.msgReturnOptionData = json.getJSONArray("msgReturnOptionData").toJavaList(String.class);
		result.msgReturnOptionShow = json.getJSONArray("msgReturnOptionShow").toJavaList(String.class);
		result.operateType = json.getIntValue("operateType");
		result.sendId = json.getLongValue("sendId");
		result.receiveId = json.getLongValue("receiveId");
		result.operationId = json.getLongValue("operationId");
		return result;
	}

	public String getMsgBody() {
		return msgBody;
	}

	public void setMsgText(String msgText) {
		msgBody = msgText;
		kMessage.setMsgBody(msgText);
	}

	public String getMsgReturnResult() {
		return msgReturnResult;
	}

	public List<String> getMsgReturnOptionData() {
		return msgReturnOptionData;
	}

	public List<String> getMsgReturnOptionShow() {
		return msgReturnOptionShow;
	}

	public int getOperateType() {
		return operateType;
	}

	public long getSendId() {
		return sendId;
	}

	public long getReceiveId() {
		return receiveId;
	}

	public long getOperationId() {
		return operationId;
	}
}
