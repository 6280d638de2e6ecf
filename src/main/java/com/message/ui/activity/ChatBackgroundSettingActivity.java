/*
 * Lets the user set a chat background in one of three ways: by opening a separate wallpaper
 * screen, by picking a gallery image, or by taking a camera photo. onCreate reads the target
 * contact kid and group id from the intent extras, and onClick handles each tapped row. The
 * gallery and camera rows come back through onActivityResult with request codes 6 and 5. There,
 * the picked or captured image is compressed into a new file under FileUtil's image path. That
 * path is committed to shared preferences under a key that BaseApplication builds from the user
 * id, plus the kid and group id for a specific chat; an empty kid with group id 0 means the public
 * background.
 */
package com.message.ui.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.joysim.kmsgpublic.R;
import com.pelnodor.BaseApplication;
import com.message.ui.utils.FileUtil;
import com.message.ui.utils.ImageUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 聊天背景设置界面
 * 
 */
public class ChatBackgroundSettingActivity extends BaseActivity implements  View.OnClickListener{
	/**
	 * Zero, the default when the extra is missing, together with an empty kid selects the
	 * public-background branch in onActivityResult.
	 */
	private int contactGroupId;//群组id
	private String contactKid;//联系人id
	/**
	 * Application-wide preferences from BaseApplication; the compressed image paths are committed
	 * here.
	 */
	private SharedPreferences sharedPreferences;//文件读写
	private TextView topbar_title;
    private Button leftButton;
    LinearLayout chooseWallpaperLayout;//选择背景
    LinearLayout choosePhotoLayout;//本机图片
    LinearLayout takePhotoLayout;//拍照
    
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chatbackground_setting);
		sharedPreferences = BaseApplication.getInstance().getSharedPreferences();
		
		//获取参数
		Bundle bundle = getIntent().getExtras();
		// Without extras both ids keep their defaults (0 and null), so any chosen image is stored
		// as the public background.
		if (bundle != null) {
			contactGroupId = bundle.getInt("contactGroupId", 0);
			contactKid = bundle.getString("kid");
		}
		topbar_title  = (TextView) findViewById(R.id.topbar_title);
        leftButton = (Button) findViewById(R.id.leftButton);
		topbar_title.setText(R.string.setting_chatbackground);
		
		chooseWallpaperLayout = (LinearLayout) findViewById(R.id.setting_chat_background_choose_wallpaper_layout);
		choosePhotoLayout     = (LinearLayout) findViewById(R.id.setting_chat_background_choose_photo_layout);
		takePhotoLayout       = (LinearLayout) findViewById(R.id.setting_chat_background_take_photo_layout);
		
		// All four views share this activity's onClick, which tells them apart by object
		// reference.
		leftButton.setOnClickListener(this);
		chooseWallpaperLayout.setOnClickListener(this);
		choosePhotoLayout.setOnClickListener(this);
		takePhotoLayout.setOnClickListener(this);
	}


	/**
	 * Streams the content behind uri into the fixed file chat_background.jpg in the cache dir, 8
	 * KB at a time, and returns that file, so each call overwrites the previous copy. The output
	 * stream is closed before the input stream, and exceptions from opening either stream
	 * propagate to the caller.
	 */
	private File copyToCache(Uri uri) throws IOException {
		File out = new File(getCacheDir(), "chat_background.jpg");
		InputStream in = getContentResolver().openInputStream(uri);
		OutputStream os = new FileOutputStream(out);
		try {
			byte[] buf = new byte[8192];
			int n;
			// read returns -1 at end of stream, and only the n bytes actually read are written.
			while ((n = in.read(buf)) != -1) {
				os.write(buf, 0, n);
			}
		} finally {
			os.close();
			if (in != null) {
				in.close();
			}
		}
		return out;
	}

	@Override
	public void onClick(View v) {
		if (v == leftButton) {
			 finish();
			 BaseApplication.getInstance().pushOutActivity(this);
		}else if (v ==chooseWallpaperLayout) {//选择背景
			// Forwards the same kid and group id, plus setting_index 10, to
			// SettingDetailMoreActivity; no result is expected back.
			Intent chatbackgroundIntent = new Intent(this, SettingDetailMoreActivity.class);
			chatbackgroundIntent.putExtra("setting_index", 10);
			chatbackgroundIntent.putExtra("contactGroupId", contactGroupId);
			chatbackgroundIntent.putExtra("kid", contactKid);
	        startActivity(chatbackgroundIntent);
	        BaseApplication.getInstance().pushInActivity(this);
		}else if (v ==choosePhotoLayout) {//本机图片
			// Gallery pick of any image type; the result arrives in onActivityResult with request
			// code 6.
			Intent intent = new Intent(Intent.ACTION_PICK, null);                 
			intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");                        
			startActivityForResult(intent, 6); 
		}else if (v ==takePhotoLayout) {//拍照
			// The camera writes to the fixed file KMsg/temp/image.jpg on external storage, and
			// case 5 in onActivityResult reads that same path back, so the two paths must stay in
			// sync. The directory is created first so the file can be written there.
			String cameraFilePath  = Environment.getExternalStorageDirectory() + "/KMsg/temp/";
			File dir = new File(cameraFilePath);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(new File(cameraFilePath,"image.jpg")));
			startActivityForResult(cameraIntent, 5);
		}
	}
	
	   @Override
	    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	         super.onActivityResult(requestCode, resultCode, data);             
	         // -1 is Activity.RESULT_OK, so cancelled or failed picks are ignored entirely.
	         if(resultCode == -1){                                                      
	              switch (requestCode) {                 
	              case 5:                                                           
	                   // A fresh destination from FileUtil for the compressed copy; this path, not
	                   // the camera file, is what gets stored.
	                   String path = FileUtil.GetImagePath() + "/" + FileUtil.GetImageName();
	              	   File file = new File(Environment.getExternalStorageDirectory() + "/KMsg/temp/image.jpg");
	                   ImageUtils imageUtils = new ImageUtils();
	                   // Compresses the captured file into path, passing its byte length.
	                   imageUtils.getCompressionImage(file.length(),file.getPath(), path);
	                   
	                   // Public branch: clears the per-chat entries held by BaseApplication and
	                   // removes the key from getChatBackgroundIsPublic, then stores the path
	                   // under the public key. The gallery branch does only the last step.
	                   if (TextUtils.isEmpty(contactKid)&&contactGroupId==0) {
                      	    //将值存入全局变量BaseApplication
                          	BaseApplication.getInstance().removeAllChatBackground();
                          	sharedPreferences.edit().remove(BaseApplication.getInstance().getChatBackgroundIsPublic(BaseApplication.getUserId_2())).commit();
                          	sharedPreferences.edit().putString(BaseApplication.getInstance().getPublicChatBackground(BaseApplication.getUserId_2()),path).commit();
					  }else {
							//将值存入全局变量BaseApplication
						    BaseApplication.getInstance().putChatBackgroundIsNotPublic(BaseApplication.getUserId_2(), contactKid, contactGroupId);
                          	// Per-chat branch: BaseApplication records this kid and group pair as
                          	// not public, and the path is stored under a key built from the user
                          	// id, kid and group id.
                          	sharedPreferences.edit().putString(BaseApplication.getInstance().getChatBackground(BaseApplication.getUserId_2(),contactKid,contactGroupId),path).commit();
					  }
	                   
	                   break;
	              case 6:                                                                                 
	                   try {                         
	                        // Gallery result: if the URI's encoded path is already an existing
	                        // file it is used directly (the else branch below); otherwise the
	                        // media store is queried for a file path.
	                        Uri originalUri = data.getData();                        
	                        getContentResolver();                                                         
	                        String imgPath = originalUri.getEncodedPath();
	                        File imgFile = new File(imgPath);
	                        if (!imgFile.exists()) {
	                      //Cursor：获取系统提供的对应的图片的Cursor指向
	                   		     String[] proj = {MediaStore.Images.Media.DATA};//定义数组决定要返回的列
	                   		     // Asks only for the DATA column; an empty cursor yields a null
	                   		     // path.
	                   		     Cursor actualimagecursor = managedQuery(originalUri,proj,null,null,null);//管理系统获取的Cursor
	                   		      //根据MediaStore.Images.Media.DATA返回其路径值
	                   		     int actual_image_column_index = actualimagecursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
	                   		     imgPath = actualimagecursor.moveToFirst() ? actualimagecursor.getString(actual_image_column_index) : null;
	                   		     
	                   		     // When the media store gives no file path, the image stream is
	                   		     // copied into the cache file and that copy is compressed instead.
	                   		     if (imgPath == null) {
	                   		    	 imgFile = copyToCache(originalUri);
	                   		    	 imgPath = imgFile.getPath();
	                   		     } else {
	                   		    	 imgFile = new File(imgPath);
	                   		     }
	                   		     // Leaving the switch here saves nothing when the resolved file
	                   		     // does not exist.
	                   		     if (!imgFile.exists()) {
	                   		    	 break;
	                   		      }
	                   		      // Same compress-and-store steps as the camera case, except that
	                   		      // the public branch writes only the public key and keeps
	                   		      // per-chat backgrounds.
	                   		      path = FileUtil.GetImagePath() + "/" + FileUtil.GetImageName();
	                   		      imageUtils = new ImageUtils();
	                   		      imageUtils.getCompressionImage(imgFile.length(),imgPath, path);

	                   		      //给聊天背景赋值
	        					  if (TextUtils.isEmpty(contactKid)&&contactGroupId==0) {
	        						  sharedPreferences.edit().putString(BaseApplication.getInstance().getPublicChatBackground(BaseApplication.getUserId_2()),path).commit();
	                              }else {
	            					        //将值存入全局变量BaseApplication
	                            	     BaseApplication.getInstance().putChatBackgroundIsNotPublic(BaseApplication.getUserId_2(), contactKid, contactGroupId);
	                            	     sharedPreferences.edit().putString(BaseApplication.getInstance().getChatBackground(BaseApplication.getUserId_2(),contactKid,contactGroupId),path).commit();
	                               }
	                   		 }else{
	                   			// The URI's own path is an existing file, so the image is
	                   			// compressed straight from it.
	                   			path = FileUtil.GetImagePath() + "/" + FileUtil.GetImageName();
	                   			imageUtils = new ImageUtils();
	                   			imageUtils.getCompressionImage(imgFile.length(),imgPath, path);

	                   			 //给聊天背景赋值
	        					 if (TextUtils.isEmpty(contactKid)&&contactGroupId==0) {
	        						     sharedPreferences.edit().putString(BaseApplication.getInstance().getPublicChatBackground(BaseApplication.getUserId_2()),path).commit();
	                              }else {
	            					        //将值存入全局变量BaseApplication
	                            	     BaseApplication.getInstance().putChatBackgroundIsNotPublic(BaseApplication.getUserId_2(), contactKid, contactGroupId);
	                            	     sharedPreferences.edit().putString(BaseApplication.getInstance().getChatBackground(BaseApplication.getUserId_2(), contactKid, contactGroupId),path).commit();
	                               }
							    }
	                   } catch (Exception e) {
	                        e.printStackTrace();                                                 
	                   }                
	              default:                
	                   
	                   break;                                               
	              }                                          
	         }                                              
	    }      
}
