/*
 * Holds one activity's detail in a single object that serves as both a fastjson binding target and
 * an xUtils row in table ActDetailInfo. Nearly every field maps to a column of the same name and
 * is exposed through a plain getter and setter. Times are kept as strings, coordinates, scores and
 * hours as doubles, and most flags and counts as ints. parseActSimpleInfo is the only method with
 * logic: it builds a fresh ActSimpleInfo from a subset of these fields. A local databaseId serves
 * as the table key, kept apart from the id field.
 */
package com.dorbelor.pm.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;
import com.message.ui.models.ActSimpleInfo;

import java.io.Serializable;

/**
 * Every field is a primitive or a String, so default Java serialization covers the whole object.
 */
@Table(name = "ActDetailInfo")
public class ActDetailInfo implements Serializable {
	/**
	 * Initialised to "", so a newly built object returns a non-null picture value until something
	 * assigns a different one.
	 */
	@Column(column = "actpic")
	private String actpic = "";

	/**
	 * Binds the JSON key id to this long field explicitly; parseActSimpleInfo passes it on through
	 * setId.
	 */
	@JSONField(name = "id")
	@Column(column = "id")
	private long id;

	@Column(column = "actplace")
	private String actplace;
	
	/**
	 * lat and lng are separate double columns, and nothing in this class checks their ranges.
	 */
	@Column(column = "lat")
	private double lat;
	
	@Column(column = "actarea")
	private String actarea;
	
	@Column(column = "lng")
	private double lng;
	
	/**
	 * Held as an int, so this field carries whole units only.
	 */
	@Column(column = "distance")//距离
	private int distance;

	/**
	 * vactstatus and actstatus are separate int columns; parseActSimpleInfo copies actstatus and
	 * vstatus but not vactstatus.
	 */
	@Column(column = "vactstatus")
	private int vactstatus;

	@Column(column = "enter")
	private int enter;
	
	@Column(column = "flagpraise")
	private int flagpraise;
	
	@Column(column = "pass")
	private int pass;
	
	@Column(column = "actstatus")
	private int actstatus;
	
	

	/**
	 * starttime, endtime and the other time fields are plain strings, stored and returned exactly
	 * as given, with no parsing or ordering check here.
	 */
	@Column(column = "starttime")
	private String starttime;
	
	@Column(column = "endtime")
	private String endtime;

	@Column(column = "scoreusernum")
	private int scoreusernum;
	
	@Column(column = "localstr")
	private String localstr;
	
	/**
	 * ownerid and userownerid are separate long fields, and only ownerid is copied into
	 * ActSimpleInfo.
	 */
	@Column(column = "ownerid")
	private long ownerid;
	
	@Column(column = "neednum")
	private int neednum;

	
	@Column(column = "verifyvnum")
	private String verifyvnum;
	
	@Column(column = "regstatus")
	private int regstatus;

	/**
	 * regetime and regstime are kept as text like the other times, and both are copied by
	 * parseActSimpleInfo.
	 */
	@Column(column = "regetime")
	private String regetime;
	
	@Column(column = "actendtime")
	private String actendtime;
	
	@Column(column = "regstime")
	private String regstime;

	@Column(column = "pending")
	private int pending;

	
	/**
	 * totalscore is a double, like hours, while the related scoreusernum stays an int.
	 */
	@Column(column = "totalscore")
	private double totalscore;

	@Column(column = "hourshandle")
	private int hourshandle;

	
	@Column(column = "cost")
	private int cost;
	
	@Column(column = "checkpass")
	private int checkpass;
	
	@Column(column = "signoutdimencode")
	private String signoutdimencode;
	
	@Column(column = "actname")
	private String actname;

	@Column(column = "hours")
	private double hours;
	
	@Column(column = "createtime")
	private String createtime;

	/**
	 * limitjoin is a long, unlike the int counters around it.
	 */
	@Column(column = "limitjoin")
	private long limitjoin;
	
	@Column(column = "praisesum")
	private int praisesum;
	
	@Column(column = "sexlimit")
	private int sexlimit;
	
	@Column(column = "actdimencode")
	private String actdimencode;
	
	@Column(column = "signin")
	private int signin;

	@Column(column = "signout")
	private int signout;

	@Column(column = "actstarttime")
	private String actstarttime;

	@Column(column = "online")
	private int online;

	@Column(column = "updatetime")
	private String updatetime;

