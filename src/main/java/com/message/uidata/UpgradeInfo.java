package com.message.uidata;

/**
 * An upgrade the relay announced when the app was checked: type 2 = forced, url = the APK.
 */
public class UpgradeInfo {

	private int upgradeType;

	private String url;

	public int getUpgradeType() {
		return upgradeType;
	}

	public void setUpgradeType(int upgradeType) {
		this.upgradeType = upgradeType;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
