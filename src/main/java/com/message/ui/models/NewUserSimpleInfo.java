/*
 * Extends the friend record with profile and follow-count fields, mapped to the local
 * NewUserSimpleInfo table and to JSON keys of the same names. verattensum, sex, myattensum and age
 * start at 1, flagatten and sheflagatten start at 0, and the strings start empty, so an object
 * built without a payload still carries these values. The overridden accessors bind calls made
 * through a Friend reference to the members used here.
 */
package com.message.ui.models;

import com.alibaba.fastjson.annotation.JSONField;
import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Table;

import java.io.Serializable;

@Table(name = "NewUserSimpleInfo")
public class NewUserSimpleInfo extends Friend implements Serializable {

    @Column(column = "verattensum")
    @JSONField(name = "verattensum")
    protected int verattensum = 1;
    @Column(column = "constellation")
    @JSONField(name = "constellation")
    protected String constellation = "";
    @Column(column = "sex")
    @JSONField(name = "sex")
    protected int sex = 1;
    @Column(column = "myattensum")
    @JSONField(name = "myattensum")
    protected int myattensum = 1;
    @Column(column = "account")
    @JSONField(name = "account")
    protected String account = "";
    @Column(column = "age")
    @JSONField(name = "age")
    protected int age = 1;
    @Column(column = "info")
    @JSONField(name = "info")
    protected String info = "";
    @Column(column = "flagatten")
    @JSONField(name = "flagatten")
    protected int flagatten=0;
    @Column(column = "sheflagatten")
    @JSONField(name = "sheflagatten")
    protected int sheflagatten=0;

    /**
     * Reads the inherited _id field; no field of that name is declared in this class, so this
     * override and set_id act on the same storage as the parent's key.
     */
    @Override
    public long get_id() {
        return _id;
    }

    @Override
    public void set_id(long _id) {
        this._id = _id;
    }

    public int getVerattensum() {
        return verattensum;
    }

    public void setVerattensum(int verattensum) {
        this.verattensum = verattensum;
    }

    public String getConstellation() {
        return constellation;
    }

    public void setConstellation(String constellation) {
        this.constellation = constellation;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public int getMyattensum() {
        return myattensum;
    }

    public void setMyattensum(int myattensum) {
        this.myattensum = myattensum;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }


    /**
     * Overrides route getFlagatten and setFlagatten to the field declared in this class, so code
     * holding a Friend reference reads and writes this field through dynamic dispatch.
     */
    @Override
    public int getFlagatten() {
        return flagatten;
    }

    @Override
    public void setFlagatten(int flagatten) {
        this.flagatten = flagatten;
    }

    /**
     * Same binding as flagatten: sheflagatten calls through a Friend reference land on the field
     * declared here, which starts at 0.
     */
    @Override
    public int getSheflagatten() {
        return sheflagatten;
    }

    @Override
    public void setSheflagatten(int sheflagatten) {
        this.sheflagatten = sheflagatten;
    }
}
