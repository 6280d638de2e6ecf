/*
 * Models the nested reply shape, with status fields, then data, then data again, so the member
 * list is reached as getData().getData().
 */
package com.dorbelor.pm.model;

import com.message.ui.models.JsonStatus;

import java.util.ArrayList;

/**
 * Reply to listActUser: data.data lists one page of an activity's members.
 */
public class JsonResultActMember extends JsonStatus {

	/**
	 * Both levels start filled, so getData().getData() gives an empty list instead of failing when
	 * the reply has no data key.
	 */
	private ActMemberList data = new ActMemberList();

	public ActMemberList getData() {
		return data;
	}

	public void setData(ActMemberList data) {
		this.data = data;
	}

	public static class ActMemberList {

		private ArrayList<ActMember> data = new ArrayList<ActMember>();

		public ArrayList<ActMember> getData() {
			return data;
		}

		public void setData(ArrayList<ActMember> data) {
			this.data = data;
		}
	}
}
