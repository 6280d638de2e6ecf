/*
 * Response wrapper around a JsonGroupList payload. It starts as an empty instance, so getData does
 * not begin as null.
 */
package com.message.ui.models;

public class JsonResultGroupList extends JsonStatus {
    private JsonGroupList data = new JsonGroupList();

    public JsonGroupList getData() {
        return data;
    }

    public void setData(JsonGroupList data) {
        this.data = data;
    }
}
