/*
 * Notice record stored by xUtils in the CricleNotice table and mapped by fastjson, with JSON keys
 * equal to the column names. It holds identity fields, text content, counters, flag ints and a
 * list of CricleNoticeComment entries. Each field is reachable through a getter and setter that
 * pass the value through unchanged. The counters and the comment list are independent: nothing
 * here recomputes commsum from the list or keeps the two in step.
 */
package com.message.ui.models;

import com.alibaba.fastjson.annotation.JSONField;
import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

import java.io.Serializable;
import java.util.List;

@Table(name = "CricleNotice")
public class CricleNotice implements Serializable {

	/**
	 * A fixed serial id keeps Java-serialized copies readable after fields change.
	 */
	private static final long serialVersionUID = 6594071976343647504L;

	/**
	 * Named codes 0 and 1, but the flag setters accept any int, so nothing here keeps the flag
	 * fields to these two values.
	 */
	public static final int Not = 0;

	public static final int Yes = 1;

	/**
	 * Table key, excluded from JSON in both directions, so freshly parsed notices carry 0 here.
	 */
	@Id
	@Column(column = "_id")
	@JSONField(serialize = false, deserialize = false, name = "_id")
	private long _id;

	@Column(column = "explain")
	@JSONField(name = "explain")
	private String explain;

	@Column(column = "createtime")
	@JSONField(name = "createtime")
	private String createtime;

	@Column(column = "name")
	@JSONField(name = "name")
	private String name;

	/**
	 * Separate from _id: this id arrives through JSON and is stored as a normal column.
	 */
	@Column(column = "id")
	@JSONField(name = "id")
	private long id;

	/**
	 * circleid is a String whereas ownerid and id are longs, so comparing it with numeric ids
	 * needs a conversion.
	 */
	@Column(column = "circleid")
	@JSONField(name = "circleid")
	private String circleid;

	@Column(column = "ownerid")
	@JSONField(name = "ownerid")
	private long ownerid;

	@Column(column = "sex")
	@JSONField(name = "sex")
	private int sex;

	@Column(column = "icon")
	@JSONField(name = "icon")
	private String icon;

	@Column(column = "instname")
	@JSONField(name = "instname")
	private String instname;

	@Column(column = "verattensum")
	@JSONField(name = "verattensum")
	private int verattensum;

	@Column(column = "praisesum")
	@JSONField(name = "praisesum")
	private int praisesum;

	@Column(column = "attensum")
	@JSONField(name = "attensum")
	private int attensum;

	@Column(column = "type")
	@JSONField(name = "type")
	private int type;

	@Column(column = "status")
	@JSONField(name = "status")
	private int status;

	@Column(column = "content")
	@JSONField(name = "content")
	private String content;

	@Column(column = "flagpraise")
	@JSONField(name = "flagpraise")
	private int flagpraise;

	@Column(column = "flagcomm")
	@JSONField(name = "flagcomm")
	private int flagcomm;

	@Column(column = "flagatten")
	@JSONField(name = "flagatten")
	private int flagatten;

	@Column(column = "sheflagatten")
	@JSONField(name = "sheflagatten")
	private int sheflagatten;

	/**
	 * Set on its own: a commsum of 5 alongside a two-entry comments list is possible, since
	 * neither setter updates the other.
	 */
	@Column(column = "commsum")
	@JSONField(name = "commsum")
	private int commsum;

	/**
	 * Package-private, unlike the other fields, so classes in this package can reach the list
	 * directly. It stays null until something sets it.
	 */
	@Column(column = "comments")
	@JSONField(name = "comments")
	List<CricleNoticeComment> comments;

	public long get_id() {
		return _id;
	}

	public void set_id(long _id) {
		this._id = _id;
	}

	public String getExplain() {
		return explain;
	}

	public void setExplain(String explain) {
		this.explain = explain;
	}

	public String getCreatetime() {
		return createtime;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getCircleid() {
		return circleid;
	}

	public void setCircleid(String circleid) {
		this.circleid = circleid;
	}

	public long getOwnerid() {
		return ownerid;
	}

	public void setOwnerid(long ownerid) {
		this.ownerid = ownerid;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getInstname() {
		return instname;
	}

	public void setInstname(String instname) {
		this.instname = instname;
	}

	public int getVerattensum() {
		return verattensum;
	}

	public void setVerattensum(int verattensum) {
		this.verattensum = verattensum;
	}

	public int getPraisesum() {
		return praisesum;
	}

	public void setPraisesum(int praisesum) {
		this.praisesum = praisesum;
	}

	public int getAttensum() {
		return attensum;
	}

	public void setAttensum(int attensum) {
		this.attensum = attensum;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getFlagpraise() {
		return flagpraise;
	}

	public void setFlagpraise(int flagpraise) {
		this.flagpraise = flagpraise;
	}

	public int getFlagcomm() {
		return flagcomm;
	}

	public void setFlagcomm(int flagcomm) {
		this.flagcomm = flagcomm;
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

	public int getCommsum() {
		return commsum;
	}

	public void setCommsum(int commsum) {
		this.commsum = commsum;
	}

	/**
	 * Returns the held list itself, so changes made through it alter this notice.
	 */
	public List<CricleNoticeComment> getComments() {
		return comments;
	}

	/**
	 * Keeps the caller's list object rather than a copy, so later edits to that list show up here.
	 */
	public void setComments(List<CricleNoticeComment> comments) {
		this.comments = comments;
	}
}
