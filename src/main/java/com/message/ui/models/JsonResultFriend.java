/*
 * Response wrapper holding a single Friend as data, null until set.
 */
package com.message.ui.models;

public class JsonResultFriend extends JsonStatus {
    private Friend data;

    public Friend getData() {
        return data;
    }

    public void setData(Friend data) {
        this.data = data;
    }
}
