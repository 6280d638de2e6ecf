/*
 * Plain data holder that xUtils persists in the ActSimpleInfo table and that fastjson converts to
 * and from JSON. Every field maps to a column of the same name. Each getter and setter pair stores
 * or returns its value unchanged, so no field is derived from another. Only _id carries a
 * JSONField annotation; the other fields reach JSON through their accessor names.
 */
package com.message.ui.models;

import com.alibaba.fastjson.annotation.JSONField;
import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

import java.io.Serializable;

/**
 * The table name is fixed here, so renaming the class does not rename the stored table.
 */
@Table(name = "ActSimpleInfo")
public class ActSimpleInfo implements Serializable {

	@Column(column = "reg_pass_status")
	private int reg_pass_status;

	@Column(column = "username")
	private String username;

	@Column(column = "actname")
	private String actname;

	@Column(column = "actstatus")
	private int actstatus;

	@Column(column = "ownerid")
	private long ownerid;

	@Column(column = "actsum")
	private int actsum;

	@Column(column = "acttype")
	private int acttype;

	@Column(column = "attensum")
	private int attensum;

	@Column(column = "praisesum")
	private int praisesum;

	/**
	 * Distinct from _id: this id is an ordinary column that travels in JSON, whereas _id is the
	 * table key.
	 */
	@Column(column = "id")
	private long id;

	/**
	 * The createtime, regstime and regetime values are kept as raw strings; nothing here parses
	 * them or checks their format.
	 */
	@Column(column = "createtime")
	private String createtime;

	@Column(column = "flagatten")
	private int flagatten;

	@Column(column = "flagpraise")
	private int flagpraise;

	@Column(column = "regstime")
	private String regstime;

	@Column(column = "vstatus")
	private int vstatus;

	@Column(column = "type")
	private int type;

	@Column(column = "regetime")
	private String regetime;

	@Column(column = "regstatus")
	private int regstatus;

	@Column(column = "actpic")
	private String actpic;

	@Column(column = "noticecommentcount")
	private int noticecommentcount;

	/**
	 * Table primary key, excluded from JSON both ways, so parsing a payload leaves it at 0 and
	 * serializing never emits it.
	 */
	@Id
	@Column(column = "_id")
	@JSONField(serialize = false, deserialize = false, name = "_id")
	protected long _id;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getVstatus() {
		return vstatus;
	}

	public void setVstatus(int vstatus) {
		this.vstatus = vstatus;
	}

	public int getFlagatten() {
		return flagatten;
	}

	public void setFlagatten(int flagatten) {
		this.flagatten = flagatten;
	}

	public int getFlagpraise() {
		return flagpraise;
	}

	public void setFlagpraise(int flagpraise) {
		this.flagpraise = flagpraise;
	}

	public String getCreatetime() {
		return createtime;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}

	public String getRegstime() {
		return regstime;
	}

	public void setRegstime(String regstime) {
		this.regstime = regstime;
	}

	public String getActpic() {
		return actpic;
	}

	public void setActpic(String actpic) {
		this.actpic = actpic;
	}

	public int getActstatus() {
		return actstatus;
	}

	public void setActstatus(int actstatus) {
		this.actstatus = actstatus;
	}

	public int getRegstatus() {
		return regstatus;
	}

	public void setRegstatus(int regstatus) {
		this.regstatus = regstatus;
	}

	public String getRegetime() {
		return regetime;
	}

	public void setRegetime(String regetime) {
		this.regetime = regetime;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public int getAttensum() {
		return attensum;
	}

	public void setAttensum(int attensum) {
		this.attensum = attensum;
	}

	public int getPraisesum() {
		return praisesum;
	}

	public void setPraisesum(int praisesum) {
		this.praisesum = praisesum;
	}

	public long getOwnerid() {
		return ownerid;
	}

	public void setOwnerid(long ownerid) {
		this.ownerid = ownerid;
	}

	public String getActname() {
		return actname;
	}

	public void setActname(String actname) {
		this.actname = actname;
	}

	public int getActtype() {
		return acttype;
	}

	public void setActtype(int acttype) {
		this.acttype = acttype;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	/**
	 * The underscores carry into the accessor names, so reg_pass_status stays the JSON key as well
	 * as the column name.
	 */
	public int getReg_pass_status() {
		return reg_pass_status;
	}

	public void setReg_pass_status(int reg_pass_status) {
		this.reg_pass_status = reg_pass_status;
	}

	public int getActsum() {
		return actsum;
	}

	public void setActsum(int actsum) {
		this.actsum = actsum;
	}

	/**
	 * Since JSON never fills the key, set_id and the database layer are the only ways it changes.
	 */
	public long get_id() {
		return _id;
	}

	public void set_id(long _id) {
		this._id = _id;
	}

	public int getNoticecommentcount() {
		return noticecommentcount;
	}

	/**
	 * Stored exactly as given, like every count here; no setter rejects negative values.
	 */
	public void setNoticecommentcount(int noticecommentcount) {
		this.noticecommentcount = noticecommentcount;
	}

}
