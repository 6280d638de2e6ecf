/*
 * Holds one related-user record as a plain bean whose fields are each mapped to a column of the
 * RelativeUser table through xUtils annotations, so the database layer can read and write rows
 * from these fields. Only _id carries a fastjson annotation, which keeps that local key out of
 * JSON in both directions. Every other field is exposed through a getter and setter pair that only
 * reads or writes the field, with no checks.
 */
package com.message.ui.models;

import com.alibaba.fastjson.annotation.JSONField;
import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

import java.io.Serializable;

/*
 *用户对象
 */
@Table(name = "RelativeUser")
public class RelativeUser implements Serializable {
    /**
     * _id is the table's primary key and lives only on the local side. Because it is excluded from
     * JSON, it stays 0 on an object built from a JSON response until it is set from a stored row
     * or by set_id.
     */
    @JSONField(name = "_id", serialize = false, deserialize = false)
    @Column(column = "_id")
    @Id
    private long _id;

    /**
     * String fields such as nhvaid start as null rather than empty, so a caller must handle null
     * before using any of them.
     */
    @Column(column = "nhvaid")
    private String nhvaid;//账号


    /**
     * sex, type, client, fromtype and status are plain ints. When a JSON input lacks one of these
     * values, it stays at 0, which cannot be told apart from an explicit 0.
     */
    @Column(column = "sex")
    private int sex;

    @Column(column = "mobile")
    private String mobile;//电话

    @Column(column = "icon")
    private String icon;


    @Column(column = "relationid")
    private long relationid;

    @Column(column = "ownerid")
    private long ownerid;

    @Column(column = "type")
    private int type;


    @Column(column = "name")
    private String name;

    @Column(column = "nickname")
    private String nickname;

    @Column(column = "client")
    private int client;

    @Column(column = "fromtype")
    private int fromtype;

    /**
     * id is a separate column from _id. _id is the local key, while id is an ordinary stored value
     * that also travels in JSON.
     */
    @Column(column = "id")
    private long id;

    @Column(column = "account")
    private String account;

    @Column(column = "dcode")
    private String dcode;


    @Column(column = "status")
    private int status;


    public long get_id() {
        return _id;
    }

    public void set_id(long _id) {
        this._id = _id;
    }

    public String getNhvaid() {
        return nhvaid;
    }

    public void setNhvaid(String nhvaid) {
        this.nhvaid = nhvaid;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public long getRelationid() {
        return relationid;
    }

    public void setRelationid(long relationid) {
        this.relationid = relationid;
    }

    public long getOwnerid() {
        return ownerid;
    }

    public void setOwnerid(long ownerid) {
        this.ownerid = ownerid;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public int getClient() {
        return client;
    }

    public void setClient(int client) {
        this.client = client;
    }

    public int getFromtype() {
        return fromtype;
    }

    public void setFromtype(int fromtype) {
        this.fromtype = fromtype;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getDcode() {
        return dcode;
    }

    public void setDcode(String dcode) {
        this.dcode = dcode;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
