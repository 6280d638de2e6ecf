/*
 * Response wrapper holding one NewUserInfo. data has no default and stays null until set.
 */
package com.message.ui.models;

public class JsonNewUserInfo extends JsonStatus {
    private NewUserInfo data;

    public NewUserInfo getData() {
        return data;
    }

    public void setData(NewUserInfo data) {
        this.data = data;
    }
}
