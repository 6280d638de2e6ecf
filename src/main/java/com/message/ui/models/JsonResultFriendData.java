/*
 * Response wrapper around a JsonFriendList payload, preset to an empty instance so getData starts
 * non-null.
 */
package com.message.ui.models;

public class JsonResultFriendData extends JsonStatus {
    private JsonFriendList data = new JsonFriendList();

    public JsonFriendList getData() {
        return data;
    }

    public void setData(JsonFriendList data) {
        this.data = data;
    }
}
