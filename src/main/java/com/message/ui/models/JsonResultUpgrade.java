/*
 * Response wrapper around an UpgradeReturnData payload. data is null until a payload or setter
 * provides it.
 */
package com.message.ui.models;

public class JsonResultUpgrade extends JsonStatus {
    private UpgradeReturnData data;

    public UpgradeReturnData getData() {
        return data;
    }

    public void setData(UpgradeReturnData data) {
        this.data = data;
    }
}
