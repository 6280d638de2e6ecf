/*
 * Response wrapper around a JsonMyAllActInfoData payload. data stays null until assigned by a
 * payload or the setter.
 */
package com.message.ui.models;

public class JsonResultMyAllActInfo extends JsonStatus {
    private JsonMyAllActInfoData data;

    public JsonMyAllActInfoData getData() {
        return data;
    }

    public void setData(JsonMyAllActInfoData data) {
        this.data = data;
    }
}
