/*
 * Extends JsonStatus with a JsonOrganizationStructList list as data; the list is not initialised,
 * so getData returns null until setData is called.
 */
package com.dorbelor.pm.model;

import com.message.ui.models.JsonStatus;

import java.util.ArrayList;

public class JsonOrganizationStruct extends JsonStatus {
	private ArrayList<JsonOrganizationStructList> data;

	public ArrayList<JsonOrganizationStructList> getData() {
		return data;
	}

	public void setData(ArrayList<JsonOrganizationStructList> data) {
		this.data = data;
	}	
}
