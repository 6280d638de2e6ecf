package com.message.ui.models;

/**
 * Reply to getApp: methods is 0 for up to date, 1 for a suggested and 2 for a forced upgrade; url
 * is the package to download and version its version code.
 */
public class UpgradeReturnData {

	private int methods;

	private String url;

	private int version;

	public int getMethods() {
		return methods;
	}

	public void setMethods(int methods) {
		this.methods = methods;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}
}
