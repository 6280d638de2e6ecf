package com.dorbelor.pm.model;

import com.message.ui.models.JsonPage;

/**
 * One page of activities.
 */
public class JsonActDetailList extends JsonPage<ActDetailInfo> {
}
