/*
 * Extends JsonStatus with an ActAdv list as data; the list starts empty, so getData is non-null
 * unless setData passes null.
 */
package com.dorbelor.pm.model;

import com.message.ui.models.JsonStatus;

import java.util.ArrayList;
import java.util.List;

public class JsonActAdv extends JsonStatus {

	private List<ActAdv> data = new ArrayList<ActAdv>();

	public List<ActAdv> getData() {
		return data;
	}

	public void setData(List<ActAdv> data) {
		this.data = data;
	}

}
