/*
 * Response wrapper holding a single Team as data, null until set.
 */
package com.message.ui.models;

public class JsonResultTeam extends JsonStatus {
    private Team data;

    public Team getData() {
        return data;
    }

    public void setData(Team data) {
        this.data = data;
    }
}
