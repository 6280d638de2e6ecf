/*
 * Shows one message attachment full screen, chosen by the integer "msg_type" extra: 2 shows an
 * image, 5 shows a map marker and 4 shows a video. onCreate sets which of the map, image and video
 * views are visible, then passes the extras to LoadImage, LoadMap or LoadVideo. For images, a
 * decoded thumbnail appears first and is replaced either by the network image in imageView2 or by
 * a downsampled local file in imageView1. The bitmaps kept in fields are recycled in onDestroy,
 * and the left button closes the screen.
 */
package com.message.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.joysim.kmsgpublic.R;
import com.pelnodor.BaseApplication;
import com.lidroid.xutils.util.LogUtils;
import com.message.ui.activity.BaseActivity;
import com.message.ui.utils.ImageBase64Util;
import com.message.ui.utils.MapUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

public class MediaZoom extends BaseActivity  implements View.OnClickListener{
	private TextView topbar_title;
	private Button leftButton,rightButton;
	private ImageView imageView1=null;
	private ImageView imageView2=null;
	MapView mMapView;
    BaiduMap mBaiduMap;
	private VideoView videoView1=null;
	ProgressBar spinner;
	
	@Override
	  protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.mediazoom);
	    topbar_title=(TextView) this.findViewById(R.id.topbar_title);
	    leftButton=(Button) this.findViewById(R.id.leftButton);
	    rightButton=(Button) this.findViewById(R.id.rightButton);
	    imageView1=(ImageView) this.findViewById(R.id.imageView1);
	    imageView2=(ImageView) this.findViewById(R.id.imageView2);
	    mMapView=(MapView) this.findViewById(R.id.bmapView);
	    mBaiduMap=mMapView.getMap();
	    videoView1 = (VideoView)this.findViewById(R.id.videoView1);
	    spinner = (ProgressBar)findViewById(R.id.loading);
	    
	    
	    topbar_title.setText("");
	    leftButton.setVisibility(View.VISIBLE);
	    rightButton.setVisibility(View.INVISIBLE);
	    leftButton.setOnClickListener(this);
	    
	    Intent intent=getIntent();
	    
	    // Without extras no branch runs, so the views keep the visibility set in the layout.
	    if(intent.getExtras() != null)
		{
			Bundle bundle=intent.getExtras();
			if(bundle!=null)
			{
				// getInt returns 0 when the key is absent, and 0 matches none of the branches
				// below.
				int msg_type=bundle.getInt("msg_type");
				if(msg_type==2)
				{
					String localPath=bundle.getString("localPath");
					String url=bundle.getString("url");
					String thumbData=bundle.getString("thumbData");
					int send_type=bundle.getInt("send_type");  
					
					// imageView2 is not touched here, because LoadImage sets its visibility
					// itself.
					mMapView.setVisibility(View.GONE);
					imageView1.setVisibility(View.VISIBLE);
					
					videoView1.setVisibility(View.GONE);
					LoadImage(localPath,url,thumbData,send_type);
				}
				else if(msg_type==5)
				{
					// These are the coordinates as received; LoadMap converts them before placing
					// the marker.
					double lat=bundle.getDouble("lat");
					double lng=bundle.getDouble("lng");
					
					mMapView.setVisibility(View.VISIBLE);
				    imageView1.setVisibility(View.GONE);
					videoView1.setVisibility(View.GONE);
					LoadMap(lat,lng);
			    }
				else if(msg_type==4)
				{
					// The path goes straight to the VideoView; playback is not started here and is
					// left to the MediaController.
					String path=bundle.getString("path");
					
					mMapView.setVisibility(View.GONE);
					imageView1.setVisibility(View.GONE);
					
					 videoView1.setVisibility(View.VISIBLE);
					 LoadVideo(path);
				}
				
			}
		}
	    
	  }
	/**
	 * Converts the coordinates with MapUtil.ConverterLatLng, adds one marker there, animates the
	 * zoom to level 16 and then centres the map on the converted point.
	 */
	public void LoadMap(double lat,double lng)
	{
		LatLng sourceLatLng=new LatLng(lat,lng);
		LatLng latlng=MapUtil.ConverterLatLng(sourceLatLng);
		
        //构建Marker图标
        BitmapDescriptor bitmap = BitmapDescriptorFactory
        .fromResource(R.drawable.icon_marka);
        //构建MarkerOption，用于在地图上添加Marker
        OverlayOptions option = new MarkerOptions()
        .position(latlng)
        .icon(bitmap);
        //在地图上添加Marker，并显示
        mBaiduMap.addOverlay(option);
		
		MapStatusUpdate u = MapStatusUpdateFactory.zoomTo(16);
		mBaiduMap.animateMapStatus(u);
		
		//定位到指定位置
	    mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(latlng));
	}

	/**
	 * Kept as fields so that onDestroy can recycle whichever bitmaps were decoded.
	 */
	Bitmap bitmap;Bitmap thumbnailBitmap;
	 FileInputStream fis;
	/**
	 * The thumbnail from thumbData is always shown first. A send_type of 1 loads url over the
	 * network; any other value decodes localPath, and if that file is missing it calls itself with
	 * send_type 1.
	 */
	public void LoadImage(String localPath,String url,String thumbData,int send_type)
	{
		ImageBase64Util imageBase64Util=new ImageBase64Util();
		
		 thumbnailBitmap=imageBase64Util.stringtoBitmap(thumbData);
		imageView1.setImageBitmap(thumbnailBitmap);
		imageView1.setVisibility(View.VISIBLE);
		imageView2.setVisibility(View.GONE);
    	
		
		if(send_type==1)
    	{
    		LogUtils.i("path="+url);
    		LogUtils.i("thumbData="+thumbData);
    		
    		if(url != null && !url.equals("") && !url.startsWith("http://") && !url.startsWith("https://"))
    		{
    			url = "http://" + url;
    		}
    		
    		spinner.setVisibility(View.VISIBLE);
		    ImageLoader.getInstance().displayImage(url, imageView2,
		    		BaseApplication.getInstance().getDisplayImageOptions(),
		    		new SimpleImageLoadingListener() {
		                @Override
		                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		                	new BitmapDrawable(loadedImage);
		                	imageView2.setImageBitmap(loadedImage);
		    				imageView1.setVisibility(View.GONE);
		    				imageView2.setVisibility(View.VISIBLE);
		    				spinner.setVisibility(View.GONE);
		                }
		                 @Override
		                 public void onLoadingFailed(String url, View container, FailReason failReason) {		                     
		                     imageView1.setVisibility(View.VISIBLE);
		     				imageView2.setVisibility(View.GONE);
		                	 spinner.setVisibility(View.GONE);
		                 }
		                 
		                 
		    });
    	}
    	else
    	{
    		try{   //调用本地存储卡的图片资源的路径
    			File file=new File(localPath); 
	    		if(file.exists())
	    		{
	    			long s=file.length();
	    			// Files of 4 MiB or more are not decoded, so the thumbnail stays.
	    			if(s<4*1024*1024)
	    			{
	    				
	    		       // The sample size is one more than the size divided by 819200. For example,
	    		       // 2,000,000 bytes gives 2 + 1 = 3, which shrinks each side of the decoded
	    		       // bitmap.
	    		       int b1=(int) (s/(8*100*1024));
	    		       b1+=1;
	    			   InputStream input = null;
	    			   input = new FileInputStream(localPath);
	    			   BitmapFactory.Options opt = new BitmapFactory.Options();
	    			   opt.inJustDecodeBounds = false;
	    			   opt.inSampleSize = b1;
	    			   bitmap = BitmapFactory.decodeStream(input, null, opt);
	    			   input.close();
	    			   imageView1.setImageBitmap(bitmap);
	    			   
	    			}
	    		}
	    		else
	    		{
	    			// A missing local file falls back to the network branch. That branch does not
	    			// call LoadImage again, so the recursion stops after one level.
	    			LoadImage(localPath,url,thumbData,1);
	    		}
	    	}
	    	catch(Exception e)
	    	{
	    	    // An open or decode error is only printed, and the thumbnail stays visible.
	    	    e.printStackTrace();
	    	}
	    }
	
	}
	
	/**
	 * Attaches playback controls and sets the path; the user starts playback through the
	 * controller.
	 */
	public void LoadVideo(String path)
	{		
		Uri uri=Uri.parse(path);
		videoView1.setMediaController(new MediaController(this));
		videoView1.setVideoPath(path);
		videoView1.requestFocus();
	}
	
	/**
	 * 处理图片内存回收
	 */
	@Override
	protected void onDestroy() {
	    // Recycles each bitmap only if it exists and is not already recycled, then drops the
	    // reference.
	    super.onDestroy();	    
        try{
        	if(bitmap != null && !bitmap.isRecycled()) {
        		bitmap.recycle();
        		bitmap = null;
        	}
        	if(thumbnailBitmap != null && !thumbnailBitmap.isRecycled()) {
        		thumbnailBitmap.recycle();
        		thumbnailBitmap = null;
        	}
        	
        	// This only asks the runtime to collect the freed bitmaps.
        	System.gc();
        }
        catch(Exception e)
        {
        	e.printStackTrace();
        }
		
	}
	
	@Override
	public void onClick(View v) {
		// Only leftButton has this listener. It finishes the activity, then removes it from the
		// application's activity tracking.
		if(v==leftButton)
		{
			finish();
			BaseApplication.getInstance().pushOutActivity(this);
		}
	}
	

}
