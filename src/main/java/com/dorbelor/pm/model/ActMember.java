/*
 * Member record that xUtils stores in table ActMember through the @Column names and that fastjson
 * fills by property name. It holds plain values only, with no derived state. Every field except
 * _id, actUserReq and regtime is package-private and reached through public accessors.
 * Serializable lets instances pass through Java serialization.
 */
package com.dorbelor.pm.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

import java.io.Serializable;

@Table(name = "ActMember")
public class ActMember implements Serializable {

	/**
	 * _id is the local database key. fastjson neither reads it from JSON nor writes it to JSON, so
	 * it keeps whatever value the database or set_id gave it.
	 */
	@JSONField(name = "_id", serialize = false, deserialize = false)
	@Column(column = "_id")
	@Id
	public int _id;

	/**
	 * The column strings are the stored schema. Renaming a field leaves its column unchanged, but
	 * editing a string here stops it matching rows written under the old name.
	 */
	@Column(column = "ownerid")
	long ownerid;
	@Column(column = "name")
	String name;
	@Column(column = "username")
	String username;

	@Column(column = "sex")
	int sex;
	@Column(column = "icon")
	String icon;
	@Column(column = "role")
	int role;

	@Column(column = "attensum")
	int attensum;

	@Column(column = "reg_check_status")
	int reg_check_status;

	@Column(column = "nhvaid")
	String nhvaid;

	@Column(column = "mobile")
	String mobile;

	/**
	 * This field is private, unlike most fields here, so code in this package must also go through
	 * getActUserReq and setActUserReq.
	 */
	@Column(column = "actUserReq")
	private String actUserReq;

	// 活动id
	@Column(column = "actId")
	long actId;

	@Column(column = "flagatten")
	int flagatten;

	@Column(column = "sheflagatten")
	int sheflagatten;

	// 注册时间
	@Column(column = "regtime")
	private String regtime;

	@Column(column = "birth")
	String birth;

	public int getSheflagatten() {
		return sheflagatten;
	}

	public void setSheflagatten(int sheflagatten) {
		this.sheflagatten = sheflagatten;
	}

	public String getNhvaid() {
		return nhvaid;
	}

	public void setNhvaid(String nhvaid) {
		this.nhvaid = nhvaid;
	}

	public int getFlagatten() {
		return flagatten;
	}

	public void setFlagatten(int flagatten) {
		this.flagatten = flagatten;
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

	public long getOwnerid() {
		return ownerid;
	}

	public void setOwnerid(long ownerid) {
		this.ownerid = ownerid;
	}

	public int getRole() {
		return role;
	}

	public void setRole(int role) {
		this.role = role;
	}

	public int getAttensum() {
		return attensum;
	}

	public void setAttensum(int attensum) {
		this.attensum = attensum;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public int get_id() {
		return _id;
	}

	/**
	 * JSON never carries _id, so a parsed instance keeps the int default 0 here until set_id or
	 * the database assigns a value.
	 */
	public void set_id(int _id) {
		this._id = _id;
	}

	public int getReg_check_status() {
		return reg_check_status;
	}

	public void setReg_check_status(int reg_check_status) {
		this.reg_check_status = reg_check_status;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public long getActId() {
		return actId;
	}

	public void setActId(long actId) {
		this.actId = actId;
	}

	public String getActUserReq() {
		return actUserReq;
	}

	public void setActUserReq(String actUserReq) {
		this.actUserReq = actUserReq;
	}

	public String getRegtime() {
		return regtime;
	}

	public void setRegtime(String regtime) {
		this.regtime = regtime;
	}
}
