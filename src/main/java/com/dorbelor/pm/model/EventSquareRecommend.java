/*
 * Recommendation bundle with four lists, held as the data of JsonEventSquareRecommend and stored
 * in table EventSquareRecommend, where only _id and jsonString carry @Column. Each list starts
 * empty, so a getter returns an empty list rather than null until a setter installs another value,
 * null included.
 */
package com.dorbelor.pm.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;
import com.message.ui.models.Circle;
import com.message.ui.models.CricleNotice;

import java.util.ArrayList;

// 推荐
@Table(name = "EventSquareRecommend")
public class EventSquareRecommend {

	/**
	 * Long key, unlike the int keys of the other tables, and excluded from JSON in both
	 * directions.
	 */
	@JSONField(name = "_id", serialize = false, deserialize = false)
	@Column(column = "_id")
	@Id
	private long _id;

	/**
	 * Nothing here fills the lists from this text or writes the lists into it; any link between
	 * the two is up to callers.
	 */
	@Column(column = "jsonString")
	private String jsonString;

	private ArrayList<Circle> hotcircle = new ArrayList<Circle>();
	private ArrayList<ActMember> hotperson = new ArrayList<ActMember>();
	private ArrayList<CricleNotice> hotnotice = new ArrayList<CricleNotice>();
	private ArrayList<ActDetailInfo> hotact = new ArrayList<ActDetailInfo>();

	public ArrayList<Circle> getHotcircle() {
		return hotcircle;
	}

	public void setHotcircle(ArrayList<Circle> hotcircle) {
		this.hotcircle = hotcircle;
	}

	public ArrayList<ActMember> getHotperson() {
		return hotperson;
	}

	public void setHotperson(ArrayList<ActMember> hotperson) {
		this.hotperson = hotperson;
	}

	public ArrayList<CricleNotice> getHotnotice() {
		return hotnotice;
	}

	public void setHotnotice(ArrayList<CricleNotice> hotnotice) {
		this.hotnotice = hotnotice;
	}

	public ArrayList<ActDetailInfo> getHotact() {
		return hotact;
	}

	public void setHotact(ArrayList<ActDetailInfo> hotact) {
		this.hotact = hotact;
	}

	public long get_id() {
		return _id;
	}

	public void set_id(long _id) {
		this._id = _id;
	}

	public String getJsonString() {
		return jsonString;
	}

	public void setJsonString(String jsonString) {
		this.jsonString = jsonString;
	}

}
