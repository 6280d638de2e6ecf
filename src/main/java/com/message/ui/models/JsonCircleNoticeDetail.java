/*
 * Response wrapper carrying one CricleNotice as data, preset to an empty instance so getData
 * starts non-null.
 */
package com.message.ui.models;

public class JsonCircleNoticeDetail extends JsonStatus {
    private CricleNotice data = new CricleNotice();

    public CricleNotice getData() {
        return data;
    }

    public void setData(CricleNotice data) {
        this.data = data;
    }
}
