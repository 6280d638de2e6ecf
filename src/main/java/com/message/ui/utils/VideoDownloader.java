/*
 * Downloads one file from a URL into path+fileName, checks it against an MD5 taken from the file
 * name, and reports state through the caller's Handler. downFile sends what 3 at once if the file
 * exists. Otherwise it sends what 2 and starts an async GET, unless a request is already running.
 * The listener writes and verifies the body, then sends what 1 with the percent under "index",
 * what 3 when done, or what 5 on HTTP 401.
 */
package com.message.ui.utils;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.lidroid.xutils.util.LogUtils;
import com.message.http.HttpRequest;
import com.message.http.HttpRequestListener;

import java.io.File;
import java.io.FileOutputStream;

public class VideoDownloader {

	public String TAG = "VideoDownloader";
	public Context context = null;
	public Handler myHandler = null;
	
	HttpRequest request;
	String urlStr = null; 
	String path = null; 
	String fileName = null;
	/**
	 * Stops downFile from starting a second request while one is pending; cleared by CancelRequest
	 * and before a retry.
	 */
	boolean downloading = false;
	/**
	 * Counts started requests; it is incremented on the handler thread after each asyncRequest and
	 * caps verification retries.
	 */
	int downloadCount = 0;
	
	public VideoDownloader(Context context, String urlStr, String path, String fileName, Handler myHandler){
		this.context = context;
		this.urlStr = urlStr;
		this.path = path;
		this.fileName = fileName;
		this.myHandler = myHandler;
		downloadCount = 0;
	}
	
	public void downFile(){
		try{
			// path and fileName are joined with no separator, so path needs its trailing slash.
			File mfile=new File(path+fileName);
			
			if ( mfile.exists() ){
				// 视频已存在不用下载	
				myHandler.sendEmptyMessage(3);
			} else {
				// 视频不存在,先判断是否已启动下载
				if (!downloading) {
					// 没有任何下载，可以下载
					downloading = true;
					myHandler.sendEmptyMessage(2); //正在下载
					Download(urlStr);
				}	
			}
							
		}
		catch(Exception e){
			e.printStackTrace();
		}		
	}
	
	//开始下载文件	
    private void Download(String upUrl){
      
    	if (upUrl != null && (!upUrl.equals("")) && !upUrl.startsWith("http://") && !upUrl.startsWith("https://")) {
    		upUrl = "http://" + upUrl;
    	}
    	
        request = new HttpRequest(upUrl, HttpRequest.HttpMethod.GET);
        HttpUploadProgressHelper helper = new HttpUploadProgressHelper();
        request.setListener(helper);
    	// The request is started on the Handler's thread, not on the caller's.
    	myHandler.post(new Runnable() {
		    public void run() {
		    	request.asyncRequest();	
		    	downloadCount++;
		    }
        });       
    }
	
    public void CancelRequest(){
    	if (request != null) {
    		downloading = false; 
    		request.CancelRequest();
    	}
    }
    
    private void createFile(String filePath, byte[] file){
      
       FileOutputStream for_write = null;
       try{
        File f = new File(filePath);
        for_write = new FileOutputStream(f);
        
        for_write.write(file);        
       } catch (Exception e){
    	   e.printStackTrace(); 
       } finally {
    	   if (for_write != null) {
    		   try {
    			   for_write.close();
    		   } catch (Exception e) {
    			   e.printStackTrace();
    		   }
    	   }
       }
    }
    
	private class HttpUploadProgressHelper implements HttpRequestListener {

		@Override  
		public void onRequestFinshed(HttpRequest httpRequest) {
			
			int retCode = httpRequest.getStatusCode();
		    String retStr = httpRequest.getResponseString();		
			LogUtils.i("retCode="+retCode);
			LogUtils.i("retStr="+retStr);
			if(retCode  == 200){
				//下载文件成功
				byte[] respondData = httpRequest.getResponseData();
				createFile(path+fileName, respondData);
				//验证视频文件是否正常
				FileUtil fileUtil = new FileUtil();
				// The expected MD5 is the file name without its extension: for abc123.mp4 it is
				// abc123.
				String md5 = fileName.substring(0, fileName.lastIndexOf('.'));
				boolean result  = fileUtil.Verify(path+fileName, md5);
				// A mismatch deletes the file and restarts through downFile while downloadCount is
				// at most 3; once the count is above 3, what 3 is sent whatever the check
				// returned.
				if (!result && downloadCount <= 3) {
					// 视频文件不正确,删除后重新下载
					File delFile = new File(path+fileName);
					delFile.delete();
					downloading = false;
					downFile();
				} else {
					// 发送下载成功消息
					myHandler.sendEmptyMessage(3);
				}			
			}
			else if(retCode == 401){
				if (myHandler != null){
					//sso过期，发送消息
					new Thread(new Runnable() {
						public void run() {
							Message msg = null;
							msg = myHandler.obtainMessage();
							msg.what = 5;
							msg.sendToTarget();
						}
					}).start();	
				}
			}
		} 
	   

		@Override
		public void onRequestFailed(HttpRequest httpRequest) {
							
		}

		@Override
		public void onRequestProgress(HttpRequest httpRequest, boolean isDownload, final int progress) {
			if (progress >= 0 && progress <= 100) {
				if (myHandler != null){
					//发送下载进度
					new Thread(new Runnable() {
						public void run() {
							Message msg = null;
							msg = myHandler.obtainMessage();
							msg.what = 1;
							Bundle bundle = new Bundle();
							bundle.putInt("index", progress);			
							msg.setData(bundle);							
							msg.sendToTarget();
						}
					}).start();	
				}
			}
		}
	}
}