	@Column(column = "dcode")
	private String dcode;

	@Column(column = "regcheckstatus")
	private int regcheckstatus;
	
	@Column(column = "costdetail")
	private String costdetail;
	
	@Column(column = "actcomm")
	private String actcomm;
	
	@Column(column = "actdetails")
	private String actdetails;
	
	/**
	 * The underscores are kept in the field name, the column name and the accessor names alike.
	 */
	@Column(column = "reg_pass_status")
	private int reg_pass_status;
	
	@Column(column = "role")
	private int role;
	
	@Column(column = "attensum")
	private int attensum;
	
	@Column(column = "draftDate")
	private String draftDate;

	@Column(column = "type")
	private int type;

	/**
	 * Fields in this group declared without private are package-private, so other classes in
	 * com.dorbelor.pm.model can reach them directly as well as through the accessors.
	 */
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

	@Column(column = "flagatten")
	int flagatten;

	@Column(column = "flagcommnotice")
	int flagcommnotice;
	@Column(column = "sheflagatten")
	int sheflagatten;
	public int getSheflagatten() {
		return sheflagatten;
	}

	public void setSheflagatten(int sheflagatten) {
		this.sheflagatten = sheflagatten;
	}

	/**
	 * These accessors use httpmd5, which is declared further down; Java lets methods refer to a
	 * field declared later in the class.
	 */
	public String getHttpmd5() {
		return httpmd5;
	}

	public void setHttpmd5(String httpmd5) {
		this.httpmd5 = httpmd5;
	}

	@Column(column = "flagactatten")
	int flagactatten;
	@Column(column = "httpmd5")
	private String httpmd5;
	@Column(column = "groupid")
	int groupid;

	@Column(column = "flagscore")
	int flagscore;

	/**
	 * Starts at 1, so an object built with the no-arg constructor, or parsed from JSON that lacks
	 * this key, holds 1 rather than 0.
	 */
	@Column(column = "privatesettings")
	int privatesettings=1;

	@Column(column = "httpurl")
	String httpurl;

	@Column(column = "actsum")
	private int actsum;

	@Column(column = "regPerSum")
	private int regPerSum;
	/**
	 * actEnterReq, fillcontent and allFillcontent are held as strings, and parseActSimpleInfo
	 * copies none of them.
	 */
	@Column(column = "actEnterReq")
	private String actEnterReq;
	@Column(column = "fillcontent")
	private String fillcontent;
	@Column(column = "allFillcontent")
	private String allFillcontent;

	/**
	 * These accessors come before the databaseId declaration; the key annotations sit on the field
	 * itself.
	 */
	public int getDatabaseId() {
		return databaseId;
	}

	public void setDatabaseId(int databaseId) {
		this.databaseId = databaseId;
	}

	/**
	 * The local primary key for xUtils. It is excluded from fastjson in both directions, so
	 * incoming JSON cannot set it and serialized output omits it.
	 */
	@JSONField(name = "databaseId", serialize = false, deserialize = false)
	@Column(column = "databaseId")
	@Id
	public int databaseId;


	public String getVerifymsg() {
		return verifymsg;
	}

	public void setVerifymsg(String verifymsg) {
		this.verifymsg = verifymsg;
	}

	@Column(column = "verifymsg")
	private String verifymsg;

	@Column(column = "localclose")
	private int localclose;


	public int getLocalclose() {
		return localclose;
	}

	public void setLocalclose(int localclose) {
		this.localclose = localclose;
	}


	@Column(column = "vstatus")
	private int vstatus;

	public int getVstatus() {
		return vstatus;
	}

	public void setVstatus(int vstatus) {
		this.vstatus = vstatus;
	}

	/**
	 * enternum feeds setActsum in parseActSimpleInfo, so the result's actsum reflects this value
	 * and not the actsum field.
	 */
	@Column(column = "enternum")
	private int enternum;

	public int getEnternum() {
		return enternum;
	}

	public void setEnternum(int enternum) {
		this.enternum = enternum;
	}

	public int getActtype() {
		return acttype;
	}

	public void setActtype(int acttype) {
		this.acttype = acttype;
	}

	private int acttype; 
	
	public int getSignout() {
		return signout;
	}

	public void setSignout(int signout) {
		this.signout = signout;
	}
	public String getStarttime() {
		return starttime;
	}

	public void setStarttime(String starttime) {
		this.starttime = starttime;
	}


