/*
 * Extends JsonStatus with a MyDept list as data; the list is not initialised and stays null until
 * setData is called.
 */
package com.dorbelor.pm.model;

import com.message.ui.models.JsonStatus;

import java.util.ArrayList;

public class JsonResultMyDept extends JsonStatus {

	private ArrayList<MyDept> data;

	public ArrayList<MyDept> getData() {
		return data;
	}

	public void setData(ArrayList<MyDept> data) {
		this.data = data;
	}

}
