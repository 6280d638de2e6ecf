/*
 * Holds one group record that maps to the local GroupInfo table through xUtils column annotations
 * and to server JSON through fastjson field names. The local row key _id never passes through
 * JSON, while the server id does. memberTxIdList is kept only locally, and sortLetters and
 * msgNotice are read from incoming JSON but left out of outgoing JSON. Every String field except
 * barcode starts as an empty string, so a freshly built group can be read without null checks on
 * those fields.
 */
package com.message.ui.models;

import com.alibaba.fastjson.annotation.JSONField;
import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

import java.io.Serializable;

@Table(name = "GroupInfo")
public class Group implements Serializable {

    /**
     * Fixed serial version, so serialized copies stay readable as long as the field layout stays
     * compatible.
     */
    private static final long serialVersionUID = 1056947582471739268L;

    /**
     * Local database primary key. It is excluded from JSON in both directions, so a server payload
     * can neither set it nor see it.
     */
    @Id
    @Column(column = "_id")
    @JSONField(name = "_id", serialize = false, deserialize = false)
    private long _id;
    /**
     * Server-side group id, separate from the local _id key; setId stores any int given.
     */
    @Column(column = "id")
    @JSONField(name = "id")
    private int id;
    @Column(column = "name")
    @JSONField(name = "name")
    private String name = "";
    @Column(column = "username")
    @JSONField(name = "username")
    private String username = "";
    /**
     * 创建
     */
    @Column(column = "ownerid")
    @JSONField(name = "ownerid")
    private long ownerid;
    @Column(column = "createtime")
    @JSONField(name = "createtime")
    private String createtime = "";
    @Column(column = "updatetime")
    @JSONField(name = "updatetime")
    private String updatetime = "";
    /**
     * Starts as Type_Zero. setType stores any int as given, without checking it against the
     * constants below.
     */
    @Column(column = "type")
    @JSONField(name = "type")
    private int type = Type_Zero;
    /**
     * The four type codes 0 to 3. In this class only Type_Zero is used, as the default for type.
     */
    public static final int Type_Zero = 0;
    public static final int Type_One = 1;
    public static final int Type_Two = 2;
    public static final int Type_Three = 3;
    /**
     * Unlike the other strings, barcode has no default, so it stays null until a payload, a row or
     * setBarcode fills it.
     */
    @Column(column = "barcode")
    @JSONField(name = "barcode")
    private String barcode;
    /**
     * Starts at 0 and holds whatever count the server or database supplies.
     */
    @Column(column = "size")
    @JSONField(name = "size")
    private int size = 0;
    @Column(column = "synopsis")
    @JSONField(name = "synopsis")
    private String synopsis = "";
    @Column(column = "icon")
    @JSONField(name = "icon")
    private String icon = "";
    @Column(column = "status")
    @JSONField(name = "status")
    private int status = 0;

    /**
     * Stored in the local table only and never read from or written to JSON, so server payloads
     * leave the locally held value untouched.
     */
    @Column(column = "memberTxIdList")
    @JSONField(serialize = false, deserialize = false)
    private String memberTxIdList = "";

    /**
     * Marked serialize=false, so a value in incoming JSON is still read, but it is omitted when
     * the group is written out.
     */
    @Column(column = "sortLetters")
    @JSONField(serialize = false)
    private String sortLetters = "";
    /**
     * Defaults to true for a new object. Like sortLetters, it can be read from JSON but is not
     * written back.
     */
    @Column(column = "msgNotice")
    @JSONField(serialize = false)
    private boolean msgNotice = true;

    public long get_id() {
        return _id;
    }

    public void set_id(long _id) {
        this._id = _id;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public long getOwnerid() {
        return ownerid;
    }

    public void setOwnerid(long ownerid) {
        this.ownerid = ownerid;
    }

    public String getCreatetime() {
        return createtime;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }

    public String getUpdatetime() {
        return updatetime;
    }

    public void setUpdatetime(String updatetime) {
        this.updatetime = updatetime;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }


    public String getBarcode() {
        return barcode;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public String getSynopsis() {
        return synopsis;
    }

    public void setSynopsis(String synopsis) {
        this.synopsis = synopsis;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getMemberTxIdList() {
        return memberTxIdList;
    }

    public void setMemberTxIdList(String memberTxIdList) {
        this.memberTxIdList = memberTxIdList;
    }

    public String getSortLetters() {
        return sortLetters;
    }

    public void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
    }

    public boolean isMsgNotice() {
        return msgNotice;
    }

    public void setMsgNotice(boolean msgNotice) {
        this.msgNotice = msgNotice;
    }
}
