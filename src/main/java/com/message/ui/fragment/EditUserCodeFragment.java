/*
 * Shows a QR code card for either a group chat or the current user, and can save the code as an
 * image file. The static mGroupChatId set by newInstance chooses the mode: non-zero reads the
 * Group row with that id from the local database, and zero reads the logged-in user's info.
 * onActivityCreated fills name, number and avatar from that source. It builds the QR bitmap only
 * when the user id is positive. undate opens a one-item dialog whose confirm writes that bitmap to
 * external storage, so saving depends on createImage having succeeded first.
 */
package com.message.ui.fragment;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.joysim.kmsgpublic.R;
import com.pelnodor.BaseApplication;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.message.ui.models.Group;
import com.message.ui.models.NewUserInfo;
import com.message.ui.utils.ImageLoaderHelper;
import com.message.ui.utils.ImageUtils;
import com.message.ui.utils.QRCodeUtil;
import com.message.ui.utils.TextUtil;
import com.message.ui.view.Dialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

public class EditUserCodeFragment extends Fragment 
{
	/**
	 * Static and shared by all instances; zero selects the user card, so newInstance(0) shows the
	 * current user.
	 */
	private static int              mGroupChatId;
	
	private Activity                mActivity;
	
	private ImageView               qrImage;
	private ImageView               headIcon;
	private TextView                nickName;
	private LinearLayout            kmsgnumLayout;
	private TextView                num;
	private TextView                mCodeLabel;
	/**
	 * Set only by createImage. It stays null if the user id is not positive or QR creation throws,
	 * and then the save dialog writes nothing.
	 */
	private Bitmap                  qrBitmap;
	
	private DisplayImageOptions     options;
	
	/**
	 * These empty defaults are displayed when the database lookup fails or finds no row, or when
	 * the user info is null.
	 */
	private String name = "", number = "", icon = "";
	private Group group;
	
	
	@Override
	public void onAttach(Activity activity) 
	{
	    super.onAttach(activity);
	    
	    mActivity = activity;
	}

	
	public static EditUserCodeFragment newInstance(int groupId)
	{
		EditUserCodeFragment f = new EditUserCodeFragment();
		
		mGroupChatId = groupId;
		
		return f;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		View view = inflater.inflate(R.layout.fragment_edit_userinfocode_layout, container, false);
		
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) 
	{
		super.onActivityCreated(savedInstanceState);
		
		headIcon = (ImageView)getView().findViewById(R.id.userinfo_code_headIcon);
		nickName = (TextView)getView().findViewById(R.id.userinfo_code_nickname);
		kmsgnumLayout = (LinearLayout)getView().findViewById(R.id.userinfo_kmsgnum_layout);
		num = (TextView)getView().findViewById(R.id.userinfo_code_num);
		qrImage = (ImageView)getView().findViewById(R.id.userinfo_qr_image);
		mCodeLabel = (TextView)getView().findViewById(R.id.userinfo_code_label);
		
		if(mGroupChatId != 0)
		{
			try 
			{
				options = ImageLoaderHelper.getDisplayImageOptions(R.drawable.ic_group_chat);
				mCodeLabel.setText(R.string.groupchat_code_label);
				kmsgnumLayout.setVisibility(View.GONE);
				// A DbException is printed and the empty defaults remain, while the group label
				// and hidden number row are already set.
				group = BaseApplication.getDataBaseUtils().findFirst(Selector.from(Group.class).where("id", "=", mGroupChatId));
				if(group != null)
				{
					name = group.getName();
					// In group mode the displayed number is the group id as text.
					number = String.valueOf(group.getId());
					icon = group.getIcon();
				}
			}catch (DbException e)
			{
				e.printStackTrace();
			}
			
			
		}else
		{
			options = BaseApplication.getInstance().getDisplayImageOptions();
			mCodeLabel.setText(R.string.userinfo_code_label);
			kmsgnumLayout.setVisibility(View.VISIBLE);
			NewUserInfo userinfo = BaseApplication.getInstance().getNewUserInfo();
			if(userinfo != null)
			{
				name = userinfo.getName();
				number = userinfo.getNhvaid();
				icon = userinfo.getIcon();
			}
		}
		
		nickName.setText(name);
		num.setText(number);
		String imgURL = icon;
		// An icon value not starting with http is treated as relative and prefixed with the HTTP
		// API base from BaseApplication.
		if (!TextUtil.StartWithHttp(imgURL))
		{
			imgURL = BaseApplication.getInstance().getHttpPostAPI() + imgURL;
		}
		ImageLoader.getInstance().displayImage(imgURL, headIcon, options);
		// The QR code is built only for a positive user id; otherwise qrImage keeps its layout
		// content.
		if(BaseApplication.getInstance().getUserId_2() > 0)
		{
			createImage();
		}
	}
	
	public void undate() 
	{
		showDialog();
	}
	
	private void showDialog()
	{
		if(getActivity() != null)
		{
			// The list has a single entry, so confirm saves whatever which is.
			Dialog.showListDialog(mActivity, getString(R.string.dialog_tips), new String[]
					{ getString(R.string.dialog_qrcode_save_to_moblie) }, new Dialog.DialogItemClickListener()
					{
	
						@Override
						public void confirm(String result, int which)
						{
							// Creates the target directory on external storage if it does not
							// exist yet.
							String filePath = Environment.getExternalStorageDirectory() + "/KMsg/image/";
							File largeImgDir = new File(filePath);
							if(!largeImgDir.exists())
							{
								largeImgDir.mkdirs();
							}
							
							if(qrBitmap != null)
							{
								// The file name is the group or user code string resource plus
								// ".jpg", the same name for every save in a given mode.
								ImageUtils.saveImage(qrBitmap, largeImgDir, ((mGroupChatId != 0) ? getResources().getString(R.string.chat_group_code) : getResources().getString(R.string.userinfo_code))+".jpg");
								Toast.makeText(getActivity(), getResources().getString(R.string.dialog_qrcode_save_to_moblie)+" : "+"/mnt/sdcard/KMsg/image/"+((mGroupChatId != 0) ? getResources().getString(R.string.chat_group_code) : getResources().getString(R.string.userinfo_code))+".jpg", Toast.LENGTH_LONG).show();
							}
						}
	
						@Override
						public void cancel()
						{
						}
					});
		}
	}
	
	private void createImage()
	{
		try
		{
			// QR payload: type 4 carries a group id, type 1 a user number
			JSONObject jsonObject = new JSONObject();
			// For group 25 the object holds t=4 and v=25 as a number. In user mode v is the user
			// number string shown on the card.
			jsonObject.put("t", (mGroupChatId != 0) ? 4 : 1);
			jsonObject.put("v", (mGroupChatId != 0) ? mGroupChatId : number);
			// The JSON text is prefixed with a fixed tag and '#' before encoding.
			String qrCode = "nhva#" + jsonObject.toJSONString();
			qrBitmap = QRCodeUtil.CreateQRCode(qrCode);

			qrImage.setImageBitmap(qrBitmap);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
