/*
 * Response wrapper holding one Circle as data, preset to an empty Circle instead of null.
 */
package com.message.ui.models;

public class JsonCircle extends JsonStatus {
    private Circle data = new Circle();

    public Circle getData() {
        return data;
    }

    public void setData(Circle circle) {
        this.data = circle;
    }
}
