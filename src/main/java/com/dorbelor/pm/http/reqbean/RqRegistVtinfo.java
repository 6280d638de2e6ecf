/*
 * Holds volunteer registration details: profile status, codes, the signed-in user's account and
 * name, avatar, mobile number, points, three coupon URLs, an authorization code and an ID number.
 * Every field is public and also has a getter and setter that read or write it directly with no
 * checks, so both routes see the same value. uname, vname, pic, mobile and idnum start as empty
 * strings. vdimencode, uid, authCode and the three ticket URLs start as null, so readers of those
 * must handle null.
 */
package com.dorbelor.pm.http.reqbean;

/**
 * 
 * 志愿者注册信息
 * 
 *
 */
public class RqRegistVtinfo 
{
	/**
	 * 志愿者资料状态
	 */
	public int vstatus;
	/**
	 * 志愿者推荐码
	 */
	public String vdimencode;
	/**
	 * 登陆人帐号
	 */
	public String uid;
	/**
	 * 登陆人姓名
	 */
	public String uname="";
	/**
	 * 志愿者资料用户名
	 */
	public String vname="";
	/**
	 * 用户头像
	 */
	public String pic="";
	/**
	 * 用户手机号
	 */
	public String mobile="";
	/**
	 * 用户积分
	 */
	public float jf ;
	/**
	 * 折扣券1URL
	 */
	public String ticket_url_1;
	/**
	 * 折扣券2URL
	 */
	public String ticket_url_2;
	/**
	 * 折扣券3URL
	 */
	public String ticket_url_3;
	/**
	 * 授权码
	 */
	public String authCode;
	/**
	 * 证件号码
	 */
	public String idnum ="";
	/**
	 * 是否有人加过注册码
	 */
	public int dynamic;
	
	/**
	 * vstatus and dynamic are plain ints that read 0 until set; nothing here limits which values
	 * they may take.
	 */
	public int getVstatus() {
		return vstatus;
	}
	public void setVstatus(int vstatus) {
		this.vstatus = vstatus;
	}
	public String getVdimencode() {
		return vdimencode;
	}
	public void setVdimencode(String vdimencode) {
		this.vdimencode = vdimencode;
	}
	public String getUid() {
		return uid;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}
	public String getUname() {
		return uname;
	}
	public void setUname(String uname) {
		this.uname = uname;
	}
	public String getVname() {
		return vname;
	}
	public void setVname(String vname) {
		this.vname = vname;
	}
	public String getPic() {
		return pic;
	}
	public void setPic(String pic) {
		this.pic = pic;
	}
	public String getMobile() {
		return mobile;
	}
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
	/**
	 * jf is a float, so fractional points are kept, but values beyond about seven significant
	 * digits lose precision.
	 */
	public float getJf() {
		return jf;
	}
	public void setJf(float jf) {
		this.jf = jf;
	}
	public String getTicket_url_1() {
		return ticket_url_1;
	}
	public void setTicket_url_1(String ticket_url_1) {
		this.ticket_url_1 = ticket_url_1;
	}
	public String getTicket_url_2() {
		return ticket_url_2;
	}
	public void setTicket_url_2(String ticket_url_2) {
		this.ticket_url_2 = ticket_url_2;
	}
	public String getTicket_url_3() {
		return ticket_url_3;
	}
	public void setTicket_url_3(String ticket_url_3) {
		this.ticket_url_3 = ticket_url_3;
	}
	public String getAuthCode() {
		return authCode;
	}
	public void setAuthCode(String authCode) {
		this.authCode = authCode;
	}
	public String getIdnum() {
		return idnum;
	}
	public void setIdnum(String idnum) {
		this.idnum = idnum;
	}
	public int getDynamic() {
		return dynamic;
	}
	public void setDynamic(int dynamic) {
		this.dynamic = dynamic;
	}
	
	
	
}
