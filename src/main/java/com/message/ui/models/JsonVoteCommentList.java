package com.message.ui.models;

/**
 * One page of vote comments.
 */
public class JsonVoteCommentList extends JsonPage<VoteComment> {
}
