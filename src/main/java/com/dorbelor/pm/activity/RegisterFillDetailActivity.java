/*
 * Collects a user's name, sex and ID card number, plus an organization chosen through three
 * cascading spinners, and when no account is passed in also an account and password that it
 * submits as a registration request. onCreate wires the views and starts getAreas, whose network
 * callback stores the root of the organization tree and posts message 1 to handler. handler fills
 * the first two spinners, and onItemSelected refills each lower spinner and records the dcode of
 * the chosen node at each level. onClick validates the form field by field, stopping at the first
 * bad one, picks the deepest non-empty dcode and calls requestRegistData, which reports the server
 * status and closes the screen on success.
 */
package com.dorbelor.pm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.pelnodor.BaseApplication;
import com.pelnodor.hotbar.R;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.util.LogUtils;
import com.message.ui.activity.BaseActivity;
import com.message.ui.models.JsonStatus;
import com.message.ui.utils.LoadDialog;
import com.message.ui.utils.RegexpUtils;
import com.message.ui.utils.RequestHelper;
import com.message.ui.view.ClearEditText;
import com.message.ui.view.ToastHelper;
import com.dorbelor.pm.model.JsonOrganizationStruct;
import com.dorbelor.pm.model.JsonOrganizationStructList;
import com.dorbelor.pm.utils.IDCard;

import java.util.ArrayList;

public class RegisterFillDetailActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemSelectedListener
{

	/**
	 * Options for the sex spinner; onClick sends 1 when the selected text equals the first entry
	 * and 2 otherwise.
	 */
	public final static String[] SEX_STRING =
	{ "男", "女" };

	private Button rightButton;
	private ClearEditText mAccountEdit, mPasswordEdit, mConfirmPasswordEdit;
	private EditText mNameEdit, mIdentityEdit;
	private Spinner mAreaSpinner1, mAreaSpinner2, mAreaSpinner3, mSexSpinner;
	private ArrayAdapter<String> adapter1, adapter2, adapter3, mSexAdapter;
	/**
	 * Root of the organization tree, taken as the first element of the server data; it stays null
	 * until a successful load, and every spinner branch checks it before walking its children.
	 */
	private JsonOrganizationStructList organizationStructList;
	private View mAccountLayout;
	private String mAccount, account, mName;
	private String mIdcard;
	/**
	 * dcode1 to dcode3 hold the code of the node chosen at each level, set to "" when that level
	 * is reset; mDcode is the one finally sent.
	 */
	private String dcode1, dcode2, dcode3, mDcode;
	private int mSex;
	/**
	 * These lists back the adapters directly: ArrayAdapter keeps the list it is given, so clearing
	 * and refilling a zone list and then calling notifyDataSetChanged changes the spinner contents
	 * without a new adapter.
	 */
	ArrayList<String> zone1 = new ArrayList<String>();
	ArrayList<String> zone2 = new ArrayList<String>();
	ArrayList<String> zone3 = new ArrayList<String>();
	/**
	 * Staging lists built first and then copied into the zone lists; on levels two and three index
	 * 0 is the placeholder, so spinner position p maps to child p - 1.
	 */
	private ArrayList<String> firstArea = new ArrayList<String>();
	private ArrayList<String> secondArea = new ArrayList<String>();
	private ArrayList<String> thirdArea = new ArrayList<String>();

