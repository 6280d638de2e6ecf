/*
 * Response wrapper for friend sync, holding friends to update and friends to delete. Both lists
 * start empty, so a payload without either key still iterates as zero items. The setters replace
 * the list instances.
 */
package com.message.ui.models;

import java.util.ArrayList;

public class JsonFriend extends JsonStatus {
    private ArrayList<Friend> update = new ArrayList<Friend>();
    private ArrayList<Friend> del = new ArrayList<Friend>();

    public ArrayList<Friend> getUpdate() {
        return update;
    }

    public void setUpdate(ArrayList<Friend> update) {
        this.update = update;
    }

    public ArrayList<Friend> getDel() {
        return del;
    }

    public void setDel(ArrayList<Friend> del) {
        this.del = del;
    }
}
