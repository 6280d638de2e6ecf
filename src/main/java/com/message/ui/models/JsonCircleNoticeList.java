package com.message.ui.models;

/**
 * One page of notices.
 */
public class JsonCircleNoticeList extends JsonPage<CricleNotice> {
}
