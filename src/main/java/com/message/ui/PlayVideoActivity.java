/*
 * Plays the video named by the "path" extra and finishes itself when playback ends. Paths that
 * start with "http" go to setVideoPath; any other path is wrapped as a file Uri. Playback starts
 * right away with a MediaController attached, and nothing plays when the extra is missing.
 */
package com.message.ui;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import com.joysim.kmsgpublic.R;

import java.io.File;

public class PlayVideoActivity extends Activity {
	  @Override
	  protected void onCreate(Bundle savedInstanceState) {
		  
		    super.onCreate(savedInstanceState);
		    setContentView(R.layout.play_video);
		    
		    final VideoView v=(VideoView) this.findViewById(R.id.videoView1);
	        // Closes the screen as soon as the video reaches its end.
	        v.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				
				@Override
				public void onCompletion(MediaPlayer arg0) {
					finish();
				}
			});
	        
	        String video=null;
		    Intent intent=getIntent();
		    Bundle bundle=intent.getExtras();
		    if(bundle!=null)
			{			
		        video=bundle.getString("path");
		    }
		    
		   if(video!=null)
		   {
		   	         // This prefix check also matches "https" addresses.
		   	         if(video.startsWith("http"))
		   	        	 v.setVideoPath(video); 
		   	         else
		   			 {
		   	           	   File f=new File(video);
		   	           	   Uri uri=Uri.fromFile(f);
		   			       v.setVideoURI(uri);
		   			 }
			         MediaController mediaController=new MediaController(this);		   	       
			         v.setMediaController(mediaController);
			         v.start();
		   }
		   
	}

}
