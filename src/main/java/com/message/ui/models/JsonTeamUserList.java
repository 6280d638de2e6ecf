package com.message.ui.models;

/**
 * One page of department members.
 */
public class JsonTeamUserList extends JsonPage<TeamUser> {
}
