/*
 * A banner record bound both to JSON by fastjson and to the local Advertisement table by the
 * xUtils DB annotations. The column names match the JSON field names.
 */
package com.dorbelor.pm.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

/**
 * A banner, kept locally between starts. type 1 opens the activity objid, 2 the vote objid and 3
 * the web page url.
 */
@Table(name = "Advertisement")
public class Advertisement {

	/**
	 * _id is only the local row key. The JSONField flags keep it out of JSON in both directions,
	 * so server data never sets it.
	 */
	@Id
	@Column(column = "_id")
	@JSONField(serialize = false, deserialize = false, name = "_id")
	private long _id;

	@Column(column = "img")
	private String img;

	@Column(column = "type")
	private int type;

	@Column(column = "objid")
	private long objid;

	@Column(column = "url")
	private String url;

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public long getObjid() {
		return objid;
	}

	public void setObjid(long objid) {
		this.objid = objid;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
