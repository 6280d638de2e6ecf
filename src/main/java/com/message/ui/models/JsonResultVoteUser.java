/*
 * Response wrapper around a JsonResultVoteUserList payload. data stays null until a payload or
 * setter supplies it.
 */
package com.message.ui.models;

public class JsonResultVoteUser extends JsonStatus {
    private JsonResultVoteUserList data;

    public JsonResultVoteUserList getData() {
        return data;
    }

    public void setData(JsonResultVoteUserList data) {
        this.data = data;
    }
}
