/*
 * Shows the members of one activity in two paged lists, one for applicants still waiting for
 * review (cached with status 0 or 2) and one for accepted members (status 1), and lets a user with
 * role 2 review them in batches. onCreate reads actDetailInfo from the intent and picks the
 * starting tab in auditType; onResume then calls loadData, which shows cached rows from the local
 * database and requests the first server page through getMemberList. Rows picked in selection mode
 * collect owner ids in notAuditMap or passMap. The batch buttons join those ids into a comma list
 * for throughPerson or setCaptain. Their success callbacks post to mHandler, which changes the
 * in-memory lists and the cache, then clears the map.
 */
package com.dorbelor.pm.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pelnodor.BaseApplication;
import com.pelnodor.hotbar.R;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.util.LogUtils;
import com.message.ui.activity.BaseActivity;
import com.message.ui.models.JsonStatus;
import com.message.ui.utils.CharacterParser;
import com.message.ui.utils.ContactCacheUtil;
import com.message.ui.utils.LoadDialog;
import com.message.ui.utils.QRCodeUtil;
import com.message.ui.utils.RequestHelper;
import com.message.ui.utils.UIUtils;
import com.message.ui.view.ClearEditText;
import com.message.ui.view.ToastHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.dorbelor.pm.model.ActDetailInfo;
import com.dorbelor.pm.model.ActEnterReq;
import com.dorbelor.pm.model.ActMember;
import com.dorbelor.pm.model.JsonResultActMember;
import com.zxing.activity.CaptureActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * onClick compares the clicked view with the stored button fields, so each button must be assigned
 * in onCreate before it is clicked.
 */
