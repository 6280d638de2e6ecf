package com.message.ui.models;

/**
 * One page of activities.
 */
public class JsonMyAllActInfoData extends JsonPage<ActSimpleInfo> {
}
