/*
 * Shows the user's QR code next to their picture, name and a score view. onCreate binds the views
 * and reads the string extra qrcode; with no extras, or a missing or empty code, it returns and
 * leaves those views unfilled. Otherwise the picture path and name come from
 * GlobalValue.sRegistVtinfo, the score index from the application's current user info when there
 * is one, and QRCodeUtil turns the code string into the bitmap shown.
 */
package com.dorbelor.pm.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnodor.BaseApplication;
import com.pelnodor.hotbar.R;
import com.message.ui.activity.BaseActivity;
import com.message.ui.utils.QRCodeUtil;
import com.message.ui.utils.TextUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dorbelor.pm.model.VolunteerDataInfo;
import com.dorbelor.pm.utils.GlobalValue;
import com.dorbelor.pm.views.component.score.ScoreLayout;

import java.io.FileInputStream;

public class QRCodeActivity extends BaseActivity {    
	TextView topbar_title;
	Button leftButton;
	
	FileInputStream fis;
	Bitmap bitmap;
	VolunteerDataInfo mDataInfo;
	
	public QRCodeActivity() {
		
	}
	
    @Override    
    protected void onCreate(Bundle savedInstanceState) {    
        super.onCreate(savedInstanceState);   
        this.setContentView(R.layout.activity_qrcode_layout);
        leftButton = (Button)this.findViewById(R.id.leftButton);
      	topbar_title = (TextView)this.findViewById(com.ericssonlabs.R.id.topbar_title);
      	
      	imageView1 = (ImageView)this.findViewById(R.id.imageView1);
    	picImage = (ImageView)this.findViewById(R.id.picImage);
    	nameTextView = (TextView)this.findViewById(R.id.nameTextView);
    	scoreLayout = (ScoreLayout)this.findViewById(R.id.scoreLayout);
    	// Clicks are cleared and disabled so the score view only displays the grade set further
    	// down.
    	scoreLayout.setInfo(R.drawable.xixi0, R.drawable.xixi1, 5);
    	scoreLayout.setOnClickListener(null);
    	scoreLayout.setClickEnabled(false);
    	
      	topbar_title.setText("我的二维码");
      	
      	leftButton.setOnClickListener(new OnClickListener(){
    		public void onClick(View v) {
    			QRCodeActivity.this.finish();
    		}      		
      	});
 
    	Intent intent = getIntent();
  		Bundle b = null;
    	// Both early returns happen after the title and back button are set up, so the screen
    	// still opens and can be closed without a code.
    	if (intent.getExtras() == null) {
  			return ;
  		}
  		else {
  			b = intent.getExtras();
  			if (b != null) {
  				String qrcode = b.getString("qrcode"); //二维码识别码
  				if (qrcode==null||qrcode.equals("")) {
  					return;
  				}
  				
  				String pic = GlobalValue.sRegistVtinfo.pic;
  				// When TextUtil.StartWithHttp rejects pic, it is treated as a relative path and
  				// prefixed with GlobalValue.HttpValue.ImagePath before loading.
  				if (!TextUtil.StartWithHttp(pic)) {
  					pic = GlobalValue.HttpValue.ImagePath + pic;
  				}
  				ImageLoader.getInstance().displayImage(pic, picImage, 
						BaseApplication.getInstance().getDisplayImageOptions());	
  				// With no user info the score keeps the index that setInfo left it at.
  				if (BaseApplication.getInstance().getNewUserInfo() != null) {
  					scoreLayout.setCurrIndex(BaseApplication.getInstance().getNewUserInfo().getGrade());
  				}
  				nameTextView.setText(GlobalValue.sRegistVtinfo.vname);
  				
  				Bitmap qrCodeBitmap = QRCodeUtil.CreateQRCode(qrcode);
  				imageView1.setImageBitmap(qrCodeBitmap);
  			}
  		}
    } 
    
    
	/**
	 * These fields are declared after onCreate, but their null initializers run when the activity
	 * is constructed, before onCreate assigns them.
	 */
	private ImageView picImage = null;
	private TextView nameTextView = null;
	ScoreLayout scoreLayout = null;
	private ImageView imageView1 = null;
}
