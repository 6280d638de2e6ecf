/*
 * Response wrapper around a JsonGroupMemberList payload, preset to an empty instance so callers
 * can read it before any payload arrives.
 */
package com.message.ui.models;

public class JsonResultGroupMemberList extends JsonStatus {
    private JsonGroupMemberList data = new JsonGroupMemberList();

    public JsonGroupMemberList getData() {
        return data;
    }

    public void setData(JsonGroupMemberList data) {
        this.data = data;
    }
}
