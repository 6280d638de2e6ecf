/*
 * Holds a user's profile both for the UserSimpleInfo table and for JSON exchange, with each stored
 * field pairing a column with an explicit JSON key. Every string field except sortLetters starts
 * as an empty string, so a value absent from the JSON or never set stays usable. setUserSimpleInfo
 * copies every profile field from another instance into this one but leaves _id alone. This lets
 * an object already loaded from the table take fresh values and still point at the same row. The
 * rest are plain accessors with no checks.
 */
package com.message.ui.models;

import com.alibaba.fastjson.annotation.JSONField;
import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

import java.io.Serializable;

@Table(name = "UserSimpleInfo")
public class UserSimpleInfo implements Serializable {
    @JSONField(name = "_id", serialize = false, deserialize = false)
    @Column(column = "_id")
    @Id
    protected long _id;

    @JSONField(name = "id")
    @Column(column = "id")
    protected long id;


    /**
     * Because these strings default to the empty string, code that reads one before JSON or the
     * table fills it gets "" instead of null. A setter called with null can still put null back.
     */
    @JSONField(name = "icon")
    @Column(column = "icon")
    protected String icon = "";

    @JSONField(name = "txid")
    @Column(column = "txid")
    protected long txid;

    @JSONField(name = "name")
    @Column(column = "name")
    protected String name = "";    //真实姓名  若没有 获取昵称


    @JSONField(name = "nickName")
    @Column(column = "nickName")
    protected String nickName = "";    //昵称

    @JSONField(name = "birth")
    @Column(column = "birth")
    protected String birth = "";   //出生日期 yyyyMMdd格式，比如：20150305；

    @JSONField(name = "dep")
    @Column(column = "dep")
    protected long dep = 0;  //部门ID

    @JSONField(name = "depName")
    @Column(column = "depName")
    protected String depName = "";  //"部门名称"

    @JSONField(name = "sex")
    @Column(column = "sex")
    protected int sex;     //0=男 1=女


    /**
     * mEmail, mMobile and mTelephone are private, unlike the protected fields around them, and
     * their JSON keys and columns drop the m prefix. A subclass can therefore reach them only
     * through getmEmail, getmMobile and getmTelephone.
     */
    @JSONField(name = "email")
    @Column(column = "email")
    private String mEmail = "";  //邮箱

    @JSONField(name = "mobile")
    @Column(column = "mobile")
    private String mMobile = "";//电话

    @JSONField(name = "telephone")
    @Column(column = "telephone")
    private String mTelephone = "";//电话

    @JSONField(name = "signature")
    @Column(column = "signature")
    protected String signature = ""; //签名

    @JSONField(name = "city")
    @Column(column = "city")
    protected String city = "";  //城市

    @JSONField(name = "title")
    @Column(column = "title")
    protected String title = "";   //"职位"

    @JSONField(name = "address")
    @Column(column = "address")
    protected String address = "";  //"地址"

    @JSONField(name = "type")
    @Column(column = "type")
    protected int type = 0;  //用户类型   '0=正常,1=删除'


    @JSONField(name = "stid")
    @Column(column = "stid")
    protected String stid = "";  //国家地址

    @JSONField(name = "cangotuserinfo")
    @Column(column = "cangotuserinfo")
    protected int cangotuserinfo = 0;  //能否加入这个用户

    /**
     * sortLetters has no JSON name and has serialize turned off, so it is left out of JSON output
     * but can still be filled when JSON is read. It is the only string here that starts as null.
     */
    @Column(column = "sortLetters")
    @JSONField(serialize = false)
    protected String sortLetters;//排序字段

    /**
     * isFriend and isCollection default to 1, so an object whose JSON lacks these keys reads as 1
     * for both. Only an explicit 0 turns either of them off.
     */
    @JSONField(name = "isFriend")
    @Column(column = "isFriend")
    protected int isFriend = 1;//是否为好友  0 不是好友    1 是好友


