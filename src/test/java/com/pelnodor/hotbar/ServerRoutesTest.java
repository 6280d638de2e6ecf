package com.pelnodor.hotbar;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

import org.junit.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dorbelor.pm.activity.LoginActivity;
import com.dorbelor.pm.activity.MyInfoActivity;
import com.dorbelor.pm.model.ActDetailInfo;
import com.dorbelor.pm.model.JsonMyActInfoList;
import com.dorbelor.pm.model.JsonResultMyActInfo;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.message.ui.models.CircleUser;
import com.message.ui.models.Friend;
import com.message.ui.models.GroupMember;
import com.message.ui.models.JsonResultCircle;
import com.message.ui.models.JsonResultCircleUser;
import com.message.ui.models.JsonResultFriendList;
import com.message.ui.models.JsonResultGroupMemberList;
import com.message.ui.models.JsonResultTeam;
import com.message.ui.models.JsonResultTeamUser;
import com.message.ui.models.JsonResultVote;
import com.message.ui.models.JsonStatus;
import com.message.ui.models.Option;
import com.message.ui.models.Team;
import com.message.ui.models.TeamUser;
import com.message.ui.models.Theme;
import com.message.ui.models.Vote;
import com.message.ui.utils.RequestHelper;
import com.pelnodor.BaseApplication;

import standin.Store;

/**
 * One call of each backend route through RequestHelper against the stand-in server, parsed with the
 * models the app's screens use: what one call stores the next returns. A stale session answers 403,
 * which sends the app back to its login screen.
 */
public class ServerRoutesTest extends AppTest {

	private static RequestHelper api() {
		return RequestHelper.getInstance();
	}

	private static long me() {
		return BaseApplication.getUserId_2();
	}

	private static String session() {
		return BaseApplication.getInstance().getSessionKey();
	}

