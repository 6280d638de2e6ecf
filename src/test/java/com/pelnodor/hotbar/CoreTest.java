/*
 * Checks two helper paths. First, the user's own code page shows a QR image that decodes back to
 * the user's number. Second, RequestHelper posts to a local HttpServer whose handler records each
 * request in `seen` and replies with a rising timestamp, while the test checks the JsonStatus rows
 * kept per group key. The handler thread and the test thread share `seen`. The static HttpPostAPI
 * is swapped for the run and restored in finally.
 */
package com.pelnodor.hotbar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import org.junit.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dorbelor.pm.main.VolunteerMainActivity;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.message.ui.activity.UserInfoDetailsActivity;
import com.message.ui.fragment.EditUserCodeFragment;
import com.message.ui.models.JsonGroupMemberList;
import com.message.ui.models.JsonResultGroupMemberList;
import com.message.ui.models.JsonStatus;
import com.message.ui.utils.QRCodeUtil;
import com.message.ui.utils.RequestHelper;
import com.pelnodor.BaseApplication;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import standin.Store;

/**
 * The app's core helpers as its screens join them: the QR code page that UserInfoDetailsActivity
 * hosts by its index, and RequestHelper's protocol and its status cache.
 */
public class CoreTest extends AppTest {

	@Test
	public void myCodePageShowsAQrCodeThatDecodesToMyNumber() throws Exception {
		Store.User user = newUser("小李");
		start(VolunteerMainActivity.class, login(user));
		// Waits until the main screen has loaded the logged-in user's info before the code page is
		// opened.
		waitUntil(() -> BaseApplication.getInstance().getNewUserInfo() != null);
		// as EditGroupActivity opens it without a group: the user's own code
		Intent intent = new Intent(app, UserInfoDetailsActivity.class).putExtra("userinfo_index", 3).putExtra("chat_groupId", 0);
		UserInfoDetailsActivity page = start(UserInfoDetailsActivity.class, intent);
		assertTrue(page.getSupportFragmentManager().findFragmentByTag("Fragment") instanceof EditUserCodeFragment);
		assertTrue(screen(page).contains(app.getString(R.string.userinfo_code)));
		assertTrue(screen(page).contains(user.nhvaid));

		ImageView qr = (ImageView) page.findViewById(R.id.userinfo_qr_image);
		// Decodes the bitmap the ImageView draws, then compares it with the text
		// CreateVolunteerQRCode builds and with the number getVnumByQRCode extracts from it.
		String text = QRCodeUtil.scanningImage(((BitmapDrawable) qr.getDrawable()).getBitmap());
		assertEquals(QRCodeUtil.CreateVolunteerQRCode(user.nhvaid), text);
		assertEquals(user.nhvaid, QRCodeUtil.getVnumByQRCode(text));
	}

	/** RequestHelper against a bare listener: route, method and para as sent, and the sync timestamp kept in SQLite per cache key. */
	@Test
	public void requestHelperPostsItsParaAndKeepsTheSyncTimestampPerKey() throws Exception {
		final List<String[]> seen = new ArrayList<String[]>();
		// Port 0 lets the system pick a free port, which is read back when HttpPostAPI is pointed
		// here.
		HttpServer listener = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		listener.createContext("/", (HttpExchange ex) -> {
			InputStream in = ex.getRequestBody();
			// The "\\A" delimiter makes the whole body one token.
			String body = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
			String[] request = {ex.getRequestMethod(), ex.getRequestURI().getPath(), ex.getRequestURI().getQuery(),
					URLDecoder.decode(body.substring(body.indexOf("para=") + 5), "UTF-8")};
			byte[] reply;
			// Locked because the handler runs on the server's thread while the test thread reads
			// `seen`.
			synchronized (seen) {
				seen.add(request);
				// The timestamp is 1000 plus the request count, so replies carry 1001, 1002 and
				// 1003.
				reply = ("{\"status\":\"1\",\"message\":\"成功\",\"data\":{\"timestamp\":" + (1000 + seen.size())
						+ ",\"data\":{\"update\":[],\"del\":[]}}}").getBytes("UTF-8");
			}
			ex.sendResponseHeaders(200, reply.length);
			OutputStream out = ex.getResponseBody();
			out.write(reply);
			out.close();
		});
		listener.start();
		RequestHelper.getInstance();
		String base = RequestHelper.HttpPostAPI;
		RequestHelper.HttpPostAPI = "http://127.0.0.1:" + listener.getAddress().getPort() + "/api/";
		try {
			// With no stored row for group 12, the request sends timestamp 0 and the reply brings
			// 1001.
			assertEquals(1001, syncGroupMembers(12));
			String[] first = seen.get(0);
			assertEquals("POST", first[0]);
			assertEquals("/api/group", first[1]);
			assertEquals("method=getListGroupUser", first[2]);
			JSONObject para = JSON.parseObject(first[3]);
			assertEquals(12, para.getIntValue("groupid"));
			assertEquals("s1", para.getString("session"));
			assertEquals(0, para.getLongValue("timestamp"));
			// The cache key is the method name, an underscore and the group id.
			JsonStatus row = BaseApplication.getDataBaseUtils().findFirst(Selector.from(JsonStatus.class).where("cmd", "=", "getListGroupUser_12"));
			assertEquals(1001, row.getTimeStamp());

			syncGroupMembers(12);
			// The second sync for group 12 sends the 1001 stored by the first.
			assertEquals(1001, JSON.parseObject(seen.get(1)[3]).getLongValue("timestamp"));
			syncGroupMembers(13);
			// Group 13 has its own key, so it starts from 0 again.
			assertEquals(0, JSON.parseObject(seen.get(2)[3]).getLongValue("timestamp"));
			// Two rows, one per key: the re-sync of group 12 updated its row instead of adding
			// one.
			assertEquals(2, BaseApplication.getDataBaseUtils().findAll(Selector.from(JsonStatus.class)).size());
		} finally {
			RequestHelper.HttpPostAPI = base;
			listener.stop(0);
		}
	}

	/** Syncs a group's members as EditGroupActivity does; returns the timestamp of the reply. */
	private static long syncGroupMembers(long groupid) throws Exception {
		// -1 marks "no reply yet", since reply timestamps are never negative.
		final long[] stamp = {-1};
		RequestHelper.getInstance().getListGroupUser(7, "s1", groupid, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				JsonResultGroupMemberList result = JSON.parseObject(responseInfo.result, JsonResultGroupMemberList.class);
				JsonGroupMemberList list = result.getData();
				// updateStatus is what writes the JsonStatus row that the test then reads.
				RequestHelper.getInstance().updateStatus(this, result.getStatus(), result.getMessage(), list.getTimestamp());
				stamp[0] = list.getTimestamp();
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// Turns a failed request into a test failure instead of a wait that never ends.
				throw new AssertionError(msg);
			}
		});
		waitUntil(() -> stamp[0] >= 0);
		return stamp[0];
	}
}
