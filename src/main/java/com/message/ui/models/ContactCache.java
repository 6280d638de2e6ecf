/*
 * Flattens three contact kinds, Friend, Group and Team, into one row shape stored in the
 * ContactCache table, and type records which kind produced the row. Each converting constructor
 * copies the fields its source offers and leaves the rest at their defaults.
 */
package com.message.ui.models;

import com.alibaba.fastjson.annotation.JSONField;
import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

import java.io.Serializable;

@Table(name = "ContactCache")
public class ContactCache implements Serializable {

	public static final int Type_User = 1;

	public static final int Type_Group = 2;

	public static final int Type_Department = 3;

	@Id
	@Column(column = "_id")
	@JSONField(serialize = false, deserialize = false, name = "_id")
	private long _id;

	@Column(column = "id")
	private long id;

	@Column(column = "name")
	private String name;

	@Column(column = "icon")
	private String icon;

	@Column(column = "type")
	private int type;

	/**
	 * Defaults to true, so a row built with the empty constructor has notices on.
	 */
	@Column(column = "msgNotice")
	private boolean msgNotice = true;

	@Column(column = "flagatten")
	private int flagatten;

	@Column(column = "sheflagatten")
	private int sheflagatten;

	@JSONField(name = "groupType")
	@Column(column = "groupType")
	private int groupType = 0;

	/**
	 * Needed for reflective creation when rows or JSON are turned back into objects.
	 */
	public ContactCache() {
	}

	/**
	 * id comes from the friend's ownerid, so id alone cannot tell a user from a group with the
	 * same number; read it together with type.
	 */
	public ContactCache(Friend f) {
		type = Type_User;
		id = f.getOwnerid();
		name = f.getName();
		icon = f.getIcon();
		msgNotice = f.isMsgNotice();
		flagatten = f.getFlagatten();
		sheflagatten = f.getSheflagatten();
	}

	/**
	 * flagatten and sheflagatten stay 0 here, while groupType takes the group's own type code.
	 */
	public ContactCache(Group g) {
		type = Type_Group;
		id = g.getId();
		name = g.getName();
		icon = g.getIcon();
		msgNotice = g.isMsgNotice();
		groupType = g.getType();
	}

	/**
	 * Notices are forced on and groupType stays 0, since a Team supplies neither value.
	 */
	public ContactCache(Team d) {
		type = Type_Department;
		id = d.getDid();
		name = d.getName();
		icon = d.getIcon();
		msgNotice = true;
	}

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

	public int getGroupType() {
		return groupType;
	}

	public void setGroupType(int groupType) {
		this.groupType = groupType;
	}

}
