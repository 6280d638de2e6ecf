/*
 * Response wrapper whose data is a list of Circle objects. It is initialised empty, so a missing
 * list reads as no circles.
 */
package com.message.ui.models;

import java.util.ArrayList;

public class JsonResultCircle extends JsonStatus {
    private ArrayList<Circle> data = new ArrayList<Circle>();

    public ArrayList<Circle> getData() {
        return data;
    }

    public void setData(ArrayList<Circle> data) {
        this.data = data;
    }
}