public class ActMemberListActivity extends BaseActivity implements
		View.OnClickListener, RadioGroup.OnCheckedChangeListener {

	/**
	 * onActivityResult matches this request code to send the scanned code to nhvaidThroughAct.
	 */
	public static final int REQ_CODE_ADD_MEMBER = 100;

	Button leftButton, rightButton;// 顶部按钮
	TextView topbar_title;

	Button tabbar_leftButton, tabbar_rightButton;

	/**
	 * Only one of the two lists is visible at a time, chosen by auditType, and each has its own
	 * adapter, selection map and page counter.
	 */
	PullToRefreshListView notAuditListView, passListView;// 待审核 和 成员列表

	LinearLayout auditLinearLayout;
	/**
	 * These buttons sit in auditLinearLayout, and the tab sets which ones show: pass and unpass on
	 * the pending tab, unpass and the two vice-captain buttons on the member tab.
	 */
	Button blacklistButton, unpassButton, passButton;// 待审核按钮
	Button cancelVicecaptainButton, setlVicecaptainButton;// 成员列表按钮

	ActDetailInfo actDetailInfo;

	private View needAuditTopbar, noNeedAuditTopbar;

	/**
	 * auditType holds one of these two values, and almost every method branches on it to pick the
	 * list, adapter, map and page counter it works on.
	 */
	final int auditNotAudit = 1;
	final int auditTypePass = 2;
	int auditType = auditNotAudit;// 1 待审核 2成员列表

	boolean needAudit = false;

	long act_id;
	/**
	 * While a flag is true, that tab is in selection mode: rows show a checkbox instead of the
	 * audit button, and OnBack leaves the mode instead of the screen.
	 */
	boolean isAudit_NotAudit = false;
	boolean isAudit_Pass = false;

	/**
	 * The adapters keep references to these same list objects, so the lists are only cleared and
	 * refilled, never reassigned; a change plus notifyDataSetChanged redraws the rows.
	 */
	List<ActMember> listPassState = null;// 已通过
	List<ActMember> listNotAuditState = null;// 待审核

	/**
	 * Holds a copy of the last non-empty search result; mHandler case 2 and the attention receiver
	 * also update roles and counts in it.
	 */
	List<ActMember> listShow = null;// 搜索结果

	/**
	 * Counts the pages loaded so far; getMemberList asks for counter + 1, and a counter of 0 means
	 * the next successful page replaces the cache and the list.
	 */
	private int mPages_Pass = 0;// 成员列表
	private int mPages_NotAudit = 0;// 待审核

	/**
	 * Page size sent with every list request.
	 */
	private final int mPagesCount = 10;// 每页条数

	/**
	 * Last filter string from filterData; getView highlights it inside each member name.
	 */
	private String search = "";
	private ClearEditText searchEditText;
	int check = 0;

	private Button searchButton, cancelButton;
	private LinearLayout searchLayout;

	MemberListAdapter notAuditAdapter;
	MemberListAdapter passAdapter;

	/**
	 * Upper bound checked in onClick before a set-vice-captain request is sent.
	 */
	public static final int vicecaptainMaxCount = 15;

	/**
	 * Selections keyed and valued by the owner id as a string, so picking a row twice cannot add
	 * it twice; onClick joins the values, and getView reads the keys for the checkbox state.
	 */
	HashMap<String, String> notAuditMap = new HashMap<String, String>();
	HashMap<String, String> passMap = new HashMap<String, String>();

	/**
	 * Kept as a field so the dialog's cancel button and the export success callback can dismiss
	 * the current export dialog.
	 */
	Dialog apply_dialog = null;

	MyBroadcastReciver myBroadcastReciver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_member_list);

		// 标题栏
		noNeedAuditTopbar = findViewById(R.id.noNeedAuditTopbar);
		leftButton = (Button) findViewById(R.id.leftButton);
		rightButton = (Button) findViewById(R.id.rightButton);
		topbar_title = (TextView) findViewById(com.ericssonlabs.R.id.topbar_title);

		notAuditListView = (PullToRefreshListView) findViewById(R.id.notAuditListView);
		passListView = (PullToRefreshListView) findViewById(R.id.passListView);

		leftButton.setVisibility(View.VISIBLE);
		rightButton.setVisibility(View.INVISIBLE);

		rightButton.setBackgroundDrawable(null);
		rightButton.setText("导出");

		leftButton.setOnClickListener(this);
		rightButton.setOnClickListener(this);

		// tab栏
		needAuditTopbar = findViewById(R.id.needAuditTopbar);
		RadioGroup mTabbar_radiogroup = (RadioGroup) findViewById(R.id.tabbar_radiogroup);
		RadioButton mTabbar_left = (RadioButton) findViewById(R.id.tabbar_left);
		RadioButton mTabbar_center = (RadioButton) findViewById(R.id.tabbar_center);
		RadioButton mTabbar_right = (RadioButton) findViewById(R.id.tabbar_right);

		mTabbar_left.setText("待审核");
		mTabbar_center.setVisibility(View.GONE);
		mTabbar_right.setText("成员列表");

		tabbar_leftButton = (Button) findViewById(R.id.tabbar_leftButton);
		tabbar_rightButton = (Button) findViewById(R.id.tabbar_rightButton);

		tabbar_rightButton.setBackgroundDrawable(null);
		tabbar_rightButton.setText("导出");

		tabbar_leftButton.setVisibility(View.VISIBLE);
		tabbar_rightButton.setVisibility(View.INVISIBLE);
		tabbar_leftButton.setOnClickListener(this);
		tabbar_rightButton.setOnClickListener(this);

		mTabbar_radiogroup.setOnCheckedChangeListener(this);

		// 搜索栏
		searchLayout = (LinearLayout) findViewById(R.id.contacts_search_layout);
		searchButton = (Button) findViewById(R.id.contacts_search_btn);
		searchEditText = (ClearEditText) findViewById(R.id.contacts_search_edittext);
		cancelButton = (Button) findViewById(R.id.cancelButton);
		// 按钮栏
		auditLinearLayout = (LinearLayout) findViewById(R.id.auditLinearLayout);
		blacklistButton = (Button) findViewById(R.id.blacklistButton);
		unpassButton = (Button) findViewById(R.id.unpassButton);
		passButton = (Button) findViewById(R.id.passButton);
		cancelVicecaptainButton = (Button) findViewById(R.id.cancelVicecaptainButton);
		setlVicecaptainButton = (Button) findViewById(R.id.setlVicecaptainButton);

		// Each flag lets loadData do its cache read and first request only once per tab for this
		// instance.
		isFirstNotAudit = true;
		isFirstPass = true;

		// Precondition: the intent must carry "actDetailInfo", because the code below and getView
		// call its getters with no null check.
		Intent intent = getIntent();
		if (intent != null && intent.getExtras() != null) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				actDetailInfo = (ActDetailInfo) bundle.getSerializable("actDetailInfo");
				act_id = actDetailInfo.getId();
			}
		}

		// Picks the starting tab. When vstatus is 0 or -1, the pending tab shows only when
		// regcheckstatus is 1. Otherwise actstatus 2 gives the member list alone, and role 2 with
		// regcheckstatus 1 gives both tabs. For example, vstatus 1, actstatus 1, role 2 and
		// regcheckstatus 1 set needAudit true and start on the pending tab, while any role other
		// than 2 starts on the member list.
		if (actDetailInfo.getVstatus() == 0
				|| actDetailInfo.getVstatus() == -1) {
			needAudit = actDetailInfo.getRegcheckstatus() == 1 ? true : false;
			if (needAudit) {
				needAuditTopbar.setVisibility(View.VISIBLE);
				noNeedAuditTopbar.setVisibility(View.GONE);
				auditType = auditNotAudit;
			} else {
				needAuditTopbar.setVisibility(View.GONE);
				noNeedAuditTopbar.setVisibility(View.VISIBLE);
				auditType = auditTypePass;
			}
		} else {
			if (actDetailInfo.getActstatus() == 2) {
				needAuditTopbar.setVisibility(View.GONE);
				noNeedAuditTopbar.setVisibility(View.VISIBLE);
				auditType = auditTypePass;
			} else {
				if (actDetailInfo.getRole() == 2) {
					needAudit = actDetailInfo.getRegcheckstatus() == 1 ? true : false;
					if (needAudit) {
						needAuditTopbar.setVisibility(View.VISIBLE);
						noNeedAuditTopbar.setVisibility(View.GONE);
						auditType = auditNotAudit;
					} else {
						needAuditTopbar.setVisibility(View.GONE);
						noNeedAuditTopbar.setVisibility(View.VISIBLE);
						auditType = auditTypePass;
					}
				} else {
					needAuditTopbar.setVisibility(View.GONE);
					noNeedAuditTopbar.setVisibility(View.VISIBLE);
					auditType = auditTypePass;
				}
			}
		}

		// Runs after needAudit and auditType are set, since it reads both to decide which export
		// button to show.
		initRightRutton();

		// Sets the same button subset per tab that onCheckedChanged and the row audit button use.
		if (auditType == auditNotAudit) {
			notAuditListView.setVisibility(View.VISIBLE);
			passListView.setVisibility(View.GONE);

			unpassButton.setVisibility(View.VISIBLE);
			passButton.setVisibility(View.VISIBLE);
			cancelVicecaptainButton.setVisibility(View.GONE);
			setlVicecaptainButton.setVisibility(View.GONE);
		} else if (auditType == auditTypePass) {
			notAuditListView.setVisibility(View.GONE);
			passListView.setVisibility(View.VISIBLE);

			unpassButton.setVisibility(View.VISIBLE);
			passButton.setVisibility(View.GONE);
			cancelVicecaptainButton.setVisibility(View.VISIBLE);
			setlVicecaptainButton.setVisibility(View.VISIBLE);
		}

		topbar_title.setText("活动成员");

		blacklistButton.setOnClickListener(this);
		unpassButton.setOnClickListener(this);
		passButton.setOnClickListener(this);
		cancelVicecaptainButton.setOnClickListener(this);
		setlVicecaptainButton.setOnClickListener(this);

		searchButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);

		// Back is consumed on both down and up, and cancels the search on up. Enter on key down
		// only hides the keyboard and returns false, so the edit text still handles it. Every
		// other key returns false and passes through.
		searchEditText.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean ret = true;
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					if (event.getAction() == KeyEvent.ACTION_UP) {
						cancelSearch();
					}
				} else {
					if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
								InputMethodManager.HIDE_NOT_ALWAYS);
					}
					ret = false;
				}
				return ret;
			}
		});

		// Both top bars hide while the search box has focus; on losing focus, needAudit decides
		// which bar returns.
		searchEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					noNeedAuditTopbar.setVisibility(View.GONE);
					needAuditTopbar.setVisibility(View.GONE);
					searchLayout.setBackgroundResource(R.color.tab_text_selected);
				} else {
					if (needAudit) {
						needAuditTopbar.setVisibility(View.VISIBLE);
						noNeedAuditTopbar.setVisibility(View.GONE);
					} else {
						needAuditTopbar.setVisibility(View.GONE);
						noNeedAuditTopbar.setVisibility(View.VISIBLE);
					}
					searchLayout.setBackgroundResource(R.color.item_check);
				}
			}
		});

		searchEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				LogUtils.i(s.toString());
				// The text is lower-cased before filtering, and names are lower-cased when compared.
				filterData(s.toString().toLowerCase());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				LogUtils.i(s.toString());
			}

			@Override
			public void afterTextChanged(Editable s) {
				LogUtils.i(s.toString());
			}
		});

		// The lists are created before the adapters so each adapter is bound to the list that
		// later loads and handler updates fill.
		listNotAuditState = new ArrayList<ActMember>();
		listPassState = new ArrayList<ActMember>();
		listShow = new ArrayList<ActMember>();

		notAuditAdapter = new MemberListAdapter(this, listNotAuditState);
		passAdapter = new MemberListAdapter(this, listPassState);

		notAuditListView.setAdapter(notAuditAdapter);
		passListView.setAdapter(passAdapter);

		// The list type sent is fixed per view, 0 for pending and 1 for members, but the page
		// number comes from the counter for auditType, so a pull requests the next page after
		// those already loaded.
		notAuditListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				getMemberList(true,0);
			}
		});

		passListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				getMemberList(true,1);
			}
		});

		// Listens for follow-state changes so the follow flag and count shown in the lists stay
		// current.
		myBroadcastReciver = new MyBroadcastReciver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("AttentionUserAction");
		registerReceiver(myBroadcastReciver, intentFilter);
	}

	/**
	 * Runs on every resume, but the first-load flags in loadData make it fetch only once per tab.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		loadData();
	}

	/**
	 * The export button is shown only for role 2: with two tabs only on the member tab, and with
	 * one bar always. It never hides rightButton again once shown.
	 */
	private void initRightRutton() {
		if (actDetailInfo != null) {
			if (actDetailInfo.getRole() == 2) {
				if (needAudit) {
					if (auditType == auditTypePass) {
						tabbar_rightButton.setVisibility(View.VISIBLE);
					} else {
						tabbar_rightButton.setVisibility(View.INVISIBLE);
					}
				} else {
					rightButton.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	/**
	 * Hides the keyboard while the search box still has focus, then clears the text, which makes
	 * the TextWatcher call filterData with an empty string and restore the full list.
	 */
	private void cancelSearch() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		searchEditText.setText("");
		searchEditText.clearFocus();
		searchButton.setVisibility(View.VISIBLE);
		searchEditText.setVisibility(View.GONE);
		cancelButton.setVisibility(View.GONE);
	}

	/**
	 * Only the first back press, with a repeat count of 0, is handled and routed to OnBack; other
	 * keys return false.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			OnBack();
			return true;
		}
		return false;
	}

	/**
	 * Switching tabs brings back the batch bar if that tab was left in selection mode, and calls
	 * loadData when its list is empty. loadData fetches only on a tab's first visit.
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		if (checkedId == R.id.tabbar_left) {
			auditType = auditNotAudit;
			if (isAudit_NotAudit) {
				auditLinearLayout.setVisibility(View.VISIBLE);

				unpassButton.setVisibility(View.VISIBLE);
				passButton.setVisibility(View.VISIBLE);
				cancelVicecaptainButton.setVisibility(View.GONE);
				setlVicecaptainButton.setVisibility(View.GONE);
			} else {
				auditLinearLayout.setVisibility(View.GONE);
			}
			notAuditListView.setVisibility(View.VISIBLE);
			passListView.setVisibility(View.GONE);

			if (listNotAuditState.size() == 0) {
				loadData();
			}

			initRightRutton();
		} else if (checkedId == R.id.tabbar_right) {
			auditType = auditTypePass;
			if (isAudit_Pass) {
				auditLinearLayout.setVisibility(View.VISIBLE);

				unpassButton.setVisibility(View.VISIBLE);
				passButton.setVisibility(View.GONE);
				cancelVicecaptainButton.setVisibility(View.VISIBLE);
				setlVicecaptainButton.setVisibility(View.VISIBLE);
			} else {
				auditLinearLayout.setVisibility(View.GONE);
			}
			notAuditListView.setVisibility(View.GONE);
			passListView.setVisibility(View.VISIBLE);

			if (listPassState.size() == 0) {
				loadData();
			}

			initRightRutton();
		}
	}

	boolean isFirstNotAudit = true;
	boolean isFirstPass = true;

	/**
	 * On a tab's first load, reads that tab's cached rows for act_id from the database and shows
	 * them. It then requests page 1 from the server, with no loading dialog when the cache had
	 * rows and with one when it had none.
	 */
	private void loadData() {
		if (auditType == auditTypePass) {
			if (isFirstPass) {
				isFirstPass = false;
				if (listPassState.size() == 0) {
					// 获取成员列表的缓存数据
					try {
						List<ActMember> list = BaseApplication.getDataBaseUtils().findAll(Selector.from(ActMember.class)
								.where("reg_check_status", "=", 1)//1 通过  0 未审核  -1 移除  2 拉黑
								.and("actId", "=", act_id));
						if (list != null && list.size() > 0) {
							listPassState.addAll(list);
							passAdapter.notifyDataSetChanged();
							passListView.onRefreshComplete();
						}
					} catch (DbException e) {
						e.printStackTrace();
					}

					if (listPassState.size() > 0) {
						getMemberList(false,1);
					} else {
						getMemberList(true,1);
					}
				}
			}
		} else if (auditType == auditNotAudit) {
			if (isFirstNotAudit) {
				isFirstNotAudit = false;
				if (listNotAuditState.size() == 0) {
					// 获取待审核列表的缓存数据
					try {
						// AND binds tighter than OR, so this reads rows with status 0 for act_id
						// or status 2 for act_id, which puts blacklisted members in the pending
						// list.
						List<ActMember> list = BaseApplication.getDataBaseUtils().findAll(Selector.from(ActMember.class)
								.where("reg_check_status", "=", 0)  //1 通过  0 未审核  -1 移除  2 拉黑
								.and("actId", "=", act_id)
								.or("reg_check_status", "=", 2)
								.and("actId", "=", act_id));
						if (list != null && list.size() > 0) {
							listNotAuditState.addAll(list);
							notAuditAdapter.notifyDataSetChanged();
							notAuditListView.onRefreshComplete();
						}
					} catch (DbException e) {
						e.printStackTrace();
					}

					if (listNotAuditState.size() > 0) {
						getMemberList(false,0);
					} else {
						getMemberList(true,0);
					}
				}
			}
		}
	}

	@Override
	public void onClick(View view) {
		if (view == leftButton || view == tabbar_leftButton) {
			OnBack();
		} else if (view == rightButton || view == tabbar_rightButton) {
			showExportDialog();
		} else if (view == rightButton || view == tabbar_rightButton) {
			Intent intent = new Intent(ActMemberListActivity.this, CaptureActivity.class);
			startActivityForResult(intent, REQ_CODE_ADD_MEMBER);
		} else if (view == blacklistButton
				|| view == unpassButton
				|| view == passButton
				|| view == cancelVicecaptainButton
				|| view == setlVicecaptainButton) {

			// Joins the selected ids with commas and then drops the trailing comma; for example,
			// "12" and "34" give "12,34," and then "12,34". HashMap iteration order is
			// unspecified, so the id order can vary.
			String shevnum = "";
			HashMap<String, String> map;
			if (auditType == auditNotAudit) {
				map = notAuditMap;
			} else {
				map = passMap;
			}
			Iterator<Map.Entry<String, String>> iter = map.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry<String, String> entry = iter.next();
				Object val = entry.getValue();
				shevnum += val + ",";
			}

			if (shevnum.equals("")) {
				Toast.makeText(this, "至少选择一个成员！", Toast.LENGTH_SHORT).show();
				return;
			}

			shevnum = shevnum.substring(0, shevnum.length() - 1);

			// Maps the button to the server check code: blacklist 2, pass 1, unpass -1 on the
			// pending tab and 3 on the member tab, cancel vice captain 0.
			if (view == blacklistButton) {
				throughPerson(actDetailInfo.getId(), shevnum, 2);
			} else if (view == unpassButton) {
				if (auditType == auditNotAudit) {
					throughPerson(actDetailInfo.getId(), shevnum, -1);
				} else {
					throughPerson(actDetailInfo.getId(), shevnum, 3);
				}
			} else if (view == passButton) {
				throughPerson(actDetailInfo.getId(), shevnum, 1);
			} else if (view == cancelVicecaptainButton) {
				setCaptain(actDetailInfo.getId(), shevnum, 0);
			} else if (view == setlVicecaptainButton) {
				// Counts members with role 1 among the pages loaded so far and adds the size of
				// the selection. The request is refused above vicecaptainMaxCount; for example, 10
				// counted plus 6 selected gives 16, which is over 15.
				int vicecaptainCount = 0;
				for (int i = 0; i < listPassState.size(); i++) {
					if (listPassState.get(i).getRole() == 1) {
						vicecaptainCount++;
					}
				}

				if (map.entrySet().size() + vicecaptainCount > vicecaptainMaxCount) {
					Toast.makeText(this, "副队长不能超过15个哦！", Toast.LENGTH_SHORT).show();
				} else {
					setCaptain(actDetailInfo.getId(), shevnum, 1);
				}
			}
		} else if (view == searchButton) {
			// Shows the search box and focuses it; the keyboard toggle runs on a Timer thread 500
			// ms later.
			searchButton.setVisibility(View.GONE);
			searchEditText.setVisibility(View.VISIBLE);
			cancelButton.setVisibility(View.VISIBLE);

			searchEditText.requestFocus();
			Timer timer = new Timer();
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}, 500);

		} else if (view == cancelButton) {
			cancelSearch();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Acts only on a RESULT_OK return whose extras exist; the scanned text under "result" goes
		// through QRCodeUtil before it is sent.
		if (data != null && data.getExtras() != null) {
			if (resultCode == RESULT_OK) {
				String scanResult = data.getExtras().getString("result");

				switch (requestCode) {
				case REQ_CODE_ADD_MEMBER:
					String vnum = QRCodeUtil.getVnumByQRCode(scanResult);
					nhvaidThroughAct(vnum);
					break;

				default:
					break;
				}
			}
		}
	}
	
	/**
	 * Back works in two levels: the first press leaves selection mode and redraws the rows, and a
	 * later press opens ActDetailActivity with the accepted list as a Serializable extra, then
	 * finishes and deregisters this screen.
	 */
	public void OnBack() {
		if (auditType == auditNotAudit) {
			if (isAudit_NotAudit) {
				isAudit_NotAudit = false;
				auditLinearLayout.setVisibility(View.GONE);
				notAuditAdapter.notifyDataSetChanged();
			} else {
				Intent intent = new Intent(this, ActDetailActivity.class);
				intent.putExtra("page", "ActMemberListActivity");
				intent.putExtra("listPassState", (Serializable) listPassState);
				startActivity(intent);
				finish();
				BaseApplication.getInstance().pushOutActivity(this);
			}
		} else {
			if (isAudit_Pass) {
				isAudit_Pass = false;
				auditLinearLayout.setVisibility(View.GONE);
				passAdapter.notifyDataSetChanged();
			} else {
				Intent intent = new Intent(this, ActDetailActivity.class);
				intent.putExtra("page", "ActMemberListActivity");
				intent.putExtra("listPassState", (Serializable) listPassState);
				startActivity(intent);
				finish();
				BaseApplication.getInstance().pushOutActivity(this);
			}
		}
	}

	/**
	 * Sends the scanned number to add a member to act_id. Status "1" shows a success toast and any
	 * other status shows the server message. The lists are not reloaded here.
	 */
	private void nhvaidThroughAct(String nhvaid) {
		RequestHelper.getInstance().nhvaidThroughAct(
				BaseApplication.getUserId_2(),
				BaseApplication.getInstance().getSessionKey(),
				act_id, 
				nhvaid, 
				new RequestCallBack<String>() {
					@Override
					public void onStart() {
						super.onStart();
						LoadDialog.showDialog(ActMemberListActivity.this, "正在添加活动成员...");
					}

					@Override
					public void onCancelled() {
						super.onCancelled();
						LoadDialog.dismissDialog();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						LogUtils.i("ExceptionCode : " + error.getExceptionCode() + "; msg : " + msg);
						LoadDialog.dismissDialog();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseinfo) {
						LogUtils.i("nhvaidThroughAct : " + responseinfo.result);
						JsonStatus jsonStatus = null;
						if (responseinfo != null && !TextUtils.isEmpty(responseinfo.result)) {
							jsonStatus = JSON.parseObject(responseinfo.result, JsonStatus.class);
							if (jsonStatus.getStatus().equals("1")) {
								ToastHelper.makeTextShowSuccess(ActMemberListActivity.this, jsonStatus.getMessage(), 0);
							} else {
								ToastHelper.makeTextShow(ActMemberListActivity.this, jsonStatus.getMessage(), 0);
							}
						}
						LoadDialog.dismissDialog();
					}
		});
	}
	
	/**
	 * isShow decides whether a loading dialog opens; type is the list selector sent to the server.
	 * For example, with mPages_Pass at 0 the request asks for page 1, and a success with 10 rows
	 * raises the counter to 1, so the next pull asks for page 2.
	 */
	private void getMemberList(final boolean isShow,int type) {
		int pageid = 0;
		if (auditType == auditTypePass) {
			pageid = mPages_Pass + 1;
		} else if (auditType == auditNotAudit) {
			pageid = mPages_NotAudit + 1;
		}
		// Captures the tab when the request starts, so the callback fills that tab's list even if
		// the user switches tabs before the response arrives.
		final int listType = auditType;

		RequestHelper.getInstance().getlistActUser(
				BaseApplication.getUserId_2(), 
				BaseApplication.getInstance().getSessionKey(),
				act_id, 
				type, 
				pageid, 
				mPagesCount, 
				new RequestCallBack<String>() {
					@Override
					public void onStart() {
						super.onStart();
						if (isShow) {
							LoadDialog.showDialog(ActMemberListActivity.this, "正在获取活动成员...");
						}
					}

					@Override
					public void onCancelled() {
						super.onCancelled();
						LoadDialog.dismissDialog();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						LogUtils.i("ExceptionCode : " + error.getExceptionCode() + "; msg : " + msg);
						LoadDialog.dismissDialog();

						if (listType == auditTypePass) {
							passListView.onRefreshComplete();
						} else if (listType == auditNotAudit) {
							notAuditListView.onRefreshComplete();
						}
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseinfo) {
						LogUtils.i("getlistActUser : " + responseinfo.result);
						JsonResultActMember jsonResultActMember = null;
						if (responseinfo != null && !TextUtils.isEmpty(responseinfo.result)) {
							jsonResultActMember = JSON.parseObject(responseinfo.result, JsonResultActMember.class);
							if (jsonResultActMember.getStatus().equals("1")) {
								List<ActMember> list = jsonResultActMember.getData().getData();
								if (list.size() > 0) {
									if (listType == auditTypePass) {//成员列表中与远程服务器数据保持一致
										// On the first page, each row is tagged with act_id and
										// replaces the cached rows for this tab, and the in-memory
										// list is cleared before the append, so a reload never
										// keeps stale rows.
										if (mPages_Pass == 0) {
											// 用缓存数据
											for (int i = 0; i < list.size(); i++) {
												list.get(i).setActId(act_id);
											}
											try {
												BaseApplication.getDataBaseUtils().delete(
														ActMember.class,
														WhereBuilder.b("reg_check_status", "=",1).and("actId", "=", act_id));
												BaseApplication.getDataBaseUtils().saveAll(list);
											} catch (DbException e) {
												e.printStackTrace();
											}
											
											listPassState.clear();
										}

										mPages_Pass++;
										
										listPassState.addAll(list);
									} else if (listType == auditNotAudit) {
										if (mPages_NotAudit == 0) {
											// 用缓存数据
											for (int i = 0; i < list.size(); i++) {
												list.get(i).setActId(act_id);
											}
											try {
												BaseApplication.getDataBaseUtils().delete(
														ActMember.class,
														WhereBuilder.b("reg_check_status", "=",0)
														.and("actId", "=", act_id)
														.or("reg_check_status", "=", 2)
														.and("actId", "=", act_id));
												BaseApplication.getDataBaseUtils().saveAll(list);
											} catch (DbException e) {
												e.printStackTrace();
											}

											listNotAuditState.clear();
										}
										
										mPages_NotAudit++;

										listNotAuditState.addAll(list);
									}
									// Message 0 tells mHandler to redraw the adapter for listType
									// and end its refresh animation.
									mHandler.obtainMessage(0, listType, 0).sendToTarget();
								} else {
									// 用缓存数据
									if (listType == auditTypePass) {
										if (mPages_Pass == 0) {
											try {
												BaseApplication.getDataBaseUtils().delete(
														ActMember.class,
														WhereBuilder.b("reg_check_status", "=",1).and("actId", "=", act_id));
											} catch (DbException e) {
												e.printStackTrace();
											}

											listPassState.clear();
											passAdapter.notifyDataSetChanged();
										}
										passListView.onRefreshComplete();
										passListView.setMode(PullToRefreshBase.Mode.DISABLED);
										if(mPages_Pass != 0){
											ToastHelper.makeTextShow(ActMemberListActivity.this, "没有更多数据了", 0);
										}
									} else if (listType == auditNotAudit) {
										if (mPages_NotAudit == 0) {
											try {
												//删除待审核列表存入缓存中的数据
												BaseApplication.getDataBaseUtils().delete(
														ActMember.class,
														WhereBuilder.b("reg_check_status", "=",0)
														.and("actId", "=", act_id)
														.or("reg_check_status", "=", 2)
														.and("actId", "=", act_id));
											} catch (DbException e) {
												e.printStackTrace();
											}

											listNotAuditState.clear();
											notAuditAdapter.notifyDataSetChanged();
										}
										notAuditListView.onRefreshComplete();
										notAuditListView.setMode(PullToRefreshBase.Mode.DISABLED);
										if(mPages_NotAudit != 0){
											ToastHelper.makeTextShow(ActMemberListActivity.this, "没有更多数据了", 0);
										}
									}
								}
							} else if (jsonResultActMember.getStatus().equals("2")) {
								mHandler.obtainMessage(3, listType, 0).sendToTarget();
							} else if (jsonResultActMember.getStatus().equals("0")) {
								ToastHelper.makeTextShow(ActMemberListActivity.this, jsonResultActMember.getMessage(), 0);
								mHandler.obtainMessage(0, listType, 0).sendToTarget();
							}
						}
						LoadDialog.dismissDialog();
					}
		});
	}
	
	/**
	 * Sends the comma-joined ids with the check code, and on status "1" posts check to mHandler as
	 * message 1 so the local lists and cache follow the server.
	 */
	private void throughPerson(long actid, String shevnum, final int check) {
		RequestHelper.getInstance().throughPerson(
				BaseApplication.getUserId_2(), 
				BaseApplication.getInstance().getSessionKey(),
				actid, 
				shevnum, 
				check, 
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
						super.onStart();
						LoadDialog.showDialog(ActMemberListActivity.this, "正在审核成员...");
					}

					@Override
					public void onCancelled() {
						super.onCancelled();
						LoadDialog.dismissDialog();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						LogUtils.i("ExceptionCode : " + error.getExceptionCode() + "; msg : " + msg);
						LoadDialog.dismissDialog();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseinfo) {
						LogUtils.i("enterAct : " + responseinfo.result);
						JsonStatus jsonStatus = null;
						if (responseinfo != null && !TextUtils.isEmpty(responseinfo.result)) {
							jsonStatus = JSON.parseObject(responseinfo.result,
									JsonStatus.class);
							if (jsonStatus.getStatus().equals("1")) {
								ToastHelper.makeTextShow(ActMemberListActivity.this, jsonStatus.getMessage(), 0);
								mHandler.obtainMessage(1, check).sendToTarget();
							} else {
								ToastHelper.makeTextShow(ActMemberListActivity.this, jsonStatus.getMessage(), 0);
							}
						}
						LoadDialog.dismissDialog();
					}
				});
	}

	/**
	 * check 1 sets vice captains and 0 cancels them; on status "1", mHandler message 2 updates the
	 * roles in memory.
	 */
	private void setCaptain(long actid, String shevnum, final int check) {
		RequestHelper.getInstance().setCaptain(
				BaseApplication.getUserId_2(), 
				BaseApplication.getInstance().getSessionKey(),
				actid, 
				shevnum, 
				check, 
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
						super.onStart();
						if (check == 1) {
							LoadDialog.showDialog(ActMemberListActivity.this, "正在设置副队长...");
						} else {
							LoadDialog.showDialog(ActMemberListActivity.this, "正在取消副队长...");
						}
					}

					@Override
					public void onCancelled() {
						super.onCancelled();
						LoadDialog.dismissDialog();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						LogUtils.i("ExceptionCode : " + error.getExceptionCode() + "; msg : " + msg);
						LoadDialog.dismissDialog();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseinfo) {
						LogUtils.i("enterAct : " + responseinfo.result);
						JsonStatus jsonStatus = null;
						if (responseinfo != null && !TextUtils.isEmpty(responseinfo.result)) {
							jsonStatus = JSON.parseObject(responseinfo.result,
									JsonStatus.class);
							if (jsonStatus.getStatus().equals("1")) {
								if (check == 1) {
									ToastHelper.makeTextShow(ActMemberListActivity.this, "指定成功，可以让您的\"小秘\"帮忙分担工作哦!", 0);
								} else {
									ToastHelper.makeTextShow(ActMemberListActivity.this, jsonStatus.getMessage(), 0);
								}
								mHandler.obtainMessage(2, check).sendToTarget();
							} else {
								ToastHelper.makeTextShow(ActMemberListActivity.this, jsonStatus.getMessage(), 0);
							}
						}
						LoadDialog.dismissDialog();
					}
				});
	}
	
	/**
	 * An empty filter points the adapter back at the full list. Otherwise a member matches when
	 * its lowercased name contains the filter or the string CharacterParser.getSelling returns for
	 * the name starts with it; for example, filter "li" matches the name "Li Lei". The adapter is
	 * then pointed at the new result list, so later changes to the full list don't show until the
	 * filter changes.
	 */
	public void filterData(String filterStr) {
		List<ActMember> filterDateList = new ArrayList<ActMember>();
		if (TextUtils.isEmpty(filterStr)) {
			if (auditType == auditNotAudit) {
				notAuditAdapter.setDataList(listNotAuditState);
				notAuditAdapter.notifyDataSetChanged();
			} else {
				passAdapter.setDataList(listPassState);
				passAdapter.notifyDataSetChanged();
			}
		} else {
			filterDateList.clear();
			if (auditType == auditNotAudit) {
				if (listNotAuditState != null
						&& listNotAuditState.size() != 0) {
					for (ActMember sortModel : listNotAuditState) {
						String name = sortModel.getName();
						if (name.toLowerCase().indexOf(filterStr.toString()) != -1
								|| CharacterParser.getInstance().getSelling(name).startsWith(filterStr.toString())) {
							filterDateList.add(sortModel);
						}
					}
				}
			} else {
				if (listPassState != null
						&& listPassState.size() != 0) {
					for (ActMember sortModel : listPassState) {
						String name = sortModel.getName();
						if (name.toLowerCase().indexOf(filterStr.toString()) != -1
								|| CharacterParser.getInstance()
								.getSelling(name).startsWith(
										filterStr.toString())) {
							filterDateList.add(sortModel);
						}
					}
				}
			}
			
			if(listShow == null){
				listShow = new ArrayList<ActMember>();
			}
			listShow.clear();
			listShow.addAll(filterDateList);
			if (auditType == auditNotAudit) {
				notAuditAdapter.setDataList(filterDateList);
				notAuditAdapter.notifyDataSetChanged();
			} else {
				passAdapter.setDataList(filterDateList);
				passAdapter.notifyDataSetChanged();
			}
		}
		// Stored for getView, which highlights this text inside the name.
		search = filterStr;
	}
	
	/**
	 * Messages: 0 ends a list load for the tab in arg1, 1 applies a batch review whose code is in
	 * obj, 2 applies a vice-captain change, and 3 reports that no more data exists.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			HashMap<String, String> map;
			switch (msg.what) {
			case 0:
				if (msg.arg1 == auditNotAudit) {
					notAuditAdapter.notifyDataSetChanged();
					notAuditListView.onRefreshComplete();
				} else {
					passAdapter.notifyDataSetChanged();
					passListView.onRefreshComplete();
				}
				break;
			case 1:
				// obj holds the boxed check code from obtainMessage(1, check), read back through
				// its string form.
				int check = Integer.parseInt(msg.obj.toString());
				//批量审核
				if (auditType == auditNotAudit) {
					map = notAuditMap;
				} else {
					map = passMap;
				}
				Iterator<Map.Entry<String, String>> iter = map.entrySet().iterator();
				while (iter.hasNext()) {
					Map.Entry<String, String> entry = iter.next();
					Object val = entry.getValue();
					//审核后直接通过
					if (check == 1) {
						// Walks each list backwards so removing index j doesn't skip the next row.
						// Accepted rows move to the member list only when that list already holds
						// rows; otherwise the member tab's own load brings them in.
						for (int j = listNotAuditState.size() - 1; j >= 0; j--) {
							if ((listNotAuditState.get(j).getOwnerid()+"").equals(val)) {
								listNotAuditState.get(j).setReg_check_status(1);
								if(listPassState.size() != 0){
									listPassState.add(listNotAuditState.get(j));
								}
								try {
									//更新缓存中该成员的审核状态
									ActMember actMember = BaseApplication.getDataBaseUtils().findFirst(Selector.from(ActMember.class)
											.where("actId", "=", act_id)
											.and("ownerid", "=", listNotAuditState.get(j).getOwnerid()));
									if (actMember != null) {
										actMember.setReg_check_status(1);
										BaseApplication.getDataBaseUtils().saveOrUpdate(actMember);
									}
								} catch (DbException e) {
									e.printStackTrace();
								}
								listNotAuditState.remove(j);
							}
						}
					//审核后直接拒绝或者未通过  删除远程的同时删除缓存中的数据
					} else if (check == -1 || check == 3) {
						for (int j = listNotAuditState.size() - 1; j >= 0; j--) {
							if ((listNotAuditState.get(j).getOwnerid()+"").equals(val)) {
								try {
									//缓存中未审核列表中数据删除
									BaseApplication.getDataBaseUtils().delete(
											ActMember.class,
											WhereBuilder.b("ownerid", "=", listNotAuditState.get(j).getOwnerid()).and("actId", "=", act_id));
								} catch (DbException e) {
									e.printStackTrace();
								}
								listNotAuditState.remove(j);
							}
						}
						for (int j = listPassState.size() - 1; j >= 0; j--) {
							if ((listPassState.get(j).getOwnerid()+"").equals(val)) {
								try {
									//缓存中成员列表中数据删除
									BaseApplication.getDataBaseUtils().delete(
											ActMember.class,
											WhereBuilder.b("ownerid", "=", listPassState.get(j).getOwnerid()).and("actId", "=", act_id));
								} catch (DbException e) {
									e.printStackTrace();
								}
								listPassState.remove(j);
							}
						}
					//黑名单
					} else if (check == 2) {
						for (int j = listNotAuditState.size() - 1; j >= 0; j--) {
							if ((listNotAuditState.get(j).getOwnerid()+"").equals(val)) {
								//未审核改为黑名单
								listNotAuditState.get(j).setReg_check_status(2);
								try {
									ActMember actMember = BaseApplication.getDataBaseUtils().findFirst(Selector.from(ActMember.class)
											.where("actId", "=", act_id)
											.and("ownerid", "=", listNotAuditState.get(j).getOwnerid()));
									if (actMember != null) {
										actMember.setReg_check_status(2);
										BaseApplication.getDataBaseUtils().saveOrUpdate(actMember);
									}
								} catch (DbException e) {
									e.printStackTrace();
								}
							}
						}

						for (int j = listPassState.size() - 1; j >= 0; j--) {
							if ((listPassState.get(j).getOwnerid()+"").equals(val)) {
								//已通过改为黑名单
								listPassState.get(j).setReg_check_status(2);
								listNotAuditState.add(listPassState.get(j));
								//移除已通过列表中的数据
								try {
									ActMember actMember = BaseApplication.getDataBaseUtils().findFirst(Selector.from(ActMember.class)
											.where("actId", "=", act_id)
											.and("ownerid", "=", listPassState.get(j).getOwnerid()));
									if (actMember != null) {
										actMember.setReg_check_status(2);
										BaseApplication.getDataBaseUtils().saveOrUpdate(actMember);
									}
								} catch (DbException e) {
									e.printStackTrace();
								}
								listPassState.remove(j);
							}
						}
					}
				}
				
				// When the current list is empty after the batch, selection mode ends and the page
				// counter returns to 0, so the next load replaces the cache.
				if (auditType == auditNotAudit && listNotAuditState.size() == 0) {
					if (isAudit_NotAudit) {
						isAudit_NotAudit = false;
						auditLinearLayout.setVisibility(View.GONE);
						mPages_NotAudit = 0;
					}
				} else {
					if (isAudit_Pass && listPassState.size() == 0) {
						isAudit_Pass = false;
						auditLinearLayout.setVisibility(View.GONE);
						mPages_Pass = 0;
					}
				}

				// Clearing the map unticks every row, since getView reads the checkbox state from
				// this same map.
				map.clear();
				
				notAuditAdapter.notifyDataSetChanged();
				passAdapter.notifyDataSetChanged();
				notAuditListView.onRefreshComplete();
				passListView.onRefreshComplete();
				break;
			// Sets role 1 or 0 on the selected members in the last search result and in the member
			// list.
			case 2:
				//批量设置副队长
				int check2 = Integer.parseInt(msg.obj.toString());
				if (auditType == auditTypePass) {
					map = passMap;
				} else {
					map = notAuditMap;
				}
				Iterator<Map.Entry<String, String>> iter2 = map.entrySet().iterator();
				while (iter2.hasNext()) {
					Map.Entry<String, String> entry = iter2.next();
					Object val = entry.getValue();

					for (int i = 0; i < listShow.size(); i++) {
						if ((listShow.get(i).getOwnerid()+"").equals(val.toString())) {
							if (check2 == 1) {
								listShow.get(i).setRole(1);
							} else {
								listShow.get(i).setRole(0);
							}
						}
					}
					
					for (int i = 0; i < listPassState.size(); i++) {
						if ((listPassState.get(i).getOwnerid()+"").equals(val.toString())) {
							if (check2 == 1) {
								listPassState.get(i).setRole(1);
							} else {
								listPassState.get(i).setRole(0);
							}
						}
					}
				}
				
				map.clear();
				
				passAdapter.notifyDataSetChanged();
				break;
			// Shows the "no more data" toast and ends the refresh animation of the list in arg1.
			case 3:
				Toast.makeText(ActMemberListActivity.this, "没有更多数据！", Toast.LENGTH_SHORT).show();
				if (msg.arg1 == auditNotAudit) {
					notAuditListView.onRefreshComplete();
				} else {
					passListView.onRefreshComplete();
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Rebuilds a row's detail panel from its registration fields. removeAllViews is needed because
	 * the holder comes from a recycled row. A field whose key is the phone label gets a call icon
	 * that opens the call dialog.
	 */
	private void initEnterReq(ViewHolder holder, List<ActEnterReq> listActEnterReq, LayoutInflater mInflater) {
		holder.detailLinearLayout.removeAllViews();
		for (int i = 0; listActEnterReq != null && i < listActEnterReq.size(); i++) {
			View itemView = mInflater.inflate(R.layout.act_member_item_condition, null);
			TextView conditionKey = (TextView) itemView.findViewById(R.id.conditionKey);
			TextView conditionValue = (TextView) itemView.findViewById(R.id.conditionValue);
			ImageView call_phone = (ImageView) itemView.findViewById(R.id.call_phone);

			if ("手机".equals(listActEnterReq.get(i).getIskey())) {
				call_phone.setVisibility(View.VISIBLE);
				final String mobile = listActEnterReq.get(i).getIsvalue();
				call_phone.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						showCallPhoneDialog(mobile);
					}
				});
			} else {
				call_phone.setVisibility(View.GONE);
			}

			conditionKey.setText(listActEnterReq.get(i).getIskey());
			conditionValue.setText(listActEnterReq.get(i).getIsvalue());

			holder.detailLinearLayout.addView(itemView);
		}
	}

	/**
	 * Confirming starts ACTION_CALL with a tel: URI for the given number, which dials at once
	 * instead of opening the dialer.
	 */
	private void showCallPhoneDialog(final String mobile) {
		String tipString = mobile;
		com.message.ui.view.Dialog.showSelectDialog(this, tipString, "呼叫", "取消", new com.message.ui.view.Dialog.DialogClickListener() {
			@Override
			public void confirm() {
				Intent intent = new Intent("android.intent.action.CALL", Uri.parse("tel:" + mobile));
				startActivity(intent);
			}

			@Override
			public void cancel() {
			}
		});

	}

	/**
	 * Binds one member per row. setDataList swaps the backing list between the full list and a
	 * filter result, and the caller then calls notifyDataSetChanged.
	 */
	class MemberListAdapter extends BaseAdapter {
		private Context context;
		private LayoutInflater mInflater;
		List<ActMember> list;

		public MemberListAdapter(Context c, List<ActMember> list) {
			context = c;
			this.list = list;
			mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		
		public void setDataList(List<ActMember> list) {
			this.list = list;
		}


		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View view, ViewGroup parent) {
			final ViewHolder holder;
			// The registration fields are parsed from the member's JSON string on every bind, and
			// the row click and expanded panel use them.
			final ActMember actMember = list.get(position);
			final List<ActEnterReq> listActEnterReq = JSON.parseArray(actMember.getActUserReq(),ActEnterReq.class);

			// Standard holder pattern: a new row inflates and caches its child views in the tag,
			// and a recycled row reads them back.
			if (view == null) {
				view = mInflater.inflate(R.layout.act_member_item, null);

				holder = new ViewHolder();
				holder.itemLinearLayout = (LinearLayout) view.findViewById(R.id.itemLinearLayout);
				holder.auditLinearLayout = (LinearLayout) view.findViewById(R.id.auditLinearLayout);
				holder.auditCheckImageView = (ImageView) view.findViewById(R.id.auditCheckImageView);
				holder.icon = (ImageView) view.findViewById(R.id.icon);
				holder.name = (TextView) view.findViewById(R.id.name);
				holder.blacklist = (TextView) view.findViewById(R.id.blacklist);
				holder.role = (TextView) view.findViewById(R.id.role);
				holder.sexImage = (ImageView) view.findViewById(R.id.sexImage);
				holder.audit_button = (Button) view.findViewById(R.id.audit_button);
				holder.regtimeText = (TextView) view.findViewById(R.id.regtimeText);
				holder.detailLinearLayout = (LinearLayout) view.findViewById(R.id.detailLinearLayout);
				holder.detailLine = view.findViewById(R.id.detailLine);
				holder.normallLine = view.findViewById(R.id.normallLine);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}

			String name = actMember.getName();
			if (!TextUtils.isEmpty(name)) {
				// The highlight is applied only on Honeycomb and later. indexOf is case-sensitive
				// on the raw name, while search is lowercase, so "Li" is not highlighted for "li".
				if (UIUtils.hasHoneycomb()) {
					SpannableString spanString = new SpannableString(name);
					int index = name.indexOf(search);
					if (!TextUtils.isEmpty(search) && index != -1) {
						ForegroundColorSpan span = new ForegroundColorSpan(Color.parseColor("#0091ff"));
						spanString.setSpan(span, index, index + search.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
					holder.name.setText(spanString);
				} else {
					holder.name.setText(name);
				}
			} else {
				holder.name.setText("");
			}

			holder.regtimeText.setText(actMember.getRegtime());

			if (!TextUtils.isEmpty(actMember.getIcon())) {
				// On load the bitmap becomes the background and the source image is cleared; on
				// failure the default head image becomes the background.
				ImageLoader.getInstance().displayImage(
						actMember.getIcon(),
						holder.icon,
						BaseApplication.getInstance().getDisplayImageOptions(),
						new SimpleImageLoadingListener() {
							@Override
							public void onLoadingComplete(String imageUri,
									View view, Bitmap loadedImage) {
								BitmapDrawable drawable = new BitmapDrawable(
										loadedImage);
								((ImageView) view)
										.setBackgroundDrawable(drawable);
								((ImageView) view).setImageBitmap(null);
							}

							@Override
							public void onLoadingFailed(String url,
									View container, FailReason reason) {
								container
										.setBackgroundResource(R.drawable.ic_default_userhead);
							}
						});

			}

			// Role 1 shows the vice-captain badge, role 2 the captain badge, and any other role
			// none.
			if (actMember.getRole() == 1) {//副队长
				holder.role.setText("副队长");
				holder.role.setVisibility(View.VISIBLE);
			} else if (actMember.getRole() == 2) {//队长
				holder.role.setText("队长");
				holder.role.setVisibility(View.VISIBLE);
			} else {
				holder.role.setVisibility(View.GONE);
			}

			// Sex 1 and 0 pick the two icons, and any other value hides the icon but keeps its
			// space (INVISIBLE).
			if (actMember.getSex() == 1) {
				holder.sexImage.setVisibility(View.VISIBLE);
				holder.sexImage.setBackgroundResource(R.drawable.icon_pb_boy_xh);
			} else if (actMember.getSex() == 0) {
				holder.sexImage.setVisibility(View.VISIBLE);
				holder.sexImage.setBackgroundResource(R.drawable.icon_pb_girl_xh);
			} else {
				holder.sexImage.setVisibility(View.INVISIBLE);
			}

			if (actMember.getReg_check_status() == 2) {
				holder.blacklist.setVisibility(View.VISIBLE);
			} else {
				holder.blacklist.setVisibility(View.GONE);
			}

			// When actstatus is 2, no row shows review controls. Otherwise only role 2 sees them:
			// a checkbox in selection mode, or else a button labelled for the current tab.
			if (actDetailInfo.getActstatus() == 2) {
				holder.auditCheckImageView.setVisibility(View.GONE);
				holder.audit_button.setVisibility(View.GONE);
			} else {
				if (actDetailInfo.getRole() == 2) {
					if (auditType == auditNotAudit) {
						if (isAudit_NotAudit) {
							holder.auditCheckImageView.setVisibility(View.VISIBLE);
							holder.audit_button.setVisibility(View.GONE);
						} else {
							holder.audit_button.setText("审核");
							holder.auditCheckImageView.setVisibility(View.GONE);
							holder.audit_button.setVisibility(View.VISIBLE);
						}
					} else {
						if (isAudit_Pass) {
							holder.auditCheckImageView.setVisibility(View.VISIBLE);
							holder.audit_button.setVisibility(View.GONE);
						} else {
							holder.audit_button.setText("管理");
							holder.auditCheckImageView.setVisibility(View.GONE);
							holder.audit_button.setVisibility(View.VISIBLE);
						}
					}
				} else {
					holder.auditCheckImageView.setVisibility(View.GONE);
					holder.audit_button.setVisibility(View.GONE);
				}
			}

			// The checkbox image follows whether the owner id is in the current tab's selection
			// map, so a recycled row shows the right state.
			if (auditType == auditNotAudit) {
				if (notAuditMap.get(actMember.getOwnerid()+"") == null) {
					holder.auditCheckImageView.setBackgroundResource(R.drawable.btn_unselect);
				} else {
					holder.auditCheckImageView.setBackgroundResource(R.drawable.btn_select);
				}
			} else {
				if (passMap.get(actMember.getOwnerid()+"") == null) {
					holder.auditCheckImageView.setBackgroundResource(R.drawable.btn_unselect);
				} else {
					holder.auditCheckImageView.setBackgroundResource(R.drawable.btn_select);
				}
			}

			// A recycled row keeps its panel visibility, so an open panel is refilled with this
			// member's fields.
			if (holder.detailLinearLayout.getVisibility() == View.VISIBLE) {
				initEnterReq(holder, listActEnterReq, mInflater);
			}

			holder.icon.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					long userId = actMember.getOwnerid();
					Intent intent = new Intent("android.intent.action.ActTrackActivity");
					intent.putExtra("id", userId);
					context.startActivity(intent);
				}
			});

			// Only role 2 can open or close the detail panel; opening it fills the panel first.
			holder.itemLinearLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (actDetailInfo.getRole() == 2) {
						if (holder.detailLinearLayout.getVisibility() == View.GONE) {
							holder.detailLinearLayout.setVisibility(View.VISIBLE);
							holder.detailLine.setVisibility(View.VISIBLE);
							holder.normallLine.setVisibility(View.GONE);
							initEnterReq(holder, listActEnterReq, mInflater);
						} else {
							holder.detailLinearLayout.setVisibility(View.GONE);
							holder.detailLine.setVisibility(View.GONE);
							holder.normallLine.setVisibility(View.VISIBLE);
						}
					}
				}
			});

			// A tap toggles the owner id in the current tab's map only while the checkbox is
			// visible, which is selection mode.
			holder.auditLinearLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (holder.auditCheckImageView.getVisibility() == View.VISIBLE) {
						if (auditType == auditNotAudit) {
							if (notAuditMap.get(actMember.getOwnerid() + "") == null) {
								notAuditMap.put((actMember.getOwnerid()+""),(actMember.getOwnerid()+""));
								holder.auditCheckImageView.setBackgroundResource(R.drawable.btn_select);
							} else {
								notAuditMap.remove((actMember.getOwnerid()+""));
								holder.auditCheckImageView.setBackgroundResource(R.drawable.btn_unselect);
							}
						} else {
							if (passMap.get(actMember.getOwnerid()+"") == null) {
								passMap.put((actMember.getOwnerid()+""),(actMember.getOwnerid()+""));
								holder.auditCheckImageView.setBackgroundResource(R.drawable.btn_select);
							} else {
								passMap.remove((actMember.getOwnerid()+""));
								holder.auditCheckImageView.setBackgroundResource(R.drawable.btn_unselect);
							}
						}
					}
				}
			});

			// The row button turns on selection mode for the current tab and shows its batch
			// buttons; notifyDataSetChanged redraws every row with checkboxes.
			holder.audit_button.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (auditType == auditNotAudit) {
						isAudit_NotAudit = true;
						auditLinearLayout.setVisibility(View.VISIBLE);

						unpassButton.setVisibility(View.VISIBLE);
						passButton.setVisibility(View.VISIBLE);
						cancelVicecaptainButton.setVisibility(View.GONE);
						setlVicecaptainButton.setVisibility(View.GONE);
						notifyDataSetChanged();
					} else {
						isAudit_Pass = true;
						auditLinearLayout.setVisibility(View.VISIBLE);

						unpassButton.setVisibility(View.VISIBLE);
						passButton.setVisibility(View.GONE);
						cancelVicecaptainButton.setVisibility(View.VISIBLE);
						setlVicecaptainButton.setVisibility(View.VISIBLE);
						notifyDataSetChanged();
					}
				}
			});

			return view;
		}
	}

	/**
	 * Child views of one row, cached in the row's tag by getView.
	 */
	private class ViewHolder {
		LinearLayout itemLinearLayout;
		LinearLayout auditLinearLayout;
		ImageView auditCheckImageView;
		ImageView icon;
		ImageView sexImage;
		TextView name;
		TextView blacklist;
		TextView role;
		Button audit_button;
		LinearLayout detailLinearLayout;
		View detailLine;
		View normallLine;
		TextView regtimeText;
	}
	
	private void attentionUser(final TextView attentionText,final TextView attentionNumber,final ActMember actMember) {
		// 是否关注，1：是，0：否
		final int isattention = 1 - actMember.getFlagatten();

		if(isattention == 1){
			LoadDialog.showDialog(this, "正在关注...");
		}else{
			LoadDialog.showDialog(this, "正在取消关注...");
		}
		
		RequestHelper.getInstance().attention(
				BaseApplication.getUserId_2(), 
				BaseApplication.getInstance().getSessionKey(), 
				actMember.getOwnerid(), 
				isattention, 
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onCancelled() {
						super.onCancelled();
						LoadDialog.dismissDialog();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						LogUtils.i("ExceptionCode : " + error.getExceptionCode() + "; msg : " + msg);
						LoadDialog.dismissDialog();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseinfo) {
						LogUtils.i("attention : " + responseinfo.result);
						JsonStatus jsonStatus = null;
						if (responseinfo != null && !TextUtils.isEmpty(responseinfo.result)) {
							jsonStatus = JSON.parseObject(responseinfo.result, JsonStatus.class);
							
							if (jsonStatus.getStatus().equals("1")) {
								actMember.setFlagatten(isattention);
								actMember.setAttensum(isattention == 1 ? actMember.getAttensum()+1 : actMember.getAttensum()-1);

								attentionText.setText((actMember.getFlagatten() == 1 ? "已关注(" : "关注TA("));
								attentionNumber.setText(actMember.getAttensum()+")");

								if (isattention == 1) {
									attentionText.setTextColor(getResources().getColor(R.color.has_atten));
									attentionNumber.setTextColor(getResources().getColor(R.color.has_atten));
								} else {
									attentionText.setTextColor(getResources().getColor(R.color.blue));
									attentionNumber.setTextColor(getResources().getColor(R.color.blue));
								}

								ToastHelper.makeTextShow(ActMemberListActivity.this, jsonStatus.getMessage(), 0);
								ContactCacheUtil.UpdateFriendAtten(actMember.getOwnerid(), actMember.getFlagatten());
							} else {
								ToastHelper.makeTextShow(ActMemberListActivity.this, jsonStatus.getMessage(), 0);
							}
						}
						LoadDialog.dismissDialog();
					}
		});
	}
	
	/**
	 * For the member id in the broadcast, sets the follow flag and changes the follow count in
	 * each of the three lists, stopping at the first match in each; for example, a count of 5 with
	 * attentionShe 1 becomes 6, and any other value gives 4.
	 */
	private class MyBroadcastReciver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			boolean flag;
			flag = intent.getAction().equals("AttentionUserAction");
			try {
				if (flag) {
					// If the extra is missing, the id defaults to 0 and the flag to 0.
					long userId = intent.getLongExtra("userId", 0);
					int attentionShe = intent.getIntExtra("attentionShe", 0);

					for (int i = 0; i < listPassState.size(); i++) {
						if (listPassState.get(i).getOwnerid() == userId) {
							listPassState.get(i).setFlagatten(attentionShe);

							if (attentionShe == 1) {
								listPassState.get(i).setAttensum(listPassState.get(i).getAttensum()+1);
							} else {
								listPassState.get(i).setAttensum(listPassState.get(i).getAttensum()-1);
							}
							break;
						}
					}

					for (int i = 0; i < listNotAuditState.size(); i++) {
						if (listNotAuditState.get(i).getOwnerid() == userId) {
							listNotAuditState.get(i).setFlagatten(attentionShe);

							if (attentionShe == 1) {
								listNotAuditState.get(i).setAttensum(listNotAuditState.get(i).getAttensum()+1);
							} else {
								listNotAuditState.get(i).setAttensum(listNotAuditState.get(i).getAttensum()-1);
							}
							break;
						}
					}

					for (int i = 0; i < listShow.size(); i++) {
						if (listShow.get(i).getOwnerid() == userId) {
							listShow.get(i).setFlagatten(attentionShe);

							if (attentionShe == 1) {
								listShow.get(i).setAttensum(listShow.get(i).getAttensum()+1);
							} else {
								listShow.get(i).setAttensum(listShow.get(i).getAttensum()-1);
							}
							break;
						}
					}
					
					notAuditAdapter.notifyDataSetChanged();
					passAdapter.notifyDataSetChanged();
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
		}
	}
	
	/**
	 * Posts the activity id and the email address to the export request; status "1" shows a toast
	 * and closes the export dialog, and other statuses show the server message.
	 */
	private void sendExport(final Dialog dialog,String email) {
		LoadDialog.showDialog(this, "正在导出...");
		RequestHelper.getInstance().sendExport(
				BaseApplication.getUserId_2(), 
				BaseApplication.getInstance().getSessionKey(), 
				actDetailInfo.getId(), 
				email, 
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onCancelled() {
						super.onCancelled();
						LoadDialog.dismissDialog();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						LogUtils.i("ExceptionCode : " + error.getExceptionCode() + "; msg : " + msg);
						LoadDialog.dismissDialog();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseinfo) {
						LogUtils.i("attention : " + responseinfo.result);
						JsonStatus jsonStatus = null;
						if (responseinfo != null && !TextUtils.isEmpty(responseinfo.result)) {
							jsonStatus = JSON.parseObject(responseinfo.result, JsonStatus.class);
							if (jsonStatus.getStatus().equals("1")) {
								ToastHelper.makeTextShow(ActMemberListActivity.this, "导出成功", 0);
								apply_dialog.dismiss();
							} else {
								ToastHelper.makeTextShow(ActMemberListActivity.this, jsonStatus.getMessage(), 0);
							}
						}
						LoadDialog.dismissDialog();
					}
		});
	}
	
	/**
	 * Confirm checks that the address is not empty and passes isEmail before calling sendExport;
	 * cancel only closes the dialog. Each call builds a new dialog and stores it in apply_dialog.
	 */
	private void showExportDialog() {
		final View dialogView = LayoutInflater.from(this).inflate(R.layout.act_member_export_dialog, null);
		dialogView.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				apply_dialog.dismiss();
			}
		});
		
		final Context _this = this;
		
		dialogView.findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				EditText emailEditText = (EditText) dialogView.findViewById(R.id.emailEditText);
				
				String email = emailEditText.getText().toString();
				if(TextUtils.isEmpty(email)){
					Toast.makeText(_this, "请输入邮箱地址", Toast.LENGTH_SHORT).show();
				}else if(isEmail(email)){
					sendExport(apply_dialog,email);
				}else{
					Toast.makeText(_this, "邮箱地址格式不正确", Toast.LENGTH_SHORT).show();
				}
			}
		});

		apply_dialog = com.message.ui.view.Dialog.showViewDialog(this, dialogView, 0);
	}
	
	public boolean isEmail(String email){
		String str="^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$"; 
		Pattern p = Pattern.compile(str);
		Matcher m = p.matcher(email);
		return m.matches();
	}
}
