/*
 * Stand-in for the Baidu location SDK (a device; not served by any registry): receives the fixes
 * that LocationClient reports.
 */
package com.baidu.location;

public interface BDLocationListener {

	void onReceiveLocation(BDLocation location);

	void onReceivePoi(BDLocation poiLocation);
}
