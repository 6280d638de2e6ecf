/*
 * Carries a reply's banner list beside the status fields inherited from JsonStatus.
 */
package com.dorbelor.pm.model;

import com.message.ui.models.JsonStatus;

import java.util.ArrayList;

/**
 * Reply to getAdvert: the banners to show.
 */
public class JsonAdvertisement extends JsonStatus {

	/**
	 * Starts empty, so getData gives a list even when the reply has no data key.
	 */
	private ArrayList<Advertisement> data = new ArrayList<Advertisement>();

	public ArrayList<Advertisement> getData() {
		return data;
	}

	public void setData(ArrayList<Advertisement> data) {
		this.data = data;
	}
}
