/*
 * Replacement for the gau net library (not served by any registry): turns a 2xx reply's status and
 * body into the response that the listener's onFinish receives; an exception makes the request
 * report onException instead.
 */
package com.gau.utils.net.operator;

import com.gau.utils.net.request.THttpRequest;
import com.gau.utils.net.response.IResponse;

import java.io.IOException;

public interface IHttpOperator {

	IResponse operateHttpResponse(THttpRequest request, int statusCode, byte[] body) throws IOException;
}
