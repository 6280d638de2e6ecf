/*
 * Tests the vote screens end to end. The first test builds a vote through PostVoteActivity and
 * AddVoteThemeActivity, then casts a ballot, lists the voters and comments on VoteDetailActivity,
 * checking the server's `votes` and `answers` after each step. The second seeds votes directly
 * through `PeopleJobsTest.api` and removes them from the home tab with `drop`. Robolectric does
 * not deliver activity results by itself, so every child screen's result is handed back with
 * `receiveResult` before the parent is checked.
 */
package com.pelnodor.hotbar;

import static com.pelnodor.hotbar.PeopleJobsTest.find;
import static com.pelnodor.hotbar.PeopleJobsTest.last;
import static com.pelnodor.hotbar.PeopleJobsTest.shownAtEnd;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import com.alibaba.fastjson.JSONObject;
import com.dorbelor.pm.main.VolunteerMainActivity;
import com.message.ui.activity.AddVoteThemeActivity;
import com.message.ui.activity.MemberListActivity;
import com.message.ui.activity.PostActivity;
import com.message.ui.activity.PostVoteActivity;
import com.message.ui.activity.VoteDetailActivity;
import com.message.ui.view.horizontalview.HListView;

import standin.Store;

/**
 * Votes: one is created on PostVoteActivity with a theme from AddVoteThemeActivity, then
 * opened on VoteDetailActivity, where the user votes, sees the voters of the option and comments.
 */
public class VoteJobsTest extends AppTest {

