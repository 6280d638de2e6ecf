/*
 * Stores one saved search term as a row of the SearchRecord table. The _id primary key is kept out
 * of JSON, and the term itself is mapped under the JSON key and column searchKey.
 */
package com.message.ui.models;

import com.alibaba.fastjson.annotation.JSONField;
import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

import java.io.Serializable;

@Table(name = "SearchRecord")

public class SearchRecord implements Serializable {

    @JSONField(name = "_id", serialize = false, deserialize = false)
    @Column(column = "_id")
    @Id
    private long _id;

    @JSONField(name = "searchKey")
    @Column(column = "searchKey")
    private String searchKey;


    public long get_id() {
        return _id;
    }

    public void set_id(long _id) {
        this._id = _id;
    }

    public String getSearchKey() {
        return searchKey;
    }

    public void setSearchKey(String searchKey) {
        this.searchKey = searchKey;
    }
}
