/*
 * Response wrapper around a JsonResultCircleUserList payload. data is null until a payload or
 * setter supplies it.
 */
package com.message.ui.models;

public class JsonResultCircleUser extends JsonStatus {
    private JsonResultCircleUserList data;

    public JsonResultCircleUserList getData() {
        return data;
    }

    public void setData(JsonResultCircleUserList data) {
        this.data = data;
    }
}
