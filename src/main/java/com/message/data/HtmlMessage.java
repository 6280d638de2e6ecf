package com.message.data;

import cn.joysim.kmsg.service.KMessage;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.message.ui.CardCellItem;

import java.util.ArrayList;

/**
 * A card message (type 8 or 10). Its body is {"type":mType,"items":[{"title","des","url","image",
 * "version"}]}; mType 1 is one card, 0 a header card with a list, 2 an app card.
 */
public class HtmlMessage extends BaseMessage {

	public int mType;

	public ArrayList<CardCellItem> mStacks = new ArrayList<CardCellItem>();

	public HtmlMessage() {
		super(KMessage.createKMsg(8), false, 0);
	}

	HtmlMessage(KMessage kMessage, boolean bSendOut, int status) {
		super(kMessage, bSendOut, status);
	}

	/**
	 * Fills mType and mStacks from the message body; a body that is not such JSON gives no cards.
	 */
	public void parseKMessage(KMessage kMessage) {
		mStacks.clear();
		try {
			JSONObject body = JSON.parseObject(kMessage.getMsgBody());
			mType = body.getIntValue("type");
			JSONArray items = body.getJSONArray("items");
			for (int i = 0; items != null && i < items.size(); i++) {
				JSONObject item = items.getJSONObject(i);
				CardCellItem cell = new CardCellItem();
				cell.mTitle = item.getString("title");
				cell.mDes = item.getString("des");
				cell.mUrl = item.getString("url");
				cell.mImageUrl = item.getString("image");
				cell.mVersion = item.getString("version");
				mStacks.add(cell);
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
	}
}
