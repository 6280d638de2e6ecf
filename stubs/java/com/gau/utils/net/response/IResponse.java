/*
 * Replacement for the gau net library (not served by any registry): a parsed reply; its type says
 * what getResponse holds (the app uses 2 for an org.json.JSONObject).
 */
package com.gau.utils.net.response;

public interface IResponse {

	int getResponseType();

	Object getResponse();
}
