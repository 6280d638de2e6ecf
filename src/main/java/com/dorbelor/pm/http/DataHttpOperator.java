package com.dorbelor.pm.http;

import com.gau.utils.net.operator.IHttpOperator;
import com.gau.utils.net.request.THttpRequest;
import com.gau.utils.net.response.BasicResponse;
import com.gau.utils.net.response.IResponse;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

/**
 * Reads the volunteer server's reply, a UTF-8 JSON object, into a response of type 2 holding the
 * org.json JSONObject. A body that is not a JSON object fails the request.
 */
public class DataHttpOperator implements IHttpOperator {

	@Override
	public IResponse operateHttpResponse(THttpRequest request, int statusCode, byte[] body) throws IOException {
		try {
			return new BasicResponse(2, new JSONObject(new String(body, "UTF-8")));
		} catch (JSONException e) {
			throw new IOException(e.getMessage());
		}
	}
}
