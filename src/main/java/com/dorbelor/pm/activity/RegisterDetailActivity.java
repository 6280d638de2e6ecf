/*
 * Collects a volunteer's registration details in a form, prefills it from the stored profile and
 * submits it. On creation it wires the views, registers a receiver for head-image updates, then
 * requests the team list and the current profile. When the team list arrives, the handler splits
 * each team name into up to three area levels. It builds a tree in nodes for three cascading
 * spinners and records each team's levels in routes. On submit the chosen level triple is mapped
 * back to a team through routes, the fields are checked in order, and the registration request is
 * sent; on success it opens LoginActivity.
 */
package com.dorbelor.pm.activity;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.gau.utils.net.IConnectListener;
import com.gau.utils.net.request.THttpRequest;
import com.gau.utils.net.response.IResponse;
import com.pelnodor.BaseApplication;
import com.pelnodor.hotbar.R;
import com.lidroid.xutils.util.LogUtils;
import com.message.ui.activity.BaseActivity;
import com.message.ui.utils.LoginUtil;
import com.message.ui.utils.RegexpUtils;
import com.message.ui.utils.TextUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dorbelor.pm.http.HttpAdapter;
import com.dorbelor.pm.http.HttpDataPaser;
import com.dorbelor.pm.model.VlounteerTeam;
import com.dorbelor.pm.model.VolunteerInfo;
import com.dorbelor.pm.utils.GlobalValue;
import com.dorbelor.pm.views.component.image.SelectPicActivity;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONObject;

public class RegisterDetailActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemSelectedListener {

	/**
	 * One area name at one level of the tree; node heads a linked list of indexes into nodes for
	 * its children at the next level, and level is 1, 2 or 3 as the handler builds it.
	 */
	static class HeadNode {
		public HeadNode(String data, int level) {
			super();
			this.data = data;
			this.level = level;
		}

		String data;
		int level; // :1,2,3
		ChildNode node; // 数据，用此Node的下一层节点
	}

	/**
	 * Linked-list cell holding one child's index into nodes, kept in order of first appearance.
	 */
	static class ChildNode {
		public ChildNode(int index, ChildNode next) {
			super();
			childIndex = index;
			this.next = next;
		}

		int childIndex; // 下一层的index
		ChildNode next;
	}

	/**
	 * Records which three level names a team's name was split into, so a spinner selection can be
	 * mapped back to that team.
	 */
	static class Route {
		public Route(int orgid, String orgname, String nodelevel1, String nodelevel2, String nodelevel3) {
			super();
			info = new VlounteerTeam(orgid, orgname);
			this.nodelevel1 = nodelevel1;
			this.nodelevel2 = nodelevel2;
			this.nodelevel3 = nodelevel3;
		}

		VlounteerTeam info;
		String nodelevel1;
		String nodelevel2;
		String nodelevel3;
	}

	/**
	 * Linear scan over routes comparing all three levels; returns the first match's team, or null
	 * when no route matches. Route fields are never null because missing levels hold NULL_STR.
	 */
	private VlounteerTeam getRouteInfo(String nodelevel1, String nodelevel2, String nodelevel3) {
		VlounteerTeam info = null;
		int i = 0;
		for (i = 0; i < routes.size(); i++) {
			if (routes.get(i).nodelevel1.equals(nodelevel1) && routes.get(i).nodelevel2.equals(nodelevel2)
					&& routes.get(i).nodelevel3.equals(nodelevel3)) {
				return routes.get(i).info;
			}
		}
		return info;
	}

	/**
	 * zone2 and zone3 are the backing lists of adapter2 and adapter3; they are cleared and
	 * refilled in place, so the adapters show the new items after notifyDataSetChanged. zoneItems
	 * is scratch space reused by both spinner branches.
	 */
	ArrayList<String> zone2 = new ArrayList<String>();
	ArrayList<String> zone3 = new ArrayList<String>();
	ArrayList<String> zoneItems = new ArrayList<String>();

	/**
	 * Flat list of the tree nodes from all three levels; a node is identified by name plus level,
	 * and ChildNode indexes point into this list, so entries must not be reordered or removed
	 * while links exist.
	 */
	private ArrayList<HeadNode> nodes = new ArrayList<HeadNode>();
	private ArrayList<Route> routes = new ArrayList<Route>();
	/**
	 * Fills levels a team name lacks. For example, "A - B" becomes A, B, NULL_STR, so every team
	 * still has three levels and the third spinner shows this placeholder.
	 */
	private final String NULL_STR = "--- --- --- ---";