	public String getActpic() {
		return actpic;
	}

	public void setActpic(String actpic) {
		this.actpic = actpic;
	}
	public int getSignin() {
		return signin;
	}

	public void setSignin(int signin) {
		this.signin = signin;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getActplace() {
		return actplace;
	}

	public void setActplace(String actplace) {
		this.actplace = actplace;
	}

	public double getLat() {
		return lat;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public String getActarea() {
		return actarea;
	}

	public void setActarea(String actarea) {
		this.actarea = actarea;
	}

	public double getLng() {
		return lng;
	}

	public void setLng(double lng) {
		this.lng = lng;
	}

	public int getDistance() {
		return distance;
	}

	public void setDistance(int distance) {
		this.distance = distance;
	}

	public int getVactstatus() {
		return vactstatus;
	}

	public void setVactstatus(int vactstatus) {
		this.vactstatus = vactstatus;
	}

	public int getEnter() {
		return enter;
	}

	public void setEnter(int enter) {
		this.enter = enter;
	}

	public int getFlagpraise() {
		return flagpraise;
	}

	public void setFlagpraise(int flagpraise) {
		this.flagpraise = flagpraise;
	}

	public int getPass() {
		return pass;
	}

	public void setPass(int pass) {
		this.pass = pass;
	}

	public int getActstatus() {
		return actstatus;
	}

	public void setActstatus(int actstatus) {
		this.actstatus = actstatus;
	}

	public int getScoreusernum() {
		return scoreusernum;
	}

	public void setScoreusernum(int scoreusernum) {
		this.scoreusernum = scoreusernum;
	}

	public String getLocalstr() {
		return localstr;
	}

	public void setLocalstr(String localstr) {
		this.localstr = localstr;
	}

	public long getOwnerid() {
		return ownerid;
	}

	public void setOwnerid(long ownerid) {
		this.ownerid = ownerid;
	}

	public int getNeednum() {
		return neednum;
	}

	public void setNeednum(int neednum) {
		this.neednum = neednum;
	}

	public String getVerifyvnum() {
		return verifyvnum;
	}

	public void setVerifyvnum(String verifyvnum) {
		this.verifyvnum = verifyvnum;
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


	public String getActendtime() {
		return actendtime;
	}

	public void setActendtime(String actendtime) {
		this.actendtime = actendtime;
	}

	public String getRegstime() {
		return regstime;
	}

	public void setRegstime(String regstime) {
		this.regstime = regstime;
	}


	public int getPending() {
		return pending;
	}

	public void setPending(int pending) {
		this.pending = pending;
	}


	public double getTotalscore() {
		return totalscore;
	}

	public void setTotalscore(double totalscore) {
		this.totalscore = totalscore;
	}

	public int getHourshandle() {
		return hourshandle;
	}

	public void setHourshandle(int hourshandle) {
		this.hourshandle = hourshandle;
	}

	public int getCheckpass() {
		return checkpass;
	}

	public void setCheckpass(int checkpass) {
		this.checkpass = checkpass;
	}

	public String getSignoutdimencode() {
		return signoutdimencode;
	}

	public void setSignoutdimencode(String signoutdimencode) {
		this.signoutdimencode = signoutdimencode;
	}

	public String getActname() {
		return actname;
	}

	public void setActname(String actname) {
		this.actname = actname;
	}

	public double getHours() {
		return hours;
	}

	public void setHours(double hours) {
		this.hours = hours;
	}

	public String getCreatetime() {
		return createtime;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}

	public int getCost() {
		return cost;
	}

	public void setCost(int cost) {
		this.cost = cost;
	}

	public long getLimitjoin() {
		return limitjoin;
	}

	public void setLimitjoin(long limitjoin) {
		this.limitjoin = limitjoin;
	}

	public String getEndtime() {
		return endtime;
	}

	public void setEndtime(String endtime) {
		this.endtime = endtime;
	}

	public int getPraisesum() {
		return praisesum;
	}

	public void setPraisesum(int praisesum) {
		this.praisesum = praisesum;
	}

	public int getSexlimit() {
		return sexlimit;
	}

	public void setSexlimit(int sexlimit) {
		this.sexlimit = sexlimit;
	}

	public String getActdimencode() {
		return actdimencode;
	}

	public void setActdimencode(String actdimencode) {
		this.actdimencode = actdimencode;
	}

	public String getActstarttime() {
		return actstarttime;
	}

	public void setActstarttime(String actstarttime) {
		this.actstarttime = actstarttime;
	}
	public int getOnline() {
		return online;
	}

	public void setOnline(int online) {
		this.online = online;
	}

	public String getUpdatetime() {
		return updatetime;
	}

	public void setUpdatetime(String updatetime) {
		this.updatetime = updatetime;
	}

	public String getDcode() {
		return dcode;
	}

	public void setDcode(String dcode) {
		this.dcode = dcode;
	}

	public int getRegcheckstatus() {
		return regcheckstatus;
	}

	public void setRegcheckstatus(int regcheckstatus) {
		this.regcheckstatus = regcheckstatus;
	}

	public String getCostdetail() {
		return costdetail;
	}

	public void setCostdetail(String costdetail) {
		this.costdetail = costdetail;
	}

	public String getActcomm() {
		return actcomm;
	}

	public void setActcomm(String actcomm) {
		this.actcomm = actcomm;
	}

	public String getActdetails() {
		return actdetails;
	}

	public void setActdetails(String actdetails) {
		this.actdetails = actdetails;
	}

	public int getReg_pass_status() {
		return reg_pass_status;
	}

	public void setReg_pass_status(int reg_pass_status) {
		this.reg_pass_status = reg_pass_status;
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

	public String getDraftDate() {
		return draftDate;
	}

	public void setDraftDate(String draftDate) {
		this.draftDate = draftDate;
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

	public int getFlagatten() {
		return flagatten;
	}

	public void setFlagatten(int flagatten) {
		this.flagatten = flagatten;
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

	public int getGroupid() {
		return groupid;
	}

	public void setGroupid(int groupid) {
		this.groupid = groupid;
	}

	public int getFlagscore() {
		return flagscore;
	}

	public void setFlagscore(int flagscore) {
		this.flagscore = flagscore;
	}
	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getPrivatesettings() {
		return privatesettings;
	}

	public void setPrivatesettings(int privatesettings) {
		this.privatesettings = privatesettings;
	}

	public String getHttpurl() {
		return httpurl;
	}

	public void setHttpurl(String httpurl) {
		this.httpurl = httpurl;
	}

	public int getActsum() {
		return actsum;
	}

	public void setActsum(int actsum) {
		this.actsum = actsum;
	}
	public int getRegPerSum() {
		return regPerSum;
	}

	public void setRegPerSum(int regPerSum) {
		this.regPerSum = regPerSum;
	}
	public String getActEnterReq() {
		return actEnterReq;
	}

	public void setActEnterReq(String actEnterReq) {
		this.actEnterReq = actEnterReq;
	}

	public String getFillcontent() {
		return fillcontent;
	}

	public void setFillcontent(String fillcontent) {
		this.fillcontent = fillcontent;
	}

	public String getAllFillcontent() {
		return allFillcontent;
	}

	public void setAllFillcontent(String allFillcontent) {
		this.allFillcontent = allFillcontent;
	}
	/**
	 * 转化类型
     */
	public ActSimpleInfo parseActSimpleInfo()
	{
		// Creates a new ActSimpleInfo on each call and copies nineteen values one by one. Fields
		// not listed, such as lat, lng, hours, localclose and the fill content strings, are not
		// set on it.
		ActSimpleInfo info=new ActSimpleInfo();
		info.setType(type);
		info.setCreatetime(createtime);
		info.setRegstime(regstime);
		info.setActpic(actpic);
		info.setVstatus(vstatus);
		info.setActstatus(actstatus);
		info.setRegstatus(regstatus);
		info.setRegetime(regetime);
		info.setId(id);
		info.setAttensum(attensum);
		info.setPraisesum(praisesum);
		info.setFlagatten(flagatten);
		info.setFlagpraise(flagpraise);
		info.setOwnerid(ownerid);
		info.setActname(actname);
		info.setActtype(acttype);
		// Of the user-related fields only username is copied; usericon, usersex and userownerid
		// are not.
		info.setUsername(username);
		info.setReg_pass_status(reg_pass_status);
		// The result's actsum comes from enternum, not this object's actsum field; for example,
		// enternum 12 and actsum 30 give an ActSimpleInfo whose actsum is 12.
		info.setActsum(enternum);
		// Returns the new object and leaves this instance unchanged.
		return info;
	}
}
