/*
 * Response wrapper whose data is a List of RelativeUser. It starts as an empty ArrayList, so a
 * payload without data yields zero entries.
 */
package com.message.ui.models;

import java.util.ArrayList;
import java.util.List;

public class JsonRelativeUserListData extends JsonStatus {
    private List<RelativeUser> data = new ArrayList<RelativeUser>();

    public List<RelativeUser> getData() {
        return data;
    }

    public void setData(List<RelativeUser> data) {
        this.data = data;
    }
}
