/*
 * Stand-in for the Baidu location SDK (a device; not served by any registry): the request options.
 * The stand-in reports one fix per start, so only the scan span is kept.
 */
package com.baidu.location;

public class LocationClientOption {
	private int mScanSpan;

	public void setOpenGps(boolean openGps) {
	}

	public void setAddrType(String addrType) {
	}

	public void setCoorType(String coorType) {
	}

	public void setScanSpan(int scanSpan) {
		mScanSpan = scanSpan;
	}

	public int getScanSpan() {
		return mScanSpan;
	}

	public void disableCache(boolean disable) {
	}

	public void setPoiNumber(int poiNumber) {
	}

	public void setPoiDistance(float poiDistance) {
	}

	public void setPoiExtraInfo(boolean extraInfo) {
	}
}
