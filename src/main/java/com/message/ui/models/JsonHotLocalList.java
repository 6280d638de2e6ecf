/*
 * Response wrapper whose data is a list of HotLocalInfo entries. The list starts empty, so a
 * missing list reads as zero items.
 */
package com.message.ui.models;

import java.util.ArrayList;

public class JsonHotLocalList extends JsonStatus {
    private ArrayList<HotLocalInfo> data = new ArrayList<HotLocalInfo>();

    public ArrayList<HotLocalInfo> getData() {
        return data;
    }

    public void setData(ArrayList<HotLocalInfo> data) {
        this.data = data;
    }
}
