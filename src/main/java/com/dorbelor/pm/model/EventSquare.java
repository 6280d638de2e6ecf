/*
 * Square feed item stored in table EventSquare as one flat row that describes either an activity
 * or a notice, chosen by type. getActDetailInfo turns a type 1 row into an ActDetailInfo, and
 * getCricleNotice turns a type 2 row into a CricleNotice, each by copying the flat columns through
 * setters. Each converted object is built on the first matching call and then cached in a field.
 * Every column must therefore be set before that call, because later setter calls do not reach the
 * cached copy. A call for the other type skips building and returns the field unchanged, normally
 * null.
 */
package com.dorbelor.pm.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;
import com.message.ui.models.CricleNotice;

import java.io.Serializable;

@Table(name = "EventSquare")
public class EventSquare implements Serializable {

	@JSONField(name = "_id", serialize = false, deserialize = false)
	@Column(column = "_id")
	@Id
	public int _id;

	// 1：活动 2：通告
	@Column(column = "type")
	int type;

	/**
	 * Shared id: getActDetailInfo copies it as the activity id, and getCricleNotice copies it as
	 * the circle id in string form, for example 42 becomes "42".
	 */
	@Column(column = "actid")
	long actid;

	@Column(column = "actname")
	String actname;
	@Column(column = "usericon")
	String usericon;

	@Column(column = "usersex")
	int usersex;

	@Column(column = "username")
	String username;

	@Column(column = "userownerid")
	long userownerid;

	@Column(column = "userattensum")
	int userattensum;

	@Column(column = "actcreatetime")
	String actcreatetime;

	/**
	 * Feeds praisesum on both converted objects.
	 */
	@Column(column = "actpraisesum")
	int actpraisesum;

	/**
	 * actattensum, actstatus, actpic, flagactatten and actdetails reach only the type 1
	 * ActDetailInfo.
	 */
	@Column(column = "actattensum")
	int actattensum;

	@Column(column = "actstatus")
	int actstatus;

	/**
	 * noticetype, noticecontent, noticeexplain, noticecommsum and noticeid reach only the type 2
	 * CricleNotice.
	 */
	@Column(column = "noticetype")
	int noticetype;
	@Column(column = "noticecontent")
	String noticecontent;

	@Column(column = "noticeexplain")
	String noticeexplain;

	@Column(column = "noticecommsum")
	int noticecommsum;

	@Column(column = "actpic")
	String actpic;

	/**
	 * Copied into flagatten on both converted objects, while sheflag goes to sheflagatten.
	 */
	@Column(column = "flagshe")
	int flagshe;

	@Column(column = "sheflag")
	int sheflag;

	@Column(column = "flagcommnotice")
	int flagcommnotice;

	@Column(column = "flagactatten")
	int flagactatten;

	@Column(column = "flagpraise")
	int flagpraise;

	@Column(column = "actdetails")
	private String actdetails;

	@Column(column = "noticeid")
	int noticeid;

	public int getSheflag() {
		return sheflag;
	}

	public void setSheflag(int sheflag) {
		this.sheflag = sheflag;
	}

	public int getNoticeid() {
		return noticeid;
	}

	public void setNoticeid(int noticeid) {
		this.noticeid = noticeid;
	}

	public int get_id() {
		return _id;
	}

