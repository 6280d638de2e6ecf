/*
 * Response wrapper around a JsonTeamUserList payload, preset to an empty instance so getData
 * starts non-null.
 */
package com.message.ui.models;

public class JsonResultTeamUser extends JsonStatus {
    private JsonTeamUserList data = new JsonTeamUserList();

    public JsonTeamUserList getData() {
        return data;
    }

    public void setData(JsonTeamUserList data) {
        this.data = data;
    }
}
