package com.dorbelor.pm.model;

import com.message.ui.models.NewUserSimpleInfo;

/**
 * A user near the searched point: the profile fields plus the signature and the distance in
 * metres.
 */
public class NearUserInfo extends NewUserSimpleInfo {

	private String signature;

	private int distance;

	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public int getDistance() {
		return distance;
	}

	public void setDistance(int distance) {
		this.distance = distance;
	}
}
