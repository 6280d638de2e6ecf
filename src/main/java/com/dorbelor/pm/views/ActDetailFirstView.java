/*
 * A custom LinearLayout that forms the top part of an activity detail screen. It shows the title,
 * status, praise and follow counts, time, place, the creator's card, up to five member icons, and
 * a bar of up to four operation buttons. InitInfo works out a state code from the viewer's
 * relation to the activity, sets up the buttons for that state, and then calls InitView to fill
 * the common fields. onClick chooses what to do from the clicked button's current label. Each
 * network callback changes actDetailInfo in place and posts a message to mHandler, which redraws
 * the view or navigates away. Only the two-argument constructor inflates the layout and registers
 * the follow receiver, so the host must call unregisterReceiver when it is done.
 */
package com.dorbelor.pm.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.joysim.kmsg.data.KID;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.pelnodor.BaseApplication;
import com.pelnodor.ClassPathManager;
import com.pelnodor.hotbar.R;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.util.LogUtils;
import com.message.ui.Chat;
import com.message.ui.activity.ReportActivity;
import com.message.ui.models.ActSimpleInfo;
import com.message.ui.models.JsonStatus;
import com.message.ui.models.NewUserInfo;
import com.message.ui.utils.CommomUtils;
import com.message.ui.utils.ContactCacheUtil;
import com.message.ui.utils.ImageLoaderHelper;
import com.message.ui.utils.LoadDialog;
import com.message.ui.utils.QRCodeUtil;
import com.message.ui.utils.RegexpUtils;
import com.message.ui.utils.RequestHelper;
import com.message.ui.utils.UMengSahreUtil;
import com.message.ui.view.MorePopWindow;
import com.message.ui.view.ToastHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.dorbelor.pm.activity.ActInfoActivity;
import com.dorbelor.pm.activity.ActMemberListActivity;
import com.dorbelor.pm.activity.CreateActivity;
import com.dorbelor.pm.activity.QRCodeActivity;
import com.dorbelor.pm.activity.SignOutActivity;
import com.dorbelor.pm.main.VolunteerMainActivity;
import com.dorbelor.pm.model.ActDetailInfo;
import com.dorbelor.pm.model.ActEnterReq;
import com.dorbelor.pm.model.ActMember;
import com.dorbelor.pm.utils.MyJsonUtil;
import com.zxing.activity.CaptureActivity;

import java.util.ArrayList;
import java.util.List;

