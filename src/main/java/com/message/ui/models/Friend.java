/*
 * Friend record persisted by xUtils in the Friend table and converted by fastjson, with each field
 * behind a pass-through getter and setter. ContactCache(Friend) reads ownerid, name, icon,
 * msgNotice and the two flag ints from it to build a user-type cache row.
 */
package com.message.ui.models;

import com.alibaba.fastjson.annotation.JSONField;
import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

import java.io.Serializable;

@Table(name = "Friend")
public class Friend implements Serializable {

	private static final long serialVersionUID = 5740819207659324450L;

	/**
	 * Table key, which JSON never carries in either direction.
	 */
	@Id
	@Column(column = "_id")
	@JSONField(serialize = false, deserialize = false, name = "_id")
	protected long _id;

	/**
	 * A long here, and it becomes ContactCache's id when a cache row is built from this friend.
	 */
	@Column(column = "ownerid")
	@JSONField(name = "ownerid")
	private long ownerid;

	@Column(column = "nhvaid")
	@JSONField(name = "nhvaid")
	private String nhvaid;

	@Column(column = "birth")
	@JSONField(name = "birth")
	private String birth;

	@Column(column = "name")
	@JSONField(name = "name")
	private String name;

	@Column(column = "icon")
	@JSONField(name = "icon")
	private String icon;

	@Column(column = "deptname")
	@JSONField(name = "deptname")
	private String deptname;

	@Column(column = "address")
	@JSONField(name = "address")
	private String address;

	/**
	 * Stored like any other column; nothing in this class derives it from name.
	 */
	@Column(column = "sortLetter")
	@JSONField(name = "sortLetter")
	private String sortLetter;

	/**
	 * serialize = false only drops it from JSON output. Incoming JSON can still set it, and it
	 * stays true when the key is absent.
	 */
	@JSONField(serialize = false)
	@Column(column = "msgNotice")
	private boolean msgNotice = true;

	/**
	 * No JSONField here, so fastjson matches this field and sheflagatten by their accessor names,
	 * which equal the column names.
	 */
	@Column(column = "flagatten")
	private int flagatten;

	@Column(column = "sheflagatten")
	private int sheflagatten;

	public long get_id() {
		return _id;
	}

	public void set_id(long _id) {
		this._id = _id;
	}

	public long getOwnerid() {
		return ownerid;
	}

	public void setOwnerid(long ownerid) {
		this.ownerid = ownerid;
	}

	public String getNhvaid() {
		return nhvaid;
	}

	public void setNhvaid(String nhvaid) {
		this.nhvaid = nhvaid;
	}

	public String getBirth() {
		return birth;
	}

	public void setBirth(String birth) {
		this.birth = birth;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getDeptname() {
		return deptname;
	}

	public void setDeptname(String deptname) {
		this.deptname = deptname;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getSortLetter() {
		return sortLetter;
	}

	public void setSortLetter(String sortLetter) {
		this.sortLetter = sortLetter;
	}

	public boolean isMsgNotice() {
		return msgNotice;
	}

	public void setMsgNotice(boolean msgNotice) {
		this.msgNotice = msgNotice;
	}

	public int getFlagatten() {
		return flagatten;
	}

	public void setFlagatten(int flagatten) {
		this.flagatten = flagatten;
	}

	public int getSheflagatten() {
		return sheflagatten;
	}

	public void setSheflagatten(int sheflagatten) {
		this.sheflagatten = sheflagatten;
	}

}
