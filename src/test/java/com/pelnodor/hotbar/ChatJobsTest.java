/*
 * Drives the app's chat screens through Robolectric as a user would, against the in-process server
 * and relay that AppTest starts. A second account, wrapped in MessagingTest.Peer, sends messages
 * to the app's account and receives what it sends. Each test creates fresh accounts in the
 * server's store and logs in through the login screen. It then opens screens from the intents the
 * app starts, taps views found by their exact text, and checks what the peer receives, what the
 * store or the local database holds, and which texts, dialogs, notifications or intents appear.
 * The helpers at the end wrap the finding, tapping and polling shared by the tests.
 */
package com.pelnodor.hotbar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import cn.joysim.kmsg.data.KID;

import com.alibaba.fastjson.JSONObject;
import com.dorbelor.pm.activity.LoginActivity;
import com.dorbelor.pm.main.JuJuService;
import com.dorbelor.pm.main.VolunteerMainActivity;
import com.dorbelor.pm.views.MyFansActivity;
import com.lidroid.xutils.db.sqlite.Selector;
import com.message.kmsg.ConnectKMsgObject;
import com.message.ui.Chat;
import com.message.ui.EditGroupActivity;
import com.message.ui.MediaZoom;
import com.message.ui.PlayVideoActivity;
import com.message.ui.WebViewActivity;
import com.message.ui.adapter.ChatMessagesListAdapter;
import com.message.ui.activity.ActGroupActivity;
import com.message.ui.activity.AddGroupActivity;
import com.message.ui.activity.ContactsActivity;
import com.message.ui.activity.ContactsNewFriendsActivity;
import com.message.ui.activity.CreateChatActivity;
import com.message.ui.activity.FriendInfoActivity;
import com.message.ui.activity.GroupChatActivity;
import com.message.ui.activity.UserInfoDetailsActivity;
import com.message.ui.models.ContactCache;
import com.message.ui.models.Friend;
import com.message.ui.models.Group;
import com.message.ui.utils.FileUtil;
import com.message.ui.utils.QRCodeUtil;
import com.pelnodor.BaseApplication;
import com.pelnodor.hotbar.MessagingTest.Peer;
import com.zxing.activity.CaptureActivity;

import standin.Store;

/**
 * The chat jobs, run as a user runs them, with the app's account and another one on the relay
 * (MessagingTest.Peer).
 */
public class ChatJobsTest extends AppTest {

	@Before
	public void remakeStaticCollections() throws Exception {
		MessagingTest.remakeStatics();
	}