	/** Runs one RequestHelper call and returns the reply that reaches its callback. */
	private static String reply(Consumer<RequestCallBack<String>> call) throws Exception {
		final String[] reply = new String[1];
		call.accept(new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				reply[0] = responseInfo.result;
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				reply[0] = "failure: " + msg;
			}
		});
		waitUntil(() -> reply[0] != null);
		return reply[0];
	}

	@Test
	public void userRegisteredIsFoundByName() throws Exception {
		login(newUser("找人的"));
		String account = "reg" + System.nanoTime() % 100000;
		JsonStatus done = JSON.parseObject(reply(cb -> api().reg(account, "pass123", "pass123", "周登记", 1, 0, "", "", cb)), JsonStatus.class);
		assertEquals("1", done.getStatus());
		// registering it again: RequestHelperCallBack hands on only the status and message
		String again = reply(cb -> api().reg(account, "pass123", "pass123", "周登记", 1, 0, "", "", cb));
		assertEquals("{\"message\":\"该账号已存在\",\"status\":\"2\"}", again);

		List<Friend> found = JSON.parseObject(reply(cb -> api().getListUserByName(me(), session(), "周登记", cb)), JsonResultFriendList.class).getData();
		assertEquals(1, found.size());
		assertEquals(server.store.findByAccount(account).ownerid, found.get(0).getOwnerid());
	}

	@Test
	public void groupCreatedListsItsMembers() throws Exception {
		Store.User friend = newUser("群友");
		login(newUser("群主"));
		JSONObject created = JSON.parseObject(reply(cb -> api().createGroup(me(), session(), "周末群", String.valueOf(friend.ownerid), cb)));
		long groupid = created.getLongValue("data");
		List<GroupMember> members = JSON.parseObject(reply(cb -> api().getListGroupUser(me(), session(), groupid, cb)), JsonResultGroupMemberList.class)
				.getData().getData().getUpdate();
		List<Long> ids = new ArrayList<Long>();
		for (GroupMember member : members) {
			assertEquals(groupid, member.getGroupid());
			ids.add(member.getOwnerid());
		}
		assertEquals(Arrays.asList(me(), friend.ownerid), ids);
	}

	@Test
	public void activityCreatedIsListedAsMine() throws Exception {
		login(newUser("队长"));
		ActDetailInfo act = new ActDetailInfo();
		act.setActname("社区义诊");
		act.setActplace("红星路");
		act.setRegstime("2030-01-01 08:00:00");
		act.setRegetime("2030-01-02 08:00:00");
		act.setActendtime("2030-01-03 18:00:00");
		assertEquals("1", JSON.parseObject(reply(cb -> api().createActivity(me(), session(), JSON.toJSONString(act), cb)), JsonStatus.class).getStatus());
		JsonMyActInfoList mine = JSON.parseObject(reply(cb -> api().listMycreateActivity(me(), session(), 0, 1, 10, cb)), JsonResultMyActInfo.class)
				.getData().getData();
		assertEquals(1, mine.getNotacts().size());
		assertEquals("社区义诊", mine.getNotacts().get(0).getActname());
		assertEquals(0, mine.getNewacts().size());
	}

	@Test
	public void circleCreatedIsJoinedAndListsItsMembers() throws Exception {
		Store.User joiner = newUser("圈友");
		server.store.login(joiner.account, joiner.password);
		login(newUser("圈主"));
		assertEquals("1", JSON.parseObject(reply(cb -> api().createCircle(me(), session(), "摄影圈", 1, "", "每周外拍", "成都", 104.066f, 30.657f, cb)), JsonStatus.class).getStatus());
		long circleid = JSON.parseObject(reply(cb -> api().getMyCreateCircle(me(), session(), cb)), JsonResultCircle.class).getData().get(0).getId();
		assertEquals("1", JSON.parseObject(reply(cb -> api().userAddCircle(joiner.ownerid, joiner.session, circleid, cb)), JsonStatus.class).getStatus());
		List<CircleUser> users = JSON.parseObject(reply(cb -> api().getCircleUser(me(), session(), circleid, 1, 20, cb)), JsonResultCircleUser.class)
				.getData().getData();
		List<String> ids = new ArrayList<String>();
		for (CircleUser user : users) {
			ids.add(user.getOwnerid());
		}
		assertEquals(Arrays.asList(String.valueOf(me()), String.valueOf(joiner.ownerid)), ids);
	}

	@Test
	public void departmentChosenAtRegistrationListsTheUser() throws Exception {
		String account = "dept" + System.nanoTime() % 100000;
		assertEquals("1", JSON.parseObject(reply(cb -> api().reg(account, "abc123", "abc123", "吴队员", 0, 0, "", "510104", cb)), JsonStatus.class).getStatus());
		login(server.store.findByAccount(account));
		Team team = JSON.parseObject(reply(cb -> api().getMyDept(me(), session(), cb)), JsonResultTeam.class).getData();
		assertEquals("锦江区志愿服务队", team.getName());
		List<TeamUser> users = JSON.parseObject(reply(cb -> api().getMyDeptUser(me(), session(), team.getDcode(), 1, 20, cb)), JsonResultTeamUser.class)
				.getData().getData();
		List<String> names = new ArrayList<String>();
		for (TeamUser user : users) {
			names.add(user.getName());
		}
		assertTrue(names.toString(), names.contains("吴队员"));
	}

	@Test
	public void voteCreatedIsListedAndShowsItsTheme() throws Exception {
		login(newUser("发起人"));
		Theme theme = new Theme();
		theme.setName("去哪里");
		ArrayList<Option> options = new ArrayList<Option>();
		for (String content : new String[] {"公园", "敬老院"}) {
			Option option = new Option();
			option.setContent(content);
			options.add(option);
		}
		theme.setOptions(options);
		assertEquals("1", JSON.parseObject(reply(cb -> api().createVote(me(), session(), "周末活动", "投票选地点", 2, Arrays.asList(theme), "2030-01-01", cb)),
				JsonStatus.class).getStatus());
		long voteid = JSON.parseObject(reply(cb -> api().listMycreateActivity(me(), session(), 0, 1, 10, cb)), JsonResultMyActInfo.class)
				.getData().getData().getNewacts().get(0).getId();
		Vote vote = JSON.parseObject(reply(cb -> api().getVoteDetail(me(), session(), voteid, cb)), JsonResultVote.class).getData();
		assertEquals("周末活动", vote.getName());
		assertEquals("去哪里", vote.getTheme().get(0).getName());
		assertEquals("敬老院", vote.getTheme().get(0).getOptions().get(1).getContent());
	}

	@Test
	public void uploadedFileIsServedAtItsAddress() throws Exception {
		login(newUser("传图的"));
		File picture = new File(app.getFilesDir(), "head.png");
		byte[] bytes = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};
		FileOutputStream out = new FileOutputStream(picture);
		out.write(bytes);
		out.close();
		JSONObject uploaded = JSON.parseObject(reply(cb -> api().upload(me(), session(), Arrays.asList(picture), cb)));
		assertEquals("1", uploaded.getString("status"));
		String url = uploaded.getJSONArray("data").getString(0);
		InputStream in = new URL(url).openStream();
		assertArrayEquals(bytes, in.readAllBytes());
		in.close();
	}

	@Test
	public void staleSessionSendsTheUserBackToLogin() throws Exception {
		Store.User user = newUser("被顶下线");
		login(user);
		MyInfoActivity screen = start(MyInfoActivity.class, new Intent(app, MyInfoActivity.class));
		// logged in elsewhere: the app's session is no longer the server's
		server.store.login(user.account, user.password);
		final String[] told = new String[1];
		api().getMyInfo(me(), session(), new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				told[0] = responseInfo.result;
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				told[0] = msg;
			}
		});
		Intent next = waitForStart(screen);
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(screen.isFinishing());
		assertFalse(BaseApplication.getInstance().isOnceLogin());
		assertNull(told[0]);
	}
}
