/*
 * Holds three ActSimpleInfo lists, newacts, notacts and oldacts, each initialised empty so its
 * getter returns a list rather than null until a setter installs another value. Unlike the
 * response wrappers in this package, it does not extend JsonStatus.
 */
package com.dorbelor.pm.model;

import com.message.ui.models.ActSimpleInfo;

import java.util.ArrayList;

public class JsonMyActInfoList {

	private int type = 0;

	private ArrayList<ActSimpleInfo> newacts = new ArrayList<ActSimpleInfo>();
	private ArrayList<ActSimpleInfo> notacts = new ArrayList<ActSimpleInfo>();
	private ArrayList<ActSimpleInfo> oldacts = new ArrayList<ActSimpleInfo>();


	public ArrayList<ActSimpleInfo> getNewacts() {
		return newacts;
	}

	public void setNewacts(ArrayList<ActSimpleInfo> newacts) {
		this.newacts = newacts;
	}

	public ArrayList<ActSimpleInfo> getNotacts() {
		return notacts;
	}

	public void setNotacts(ArrayList<ActSimpleInfo> notacts) {
		this.notacts = notacts;
	}


	public ArrayList<ActSimpleInfo> getOldacts() {
		return oldacts;
	}

	public void setOldacts(ArrayList<ActSimpleInfo> oldacts) {
		this.oldacts = oldacts;
	}

}
