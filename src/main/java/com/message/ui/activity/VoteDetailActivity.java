/*
 * onCreate puts the inflated vote header above a PullToRefreshListView of comments, then asks for
 * the vote details and for page 1 of the comments. Each details response replaces mVote, and
 * showVote rebuilds the theme views and mOptionButtons from it. userVote later reads the checked
 * buttons back by theme index. Pulling down reloads the details and page 1, while pulling up asks
 * for the page after mPage. Every network call goes through RequestHelper with the user id and
 * session key, and its callback updates the views directly. Until the first details arrive, mVote
 * is null and onClick ignores everything except the back button.
 */
package com.message.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.joysim.kmsgpublic.R;
import com.pelnodor.BaseApplication;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.util.LogUtils;
import com.message.ui.adapter.VoteCommentAdapter;
import com.message.ui.models.ActSimpleInfo;
import com.message.ui.models.JsonResultVote;
import com.message.ui.models.JsonResultVoteCommentList;
import com.message.ui.models.JsonStatus;
import com.message.ui.models.JsonVoteCommentList;
import com.message.ui.models.Option;
import com.message.ui.models.Theme;
import com.message.ui.models.Vote;
import com.message.ui.models.VoteComment;
import com.message.ui.utils.LoadDialog;
import com.message.ui.utils.PostHelper;
import com.message.ui.utils.RequestHelper;
import com.message.ui.utils.UMengSahreUtil;
import com.message.ui.view.Dialog;
import com.message.ui.view.ToastHelper;

import java.util.ArrayList;
import java.util.Collections;

/**
 * 投票详情: the vote from the "Vote_Id" extra with its themes and options, voting, praise,
 * comments, report and share. Any change made here sets RESULT_OK so the caller reloads its list.
 */
