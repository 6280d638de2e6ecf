/*
 * Response wrapper holding a single Vote as data, null until set.
 */
package com.message.ui.models;

public class JsonResultVote extends JsonStatus {
    private Vote data;

    public Vote getData() {
        return data;
    }

    public void setData(Vote data) {
        this.data = data;
    }
}
