/*
 * Groups ActSimpleInfo items under one year string.
 */
package com.dorbelor.pm.model;

import com.message.ui.models.ActSimpleInfo;

import java.util.ArrayList;
import java.util.List;

public class ActYearLabel {
	private String year;

	public String getYear() {
		return year;
	}

	public void setYear(String year) {
		this.year = year;
	}
	
	private List<ActSimpleInfo> actInfoList;

	public List<ActSimpleInfo> getActInfoList() {
		return actInfoList;
	}

	public void setActInfoList(List<ActSimpleInfo> actInfoList) {
		this.actInfoList = actInfoList;
	}
	
	/**
	 * The list is created on the first add, so getActInfoList returns null until add or
	 * setActInfoList has been called.
	 */
	public void add(ActSimpleInfo itemData){
		if(actInfoList != null){
		    actInfoList.add(itemData);
		}else{
			actInfoList = new ArrayList<>();
			actInfoList.add(itemData);
		}
	}
}
