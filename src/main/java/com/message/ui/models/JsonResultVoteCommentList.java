/*
 * Response wrapper around a JsonVoteCommentList payload. data has no default and is null until
 * assigned.
 */
package com.message.ui.models;

public class JsonResultVoteCommentList extends JsonStatus {
    private JsonVoteCommentList data;

    public JsonVoteCommentList getData() {
        return data;
    }

    public void setData(JsonVoteCommentList data) {
        this.data = data;
    }
}