	/**
	 * 检测是否在Node中存在
	 * 
	 * @return index of the node in Node[] , -1 if not exit
	 */
	private int isNode(String node_data, int level) {
		// Linear search that matches both name and level, so the same name at two levels gives two
		// separate nodes.
		int i = 0;
		for (i = 0; i < nodes.size(); i++) {
			if (nodes.get(i).data.equals(node_data) && nodes.get(i).level == level) {
				return i;
			}
		}
		return -1;
	}

	// 以前一层的列表头添加指向当前node的子Node
	private void linkChildNode(int prevIndex, int curIndex) {
		// Appends curIndex to the end of prevIndex's child list unless it is already there. With a
		// list 4→7, adding 9 walks to 7 and links 9 after it; adding 7 finds the match and appends
		// nothing.
		ChildNode child = nodes.get(prevIndex).node;
		ChildNode current = new ChildNode(curIndex, null);
		if (child == null) {
			nodes.get(prevIndex).node = current;// append firstly
			return;
		}

		ChildNode pre = null;

		do {
			if (child.childIndex == curIndex) {
				// exit already, leave
				pre = null;
				break;
			}
			pre = child;
			child = child.next;
		} while (child != null);
		// append finally
		if (pre != null) {
			pre.next = current;
		}
	}

	/**
	 * Entry positions matter: setInfo selects sex minus one and onClick maps the first label to 1
	 * and any other to 2; in YES_NO the first entry means sk 1 and the second means 0.
	 */
	public static final String[] SEX_STRING = new String[] { "男", "女" };
	public static final String[] EDUCATION_STRING = new String[] { "小学或以下", "初中", "高中", "本科", "研究生", "博士及以上" };
	public static final String[] YES_NO = new String[] { "是", "否" };
	private Spinner mSexSpinner;
	private Spinner mEducationSpinner;
	private Spinner mCallSpinner;

	private EditText mNameEdit, mIdentityEdit, mPostalAddressEdit, mTelephoneEdit, mCompanyNameEdit,
			mEmergencyContactEdit, mEmergencyPhoneEdit, mServiceTypeEdit, mServiceTargetEdit;
	private EditText mBirthdayEdit, mPhoneEdit;
	private EditText mEditEmail;
	private LinearLayout mHeadImageLayout;
	private Button mRegistBtn;
	/**
	 * Date the picker opens at; mMonth is zero-based, as Calendar and DatePickerDialog use it.
	 */
	private int mYear;
	private int mMonth;
	private int mDay;
	private final int DATE_DIALOG_ID = 1;
	private ImageView mHeadImage;
	private Spinner mAreaSpinner, mAreaSpinner1, mAreaSpinner2;
	private ArrayAdapter<String> adapter, adapter2, adapter3;

	private VolunteerInfo mInfo;
	public ArrayList<VlounteerTeam> mTeamList;

