/*
 * Record of a circle member, stored by xUtils in the CircleUser table and read from JSON by
 * fastjson, with JSON keys identical to the column names. Every field sits behind a getter and
 * setter that pass the value through unchanged. The int constants are named codes 0 to 2 and 0 to
 * 1. Nothing in the class ties them to a field or limits what the setters accept.
 */
package com.message.ui.models;

import com.alibaba.fastjson.annotation.JSONField;
import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

import java.io.Serializable;

@Table(name = "CircleUser")
public class CircleUser implements Serializable {

	/**
	 * Fixed so that Java serialization of stored instances stays compatible when fields are added
	 * or reordered.
	 */
	private static final long serialVersionUID = -8340068740122439536L;

	public static final int Type_Normal = 0;

	public static final int Type_Manager = 1;

	public static final int Type_Owner = 2;

	public static final int Attention_Not = 0;

	public static final int Attention_Yes = 1;

	/**
	 * Table key, never written to or read from JSON, so it is 0 on freshly parsed objects.
	 */
	@Id
	@Column(column = "_id")
	@JSONField(serialize = false, deserialize = false, name = "_id")
	protected long _id;

	/**
	 * A String here, while Friend keeps ownerid as a long, so moving a value between them needs an
	 * explicit conversion.
	 */
	@Column(column = "ownerid")
	@JSONField(name = "ownerid")
	private String ownerid;

	/**
	 * The spelling brith is the real column name and JSON key. Correcting it would stop existing
	 * rows and payloads from mapping.
	 */
	@Column(column = "brith")
	@JSONField(name = "brith")
	private String brith;

	@Column(column = "name")
	@JSONField(name = "name")
	private String name;

	@Column(column = "icon")
	@JSONField(name = "icon")
	private String icon;

	@Column(column = "sex")
	@JSONField(name = "sex")
	private int sex;

	@Column(column = "circleid")
	@JSONField(name = "circleid")
	private long circleid;

	/**
	 * setType stores any int, so values outside Type_Normal to Type_Owner pass through unchecked.
	 */
	@Column(column = "type")
	@JSONField(name = "type")
	private int type;

	@Column(column = "flagatten")
	@JSONField(name = "flagatten")
	private int flagatten;

	@Column(column = "sheflagatten")
	@JSONField(name = "sheflagatten")
	private int sheflagatten;

	// 圈成员自己关注的数量
	@Column(column = "myattensum")
	@JSONField(name = "myattensum")
	private int myattensum;

	// 圈成员被关注的数量
	@Column(column = "verattensum")
	@JSONField(name = "verattensum")
	private int verattensum;

	public long get_id() {
		return _id;
	}

	public void set_id(long _id) {
		this._id = _id;
	}

	public String getOwnerid() {
		return ownerid;
	}

	public void setOwnerid(String ownerid) {
		this.ownerid = ownerid;
	}

	public String getBrith() {
		return brith;
	}

	public void setBrith(String brith) {
		this.brith = brith;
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

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public long getCircleid() {
		return circleid;
	}

	public void setCircleid(long circleid) {
		this.circleid = circleid;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getSheflagatten() {
		return sheflagatten;
	}

	public void setSheflagatten(int sheflagatten) {
		this.sheflagatten = sheflagatten;
	}

	public int getFlagatten() {
		return flagatten;
	}

	public void setFlagatten(int flagatten) {
		this.flagatten = flagatten;
	}

	public int getMyattensum() {
		return myattensum;
	}

	public void setMyattensum(int myattensum) {
		this.myattensum = myattensum;
	}

	public int getVerattensum() {
		return verattensum;
	}

	public void setVerattensum(int verattensum) {
		this.verattensum = verattensum;
	}
}
