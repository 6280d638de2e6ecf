/*
 * Shows the signed-in volunteer's profile tab: name, points, service hours, rating, a QR code, a
 * head icon and a background image the user picks. Profile data is read from BaseApplication's
 * cached NewUserInfo when the view is created and is shown again on each resume. loadUserInfoData
 * fetches the profile from the server and replaces both that cache and mUserInfo. Image URLs are
 * kept in shared preferences under keys that start with the stored account name: onStart reads
 * them, and the gallery-pick result and the profile reload write them. Clicks open an image
 * picker, the profile screen, settings, or the activity-track page.
 */
package com.dorbelor.pm.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.pelnodor.BaseApplication;
import com.pelnodor.hotbar.R;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.util.LogUtils;
import com.message.ui.fragment.BaseFragment;
import com.message.ui.models.JsonNewUserInfo;
import com.message.ui.models.NewUserInfo;
import com.message.ui.utils.FileUtil;
import com.message.ui.utils.ImageLoaderHelper;
import com.message.ui.utils.ImageUtils;
import com.message.ui.utils.QRCodeUtil;
import com.message.ui.utils.RequestHelper;
import com.message.ui.view.CircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.dorbelor.pm.activity.ActTrackActivity;
import com.dorbelor.pm.activity.MyInfoActivity;
import com.dorbelor.pm.activity.SettingActivity;
import com.dorbelor.pm.main.VolunteerMainActivity;
import com.dorbelor.pm.model.VolunteerDataInfo;

import java.io.File;

public class SettingFragment extends  BaseFragment  implements android.view.View.OnClickListener{

	private TextView mUserinfo_name_text;
	private LinearLayout mUserinfo_settings_layout;
	private TextView mUserinfo_score_text;
	private TextView  mUserinfo_servicetime_text;
	private RatingBar mUserinfo_ratingBar;
	
	
	private Button   mUserinfo_homePage;
	private VolunteerDataInfo mDataInfo;
	private ImageView mUserinfo_mycenter_bg;
	private ImageView mUserinfo_mycenter_edit;
	private CircleImageView mUserinfo_headIcon;
	/**
	 * Host activity captured in onAttach; onResume casts it to VolunteerMainActivity, so the
	 * fragment must be hosted there or that cast throws ClassCastException.
	 */
	private Activity mActivity;
	private ImageView mUserinfo_barcode_image;
	private NewUserInfo mUserInfo;
	
