/*
 * An xUtils-mapped row for table ActEnterReq holding a key string and a value string (iskey,
 * isvalue) tied to an actid and a userid, with the creation time kept as text. Unlike ActAdv and
 * ActDetailInfo, it does not implement Serializable.
 */
package com.dorbelor.pm.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

@Table(name = "ActEnterReq")
public class ActEnterReq {
	/**
	 * id is a plain column, not the table key; rows are keyed by databaseId.
	 */
	@Column(column = "id")
	private long id;

	@Column(column = "actid")
	private long actid;

	@Column(column = "userid")
	private long userid;

	@Column(column = "iskey")
	private String iskey;

	@Column(column = "isvalue")
	private String isvalue;

	@Column(column = "createtime")
	private String createtime;

	/**
	 * Hidden from fastjson in both directions, so JSON input never sets the local key and output
	 * never includes it.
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

	public String getCreatetime() {
		return createtime;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}


	public String getIskey() {
		return iskey;
	}

	public void setIskey(String iskey) {
		this.iskey = iskey;
	}

	public long getActid() {
		return actid;
	}
	public void setActid(long actid) {
		this.actid = actid;
	}



	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}


	public long getUserid() {
		return userid;
	}

	public void setUserid(long userid) {
		this.userid = userid;
	}

	public String getIsvalue() {
		return isvalue;
	}

	public void setIsvalue(String isvalue) {
		this.isvalue = isvalue;
	}

}
