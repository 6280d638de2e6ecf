/*
 * Builds requests for numbered server endpoints and sends them by one of two paths. In the first
 * path, query-string URLs are queued on an HttpConnectScheduler, which reports to the listener
 * directly. In the second path, JSON bodies are gzipped and posted as form fields on a background
 * thread. The thread reads result.status from the reply and posts a message code to a main-looper
 * Handler. The Handler closes the loading dialog, shows toasts, calls the listener and logs
 * failures to analytics. Both paths share mConnectListener, which may be null, so callers can send
 * requests without being notified.
 */
package com.dorbelor.pm.http;

import com.dorbelor.pm.utils.GlobalValue;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.gau.utils.net.HttpConnectScheduler;
import com.gau.utils.net.IConnectListener;
import com.gau.utils.net.request.THttpRequest;
import com.gau.utils.net.response.BasicResponse;
import com.gau.utils.net.util.NetLog;
import com.pelnodor.hotbar.R;
import com.lidroid.xutils.util.LogUtils;
import com.message.ui.utils.LoadDialog;
import com.umeng.analytics.MobclickAgent;
import com.dorbelor.pm.model.VolunteerInfo;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class HttpAdapter {
	/**
	 * Queue used only by the query-string request(url) path; the POST path bypasses it.
	 */
	private HttpConnectScheduler mConnectScheduler = null;
	/**
	 * May be null (single-argument constructor); every callback site checks it first. On the POST
	 * path it gets onFinish for success, onException(null, -2) for status -2, and
	 * onException(null, 0) for other failures.
	 */
	private IConnectListener mConnectListener = null;
	private Context mContext;

	/**
	 * Adapter with no listener: requests still run, dialogs and toasts still appear, but no result
	 * is delivered.
	 */
	public HttpAdapter(Context context) {
		this(context, null);
	}

	public HttpAdapter(Context context, IConnectListener observer) {
		mContext = context;
		mConnectScheduler = new HttpConnectScheduler(context);
		// Turns off logging in the networking library; this is a library-wide switch, not per
		// adapter.
		NetLog.printLog(false);

		mConnectListener = observer;
		// Bound to the main looper so the worker thread in request(url, formdata, isLoad) can
		// touch the dialog, toasts and listener only on the UI thread. Message codes: 1 success, 2
		// status -2, -3 other status or exception, 3 null reply.
		handler = new Handler(mContext.getMainLooper()) {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// Success: obj is always a BasicResponse wrapping the full reply JSON, built by
				// the worker thread.
				case 1:
					LoadDialog.dismissDialog();
					// The null check is defensive; the sender sets obj for every what = 1 message,
					// so onFinish runs whenever a listener is set.
					if (msg.obj != null) {
						BasicResponse iResponse = (BasicResponse) msg.obj;
						if (mConnectListener != null)
							mConnectListener.onFinish(null, iResponse);
					}
					break;
				// Covers any status other than 1 or -2, plus exceptions thrown on the worker
				// thread. For a non-empty server msg, obj holds that text; for an empty msg, obj
				// is null; for an exception, obj holds its message or toString.
				case -3:
					LoadDialog.dismissDialog();
					if (null != msg.obj) {
						String tipsString = (String) msg.obj;
						// Case-insensitive prefix match after trimming, so " YZONE API FAILD: x"
						// also picks the localized resource text instead of the raw server string.
						if (tipsString.trim()
								.toLowerCase()
								.startsWith(
										"YZone Api faild".toLowerCase())) {
							Toast.makeText(
									mContext,
									mContext.getString(R.string.YZoneApiFailTips),
									Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(mContext, (String) msg.obj,
									Toast.LENGTH_SHORT).show();
						}
					}
					// Listener is told with code 0 even when no toast was shown (obj null).
					if (mConnectListener != null)
						mConnectListener.onException(null, 0);
					// Records the failure code and text as a "YZoneApiFail" analytics event. A
					// null text is sent as "" so the map always holds both keys. Errors here are
					// swallowed so reporting cannot break handling.
					try {
						String strMsg = (String) msg.obj;
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("msg.what", String.valueOf(msg.what));
						if (null == strMsg) {
							strMsg = "";
						}
						map.put("msg", strMsg);
						MobclickAgent.onEvent(mContext, "YZoneApiFail", map);
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				// Status -2 path; the listener gets -2 here, unlike the 0 used for cases -3 and 3.
				case 2:
					LoadDialog.dismissDialog();
					// msg.obj is null when the server sent an empty message
					String tipsString = (String) msg.obj;
					// Null check comes first because the sender leaves obj unset when the server
					// msg is empty. An empty or null text then shows no toast at all.
					if (tipsString != null && tipsString.trim().toLowerCase()
							.startsWith(("YZone Api faild").toLowerCase())) {
						Toast.makeText(mContext,
								mContext.getString(R.string.YZoneApiFailTips),
								Toast.LENGTH_SHORT).show();
					} else {
						if (!TextUtils.isEmpty(tipsString))
							Toast.makeText(mContext, tipsString,
									Toast.LENGTH_SHORT).show();
					}
					if (mConnectListener != null)
						mConnectListener.onException(null, -2);
					try {
						String strMsg = (String) msg.obj;
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("msg.what", String.valueOf(msg.what));
						if (null == strMsg) {
							strMsg = "";
						}
						map.put("msg", strMsg);
						MobclickAgent.onEvent(mContext, "YZoneApiFail", map);
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				// Reply was null: no toast is shown, only the listener callback and the analytics
				// event with an empty msg.
				case 3:
					LoadDialog.dismissDialog();
					if (mConnectListener != null)
						mConnectListener.onException(null, 0);
					try {
						String strMsg = (String) msg.obj;
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("msg.what", String.valueOf(msg.what));
						if (null == strMsg) {
							strMsg = "";
						}
						map.put("msg", strMsg);
						MobclickAgent.onEvent(mContext, "YZoneApiFail", map);
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;

				default:
					break;
				}

			};
		};

	}

	/**
	 * Assigned once in the constructor; it has no initializer, so its position after the
	 * constructor does not reset it.
	 */
	Handler handler;

	/**
	 * @Title: reqRegistAccount
	 * @Description: 注册帐号
	 * @param username
	 * @param password
	 * @param email
	 * @return void
	 */
	public void reqRegistAccount(String username, String password, String email) {
		try {
			// Each endpoint is chosen by appending its number to the base URL.
			String url = GlobalValue.HttpValue.URL + "1";
			JSONObject req = new JSONObject();
			req.put("pv", 2);
			req.put("uname", username);
			req.put("password", password);
			req.put("email", email);

			// Three form fields go out. The "data" field carries the request JSON, gzipped from
			// its UTF-8 bytes. The "handle" and "shandle" fields are always "1" in this class.
			FormData formdata = new FormData();
			formdata.addParam("handle", "1");
			// ISO-8859-1 maps each byte 0–255 to exactly one char, so the gzip bytes are held in a
			// String without loss. Decoding them as UTF-8 instead would corrupt invalid sequences.
			String data = new String(HttpUtil.gzip(req.toString().getBytes(
					"UTF-8")), "ISO-8859-1");
			formdata.addParam("data", data);
			formdata.addParam("shandle", "1");
			request(url, formdata);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * @Title: reqRegistAccount
	 * @Description: 注册帐号
	 * @param vInfo
	 * @param password
	 * @return void
	 */
	public void reqRegistAccount(VolunteerInfo vInfo, String password) {
		String url = GlobalValue.HttpValue.URL + "101";
		try {
			JSONObject req = new JSONObject();
			req.put("pv", 2);
			req.put("uid", vInfo.uid);
			req.put("uname", vInfo.uname);
			req.put("password", password);
			req.put("vname", vInfo.vname);
			req.put("idnum", vInfo.idnum);
			req.put("sex", vInfo.sex);

			JSONArray ja = new JSONArray();
			JSONObject jo = new JSONObject();
			// Only the first organization is sent. An empty list throws here, which the catch
			// below prints; no request is sent and no listener is called.
			jo.put("orgid", vInfo.organizes.get(0).orgid);
			jo.put("orgname", vInfo.organizes.get(0).orgname);
			ja.put(jo);
			req.put("organizes", ja);

			FormData formdata = new FormData();
			formdata.addParam("handle", "1");
			String data = new String(HttpUtil.gzip(req.toString().getBytes(
					"UTF-8")), "ISO-8859-1");
			formdata.addParam("data", data);
			formdata.addParam("shandle", "1");
			request(url, formdata);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * @Title: reqRegistVolunteer
	 * @Description: 注册志愿者
	 * @param vInfo
	 * @return void
	 */
	public void reqRegistVolunteer(VolunteerInfo vInfo, String uid, String uname) {
		String url = GlobalValue.HttpValue.URL + "102";
		try {
			JSONObject req = new JSONObject();
			req.put("pv", 2);
			req.put("uid", uid);
			req.put("uname", uname);

			JSONObject vJson = new JSONObject();
			vJson.put("vnum", vInfo.vnum);
			vJson.put("vname", vInfo.vname);
			vJson.put("idnum", vInfo.idnum);
			vJson.put("address", vInfo.address);
			vJson.put("telephone", vInfo.telephone);
			vJson.put("email", vInfo.email);
			vJson.put("pic", vInfo.pic);
			vJson.put("sex", vInfo.sex);
			vJson.put("birth", vInfo.birth);
			vJson.put("edu", vInfo.edu);
			vJson.put("servicetype", vInfo.servicetype);
			vJson.put("service", vInfo.service);
			vJson.put("workname", vInfo.workname);
			vJson.put("urgent_contact", vInfo.urgent_contact);
			vJson.put("urgent_contact_phone", vInfo.urgent_contact_phone);
			vJson.put("sk", vInfo.sk);

			JSONArray ja = new JSONArray();
			JSONObject jo = new JSONObject();
			// Same single-organization rule as the account registration: only element 0 is sent,
			// nested inside volunteerinfo rather than at the top level.
			jo.put("orgid", vInfo.organizes.get(0).orgid);
			jo.put("orgname", vInfo.organizes.get(0).orgname);
			ja.put(jo);
			vJson.put("organizes", ja);

			req.put("volunteerinfo", vJson);
			FormData formdata = new FormData();
			formdata.addParam("handle", "1");
			String data = new String(HttpUtil.gzip(req.toString().getBytes(
					"UTF-8")), "ISO-8859-1");
			formdata.addParam("data", data);
			formdata.addParam("shandle", "1");
			request(url, formdata);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * @Title: reqVolunteerTeamInfo
	 * @Description: 请求志愿者团队信息
	 * @return void
	 */
	public void reqVolunteerTeamInfo() {
		try {
			StringBuffer url = new StringBuffer();
			// Goes through request(url), the scheduler path, so no loading dialog is shown and
			// results reach the listener straight from the scheduler.
			url.append(GlobalValue.HttpValue.URL + "19").append(
					"&pv=2");
			request(url.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * @Title: reqShopType
	 * @Description: 请求商铺类型
	 * @return void
	 */
	public void reqShopType() {
		try {
			StringBuffer url = new StringBuffer();
			url.append(GlobalValue.HttpValue.URL + "20").append(
					"&pv=2");
			request(url.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * @Title: reqShopListByType
	 * @Description: 请求商铺列表
	 * @param typeid
	 * @param pageid
	 * @return void
	 */
	public void reqShopListByType(final String typeid, final int pageid) {
		try {
			StringBuffer url = new StringBuffer();
			// Parameters are concatenated as given, with no URL encoding. Callers must pass values
			// already fit for a query string; a typeid of "a&b" would add an extra parameter.
			url.append(GlobalValue.HttpValue.URL + "21")
					.append("&pv=2")
					.append("&typeid=" + typeid).append("&pageid=" + pageid);
			request(url.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * @Title: reqNearShops
	 * @Description: 请求附近商铺
	 * @param typeid
	 * @param longitude
	 * @param latitude
	 * @return void
	 */
	public void reqNearShops(String typeid, String longitude, String latitude) {
		try {
			StringBuffer url = new StringBuffer();
			// Coordinates are passed through as strings exactly as supplied, with no formatting or
			// range check.
			url.append(GlobalValue.HttpValue.URL + "22")
					.append("&pv=2")
					.append("&typeid=" + typeid)
					.append("&longitude=" + longitude)
					.append("&latitude=" + latitude);
			request(url.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * @Title: reqPearlTypes
	 * @Description: 请求珍珠类型
	 * @return void
	 */
	public void reqPearlTypes() {
		try {
			StringBuffer url = new StringBuffer();
			url.append(GlobalValue.HttpValue.URL + "23").append(
					"&pv=2");
			request(url.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * @Title: reqPearls
	 * @Description: 请求珍珠列表
	 * @param typeid
	 * @param pageid
	 * @param vnum
	 * @return void
	 */
	public void reqPearls(int typeid, int pageid, String vnum) {
		try {
			StringBuffer url = new StringBuffer();
			url.append(GlobalValue.HttpValue.URL + "24")
					.append("&pv=2")
					.append("&typeid=" + typeid).append("&pageid=" + pageid)
					.append("&vnum=" + vnum);
			request(url.toString());
			// Logs the URL after it has been queued; request(url) does not block, so the log may
			// appear before or after sending starts.
			LogUtils.e(url.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * @Title: getVolunteerInfo
	 * @Description: 获取志愿者信息
	 * @return void
	 */
	public void getVolunteerInfo(String uid) {
		// Despite its get prefix, this method returns nothing. The volunteer data arrives later
		// through the listener's onFinish with the reply JSON.
		String url = GlobalValue.HttpValue.URL + "28";
		try {
			JSONObject req = new JSONObject();
			req.put("pv", 2);
			req.put("uid", uid);
			FormData formdata = new FormData();
			formdata.addParam("handle", "1");
			String data = new String(HttpUtil.gzip(req.toString().getBytes(
					"UTF-8")), "ISO-8859-1");
			formdata.addParam("data", data);
			formdata.addParam("shandle", "1");
			request(url, formdata);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * @Title: reqPraiseNum
	 * @Description:珍珠信息点赞
	 * @param pearlid
	 * @param vnum
	 * @param nice
	 * @return void
	 */
	public void reqPraiseNum(int pearlid, String vnum, int nice) {
		String url = GlobalValue.HttpValue.URL + "31";
		try {
			JSONObject req = new JSONObject();
			req.put("pv", 2);
			req.put("vnum", vnum);
			req.put("pearlid", pearlid);
			req.put("nice", nice);
			FormData formdata = new FormData();
			formdata.addParam("handle", "1");
			String data = new String(HttpUtil.gzip(req.toString().getBytes(
					"UTF-8")), "ISO-8859-1");
			formdata.addParam("data", data);
			formdata.addParam("shandle", "1");
			request(url, formdata);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * @Title: reqInfomationList
	 * @Description: 请求资讯列表页面
	 * @param type
	 * @param resourceType
	 * @param serviceArea
	 * @param pageId
	 * @return void
	 */
	public void reqInfomationList(int type, String resourceType,
			String serviceArea, int pageId) {
		String url = GlobalValue.HttpValue.URL + "33";
		try {
			JSONObject req = new JSONObject();
			req.put("pv", 2);
			req.put("type", type);
			req.put("resource_type", resourceType);
			req.put("service_area", serviceArea);
			req.put("pageid", pageId);

			FormData formdata = new FormData();
			formdata.addParam("handle", "1");
			String data = new String(HttpUtil.gzip(req.toString().getBytes(
					"UTF-8")), "ISO-8859-1");
			formdata.addParam("data", data);
			formdata.addParam("shandle", "1");
			request(url, formdata);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * @Title: reqTicketList
	 * @Description:请求兑换券列表
	 * @param pageid
	 * @return void
	 */
	public void reqTicketList(int pageid) {
		String url = GlobalValue.HttpValue.URL + "34";
		try {
			JSONObject req = new JSONObject();
			req.put("pv", 2);
			req.put("pageid", pageid);

			FormData formdata = new FormData();
			formdata.addParam("handle", "1");
			String data = new String(HttpUtil.gzip(req.toString().getBytes(
					"UTF-8")), "ISO-8859-1");
			formdata.addParam("data", data);
			formdata.addParam("shandle", "1");
			request(url, formdata);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * @Title: reqSendTicket
	 * @Description: 请求发送券
	 * @return void
	 */
	public void reqSendTicket(String vnum, int id, int bcid, int tpid,
			int expend, String mobile) {
		String url = GlobalValue.HttpValue.URL + "35";
		try {
			JSONObject req = new JSONObject();
			req.put("pv", 2);
			req.put("vnum", vnum);
			req.put("id", id);
			req.put("bcid", bcid);
			req.put("tpid", tpid);
			req.put("expend", expend);
			req.put("mobile", mobile);

			FormData formdata = new FormData();
			formdata.addParam("handle", "1");
			String data = new String(HttpUtil.gzip(req.toString().getBytes(
					"UTF-8")), "ISO-8859-1");
			formdata.addParam("data", data);
			formdata.addParam("shandle", "1");
			request(url, formdata);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * @Title: reqShopSearch
	 * @Description: 搜索商铺
	 * @param name
	 * @param pageid
	 * @return void
	 */
	public void reqShopSearch(String name, int pageid) {
		String url = GlobalValue.HttpValue.URL + "43";
		try {
			JSONObject req = new JSONObject();
			req.put("pv", 2);
			req.put("name", name);
			req.put("pageid", pageid);
			FormData formdata = new FormData();
			formdata.addParam("handle", "1");
			String data = new String(HttpUtil.gzip(req.toString().getBytes(
					"UTF-8")), "ISO-8859-1");
			formdata.addParam("data", data);
			formdata.addParam("shandle", "1");
			request(url, formdata);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * @Title: reqShopWriteScore
	 * @Description: 商铺点评
	 * @param id
	 * @param name
	 * @param content
	 * @param score
	 * @return void
	 */
	public void reqShopWriteScore(int id, String name, String content, int score) {
		String url = GlobalValue.HttpValue.URL + "44";
		try {
			JSONObject req = new JSONObject();
			req.put("pv", 2);
			req.put("id", id);
			req.put("name", name);
			req.put("content", content);
			req.put("score", score);
			FormData formdata = new FormData();
			formdata.addParam("handle", "1");
			String data = new String(HttpUtil.gzip(req.toString().getBytes(
					"UTF-8")), "ISO-8859-1");
			formdata.addParam("data", data);
			formdata.addParam("shandle", "1");
			request(url, formdata);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * @Title: setCanGetDynamicMsg
	 * @Description:设置是否接收推送信息
	 * @param vnum
	 * @param dynamic
	 * @return void
	 */
	public void setCanGetDynamicMsg(String vnum, int dynamic) {
		String url = GlobalValue.HttpValue.URL + "57";
		try {
			JSONObject req = new JSONObject();
			req.put("pv", 2);
			req.put("vnum", vnum);
			req.put("dynamic", dynamic);
			FormData formdata = new FormData();
			formdata.addParam("handle", "1");
			String data = new String(HttpUtil.gzip(req.toString().getBytes(
					"UTF-8")), "ISO-8859-1");
			formdata.addParam("data", data);
			formdata.addParam("shandle", "1");
			request(url, formdata);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 注册手机号
	 * 
	 * @param mobile
	 */
	public void reqRegistMobile(String mobile) {
		try {
			String url = GlobalValue.HttpValue.URL + "56";
			JSONObject req = new JSONObject();
			req.put("pv", 2);
			req.put("mobile", mobile);

			FormData formdata = new FormData();
			formdata.addParam("handle", "1");
			String data = new String(HttpUtil.gzip(req.toString().getBytes(
					"UTF-8")), "ISO-8859-1");
			formdata.addParam("data", data);
			formdata.addParam("shandle", "1");
			request(url, formdata);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 执行http请求
	 * 
	 * @param url
	 */
	public void request(String url) {
		// Each call builds and queues a new THttpRequest. Construction errors are printed and
		// dropped, so the listener hears nothing in that case.
		try {
			THttpRequest httpRequest = new THttpRequest(url, null,
					mConnectListener);
			httpRequest.addHeader("Content-Type",
					"application/octet-stream");
			// The operator attached here turns the raw response into the BasicResponse the
			// listener receives.
			DataHttpOperator dataOperator = new DataHttpOperator();
			httpRequest.setOperator(dataOperator);
			mConnectScheduler.addRequest(httpRequest);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 执行http请求
	 * 
	 * @param url
	 */
	public void request(String url, FormData formdata) {
		// The two-argument form always shows the loading dialog; pass isLoad = false to the
		// three-argument form to suppress it.
		request(url, formdata, true);
	}

	/**
	 * 执行http请求
	 * 
	 * @param url
	 */
	public void request(final String url, final FormData formdata,
			boolean isLoad) {
		// The dialog is shown only when isLoad is true, but every handler case dismisses it
		// regardless.
		if (isLoad)
			LoadDialog.showDialog(mContext, "努力加载中...");
		// Each call starts its own thread, so concurrent requests are not ordered or limited.
		// Their results arrive on the main looper in whatever order they finish.
		new Thread() {
			@Override
			public void run() {
				try {
					AppClient client = new AppClient(url);
					JSONObject json = client.post(formdata.getNvps());
					// A null reply from AppClient is treated separately from a parse failure and
					// sent as code 3.
					if (json != null) {
						JSONObject result = json.getJSONObject("result");
						int status = result.getInt("status");
						LogUtils.i("request status == " + status);
						// A reply is expected to be shaped like {"result":{"status":n,"msg":...}}.
						// A missing "result" or "status" throws JSONException. That exception
						// lands in the catch below as code -3, carrying its message.
						if (status == 1) {
							BasicResponse iResponse = new BasicResponse(
									2, json);
							Message msg = new Message();
							msg.what = 1;
							msg.obj = iResponse;
							handler.sendMessage(msg);
						} else if (status == -2) {
							String msgStr = result.getString("msg");
							Message msg = new Message();
							msg.what = 2;
							// An empty msg leaves obj null, which the handler reads as "show no
							// toast".
							if (!TextUtils.isEmpty(msgStr)) {
								msg.obj = msgStr;
							}
							handler.sendMessage(msg);
						} else {
							Log.e("HttpAdapter", "status is:" + status);
							String msgStr = result.getString("msg");
							Message msg = new Message();
							msg.what = -3;
							if (!TextUtils.isEmpty(msgStr)) {
								msg.obj = msgStr;
							}
							handler.sendMessage(msg);
						}
					} else {
						Log.e("HttpAdapter", "json is null");
						// Sent as an empty message, so the handler's analytics event carries msg
						// "".
						handler.sendEmptyMessage(3);
					}
				} catch (Exception e) {
					// Any exception on this thread reaches the UI as code -3. getMessage is used
					// when present; otherwise toString is used, so obj is never null here.
					Message msg = new Message();
					msg.what = -3;
					String str;
					if (e.getMessage() != null) {
						str = e.getMessage();
					} else {
						str = e.toString();
					}
					msg.obj = str;
					handler.sendMessage(msg);
					e.printStackTrace();
				}
			};

		}.start();
	}

	/**
	 * URL-encodes the pairs as UTF-8 form data, for example name "a b" becomes name=a+b.
	 */
	public static byte[] getPostData(List<NameValuePair> nameValuePairs) {
		byte[] postData = null;
		try {
			UrlEncodedFormEntity resultEntity = new UrlEncodedFormEntity(
					nameValuePairs, "UTF-8");
			// Serializes the whole entity to a byte array in memory.
			postData = EntityUtils.toByteArray(resultEntity);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Returns null if encoding or reading the entity failed; callers must check before use.
		return postData;
	}
}