	private MyBroadcastReciver mReciver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_deatail_layout);
		// Click left button to finish the activity
		findViewById(R.id.leftButton).setOnClickListener(this);
		((TextView) findViewById(com.ericssonlabs.R.id.topbar_title)).setText("完善资料");
		mHeadImageLayout = (LinearLayout) findViewById(R.id.head_image_layout);
		mHeadImage = (ImageView) findViewById(R.id.head_image);
		mHeadImageLayout.setOnClickListener(this);
		mNameEdit = (EditText) findViewById(R.id.name_edit);
		mEditEmail = (EditText) findViewById(R.id.email_edit);
		mSexSpinner = (Spinner) findViewById(R.id.sex_spinner);
		mPhoneEdit = (EditText) findViewById(R.id.phone_edit);
		mIdentityEdit = (EditText) findViewById(R.id.identity_edit);
		mAreaSpinner = (Spinner) findViewById(R.id.area_spinner);
		mAreaSpinner1 = (Spinner) findViewById(R.id.area_spinner1);
		mAreaSpinner2 = (Spinner) findViewById(R.id.area_spinner2);
		mBirthdayEdit = (EditText) findViewById(R.id.birthday_edit);

		mEducationSpinner = (Spinner) findViewById(R.id.education_spinner);
		mPostalAddressEdit = (EditText) findViewById(R.id.postal_address_edit);
		mTelephoneEdit = (EditText) findViewById(R.id.telephone_edit);
		mCompanyNameEdit = (EditText) findViewById(R.id.company_name_edit);
		mEmergencyContactEdit = (EditText) findViewById(R.id.emergency_contact_edit);
		mEmergencyPhoneEdit = (EditText) findViewById(R.id.emergency_phone_edit);
		mServiceTypeEdit = (EditText) findViewById(R.id.service_type_edit);
		mServiceTargetEdit = (EditText) findViewById(R.id.service_target_edit);
		mCallSpinner = (Spinner) findViewById(R.id.call_139_Spinner);
		mRegistBtn = (Button) findViewById(R.id.regist_btn);
		// Get current date
		Calendar c = Calendar.getInstance();
		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DAY_OF_MONTH);
		mBirthdayEdit.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Parses the current birthday text (year-month-day) back into the date fields, so
				// the picker opens at the stored date. The month drops by one to become
				// zero-based, and the day keeps only its first two characters, so "1990-05-07
				// 00:00" yields 7. Parse exceptions are caught and the dialog still opens.
				try {
					String date = mBirthdayEdit.getText().toString();
					if (!TextUtils.isEmpty(date)) {
						String dates[] = date.split("-");
						if (dates != null && 3 == dates.length) {
							mYear = Integer.valueOf(dates[0]);
							mMonth = Integer.valueOf(dates[1]) - 1;
							mDay = Integer.valueOf(dates[2].substring(0, 2));
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
				showDialog(DATE_DIALOG_ID);
				return true;
			}
		});
		// Listen Spinner item selected
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, SEX_STRING);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mSexSpinner.setAdapter(adapter);
		mSexSpinner.setOnItemSelectedListener(this);

		// The adapter field is reused. After this it holds the yes/no adapter until the handler
		// replaces it with the first area spinner's adapter, which onItemSelected and setInfo rely
		// on.
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, EDUCATION_STRING);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mEducationSpinner.setAdapter(adapter);
		adapter = new ArrayAdapter<String>(this, R.layout.my_fset_spinner, YES_NO);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mCallSpinner.setAdapter(adapter);
		mCallSpinner.setOnItemSelectedListener(this);
		mRegistBtn.setOnClickListener(this);

		Intent intent = getIntent();
		mInfo = new VolunteerInfo();
		// GlobalValue.sRegistVtinfo must already be set when this activity starts, because uname
		// is read from it without a null check.
		mInfo.uname = GlobalValue.sRegistVtinfo.uname;
		if (!TextUtils.isEmpty(mInfo.uname))
			mNameEdit.setText(mInfo.uname);

		mInfo.email = intent.getStringExtra("email");
		if (!TextUtils.isEmpty(mInfo.email))
			mEditEmail.setText(mInfo.email);

		// The receiver is how SelectPicActivity hands back the uploaded image URL; the action here
		// must match the one put into its intent in onClick, and onDestroy unregisters it.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("action.volunteer.updata.headimg");
		mReciver = new MyBroadcastReciver();
		registerReceiver(mReciver, intentFilter);
		// Both requests are asynchronous; setInfo only preselects the area if mTeamList has
		// already been filled.
		getAreas();

		init();

	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads the head image from the app-wide URL each time the activity comes back to the
		// front; relative paths get the GlobalValue image prefix.
		if (mHeadImage != null && BaseApplication.getInstance().getHeadPicUrl() != null) {
			String imgURL = BaseApplication.getInstance().getHeadPicUrl();
			if (!TextUtil.StartWithHttp(imgURL))
				imgURL = GlobalValue.HttpValue.ImagePath + imgURL;
			ImageLoader.getInstance().displayImage(imgURL, mHeadImage,
					BaseApplication.getInstance().getDisplayImageOptions());
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mReciver != null) {
			unregisterReceiver(mReciver);
		}
	}

	/**
	 * Fetches the profile for the stored uid and copies it into the form. Only response type 2 (a
	 * JSON object) is used; other types and exceptions leave the form as it is.
	 */
	private void init() {
		HttpAdapter httpAdapter = new HttpAdapter(this, new IConnectListener() {

			@Override
			public void onStart(THttpRequest request) {
			}

			@Override
			public void onFinish(THttpRequest asyncHttpResponse, IResponse response) {
				if (response != null && response.getResponseType() == 2) {
					JSONObject json = (JSONObject) response.getResponse();
					VolunteerInfo info = HttpDataPaser.paserVolunteerInfo(json);
					setInfo(info);
				}
			}

			@Override
			public void onException(THttpRequest request, int reason) {
			}
		});
		httpAdapter.getVolunteerInfo(GlobalValue.sRegistVtinfo.uid);
	}

	private void getAreas() {
		// Parses the team list in the callback and posts message 1 to the handler, which builds
		// the tree and the spinner adapters.
		HttpAdapter teamAdapter = new HttpAdapter(this, new IConnectListener() {
			@Override
			public void onStart(THttpRequest asyncHttpResponse) {
				LogUtils.e(asyncHttpResponse.toString());
			}

			@Override
			public void onFinish(THttpRequest asyncHttpResponse, IResponse response) {
				if (response != null && response.getResponseType() == 2) {
					JSONObject json = (JSONObject) response.getResponse();
					mTeamList = HttpDataPaser.paserVlounteerTeamList(json);
					handler.sendEmptyMessage(1);
				}

			}

			@Override
			public void onException(THttpRequest asyncHttpResponse, int reason) {
				LogUtils.e(asyncHttpResponse.toString());
			}
		});
		teamAdapter.reqVolunteerTeamInfo();
	}

	/**
	 * Builds the area tree. Example: teams "North - East - Alpha" and "North - West" give nodes
	 * North(1), East(2), Alpha(3), West(2), NULL_STR(3). North's children are East then West,
	 * East's child is Alpha, and West's child is the placeholder.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if (mTeamList != null && mTeamList.size() != 0) {
					nodes.clear();
					for (int i = 0; i < mTeamList.size(); i++) {
						String orgname = mTeamList.get(i).orgname;
						int orgid = mTeamList.get(i).orgid;
						String[] parts;
						// Splits on a hyphen with any surrounding spaces, at most three parts, so
						// "A - B - C - D" gives A, B and "C - D".
						parts = orgname.split("\\s*-\\s*", 3);
						String[] AllInfo = { NULL_STR, NULL_STR, NULL_STR };
						for (int j = 0; j < parts.length; j++) {
							AllInfo[j] = parts[j];
						}

						routes.add(new Route(orgid, orgname, AllInfo[0], AllInfo[1], AllInfo[2]));
						int index1, index2;

						index1 = isNode(AllInfo[0], 1);
						if (index1 < 0) {
							HeadNode aNode = new HeadNode(AllInfo[0], 1);
							nodes.add(aNode);
							index1 = nodes.size() - 1;
						}

						// A level-2 node is found by name alone, so two level-1 parents sharing a
						// level-2 name share one node and its children.
						index2 = isNode(AllInfo[1], 2);
						if (index2 < 0) {
							HeadNode aNode = new HeadNode(AllInfo[1], 2);
							nodes.add(aNode);
							index2 = nodes.size() - 1;
						}
						linkChildNode(index1, index2);

						index1 = isNode(AllInfo[2], 3);
						if (index1 < 0) {
							HeadNode aNode = new HeadNode(AllInfo[2], 3);
							nodes.add(aNode);
							index1 = nodes.size() - 1;
						}
						linkChildNode(index2, index1);
					}
					// The first spinner's entries are the level-1 names, in order of first
					// appearance.
					ArrayList<String> sets = new ArrayList<String>();
					for (HeadNode aNode : nodes) {
						if (aNode.level == 1) {
							sets.add(aNode.data);
						}
					}
					// The spinners get their adapters only after the tree exists. The first
					// spinner's selection listener then fills zone2 and zone3 through
					// onItemSelected.
					adapter = new ArrayAdapter<String>(RegisterDetailActivity.this, R.layout.my_fset_spinner, sets);
					adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					mAreaSpinner.setAdapter(adapter);
					mAreaSpinner.setOnItemSelectedListener(RegisterDetailActivity.this);

					adapter2 = new ArrayAdapter<String>(RegisterDetailActivity.this, R.layout.my_fset_spinner, zone2);
					adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					mAreaSpinner1.setAdapter(adapter2);
					mAreaSpinner1.setOnItemSelectedListener(RegisterDetailActivity.this);

					adapter3 = new ArrayAdapter<String>(RegisterDetailActivity.this, R.layout.my_fset_spinner, zone3);
					adapter3.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					mAreaSpinner2.setAdapter(adapter3);
					mAreaSpinner2.setOnItemSelectedListener(RegisterDetailActivity.this);
				}
				break;
			default:
				break;
			}
		};
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 3 carries a local file path; the decoded bitmap replaces the head image.
		if (resultCode == RESULT_OK) {
			if (requestCode == 3) {
				String picPath = data.getStringExtra("photo_path");
				Bitmap bm = BitmapFactory.decodeFile(picPath);
				mHeadImage.setImageBitmap(bm);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.leftButton:
			finish();
			BaseApplication.getInstance().pushOutActivity(this);
			break;
		case R.id.head_image_layout:
			Intent headImageIntent = new Intent(RegisterDetailActivity.this, SelectPicActivity.class);
			headImageIntent.putExtra("action_receiver", "action.volunteer.updata.headimg");
			startActivity(headImageIntent);
			break;
		case R.id.regist_btn:
			// Without a team list, submit only re-requests the areas and returns, so the user must
			// press again.
			if (mTeamList == null || mTeamList.size() == 0) {
				getAreas();
				return;
			}
			mInfo.vname = mNameEdit.getText().toString();
			mInfo.idnum = mIdentityEdit.getText().toString();
			mInfo.address = mPostalAddressEdit.getText().toString();
			mInfo.email = mEditEmail.getText().toString();
			mInfo.telephone = mTelephoneEdit.getText().toString();
			// Sex is 1 for the first label and 2 otherwise, matching setInfo's sex minus one
			// selection.
			mInfo.sex = mSexSpinner.getSelectedItem().toString().equals("男") ? 1 : 2;
			mInfo.birth = mBirthdayEdit.getText().toString();
			mInfo.edu = mEducationSpinner.getSelectedItem().toString();
			mInfo.workname = mCompanyNameEdit.getText().toString();
			mInfo.urgent_contact = mEmergencyContactEdit.getText().toString();
			mInfo.urgent_contact_phone = mEmergencyPhoneEdit.getText().toString();
			String nodelevel1, nodelevel2, nodelevel3;
			nodelevel1 = (String) mAreaSpinner.getSelectedItem();
			nodelevel2 = (String) mAreaSpinner1.getSelectedItem();
			nodelevel3 = (String) mAreaSpinner2.getSelectedItem();
			// The three area selections are mapped back to one team through routes.
			VlounteerTeam team = getRouteInfo(nodelevel1, nodelevel2, nodelevel3);
			mInfo.organizes = new ArrayList<VlounteerTeam>();
			mInfo.organizes.add(team);
			mInfo.servicetype = mServiceTypeEdit.getText().toString();
			mInfo.service = mServiceTargetEdit.getText().toString();
			mInfo.sk = mCallSpinner.getSelectedItem().toString().equals("是") ? 1 : 0;
			mInfo.pic = BaseApplication.getInstance().getHeadPicUrl();

			// Checks run in order: picture, name, email presence and format, ID presence and
			// format, address, phone presence and format. The first failure shows a toast or a
			// field error with focus and stops the submit. Company, emergency and service fields
			// are not checked.
			if (TextUtils.isEmpty(mInfo.pic)) {
				Toast.makeText(this, "请上传头像!", Toast.LENGTH_SHORT).show();
				return;
			} else if (TextUtils.isEmpty(mInfo.vname)) {
				mNameEdit.setError("姓名要填上哦！");
				mNameEdit.requestFocus();
				return;
			} else if (TextUtils.isEmpty(mInfo.email)) {
				mEditEmail.setError("邮箱要填上哦！");
				mEditEmail.requestFocus();
				return;
			} else if (!RegexpUtils.isRegexpValidate(mInfo.email,
					"^([a-z0-9A-Z]+[-|\\.]?)+[a-z0-9A-Z]@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}")) {
				mEditEmail.setError("请输入正确的邮箱地址！");
				mEditEmail.requestFocus();
				return;
			} else if (TextUtils.isEmpty(mInfo.idnum)) {
				mIdentityEdit.setError("身份证号要填上哦！");
				mIdentityEdit.requestFocus();
				return;
			} else if (!RegexpUtils.isRegexpValidate(mInfo.idnum,
					"[1-9]\\d{13,16}[a-zA-Z0-9]{1}")) {
				mIdentityEdit.setError("请输入正确的身份证号！");
				mIdentityEdit.requestFocus();
				return;
			} else if (TextUtils.isEmpty(mInfo.address)) {
				mPostalAddressEdit.setError("通讯地址要写一写嘛！");
				mPostalAddressEdit.requestFocus();
				return;
			} else if (TextUtils.isEmpty(mInfo.telephone)) {
				mTelephoneEdit.setError("电话号码要填上哦！");
				mTelephoneEdit.requestFocus();
				return;
			} else if (!RegexpUtils.isRegexpValidate(mInfo.telephone,
					"^(?:0[0-9]{2,3}[-\\s]{1}|\\(0[0-9]{2,4}\\))[0-9]{6,8}$|^[1-9]{1}[0-9]{5,7}$|^[1-9]{1}[0-9]{10}$")) {
				mTelephoneEdit.setError("请输入正确的电话号码！");
				mTelephoneEdit.requestFocus();
				return;
			}

			LoginUtil.getInstance();
			HttpAdapter httpAdapter = new HttpAdapter(this, new IConnectListener() {

				@Override
				public void onStart(THttpRequest request) {
				}

				@Override
				public void onFinish(THttpRequest asyncHttpResponse, IResponse response) {
					// Replaces the stored registration info with the parsed reply; vstatus -2 sets
					// the blacklist flag before LoginActivity is opened with index 4.
					if (response != null && response.getResponseType() == 2) {
						Log.e("Reg", "uname:" + mInfo.uname);
						JSONObject json = (JSONObject) response.getResponse();
						GlobalValue.sRegistVtinfo = HttpDataPaser.paserRegistVtinfo(json);
						GlobalValue.sIsBlacklist = GlobalValue.sRegistVtinfo.vstatus == -2;
						Intent intent = new Intent(RegisterDetailActivity.this, LoginActivity.class);
						intent.putExtra("index", 4);
						RegisterDetailActivity.this.startActivity(intent);
						RegisterDetailActivity.this.finish();
					}
				}

				@Override
				public void onException(THttpRequest request, int reason) {
				}
			});
			Log.e("VolunteerRegist", "uid:" + GlobalValue.sRegistVtinfo.uid + " uname:" + GlobalValue.sRegistVtinfo.uname);
			// uid and uname come from the stored registration info, not from the form.
			httpAdapter.reqRegistVolunteer(mInfo, GlobalValue.sRegistVtinfo.uid, GlobalValue.sRegistVtinfo.uname);
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// The first spinner fills zone2 from the chosen level-1 node's children. It resets the
		// second spinner and calls itself for that spinner's position 0, so zone3 follows without
		// waiting for the spinner to report a selection. Other spinners share this listener but
		// match neither branch.
		if (parent == mAreaSpinner) {
			int index = 0;
			String zoneItem = "";
			zoneItem = adapter.getItem(position);
			index = isNode(zoneItem, 1);
			if (index >= 0) {
				zoneItems.clear();
				ChildNode child = nodes.get(index).node;
				while (child != null) {
					zoneItems.add(nodes.get(child.childIndex).data);
					child = child.next;
				}
				zone2.clear();
				zone2.addAll(zoneItems);
				mAreaSpinner1.setSelection(0);
				adapter2.notifyDataSetChanged();
				onItemSelected(mAreaSpinner1, null, 0, 0);
			} else {
				Log.e("VolunteerRegist", "index<0");
			}
		} else if (parent == mAreaSpinner1) {
			// The second spinner refills zone3 from its level-2 node's children; the third spinner
			// needs no handler because its value is only read on submit.
			int index = 0;
			String zoneItem = "";
			zoneItem = adapter2.getItem(position);
			index = isNode(zoneItem, 2);
			if (index >= 0) {
				zoneItems.clear();
				ChildNode child = nodes.get(index).node;
				while (child != null) {
					zoneItems.add(nodes.get(child.childIndex).data);
					child = child.next;
				}
				zone3.clear();
				zone3.addAll(zoneItems);
				adapter3.notifyDataSetChanged();
			} else {
				Log.e("VolunteerRegist", "index<0");
			}
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DATE_DIALOG_ID:
			// Use current date display
			dialog = new DatePickerDialog(this, mDateSetListener, mYear, mMonth, mDay);
			break;
		}
		return dialog;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {
		case DATE_DIALOG_ID:
			((DatePickerDialog) dialog).updateDate(mYear, mMonth, mDay);
			break;
		}
	}

	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			mYear = year;
			mMonth = monthOfYear;
			mDay = dayOfMonth;
			updateDisplay();
		}
	};

	/**
	 * Writes the date as year-MM-dd with zero padding, converting mMonth back to one-based. For
	 * example, 1990, 4 and 7 give "1990-05-07", which the touch listener can parse again.
	 */
	private void updateDisplay() {
		mBirthdayEdit.setText(new StringBuilder().append(mYear)
				.append(mMonth + 1 < 10 ? "-0" + (mMonth + 1) : "-" + (mMonth + 1))
				.append((mDay) < 10 ? "-0" + mDay : "-" + mDay));
	}

	/**
	 * Copies a fetched profile into the form; most text fields are only overwritten when the
	 * profile value is non-empty, so the email from the intent survives an empty profile value.
	 */
	private void setInfo(VolunteerInfo info) {

		if (!TextUtils.isEmpty(info.pic)) {
			BaseApplication.getInstance().setHeadPicUrl(info.pic);
			ImageLoader.getInstance().displayImage(info.pic, mHeadImage,
					BaseApplication.getInstance().getDisplayImageOptions());
		}
		mNameEdit.setText(info.vname);
		// Only sex values 1 and 2 select an entry; others leave the spinner as it is.
		if (info.sex > 0 && info.sex < 3)
			mSexSpinner.setSelection(info.sex - 1);
		if (!TextUtils.isEmpty(info.idnum))
			mIdentityEdit.setText(info.idnum);
		if (mTeamList != null && mTeamList.size() > 0) {
			for (int i = 0; i < mTeamList.size(); i++) {
				VlounteerTeam vt = mTeamList.get(i);
				// A team matching the profile's orgname selects its first level in the first area
				// spinner, using the same split as the handler.
				if (vt.orgname.equals(info.orgname)) {
					mAreaSpinner.setSelection(adapter.getPosition(vt.orgname.split("\\s*-\\s*", 3)[0]));
				}
			}
		}
		if (!TextUtils.isEmpty(info.email))
			mEditEmail.setText(info.email);
		if (!TextUtils.isEmpty(info.birth))
			mBirthdayEdit.setText(info.birth);
		for (int i = 0; i < EDUCATION_STRING.length; i++) {
			if (EDUCATION_STRING[i].equals(info.edu))
				mEducationSpinner.setSelection(i);
		}
		if (!TextUtils.isEmpty(info.address))
			mPostalAddressEdit.setText(info.address);
		if (!TextUtils.isEmpty(info.telephone))
			mTelephoneEdit.setText(info.telephone);
		if (!TextUtils.isEmpty(info.workname))
			mCompanyNameEdit.setText(info.workname);
		if (!TextUtils.isEmpty(info.urgent_contact)) {
			mEmergencyContactEdit.setText(info.urgent_contact);
		}
		// The emergency phone is skipped when its text is exactly "null".
		if (!info.urgent_contact_phone.equals("null")) {
			mEmergencyPhoneEdit.setText(info.urgent_contact_phone);
		}
		if (!TextUtils.isEmpty(info.servicetype))
			mServiceTypeEdit.setText(info.servicetype);
		if (!TextUtils.isEmpty(info.service))
			mServiceTargetEdit.setText(info.service);
		// sk 1 selects the first entry of YES_NO; any other value selects the second.
		for (int i = 0; i < YES_NO.length; i++) {
			if (YES_NO[i].equals(info.sk == 1 ? "是" : "否"))
				mCallSpinner.setSelection(i);

		}

	}

	/**
	 * Handles the image-upload broadcast. It stores the returned URL on mInfo and app-wide, so
	 * onResume and submit see it. Relative paths are prefixed with the app's HTTP base before
	 * display.
	 */
	private class MyBroadcastReciver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("action.volunteer.updata.headimg")) {
				String picUrl = intent.getStringExtra("picurl");
				mInfo.pic = picUrl;
				BaseApplication.getInstance().setHeadPicUrl(picUrl);
				LogUtils.i("http://203.0.113.20:8080/cdwbsvs" + picUrl);

				String imgURL = picUrl;
				if (!TextUtil.StartWithHttp(imgURL))
					imgURL = BaseApplication.getInstance().getHttpPostAPI() + imgURL;
				ImageLoader.getInstance().displayImage(imgURL, mHeadImage,
						BaseApplication.getInstance().getDisplayImageOptions());
			}
		}
	}
}
