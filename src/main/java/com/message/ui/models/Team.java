/*
 * Holds one department as parsed from server JSON and stored as a row of table Team, each field
 * under a column of its own name. Being Serializable, a whole Team can travel as one object. Java
 * serialization checks serialVersionUID on read, so changing it breaks older streams.
 */
package com.message.ui.models;

import com.alibaba.fastjson.annotation.JSONField;
import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

import java.io.Serializable;

/**
 * A department (team). did is its KMsg account id (20000000 and up), count its member count.
 */
@Table(name = "Team")
public class Team implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Parsing skips this local key in both directions, so a parsed Team has _id 0. The server's
	 * key is id.
	 */
	@Id
	@Column(column = "_id")
	@JSONField(serialize = false, deserialize = false, name = "_id")
	private long _id;

	@Column(column = "id")
	private long id;

	@Column(column = "did")
	private long did;

	@Column(column = "name")
	private String name;

	@Column(column = "icon")
	private String icon;

	@Column(column = "dcode")
	private String dcode;

	/**
	 * Nothing here recomputes count, so it stays whatever the server or the stored row last gave.
	 */
	@Column(column = "count")
	private int count;

	@Column(column = "createtime")
	private String createtime;

	public long get_id() {
		return _id;
	}

	public void set_id(long _id) {
		this._id = _id;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getDid() {
		return did;
	}

	public void setDid(long did) {
		this.did = did;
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

	public String getDcode() {
		return dcode;
	}

	public void setDcode(String dcode) {
		this.dcode = dcode;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public String getCreatetime() {
		return createtime;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}
}
