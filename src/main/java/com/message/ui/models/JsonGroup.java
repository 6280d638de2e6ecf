/*
 * Response wrapper for group sync, holding groups to update and groups to delete. Both lists start
 * empty, so a payload missing either key still yields an empty list rather than null.
 */
package com.message.ui.models;

import java.util.ArrayList;

public class JsonGroup extends JsonStatus {
    private ArrayList<Group> update = new ArrayList<Group>();
    private ArrayList<Group> del = new ArrayList<Group>();

    public ArrayList<Group> getUpdate() {
        return update;
    }

    public void setUpdate(ArrayList<Group> update) {
        this.update = update;
    }

    public ArrayList<Group> getDel() {
        return del;
    }

    public void setDel(ArrayList<Group> del) {
        this.del = del;
    }
}
