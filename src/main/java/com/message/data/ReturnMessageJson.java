package com.message.data;

import com.alibaba.fastjson.JSONObject;

/**
 * Builds the body of an answer (type 15) to a question (type 14).
 */
public class ReturnMessageJson {

	public static String CreateReturnMsgResult(long operationId, String msgReturnResult, long sendId, long receiveId,
			int operateType) {
		JSONObject json = new JSONObject();
		json.put("operationId", operationId);
		json.put("msgReturnResult", msgReturnResult);
		json.put("sendId", sendId);
		json.put("receiveId", receiveId);
		json.put("operateType", operateType);
		return json.toJSONString();
	}
}
