/*
 * Response wrapper holding a single Group as data, null until set.
 */
package com.message.ui.models;

public class JsonResultGroup extends JsonStatus {
    private Group data;

    public Group getData() {
        return data;
    }

    public void setData(Group data) {
        this.data = data;
    }
}