    @JSONField(name = "isCollection")
    @Column(column = "isCollection")
    protected int isCollection = 1;//是否被关注  0 未关注    1 关注


    /**
     * msgNotice has a column but no JSON annotation, and it defaults to true. Notifications stay
     * on for a user until this flag is set to false.
     */
    @Column(column = "msgNotice")
    protected boolean msgNotice = true;//消息通知  true 开启提醒

    /**
     * Copies all fields except _id from mUserSimpleInfo by direct field access, so the order of
     * the assignments does not matter. The argument must not be null, or the first read throws
     * NullPointerException. Strings are shared by reference, which is harmless because String is
     * immutable. For example, a row loaded with _id 7 and refreshed from a copy whose _id is 0
     * still has _id 7 afterwards.
     */
    public void setUserSimpleInfo(UserSimpleInfo mUserSimpleInfo) {
        this.id = mUserSimpleInfo.id;
        this.icon = mUserSimpleInfo.icon;
        this.txid = mUserSimpleInfo.txid;
        this.name = mUserSimpleInfo.name;
        this.nickName = mUserSimpleInfo.nickName;
        this.birth = mUserSimpleInfo.birth;
        this.dep = mUserSimpleInfo.dep;
        this.depName = mUserSimpleInfo.depName;
        this.sex = mUserSimpleInfo.sex;
        this.mEmail = mUserSimpleInfo.mEmail;
        this.mMobile = mUserSimpleInfo.mMobile;
        this.mTelephone = mUserSimpleInfo.mTelephone;
        this.signature = mUserSimpleInfo.signature;
        this.city = mUserSimpleInfo.city;
        this.title = mUserSimpleInfo.title;
        this.address = mUserSimpleInfo.address;
        this.type = mUserSimpleInfo.type;
        this.stid = mUserSimpleInfo.stid;
        this.cangotuserinfo = mUserSimpleInfo.cangotuserinfo;
        this.sortLetters = mUserSimpleInfo.sortLetters;
        this.isFriend = mUserSimpleInfo.isFriend;
        this.isCollection = mUserSimpleInfo.isCollection;
        this.msgNotice = mUserSimpleInfo.msgNotice;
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

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public long getTxid() {
        return txid;
    }

    public void setTxid(long txid) {
        this.txid = txid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getBirth() {
        return birth;
    }

    public void setBirth(String birth) {
        this.birth = birth;
    }

    public long getDep() {
        return dep;
    }

    public void setDep(long dep) {
        this.dep = dep;
    }

    public String getDepName() {
        return depName;
    }

    public void setDepName(String depName) {
        this.depName = depName;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getmEmail() {
        return mEmail;
    }

    public void setmEmail(String mEmail) {
        this.mEmail = mEmail;
    }

    public String getmMobile() {
        return mMobile;
    }

    public void setmMobile(String mMobile) {
        this.mMobile = mMobile;
    }

    public String getmTelephone() {
        return mTelephone;
    }

    public void setmTelephone(String mTelephone) {
        this.mTelephone = mTelephone;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getStid() {
        return stid;
    }

    public void setStid(String stid) {
        this.stid = stid;
    }

    public int getCangotuserinfo() {
        return cangotuserinfo;
    }

    public void setCangotuserinfo(int cangotuserinfo) {
        this.cangotuserinfo = cangotuserinfo;
    }

    public String getSortLetters() {
        return sortLetters;
    }

    public void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
    }

    public int getIsFriend() {
        return isFriend;
    }

    public void setIsFriend(int isFriend) {
        this.isFriend = isFriend;
    }

    public int getIsCollection() {
        return isCollection;
    }

    public void setIsCollection(int isCollection) {
        this.isCollection = isCollection;
    }

    public boolean isMsgNotice() {
        return msgNotice;
    }

    public void setMsgNotice(boolean msgNotice) {
        this.msgNotice = msgNotice;
    }
}
