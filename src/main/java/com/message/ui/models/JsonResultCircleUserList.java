package com.message.ui.models;

/**
 * One page of circle members.
 */
public class JsonResultCircleUserList extends JsonPage<CircleUser> {
}
