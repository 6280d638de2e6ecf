/*
 * Holds one circle as server JSON gives it and as a row of the xUtils table Circle, each field
 * under a column of its own name. fastjson fills it by field name. The Serializable mark lets a
 * whole Circle pass as one object wherever Java serialization is used.
 */
package com.message.ui.models;

import com.alibaba.fastjson.annotation.JSONField;
import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

import java.io.Serializable;

/**
 * A circle. belong is the caller's place in it: 2 owner, 1 manager, 0 member, 3 not a member.
 * groupid is the circle's chat group.
 */
@Table(name = "Circle")
public class Circle implements Serializable {

	/**
	 * Java serialization compares this number when it reads a stream, so changing it makes Circles
	 * that were written before the change fail to read.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * This is the local row key only: the JSONField flags keep it out of both JSON output and
	 * parsing, so a freshly parsed Circle has _id 0. The server's key is id.
	 */
	@Id
	@Column(column = "_id")
	@JSONField(serialize = false, deserialize = false, name = "_id")
	private long _id;

	@Column(column = "id")
	private long id;

	@Column(column = "ownerid")
	private long ownerid;

	@Column(column = "name")
	private String name;

	@Column(column = "icon")
	private String icon;

	@Column(column = "type")
	private int type;

	@Column(column = "notice")
	private String notice;

	@Column(column = "local")
	private String local;

	/**
	 * lng and lat are floats, so they keep only about seven significant digits: a longitude such
	 * as 116.39748 comes back rounded near its last digit.
	 */
	@Column(column = "lng")
	private float lng;

	@Column(column = "lat")
	private float lat;

	@Column(column = "username")
	private String username;

	@Column(column = "persum")
	private int persum;

	@Column(column = "belong")
	private int belong;

	@Column(column = "groupid")
	private int groupid;

	@Column(column = "status")
	private int status;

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

	public long getOwnerid() {
		return ownerid;
	}

	public void setOwnerid(long ownerid) {
		this.ownerid = ownerid;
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

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getNotice() {
		return notice;
	}

	public void setNotice(String notice) {
		this.notice = notice;
	}

	public String getLocal() {
		return local;
	}

	public void setLocal(String local) {
		this.local = local;
	}

	public float getLng() {
		return lng;
	}

	public void setLng(float lng) {
		this.lng = lng;
	}

	public float getLat() {
		return lat;
	}

	public void setLat(float lat) {
		this.lat = lat;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public int getPersum() {
		return persum;
	}

	public void setPersum(int persum) {
		this.persum = persum;
	}

	public int getBelong() {
		return belong;
	}

	public void setBelong(int belong) {
		this.belong = belong;
	}

	public int getGroupid() {
		return groupid;
	}

	public void setGroupid(int groupid) {
		this.groupid = groupid;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
