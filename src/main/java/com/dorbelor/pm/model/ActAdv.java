/*
 * A Serializable row for the xUtils table ActAdv that fastjson can also bind. It only holds
 * values, with a plain getter and setter for each, and keeps the local databaseId key apart from
 * objid.
 */
package com.dorbelor.pm.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

import java.io.Serializable;

@Table(name = "ActAdv")
public class ActAdv implements Serializable{
	@Column(column = "actpic")
	String actpic;
	/**
	 * Held as a long, unlike the int databaseId key, so it can take values beyond int range.
	 */
	@Column(column = "objid")
	long objid;
	@Column(column = "actname")
	String actname;
	@Column(column = "actsum")
	int actsum;

	@Column(column = "actstatus")
	int actstatus;
	@Column(column = "actpic")
	int acttype;

	@Column(column = "type")
	int type;
	/**
	 * The xUtils primary key. Serialize and deserialize are false, so fastjson neither writes nor
	 * reads it and only the local database sets it.
	 */
	@JSONField(name = "databaseId", serialize = false, deserialize = false)
	@Column(column = "databaseId")
	@Id
	public int databaseId;

	public int getDatabaseId() {
		return databaseId;
	}

	public void setDatabaseId(int databaseId) {
		this.databaseId = databaseId;
	}


	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}


	public String getActpic() {
		return actpic;
	}

	public void setActpic(String actpic) {
		this.actpic = actpic;
	}

	public long getObjid() {
		return objid;
	}

	public void setObjid(long objid) {
		this.objid = objid;
	}

	public String getActname() {
		return actname;
	}

	public void setActname(String actname) {
		this.actname = actname;
	}

	public int getActsum() {
		return actsum;
	}

	public void setActsum(int actsum) {
		this.actsum = actsum;
	}

	public int getActstatus() {
		return actstatus;
	}

	public void setActstatus(int actstatus) {
		this.actstatus = actstatus;
	}

	public int getActtype() {
		return acttype;
	}

	public void setActtype(int acttype) {
		this.acttype = acttype;
	}

}