	@Test
	public void voteCreatedOnPostVoteIsCountedWithItsVotersAndComments() throws Exception {
		Store.User me = newUser("志愿者");
		login(me);
		PostVoteActivity post = start(PostVoteActivity.class, new Intent(app, PostVoteActivity.class));
		type(post, R.id.postvote_title_edittext, "周末去哪");
		click(post, R.id.postvote_add_theme);
		Intent themeIntent = shadowOf(post).getNextStartedActivity();
		AddVoteThemeActivity theme = start(AddVoteThemeActivity.class, themeIntent);
		type(theme, R.id.postvote_theme_edittext, "地点");
		ViewGroup options = (ViewGroup) theme.findViewById(R.id.postvote_option_layout);
		((TextView) options.getChildAt(0).findViewById(R.id.postvote_option_edittext)).setText("公园");
		((TextView) options.getChildAt(1).findViewById(R.id.postvote_option_edittext)).setText("敬老院");
		click(theme, R.id.rightButton);
		// The theme screen's result is delivered to the vote screen by hand, so the vote gains its
		// theme and options.
		shadowOf(post).receiveResult(themeIntent, Activity.RESULT_OK, shadowOf(theme).getResultIntent());
		click(post, R.id.rightButton);
		// The default deadline is not later than now, so the first submit is refused with this
		// toast and nothing is stored.
		assertEquals("投票截止时间不能少于当前时间！", toast());
		click(post, R.id.postvote_deadline_layout);
		// The first NumberPicker in the date dialog is treated as the year; adding one moves the
		// deadline a year ahead.
		NumberPicker year = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), NumberPicker.class);
		year.setValue(year.getValue() + 1);
		ShadowDialog.getLatestDialog().findViewById(R.id.timePicker_confirm).performClick();
		click(post, R.id.rightButton);
		// A successful submit closes the screen once the server has replied.
		waitUntil(post::isFinishing);
		JSONObject vote = server.store.votes.get(last(server.store.votes));
		// Vote name, first theme name and its option count are joined into one string, so one
		// assertion checks all three.
		assertEquals("周末去哪 地点 2", vote.getString("name") + " " + vote.getJSONArray("theme").getJSONObject(0).getString("name") + " "
				+ vote.getJSONArray("theme").getJSONObject(0).getJSONArray("options").size());

		// The detail screen loads the vote by the numeric id carried in "Vote_Id".
		Intent open = new Intent(app, VoteDetailActivity.class).putExtra("Vote_Id", vote.getLongValue("id"));
		VoteDetailActivity detail = start(VoteDetailActivity.class, open);
		waitForText(detail, "敬老院");
		find(detail.getWindow().getDecorView(), RadioButton.class, "敬老院").setChecked(true);
		click(detail, R.id.vote_detail_submit);
		waitForText(detail, "已投票");
		waitForText(detail, "1人参与");
		// The newest answer on the server is this user's ballot, with the chosen option's text as
		// its content.
		JSONObject ballot = server.store.answers.get(server.store.answers.size() - 1);
		assertEquals(me.ownerid + " 敬老院", ballot.getLongValue("userid") + " " + ballot.getString("content"));
		// The option's "1票" count is tappable and opens the list of its voters.
		find(detail.getWindow().getDecorView(), TextView.class, "1票").performClick();
		MemberListActivity voters = start(MemberListActivity.class, shadowOf(detail).getNextStartedActivity());
		waitForText(voters, "志愿者");

		click(detail, R.id.vote_detail_comment);
		Intent commentIntent = shadowOf(detail).getNextStartedActivity();
		PostActivity comment = start(PostActivity.class, commentIntent);
		// The tap that puts the cursor in the field (Robolectric keeps the focus in the shadow).
		shadowOf(comment).setCurrentFocus(comment.findViewById(R.id.post_message));
		type(comment, R.id.post_message, "我选敬老院");
		click(comment, R.id.rightButton);
		waitUntil(comment::isFinishing);
		// The OK result tells the detail screen to reload, after which the new comment should be
		// the last list entry.
		shadowOf(detail).receiveResult(commentIntent, Activity.RESULT_OK, null);
		waitUntil(shownAtEnd(detail, find(detail.getWindow().getDecorView(), ListView.class), "我选敬老院"));
	}

	/** The creator deletes a vote and a voter quits another, each from the detail that the 活动 tab opens; the tab drops them. */
	@Test
	public void creatorDeletesAVoteAndAVoterQuitsOne() throws Exception {
		Store.User me = newUser("张三"), other = newUser("李四");
		// Shared JSON tail: a deadline far in the future and one theme with two options; each call
		// prefixes a name.
		String vote = "\"endtime\":\"2099-01-01\",\"theme\":[{\"name\":\"地点\",\"options\":[{\"content\":\"公园\"},{\"content\":\"海边\"}]}]}";
		PeopleJobsTest.api(me, "vote", "createVote", "{\"name\":\"去哪\"," + vote);
		long mine = last(server.store.votes);
		PeopleJobsTest.api(other, "vote", "createVote", "{\"name\":\"吃什么\"," + vote);
		long theirs = last(server.store.votes);
		JSONObject theme = server.store.votes.get(theirs).getJSONArray("theme").getJSONObject(0);
		// The first user votes for the first option of the other user's vote, which makes that
		// vote appear among the votes they joined.
		PeopleJobsTest.api(me, "vote", "userVote_1", "{\"voteid\":" + theirs + ",\"answer\":[{\"themeid\":" + theme.getLongValue("id")
				+ ",\"optionid\":\"" + theme.getJSONArray("options").getJSONObject(0).getLongValue("id") + "\"}]}");
		VolunteerMainActivity main = home(me);
		waitForText(main, "我参与的");
		drop(main, "去哪", "删除投票");
		// Deleting removes the creator's own vote from the server.
		assertFalse(server.store.votes.containsKey(mine));
		drop(main, "吃什么", "退出投票");
		// Nothing joined is left: the section recommends again (吃什么 among others).
		waitUntil(() -> !screen(main).contains("去哪") && screen(main).contains("活动推荐"));
		// Quitting only removes the user's participation; the other user's vote stays on the
		// server.
		assertTrue(server.store.votes.containsKey(theirs));
	}

	/** Opens a vote from the 活动 tab's lists, picks this entry of its top-right menu and goes back. */
	static void drop(VolunteerMainActivity main, String name, String entry) throws Exception {
		waitForText(main, name);
		View item = ChatJobsTest.find(main.getWindow().getDecorView(), name);
		// Walks up from the matched text to the view that is a direct child of the HListView,
		// which is the row the list knows.
		while (!(item.getParent() instanceof HListView)) {
			item = (View) item.getParent();
		}
		HListView list = (HListView) item.getParent();
		// The row's index among the list's children is passed as its position, and 0 as its id.
		list.performItemClick(item, list.indexOfChild(item), 0);
		Intent open = waitForStart(main);
		VoteDetailActivity detail = start(VoteDetailActivity.class, open);
		waitForText(detail, name);
		click(detail, R.id.rightButton);
		ChatJobsTest.pick(ShadowDialog.getLatestDialog(), entry);
		waitUntil(detail::isFinishing);
		// The detail's result code and intent are handed back to the main screen so the tab
		// refreshes without the dropped vote.
		shadowOf(main).receiveResult(open, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
		idle();
	}
}
