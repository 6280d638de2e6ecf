/*
 * Holds one entry tied to a vote, with a person's owner id, name, icon and sex plus the time and
 * option text of the vote. It is mapped to a table row and to a JSON object whose keys equal the
 * column names. The local _id key is left out of JSON in both directions, and every accessor only
 * reads or writes its field.
 */
package com.message.ui.models;

import com.alibaba.fastjson.annotation.JSONField;
import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

import java.io.Serializable;

@Table(name = "TeamUser")
public class VoteUser implements Serializable {
    private static final long serialVersionUID = 354317225897659988L;

    @JSONField(name = "_id", serialize = false, deserialize = false)
    @Column(column = "_id")
    @Id
    protected long _id;


    @JSONField(name = "ownerid")
    @Column(column = "ownerid")
    private String ownerid;

    @JSONField(name = "createtime")
    @Column(column = "createtime")
    private String createtime;//投票时间

    @JSONField(name = "name")
    @Column(column = "name")
    private String name;

    @JSONField(name = "icon")
    @Column(column = "icon")
    private String icon;

    /**
     * optionsname stores the option as a single string of text, not as a reference to a separate
     * option record.
     */
    @JSONField(name = "optionsname")
    @Column(column = "optionsname")
    private String optionsname;//投票信息

    /**
     * sex is an int, so when a JSON input lacks this value it stays 0, which is the value the
     * comment gives for 男.
     */
    @JSONField(name = "sex")
    @Column(column = "sex")
    private int sex;     //0=男 1=女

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

    public String getOptionsname() {
        return optionsname;
    }

    public void setOptionsname(String optionsname) {
        this.optionsname = optionsname;
    }

    public String getCreatetime() {
        return createtime;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }

}
