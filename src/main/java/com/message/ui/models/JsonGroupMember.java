/*
 * Response wrapper for group-member sync, holding an update list and a delete list of GroupMember.
 * Both start empty, so callers can iterate them even when the payload omits one of them.
 */
package com.message.ui.models;

import java.util.ArrayList;

public class JsonGroupMember extends JsonStatus {
    private ArrayList<GroupMember> update = new ArrayList<GroupMember>();
    private ArrayList<GroupMember> del = new ArrayList<GroupMember>();

    public ArrayList<GroupMember> getUpdate() {
        return update;
    }

    public void setUpdate(ArrayList<GroupMember> update) {
        this.update = update;
    }

    public ArrayList<GroupMember> getDel() {
        return del;
    }

    public void setDel(ArrayList<GroupMember> del) {
        this.del = del;
    }
}
