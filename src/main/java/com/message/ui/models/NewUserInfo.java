/*
 * Adds the owner's phone, privacy flags and standing to the fields of NewUserSimpleInfo. Each new
 * field maps both to a column of table NewUserInfo and to a JSON key, and the annotations name
 * that key. The flags and grade are plain ints, and nothing here checks their ranges.
 */
package com.message.ui.models;

import com.alibaba.fastjson.annotation.JSONField;
import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Table;

/**
 * The signed-in user's own profile (getMyInfo data), stored locally and looked up by ownerid.
 * Privacy flags find, verify, checkinfo and dynamic are 0 = on, 1 = off.
 */
@Table(name = "NewUserInfo")
public class NewUserInfo extends NewUserSimpleInfo {

	/**
	 * Never null: callers trim it.
	 */
	@Column(column = "mobile")
	@JSONField(name = "mobile")
	private String mobile = "";

	@Column(column = "find")
	@JSONField(name = "find")
	private int find;

	@Column(column = "verify")
	@JSONField(name = "verify")
	private int verify;

	/**
	 * The field is camelCase, but both the column and the JSON key are checkinfo. The annotations,
	 * not the field name, decide the mapping, so changing either annotation breaks reading of
	 * stored rows or server replies.
	 */
	@Column(column = "checkinfo")
	@JSONField(name = "checkinfo")
	private int checkInfo;

	@Column(column = "dynamic")
	@JSONField(name = "dynamic")
	private int dynamic;

	/**
	 * Star rating, 0 to 5.
	 */
	@Column(column = "grade")
	@JSONField(name = "grade")
	private int grade;

	/**
	 * points is a float and keeps about seven significant digits. hours below is a double and
	 * keeps about fifteen, so large or finely split hour values stay more exact than points.
	 */
	@Column(column = "points")
	@JSONField(name = "points")
	private float points;

	/**
	 * Service hours.
	 */
	@Column(column = "hours")
	@JSONField(name = "hours")
	private double hours;

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public int getFind() {
		return find;
	}

	public void setFind(int find) {
		this.find = find;
	}

	public int getVerify() {
		return verify;
	}

	public void setVerify(int verify) {
		this.verify = verify;
	}

	public int getCheckInfo() {
		return checkInfo;
	}

	public void setCheckInfo(int checkInfo) {
		this.checkInfo = checkInfo;
	}

	public int getDynamic() {
		return dynamic;
	}

	public void setDynamic(int dynamic) {
		this.dynamic = dynamic;
	}

	public int getGrade() {
		return grade;
	}

	public void setGrade(int grade) {
		this.grade = grade;
	}

	public float getPoints() {
		return points;
	}

	public void setPoints(float points) {
		this.points = points;
	}

	public double getHours() {
		return hours;
	}

	public void setHours(double hours) {
		this.hours = hours;
	}
}