	public CircleImageView getHeadIcon()
	{
		return mUserinfo_headIcon;
	}
	
	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		mActivity = activity;
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) 
	{
		return inflater.inflate(R.layout.fragment_tab_mycenter_layout, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) 
	{
		super.onViewCreated(view, savedInstanceState);
		// Snapshot of the cached profile taken when the view is built; it may be null if nothing
		// has been loaded yet, and every later use checks for that.
		mUserInfo = BaseApplication.getInstance().getNewUserInfo();
		
		view.findViewById(R.id.leftButton).setVisibility(View.INVISIBLE);
		TextView title = (TextView) view.findViewById(com.ericssonlabs.R.id.topbar_title);
		title.setText(R.string.tab_mycenter);
		
		Button mUserinfo_homePage = (Button) view.findViewById(R.id.rightButton);
		mUserinfo_homePage.setVisibility(View.VISIBLE);
		mUserinfo_homePage.setBackgroundResource(R.drawable.bt_personal_home_page);
		
		mUserinfo_mycenter_bg = (ImageView) view.findViewById(R.id.userinfo_mycenter_bg);
		mUserinfo_mycenter_edit = (ImageView) view.findViewById(R.id.userinfo_mycenter_edit);
		mUserinfo_barcode_image = (ImageView) view.findViewById(R.id.userinfo_barcode_image);
		
		mUserinfo_headIcon = (CircleImageView) view.findViewById(R.id.userinfo_mycenter_headIcon);
		mUserinfo_name_text = (TextView) view.findViewById(R.id.userinfo_name_text);
		mUserinfo_score_text = (TextView) view.findViewById(R.id.userinfo_score_text);
		mUserinfo_servicetime_text = (TextView) view.findViewById(R.id.userinfo_servicetime_text);
		mUserinfo_ratingBar = (RatingBar) view.findViewById(R.id.userinfo_ratingBar);
		mUserinfo_settings_layout = (LinearLayout) view.findViewById(R.id.userinfo_settings_layout);
		
		mUserinfo_homePage.setOnClickListener(this);
		mUserinfo_mycenter_edit.setOnClickListener(this);
		mUserinfo_headIcon.setOnClickListener(this);
		mUserinfo_settings_layout.setOnClickListener(this);
		
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) 
	{
		super.onActivityCreated(savedInstanceState);
		
		if(mUserInfo != null)
		{
			mUserinfo_name_text.setText(mUserInfo.getName());
			// Points are rounded to one decimal before the unit is appended: 12.34 becomes 123.4,
			// rounds to 123, and 123 / 10.0f gives 12.3, so the text reads "12.3分".
			mUserinfo_score_text.setText(Math.round(mUserInfo.getPoints() * 10)/10.0f + "分");
			
			setBarCodeImage();
			
			mUserinfo_servicetime_text.setText(mUserInfo.getHours()+"");
			mUserinfo_ratingBar.setRating(mUserInfo.getGrade());
		}
	}
	
	/**
	 * 二维码内容为Nhvaid
	 */
	private void setBarCodeImage() {
		
		if(mUserInfo != null){
			try {
                // Any exception from building the QR bitmap is only printed, and the image view
                // keeps whatever the layout gave it.
                String content = BaseApplication.getNhvaid();
				
                Bitmap barcodeImg = QRCodeUtil.CreateVolunteerBitmap(content);
               if(barcodeImg != null){
            	   mUserinfo_barcode_image.setImageBitmap(barcodeImg);
               }
            } catch (Exception e) {
                e.printStackTrace();
            }
		}
	}

	@Override
	public void onStart() 
	{
		super.onStart();
		//设置背景图片
		
		String account = BaseApplication.getInstance().getSharedPreferences().getString("userinfo_account", "") ;
		// The background key is the account name plus "_center_bg". With no stored account this
		// becomes just "_center_bg", and a missing entry yields an empty URI, which leaves the
		// placeholder from the display options.
		String userinfo_center_bg = BaseApplication.getInstance().getSharedPreferences().getString(account+"_center_bg", "");
		ImageLoader.getInstance().displayImage(userinfo_center_bg, mUserinfo_mycenter_bg,ImageLoaderHelper.getDisplayImageOptions(R.drawable.image_mycenter_bg), new SimpleImageLoadingListener(){

			@Override public void onLoadingFailed(String imageUri, View view, FailReason failReason) { }
			@Override
			public void onLoadingComplete(String imageUri, View view,
					Bitmap loadedImage) 
			{
				if (loadedImage != null) {
					// The loaded bitmap is set as the view's background and the foreground image
					// is cleared, so the picture fills the view bounds instead of being drawn as
					// its source image.
					mUserinfo_mycenter_bg.setBackgroundDrawable(new BitmapDrawable(loadedImage));
					mUserinfo_mycenter_bg.setImageBitmap(null);
				}else{
					mUserinfo_mycenter_bg.setBackgroundResource(R.drawable.image_mycenter_bg);
					mUserinfo_mycenter_bg.setImageBitmap(null);
				}
			}
		});
		
		//设置头像
		String imgURL;
		// The live profile's icon takes priority; the per-account "_icon" preference written by
		// loadUserInfoData is the fallback when no profile is cached.
		if(BaseApplication.getInstance().getNewUserInfo() !=null){
			imgURL = BaseApplication.getInstance().getNewUserInfo().getIcon();
		}else{
			SharedPreferences sharedPreferences = BaseApplication.getInstance().getSharedPreferences();
			imgURL = sharedPreferences.getString(account+"_icon", "");
		}
		
		if(!TextUtils.isEmpty(imgURL)){
			ImageLoader.getInstance().displayImage(imgURL, mUserinfo_headIcon,getDisplayImageOptions());
		}
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
		
		((VolunteerMainActivity)mActivity).showNetWorkConnectError(getView());
		showUserInfo();
	}
	
	/**
	 * Shows mUserInfo, which loadUserInfoData replaces on each reload. The null checks cover a
	 * call before the views are bound.
	 */
	private void showUserInfo() {
		if(mUserinfo_name_text != null && mUserInfo != null)
		mUserinfo_name_text.setText(mUserInfo.getName());
		if(mUserinfo_score_text != null && mUserInfo != null)
		mUserinfo_score_text.setText(Math.round(mUserInfo.getPoints() * 10)/10.0f + "分");
		if(mUserinfo_servicetime_text != null && mUserInfo != null)
			mUserinfo_servicetime_text.setText(mUserInfo.getHours()+"");
			if(mUserinfo_ratingBar != null && mUserInfo != null)
			mUserinfo_ratingBar.setRating(mUserInfo.getGrade());
		
	}
	
	/**
	 * Built lazily once and reused for head icons; it caches in memory and on disk and honours
	 * EXIF orientation, but it sets no placeholder, unlike the ImageLoaderHelper options used for
	 * the background.
	 */
	private DisplayImageOptions options;
	public DisplayImageOptions getDisplayImageOptions()  {
		if(options == null){
			options = new DisplayImageOptions.Builder()
					.cacheInMemory(true).cacheOnDisk(true)
					.considerExifParams(true)
					.build();
		}
		return options;
	}
	@Override
	public void onClick(View v) {
		
		switch(v.getId())
		{
			case  R.id.userinfo_mycenter_edit:
				// Opens the system gallery for any image type. Request code 1 is the only code
				// onActivityResult handles.
				Intent intent = new Intent(Intent.ACTION_PICK, null);
				intent.setDataAndType( MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
				startActivityForResult(intent, 1);
				break;
			case  R.id.userinfo_mycenter_headIcon:
				Intent intent1 = new Intent(getActivity(), MyInfoActivity.class);
				mActivity.startActivity(intent1);
				BaseApplication.getInstance().pushOutActivity(getActivity());
			    break;
			case R.id.userinfo_settings_layout:
				//跳转到设置界面
				Intent intent2 = new Intent(getActivity(),SettingActivity.class);
				startActivity(intent2);
				BaseApplication.getInstance().pushInActivity(getActivity());
				break;
				
			case R.id.rightButton:
				//个人主页
				Intent intent3 = new Intent(mActivity, ActTrackActivity.class);
				// The track page receives the user id from BaseApplication.getUserId_2 under the
				// extra key "id".
				intent3.putExtra("id", BaseApplication.getUserId_2());
				mActivity.startActivity(intent3);
				BaseApplication.getInstance().pushInActivity(getActivity());
				break;
		}
		
	}
	
	/**
	 * 获取用户信息
	 */
	public void loadUserInfoData() 
	{
		// Runs asynchronously through RequestHelper. On failure only the message is logged, and
		// the screen keeps showing the previous mUserInfo.
		RequestHelper.getInstance().getMyInfo(BaseApplication.getUserId_2(), BaseApplication.getInstance().getSessionKey(), new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						LogUtils.e(msg);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						LogUtils.e(responseInfo.result);
						if (!TextUtils.isEmpty(responseInfo.result)) {
							JsonNewUserInfo jsonUserInfo = JSON.parseObject(responseInfo.result, JsonNewUserInfo.class);
							// Only status "1" is applied. Any other status, or an empty body,
							// leaves the cache, mUserInfo and the views untouched.
							if (jsonUserInfo.getStatus().equalsIgnoreCase("1")) {
								NewUserInfo mNewUserInfo = jsonUserInfo.getData();
								// 保存用户基本信息
								BaseApplication.getInstance().setNewUserInfo(mNewUserInfo);
								mUserInfo = mNewUserInfo;
								showUserInfo();
								// 保存用户头像信息
								String account = BaseApplication.getInstance().getSharedPreferences().getString("userinfo_account", "") ;
								int type = BaseApplication.getInstance().getSharedPreferences().getInt("fromtype", 0);
								// The icon URL is saved only when an account name is stored, the
								// icon is non-empty, and "fromtype" is 0. A missing "fromtype"
								// reads as 0, so by default it is saved.
								if(!TextUtils.isEmpty(account)&&!TextUtils.isEmpty(mNewUserInfo.getIcon())
										&& type == 0){
									BaseApplication.getInstance().getSharedPreferences().edit().putString(account+"_icon", mNewUserInfo.getIcon()).commit();
								}
							} 
						}
					}

				});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		// -1 is Activity.RESULT_OK, so a cancelled pick (RESULT_CANCELED, 0) is ignored.
		if(resultCode == -1)  
        {  
			switch (requestCode) 
	        {  
	            case 1:  
	                // 从相册返回的数据    
	                {  
	                	//得到图片的全路径(包括文件名,不包括里面的图片数据) 	 
	                	  Uri originalPhotoUri = data.getData();  
	                	  String Path = originalPhotoUri.getEncodedPath();//图片的原始地址
	                	  
	                	  File Origina_LPhoto = new File(Path);
	                	  // File.length returns 0 for a missing file; that size is replaced only
	                	  // if the MediaStore path resolves to an existing file.
	                	  long Origina_LPhotosize = Origina_LPhoto.length();
	                	  
	                	  //如果原始图片不存在，从媒体库查询真实路径
	                	  if(!Origina_LPhoto.exists())
	                	  {  
	                		  	String [] proj = {MediaStore.Images.Media.DATA};  
	            	            Cursor cursor = mActivity.managedQuery(originalPhotoUri, proj, null, null, null);    
	            	            int actual_image_column_index = cursor != null ? cursor.getColumnIndex(MediaStore.Images.Media.DATA) : -1;
	            	            // The break statements here leave the switch case, so when the
	            	            // cursor is null, lacks the DATA column or is empty, nothing is
	            	            // compressed or displayed.
	            	            if(actual_image_column_index < 0 || !cursor.moveToFirst())
	            	            {
	            	            	break;
	            	            }
	            	            Path = cursor.getString(actual_image_column_index);
	            	            if(Path == null)
	            	            {
	            	            	break;
	            	            }
	            	            
	            	            Origina_LPhoto = new File(Path);
	            	            if(Origina_LPhoto.exists())
	            	            {
	            	            	 Origina_LPhotosize = Origina_LPhoto.length();
	            	            }
	                	  }  
	                	  
	                	  //如果原始图片存在
	                	  if(Origina_LPhoto.exists())  
	                	  {     
	                		  // A compressed copy is written to FileUtil's image directory, with
	                		  // the original size passed in. The background below still loads the
	                		  // original Path, not this copy.
	                		  String CompressionIamge = FileUtil.GetImagePath()+"/"+FileUtil.GetImageName();//压缩图片的保存路径
	                		  //调用图片压缩方法
	                		  ImageUtils mImageUtils = new ImageUtils();
	                		  
	                		  mImageUtils.getCompressionImage(Origina_LPhotosize,Path,CompressionIamge);
	                		  
	                	      final String myCenterBgUrl = "file://"+Path;
	                	      ImageLoader.getInstance().displayImage(myCenterBgUrl, mUserinfo_mycenter_bg, ImageLoaderHelper.getDisplayImageOptions(R.drawable.image_mycenter_bg), new SimpleImageLoadingListener(){

									@Override public void onLoadingFailed(String imageUri, View view, FailReason failReason) { }
									@Override
									public void onLoadingComplete(String imageUri, View view,
											Bitmap loadedImage) 
									{
										if (loadedImage != null) {
											String account = BaseApplication.getInstance().getSharedPreferences().getString("userinfo_account", "") ;
											if(!TextUtils.isEmpty(account)&&!TextUtils.isEmpty(myCenterBgUrl)){
												// The URL is persisted only after a successful load,
												// so a path that fails to decode never replaces the
												// stored background.
												BaseApplication.getInstance().getSharedPreferences().edit().putString(account+"_center_bg", myCenterBgUrl).commit();
											}
											mUserinfo_mycenter_bg.setBackgroundDrawable(new BitmapDrawable(loadedImage));
											mUserinfo_mycenter_bg.setImageBitmap(null);
										}else{
											// With no bitmap the default background drawable is
											// restored, which matches the fallback in onStart.
											mUserinfo_mycenter_bg.setBackgroundResource(R.drawable.image_mycenter_bg);
											mUserinfo_mycenter_bg.setImageBitmap(null);
										}
									}
								});
	                	  }
	                }
	                break;  
	        }
        }
         
	}

	
	public  void startPhotoZoom(Uri uri , Uri saveUri , int outputX, int outputY)
	{  
		// A null source URI only logs and returns, so no crop activity is launched.
		if (uri == null) { 
			 Log.i("tag", "The uri is not exist.");  
			 return;
		 }  
		   
		 Intent intent = new Intent("com.android.camera.action.CROP");  
		 intent.setDataAndType(uri, "image/*");  
		 intent.putExtra("crop", "true");  
		 // aspectX aspectY 是宽高的比例  
		 intent.putExtra("aspectX", 1);  
		 intent.putExtra("aspectY", 1);  
		 // outputX outputY 是裁剪图片宽高  
		 intent.putExtra("outputX", outputX);  
		 intent.putExtra("outputY", outputY);  
		 // With return-data false the cropper writes to saveUri through EXTRA_OUTPUT instead of
		 // returning a bitmap in the result intent, and scale false asks it not to upscale smaller
		 // crops.
		 intent.putExtra("return-data", false);  
		 intent.putExtra("scale", false);  
		 intent.putExtra(MediaStore.EXTRA_OUTPUT, saveUri);  
		   
		 // The result comes back with request code 7. onActivityResult's switch has only case 1,
		 // so for code 7 only the superclass call runs.
		 startActivityForResult(intent, 7);  
	}
	
	
}
