/*
 * Replacement for the gau net library (not served by any registry): what a request reports, on the
 * worker thread that runs it.
 */
package com.gau.utils.net;

import com.gau.utils.net.request.THttpRequest;
import com.gau.utils.net.response.IResponse;

public interface IConnectListener {

	void onStart(THttpRequest request);

	void onFinish(THttpRequest request, IResponse response);

	/** reason: the HTTP status of a reply that is not 2xx, else 0 (no connection, read or parse error). */
	void onException(THttpRequest request, int reason);
}
