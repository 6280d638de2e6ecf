/*
 * Response wrapper around a JsonCircleNoticeList payload. data has no default and is null until
 * assigned.
 */
package com.message.ui.models;

public class JsonResultCircleNotice extends JsonStatus {
    private JsonCircleNoticeList data;

    public JsonCircleNoticeList getData() {
        return data;
    }

    public void setData(JsonCircleNoticeList data) {
        this.data = data;
    }
}
