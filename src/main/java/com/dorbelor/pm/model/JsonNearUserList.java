package com.dorbelor.pm.model;

import com.message.ui.models.JsonPage;

/**
 * One page of users near a point.
 */
public class JsonNearUserList extends JsonPage<NearUserInfo> {
}