	public void set_id(int _id) {
		this._id = _id;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public long getActid() {
		return actid;
	}

	public void setActid(long actid) {
		this.actid = actid;
	}

	public String getActname() {
		return actname;
	}

	public void setActname(String actname) {
		this.actname = actname;
	}

	public String getUsericon() {
		return usericon;
	}

	public void setUsericon(String usericon) {
		this.usericon = usericon;
	}

	public int getUsersex() {
		return usersex;
	}

	public void setUsersex(int usersex) {
		this.usersex = usersex;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public long getUserownerid() {
		return userownerid;
	}

	public void setUserownerid(long userownerid) {
		this.userownerid = userownerid;
	}

	public int getUserattensum() {
		return userattensum;
	}

	public void setUserattensum(int userattensum) {
		this.userattensum = userattensum;
	}

	public String getActcreatetime() {
		return actcreatetime;
	}

	public void setActcreatetime(String actcreatetime) {
		this.actcreatetime = actcreatetime;
	}

	public int getActpraisesum() {
		return actpraisesum;
	}

	public void setActpraisesum(int actpraisesum) {
		this.actpraisesum = actpraisesum;
	}

	public int getActattensum() {
		return actattensum;
	}

	public void setActattensum(int actattensum) {
		this.actattensum = actattensum;
	}

	public int getActstatus() {
		return actstatus;
	}

	public void setActstatus(int actstatus) {
		this.actstatus = actstatus;
	}

	public int getNoticetype() {
		return noticetype;
	}

	public void setNoticetype(int noticetype) {
		this.noticetype = noticetype;
	}

	public String getNoticecontent() {
		return noticecontent;
	}

	public void setNoticecontent(String noticecontent) {
		this.noticecontent = noticecontent;
	}

	public String getNoticeexplain() {
		return noticeexplain;
	}

	public void setNoticeexplain(String noticeexplain) {
		this.noticeexplain = noticeexplain;
	}

	public int getNoticecommsum() {
		return noticecommsum;
	}

	public void setNoticecommsum(int noticecommsum) {
		this.noticecommsum = noticecommsum;
	}

	public String getActpic() {
		return actpic;
	}

	public void setActpic(String actpic) {
		this.actpic = actpic;
	}

	public int getFlagshe() {
		return flagshe;
	}

	public void setFlagshe(int flagshe) {
		this.flagshe = flagshe;
	}

	public int getFlagcommnotice() {
		return flagcommnotice;
	}

	public void setFlagcommnotice(int flagcommnotice) {
		this.flagcommnotice = flagcommnotice;
	}

	public int getFlagactatten() {
		return flagactatten;
	}

	public void setFlagactatten(int flagactatten) {
		this.flagactatten = flagactatten;
	}

	public int getFlagpraise() {
		return flagpraise;
	}

	public void setFlagpraise(int flagpraise) {
		this.flagpraise = flagpraise;
	}

	public String getActdetails() {
		return actdetails;
	}

	public void setActdetails(String actdetails) {
		this.actdetails = actdetails;
	}

	/**
	 * Cache for the type 2 conversion. Once built, it is returned as is and is not rebuilt from
	 * later column changes.
	 */
	CricleNotice cricleNotice;

	// 类型确定更换对象
	public CricleNotice getCricleNotice() {
		// Builds only for notices and only once; the null check is what keeps the first copy.
		if (type == 2) {
			if (cricleNotice == null) {
				cricleNotice = new CricleNotice();
				cricleNotice.setCircleid(String.valueOf(actid));
				cricleNotice.setInstname(actname);
				cricleNotice.setIcon(usericon);
				cricleNotice.setSex(usersex);
				cricleNotice.setName(username);
				cricleNotice.setOwnerid(userownerid);
				cricleNotice.setVerattensum(userattensum);
				// actcreatetime is passed through as the same string, with no parsing.
				cricleNotice.setCreatetime(actcreatetime);
				cricleNotice.setPraisesum(actpraisesum);
				cricleNotice.setType(noticetype);
				cricleNotice.setContent(noticecontent);
				cricleNotice.setExplain(noticeexplain);
				cricleNotice.setCommsum(noticecommsum);
				cricleNotice.setFlagatten(flagshe);
				cricleNotice.setSheflagatten(sheflag);
				cricleNotice.setFlagcomm(flagcommnotice);
				cricleNotice.setFlagpraise(flagpraise);
				// Status is fixed at 1 here and is not taken from actstatus.
				cricleNotice.setStatus(1);
				cricleNotice.setId(noticeid);
			}
		}
		return cricleNotice;
	}

	/**
	 * Cache for the type 1 conversion, with the same build-once rule as cricleNotice.
	 */
	ActDetailInfo actDetailInfo;

	public ActDetailInfo getActDetailInfo() {
		// The activity keeps usericon, usersex, username, userownerid and userattensum under the
		// same names, whereas the notice version maps them to icon, sex, name, ownerid and
		// verattensum.
		if (type == 1) {
			if (actDetailInfo == null) {
				actDetailInfo = new ActDetailInfo();

				actDetailInfo.setId(actid);
				actDetailInfo.setActname(actname);
				actDetailInfo.setUsericon(usericon);
				actDetailInfo.setUsersex(usersex);
				actDetailInfo.setUsername(username);
				actDetailInfo.setUserownerid(userownerid);
				actDetailInfo.setUserattensum(userattensum);
				actDetailInfo.setCreatetime(actcreatetime);
				actDetailInfo.setPraisesum(actpraisesum);

				actDetailInfo.setAttensum(actattensum);
				actDetailInfo.setActstatus(actstatus);
				actDetailInfo.setActpic(actpic);
				actDetailInfo.setFlagatten(flagshe);
				actDetailInfo.setSheflagatten(sheflag);
				actDetailInfo.setFlagcommnotice(flagcommnotice);
				actDetailInfo.setFlagactatten(flagactatten);
				actDetailInfo.setFlagpraise(flagpraise);
				actDetailInfo.setFlagactatten(flagactatten);
				actDetailInfo.setActdetails(actdetails);
			}
		}
		return actDetailInfo;
	}

}
