/*
 * Holds one vote with its creator, flags, counts, texts and times. It is mapped to the Vote table
 * through xUtils annotations and to JSON through fastjson keys that match the column names. The
 * list of Theme entries under the JSON key theme is the only field here besides the constants
 * without a column annotation. No and Yes give the two values of a display-state flag.
 */
package com.message.ui.models;

import com.alibaba.fastjson.annotation.JSONField;
import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

import java.io.Serializable;
import java.util.ArrayList;

/*
 *投票
 */
@Table(name = "Vote")
public class Vote implements Serializable {
    private static final long serialVersionUID = 5375450750829091424L;
    /**
     * No and Yes are 0 and 1. The int flags flag and flagpraise use the same 0 and 1 meanings in
     * their own comments.
     */
    public static final int No = 0;//否(投票显示状态url 0=否)
    public static final int Yes = 1;//是(投票显示状态url 1=是)
    @JSONField(name = "_id", serialize = false, deserialize = false)
    @Column(column = "_id")
    @Id
    protected long _id;


    @JSONField(name = "username")
    @Column(column = "username")
    private String username; //用户名


    @JSONField(name = "icon")
    @Column(column = "icon")
    private String icon;   // 用户头像

    @JSONField(name = "flag")
    @Column(column = "flag")
    private int flag;   //是否投票 0=否 1=是

    @JSONField(name = "flagpraise")
    @Column(column = "flagpraise")
    private int flagpraise;//是否点赞 0=否 1=是

    /**
     * createtime, endtime and updatetime are kept as plain strings exactly as received, and
     * nothing here parses or compares them as times.
     */
    @JSONField(name = "createtime")
    @Column(column = "createtime")
    private String createtime; //创建时间

    @JSONField(name = "depict")
    @Column(column = "depict")
    private String depict;//说明


    @JSONField(name = "vstatus")
    @Column(column = "vstatus")
    private int vstatus;//投票状态0 从未投票 1 未完成投票 3完成投票

    @JSONField(name = "endtime")
    @Column(column = "endtime")
    private String endtime;//结束时间

    /**
     * personsum, praisesum and votesum are counts set from outside. Nothing here keeps them in
     * step with flag, flagpraise or the theme list.
     */
    @JSONField(name = "personsum")
    @Column(column = "personsum")
    private int personsum;//投票人数


    @JSONField(name = "praisesum")
    @Column(column = "praisesum")
    private int praisesum;//点赞人数


    /**
     * userid is an int while id is a long, so a user id above 2147483647 cannot be held here.
     */
    @JSONField(name = "userid")
    @Column(column = "userid")
    private int userid;//用户Id


    @JSONField(name = "privatesettings")
    @Column(column = "privatesettings")
    private int privatesettings;//投票结果对象 0=部门 1=点名 2=公开


    @JSONField(name = "name")
    @Column(column = "name")
    private String name;//投票标题

    @JSONField(name = "votesum")
    @Column(column = "votesum")
    private int votesum;  //投票数


    /**
     * id is an ordinary stored column that also travels in JSON. The table's primary key is _id,
     * which JSON never fills.
     */
    @JSONField(name = "id")
    @Column(column = "id")
    private long id;  //id

    @JSONField(name = "updatetime")
    @Column(column = "updatetime")
    private String updatetime; //更新时间

    /**
     * theme starts as an empty list rather than null, so getTheme returns a usable list until
     * setTheme replaces it. setTheme stores the given list itself, and it may store null.
     */
    @JSONField(name = "theme")
    private ArrayList<Theme> theme = new ArrayList<Theme>();

    public long get_id() {
        return _id;
    }

    public void set_id(long _id) {
        this._id = _id;
    }


    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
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

    public String getDepict() {
        return depict;
    }

    public void setDepict(String depict) {
        this.depict = depict;
    }

    public int getVstatus() {
        return vstatus;
    }

    public void setVstatus(int vstatus) {
        this.vstatus = vstatus;
    }

    public String getEndtime() {
        return endtime;
    }

    public void setEndtime(String endtime) {
        this.endtime = endtime;
    }

    public int getPersonsum() {
        return personsum;
    }

    public void setPersonsum(int personsum) {
        this.personsum = personsum;
    }

    public int getPraisesum() {
        return praisesum;
    }

    public void setPraisesum(int praisesum) {
        this.praisesum = praisesum;
    }

    public int getUserid() {
        return userid;
    }

    public void setUserid(int userid) {
        this.userid = userid;
    }

    public int getPrivatesettings() {
        return privatesettings;
    }

    public void setPrivatesettings(int privatesettings) {
        this.privatesettings = privatesettings;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getVotesum() {
        return votesum;
    }

    public void setVotesum(int votesum) {
        this.votesum = votesum;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getUpdatetime() {
        return updatetime;
    }

    public void setUpdatetime(String updatetime) {
        this.updatetime = updatetime;
    }

    public ArrayList<Theme> getTheme() {
        return theme;
    }

    public void setTheme(ArrayList<Theme> theme) {
        this.theme = theme;
    }
}
