package com.message.net;

/**
 * A request callback that carries a tag; RequestHelper.updateStatus reads the tag as the key of
 * the cached sync status.
 */
public interface AgentRequestListener {

	Object getUserTag();
}
