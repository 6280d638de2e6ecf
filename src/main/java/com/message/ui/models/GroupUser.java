/*
 * Represents a user as a member of one group, mapped to the local GroupUser table and to JSON. It
 * adds the group id and a per-group remark to the fields inherited from the user info type.
 */
package com.message.ui.models;

import com.alibaba.fastjson.annotation.JSONField;
import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Table;

import java.io.Serializable;

@Table(name = "GroupUser")
public class GroupUser extends UserSimpleInfo implements Serializable {
    @Column(column = "groupId")
    @JSONField(name = "groupId")
    private int groupId;

    @Column(column = "myGroupRemark")
    @JSONField(name = "myGroupRemark")
    private String myGroupRemark;

    public GroupUser() {

    }

    /**
     * Copies each listed inherited field from cu as it is now, so reassigning fields on cu later
     * does not change this member. myGroupRemark stays null, and a null cu throws
     * NullPointerException on the first getter.
     */
    public GroupUser(int groupId, UserSimpleInfo cu) {
        this();
        this.groupId = groupId;

        id = cu.getId();
        icon = cu.getIcon();
        txid = cu.getTxid();
        name = cu.getName();
        nickName = cu.getNickName();
        dep = cu.getDep();
        depName = cu.getDepName();
        sex = cu.getSex();
        signature = cu.getSignature();
        city = cu.getCity();
        title = cu.getTitle();
        address = cu.getAddress();
        type = cu.getType();
        stid = cu.getStid();
        cangotuserinfo = cu.getCangotuserinfo();
        sortLetters = cu.getSortLetters();
        isFriend = cu.getIsFriend();
        isCollection = cu.getIsCollection();
        msgNotice = cu.isMsgNotice();
    }

    public int getGroupId() {
        return groupId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public String getMyGroupRemark() {
        return myGroupRemark;
    }

    public void setMyGroupRemark(String myGroupRemark) {
        this.myGroupRemark = myGroupRemark;
    }
}