	/** A picture, the location and a recorded voice clip sent from Chat reach the other account. */
	@Test
	public void pictureAndLocationSentFromChatReachTheOtherAccount() throws Exception {
		// newUser makes each account unique and gives it the password abc123; the names given here
		// are what the screens show and what the tests search for.
		Store.User me = newUser("张三"), other = newUser("李四");
		// The main screen's intent that login returns is ignored here: the chat is opened directly
		// with openChat.
		login(me);
		// Each peer.next() below yields the next message that reaches the other account, as JSON
		// with a numeric type and a body.
		Peer peer = new Peer(other);
		Chat chat = openChat(other);
		File png = picture("photo.png");
		// Tapping the picture button starts a picker activity. Its intent is taken from the shadow
		// and answered with RESULT_OK and the file's Uri, as the picker would answer.
		click(chat, R.id.chat_picture);
		shadowOf(chat).receiveResult(shadowOf(chat).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
		JSONObject got = peer.next();
		assertEquals(2, got.getIntValue("type"));
		// The body is a download URL. Matching byte counts show that the uploaded file reached the
		// server whole.
		assertEquals(png.length(), download(got.getString("body")));
		click(chat, R.id.chat_location);
		got = peer.next();
		assertEquals(5, got.getIntValue("type"));
		// The sent location is a JSON body; its latitude is compared within 1e-6.
		assertEquals(30.657, JSONObject.parseObject(got.getString("body")).getDoubleValue("latitude"), 1e-6);

		// The microphone: what the recorder writes between the two taps; the player reads 2 s from it.
		// The clip reaches the other account (mediaFromTheOtherAccountShowsAndOpens shows one there with its length and plays it).
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
		// The first tap starts recording. The recorder's target path is private, so it is read by
		// reflection. Writing a few bytes there stands in for the microphone before the second tap
		// stops the recording and sends it.
		click(chat, R.id.chat_voice);
		java.lang.reflect.Field path = Chat.class.getDeclaredField("audioPath");
		path.setAccessible(true);
		File clip = new File((String) path.get(chat));
		java.nio.file.Files.write(clip.toPath(), "#!AMR\n0123456789".getBytes("US-ASCII"));
		click(chat, R.id.chat_voice);
		got = peer.next();
		assertEquals(3, got.getIntValue("type"));
		// As with the picture, the downloaded clip must have the same length as the file the
		// recorder wrote.
		assertEquals(clip.length(), download(got.getString("body")));
	}

	/** A picture, a location, a video and a voice message from the other account show and open (the voice is fetched, shows its length and plays). */
	@Test
	public void mediaFromTheOtherAccountShowsAndOpens() throws Exception {
		// Every data source reports 2000 ms, so a voice row's length text reads 2″.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
		Store.User me = newUser("张三"), other = newUser("李四");
		login(me);
		Peer peer = new Peer(other);
		// peer.upload returns the URL under which the server serves the file; that URL becomes the
		// message body.
		String url = peer.upload(picture("sent.png"));
		File clip = new File(app.getCacheDir(), "clip.mp4");
		java.nio.file.Files.write(clip.toPath(), new byte[] { 0, 0, 0, 24, 'f', 't', 'y', 'p' });
		// The arguments are the receiving user, a group id of 0 for a one-to-one message, the
		// message type and the body.
		peer.send(me.ownerid, 0, 2, url);
		peer.send(me.ownerid, 0, 5, "{\"latitude\":30.6,\"longitude\":104.1}");
		peer.send(me.ownerid, 0, 4, peer.upload(clip));
		final File voice = new File(app.getCacheDir(), "voice.amr");
		java.nio.file.Files.write(voice.toPath(), "#!AMR\n0123456789".getBytes("US-ASCII"));
		final String voiceUrl = peer.upload(voice);
		peer.send(me.ownerid, 0, 3, voiceUrl);
		// Four messages were sent, so the list must hold four rows before any row is checked.
		final Chat chat = openChat(other);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return list(chat).getAdapter().getCount() == 4;
			}
		});
		// Building the voice row starts the fetch of its clip. The wait below ends when the file,
		// named by the URL's last segment under the audio path, is as long as the uploaded one.
		row(chat, 3);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return new File(FileUtil.GetAudioPath(), voiceUrl.substring(voiceUrl.lastIndexOf('/') + 1)).length() == voice.length();
			}
		});
		waitUntil(() -> "2″".equals(((TextView) row(chat, 3).findViewById(R.id.audioTime)).getText().toString()));
		// A clip that fails to prepare leaves a player holding it, not reset, so that (as on a device) the
		// next setDataSource throws: the bind or tap that failed resets it, and the next shows the length and plays.
		ChatMessagesListAdapter adapter = (ChatMessagesListAdapter) list(chat).getAdapter();
		// The adapter keeps one player for measuring lengths and one for playing. Both are read by
		// reflection so their shadows can be put into the state that makes the next setDataSource
		// throw.
		java.lang.reflect.Field timer = ChatMessagesListAdapter.class.getDeclaredField("playerTime");
		timer.setAccessible(true);
		ShadowMediaPlayer measuring = shadowOf((android.media.MediaPlayer) timer.get(adapter));
		measuring.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
		measuring.setState(ShadowMediaPlayer.State.INITIALIZED);
		// This first rebind hits the throwing player. Clearing the text before the second rebind
		// shows that the 2″ comes from that second rebind.
		adapter.RefreshItem(3);
		TextView length = (TextView) row(chat, 3).findViewById(R.id.audioTime);
		length.setText("");
		adapter.RefreshItem(3);
		assertEquals("2″", length.getText().toString());
		java.lang.reflect.Field player = ChatMessagesListAdapter.class.getDeclaredField("playerPlay");
		player.setAccessible(true);
		ShadowMediaPlayer playing = shadowOf((android.media.MediaPlayer) player.get(adapter));
		playing.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
		playing.setState(ShadowMediaPlayer.State.INITIALIZED);
		// Two taps: the first fails on the player left initialized, the second plays. STARTED
		// after the idle shows that the second tap played.
		row(chat, 3).findViewById(R.id.msg_bg).performClick();
		row(chat, 3).findViewById(R.id.msg_bg).performClick();
		idle();
		assertEquals(ShadowMediaPlayer.State.STARTED, playing.getState());
		// Row 0 is the picture, sent first. Its tap opens MediaZoom with the same URL, and the
		// screen stays open once started.
		row(chat, 0).findViewById(R.id.msg_bg).performClick();
		Intent zoom = shadowOf(chat).getNextStartedActivity();
		assertEquals(MediaZoom.class.getName(), zoom.getComponent().getClassName());
		assertEquals(url, zoom.getStringExtra("url"));
		assertFalse(start(MediaZoom.class, zoom).isFinishing());
		// Row 1 is the location. The map screen's intent carries the latitude from the body, 30.6.
		row(chat, 1).findViewById(R.id.msg_bg).performClick();
		assertEquals(30.6, shadowOf(chat).getNextStartedActivity().getDoubleExtra("lat", 0), 1e-6);
		// The video is fetched over the network before its screen starts, hence waitForStart
		// instead of reading the next intent at once.
		row(chat, 2).findViewById(R.id.msg_bg).performClick();
		Intent play = waitForStart(chat);
		assertEquals(PlayVideoActivity.class.getName(), play.getComponent().getClassName());
		// The path extra names the local copy, which must be as long as the clip that was
		// uploaded.
		assertEquals(clip.length(), new File(play.getStringExtra("path")).length());
		assertFalse(start(PlayVideoActivity.class, play).isFinishing());
	}

	/** Copy a text, delete one, forward one to a friend. */
	@Test
	public void copyDeleteAndForwardMessages() throws Exception {
		// Only friends appear in the forward picker, so 王五 is made a friend before login; 李四 only
		// chats.
		Store.User me = newUser("张三"), other = newUser("李四"), friend = newUser("王五");
		befriend(me, friend);
		login(me);
		Peer peer = new Peer(other), third = new Peer(friend);
		peer.send(me.ownerid, 0, 1, "集合地点在东门");
		peer.send(me.ownerid, 0, 1, "带上手套");
		final Chat chat = openChat(other);
		// The last text's row showing means both rows are in the list.
		MessagingTest.waitForRow(chat, "带上手套");

		// Row 0 holds the first text, so its copy places 集合地点在东门 on the clipboard.
		menu(chat, 0, "复制");
		ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("集合地点在东门", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

		// Choosing 删除 puts the chat in selection mode. The row tap selects row 1 and the confirm
		// button deletes it, leaving one row.
		menu(chat, 1, "删除");
		row(chat, 1).findViewById(R.id.msg_bg).performClick();
		click(chat, R.id.chat_select_confirm);
		assertEquals(1, list(chat).getAdapter().getCount());

		// The same selection flow forwards. Its confirm opens CreateChatActivity to pick the
		// friend to forward to.
		menu(chat, 0, "转发");
		row(chat, 0).findViewById(R.id.msg_bg).performClick();
		click(chat, R.id.chat_select_confirm);
		Intent pick = shadowOf(chat).getNextStartedActivity();
		assertEquals(CreateChatActivity.class.getName(), pick.getComponent().getClassName());
		CreateChatActivity create = start(CreateChatActivity.class, pick);
		waitForText(create, "王五");
		pick(create, "王五");
		click(create, R.id.rightButton);
		// Starting the chat that the picker opens is what sends the forwarded text, so the third
		// account receives it only after this line.
		start(Chat.class, shadowOf(create).getNextStartedActivity());
		assertEquals("集合地点在东门", third.next().getString("body"));
	}

	/** A text that failed (the login was taken over) is sent again after logging back in. */
	@Test
	public void failedTextIsResent() throws Exception {
		Store.User me = newUser("张三"), other = newUser("李四");
		login(me);
		Chat chat = openChat(other);
		// Logging the same account in on another connection takes over the app's login. The wait
		// keeps the app from sending until its connection reports state 2.
		new Peer(me);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return BaseApplication.getInstance().getConnectKMsgObject().GetKMsgCurrentState() == 2;
			}
		});
		type(chat, R.id.chat_input, "明天见");
		click(chat, R.id.chat_send);
		// The row is built once and kept, so its error mark can be polled while idle() lets the
		// failure arrive.
		final View row = row(chat, 0);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				idle();
				return row.findViewById(R.id.errormsg).getVisibility() == View.VISIBLE;
			}
		});
		// The row asked the server who I am with the lost session, so the app opens the login
		// screen, which logs back in with the saved password (nothing to type).
		Intent back = waitForStart(chat);
		assertEquals(LoginActivity.class.getName(), back.getComponent().getClassName());
		// waitForStart on the login screen returns once it opens its next screen, that is, once it
		// has logged back in.
		waitForStart(start(LoginActivity.class, back));
		// The other account connects only now, after the failure, so the first message it receives
		// is the resent one.
		Peer peer = new Peer(other);
		row.findViewById(R.id.msg_bg).performClick();
		tapInDialog("重发");
		assertEquals("明天见", peer.next().getString("body"));
	}

	/** A system notice opens its screen, a question is answered, a card opens its page. */
	@Test
	public void systemNoticeQuestionAndCardMessages() throws Exception {
		Store.User me = newUser("张三"), other = newUser("李四");
		login(me);
		Peer peer = new Peer(other);
		// A system message is pushed from sender 20201641. openChat below opens that sender's
		// conversation under the name its screen shows.
		server.relay.sendSystemMessage(20201641, me.ownerid, 1, "{\"type\":5,\"content\":\"你的粉丝已达10人\"}");
		Chat notices = openChat(20201641, "橙子会员助手");
		MessagingTest.waitForRow(notices, "你的粉丝已达10人");
		// Tapping the notice opens MyFansActivity.
		row(notices, 0).findViewById(R.id.msg_bg).performClick();
		assertEquals(MyFansActivity.class.getName(), shadowOf(notices).getNextStartedActivity().getComponent().getClassName());

		// The question carries the labels to show and, in the same order, the data returned for
		// each.
		JSONObject question = new JSONObject();
		question.put("msgBody", "周六能来吗");
		question.put("msgReturnOptionShow", new String[] { "能", "不能" });
		question.put("msgReturnOptionData", new String[] { "yes", "no" });
		question.put("operationId", 7);
		peer.send(me.ownerid, 0, 14, question.toJSONString());
		// The card body holds one item whose url is opened when the card is tapped.
		peer.send(me.ownerid, 0, 8, "{\"type\":1,\"items\":[{\"title\":\"植树活动\",\"des\":\"周六上午\",\"url\":\"http://127.0.0.1/act/1\",\"image\":\"\"}]}");
		Chat chat = openChat(other);
		MessagingTest.waitForRow(chat, "植树活动");
		// The question was sent first, so it is row 0. Tapping its text opens a dialog of the
		// options; item 1 is 不能, whose data is no.
		row(chat, 0).findViewById(R.id.formclient_row_msg).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		idle();
		// The answer reaches the asking account as type 15, with the chosen option's data in its
		// body.
		JSONObject answer = peer.next();
		assertEquals(15, answer.getIntValue("type"));
		assertTrue(answer.getString("body"), answer.getString("body").contains("no"));
		// Reopening the chat shows the question row with the chosen label appended after a comma.
		chat.finish();
		chat = openChat(other);
		MessagingTest.waitForRow(chat, "周六能来吗,不能");
		// The card was sent second, so it is row 1. Its tap opens WebViewActivity with the item's
		// url.
		row(chat, 1).findViewById(R.id.msg_bg).performClick();
		Intent page = shadowOf(chat).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
		assertEquals("http://127.0.0.1/act/1", page.getStringExtra("url"));
		// The page on the app's own server gets the login bridge; a link it follows elsewhere does not.
		WebView web = (WebView) start(WebViewActivity.class, page).findViewById(R.id.webView1);
		assertTrue(shadowOf(web).getJavascriptInterface("imec") != null);
		// Following a link to another host removes the imec bridge from the WebView.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://example.com/");
		assertEquals(null, shadowOf(web).getJavascriptInterface("imec"));
	}

	/** The messages tab lists the conversations with their unread counts; a pinned one comes first. */
	@Test
	public void messagesTabListsConversationsUnreadAndPinned() throws Exception {
		Store.User me = newUser("张三"), b = newUser("李四"), c = newUser("王五");
		// All three texts arrive before the main screen starts, so the messages tab finds them
		// already stored.
		Intent main = login(me);
		Peer pb = new Peer(b), pc = new Peer(c);
		pb.send(me.ownerid, 0, 1, "第一条");
		pb.send(me.ownerid, 0, 1, "第二条");
		pc.send(me.ownerid, 0, 1, "你好");
		final VolunteerMainActivity home = start(VolunteerMainActivity.class, main);
		((ViewGroup) home.findViewById(R.id.fragmentLayout)).getChildAt(1).performClick();
		// Both names must be listed before their order is compared.
		waitForText(home, "李四|");
		waitForText(home, "王五|");
		String screen = screen(home);
		// 王五's text arrived last, and its conversation lists above 李四's before anything is pinned.
		assertTrue(screen, screen.indexOf("王五|") < screen.indexOf("李四|"));
		// The last text and the unread count 2 show next to each other in screen order.
		assertTrue(screen, screen.contains("第二条|2|"));

		// Opening 李四's conversation reads its messages. The settings screen's top_chat switch pins
		// it before both screens finish.
		pick(home, "李四");
		Chat chat = start(Chat.class, shadowOf(home).getNextStartedActivity());
		MessagingTest.waitForRow(chat, "第一条");
		click(chat, R.id.rightButton);
		EditGroupActivity settings = start(EditGroupActivity.class, shadowOf(chat).getNextStartedActivity());
		click(settings, R.id.chat_message_edit_top_chat);
		settings.finish();
		chat.finish();
		((ViewGroup) home.findViewById(R.id.fragmentLayout)).getChildAt(1).performClick();
		// After revisiting the tab, the pinned 李四 must list above 王五 and the unread count must be
		// gone; the list refreshes asynchronously, hence the poll.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				String screen = screen(home);
				return screen.indexOf("李四|") < screen.indexOf("王五|") && !screen.contains("第二条|2|");
			}
		});
	}

	/** A friend's request notice opens the friend's card, and the card opens the chat. */
	@Test
	public void friendCardFromANotification() throws Exception {
		// The friendship makes 李四 known to the contacts list and to the friend card the notice
		// opens.
		Store.User me = newUser("张三"), friend = newUser("李四");
		befriend(me, friend);
		login(me);
		ContactsActivity contacts = contacts();
		waitForText(contacts, "李四");
		// Robolectric does not run started services on its own, so the service the app started is
		// built from its intent and created. Only then can its message handling post the notice
		// below.
		Robolectric.buildService(JuJuService.class, shadowOf((Application) app).getNextStartedService()).create();
		// A system message from sender 20201642, carrying the friend's id and the notice text.
		server.relay.sendSystemMessage(20201642, me.ownerid, 1, "{\"type\":8,\"friendUid\":" + friend.ownerid + ",\"content\":\"李四加你为好友\"}");
		Notification notification = notification("李四加你为好友");
		// The saved intent of the notification's PendingIntent is what a tap on it would start.
		Intent card = shadowOf(notification.contentIntent).getSavedIntent();
		FriendInfoActivity info = start(FriendInfoActivity.class, card);
		waitForText(info, "李四");
		click(info, R.id.btn_friendinfo_dialogue);
		Intent chat = shadowOf(info).getNextStartedActivity();
		assertEquals(Chat.class.getName(), chat.getComponent().getClassName());
		// The chat is addressed by a KID built as openChat builds it, with the friend's id.
		assertEquals(new KID(10243074, friend.ownerid, (short) 0).toString(), chat.getStringExtra("kid"));
	}

	/** A friend's text is notified, and once muted, the friend's next one is not (SettingsJobsTest has the sound setting). */
	@Test
	public void aMutedFriendsTextIsNotNotified() throws Exception {
		Store.User me = newUser("张三"), friend = newUser("李四");
		befriend(me, friend);
		login(me);
		// The service must exist before the first text so that notifications are posted at all.
		Robolectric.buildService(JuJuService.class, shadowOf((Application) app).getNextStartedService()).create();
		Peer peer = new Peer(friend);
		peer.send(me.ownerid, 0, 1, "你好");
		ContactsActivity contacts = contacts();
		waitForText(contacts, "李四");
		// The first text makes the app ask the server who sent it; the next one is notified.
		final long sender = friend.ownerid;
		waitUntil(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return BaseApplication.getDataBaseUtils().findFirst(Selector.from(ContactCache.class).where("id", "=", sender)) != null;
			}
		});
		// This text arrives after the sender is cached, so it is notified and the wait below finds
		// it.
		peer.send(me.ownerid, 0, 1, "在吗");
		notification("在吗");

		// The receive-message switch in this chat's settings mutes the friend.
		pick(contacts, "李四");
		Chat chat = start(Chat.class, shadowOf(contacts).getNextStartedActivity());
		click(chat, R.id.rightButton);
		EditGroupActivity edit = start(EditGroupActivity.class, shadowOf(chat).getNextStartedActivity());
		click(edit, R.id.chat_message_edit_receivemessage);
		chat.finish();
		// Broadcasts are counted before sending. One more new-message broadcast means the muted
		// text was handled, its notification already decided.
		final int arrived = arrivals();
		peer.send(me.ownerid, 0, 1, "别打扰");
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return arrivals() > arrived;
			}
		});
		idle();
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Every posted notification is checked, so none may show the muted text.
		for (Notification n : shadowOf(manager).getAllNotifications()) {
			assertFalse(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)).equals("别打扰"));
		}
	}

	/** The contacts menu starts a chat with one friend and a group chat with two; none picked is refused. */
	@Test
	public void startAChatAndCreateAGroupChat() throws Exception {
		Store.User me = newUser("张三"), b = newUser("李四"), c = newUser("王五");
		befriend(me, b);
		befriend(me, c);
		login(me);
		ContactsActivity contacts = contacts();
		CreateChatActivity create = newChat(contacts);
		waitForText(create, "王五");
		// Confirming with nobody picked gives a toast and starts nothing.
		click(create, R.id.rightButton);
		assertEquals("请先选择好友！！！", toast());
		pick(create, "李四");
		click(create, R.id.rightButton);
		// One pick starts a one-to-one chat right away, addressed by the friend's KID.
		Intent single = shadowOf(create).getNextStartedActivity();
		assertEquals(new KID(10243074, b.ownerid, (short) 0).toString(), single.getStringExtra("kid"));

		create = newChat(contacts);
		pick(create, "李四");
		pick(create, "王五");
		click(create, R.id.rightButton);
		// Two picks create a group on the server first, so the chat starts only after the reply:
		// waitForStart, not the next intent at once.
		Intent group = waitForStart(create);
		int id = group.getIntExtra("groupId", 0);
		assertEquals(java.util.Arrays.asList(me.ownerid, b.ownerid, c.ownerid), sorted(server.store.groupMembers(id)));
		Chat chat = start(Chat.class, group);
		// The new chat shows the name that the server gave the group.
		assertTrue(screen(chat), screen(chat).contains(server.store.groups.get(id).getString("name")));
	}

	/** A group's settings: members, mute, clear history, remove a member, delete it; leave another's group. */
	@Test
	public void groupChatSettings() throws Exception {
		Store.User me = newUser("张三"), b = newUser("李四"), c = newUser("王五");
		login(me);
		Peer pb = new Peer(b);
		// The group is made through the server's API, not the screens. data in the reply is the
		// new group's id, and userid lists the other members, comma-separated.
		int mine = MessagingTest.api(me, "group", "createGroup", "{\"name\":\"植树小组\",\"userid\":\"" + b.ownerid + "," + c.ownerid + "\"}").getIntValue("data");
		int theirs = MessagingTest.api(b, "group", "createGroup", "{\"name\":\"护河小组\",\"userid\":\"" + me.ownerid + "\"}").getIntValue("data");
		// A group message: user 0 and the group's id.
		pb.send(0, mine, 1, "大家好");
		GroupChatActivity groups = myGroups();
		Chat chat = openFrom(groups, "植树小组");
		MessagingTest.waitForRow(chat, "大家好");
		EditGroupActivity settings = settings(chat);
		waitForText(settings, "王五");
		// The member list shows the owner first, then the members in the order they were added.
		assertTrue(screen(settings).contains("张三|李四|王五|"));

		click(settings, R.id.chat_message_edit_receivemessage);
		// Muting is stored in the local Group row, whose isMsgNotice turns false.
		assertFalse(((Group) BaseApplication.getDataBaseUtils().findFirst(Selector.from(Group.class).where("id", "=", mine))).isMsgNotice());

		click(settings, R.id.chat_message_clearchatrecord_layout);
		tapInDialog("确定");
		// Clearing the history closes the chat. No message of the group is left in local storage,
		// checked up to the first 20.
		assertTrue(chat.isFinishing());
		assertTrue(BaseApplication.getInstance().getChatMessageStorage().getMessages("", null, mine, 0, 20).isEmpty());

		// The 删除 entry in the member grid switches to removal; tapping 王五 then asks the server to
		// remove him.
		pick(settings, "删除");
		pick(settings, "王五");
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return "移除成功".equals(toast());
			}
		});
		assertFalse(server.store.groupMembers(mine).contains(c.ownerid));
		assertFalse(screen(settings).contains("王五"));

		click(settings, R.id.chat_group_delete_logout_btn);
		tapInDialog("确定");
		// Deleting an owned group closes the settings once the server replies; the group is then
		// gone from the store.
		waitUntil(finishing(settings));
		assertFalse(server.store.groups.containsKey(mine));

		settings = settings(openFrom(groups, "护河小组"));
		waitForText(settings, "李四");
		click(settings, R.id.chat_group_delete_logout_btn);
		tapInDialog("确定");
		waitUntil(finishing(settings));
		// Leaving someone else's group removes only this account, leaving its owner 李四 as the sole
		// member.
		assertEquals(java.util.Arrays.asList(b.ownerid), server.store.groupMembers(theirs));
	}

	/** Add a member to a group, rename it, and my nickname in it (which has no server call). */
	@Test
	public void addMembersRenameGroupAndMyNickname() throws Exception {
		Store.User me = newUser("张三"), b = newUser("李四"), c = newUser("王五");
		befriend(me, c);
		login(me);
		int id = MessagingTest.api(me, "group", "createGroup", "{\"name\":\"植树小组\",\"userid\":\"" + b.ownerid + "\"}").getIntValue("data");
		EditGroupActivity settings = settings(openFrom(myGroups(), "植树小组"));
		waitForText(settings, "李四");

		// The 添加 entry opens the friend picker; confirming adds 王五 on the server before the next
		// screen starts.
		pick(settings, "添加");
		CreateChatActivity add = start(CreateChatActivity.class, shadowOf(settings).getNextStartedActivity());
		waitForText(add, "王五");
		pick(add, "王五");
		click(add, R.id.rightButton);
		waitForStart(add);
		assertTrue(server.store.groupMembers(id).contains(c.ownerid));

		click(settings, R.id.chat_group_name_layout);
		UserInfoDetailsActivity rename = start(UserInfoDetailsActivity.class, shadowOf(settings).getNextStartedActivity());
		type(rename, R.id.edit_groupname, "护河小组");
		click(rename, R.id.rightButton);
		// The rename screen closes once the server has stored the new name.
		waitUntil(finishing(rename));
		assertEquals("护河小组", server.store.groups.get(id).getString("name"));

		click(settings, R.id.chat_group_mine_name_layout);
		UserInfoDetailsActivity nickname = start(UserInfoDetailsActivity.class, shadowOf(settings).getNextStartedActivity());
		type(nickname, R.id.edit_groupname, "小张");
		click(nickname, R.id.rightButton);
		// The nickname save makes no request; it only shows a dialog with that text, found
		// anywhere in the dialog's views.
		assertTrue(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "暂时没有这个接口") != null);
	}

	/** Friends under their letters, search, and deleting a friend (on this device). */
	@Test
	public void browseSearchAndDeleteFriends() throws Exception {
		Store.User me = newUser("张三"), b = newUser("李四"), c = newUser("王五");
		befriend(me, b);
		befriend(me, c);
		login(me);
		ContactsActivity contacts = contacts();
		waitForText(contacts, "王五");
		String screen = screen(contacts);
		// Friends list under their initials, so the L section with 李四 comes before the W section
		// with 王五.
		assertTrue(screen, screen.indexOf("L|李四|") < screen.indexOf("W|王五|"));

		// The search matches pinyin: wang keeps 王五 and drops 李四.
		type(contacts, R.id.contacts_search_edittext, "wang");
		idle();
		assertFalse(screen(contacts).contains("李四"));
		assertTrue(screen(contacts).contains("王五"));
		// Deleted while the list is filtered.
		type(contacts, R.id.contacts_search_edittext, "li");
		idle();

		// From the text view, the loop climbs to the list's direct child. Its long-click listener
		// is then called with that child's position, as a long press would.
		View row = find(contacts.getWindow().getDecorView(), "李四");
		while (!(row.getParent() instanceof android.widget.AbsListView)) {
			row = (View) row.getParent();
		}
		android.widget.AbsListView list = (android.widget.AbsListView) row.getParent();
		int position = list.getPositionForView(row);
		list.getOnItemLongClickListener().onItemLongClick(list, row, position, position);
		idle();
		pick(ShadowDialog.getLatestDialog(), "删除好友");
		tapInDialog("确定");
		assertFalse(screen(contacts).contains("李四"));
		// The friend's local Friend rows are gone, not just the row on screen.
		assertTrue(BaseApplication.getDataBaseUtils().findAll(Selector.from(Friend.class).where("ownerid", "=", b.ownerid)).isEmpty());
	}

	/** An activity's work group lists its members, opens a member's chat and the group chat. */
	@Test
	public void activityWorkGroup() throws Exception {
		Store.User me = newUser("张三"), b = newUser("李四");
		login(me);
		MessagingTest.api(me, "activity", "createActivity", "{\"actname\":\"周末植树\"}");
		// If several activities belong to this account, the last one found in the map is used;
		// here there is one.
		long act = 0;
		for (JSONObject a : server.store.acts.values()) {
			if (a.getLongValue("ownerid") == me.ownerid) {
				act = a.getLongValue("id");
			}
		}
		// Adding 李四 by nhvaid puts him in the activity's work group.
		MessagingTest.api(me, "activity", "nhvaidThroughAct", "{\"actid\":" + act + ",\"nhvaid\":\"" + b.nhvaid + "\"}");
		ContactsActivity contacts = contacts();
		waitForText(contacts, "周末植树");
		pick(contacts, "周末植树");
		ActGroupActivity group = start(ActGroupActivity.class, shadowOf(contacts).getNextStartedActivity());
		waitForText(group, "李四");
		assertTrue(screen(group).contains("张三"));
		Chat chat = openFrom(group, "李四");
		assertEquals(new KID(10243074, b.ownerid, (short) 0).toString(), chat.getIntent().getStringExtra("kid"));
		// The 进入群聊 text sits inside a clickable parent, so tap climbs to it. The intent carries
		// the group id stored for the activity.
		tap(group.getWindow().getDecorView(), "进入群聊");
		Intent groupChat = shadowOf(group).getNextStartedActivity();
		assertEquals(server.store.acts.get(act).getIntValue("groupid"), groupChat.getIntExtra("groupId", 0));
	}

	/** A group's code is shown and saved, the scanner reads it, and another group is joined by scanning its code from the hub. */
	@Test
	public void groupCodeScanAndJoin() throws Exception {
		Store.User me = newUser("张三"), b = newUser("李四");
		// home waits until the profile is loaded, which the hub's scan button below relies on.
		VolunteerMainActivity main = home(me);
		new Peer(b);
		int mine = MessagingTest.api(me, "group", "createGroup", "{\"name\":\"植树小组\",\"userid\":\"" + b.ownerid + "\"}").getIntValue("data");
		// An empty userid makes a group with only its owner, so joining it below adds this
		// account.
		int theirs = MessagingTest.api(b, "group", "createGroup", "{\"name\":\"护河小组\",\"userid\":\"\"}").getIntValue("data");
		EditGroupActivity settings = settings(openFrom(myGroups(), "植树小组"));
		click(settings, R.id.chat_group_code_layout);
		UserInfoDetailsActivity code = start(UserInfoDetailsActivity.class, shadowOf(settings).getNextStartedActivity());
		assertTrue(screen(code).contains("植树小组"));
		click(code, R.id.rightButton);
		// Saving writes the code picture under KMsg/image in external storage. It is copied to
		// scan.png, the picture the scanner reads.
		pick(ShadowDialog.getLatestDialog(), "保存到手机");
		File saved = new File(android.os.Environment.getExternalStorageDirectory(), "KMsg/image/群二维码.jpg");
		java.nio.file.Files.copy(saved.toPath(), new File(app.getFilesDir(), "scan.png").toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		// The scanner returns the code's text, which holds the group's id.
		assertEquals("nhva#{\"t\":4,\"v\":" + mine + "}", scan().getStringExtra("result"));

		// A code made for the other group is scanned through the hub. The result screen then
		// starts AddGroupActivity, which asks before joining.
		Activity scanned = scanFromHub(main, QRCodeUtil.CreateQRCode("nhva#{\"t\":4,\"v\":" + theirs + "}"));
		AddGroupActivity join = start(AddGroupActivity.class, shadowOf(scanned).getNextStartedActivity());
		waitForText(join, "确定加入护河小组群组");
		click(join, R.id.addgroup);
		waitForStart(join);
		assertTrue(server.store.groupMembers(theirs).contains(me.ownerid));
	}

	/** Search users by name (an empty search is refused) and open a found user's page. */
	@Test
	public void searchUsersAndOpenTheirPage() throws Exception {
		Store.User me = newUser("张三"), b = newUser("李小龙");
		login(me);
		// The screen opened with userinfo_index 8 has the user search field used below.
		Intent intent = new Intent(app, UserInfoDetailsActivity.class).putExtra("userinfo_index", 8);
		UserInfoDetailsActivity search = start(UserInfoDetailsActivity.class, intent);
		click(search, R.id.rightButton);
		// Searching with an empty field gives a toast and starts nothing.
		assertEquals("请输入搜索内容！！！", toast());
		type(search, R.id.userinfo_addfriends_search_edittext, "小龙");
		click(search, R.id.rightButton);
		ContactsNewFriendsActivity found = start(ContactsNewFriendsActivity.class, waitForStart(search));
		waitForText(found, "李小龙");
		pick(found, "李小龙");
		Intent page = shadowOf(found).getNextStartedActivity();
		// The found user's page is started by action, with the user's id as the id extra.
		assertEquals("android.intent.action.ActTrackActivity", page.getAction());
		assertEquals(b.ownerid, page.getLongExtra("id", 0));
	}

	// ---- helpers ----

	/** What the scanner (the camera stand-in) reads from the picture it sees. */
	static Intent scan() {
		// Created without an intent, the scanner reads its picture in onCreate and sets its result
		// at once, so no further lifecycle step is needed.
		Activity camera = Robolectric.buildActivity(CaptureActivity.class).create().get();
		assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
		return shadowOf(camera).getResultIntent();
	}

	/** The contacts menu's 发起群聊, as a user taps it. */
	static CreateChatActivity newChat(ContactsActivity contacts) {
		// The right button opens a popup window. Its people-chat entry starts CreateChatActivity.
		click(contacts, R.id.tabbar_rightButton);
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.chat_more_people_chat).performClick();
		return start(CreateChatActivity.class, shadowOf(contacts).getNextStartedActivity());
	}

	/** 通讯录, as the messages tab opens it. */
	ContactsActivity contacts() {
		// The contacts list is started directly with an explicit intent, not through the tab.
		return start(ContactsActivity.class, new Intent(app, ContactsActivity.class));
	}

	/** 我的群聊, opened from the contacts list. */
	GroupChatActivity myGroups() throws Exception {
		ContactsActivity contacts = contacts();
		waitForText(contacts, "我的群聊");
		pick(contacts, "我的群聊");
		return start(GroupChatActivity.class, shadowOf(contacts).getNextStartedActivity());
	}

	/** The chat that a tap on this list entry opens. */
	static Chat openFrom(Activity list, String name) throws Exception {
		// Waits first because list entries arrive after network replies.
		waitForText(list, name);
		pick(list, name);
		return start(Chat.class, shadowOf(list).getNextStartedActivity());
	}

	/** The chat's settings (its top bar's right button). */
	static EditGroupActivity settings(Chat chat) {
		click(chat, R.id.rightButton);
		return start(EditGroupActivity.class, shadowOf(chat).getNextStartedActivity());
	}

	/**
	 * A condition for waitUntil that holds once the activity has called finish.
	 */
	static Callable<Boolean> finishing(final Activity activity) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return activity.isFinishing();
			}
		};
	}

	/**
	 * Sorts in place and returns the same list, so it can be compared with a list given in
	 * ascending order.
	 */
	static java.util.List<Long> sorted(java.util.List<Long> ids) {
		java.util.Collections.sort(ids);
		return ids;
	}

	/** The notification that shows this text, once it is posted. */
	Notification notification(final String text) throws Exception {
		// Each poll scans every posted notification. If several show the text, the last one in the
		// manager's list is returned.
		final NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		final Notification[] found = new Notification[1];
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				for (Notification n : shadowOf(manager).getAllNotifications()) {
					if (text.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)))) {
						found[0] = n;
					}
				}
				return found[0] != null;
			}
		});
		return found[0];
	}

	/** How many new-message broadcasts the messaging layer sent (each after its notification was decided). */
	int arrivals() {
		// Counts every broadcast sent since the application started whose action is the
		// new-message action.
		int n = 0;
		for (Intent intent : shadowOf((Application) app).getBroadcastIntents()) {
			n += ConnectKMsgObject.ACTION_NEW_MESSAGE.equals(intent.getAction()) ? 1 : 0;
		}
		return n;
	}

	/** Taps the entry with this text in the dialog on top. */
	static void tapInDialog(String text) {
		// Idles first so that a dialog posted by the last tap is shown before the latest one is
		// taken.
		idle();
		tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
	}

	/** Taps the view that handles clicks on this text. */
	static void tap(View root, String text) {
		// Starting at the text view, the loop climbs to the nearest view that has a click
		// listener, which is the one tapped.
		View item = find(root, text);
		while (!item.hasOnClickListeners()) {
			item = (View) item.getParent();
		}
		item.performClick();
		idle();
	}

	/** Chat with a user, opened as the contacts list opens it. */
	Chat openChat(Store.User user) {
		return openChat(user.ownerid, user.name);
	}

	/**
	 * Builds the extras a one-to-one chat needs: no group, a group id of 0, the user's KID and the
	 * name shown in its title.
	 */
	Chat openChat(long uid, String name) {
		Intent intent = new Intent(app, Chat.class);
		intent.putExtra("ActivityGroup", false);
		intent.putExtra("groupId", 0);
		intent.putExtra("kid", new KID(10243074, uid, (short) 0).toString());
		intent.putExtra("userName", name);
		return start(Chat.class, intent);
	}

	static ListView list(Chat chat) {
		return (ListView) chat.findViewById(R.id.chat_listview);
	}

	/**
	 * Idles so the adapter has the latest data. A null convertView makes getView build and bind a
	 * new row each time, not a row on screen.
	 */
	static View row(Chat chat, int position) {
		idle();
		ListView list = list(chat);
		return list.getAdapter().getView(position, null, list);
	}

	/** Long-presses a row and picks an entry of its menu. */
	static void menu(Chat chat, int position, String entry) {
		// The long press opens the row's menu dialog, whose entry is then tapped by its text.
		row(chat, position).findViewById(R.id.msg_bg).performLongClick();
		tapInDialog(entry);
	}

	/** Taps the list item that shows this text. */
	static void pick(Activity activity, String text) {
		pick(activity.getWindow().getDecorView(), text);
	}

	static void pick(android.app.Dialog dialog, String text) {
		pick(dialog.getWindow().getDecorView(), text);
	}

	/**
	 * Climbs from the text view to the list's direct child, then clicks it through the list with
	 * its position and item id. Item-click listeners fire as for a real tap.
	 */
	static void pick(View root, String text) {
		View item = find(root, text);
		while (!(item.getParent() instanceof android.widget.AbsListView)) {
			item = (View) item.getParent();
		}
		android.widget.AbsListView list = (android.widget.AbsListView) item.getParent();
		int position = list.getPositionForView(item);
		list.performItemClick(item, position, list.getItemIdAtPosition(position));
		idle();
	}

	/**
	 * Depth-first in child order; the first exact match wins. Hidden views are searched too,
	 * unlike the texts that AppTest.screen collects.
	 */
	static View find(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Both follow each other: friends on the server. */
	void befriend(Store.User a, Store.User b) {
		// Following in both directions is what the store treats as friends.
		follow(a, b);
		follow(b, a);
	}

	void follow(Store.User a, Store.User b) {
		// Edits follows under the store's lock. Each follower's set is made on first use, and a
		// LinkedHashSet ignores a repeated follow and keeps insertion order.
		synchronized (server.store) {
			if (!server.store.follows.containsKey(a.ownerid)) {
				server.store.follows.put(a.ownerid, new java.util.LinkedHashSet<Long>());
			}
			server.store.follows.get(a.ownerid).add(b.ownerid);
		}
	}

	/** A small picture file the user picks. */
	File picture(String name) throws Exception {
		// A 40×30 picture with one pixel per column. The row wraps at 30, so column 35 sets row 5.
		BufferedImage image = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 40; x++) {
			image.setRGB(x, x % 30, 0x3366cc);
		}
		File file = new File(app.getCacheDir(), name);
		ImageIO.write(image, "png", file);
		return file;
	}

	/**
	 * The byte count of the file served at this URL.
	 */
	static long download(String url) throws Exception {
		return MessagingTest.bytes((HttpURLConnection) new URL(url).openConnection()).length;
	}
}
