/*
 * Holds one vote option read from JSON and carrying xUtils column annotations. Identity and
 * ordering use different fields: equals and hashCode use only id, while compareTo orders by sort.
 * Only id, content and sort are written out as JSON; createtime, themeid, sum, voteid, updatetime
 * and flag are read from JSON but not serialized back.
 */
package com.message.ui.models;

import com.alibaba.fastjson.annotation.JSONField;
import com.lidroid.xutils.db.annotation.Column;

import java.io.Serializable;

public class Option implements Serializable, Comparable<Object> {
    private static final long serialVersionUID = 8868833196157763200L;

    /**
     * Option-level constants. No method in this class reads them, and setSort and setFlag store
     * any int given.
     */
    public static final int Other_Sort = 999;
    public static final int Flag_Vote_NO = 0;
    public static final int Flag_Vote_OK = 1;

    /**
     * serialize=false here and on the other non-key fields means the value is taken from incoming
     * JSON but left out when an option is sent.
     */
    @JSONField(name = "createtime", serialize = false)
    @Column(column = "createtime")
    private String createtime;
    @JSONField(name = "themeid", serialize = false)
    @Column(column = "themeid")
    private int themeid;
    @JSONField(name = "sum", serialize = false)
    @Column(column = "sum")
    private int sum;
    @JSONField(name = "id")
    @Column(column = "id")
    private int id;
    @JSONField(name = "voteid", serialize = false)
    @Column(column = "voteid")
    private int voteid;
    @JSONField(name = "updatetime", serialize = false)
    @Column(column = "updatetime")
    private String updatetime;
    @JSONField(name = "content")
    @Column(column = "content")
    private String content;
    @JSONField(name = "sort")
    @Column(column = "sort")
    private int sort;
    @JSONField(name = "flag", serialize = false)
    @Column(column = "flag")
    private int flag;

    public String getCreatetime() {
        return createtime;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }

    public int getThemeid() {
        return themeid;
    }

    public void setThemeid(int themeid) {
        this.themeid = themeid;
    }

    public int getSum() {
        return sum;
    }

    public void setSum(int sum) {
        this.sum = sum;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getVoteid() {
        return voteid;
    }

    public void setVoteid(int voteid) {
        this.voteid = voteid;
    }

    public String getUpdatetime() {
        return updatetime;
    }

    public void setUpdatetime(String updatetime) {
        this.updatetime = updatetime;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    /**
     * Two options are equal when their ids match, whatever their content or sort. For a non-Option
     * argument it falls back to Object identity, which returns false, since this is an Option.
     */
    @Override
    public boolean equals(Object o) {
        boolean isEqual = false;
        if (o instanceof Option) {
            Option option = (Option) o;
            isEqual = this.id == option.id;
        } else {
            isEqual = super.equals(o);
        }
        return isEqual;
    }

    /**
     * Returns id, which is consistent with equals, so equal options share a hash bucket in
     * hash-based collections.
     */
    @Override
    public int hashCode() {
        return id;
    }

    /**
     * Ascending by sort: an option with sort 2 against one with sort 5 returns 2 - 5 = -3, so it
     * comes first. A non-Option argument throws ClassCastException. Options with different ids but
     * the same sort return 0, so sorted collections that rely on compareTo treat them as equal.
     */
    @Override
    public int compareTo(Object another) {
        return this.sort - ((Option) another).getSort();
    }

}
