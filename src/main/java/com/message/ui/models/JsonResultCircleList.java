/*
 * Response wrapper around a JsonCircleList payload. data stays null until set, so callers check it
 * before use.
 */
package com.message.ui.models;

public class JsonResultCircleList extends JsonStatus {

    private JsonCircleList data;

    public JsonCircleList getData() {
        return data;
    }

    public void setData(JsonCircleList data) {
        this.data = data;
    }
}
