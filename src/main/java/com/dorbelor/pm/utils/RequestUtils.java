package com.dorbelor.pm.utils;

import com.dorbelor.pm.model.PearlInfo;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Process-wide cache of the pearl lists loaded so far, keyed by pearl type id, so the detail
 * screen can page through the list the display screen loaded.
 */
public class RequestUtils {

	private static RequestUtils sInstance;

	private HashMap<Integer, ArrayList<PearlInfo>> mPearlInfoListHashMap = new HashMap<Integer, ArrayList<PearlInfo>>();

	public static synchronized RequestUtils getInstance() {
		if (sInstance == null) {
			sInstance = new RequestUtils();
		}
		return sInstance;
	}

	public HashMap<Integer, ArrayList<PearlInfo>> getPearlInfoListHashMap() {
		return mPearlInfoListHashMap;
	}
}
