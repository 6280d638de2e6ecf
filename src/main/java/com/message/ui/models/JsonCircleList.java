package com.message.ui.models;

/**
 * One page of circles.
 */
public class JsonCircleList extends JsonPage<Circle> {
}