public class VoteDetailActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * The id is 0 when the extra is missing, and it is sent to the server as it stands.
	 */
	private long mVoteId;
	/**
	 * mVote is replaced whole by each successful details load. consoleVotePraise changes it in
	 * place.
	 */
	private Vote mVote;

	private Button leftButton, rightButton, mPraiseButton, mCommentButton, mShareButton, mSubmitButton;
	private TextView mNameText, mCreatorText, mEndtimeText, mDepictText, mSumText;
	private LinearLayout mThemeLayout;
	private PullToRefreshListView mPullRefreshListview;

	/**
	 * The option buttons of each theme, in theme order; each button's tag is its Option.
	 */
	private ArrayList<ArrayList<CompoundButton>> mOptionButtons = new ArrayList<ArrayList<CompoundButton>>();

	private VoteCommentAdapter mCommentAdapter;
	private ArrayList<VoteComment> mCommentList = new ArrayList<VoteComment>();
	/**
	 * mPage is the last comment page that loaded successfully. mNumber is the page size sent with
	 * each request.
	 */
	private int mPage = 1;
	private int mNumber = 20;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vote_detail_layout);

		((TextView) findViewById(R.id.topbar_title)).setText("投票详情");
		leftButton = (Button) findViewById(R.id.leftButton);
		rightButton = (Button) findViewById(R.id.rightButton);
		mPraiseButton = (Button) findViewById(R.id.vote_detail_praise);
		mCommentButton = (Button) findViewById(R.id.vote_detail_comment);
		mShareButton = (Button) findViewById(R.id.vote_detail_share);
		mPullRefreshListview = (PullToRefreshListView) findViewById(R.id.vote_detail_listview);

		View header = getLayoutInflater().inflate(R.layout.vote_detail_header_layout, null);
		mNameText = (TextView) header.findViewById(R.id.vote_detail_name);
		mCreatorText = (TextView) header.findViewById(R.id.vote_detail_creator);
		mEndtimeText = (TextView) header.findViewById(R.id.vote_detail_endtime);
		mDepictText = (TextView) header.findViewById(R.id.vote_detail_depict);
		mSumText = (TextView) header.findViewById(R.id.vote_detail_sum);
		mThemeLayout = (LinearLayout) header.findViewById(R.id.vote_detail_themes);
		mSubmitButton = (Button) header.findViewById(R.id.vote_detail_submit);

		ListView listView = mPullRefreshListview.getRefreshableView();
		// The header goes in before setAdapter, which older Android versions require for list
		// headers. It scrolls together with the comments.
		listView.addHeaderView(header);
		mCommentAdapter = new VoteCommentAdapter(this, mCommentList);
		listView.setAdapter(mCommentAdapter);
		// BOTH means a pull down reloads and a pull up fetches the next page.
		mPullRefreshListview.setMode(PullToRefreshBase.Mode.BOTH);
		mPullRefreshListview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// This re-enables pull-up, which the last comment page may have switched off.
				mPullRefreshListview.setMode(PullToRefreshBase.Mode.BOTH);
				getVoteDetail();
				getVoteCommList(1);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// mPage moves only when a page arrives, so after a failure the next pull-up asks
				// for the same page again.
				getVoteCommList(mPage + 1);
			}
		});

		leftButton.setOnClickListener(this);
		rightButton.setOnClickListener(this);
		mPraiseButton.setOnClickListener(this);
		mCommentButton.setOnClickListener(this);
		mShareButton.setOnClickListener(this);
		mSubmitButton.setOnClickListener(this);

		mVoteId = getIntent().getLongExtra("Vote_Id", 0L);
		getVoteDetail();
		getVoteCommList(1);
	}

	@Override
	public void onClick(View v) {
		// Back is handled before the null check, so it works even if the vote never loads.
		if (v == leftButton) {
			finish();
			BaseApplication.getInstance().pushOutActivity(this);
			return;
		}
		// Everything else needs the loaded vote.
		if (mVote == null) {
			return;
		}
		if (v == rightButton) {
			// The creator may delete the vote and anyone else quit it; both may report it.
			final boolean mine = mVote.getUserid() == BaseApplication.getUserId_2();
			Dialog.showListDialog(this, "提示", new String[] { mine ? "删除投票" : "退出投票", "举报" }, new Dialog.DialogItemClickListener() {

				@Override
				public void confirm(String result, int which) {
					// Index 0 is the first list item (delete or quit). Any other index opens
					// ReportActivity.
					if (which == 0) {
						delVote(mine);
						return;
					}
					Intent intent = new Intent(VoteDetailActivity.this, ReportActivity.class);
					intent.putExtra("type", 3);
					intent.putExtra("voteid", mVoteId);
					startActivity(intent);
					BaseApplication.getInstance().pushInActivity(VoteDetailActivity.this);
				}

				@Override
				public void cancel() {
				}
			});
		} else if (v == mPraiseButton) {
			// The praise state flips: a current flag of 1 sends 0, and any other value sends 1.
			consoleVotePraise(mVote.getFlagpraise() == 1 ? 0 : 1);
		} else if (v == mCommentButton) {
			// Text post with status 4: EditPostTextFragment sends createVoteComm and returns
			// RESULT_OK to onActivityResult.
			PostHelper.openPostActivity(this, String.valueOf(mVoteId), 1, 4);
		} else if (v == mShareButton) {
			// The share payload is a JSON object with type "vote" and the vote's id, name and
			// description.
			JSONObject json = new JSONObject();
			json.put("type", "vote");
			json.put("id", mVote.getId());
			json.put("name", mVote.getName());
			json.put("description", mVote.getDepict());
			UMengSahreUtil.getInstance(this).showDialog(json);
		} else if (v == mSubmitButton) {
			userVote();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
			BaseApplication.getInstance().pushOutActivity(this);
			return true;
		}
		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful post result counts. Page 1 is reloaded so the new comment shows at
		// once.
		if (requestCode == PostHelper.INTENT_POST_SUCCESS && resultCode == RESULT_OK) {
			setResult(RESULT_OK);
			getVoteCommList(1);
		}
	}

	private void showVote() {
		mNameText.setText(mVote.getName());
		// A null creator or end time leaves the label with nothing after it, instead of printing
		// "null".
		mCreatorText.setText("发起人：" + (mVote.getUsername() == null ? "" : mVote.getUsername()));
		mEndtimeText.setText("截止时间：" + (mVote.getEndtime() == null ? "" : mVote.getEndtime()));
		mDepictText.setText(mVote.getDepict());
		// For example, 12 participants and 3 praises show "12人参与，3人点赞".
		mSumText.setText(mVote.getPersonsum() + "人参与，" + mVote.getPraisesum() + "人点赞");
		mPraiseButton.setText(mVote.getFlagpraise() == 1 ? "取消点赞" : "点赞");

		// flag 1: I have voted, so my choices are shown and can no longer change.
		boolean voted = mVote.getFlag() == 1;
		mSubmitButton.setEnabled(!voted);
		mSubmitButton.setText(voted ? "已投票" : "投票");

		// Both the old views and the old button lists are cleared first, so a reload does not add
		// a second copy of each theme.
		mThemeLayout.removeAllViews();
		mOptionButtons.clear();
		ArrayList<Theme> themes = mVote.getTheme();
		// This sorts the list held by mVote in place. userVote walks mVote.getTheme() by index, so
		// its order matches mOptionButtons.
		Collections.sort(themes);
		for (int i = 0; i < themes.size(); i++) {
			final Theme theme = themes.get(i);
			TextView themeName = new TextView(this);
			themeName.setPadding(0, 16, 0, 4);
			themeName.setTextColor(0xFF333333);
			// For example, the first theme of type 1 reads "1. name（多选）". Every other type is
			// labelled single choice.
			themeName.setText((i + 1) + ". " + theme.getName() + (theme.getType() == 1 ? "（多选）" : "（单选）"));
			mThemeLayout.addView(themeName);

			final ArrayList<CompoundButton> buttons = new ArrayList<CompoundButton>();
			Collections.sort(theme.getOptions());
			for (final Option option : theme.getOptions()) {
				LinearLayout row = new LinearLayout(this);
				row.setOrientation(LinearLayout.HORIZONTAL);
				// Type 1 gets check boxes, and every other type gets radio buttons. The radio
				// buttons are not in a RadioGroup, so the listener below keeps them exclusive.
				CompoundButton button = theme.getType() == 1 ? new CheckBox(this) : new RadioButton(this);
				button.setText(option.getContent());
				button.setTag(option);
				// Nothing is pre-checked before voting. After voting, only the options flagged
				// Flag_Vote_OK are checked, and all of them are disabled.
				button.setChecked(voted && option.getFlag() == Option.Flag_Vote_OK);
				button.setEnabled(!voted);
				button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						// A single-choice theme keeps only the option just checked.
						if (isChecked && theme.getType() != 1) {
							// Unchecking the others calls this listener again with isChecked
							// false, which does nothing, so there is no loop.
							for (CompoundButton other : buttons) {
								if (other != buttonView) {
									other.setChecked(false);
								}
							}
						}
					}
				});
				// A weight of 1 with zero width gives the option all the space left over beside
				// its vote count.
				row.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
				TextView sum = new TextView(this);
				sum.setPadding(16, 0, 16, 0);
				sum.setTextColor(0xFF2A7FD4);
				// For example, a sum of 5 shows "5票".
				sum.setText(option.getSum() + "票");
				sum.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The voters of this option, listed by VoteUserFragment.
						Intent intent = new Intent(VoteDetailActivity.this, MemberListActivity.class);
						// The whole vote goes along as Vote_Key, together with this option's theme
						// id, option id and theme type.
						intent.putExtra("MemberList_Index", 3);
						intent.putExtra("Vote_Key", mVote);
						intent.putExtra("Vote_Theme_Id", option.getThemeid());
						intent.putExtra("Vote_Option_Id", option.getId());
						intent.putExtra("Vote_Option_Type", theme.getType());
						startActivity(intent);
						BaseApplication.getInstance().pushInActivity(VoteDetailActivity.this);
					}
				});
				row.addView(sum);
				mThemeLayout.addView(row);
				// Buttons are added in the sorted option order, one list per theme.
				buttons.add(button);
			}
			mOptionButtons.add(buttons);
		}
	}

	/*********** 获取投票详情 ********/
	private void getVoteDetail() {
		// Both outcomes call onRefreshComplete, so a pull-down spinner ends even when the request
		// fails.
		RequestHelper.getInstance().getVoteDetail(BaseApplication.getUserId_2(), BaseApplication.getInstance().getSessionKey(), mVoteId, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				LogUtils.i("ExceptionCode : " + error.getExceptionCode() + "; msg : " + msg);
				mPullRefreshListview.onRefreshComplete();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				LogUtils.i("getVoteDetail : " + responseInfo.result);
				mPullRefreshListview.onRefreshComplete();
				if (!TextUtils.isEmpty(responseInfo.result)) {
					JsonResultVote jsonResultVote = JSON.parseObject(responseInfo.result, JsonResultVote.class);
					// A status other than "1", or no data, leaves the previous mVote and views in
					// place. Only a message is shown, and "该投票已被删除" is used when the server sends
					// none.
					if (jsonResultVote != null && jsonResultVote.getStatus().equals("1") && jsonResultVote.getData() != null) {
						mVote = jsonResultVote.getData();
						showVote();
					} else if (jsonResultVote != null) {
						ToastHelper.makeTextShow(VoteDetailActivity.this, TextUtils.isEmpty(jsonResultVote.getMessage()) ? "该投票已被删除" : jsonResultVote.getMessage(), Toast.LENGTH_SHORT);
					}
				}
			}
		});
	}

	/*********** 投票: for each theme, the chosen option ids joined with commas ********/
	private void userVote() {
		JSONArray answer = new JSONArray();
		ArrayList<Theme> themes = mVote.getTheme();
		// Index i pairs each theme with the button list that showVote built for it.
		for (int i = 0; i < themes.size(); i++) {
			StringBuilder optionIds = new StringBuilder();
			// The theme id comes from the checked options themselves, and the last checked
			// option's value is the one kept.
			int themeid = 0;
			for (CompoundButton button : mOptionButtons.get(i)) {
				if (button.isChecked()) {
					Option option = (Option) button.getTag();
					themeid = option.getThemeid();
					// For example, checked options 11 and 14 give "11,14".
					if (optionIds.length() > 0) {
						optionIds.append(",");
					}
					optionIds.append(option.getId());
				}
			}
			// A single theme with nothing chosen stops the whole submission with a toast, and
			// nothing is sent.
			if (optionIds.length() == 0) {
				ToastHelper.makeTextShow(this, "请为“" + themes.get(i).getName() + "”选择选项", Toast.LENGTH_SHORT);
				return;
			}
			JSONObject item = new JSONObject();
			item.put("themeid", themeid);
			item.put("optionid", optionIds.toString());
			answer.add(item);
		}
		JSONObject jsonObject = new JSONObject();
		// The body has the form {"answer":[{"themeid":3,"optionid":"11,14"}]}, with one item per
		// theme in display order.
		jsonObject.put("answer", answer);
		// Both callbacks dismiss this dialog.
		LoadDialog.showDialog(this, "正在提交...");
		RequestHelper.getInstance().userVote(BaseApplication.getUserId_2(), BaseApplication.getInstance().getSessionKey(), mVoteId, jsonObject, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				LogUtils.i("ExceptionCode : " + error.getExceptionCode() + "; msg : " + msg);
				LoadDialog.dismissDialog();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				LoadDialog.dismissDialog();
				LogUtils.i("userVote : " + responseInfo.result);
				if (!TextUtils.isEmpty(responseInfo.result)) {
					JsonStatus jsonStatus = JSON.parseObject(responseInfo.result, JsonStatus.class);
					if (jsonStatus != null) {
						ToastHelper.makeTextShow(VoteDetailActivity.this, jsonStatus.getMessage(), Toast.LENGTH_SHORT);
						// A successful vote reloads the details, so the flag becomes 1, the
						// choices lock and the counts refresh.
						if (jsonStatus.getStatus().equals("1")) {
							setResult(RESULT_OK);
							getVoteDetail();
						}
					}
				}
			}
		});
	}

	/*********** 删除(发起人)或退出投票: its cached row goes, and the caller's lists drop it (Del_Vote) ********/
	private void delVote(final boolean mine) {
		// One callback serves both delete and quit. Only status "1" changes anything locally.
		RequestCallBack<String> callBack = new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				LogUtils.i("ExceptionCode : " + error.getExceptionCode() + "; msg : " + msg);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				LogUtils.i("delVote : " + responseInfo.result);
				if (!TextUtils.isEmpty(responseInfo.result)) {
					JsonStatus jsonStatus = JSON.parseObject(responseInfo.result, JsonStatus.class);
					if (jsonStatus != null) {
						ToastHelper.makeTextShow(VoteDetailActivity.this, jsonStatus.getMessage(), Toast.LENGTH_SHORT);
						if (jsonStatus.getStatus().equals("1")) {
							try {
								// A database failure is only printed. The broadcast, the result
								// and finish still follow.
								BaseApplication.getDataBaseUtils().delete(ActSimpleInfo.class, WhereBuilder.b("type", "=", 2).and("id", "=", mVoteId));
							} catch (DbException e) {
								e.printStackTrace();
							}
							// Creators announce NewCreateActAction, and others announce
							// NewJoinActAction.
							sendBroadcast(new Intent(mine ? "NewCreateActAction" : "NewJoinActAction"));
							Intent data = new Intent();
							data.putExtra("Del_Type", "Del_Vote");
							data.putExtra("Vote_Id", mVoteId);
							// This result replaces any plain RESULT_OK set earlier, and it names
							// the removed vote.
							setResult(RESULT_OK, data);
							finish();
							BaseApplication.getInstance().pushOutActivity(VoteDetailActivity.this);
						}
					}
				}
			}
		};
		if (mine) {
			RequestHelper.getInstance().delVote(BaseApplication.getUserId_2(), BaseApplication.getInstance().getSessionKey(), mVoteId, callBack);
		} else {
			RequestHelper.getInstance().userExitVote(BaseApplication.getUserId_2(), BaseApplication.getInstance().getSessionKey(), mVoteId, callBack);
		}
	}

	/*********** 点赞(1)或取消点赞(0) ********/
	private void consoleVotePraise(final int flag) {
		// The request carries the flag as chosen by onClick: 1 to praise, 0 to withdraw.
		RequestHelper.getInstance().consoleVotePraise(BaseApplication.getUserId_2(), BaseApplication.getInstance().getSessionKey(), mVoteId, flag, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				LogUtils.i("ExceptionCode : " + error.getExceptionCode() + "; msg : " + msg);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				LogUtils.i("consoleVotePraise : " + responseInfo.result);
				if (!TextUtils.isEmpty(responseInfo.result)) {
					JsonStatus jsonStatus = JSON.parseObject(responseInfo.result, JsonStatus.class);
					if (jsonStatus != null) {
						ToastHelper.makeTextShow(VoteDetailActivity.this, jsonStatus.getMessage(), Toast.LENGTH_SHORT);
						if (jsonStatus.getStatus().equals("1")) {
							// Only local state changes, with no reload. For example, 3 praises
							// become 4 when flag is 1, and 2 when flag is 0.
							mVote.setFlagpraise(flag);
							mVote.setPraisesum(mVote.getPraisesum() + (flag == 1 ? 1 : -1));
							setResult(RESULT_OK);
							// The same text format as showVote, so the header stays consistent
							// without rebuilding the themes.
							mSumText.setText(mVote.getPersonsum() + "人参与，" + mVote.getPraisesum() + "人点赞");
							mPraiseButton.setText(mVote.getFlagpraise() == 1 ? "取消点赞" : "点赞");
						}
					}
				}
			}
		});
	}

	/*********** 获取评论列表; page 1 replaces the list, later pages are appended ********/
	private void getVoteCommList(final int page) {
		// Each request asks for mNumber comments of the given page.
		RequestHelper.getInstance().getVoteCommList(BaseApplication.getUserId_2(), BaseApplication.getInstance().getSessionKey(), mVoteId, page, mNumber, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				LogUtils.i("ExceptionCode : " + error.getExceptionCode() + "; msg : " + msg);
				mPullRefreshListview.onRefreshComplete();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				LogUtils.i("getVoteCommList : " + responseInfo.result);
				mPullRefreshListview.onRefreshComplete();
				if (!TextUtils.isEmpty(responseInfo.result)) {
					JsonResultVoteCommentList jsonResult = JSON.parseObject(responseInfo.result, JsonResultVoteCommentList.class);
					// A failed status or missing data leaves the list and mPage unchanged.
					if (jsonResult != null && jsonResult.getStatus().equals("1") && jsonResult.getData() != null) {
						JsonVoteCommentList commentList = jsonResult.getData();
						if (page == 1) {
							mCommentList.clear();
						}
						mCommentList.addAll(commentList.getData());
						// mPage is recorded only here, after the data is in, so it always names a
						// page that actually loaded.
						mPage = page;
						mCommentAdapter.notifyDataSetChanged();
						// The last page leaves only pull-down (reload) enabled.
						if (page >= commentList.getPagecount()) {
							// For example, with a page count of 3, page 3 switches off pull-up,
							// and the next pull down turns it back on.
							mPullRefreshListview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
						}
					}
				}
			}
		});
	}
}
