package com.message.ui.models;

/**
 * One page of the users who chose a vote option.
 */
public class JsonResultVoteUserList extends JsonPage<VoteUser> {
}
