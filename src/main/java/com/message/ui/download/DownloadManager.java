package com.message.ui.download;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts file downloads (app updates, notice videos) with xUtils and keeps their handlers, so a
 * caller can see whether one is still loading.
 */
public class DownloadManager {

	private final List<HttpHandler<File>> downloadList = new ArrayList<HttpHandler<File>>();

	public int getDownloadInfoListCount() {
		return downloadList.size();
	}

	/** The handler of the index-th download; its getState() tells how far it is. */
	public HttpHandler<File> getDownloadInfo(int index) {
		return downloadList.get(index);
	}

	/**
	 * Downloads url into target, creating the folder. autoResume continues a partly loaded file;
	 * autoRename takes the name the server gives. The callback hears the progress and the result
	 * on the main thread. The list lives in memory only, so DbException, which callers expect of
	 * a stored list, is never thrown.
	 */
	public void addNewDownload(String url, String fileName, String target, boolean autoResume, boolean autoRename,
			RequestCallBack<File> callback) throws DbException {
		File folder = new File(target).getParentFile();
		if (folder != null && !folder.exists()) {
			folder.mkdirs();
		}
		downloadList.add(new HttpUtils().download(url, target, autoResume, autoRename, callback));
	}
}