public class ActDetailFirstView extends LinearLayout implements
		View.OnClickListener {
	/**
	 * Host context, used to start screens and show dialogs. Many handlers cast it to Activity, so
	 * the view must sit inside an Activity.
	 */
	Context mContext;
	LinearLayout titleLinearLayout;
	ImageView parseImageView;
	ImageView focusImageView;
	TextView act_status;
	TextView act_title;
	ImageView act_icon;
	private LinearLayout act_detail;
	TextView attention_num;
	TextView praise_num;
	TextView act_date;
	TextView act_place;
	TextView show_more;

	LinearLayout act_checkoutLinearLayout;
	ImageView act_checkoutImageView;
	LinearLayout operationLinearLayout;
	Button operationButton1;
	Button operationButton2;
	Button operationButton3;
	Button operationButton4;
	TextView separatorLine1;
	TextView separatorLine2;
	LinearLayout jujuActLinearLayout;
	LinearLayout captainInfoLinearLayout;
	LinearLayout captainInfoUnderLine;
	ImageView headImage;
	TextView nameTextView;
	ImageView sex_Image;
	LinearLayout sendMsgLinearLayout;
	LinearLayout attentionLinearLayout;
	TextView attentionSheTextView;
	TextView attentionNumTextView;
	TextView act_member_count;
	LinearLayout group_chat;
	LinearLayout memberLinearLayout;
	/**
	 * Five fixed icon slots. InitMemberIcon shows at most this many members and ignores the rest
	 * of the list.
	 */
	ImageView[] memberIconList = new ImageView[5];
	/**
	 * Holds the registration dialog once apply() has shown it. The confirm listener reads this
	 * field when it is clicked, not when it is created, so the listener sees the dialog that is
	 * currently shown.
	 */
	Dialog apply_dialog = null;
	/**
	 * Shared with the caller of InitMemberIcon, which stores the given list itself. addMember and
	 * removeMember then change that same list in place.
	 */
	List<ActMember> listActMember;
	/**
	 * The activity model for this view. Every callback changes it in place and then asks mHandler
	 * to redraw, so the screen always shows this object's current state.
	 */
	ActDetailInfo actDetailInfo;
	MyBroadcastReciver myBroadcastReciver;
	/**
	 * One of the state constants below. InitInfo recomputes it; InitView and showMorePopupWindow
	 * read it to decide which controls to show.
	 */
	private int thisAction;
	/**
	 * The status word chosen in the InitInfo switch. InitView passes it to the member sub-view, so
	 * it must be set before InitView runs.
	 */
	private String act_statusText;

	/**
	 * The views from here on belong to the host screen and are injected through setters. They stay
	 * null until those setters are called, which is why InitInfo checks them for null first.
	 */
	View rightButton;
	Button applyButton;
	LinearLayout inviteFriendsLinearLayout;
	TextView inviteFriendsTextView;

	ImageView inviteFriendsImageView;
	/**
	 * State codes compared against thisAction in InitInfo, InitView and showMorePopupWindow. Only
	 * how they compare to each other matters, so each must keep a distinct value.
	 */
	public static final int ActivityInformationStartAction = 0;
	public static final int ActivityInformationCompleteAction = 1;
	public static final int ActivityInformationNoStartAction = 2;
	public static final int MyApplyNoStartAuditedAction = 5;
	public static final int MyApplyNoStartAuditFailAction = 6;
	public static final int MyApplyNoStartNoAuditAction = 7;
	public static final int MyApplyStartMemberAction = 8;
	public static final int MyApplyStartViceCaptainAction = 9;
	public static final int MyApplyCompleteAction = 10;
	public static final int MyCreateStartAction = 11;
	public static final int MyCreateCompleteAction = 12;
	public static final int MyCreateNoStartAuditedAction = 13;
	public static final int MyCreateNoStartAuditFailAction = 14;
	public static final int MyCreateNoStartNoAuditAction = 15;

	/**
	 * Created anew on every showMorePopupWindow call. Each menu item's listener dismisses this
	 * instance before acting.
	 */
	private MorePopWindow morePopWindow;

	/**
	 * Stores the context only. It does not inflate the layout, look up child views or register the
	 * receiver, so the other methods rely on the two-argument constructor.
	 */
	public ActDetailFirstView(Context context) {
		super(context);
		mContext = context;
	} 

	/**
	 * Used when the view is inflated from XML. It inflates act_detail_item0 into this view, caches
	 * the child views, wires the controls that need no model data, and registers the follow
	 * receiver. The remaining listeners are set in InitView.
	 */
	public ActDetailFirstView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		LayoutInflater mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mInflater.inflate(R.layout.act_detail_item0, this);

		titleLinearLayout = (LinearLayout) findViewById(R.id.titleLinearLayout);
		parseImageView = (ImageView) findViewById(R.id.parseImageView);
		focusImageView = (ImageView) findViewById(R.id.focusImageView);
		act_status = (TextView) findViewById(R.id.act_status);
		act_title = (TextView) findViewById(R.id.act_title);
		act_icon = (ImageView) findViewById(R.id.act_icon);
		act_detail = (LinearLayout) findViewById(R.id.ll_act_detail);
		attention_num = (TextView) findViewById(R.id.attention_num);
		praise_num = (TextView) findViewById(R.id.praise_num);
		act_date = (TextView) findViewById(R.id.act_date);
		act_place = (TextView) findViewById(R.id.act_place);
		show_more = (TextView) findViewById(R.id.show_more);
		
		act_checkoutLinearLayout = (LinearLayout) findViewById(R.id.act_checkoutLinearLayout);
		act_checkoutImageView = (ImageView) findViewById(R.id.act_checkoutImageView);

		operationLinearLayout = (LinearLayout) findViewById(R.id.operationLinearLayout);
		operationButton1 = (Button) findViewById(R.id.operationButton1);
		operationButton2 = (Button) findViewById(R.id.operationButton2);
		operationButton3 = (Button) findViewById(R.id.operationButton3);
		operationButton4 = (Button) findViewById(R.id.operationButton4);

		separatorLine1 = (TextView) findViewById(R.id.separatorLine1);
		separatorLine2 = (TextView) findViewById(R.id.separatorLine2);

		jujuActLinearLayout = (LinearLayout) findViewById(R.id.jujuActLinearLayout);
		captainInfoLinearLayout = (LinearLayout) findViewById(R.id.captainInfoLinearLayout);
		captainInfoUnderLine = (LinearLayout) findViewById(R.id.captainInfoUnderLine);
		headImage = (ImageView) findViewById(R.id.headImage);
		nameTextView = (TextView) findViewById(R.id.nameTextView);
		sex_Image = (ImageView) findViewById(R.id.sex_Image);
		sendMsgLinearLayout = (LinearLayout) findViewById(R.id.sendMsgLinearLayout);
		attentionLinearLayout = (LinearLayout) findViewById(R.id.attentionLinearLayout);
		attentionSheTextView = (TextView) findViewById(R.id.attentionShe);
		attentionNumTextView = (TextView) findViewById(R.id.attentionNum);
		act_member_count = (TextView) findViewById(R.id.act_member_count);
		group_chat = (LinearLayout) findViewById(R.id.group_chat);
		memberLinearLayout = (LinearLayout) findViewById(R.id.memberLinearLayout);
		// Slot order sets display order: list entry i goes into memberIconList[i].
		memberIconList[0] = (ImageView) findViewById(R.id.memberIcon1);
		memberIconList[1] = (ImageView) findViewById(R.id.memberIcon2);
		memberIconList[2] = (ImageView) findViewById(R.id.memberIcon3);
		memberIconList[3] = (ImageView) findViewById(R.id.memberIcon4);
		memberIconList[4] = (ImageView) findViewById(R.id.memberIcon5);

		// The title row and the detail row both open ActInfoActivity. The operation buttons all
		// share onClick, which tells them apart by their label.
		titleLinearLayout.setOnClickListener(this);
		act_detail.setOnClickListener(this);
		act_checkoutLinearLayout.setOnClickListener(this);
		operationButton1.setOnClickListener(this);
		operationButton2.setOnClickListener(this);
		operationButton3.setOnClickListener(this);
		operationButton4.setOnClickListener(this);
		show_more.setOnClickListener(this);

		// Registered on the host context and paired with unregisterReceiver(). The host must call
		// that method, or the receiver stays registered after the view is gone.
		myBroadcastReciver = new MyBroadcastReciver();
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction("AttentionUserAction");
		mContext.registerReceiver(myBroadcastReciver, mFilter);
	}

	/**
	 * Broadcasts the creator's new follow state so that every registered instance showing this creator,
	 * this one included, updates its follow label and count.
	 */
	private void SendAttentionUserReciver(long userId, int attentionShe,
			int attentionNum) {
		// The userId extra carries the activity owner id. Each receiver compares it with its own
		// model and ignores the broadcast when they differ.
		Intent intent = new Intent();
		intent.setAction("AttentionUserAction");
		intent.putExtra("userId", userId);
		intent.putExtra("attentionShe", attentionShe);
		intent.putExtra("attentionNum", attentionNum);
		mContext.sendBroadcast(intent);
	}

	/**
	 * Applies a follow change sent by SendAttentionUserReciver, so every detail view showing the
	 * same creator keeps the same follow label, count and colour.
	 */
	private class MyBroadcastReciver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The filter registers only this action, so is1 is true for every intent this receiver
			// gets.
			boolean is1 = (intent.getAction()
					.equals("AttentionUserAction"));
			// The catch also covers a broadcast that arrives before InitInfo has set
			// actDetailInfo. The exception is printed and the broadcast is dropped.
			try {
				if (is1) {
					// A missing extra reads as 0 and only matches an owner whose id is 0.
					long userId = intent.getLongExtra("userId", 0);
					if (userId != actDetailInfo.getOwnerid()) {
						return;
					}
					int attentionShe = intent.getIntExtra("attentionShe", 0);
					int attentionNum = intent.getIntExtra("attentionNum", 0);
					actDetailInfo.setFlagatten(attentionShe);
					actDetailInfo.setUserattensum(attentionNum);
					// Uses the has_atten colour when following and blue otherwise. InitView and
					// mHandler case 2 use the same colours.
					if (actDetailInfo.getFlagatten() == 1) {
						attentionSheTextView.setTextColor(getResources()
								.getColor(R.color.has_atten));
						attentionNumTextView.setTextColor(getResources()
								.getColor(R.color.has_atten));
					} else {
						attentionSheTextView.setTextColor(getResources()
								.getColor(R.color.blue));
						attentionNumTextView.setTextColor(getResources()
								.getColor(R.color.blue));
					}
					// Reads "已关注(" (following) or "关注TA(" (follow them). The count view then
					// supplies the number and the closing parenthesis, e.g. "已关注(" + "12)".
					attentionSheTextView
							.setText(actDetailInfo.getFlagatten() == 1 ? "已关注("
									: "关注TA(");
					attentionNumTextView.setText(actDetailInfo
							.getUserattensum() + ")");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Counterpart of the registration in the two-argument constructor. Android throws
	 * IllegalArgumentException if a receiver is unregistered when it is not registered, so the
	 * host should call this once.
	 */
	public void unregisterReceiver() {
		mContext.unregisterReceiver(myBroadcastReciver);
	}

	@Override
	public void onClick(View view) {
		// Controls are told apart by view id. The four operation buttons share one case and are
		// then told apart by their current label.
		switch (view.getId()) {
		// 1 - localclose flips the location sign-out flag: a current value of 0 sends 1, and 1
		// sends 0. The row is visible only in MyCreateStartAction.
		case R.id.act_checkoutLinearLayout:
			localSetupAct(actDetailInfo.getId(),
					1 - actDetailInfo.getLocalclose());
			break;
		case R.id.titleLinearLayout:
			if (actDetailInfo != null) {
				Intent intent = new Intent(mContext, ActInfoActivity.class);
				intent.putExtra("actDetailInfo", actDetailInfo);
				mContext.startActivity(intent);
				BaseApplication.getInstance().pushInActivity((Activity) mContext);
			}
			break;
		case R.id.ll_act_detail:
			if (actDetailInfo != null) {
				Intent intent = new Intent(mContext, ActInfoActivity.class);
				intent.putExtra("actDetailInfo", actDetailInfo);
				mContext.startActivity(intent);
				BaseApplication.getInstance().pushInActivity((Activity) mContext);
			}
			break;
		// Praising and following the activity do nothing unless vstatus is 1. Other audit states
		// leave the tap without effect.
		case R.id.parseImageView:
			if (actDetailInfo.getVstatus() == 1) {
				actPraise();
			}
			break;
		case R.id.focusImageView:
			if (actDetailInfo.getVstatus() == 1) {
				actAtten();
			}
			break; 
		case R.id.operationButton1:
		case R.id.operationButton2:
		case R.id.operationButton3:
		case R.id.operationButton4:
			// Each label tested below must match, character for character, a text set in InitInfo.
			// Changing a label in one place without the other silently disables that button.
			if (actDetailInfo != null) {
				Button button = (Button) view;
				if (button.getText().toString().equals("签到扫码")) {
					// "签到扫码" starts the scanner with request code 2 and "签退扫码" with code 3. The
					// scan result returns to the host activity's onActivityResult, not to this
					// view; checkIn and checkOut take the activity id and the scanned string.
					Intent intent = new Intent(mContext, CaptureActivity.class);
					((Activity) mContext).startActivityForResult(intent, 2);
				} else if (button.getText().toString().equals("签退扫码")) {
					Intent intent = new Intent(mContext, CaptureActivity.class);
					((Activity) mContext).startActivityForResult(intent, 3);
				} else if (button.getText().toString().equals("启动活动")) {
					startAct(actDetailInfo.getId());
				} else if (button.getText().toString().equals("结束活动")) {
					endAct(actDetailInfo.getId());
				} else if (button.getText().toString().equals("评分")) {
					Intent intent = new Intent(mContext, CommentSendActivity.class);
					intent.putExtra("actid", actDetailInfo.getId());
					intent.putExtra("sourceActivity", "ActDetailActivity");
					mContext.startActivity(intent);
					BaseApplication.getInstance().pushInActivity((Activity) mContext);
				} else if (button.getText().toString().equals("查看评分")) {
					// The average rating is total score divided by the number of raters. The zero
					// check sends 0 when nobody has rated yet, instead of dividing by zero.
					double score = 0;
					if (actDetailInfo.getScoreusernum() != 0) {
						score = actDetailInfo.getTotalscore() / actDetailInfo.getScoreusernum();
					}
					Intent intent = new Intent(mContext, CommentGetActivity.class);
					intent.putExtra("actid", actDetailInfo.getId());
					intent.putExtra("score", score);
					mContext.startActivity(intent);
					BaseApplication.getInstance().pushInActivity((Activity) mContext);
				} else if (button.getText().toString().equals("取消活动")) {
					delActivity(actDetailInfo.getId());
				} else if (button.getText().toString().equals("邀请朋友")) {
					inviteFriend();
				} else if (button.getText().toString().equals("报名")) {
					apply();
				} else if (button.getText().toString().equals("取消报名")) {
					exitActivity(actDetailInfo.getId());
				} else if (button.getText().toString().equals("签到")) {
					// "签到" shows the current user's volunteer QR code, built from
					// BaseApplication.getNhvaid(), for the captain to scan.
					String vnum = BaseApplication.getNhvaid();
					String qrcode = QRCodeUtil.CreateVolunteerQRCode(vnum);
					Intent intent = new Intent(mContext,
							QRCodeActivity.class);
					intent.putExtra("qrcode", qrcode);
					mContext.startActivity(intent);
					BaseApplication.getInstance().pushInActivity((Activity) mContext);
				} else if (button.getText().toString().equals("签退")) {
					// For "签退", localclose 1 means the captain turned on location sign-out.
					// SignOutActivity then gets the activity id, the volunteer code and the
					// activity's coordinates. Otherwise the plain QR code screen is shown, as for
					// sign-in.
					boolean signOutByLocation = actDetailInfo.getLocalclose() == 1;
					if (signOutByLocation) {
						String qrcode = QRCodeUtil.CreateVolunteerQRCode(BaseApplication.getNhvaid());
						Intent intent = new Intent(mContext,
								SignOutActivity.class);
						intent.putExtra("actId", actDetailInfo.getId());
						intent.putExtra("qrcode", qrcode);
						intent.putExtra("lat", actDetailInfo.getLat());
						intent.putExtra("lng", actDetailInfo.getLng());
						mContext.startActivity(intent);
						BaseApplication.getInstance().pushInActivity((Activity) mContext);
					} else {
						String qrcode = QRCodeUtil.CreateVolunteerQRCode(BaseApplication.getNhvaid());
						Intent intent = new Intent(mContext,
								QRCodeActivity.class);
						intent.putExtra("qrcode", qrcode);
						mContext.startActivity(intent);
						BaseApplication.getInstance().pushInActivity((Activity) mContext);
					}
				} else if (button.getText().toString().equals("分享")) {
					// The share payload has type "act" plus id, name, picture, description and
					// activity type. showMorePopupWindow's share item builds the same object.
					JSONObject json = new JSONObject();
					json.put("type", "act");
					json.put("id", actDetailInfo.getId());
					json.put("name", actDetailInfo.getActname());
					json.put("imageUrl", actDetailInfo.getActpic());
					json.put("description", actDetailInfo.getActdetails());
					json.put("acttype", actDetailInfo.getActtype()); // 活动类型
					UMengSahreUtil.getInstance(mContext).showDialog(json);
				}
			}
			break;
		case R.id.headImage:
			// Opens the creator's personal home page. The target screen class comes from
			// ClassPathManager, so this view does not depend on it directly.
			Intent intent = new Intent(mContext, ClassPathManager
					.getInstance().getPersonalHomePageActivity());
			intent.putExtra("id", actDetailInfo.getUserownerid());
			mContext.startActivity(intent);
			BaseApplication.getInstance().pushInActivity((Activity) mContext);
			break;
		case R.id.sendMsgLinearLayout:
			// Opens a chat with the creator. It passes groupId 0 and a KID built from the app id,
			// userownerid and 0.
			Intent intent1 = new Intent(mContext, Chat.class);
			intent1.putExtra("userName", actDetailInfo.getUsername());
			intent1.putExtra("groupId", 0);
			KID kid1 = new KID(BaseApplication.getInstance().getAppId(), actDetailInfo.getUserownerid(), (short)0);
			intent1.putExtra("kid", kid1.toString());
			mContext.startActivity(intent1);
			BaseApplication.getInstance().pushInActivity((Activity) mContext);
			break;
		case R.id.attentionLinearLayout:
			attentionUser(actDetailInfo.getUserownerid());
			break;
		case R.id.group_chat:
			// A group chat opens only when groupid is positive. Otherwise a toast says the group
			// does not exist.
			if(actDetailInfo.getGroupid()>0){
				Intent intent2 = new Intent(mContext, Chat.class);
				intent2.putExtra("ActivityGroup", true);
				intent2.putExtra("userName", actDetailInfo.getActname());
				intent2.putExtra("groupId", actDetailInfo.getGroupid());
				mContext.startActivity(intent2);
				BaseApplication.getInstance().pushInActivity((Activity) mContext);
			}else{
				Toast.makeText(mContext, "群组不存在", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.show_more:
			if(actDetailInfo!=null){
				Intent intent2 = new Intent(mContext, ActMemberListActivity.class);
				intent2.putExtra("actDetailInfo", actDetailInfo);
				mContext.startActivity(intent2);
				BaseApplication.getInstance().pushInActivity((Activity) mContext);
			}
			break;
		}
	}

	/**
	 * Adds the current user locally after a successful registration that needs no review
	 * (regcheckstatus 0); otherwise it does nothing. The icon row and count are updated first, so
	 * the screen changes even if the database write below fails.
	 */
	private void addMember() {
		if (actDetailInfo.getRegcheckstatus() == 0) {
			ActMember actMember = new ActMember();
			actMember.setIcon(BaseApplication.getInstance().getNewUserInfo().getIcon());
			actMember.setOwnerid(BaseApplication.getUserId_2());
			if (listActMember == null) {
				listActMember = new ArrayList<ActMember>();
			}
			listActMember.add(actMember);
			InitMemberIcon(listActMember);
			// For example, checkpass 7 becomes 8 and the label reads "活动成员:8人" (members: 8).
			actDetailInfo.setCheckpass(actDetailInfo.getCheckpass() + 1);
			act_member_count.setText("活动成员:" + actDetailInfo.getCheckpass() + "人");

			// The member row is also saved to the local database with the activity id and profile
			// fields. Any exception is swallowed, so a failed cache write does not undo the
			// visible change.
			try {
				actMember.setActId(actDetailInfo.getId());
				actMember.setUsername(BaseApplication.getInstance().getNewUserInfo().getName());
				actMember.setName(BaseApplication.getInstance().getNewUserInfo().getName());
				actMember.setSex(BaseApplication.getInstance().getNewUserInfo().getSex());
				BaseApplication.getDataBaseUtils().saveOrUpdate(actMember);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Undoes addMember after a successful withdrawal. It removes the first list entry whose
	 * ownerid is the current user, redraws the icons and lowers checkpass by one.
	 */
	private void removeMember() {
		if (listActMember != null) {
			for (int i = 0; i < listActMember.size(); i++) {
				if (listActMember.get(i).getOwnerid() == BaseApplication
						.getUserId_2()) {
					listActMember.remove(i);
					break;
				}
			}
			InitMemberIcon(listActMember);
			actDetailInfo.setCheckpass(actDetailInfo.getCheckpass() - 1);
			act_member_count.setText("活动成员:" + actDetailInfo.getCheckpass() + "人");
		}

		// The cached member row is deleted by owner id and activity id. This runs even when no
		// list is loaded, and database errors are ignored.
		try {
			BaseApplication
					.getDataBaseUtils()
					.delete(ActMember.class,
							WhereBuilder
									.b("ownerid", "=",
											BaseApplication.getUserId_2())
									.and("actId", "=", actDetailInfo.getId()));
		} catch (Exception e) {
		}
	}

	/**
	 * Hides all five slots first, then shows one per entry up to min(5, list size). For example, a
	 * list of 3 shows slots 0 to 2 and leaves 3 and 4 hidden. An entry that is null or has no icon
	 * is shown without an image being loaded.
	 */
	public void InitMemberIcon(final List<ActMember> list) {
		listActMember = list;
		for (int i = 0; i < memberIconList.length; i++) {
			memberIconList[i].setVisibility(View.GONE);
		}

		for (int i = 0; (i < memberIconList.length && i < list.size()); i++) {
			final ImageView imageView = memberIconList[i];
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			final ActMember actMember = list.get(i);
			imageView.setVisibility(View.VISIBLE);
			if (actMember != null && !TextUtils.isEmpty(actMember.getIcon())) {
				ImageLoader.getInstance().displayImage(actMember.getIcon(),
						imageView,
						BaseApplication.getInstance().getDisplayImageOptions());
			}

			// The final local actMember is captured per iteration, so each icon opens the profile
			// of its own member.
			imageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, ClassPathManager
							.getInstance().getPersonalHomePageActivity());
					intent.putExtra("id", actMember.getOwnerid());
					mContext.startActivity(intent);
					BaseApplication.getInstance().pushInActivity((Activity) mContext);
				}
			});
		}
	}

	/**
	 * Does nothing once the activity has ended (actstatus 2). With no external URL it builds an
	 * in-app form from the activity's field list. With a URL it offers to open that third-party
	 * page instead.
	 */
	public void apply() {
		if ((actDetailInfo.getActstatus() != 2)) {
			if (TextUtils.isEmpty(actDetailInfo.getHttpurl())) {
				final View dialogView = LayoutInflater.from(mContext).inflate(
						R.layout.act_apply_dialog, null);
				final LinearLayout itemLinearLayout = (LinearLayout) dialogView
						.findViewById(R.id.itemLinearLayout);
				// Parses the activity's list of required fields. One input row is made per entry,
				// in the same order, so the confirm handler can match row i to list.get(i).
				final List<ActEnterReq> list = JSON.parseArray(
						actDetailInfo.getActEnterReq(), ActEnterReq.class);
				// Values from the previous registration, stored per user under the user id
				// followed by "sign_up_name" or "sign_up_phone". Blank values fall back to the
				// profile further down.
				String sign_up_name = BaseApplication.getInstance().getSharedPreferences().getString(BaseApplication.getUserId_2() + "sign_up_name", "");
				String sign_up_phone = BaseApplication.getInstance().getSharedPreferences().getString(BaseApplication.getUserId_2() + "sign_up_phone", "");

				dialogView.findViewById(R.id.cancel).setOnClickListener(
						new OnClickListener() {

							@Override
							public void onClick(View arg0) {
								apply_dialog.dismiss();
							}

						});

				// Checks the rows in order and stops at the first invalid one, with a toast and
				// focus on that field. Only when every row passes does it submit the key-to-value
				// map as the fill content.
				dialogView.findViewById(R.id.confirm).setOnClickListener(
						new OnClickListener() {
							@Override
							public void onClick(View arg0) {
								MyJsonUtil jsonObject = new MyJsonUtil();
								for (int i = 0; i < itemLinearLayout
										.getChildCount(); i++) {
									EditText nameEditText = (EditText) itemLinearLayout
											.getChildAt(i).findViewById(
													R.id.nameEditText);
									String itemValue = nameEditText.getText()
											.toString();

									// The name field ("姓名") must be non-empty and at most 10
									// characters. For example, an 11-character name is rejected
									// with "姓名不能超过10个字".
									if ("姓名".equals(list.get(i).getIskey())) {
										if (TextUtils.isEmpty(itemValue)) {
											Toast.makeText(mContext, "请填写姓名", 0)
													.show();
											nameEditText.requestFocus();
											return;
										}
										if (itemValue.length() > 10) {
											Toast.makeText(mContext,
													"姓名不能超过10个字", 0).show();
											nameEditText.requestFocus();
											return;
										}
									} else if ("手机".equals(list.get(i)
											.getIskey())) {
										if (TextUtils.isEmpty(itemValue)) {
											Toast.makeText(mContext, "请填写手机",
													Toast.LENGTH_SHORT).show();
											nameEditText.requestFocus();
											return;
										}

										// Accepts exactly 11 digits: a leading 1, then 3 to 9,
										// then nine more digits. A 10-digit entry, or one whose
										// second digit is 0, 1 or 2, is rejected.
										if (!RegexpUtils.isRegexpValidate(
												itemValue,
												"^[1][3-9][0-9]{9}$")) {
											Toast.makeText(mContext,
													"手机号码有误！", Toast.LENGTH_SHORT)
													.show();
											nameEditText.requestFocus();
											return;
										}

									} else {
										if (TextUtils.isEmpty(itemValue)) {
											Toast.makeText(mContext,
													"请填写" + list.get(i).getIskey(),
													0).show();
											nameEditText.requestFocus();
											return;
										}
									}
									// The field's key becomes the JSON key, so the server gets the
									// same labels the user saw as hints.
									jsonObject.put(list.get(i).getIskey(),
											itemValue);
								}

								// The dialog is passed on so enterAct can dismiss it once the
								// server has answered.
								enterAct(actDetailInfo.getId(), jsonObject.toString(), apply_dialog);
							}
						});

				// The rows are added after the listeners are set. This causes no problem, because
				// the listeners only read the rows when clicked.
				for (int i = 0; i < list.size(); i++) {
					final View itemView = LayoutInflater.from(mContext).inflate(
							R.layout.act_apply_dialog_item, null);
					final EditText nameEditText = (EditText) itemView
							.findViewById(R.id.nameEditText);
					// The hint is the raw field key from the activity definition.
					nameEditText.setHint(list.get(i).getIskey());
					// The name row is prefilled from the saved value or from the profile name; the
					// mobile row likewise from the saved value or the profile mobile. Other rows
					// start empty.
					if ("姓名".equals(list.get(i).getIskey())) {
						if (!TextUtils.isEmpty(sign_up_name)) {
							nameEditText.setText(sign_up_name.trim());
						} else {
							NewUserInfo user_info = BaseApplication.getInstance().getNewUserInfo();
							nameEditText.setText(user_info.getName().trim());
						}
					} else if ("手机".equals(list.get(i).getIskey())) {
						if (!TextUtils.isEmpty(sign_up_phone)) {
							nameEditText.setText(sign_up_phone.trim());
						} else {
							NewUserInfo user_info = BaseApplication.getInstance().getNewUserInfo();
							nameEditText.setText(user_info.getMobile().trim());
						}
					}
					itemLinearLayout.addView(itemView);
				}

				// Keep this assignment before any click can happen: both dialog buttons use
				// apply_dialog.
				apply_dialog = com.message.ui.view.Dialog.showViewDialog(
						mContext, dialogView, 0);
			} else {
				// For third-party activities, confirming opens the external URL with a VIEW
				// intent. No local state changes, because registration happens on that site.
				com.message.ui.view.Dialog
						.showSelectDialog(
								mContext,
								"这是第三方活动，是否立即前往该平台报名？",
								new com.message.ui.view.Dialog.DialogClickListener() {

									@Override
									public void confirm() {
										Intent intent = new Intent();
										intent.setAction("android.intent.action.VIEW");
										Uri content_url = Uri.parse(actDetailInfo.getHttpurl());
										intent.setData(content_url);
										mContext.startActivity(intent);
									}

									@Override
									public void cancel() {
									}
								});
			}
		}
	}

	/**
	 * Same payload as the share action minus the "type" key, passed to the invitation dialog
	 * instead of the share dialog.
	 */
	public void inviteFriend() {
		JSONObject json = new JSONObject();
		json.put("id", actDetailInfo.getId());
		json.put("name", actDetailInfo.getActname());
		json.put("imageUrl", actDetailInfo.getActpic());
		json.put("description", actDetailInfo.getActdetails());
		json.put("acttype", actDetailInfo.getActtype()); // 活动类型
		UMengSahreUtil.getInstance(mContext).showInvitationDialog(json);
	}

	/**
	 * A value set here lasts only until the next InitInfo, which recomputes thisAction from the
	 * model.
	 */
	public void setAction(int action) {
		this.thisAction = action;
	}

	public void setRightButton(View rightButton) {
		this.rightButton = rightButton;
	}

	public void setApplyButton(Button applyButton) {
		this.applyButton = applyButton;
	}

	public void setInviteFriendsLinearLayout(
			LinearLayout inviteFriendsLinearLayout,
			TextView inviteFriendsTextView, ImageView inviteFriendsImageView) {
		this.inviteFriendsLinearLayout = inviteFriendsLinearLayout;
		this.inviteFriendsTextView = inviteFriendsTextView;
		this.inviteFriendsImageView = inviteFriendsImageView;
	}

	/**
	 * Handler for the host's bottom registration button. It does nothing for the activity's owner.
	 * Otherwise enter 0 starts registration and enter 1 withdraws it; any other value is ignored.
	 */
	public void applyButtonClick() {
		if (actDetailInfo.getOwnerid() != BaseApplication.getUserId_2()) {
			if (actDetailInfo.getEnter() == 0) {
				apply();
			} else if (actDetailInfo.getEnter() == 1) {
				exitActivity(actDetailInfo.getId());
			}
		}
	}

	public void inviteFriendsClick() {
		inviteFriend();
	}

	/**
	 * Works in two phases: first derive thisAction from the model, then configure the widgets for
	 * it. If no branch matches, such as an actstatus outside 0 to 2, thisAction keeps its previous
	 * value, which starts as 0 (ActivityInformationStartAction). For example, a non-owner with
	 * enter 1, actstatus 1, reg_pass_status 1, role 0 and vactstatus 1 gets
	 * MyApplyStartMemberAction.
	 */
	public void InitInfo(ActDetailInfo actDetailInfo) {
		this.actDetailInfo = actDetailInfo;
		// For the creator, a running or ended activity whose audit is pending (0) or failed (-1)
		// still maps to the not-started audit states. Only an approved audit gives the start or
		// complete state.
		if (actDetailInfo.getOwnerid() == BaseApplication.getUserId_2()) {// 我是创建者
			if (actDetailInfo.getActstatus() == 0) {// 活动未启动
				if (actDetailInfo.getVstatus() == -1) {// 不通过
					thisAction = MyCreateNoStartAuditFailAction;
				} else if (actDetailInfo.getVstatus() == 0) {// 待审核
					thisAction = MyCreateNoStartNoAuditAction;
				} else if (actDetailInfo.getVstatus() == 1) {// 已审核
					thisAction = MyCreateNoStartAuditedAction;
				}
			} else if (actDetailInfo.getActstatus() == 1) {// 活动进行中
				if (actDetailInfo.getVstatus() == 0) {// 待审核
					thisAction = MyCreateNoStartNoAuditAction;
				} else if (actDetailInfo.getVstatus() == -1) {// 不通过
					thisAction = MyCreateNoStartAuditFailAction;
				} else {// 通过
					thisAction = MyCreateStartAction;
				}
			} else if (actDetailInfo.getActstatus() == 2) {// 活动结束
				if (actDetailInfo.getVstatus() == 0) {// 待审核
					thisAction = MyCreateNoStartNoAuditAction;
				} else if (actDetailInfo.getVstatus() == -1) {// 不通过
					thisAction = MyCreateNoStartAuditFailAction;
				} else {// 通过
					thisAction = MyCreateCompleteAction;
				}
			}
		} else {// 我不是创建者
			// A viewer who has not registered gets a state from actstatus alone.
			if (actDetailInfo.getEnter() == 0) {// 我没有报名
				if (actDetailInfo.getActstatus() == 0) {// 活动未启动
					thisAction = ActivityInformationNoStartAction;
				} else if (actDetailInfo.getActstatus() == 1) {// 活动进行中
					thisAction = ActivityInformationStartAction;
				} else if (actDetailInfo.getActstatus() == 2) {// 活动结束
					thisAction = ActivityInformationCompleteAction;
				}
			} else if (actDetailInfo.getEnter() == 1) {// 我报名了
				if (actDetailInfo.getActstatus() == 0) {// 活动未启动
					// reg_pass_status 2 is treated the same as 0 here and in the two branches
					// below.
					if (actDetailInfo.getReg_pass_status() == 0) {// 未审核
						thisAction = MyApplyNoStartNoAuditAction;
					} else if (actDetailInfo.getReg_pass_status() == -1) { // 报名不通过
						thisAction = MyApplyNoStartAuditFailAction;
					} else if (actDetailInfo.getReg_pass_status() == 1) { // 报名通过
						thisAction = MyApplyNoStartAuditedAction;
					} else if (actDetailInfo.getReg_pass_status() == 2) {
						thisAction = MyApplyNoStartNoAuditAction;
					}
				} else if (actDetailInfo.getActstatus() == 1) {// 活动进行中
					if (actDetailInfo.getReg_pass_status() == 0) {// 未审核
						thisAction = MyApplyNoStartNoAuditAction;
					} else if (actDetailInfo.getReg_pass_status() == -1) {// 报名不通过
						thisAction = MyApplyNoStartAuditFailAction;
					} else if (actDetailInfo.getReg_pass_status() == 2) {
						thisAction = MyApplyNoStartNoAuditAction;
					} else if (actDetailInfo.getReg_pass_status() == 1) {// 自己是审核通过的成员
						// An approved ordinary member gets the complete state when vactstatus is
						// 2, even while actstatus is still 1. A role other than 0 or 1 leaves
						// thisAction unchanged.
						if (actDetailInfo.getRole() == 0) {// 普通成员
							if (actDetailInfo.getVactstatus() == 2) {// 活动结束
								thisAction = MyApplyCompleteAction;
							} else {// 活动进行中
								thisAction = MyApplyStartMemberAction;
							}
						} else if (actDetailInfo.getRole() == 1) {// 副队长
							thisAction = MyApplyStartViceCaptainAction;
						}
					}
				} else if (actDetailInfo.getActstatus() == 2) {// 活动结束
					if (actDetailInfo.getReg_pass_status() == 0) {// 未审核
						thisAction = MyApplyNoStartNoAuditAction;
					} else if (actDetailInfo.getReg_pass_status() == -1) {// 报名不通过
						thisAction = MyApplyNoStartAuditFailAction;
					} else if (actDetailInfo.getReg_pass_status() == 2) {
						thisAction = MyApplyNoStartNoAuditAction;
					} else if (actDetailInfo.getReg_pass_status() == 1) {// 自己是审核通过的成员
						thisAction = MyApplyCompleteAction;
					}
				}
			}
		}
		// Each case sets only the widgets it names: status text, checkout row, operation buttons,
		// and the host's bottom buttons. Anything a case leaves alone keeps what an earlier call
		// set, such as a button disabled in a previous state.
		switch (thisAction) {
		case ActivityInformationNoStartAction:
			act_statusText = "未开始";
			act_status.setText("未开始");// 未开始
			act_checkoutLinearLayout
					.setVisibility(View.GONE);
			operationLinearLayout.setVisibility(View.VISIBLE);
			operationButton1.setVisibility(View.GONE);
			operationButton2.setVisibility(View.VISIBLE);
			operationButton3.setVisibility(View.VISIBLE);
			operationButton4.setVisibility(View.VISIBLE);
			operationButton2.setText("分享");
			operationButton3.setText("报名");
			operationButton4.setText("邀请朋友");
			operationButton2.setTextColor(getResources().getColor(
					R.color.act_operating_button_green));
			operationButton3.setTextColor(getResources().getColor(
					R.color.act_operating_button_red));
			operationButton4.setTextColor(getResources().getColor(
					R.color.act_operating_button_green));
			if (applyButton != null) {
				applyButton.setEnabled(true);
				applyButton.setText("我要报名");
				applyButton.setBackgroundColor(getResources().getColor(
						R.color.get_code));

			}
			group_chat.setVisibility(View.GONE);
			// For a third-party activity, the captain card replaces the in-app block, and the
			// separator and invite button are hidden.
			if (!TextUtils.isEmpty(actDetailInfo.getHttpurl())) {//第三方活动
				showOtherActCaptain();
				separatorLine1.setVisibility(View.GONE);
				operationButton4.setVisibility(View.GONE);
			}
			break;
		case ActivityInformationStartAction:
			act_statusText = "进行中";
			act_status.setText("进行中");// 进行中
			act_checkoutLinearLayout
					.setVisibility(View.GONE);
			operationLinearLayout.setVisibility(View.VISIBLE);
			operationButton1.setVisibility(View.GONE);
			operationButton2.setVisibility(View.VISIBLE);
			operationButton3.setVisibility(View.VISIBLE);
			operationButton4.setVisibility(View.VISIBLE);
			operationButton2.setText("分享");
			operationButton3.setText("报名");
			operationButton4.setText("邀请朋友");
			operationButton2.setTextColor(getResources().getColor(
					R.color.act_operating_button_green));
			operationButton3.setTextColor(getResources().getColor(
					R.color.act_operating_button_red));
			operationButton4.setTextColor(getResources().getColor(
					R.color.act_operating_button_green));
			if (applyButton != null) {
				applyButton.setEnabled(true);
				applyButton.setText("我要报名");
				applyButton.setBackgroundColor(getResources().getColor(
						R.color.get_code));

			}
			group_chat.setVisibility(View.GONE);
			if (!TextUtils.isEmpty(actDetailInfo.getHttpurl())) {//第三方活动
				showOtherActCaptain();
				separatorLine1.setVisibility(View.GONE);
				operationButton4.setVisibility(View.GONE);
			}
			break;
		case ActivityInformationCompleteAction:
			act_statusText = "已结束";
			act_status.setText("已结束");
			act_checkoutLinearLayout
					.setVisibility(View.GONE);
			operationLinearLayout.setVisibility(View.GONE);
			group_chat.setVisibility(View.GONE);
			if (!TextUtils.isEmpty(actDetailInfo.getHttpurl())) {//第三方活动
				showOtherActCaptain();
			}
			if (applyButton != null) {
				applyButton.setEnabled(false);
				applyButton.setText("已结束");
				applyButton.setBackgroundColor(getResources().getColor(
						R.color.act_finish));
			}
			// In this case the activity has ended, so the host's invite bar is disabled and
			// grey-coloured with the "uninvite" icon, as long as the host supplied it.
			if ((actDetailInfo.getActstatus() == 2)
					&& (inviteFriendsLinearLayout != null)) {
				inviteFriendsLinearLayout.setEnabled(false);
				inviteFriendsLinearLayout.setBackgroundColor(getResources()
						.getColor(R.color.act_finish));
				inviteFriendsTextView.setTextColor(getResources().getColor(
						R.color.white));
				inviteFriendsImageView
						.setImageResource(R.drawable.ic_act_uninvite_friends);
			}
			break;
		case MyCreateNoStartAuditFailAction:
			act_statusText = "不通过";
			act_status.setText("不通过");
			act_checkoutLinearLayout
					.setVisibility(View.GONE);
			operationLinearLayout.setVisibility(View.GONE);
			group_chat.setVisibility(View.GONE);
			break;
		// The creator of an approved activity that has not started gets "启动活动" (start), share and
		// invite.
		case MyCreateNoStartAuditedAction:
			act_statusText = "未开始";
			act_status.setText("未开始");
			act_checkoutLinearLayout
					.setVisibility(View.GONE);
			operationLinearLayout.setVisibility(View.VISIBLE);
			// The captain starts the activity here; cancelling it is in the more menu.
			operationButton1.setVisibility(View.VISIBLE);
			operationButton1.setText("启动活动");
			operationButton2.setVisibility(View.VISIBLE);
			operationButton3.setVisibility(View.VISIBLE);
			operationButton4.setVisibility(View.GONE);
			operationButton2.setText("分享");
			operationButton3.setText("邀请朋友");
			operationButton2.setTextColor(getResources().getColor(
					R.color.act_operating_button_green));
			operationButton3.setTextColor(getResources().getColor(
					R.color.act_operating_button_green));
			break;
		case MyCreateNoStartNoAuditAction:
			act_statusText = "待审核";
			act_status.setText("待审核");
			act_checkoutLinearLayout
					.setVisibility(View.GONE);
			operationLinearLayout.setVisibility(View.GONE);
			group_chat.setVisibility(View.GONE);
			// INVISIBLE rather than GONE keeps the host's right button's space in the title bar
			// while hiding it during audit.
			if (rightButton != null) {
				rightButton.setVisibility(View.INVISIBLE);
			}
			break;
		case MyCreateCompleteAction:
			act_statusText = "已结束";
			act_status.setText("已结束");
			act_checkoutLinearLayout
					.setVisibility(View.GONE);
			operationLinearLayout.setVisibility(View.VISIBLE);
			operationButton1.setVisibility(View.GONE);
			operationButton2.setVisibility(View.VISIBLE);
			operationButton3.setVisibility(View.VISIBLE);
			operationButton4.setVisibility(View.GONE);
			operationButton2.setText("评分");
			operationButton3.setText("查看评分");
			// flagscore 1 means the user has already rated. The rating button is then greyed and
			// disabled, and "查看评分" (view ratings) stays usable.
			if (actDetailInfo.getFlagscore() == 1) {
				operationButton2.setTextColor(getResources().getColor(
						R.color.default_gray));
				operationButton2.setEnabled(false);
			} else {
				operationButton2.setTextColor(getResources().getColor(
						R.color.act_operating_button_green));
			}
			operationButton3.setTextColor(getResources().getColor(
					R.color.act_operating_button_green));

			if (applyButton != null) {
				applyButton.setEnabled(false);
				applyButton.setText("已结束");
				applyButton.setBackgroundColor(getResources().getColor(
						R.color.act_finish));

			}
			if ((actDetailInfo.getActstatus() == 2)
					&& (inviteFriendsLinearLayout != null)) {
				inviteFriendsLinearLayout.setEnabled(false);
				inviteFriendsLinearLayout.setBackgroundColor(getResources()
						.getColor(R.color.act_finish));
				inviteFriendsTextView.setTextColor(getResources().getColor(
						R.color.white));
				inviteFriendsImageView
						.setImageResource(R.drawable.ic_act_uninvite_friends);
			}
			break;
		case MyCreateStartAction:
			act_statusText = "进行中";
			act_status.setText("进行中");
			// While it runs the captain switches location sign-out, scans the members' codes to
			// sign them in and out, and ends it; sharing stays in the more menu.
			act_checkoutLinearLayout
					.setVisibility(View.VISIBLE);
			operationLinearLayout.setVisibility(View.VISIBLE);
			operationButton1.setVisibility(View.VISIBLE);
			operationButton1.setText("签到扫码");
			operationButton2.setVisibility(View.VISIBLE);
			operationButton3.setVisibility(View.VISIBLE);
			operationButton4.setVisibility(View.VISIBLE);
			operationButton4.setText("签退扫码");
			operationButton2.setText("结束活动");
			operationButton3.setText("邀请朋友");
			operationButton2.setTextColor(getResources().getColor(
					R.color.act_operating_button_green));
			operationButton3.setTextColor(getResources().getColor(
					R.color.act_operating_button_green));
			break;
		case MyApplyCompleteAction:
			act_statusText = "已结束";
			act_status.setText("已结束");
			act_checkoutLinearLayout
					.setVisibility(View.GONE);
			operationLinearLayout.setVisibility(View.VISIBLE);
			operationButton1.setVisibility(View.GONE);
			operationButton2.setVisibility(View.VISIBLE);
			operationButton3.setVisibility(View.VISIBLE);
			operationButton4.setVisibility(View.GONE);
			operationButton2.setText("评分");
			operationButton3.setText("查看评分");
			if (actDetailInfo.getFlagscore() == 1) {
				operationButton2.setTextColor(getResources().getColor(
						R.color.default_gray));
				operationButton2.setEnabled(false);
			} else {
				operationButton2.setTextColor(getResources().getColor(
						R.color.act_operating_button_green));
			}

			operationButton3.setTextColor(getResources().getColor(
					R.color.act_operating_button_green));

			group_chat.setVisibility(View.VISIBLE);
			if (!TextUtils.isEmpty(actDetailInfo.getHttpurl())) {//第三方活动
				showOtherActCaptain();
				separatorLine1.setVisibility(View.GONE);
				operationButton4.setVisibility(View.GONE);
			}
			if (applyButton != null) {
				applyButton.setEnabled(false);
				applyButton.setText("已结束");
				applyButton.setBackgroundColor(getResources().getColor(
						R.color.act_finish));

			}
			if ((actDetailInfo.getActstatus() == 2)
					&& (inviteFriendsLinearLayout != null)) {
				inviteFriendsLinearLayout.setEnabled(false);
				inviteFriendsLinearLayout.setBackgroundColor(getResources()
						.getColor(R.color.act_finish));
				inviteFriendsTextView.setTextColor(getResources().getColor(
						R.color.white));
				inviteFriendsImageView
						.setImageResource(R.drawable.ic_act_uninvite_friends);
			}
			break;
		// This case never sets the operation bar's visibility. InitView hides the bar for every
		// non-owner state except MyApplyStartMemberAction, so here it ends up hidden.
		case MyApplyStartViceCaptainAction:
			act_statusText = "进行中";
			act_status.setText("进行中");
			act_checkoutLinearLayout
					.setVisibility(View.GONE);
			operationButton1.setVisibility(View.GONE);
			operationButton2.setVisibility(View.VISIBLE);
			operationButton3.setVisibility(View.VISIBLE);
			operationButton4.setVisibility(View.VISIBLE);
			operationButton2.setText("分享");
			operationButton3.setText("取消报名");
			operationButton4.setText("邀请朋友");
			operationButton2.setTextColor(getResources().getColor(
					R.color.act_operating_button_green));
			operationButton3.setTextColor(getResources().getColor(
					R.color.default_gray));
			operationButton4.setTextColor(getResources().getColor(
					R.color.act_operating_button_green));
			if (applyButton != null) {
				applyButton.setEnabled(true);
				applyButton.setText("取消报名");
				applyButton.setBackgroundColor(getResources().getColor(
						R.color.cancel_registration));

			}
			group_chat.setVisibility(View.VISIBLE);
			if (!TextUtils.isEmpty(actDetailInfo.getHttpurl())) {//第三方活动
				showOtherActCaptain();
				separatorLine1.setVisibility(View.GONE);
				operationButton4.setVisibility(View.GONE);
			}
			break;
		case MyApplyStartMemberAction:
			act_statusText = "进行中";
			act_status.setText("进行中");
			act_checkoutLinearLayout
					.setVisibility(View.GONE);
			operationLinearLayout.setVisibility(View.VISIBLE);
			// A member of a running activity shows the code to sign in and signs out (by code, or
			// by location when the captain switched it on); inviting stays in the bottom bar.
			operationButton1.setVisibility(View.VISIBLE);
			operationButton1.setText("签到");
			operationButton2.setVisibility(View.VISIBLE);
			operationButton3.setVisibility(View.VISIBLE);
			operationButton4.setVisibility(View.VISIBLE);
			operationButton2.setText("分享");
			operationButton3.setText("取消报名");
			operationButton4.setText("签退");
			operationButton2.setTextColor(getResources().getColor(
					R.color.act_operating_button_green));
			operationButton3.setTextColor(getResources().getColor(
					R.color.default_gray));
			operationButton4.setTextColor(getResources().getColor(
					R.color.act_operating_button_green));

			if (applyButton != null) {
				applyButton.setEnabled(true);
				applyButton.setText("取消报名");
				applyButton.setBackgroundColor(getResources().getColor(
						R.color.cancel_registration));

			}
			group_chat.setVisibility(View.VISIBLE);
			if (!TextUtils.isEmpty(actDetailInfo.getHttpurl())) {//第三方活动
				showOtherActCaptain();
				separatorLine1.setVisibility(View.GONE);
				operationButton4.setVisibility(View.GONE);
			}
			break;
		case MyApplyNoStartAuditedAction:
			act_statusText = "未开始";
			act_status.setText("未开始");
			act_checkoutLinearLayout
					.setVisibility(View.GONE);
			operationLinearLayout.setVisibility(View.VISIBLE);
			operationButton1.setVisibility(View.GONE);
			operationButton2.setVisibility(View.VISIBLE);
			operationButton3.setVisibility(View.VISIBLE);
			operationButton4.setVisibility(View.VISIBLE);
			operationButton2.setText("分享");
			operationButton3.setText("取消报名");
			operationButton4.setText("邀请朋友");
			operationButton2.setTextColor(getResources().getColor(
					R.color.act_operating_button_green));
			operationButton3.setTextColor(getResources().getColor(
					R.color.default_gray));
			operationButton4.setTextColor(getResources().getColor(
					R.color.act_operating_button_green));

			if (applyButton != null) {
				applyButton.setEnabled(true);
				applyButton.setText("取消报名");
				applyButton.setBackgroundColor(getResources().getColor(
						R.color.cancel_registration));

			}
			group_chat.setVisibility(View.VISIBLE);
			if (!TextUtils.isEmpty(actDetailInfo.getHttpurl())) {//第三方活动
				showOtherActCaptain();
				separatorLine1.setVisibility(View.GONE);
				operationButton4.setVisibility(View.GONE);
			}
			break;
		// A registration that was rejected shows the same buttons as no registration, so "报名" lets
		// the user apply again. If the activity has also ended, the bar and bottom buttons are
		// disabled below.
		case MyApplyNoStartAuditFailAction:
			act_statusText = "不通过";
			act_status.setText("不通过");
			act_checkoutLinearLayout
					.setVisibility(View.GONE);
			operationLinearLayout.setVisibility(View.VISIBLE);
			operationButton1.setVisibility(View.GONE);
			operationButton2.setVisibility(View.VISIBLE);
			operationButton3.setVisibility(View.VISIBLE);
			operationButton4.setVisibility(View.VISIBLE);
			operationButton2.setText("分享");
			operationButton3.setText("报名");
			operationButton4.setText("邀请朋友");
			operationButton2.setTextColor(getResources().getColor(
					R.color.act_operating_button_green));
			operationButton3.setTextColor(getResources().getColor(
					R.color.act_operating_button_red));
			operationButton4.setTextColor(getResources().getColor(
					R.color.act_operating_button_green));
			if (applyButton != null) {
				applyButton.setEnabled(true);
				applyButton.setText("我要报名");
				applyButton.setBackgroundColor(getResources().getColor(
						R.color.get_code));

			}
			group_chat.setVisibility(View.GONE);
			// 活动结束
			if (actDetailInfo.getActstatus() == 2) {
				operationLinearLayout.setVisibility(View.GONE);
				if (applyButton != null) {
					applyButton.setEnabled(false);
					applyButton.setText("已结束");
					applyButton.setBackgroundColor(getResources().getColor(
							R.color.act_finish));

				}
				if ((actDetailInfo.getActstatus() == 2)
						&& (inviteFriendsLinearLayout != null)) {
					inviteFriendsLinearLayout.setEnabled(false);
					inviteFriendsLinearLayout.setBackgroundColor(getResources()
							.getColor(R.color.act_finish));
					inviteFriendsTextView.setTextColor(getResources().getColor(
							R.color.white));
					inviteFriendsImageView
							.setImageResource(R.drawable.ic_act_uninvite_friends);
				}
			}
			if (!TextUtils.isEmpty(actDetailInfo.getHttpurl())) {//第三方活动
				showOtherActCaptain();
				separatorLine1.setVisibility(View.GONE);
				operationButton4.setVisibility(View.GONE);
			}
			break;
		// While a registration awaits review, the bottom button keeps the "我要报名" (sign up) text
		// but is disabled and grey-coloured, so the user cannot send a second request.
		case MyApplyNoStartNoAuditAction:
			act_statusText = "待审核";
			act_status.setText("待审核");
			act_checkoutLinearLayout
					.setVisibility(View.GONE);
			operationLinearLayout.setVisibility(View.VISIBLE);
			operationButton1.setVisibility(View.GONE);
			operationButton2.setVisibility(View.VISIBLE);
			operationButton3.setVisibility(View.VISIBLE);
			operationButton4.setVisibility(View.GONE);
			operationButton2.setText("分享");
			operationButton3.setText("邀请朋友");
			operationButton2.setTextColor(getResources().getColor(
					R.color.act_operating_button_green));
			operationButton3.setTextColor(getResources().getColor(
					R.color.act_operating_button_green));
			group_chat.setVisibility(View.GONE);
			if (applyButton != null) {
				applyButton.setEnabled(false);
				applyButton.setText("我要报名");
				applyButton.setBackgroundColor(getResources().getColor(
						R.color.act_finish));
			}
			// 活动结束
			if (actDetailInfo.getActstatus() == 2) {
				operationLinearLayout.setVisibility(View.GONE);
				if (applyButton != null) {
					applyButton.setEnabled(false);
					applyButton.setText("已结束");
					applyButton.setBackgroundColor(getResources().getColor(
							R.color.act_finish));
				}
				if ((actDetailInfo.getActstatus() == 2)
						&& (inviteFriendsLinearLayout != null)) {
					inviteFriendsLinearLayout.setEnabled(false);
					inviteFriendsLinearLayout.setBackgroundColor(getResources()
							.getColor(R.color.act_finish));
					inviteFriendsTextView.setTextColor(getResources().getColor(
							R.color.white));
					inviteFriendsImageView
							.setImageResource(R.drawable.ic_act_uninvite_friends);
				}
			}
			if (!TextUtils.isEmpty(actDetailInfo.getHttpurl())) {//第三方活动
				showOtherActCaptain();
				separatorLine1.setVisibility(View.GONE);
				operationButton4.setVisibility(View.GONE);
			}
			break;

		}

		// InitView runs after the state switch, so for a viewer who is not the owner its hiding of
		// the operation bar (kept only for a member's sign-in and sign-out), detail row, captain
		// info and title overrides what the switch just made visible. That includes the captain
		// info shown by showOtherActCaptain.
		InitView();
	}

	/**
	 * Fills the fields that do not depend on thisAction, then shows or hides the owner and
	 * non-owner sections. It also wires the listeners that need model data, which is why it must
	 * run after actDetailInfo is set.
	 */
	public void InitView() {
		act_title.setText(actDetailInfo.getActname());
		attention_num.setText(actDetailInfo.getAttensum() + "");
		praise_num.setText(actDetailInfo.getPraisesum() + "");
		if (actDetailInfo.getFlagpraise() == 1) {
			parseImageView.setBackgroundResource(R.drawable.act_detail_parse_after);
		} else {
			parseImageView.setBackgroundResource(R.drawable.act_detail_parse_before);
		}
		if (actDetailInfo.getFlagactatten() == 1) {
			focusImageView.setBackgroundResource(R.drawable.act_detail_focus_on_after);
		} else {
			focusImageView.setBackgroundResource(R.drawable.act_detail_focus_on_before);
		}
		// Changes the first two '-' to 年 and 月. substring(5, 16) then drops the four-digit year
		// and the 年, leaving "MM月dd HH:mm", which is split at the space. The result reads "MM月dd日
		// HH:mm". A malformed or short value throws, is printed, and leaves the previous date
		// text.
		try {
			String date = actDetailInfo.getActstarttime().trim()
					.replaceFirst("-", "年").replaceFirst("-", "月")
					.substring(5, 16).split(" ")[0];
			String time = actDetailInfo.getActstarttime().trim()
					.replaceFirst("-", "年").replaceFirst("-", "月")
					.substring(5, 16).split(" ")[1];

			act_date.setText(date + "日 " + time);
		} catch (Exception e) {
			e.printStackTrace();
		}
		act_place.setText(actDetailInfo.getActplace());
		// The checkbox image follows localclose: 0 shows unchecked and any other value checked.
		// localSetupAct's redraw passes through here.
		act_checkoutImageView.setBackgroundResource(actDetailInfo.getLocalclose()==0?R.drawable.uncheck:R.drawable.check);

		sex_Image = (ImageView) findViewById(R.id.sex_Image);
		sendMsgLinearLayout = (LinearLayout) findViewById(R.id.sendMsgLinearLayout);
		attentionLinearLayout = (LinearLayout) findViewById(R.id.attentionLinearLayout);
		attentionSheTextView = (TextView) findViewById(R.id.attentionShe);
		attentionNumTextView = (TextView) findViewById(R.id.attentionNum);
		// Owner status here is decided by userownerid, while InitInfo uses getOwnerid. The owner
		// sees approved and pending counts, e.g. checkpass 8 and pending 2 give "通过8人,待审核2人".
		if(actDetailInfo.getUserownerid()==BaseApplication.getUserId_2()){
			captainInfoLinearLayout.setVisibility(View.GONE);
			captainInfoUnderLine.setVisibility(View.GONE);
			act_member_count.setText("通过"+ actDetailInfo.getCheckpass()+ "人,待审核" + actDetailInfo.getPending()+"人");
		}else{
			act_member_count.setText("活动成员:" + actDetailInfo.getCheckpass() + "人");
			// A non-owner sees the ActDetailFirstView_NormalMember sub-view from the layout, which
			// receives the model and the status word. The owner-oriented rows are hidden.
			ActDetailFirstView_NormalMember actDetailFirstView_NormalMember = (ActDetailFirstView_NormalMember) findViewById(R.id.actDetailFirstView_NormalMember);
			actDetailFirstView_NormalMember.setActInfo(actDetailInfo,act_statusText);
			actDetailFirstView_NormalMember.setVisibility(View.VISIBLE);

			operationLinearLayout.setVisibility(thisAction == MyApplyStartMemberAction ? View.VISIBLE : View.GONE);
			act_detail.setVisibility(View.GONE);
			captainInfoLinearLayout.setVisibility(View.GONE);
			titleLinearLayout.setVisibility(View.GONE);
		}
		
		nameTextView.setText(actDetailInfo.getUsername());
		// usersex 0 shows the female icon and 1 the male icon. Any other value hides the icon but
		// keeps its space.
		if (actDetailInfo.getUsersex() == 0) {
			sex_Image.setBackgroundResource(R.drawable.gender_female);
		} else if (actDetailInfo.getUsersex() == 1) {
			sex_Image.setBackgroundResource(R.drawable.gender_male);
		} else {
			sex_Image.setVisibility(View.INVISIBLE);
		}
		// These listeners are set again on every redraw. Each call replaces the previous listener,
		// so repeated redraws do not stack handlers.
		headImage.setOnClickListener(this);
		parseImageView.setOnClickListener(this);
		focusImageView.setOnClickListener(this);
		sendMsgLinearLayout.setOnClickListener(this);
		attentionLinearLayout.setOnClickListener(this);
		if (actDetailInfo.getFlagatten() == 1) {
			attentionSheTextView.setTextColor(getResources().getColor(
					R.color.has_atten));
			attentionNumTextView.setTextColor(getResources().getColor(
					R.color.has_atten));
		} else {
			attentionSheTextView.setTextColor(getResources().getColor(
					R.color.blue));
			attentionNumTextView.setTextColor(getResources().getColor(
					R.color.blue));
		}
		attentionSheTextView
				.setText(actDetailInfo.getFlagatten() == 1 ? "已关注(" : "关注TA(");
		attentionNumTextView.setText(actDetailInfo.getUserattensum() + ")");

		group_chat.setOnClickListener(this);

		// actpic may hold several comma-separated URLs; only the first is shown. On success the
		// bitmap becomes the background and the foreground image is cleared, so the view scales it
		// as a background. On failure ic_empty is shown.
		if (!TextUtils.isEmpty(actDetailInfo.getActpic())) {
			String actPic = actDetailInfo.getActpic().split(",")[0];
			ImageLoader.getInstance().displayImage(
					actPic,
					act_icon,
					ImageLoaderHelper.getDisplayImageOptions(CommomUtils
							.getActivityDefaultImageResource(actDetailInfo.getActtype())),
					new SimpleImageLoadingListener() {
						@Override
						public void onLoadingComplete(String imageUri, View view,
								Bitmap loadedImage) {
							BitmapDrawable bitmapDrawable = new BitmapDrawable(loadedImage);
							((ImageView) view).setBackgroundDrawable(bitmapDrawable);
							((ImageView) view).setImageBitmap(null);
						}

						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {
							view.setBackgroundResource(R.drawable.ic_empty);
						}
					});
		} else {
			// With no picture, a default image chosen by activity type is shown, and any earlier
			// foreground bitmap is cleared.
			act_icon.setBackgroundResource(CommomUtils
					.getActivityDefaultImageResource(actDetailInfo.getActtype()));
			act_icon.setImageBitmap(null);
		}

		if(!TextUtils.isEmpty(actDetailInfo.getUsericon())){
			ImageLoader.getInstance().displayImage(actDetailInfo.getUsericon(), headImage, BaseApplication.getInstance().getDisplayImageOptions());
		}
	}

	/**
	 * Builds the more-menu popup for the current thisAction. Only the creator's states can show
	 * edit and cancel, and only MyApplyCompleteAction shows grade and view-score. For the two
	 * creator states that are pending or failed audit, the method returns before wiring or showing
	 * anything.
	 */
	public void showMorePopupWindow(View v) {
		morePopWindow = new MorePopWindow(mContext);
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View contentView = inflater.inflate(
				R.layout.activity_detail_popup_dialog, null);

		LinearLayout edit_act = (LinearLayout) contentView.findViewById(R.id.edit_act);
		LinearLayout cancel_act = (LinearLayout) contentView.findViewById(R.id.cancel_act);
		LinearLayout share = (LinearLayout) contentView.findViewById(R.id.share);
		LinearLayout report = (LinearLayout) contentView.findViewById(R.id.report);
		LinearLayout grade = (LinearLayout) contentView.findViewById(R.id.grade);
		LinearLayout check_score = (LinearLayout) contentView.findViewById(R.id.check_score);

		switch (thisAction) {
		case ActivityInformationNoStartAction:
			edit_act.setVisibility(View.GONE);
			cancel_act.setVisibility(View.GONE);
			share.setVisibility(View.VISIBLE);
			report.setVisibility(View.VISIBLE);
			grade.setVisibility(View.GONE);
			check_score.setVisibility(View.GONE);
			if(TextUtils.isEmpty(actDetailInfo.getHttpurl())){
			}
			break;
		case ActivityInformationStartAction:
			edit_act.setVisibility(View.GONE);
			cancel_act.setVisibility(View.GONE);
			share.setVisibility(View.VISIBLE);
			report.setVisibility(View.VISIBLE);
			grade.setVisibility(View.GONE);
			check_score.setVisibility(View.GONE);
			if(TextUtils.isEmpty(actDetailInfo.getHttpurl())){
			}
			break;
		case ActivityInformationCompleteAction:
			edit_act.setVisibility(View.GONE);
			cancel_act.setVisibility(View.GONE);
			share.setVisibility(View.VISIBLE);
			report.setVisibility(View.VISIBLE);
			grade.setVisibility(View.GONE);
			check_score.setVisibility(View.GONE);
			if(TextUtils.isEmpty(actDetailInfo.getHttpurl())){
			}
			break;
		case MyCreateNoStartAuditedAction:
			edit_act.setVisibility(View.VISIBLE);
			cancel_act.setVisibility(View.VISIBLE);
			share.setVisibility(View.VISIBLE);
			report.setVisibility(View.GONE);
			grade.setVisibility(View.GONE);
			check_score.setVisibility(View.GONE);
			break;
		case MyCreateCompleteAction:
			edit_act.setVisibility(View.GONE);
			cancel_act.setVisibility(View.GONE);
			share.setVisibility(View.VISIBLE);
			report.setVisibility(View.GONE);
			grade.setVisibility(View.GONE);
			check_score.setVisibility(View.GONE);
			break;
		case MyCreateStartAction:
			edit_act.setVisibility(View.VISIBLE);
			cancel_act.setVisibility(View.GONE);
			share.setVisibility(View.VISIBLE);
			report.setVisibility(View.GONE);
			grade.setVisibility(View.GONE);
			check_score.setVisibility(View.GONE);
			break;
		case MyApplyCompleteAction:
			edit_act.setVisibility(View.GONE);
			cancel_act.setVisibility(View.GONE);
			share.setVisibility(View.VISIBLE);
			report.setVisibility(View.VISIBLE);
			grade.setVisibility(View.VISIBLE);
			check_score.setVisibility(View.VISIBLE);
			if(TextUtils.isEmpty(actDetailInfo.getHttpurl())){
			}
			break;
		case MyApplyStartViceCaptainAction:
			edit_act.setVisibility(View.GONE);
			cancel_act.setVisibility(View.GONE);
			share.setVisibility(View.VISIBLE);
			report.setVisibility(View.VISIBLE);
			grade.setVisibility(View.GONE);
			check_score.setVisibility(View.GONE);
			if(TextUtils.isEmpty(actDetailInfo.getHttpurl())){
			}
			break;
		case MyApplyStartMemberAction:
			edit_act.setVisibility(View.GONE);
			cancel_act.setVisibility(View.GONE);
			share.setVisibility(View.VISIBLE);
			report.setVisibility(View.VISIBLE);
			grade.setVisibility(View.GONE);
			check_score.setVisibility(View.GONE);
			if(TextUtils.isEmpty(actDetailInfo.getHttpurl())){
			}
			break;
		case MyApplyNoStartAuditedAction:
			edit_act.setVisibility(View.GONE);
			cancel_act.setVisibility(View.GONE);
			share.setVisibility(View.VISIBLE);
			report.setVisibility(View.VISIBLE);
			grade.setVisibility(View.GONE);
			check_score.setVisibility(View.GONE);
			if(TextUtils.isEmpty(actDetailInfo.getHttpurl())){
			}
			break;
		case MyApplyNoStartAuditFailAction:
			edit_act.setVisibility(View.GONE);
			cancel_act.setVisibility(View.GONE);
			share.setVisibility(View.VISIBLE);
			report.setVisibility(View.VISIBLE);
			grade.setVisibility(View.GONE);
			check_score.setVisibility(View.GONE);
			if(TextUtils.isEmpty(actDetailInfo.getHttpurl())){
			}
			break;
		case MyApplyNoStartNoAuditAction:
			edit_act.setVisibility(View.GONE);
			cancel_act.setVisibility(View.GONE);
			share.setVisibility(View.VISIBLE);
			report.setVisibility(View.VISIBLE);
			grade.setVisibility(View.GONE);
			check_score.setVisibility(View.GONE);
			if(TextUtils.isEmpty(actDetailInfo.getHttpurl())){
			}
			break;
		// Returning here skips the listeners and the show call below, so no popup appears for an
		// unapproved creator.
		case MyCreateNoStartNoAuditAction:
			return;
		case MyCreateNoStartAuditFailAction:
			return;
		}

		// Every item dismisses the popup before acting, so the popup is gone before any new screen
		// or request starts.
		edit_act.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				morePopWindow.dismiss();
				Intent intent = new Intent(mContext, CreateActivity.class);
				intent.putExtra("actDetailInfo", actDetailInfo);
				mContext.startActivity(intent);
				BaseApplication.getInstance().pushInActivity((Activity) mContext);
			}
		});

		cancel_act.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				morePopWindow.dismiss();
				delActivity(actDetailInfo.getId());
			}
		});

		share.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				morePopWindow.dismiss();
				JSONObject json = new JSONObject();
				json.put("type", "act");
				json.put("id", actDetailInfo.getId());
				json.put("name", actDetailInfo.getActname());
				json.put("imageUrl", actDetailInfo.getActpic());
				json.put("description", actDetailInfo.getActdetails());
				json.put("acttype", actDetailInfo.getActtype()); // 活动类型
				UMengSahreUtil.getInstance(mContext).showDialog(json);
			}
		});

		report.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				morePopWindow.dismiss();
				Intent intent = new Intent(mContext, ReportActivity.class);
				intent.putExtra("type", 0);
				intent.putExtra("actid", actDetailInfo.getId());
				mContext.startActivity(intent);
				BaseApplication.getInstance().pushInActivity((Activity) mContext);
			}
		});

		grade.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				morePopWindow.dismiss();
				// Blocks a second rating locally with a toast when flagscore is 1. This menu item
				// appears even when the operation bar's rating button is disabled.
				if (actDetailInfo.getFlagscore() == 1) {
					Toast.makeText(mContext, "已经评过分了!", 0).show();
				} else {
					Intent intent = new Intent(mContext,
							CommentSendActivity.class);
					intent.putExtra("actid", actDetailInfo.getId());
					intent.putExtra("sourceActivity", "ActDetailActivity");
					mContext.startActivity(intent);
					BaseApplication.getInstance().pushInActivity((Activity) mContext);
				}
			}
		});

		check_score.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				morePopWindow.dismiss();
				double score = 0;
				if (actDetailInfo.getScoreusernum() != 0) {
					score = actDetailInfo.getTotalscore()
							/ actDetailInfo.getScoreusernum();
				}
				Intent intent = new Intent(mContext, CommentGetActivity.class);
				intent.putExtra("actid", actDetailInfo.getId());
				intent.putExtra("score", score);
				mContext.startActivity(intent);
				BaseApplication.getInstance().pushInActivity((Activity) mContext);
			}
		});

		// The popup is anchored to the view the caller passed, typically the host's "more" button.
		morePopWindow.setContentView(contentView);
		morePopWindow.showPopupWindowDrop(v);
	}

	/**
	 * Signs a volunteer in for the captain. The volunteer number is taken from the scanned code
	 * and sent with the activity id. Success and failure both just toast the server's message; no
	 * local state changes. The loading dialog is shown before the request and closed in every
	 * callback except onStart.
	 */
	public void checkIn(long actid, String dimencodestr) {
		String vnum = QRCodeUtil.getVnumByQRCode(dimencodestr);
		LoadDialog.showDialog(mContext, "正在签到...");
		RequestHelper.getInstance().signInAct(BaseApplication.getUserId_2(),
				BaseApplication.getInstance().getSessionKey(), actid, vnum,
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
						LogUtils.i("ExceptionCode : " + error.getExceptionCode()
								+ "; msg : " + msg);
						LoadDialog.dismissDialog();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseinfo) {
						LogUtils.i("enterAct : " + responseinfo.result);

						if (responseinfo != null
								&& !TextUtils.isEmpty(responseinfo.result)) {
							JsonStatus jsonStatus = JSON
									.parseObject(responseinfo.result,
											JsonStatus.class);
							// Both branches show the server message, so the user sees the reason
							// either way.
							if (jsonStatus.getStatus().equals("1")) {
								ToastHelper.makeTextShow(mContext,
										jsonStatus.getMessage(),
										Toast.LENGTH_SHORT);
							} else {
								ToastHelper.makeTextShow(mContext,
										jsonStatus.getMessage(),
										Toast.LENGTH_SHORT);
							}
						}
						LoadDialog.dismissDialog();
					}
				});

	}

	/**
	 * Same flow as checkIn, but sends the code to the sign-out endpoint.
	 */
	public void checkOut(long actid, String dimencodestr) {
		String vnum = QRCodeUtil.getVnumByQRCode(dimencodestr);
		LoadDialog.showDialog(mContext, "正在签退...");
		RequestHelper.getInstance().signOutAct(BaseApplication.getUserId_2(),
				BaseApplication.getInstance().getSessionKey(), actid, vnum,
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
						LogUtils.i("ExceptionCode : " + error.getExceptionCode()
								+ "; msg : " + msg);
						LoadDialog.dismissDialog();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseinfo) {
						LogUtils.i("enterAct : " + responseinfo.result);

						if (responseinfo != null
								&& !TextUtils.isEmpty(responseinfo.result)) {
							JsonStatus jsonStatus = JSON
									.parseObject(responseinfo.result,
											JsonStatus.class);
							if (jsonStatus.getStatus().equals("1")) {
								ToastHelper.makeTextShow(mContext,
										jsonStatus.getMessage(),
										Toast.LENGTH_SHORT);
							} else {
								ToastHelper.makeTextShow(mContext,
										jsonStatus.getMessage(),
										Toast.LENGTH_SHORT);
							}
						}
						LoadDialog.dismissDialog();
					}
				});

	}

	/**
	 * 报名
	 * 
	 * @param actid
	 */
	private void enterAct(long actid, final String fillcontent,
			final Dialog dialog) {
		// Disables the registration button until a response, cancellation or failure arrives, so a
		// double tap cannot send two requests. Every one of those callbacks re-enables it.
		operationButton3.setEnabled(false);
		RequestHelper.getInstance().enterAct(BaseApplication.getUserId_2(),
				BaseApplication.getInstance().getSessionKey(), actid,
				fillcontent, new RequestCallBack<String>() {
					@Override
					public void onStart() {
						super.onStart();
						LoadDialog.showDialog(mContext, "正在报名...");
					}

					@Override
					public void onCancelled() {
						super.onCancelled();
						LoadDialog.dismissDialog();
						operationButton3.setEnabled(true);
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						LogUtils.i("ExceptionCode : " + error.getExceptionCode()
								+ "; msg : " + msg);
						LoadDialog.dismissDialog();
						operationButton3.setEnabled(true);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseinfo) {
						LogUtils.i("enterAct : " + responseinfo.result);

						if (responseinfo != null
								&& !TextUtils.isEmpty(responseinfo.result)) {
							JsonStatus jsonStatus = JSON
									.parseObject(responseinfo.result,
											JsonStatus.class);
							if (jsonStatus.getStatus().equals("1")) {
								ToastHelper.makeTextShow(mContext,
										jsonStatus.getMessage(),
										Toast.LENGTH_SHORT);

								// Marks the user as registered. When the activity needs no review
								// (regcheckstatus 0) the registration counts as approved at once,
								// so the redraw moves to the member states.
								actDetailInfo.setEnter(1);
								if (actDetailInfo.getRegcheckstatus() == 0) {
									actDetailInfo
											.setReg_pass_status(1);
								}
								// The handler message is queued, while addMember runs right away.
								// The member list and count are therefore already updated when
								// InitInfo later redraws.
								mHandler.sendEmptyMessage(0);
								if (actDetailInfo.getRegcheckstatus() == 0) {
									addMember();
								}

								// "NewJoinActAction" tells other screens that the user's set of
								// joined activities changed.
								Intent intent = new Intent();
								intent.setAction("NewJoinActAction");
								mContext.sendBroadcast(intent);
							} else {
								ToastHelper.makeTextShow(mContext,
										jsonStatus.getMessage(),
										Toast.LENGTH_SHORT);
							}
						}
						// The form dialog closes after any server response, including a rejection.
						// On failure or cancellation it stays open for another try.
						dialog.dismiss();
						LoadDialog.dismissDialog();
						operationButton3.setEnabled(true);
					}

				});

	}

	/**
	 * 启动活动
	 * 
	 * @param actid
	 */
	private void startAct(long actid) {
		// On success actstatus becomes 1. For an approved creator the redraw then picks
		// MyCreateStartAction, which brings up the scan, end and location sign-out controls.
		RequestHelper.getInstance().startAct(BaseApplication.getUserId_2(),
				BaseApplication.getInstance().getSessionKey(), actid,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
						super.onStart();
						LoadDialog.showDialog(mContext, "正在启动活动...");
					}

					@Override
					public void onCancelled() {
						super.onCancelled();
						LoadDialog.dismissDialog();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						LogUtils.i("ExceptionCode : " + error.getExceptionCode()
								+ "; msg : " + msg);
						LoadDialog.dismissDialog();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseinfo) {
						LogUtils.i("enterAct : " + responseinfo.result);

						if (responseinfo != null
								&& !TextUtils.isEmpty(responseinfo.result)) {
							JsonStatus jsonStatus = JSON
									.parseObject(responseinfo.result,
											JsonStatus.class);
							if (jsonStatus.getStatus().equals("1")) {
								ToastHelper.makeTextShow(mContext,
										jsonStatus.getMessage(),
										Toast.LENGTH_SHORT);

								// The local state is changed first, so the queued redraw and any
								// screen reacting to the "NewCreateActAction" broadcast see the
								// started activity.
								actDetailInfo
										.setActstatus(1);
								mHandler.sendEmptyMessage(0);

								// 发广播
								Intent intent = new Intent();
								intent.setAction("NewCreateActAction");
								mContext.sendBroadcast(intent);
							} else {
								ToastHelper.makeTextShow(mContext,
										jsonStatus.getMessage(),
										Toast.LENGTH_SHORT);
							}
						}
						LoadDialog.dismissDialog();
					}
				});

	}

	/**
	 * 结束活动
	 * 
	 * @param actid
	 */
	private void endAct(long actid) {
		// On success actstatus becomes 2, and the redraw moves the creator to
		// MyCreateCompleteAction with the rating buttons.
		RequestHelper.getInstance().endAct(BaseApplication.getUserId_2(),
				BaseApplication.getInstance().getSessionKey(), actid,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
						super.onStart();
						LoadDialog.showDialog(mContext, "正在结束活动...");
					}

					@Override
					public void onCancelled() {
						super.onCancelled();
						LoadDialog.dismissDialog();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						LogUtils.i("ExceptionCode : " + error.getExceptionCode()
								+ "; msg : " + msg);
						LoadDialog.dismissDialog();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseinfo) {
						LogUtils.i("enterAct : " + responseinfo.result);

						if (responseinfo != null
								&& !TextUtils.isEmpty(responseinfo.result)) {
							JsonStatus jsonStatus = JSON
									.parseObject(responseinfo.result,
											JsonStatus.class);
							if (jsonStatus.getStatus().equals("1")) {
								ToastHelper.makeTextShow(mContext,
										jsonStatus.getMessage(),
										Toast.LENGTH_SHORT);

								actDetailInfo
										.setActstatus(2);
								mHandler.sendEmptyMessage(0);

								// 发广播
								Intent intent = new Intent();
								intent.setAction("NewCreateActAction");
								mContext.sendBroadcast(intent);
							} else {
								ToastHelper.makeTextShow(mContext,
										jsonStatus.getMessage(),
										Toast.LENGTH_SHORT);
							}
						}
						LoadDialog.dismissDialog();
					}
				});

	}

	/**
	 * 删除活动
	 * 
	 * @param actid
	 */
	private void delActivity(final long actid) {
		// Cancels the activity on the server. On success it removes the cached list entry and
		// cached detail, notifies other screens and closes this screen.
		RequestHelper.getInstance().delActivity(BaseApplication.getUserId_2(),
				BaseApplication.getInstance().getSessionKey(), actid,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
						super.onStart();
						LoadDialog.showDialog(mContext, "正在取消活动...");
					}

					@Override
					public void onCancelled() {
						super.onCancelled();
						LoadDialog.dismissDialog();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						LogUtils.i("ExceptionCode : " + error.getExceptionCode()
								+ "; msg : " + msg);
						LoadDialog.dismissDialog();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseinfo) {
						LogUtils.i("enterAct : " + responseinfo.result);

						if (responseinfo != null
								&& !TextUtils.isEmpty(responseinfo.result)) {
							JsonStatus jsonStatus = JSON
									.parseObject(responseinfo.result,
											JsonStatus.class);
							if (jsonStatus.getStatus().equals("1")) {
								ToastHelper.makeTextShow(mContext,
										jsonStatus.getMessage(),
										Toast.LENGTH_SHORT);

								// The cache cleanup removes the ActSimpleInfo row for this user
								// with type 1 and this id, and the ActDetailInfo row with this id.
								// A database error is printed and does not stop the rest of the
								// success path.
								try {
									// 删除ActSimpleInfo表中这条缓存记录
									BaseApplication
											.getDataBaseUtils()
											.delete(ActSimpleInfo.class,
													WhereBuilder
															.b("ownerid",
																	"=",
																	BaseApplication
																			.getUserId_2())
															.and("type",
																	"=",
																	1)
															.and("id",
																	"=", actid));
									// 删除缓存的详情 Cache
									BaseApplication
											.getDataBaseUtils()
											.delete(ActDetailInfo.class,
													WhereBuilder.b("id", "=",
															actid));
								} catch (DbException e) {
									e.printStackTrace();
								} catch (Exception e) {
									e.printStackTrace();
								}

								// Message 1 runs only after this method returns. By then the host
								// has already set its result and called finish; the handler then
								// starts VolunteerMainActivity with the deleteAct flag and calls
								// finish again.
								mHandler.sendEmptyMessage(1);

								// 发广播
								Intent intent = new Intent();
								intent.setAction("NewCreateActAction");
								mContext.sendBroadcast(intent);
								// The result tells the caller which activity was removed:
								// "Del_Type" is "Del_Act" and "Act_Id" is the id.
								Intent intent2 = new Intent();
								intent2.putExtra("Del_Type", "Del_Act");
								intent2.putExtra("Act_Id", actid);
								((Activity) mContext).setResult(Activity.RESULT_OK,intent2);
								((Activity) mContext).finish();
								BaseApplication.getInstance().pushOutActivity((Activity) mContext);
							} else {
								ToastHelper.makeTextShow(mContext,
										jsonStatus.getMessage(),
										Toast.LENGTH_SHORT);
							}
						}
						LoadDialog.dismissDialog();
					}
				});

	}

	/**
	 * 取消报名
	 * 
	 * @param actid
	 */
	private void exitActivity(long actid) {
		// Guards against repeat taps like enterAct; every outcome re-enables the button.
		operationButton3.setEnabled(false);
		RequestHelper.getInstance().exitActivity(
				BaseApplication.getUserId_2(),
				BaseApplication.getInstance().getSessionKey(), actid,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
						super.onStart();
						LoadDialog.showDialog(mContext, "正在取消报名...");
					}

					@Override
					public void onCancelled() {
						super.onCancelled();
						LoadDialog.dismissDialog();
						operationButton3.setEnabled(true);
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						LogUtils.i("ExceptionCode : " + error.getExceptionCode()
								+ "; msg : " + msg);
						LoadDialog.dismissDialog();
						operationButton3.setEnabled(true);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseinfo) {
						LogUtils.i("enterAct : " + responseinfo.result);

						if (responseinfo != null
								&& !TextUtils.isEmpty(responseinfo.result)) {
							JsonStatus jsonStatus = JSON
									.parseObject(responseinfo.result,
											JsonStatus.class);
							if (jsonStatus.getStatus().equals("1")) {
								ToastHelper.makeTextShow(mContext,
										jsonStatus.getMessage(),
										Toast.LENGTH_SHORT);

								// Resets enter and reg_pass_status to 0. The redraw then shows the
								// not-registered buttons, and removeMember takes the user off the
								// icon row and count.
								actDetailInfo.setEnter(0);
								actDetailInfo
										.setReg_pass_status(0);
								mHandler.sendEmptyMessage(0);
								removeMember();

								Intent intent = new Intent();
								intent.setAction("NewJoinActAction");
								mContext.sendBroadcast(intent);
							} else {
								ToastHelper.makeTextShow(mContext,
										jsonStatus.getMessage(),
										Toast.LENGTH_SHORT);
							}
						}
						LoadDialog.dismissDialog();
						operationButton3.setEnabled(true);
					}
				});

	}

	// 开启或取消位置签退
	private void localSetupAct(long actid, final int check) {
		// check is the target value, not the current one: 1 turns location sign-out on and 0 turns
		// it off. The loading text is chosen from it.
		RequestHelper.getInstance().localSetupAct(
				BaseApplication.getUserId_2(),
				BaseApplication.getInstance().getSessionKey(), actid, check,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
						super.onStart();
						if (check == 1) {
							LoadDialog.showDialog(mContext, "正在启动位置签退...");
						} else {
							LoadDialog.showDialog(mContext, "正在取消位置签退...");
						}
					}

					@Override
					public void onCancelled() {
						super.onCancelled();
						LoadDialog.dismissDialog();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						LogUtils.i("ExceptionCode : " + error.getExceptionCode()
								+ "; msg : " + msg);
						LoadDialog.dismissDialog();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseinfo) {
						LogUtils.i("enterAct : " + responseinfo.result);

						if (responseinfo != null
								&& !TextUtils.isEmpty(responseinfo.result)) {
							JsonStatus jsonStatus = JSON
									.parseObject(responseinfo.result,
											JsonStatus.class);
							if (jsonStatus.getStatus().equals("1")) {
								ToastHelper.makeTextShow(mContext,
										jsonStatus.getMessage(),
										Toast.LENGTH_SHORT);

								// Only a successful response stores the new flag. The queued
								// redraw then updates the checkbox image in InitView, and sign-out
								// uses the new mode.
								actDetailInfo.setLocalclose(check);
								mHandler.sendEmptyMessage(0);
							} else {
								ToastHelper.makeTextShow(mContext,
										jsonStatus.getMessage(),
										Toast.LENGTH_SHORT);
							}
						}
						LoadDialog.dismissDialog();
					}
				});

	}

	/**
	 * 关注真人
	 * 
	 * @param userId
	 */
	private void attentionUser(final long userId) {
		// Toggles following the creator: isattention is the opposite of flagatten. For example,
		// flagatten 0 sends 1 (follow), and on success the follower count goes from 5 to 6.
		final int isattention = 1 - actDetailInfo.getFlagatten();
		if (isattention == 1)
			LoadDialog.showDialog(mContext, "正在关注...");
		else
			LoadDialog.showDialog(mContext, "正在取消关注...");
		RequestHelper.getInstance().attention(BaseApplication.getUserId_2(),
				BaseApplication.getInstance().getSessionKey(), userId,
				isattention, new RequestCallBack<String>() {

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
						LogUtils.i("ExceptionCode : " + error.getExceptionCode()
								+ "; msg : " + msg);
						LoadDialog.dismissDialog();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseinfo) {
						LogUtils.i("attention : " + responseinfo.result);

						if (responseinfo != null
								&& !TextUtils.isEmpty(responseinfo.result)) {
							JsonStatus jsonStatus = JSON
									.parseObject(responseinfo.result,
											JsonStatus.class);
							if (jsonStatus.getStatus().equals("1")) {
								// The model is changed only on status "1". The contact cache is
								// updated after the label refresh is queued, so other lists agree
								// on the follow state.
								actDetailInfo.setFlagatten(isattention);
								actDetailInfo
										.setUserattensum(isattention == 1 ? actDetailInfo
												.getUserattensum() + 1
												: actDetailInfo
														.getUserattensum() - 1);
								mHandler.sendEmptyMessage(2);
								ToastHelper.makeTextShow(mContext,
										jsonStatus.getMessage(),
										Toast.LENGTH_SHORT);
								
								ContactCacheUtil.UpdateFriendAtten(userId,isattention);
							} else {
								ToastHelper.makeTextShow(mContext,
										jsonStatus.getMessage(),
										Toast.LENGTH_SHORT);
							}
						}
						LoadDialog.dismissDialog();
					}
				});
	}

	/**
	 * 点赞
	 */
	private void actPraise() {
		// Toggles the praise. For example, flagpraise 0 with praisesum 12 sends flag 1, and on
		// success shows 13 with the filled icon. Only status "1" changes the model. Status "0"
		// shows the server message, and any other status closes the dialog silently.
		final int flag = 1 - actDetailInfo.getFlagpraise();
		if (flag == 1)
			LoadDialog.showDialog(mContext, "正在点赞...");
		else
			LoadDialog.showDialog(mContext, "正在取消点赞...");
		RequestHelper.getInstance().actPraise(actDetailInfo.getId(),
				BaseApplication.getUserId_2(),
				BaseApplication.getInstance().getSessionKey(), flag, new RequestCallBack<String>() {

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
						LogUtils.i("ExceptionCode : " + error.getExceptionCode()
								+ "; msg : " + msg);
						LoadDialog.dismissDialog();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseinfo) {
						LogUtils.i("attention : " + responseinfo.result);

						if (responseinfo != null
								&& !TextUtils.isEmpty(responseinfo.result)) {
							JsonStatus jsonStatus = JSON
									.parseObject(responseinfo.result,
											JsonStatus.class);
							if (jsonStatus.getStatus().equals("1")) {
								actDetailInfo.setFlagpraise(flag);
								
								if (flag == 1){
									actDetailInfo.setPraisesum(actDetailInfo.getPraisesum() + 1);
								}else{
									actDetailInfo.setPraisesum(actDetailInfo.getPraisesum() - 1);
								}
								
								if (actDetailInfo.getFlagpraise() == 1)
									parseImageView.setBackgroundResource(R.drawable.act_detail_parse_after);
								else
									parseImageView.setBackgroundResource(R.drawable.act_detail_parse_before);
								praise_num.setText(actDetailInfo.getPraisesum() + "");
								ToastHelper.makeTextShow(mContext,
										jsonStatus.getMessage(),
										Toast.LENGTH_SHORT);
							} else if (jsonStatus.getStatus().equals("0")) {
								ToastHelper.makeTextShow(mContext,
										jsonStatus.getMessage(),
										Toast.LENGTH_SHORT);
							}
						}
						LoadDialog.dismissDialog();
					}
				});
	}

	/**
	 * 关注活动
	 */
	private void actAtten() {
		// Same toggle as actPraise, applied to following the activity: the focus icon and attensum
		// count change only on status "1".
		final int flag = 1 - actDetailInfo.getFlagactatten();
		if (flag == 1)
			LoadDialog.showDialog(mContext, "正在关注...");
		else
			LoadDialog.showDialog(mContext, "正在取消关注...");
		RequestHelper.getInstance().actAtten(actDetailInfo.getId(),
				BaseApplication.getUserId_2(),
				BaseApplication.getInstance().getSessionKey(), flag, new RequestCallBack<String>() {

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
						LogUtils.i("ExceptionCode : " + error.getExceptionCode()
								+ "; msg : " + msg);
						LoadDialog.dismissDialog();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseinfo) {
						LogUtils.i("attention : " + responseinfo.result);

						if (responseinfo != null
								&& !TextUtils.isEmpty(responseinfo.result)) {
							JsonStatus jsonStatus = JSON
									.parseObject(responseinfo.result,
											JsonStatus.class);
							if (jsonStatus.getStatus().equals("1")) {
								actDetailInfo.setFlagactatten(flag);
								if (flag == 1)
									actDetailInfo.setAttensum(actDetailInfo
											.getAttensum() + 1);
								else
									actDetailInfo.setAttensum(actDetailInfo
											.getAttensum() - 1);
								if (actDetailInfo.getFlagactatten() == 1)
									focusImageView.setBackgroundResource(R.drawable.act_detail_focus_on_after);
								else
									focusImageView.setBackgroundResource(R.drawable.act_detail_focus_on_before);
								attention_num.setText(actDetailInfo.getAttensum() + "");
								ToastHelper.makeTextShow(mContext,
										jsonStatus.getMessage(),
										Toast.LENGTH_SHORT);
							} else if (jsonStatus.getStatus().equals("0")) {
								ToastHelper.makeTextShow(mContext,
										jsonStatus.getMessage(),
										Toast.LENGTH_SHORT);
							}
						}
						LoadDialog.dismissDialog();
					}
				});
	}

	/**
	 * Created without a Looper, so it posts to the thread that built the view, normally the main
	 * thread. This lets the network callbacks redraw the UI safely. Message 0 re-runs InitInfo on
	 * the current model, 1 leaves after deletion, and 2 refreshes the follow labels.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				InitInfo(actDetailInfo);
				break;
			case 1:
				// The main screen is started with deleteAct and the activity id, then the host
				// finishes and is removed from the application's activity stack.
				Intent refresh = new Intent(mContext, VolunteerMainActivity.class);
				refresh.putExtra("deleteAct", true);
				refresh.putExtra("actid", actDetailInfo.getId());
				mContext.startActivity(refresh);
				((Activity) mContext).finish();
				BaseApplication.getInstance().pushOutActivity((Activity) mContext);
				break;
			case 2:
				if (actDetailInfo.getFlagatten() == 1) {
					attentionSheTextView.setTextColor(getResources().getColor(R.color.has_atten));
					attentionNumTextView.setTextColor(getResources().getColor(R.color.has_atten));
				} else {
					attentionSheTextView.setTextColor(getResources().getColor(R.color.blue));
					attentionNumTextView.setTextColor(getResources().getColor(R.color.blue));
				}
				attentionSheTextView.setText(actDetailInfo.getFlagatten() == 1 ? "已关注(" : "关注TA(");
				// The broadcast sent next also reaches this view's own receiver, whose owner-id
				// check passes. The receiver then rewrites both labels, adding the count's closing
				// parenthesis.
				attentionNumTextView.setText(actDetailInfo.getUserattensum() + "");
				SendAttentionUserReciver(actDetailInfo.getOwnerid(),actDetailInfo.getFlagatten(),actDetailInfo.getUserattensum());
				break;
			}
		}
	};

	/* 隐藏操作栏 */
	public void HideOperation() {
		// Lets the host hide the whole operation bar. The next InitInfo may show it again.
		operationLinearLayout.setVisibility(View.GONE);
	}

	/* 第三方活动：隐藏聚聚活动栏内容，显示队长信息 */
	private void showOtherActCaptain(){
		// Keeps the block's container visible but hides each of its children, then shows the
		// captain card in their place.
		jujuActLinearLayout.setVisibility(View.VISIBLE);
		for (int i = 0; i < jujuActLinearLayout.getChildCount(); i++) {
			jujuActLinearLayout.getChildAt(i).setVisibility(View.GONE);
		}
		captainInfoLinearLayout.setVisibility(View.VISIBLE);
	}
}