	/**
	 * Sent unchanged as the type argument of the registration request.
	 */
	private int mType = 1;
	/**
	 * True when no account was passed in; it shows the account layout and lets the finish button
	 * submit a registration.
	 */
	private boolean isRegister;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_filldeatail_layout);

		findViewById(R.id.leftButton).setOnClickListener(this);
		rightButton = (Button) findViewById(R.id.rightButton);
		rightButton.setOnClickListener(this);
		((TextView) findViewById(com.ericssonlabs.R.id.topbar_title))
				.setText("填写信息");
		rightButton.setVisibility(View.VISIBLE);
		rightButton.setBackgroundResource(android.R.color.transparent);
		rightButton.setText("完成");

		mAccountEdit = (ClearEditText) findViewById(R.id.register_fillaccount_edit);
		mPasswordEdit = (ClearEditText) findViewById(R.id.register_fillpassword_edit);
		mConfirmPasswordEdit = (ClearEditText) findViewById(R.id.register_fillconfirmpassword_edit);
		mNameEdit = (EditText) findViewById(R.id.fillname_edit);
		mSexSpinner = (Spinner) findViewById(R.id.fillsex_spinner);
		mIdentityEdit = (EditText) findViewById(R.id.fillidentity_edit);
		mAreaSpinner1 = (Spinner) findViewById(R.id.fillarea_spinner);
		mAreaSpinner2 = (Spinner) findViewById(R.id.fillarea_spinner1);
		mAreaSpinner3 = (Spinner) findViewById(R.id.fillarea_spinner2);

		mAccountLayout = findViewById(R.id.linear_account_layout);
		mSexAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, SEX_STRING);
		mSexAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mSexSpinner.setAdapter(mSexAdapter);

		// Extras are null when the activity is started without any, leaving account null, which
		// TextUtils.isEmpty treats as empty, so that case is register mode.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null)
			account = bundle.getString("account");
		if (TextUtils.isEmpty(account))
		{
			mAccountLayout.setVisibility(View.VISIBLE);
			isRegister = true;
		}
		else
		{
			mAccountLayout.setVisibility(View.GONE);
			isRegister = false;
		}

		// Each level starts with only the placeholder, so every spinner has an item to show before
		// the tree arrives.
		firstArea.add("请选择");
		zone1.addAll(firstArea);

		secondArea.add("请选择");
		zone2.addAll(secondArea);

		thirdArea.add("请选择");
		zone3.addAll(thirdArea);

		adapter1 = new ArrayAdapter<String>(this, R.layout.my_fset_spinner,
				zone1);
		adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mAreaSpinner1.setAdapter(adapter1);
		// One listener serves all three spinners; onItemSelected tells them apart by the parent
		// argument.
		mAreaSpinner1.setOnItemSelectedListener(this);

		adapter2 = new ArrayAdapter<String>(this, R.layout.my_fset_spinner,
				zone2);
		adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mAreaSpinner2.setAdapter(adapter2);
		mAreaSpinner2.setOnItemSelectedListener(this);

		adapter3 = new ArrayAdapter<String>(this, R.layout.my_fset_spinner,
				zone3);
		adapter3.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mAreaSpinner3.setAdapter(adapter3);
		mAreaSpinner3.setOnItemSelectedListener(this);

		// The load starts only after all three adapters exist, because handler writes into them.
		getAreas();
	}

	private void getAreas()
	{
		RequestHelper.getInstance().getListFullDept(
				new RequestCallBack<String>()
				{
					@Override
					public void onStart()
					{
						super.onStart();
						if (RegisterFillDetailActivity.this == null
								|| RegisterFillDetailActivity.this.isFinishing())
							return;
						// The progress dialog is shown only while no tree has been loaded yet.
						if (organizationStructList == null)
							LoadDialog.showDialog(
									RegisterFillDetailActivity.this, "正在获取所有的团队信息...");
					}

					@Override
					public void onCancelled()
					{
						super.onCancelled();
						LoadDialog.dismissDialog();
					}

					@Override
					public void onFailure(HttpException error, String msg)
					{
						LogUtils.i("ExceptionCode : " + error.getExceptionCode()
								+ "; msg : " + msg);
						LoadDialog.dismissDialog();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseinfo)
					{
						LogUtils.i("getListFullDept : " + responseinfo.result);
						if (responseinfo == null
								|| TextUtils.isEmpty(responseinfo.result))
						{
							LoadDialog.dismissDialog();
							return;
						}

						JsonOrganizationStruct jsonOrganizationStruct = JSON
								.parseObject(responseinfo.result,
										JsonOrganizationStruct.class);
						// Only status "1" with a non-empty data list stores a root, and only then
						// does handler have anything to draw.
						if (jsonOrganizationStruct != null
								&& jsonOrganizationStruct.getStatus().equals(
										"1"))
						{
							ArrayList<JsonOrganizationStructList> jsonOrganizationStructList = jsonOrganizationStruct
									.getData();
							if (jsonOrganizationStructList != null
									&& jsonOrganizationStructList.size() > 0)
							{
								organizationStructList = jsonOrganizationStructList
										.get(0);
								handler.sendEmptyMessage(1);
							}
						}
						else if (jsonOrganizationStruct.getStatus()
								.equals("0"))
						{
							// Status "0" still posts message 1, which changes nothing while the
							// root is null, then shows the server's message.
							handler.sendEmptyMessage(1);
							ToastHelper.makeTextShow(
									RegisterFillDetailActivity.this,
									jsonOrganizationStruct.getMessage(), 0);
						}
						// Closes the dialog on every path that reaches the end of a parsed
						// response.
						LoadDialog.dismissDialog();
					}
				});
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.leftButton:
			Intent leftButtonIntent = new Intent(this, LoginActivity.class);
			startActivity(leftButtonIntent);
			finish();
			BaseApplication.getInstance().pushOutActivity(this);
			break;
		case R.id.rightButton:
			// Checks run in this order: name, ID number, then the register-only account and
			// password checks; the first failure marks its field, focuses it and returns, so
			// nothing is submitted.
			mName = mNameEdit.getText().toString();
			mIdcard = mIdentityEdit.getText().toString();
			// 1 = male, 2 = female
			mSex = mSexSpinner.getSelectedItem().toString().equals("男") ? 1 : 2;
			if (TextUtils.isEmpty(mName))
			{
				mNameEdit.setError("姓名要填上哦！");
				mNameEdit.requestFocus();
				return;
			}
			// Requires 2 to 5 characters, each in the CJK ideograph range given; two Chinese
			// characters pass, while a Latin name such as "Tom" fails.
			if (!RegexpUtils.isRegexpValidate(mName, "^[一-龥]{2,5}$"))
			{
				mNameEdit.setError("姓名为2-5个中文！");
				mNameEdit.requestFocus();
				return;
			}
			if (TextUtils.isEmpty(mIdcard))
			{
				mIdentityEdit.setError("身份证号要填上哦！");
				mIdentityEdit.requestFocus();
				return;
			}
			new IDCard();
			// The input is lowercased before the check, and any returned text other than exactly
			// "YES" rejects it.
			if (!IDCard.IDCardValidate(mIdcard.toLowerCase()).equals("YES"))
			{
				mIdentityEdit.setError("身份证号码有误！");
				mIdentityEdit.requestFocus();
				return;
			}
			// The account and password checks and the request run only in register mode.
			if (isRegister)
			{
				mAccount = mAccountEdit.getText().toString();
				if (TextUtils.isEmpty(mAccount))
				{
					mAccountEdit.setError("用户名要填上哦！");
					mAccountEdit.requestFocus();
					return;
				}
				// Accepts 4 to 10 letters, digits or CJK ideographs.
				if (!RegexpUtils.isRegexpValidate(mAccount,
						"^[A-Za-z0-9一-龥]{4,10}$"))
				{
					mAccountEdit.setError("用户名不能少于4位或超过10位！");
					mAccountEdit.requestFocus();
					return;
				}
				String mPassword = mPasswordEdit.getText().toString();
				String mRepassword = mConfirmPasswordEdit.getText().toString();
				if (TextUtils.isEmpty(mPassword))
				{
					mPasswordEdit.setError("密码要填上哦！");
					mPasswordEdit.requestFocus();
					return;
				}
				// Accepts 6 to 12 ASCII letters or digits: "abc123" passes, "abc12" fails on
				// length.
				if (!RegexpUtils.isRegexpValidate(mPassword,
						"^[A-Za-z0-9]{6,12}$"))
				{
					mPasswordEdit.setError("密码为6-12位数字、字母组合！");
					mPasswordEdit.requestFocus();
					return;
				}
				// Compared only after the format check, so a confirmation mismatch is reported
				// only for a validly formatted password.
				if (!mRepassword.equals(mPassword))
				{
					mConfirmPasswordEdit.setError("两次输入密码不一致！");
					mConfirmPasswordEdit.requestFocus();
					return;
				}
				// use the deepest selected organization level
				if (dcode3 != null && dcode3 != "")
					mDcode = dcode3;
				else if (dcode2 != null && dcode2 != "")
					mDcode = dcode2;
				else
					mDcode = dcode1;
				// Both the password and its confirmation are sent, along with the sex code and
				// mType.
				requestRegistData(mAccount, mPassword, mRepassword, mName,
						mSex, mType, mIdcard, mDcode);
			}
			break;
		}
	}

	private void requestRegistData(String account, String password,
			String repassword, String name, int sex, int type, String idcard,
			String dcode)
	{
		RequestHelper.getInstance().reg(account, password, repassword, name,
				sex, type, idcard, dcode, new RequestCallBack<String>()
				{
					@Override
					public void onStart()
					{
						super.onStart();
						if (RegisterFillDetailActivity.this == null
								|| RegisterFillDetailActivity.this.isFinishing())
							return;
						LoadDialog.showDialog(RegisterFillDetailActivity.this,
								"正在提交数据...");
					}

					@Override
					public void onCancelled()
					{
						super.onCancelled();
						LoadDialog.dismissDialog();
					}

					@Override
					public void onFailure(HttpException error, String msg)
					{
						LogUtils.e(msg);
						LoadDialog.dismissDialog();
						ToastHelper.makeTextShow(
								RegisterFillDetailActivity.this, 0,
								"注册失败，请重新提交...", 0);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo)
					{
						LogUtils.e("requestRegistData : " + responseInfo.result);
						LoadDialog.dismissDialog();
						if (responseInfo == null
								|| TextUtils.isEmpty(responseInfo.result))
						{
							ToastHelper.makeTextShow(
									RegisterFillDetailActivity.this, 0,
									"注册失败，请重新提交...", 0);
							return;
						}

						JsonStatus jsonStatus = JSON.parseObject(
								responseInfo.result, JsonStatus.class);
						// Status "1" closes the screen, "2" means the account exists and keeps the
						// form open for a new name, and anything else gets the generic failure
						// toast.
						if (jsonStatus.getStatus().equalsIgnoreCase("1"))
						{
							ToastHelper.makeTextShow(
									RegisterFillDetailActivity.this, 0,
									"注册成功！", 0);
							finish();
							BaseApplication.getInstance().pushOutActivity(
									RegisterFillDetailActivity.this);
						}
						else if (jsonStatus.getStatus()
								.equalsIgnoreCase("2"))
						{
							ToastHelper.makeTextShow(
									RegisterFillDetailActivity.this, 0,
									"账号已存在！", 0);
						}
						else
						{
							ToastHelper.makeTextShow(
									RegisterFillDetailActivity.this, 0,
									"注册失败，请重新提交...", 0);
						}
					}
				});
	}

	/**
	 * Built with the no-argument constructor while the activity is being created on the main
	 * thread, so handleMessage runs on that thread and may update the adapters.
	 */
	Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case 1:
				if (organizationStructList != null)
				{
					// The first spinner is replaced by the root's name alone, with no placeholder,
					// and dcode1 takes the root's code.
					dcode1 = organizationStructList.getDcode();
					firstArea.clear();
					firstArea.add(organizationStructList.getName());
					zone1.clear();
					zone1.addAll(firstArea);
					adapter1.notifyDataSetChanged();
					ArrayList<JsonOrganizationStructList> dataList = organizationStructList
							.getChildren();
					if (dataList != null && dataList.size() > 0)
					{
						secondArea.clear();
						secondArea.add("请选择");
						for (int i = 0; i < dataList.size(); i++)
						{
							secondArea.add(dataList.get(i).getName());
						}
						zone2.clear();
						zone2.addAll(secondArea);
						// Restores the earlier level-two pick by name; indexOf gives -1 when that
						// name, such as "" or null, is absent, and the spinner then falls back to
						// the placeholder at 0.
						oldArea2Index = secondArea.indexOf(oldArea2);
						adapter2.notifyDataSetChanged();
						if (oldArea2Index == -1)
							mAreaSpinner2.setSelection(0);
						else
							mAreaSpinner2.setSelection(oldArea2Index);
					}
				}
				break;
			}
		}
	};

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id)
	{
		if (parent == mAreaSpinner1)
		{
			// Returning to the placeholder clears the remembered names so lower levels do not
			// restore stale picks.
			if (mAreaSpinner1.getSelectedItemPosition() == 0)
			{
				oldArea1 = "";
				oldArea2 = "";
				oldArea3 = "";
			}
			if (organizationStructList != null)
			{
				ArrayList<JsonOrganizationStructList> dataList = organizationStructList
						.getChildren();
				// Without children or with position 0, the else branch clears dcode1 and resets
				// both lower spinners to the placeholder.
				if (dataList != null && dataList.size() > 0 && position > 0)
				{
					secondArea.clear();
					secondArea.add("请选择");
					for (int i = 0; i < dataList.size(); i++)
					{
						secondArea.add(dataList.get(i).getName());
					}
					zone2.clear();
					zone2.addAll(secondArea);
					oldArea2Index = secondArea.indexOf(oldArea2);
					adapter2.notifyDataSetChanged();
					if (oldArea2Index == -1)
						mAreaSpinner2.setSelection(0);
					else
						mAreaSpinner2.setSelection(oldArea2Index);
					dcode1 = organizationStructList.getDcode();
					LogUtils.i("dcode1" + dcode1);
				}
				else
				{
					dcode1 = "";
					secondArea.clear();
					secondArea.add("请选择");
					zone2.clear();
					zone2.addAll(secondArea);
					adapter2.notifyDataSetChanged();
					mAreaSpinner2.setSelection(0);
					thirdArea.clear();
					thirdArea.add("请选择");
					zone3.clear();
					zone3.addAll(thirdArea);
					adapter3.notifyDataSetChanged();
					mAreaSpinner3.setSelection(0);
				}
			}
			else
				dcode1 = "";
		}
		else if (parent == mAreaSpinner2)
		{
			if (mAreaSpinner2.getSelectedItemPosition() == 0)
			{
				oldArea2 = "";
				oldArea3 = "";
			}
			// Position p selects child p - 1 because of the placeholder; for example, picking the
			// third entry (p = 2) reads children.get(1).
			if (organizationStructList != null && position > 0)
			{
				if (organizationStructList.getChildren() != null
						&& organizationStructList.getChildren().size() > 0)
				{
					JsonOrganizationStructList tempJsonOrganizationStructList = organizationStructList
							.getChildren().get(position - 1);
					if (tempJsonOrganizationStructList != null)
					{
						ArrayList<JsonOrganizationStructList> dataList = tempJsonOrganizationStructList
								.getChildren();
						if (dataList != null && dataList.size() > 0
								&& position > 0)
						{
							thirdArea.clear();
							thirdArea.add("请选择");
							for (int i = 0; i < dataList.size(); i++)
							{
								thirdArea.add(dataList.get(i).getName());
							}
							zone3.clear();
							zone3.addAll(thirdArea);
							adapter3.notifyDataSetChanged();
							oldArea3Index = zone3.indexOf(oldArea3);
							if (oldArea3Index == -1)
								mAreaSpinner3.setSelection(0);
							else
								mAreaSpinner3.setSelection(oldArea3Index);
							// Kept so the level-three branch can find this parent again, since its
							// own position only indexes the grandchildren.
							secondPos = position - 1;
							dcode2 = organizationStructList.getChildren()
									.get(position - 1).getDcode();
						}
						else
						{
							// A level-two node with no children is final: its own code becomes
							// dcode2 and the third spinner is emptied back to the placeholder.
							dcode2 = tempJsonOrganizationStructList.getDcode();
							thirdArea.clear();
							thirdArea.add("请选择");
							zone3.clear();
							zone3.addAll(thirdArea);
							adapter3.notifyDataSetChanged();
							mAreaSpinner3.setSelection(0);
						}
					}
				}
			}
			else
			{
				// On the placeholder or with no tree loaded, dcode2 is cleared so onClick falls
				// back to dcode1.
				dcode2 = "";
				thirdArea.clear();
				thirdArea.add("请选择");
				zone3.clear();
				zone3.addAll(thirdArea);
				adapter3.notifyDataSetChanged();
				mAreaSpinner3.setSelection(0);
			}
		}
		else if (parent == mAreaSpinner3)
		{
			if (organizationStructList != null && position > 0)
			{
				if (organizationStructList.getChildren() != null
						&& organizationStructList.getChildren().size() > 0)
				{
					// The parent comes from secondPos, recorded at the last level-two pick that
					// had children, and position p maps to grandchild p - 1.
					JsonOrganizationStructList tempJsonOrganizationStructList = organizationStructList
							.getChildren().get(secondPos);
					if (tempJsonOrganizationStructList != null)
					{
						ArrayList<JsonOrganizationStructList> dataList = tempJsonOrganizationStructList
								.getChildren();
						if (dataList != null && dataList.size() > 0)
						{
							dcode3 = dataList.get(position - 1).getDcode();
						}
					}
				}
			}
			else
			{
				// The placeholder clears dcode3, so onClick uses a higher level.
				dcode3 = "";
			}
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent)
	{
	}

	/**
	 * Names of earlier selections, looked up by indexOf to restore spinner positions after a
	 * refill; they are cleared to "" when a higher level returns to its placeholder.
	 */
	private String oldArea1, oldArea2, oldArea3;

	private int oldArea1Index, oldArea2Index, oldArea3Index;

	/**
	 * Index into the root's children for the current level-two choice; it starts at 0.
	 */
	private int secondPos;
}
