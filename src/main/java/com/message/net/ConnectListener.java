package com.message.net;

/**
 * Connection and login events of ConnectKMsgObject. They arrive on its worker threads.
 * KMsgStateChange carries the states of ConnectKMsgObject (4 app verified, 5 logged in, 6 app
 * check failed, 7 login refused, 8 network error); NetStateChange 18 = the network came back,
 * 20 = it broke. LoginEnd endType 3 = answered (authString is the relay's login reply), 4 =
 * refused, 6 = timed out.
 */
public interface ConnectListener {

	void NetStateChange(int netState);

	void KMsgUpgrade(int upgradeType, String url, String upgradeNotes);

	void LoginEnd(int endType, String userName, String kid, String authString, String type, long ruid);

	void KMsgStateChange(int state);

	void AuthEnd(boolean authResult, String userKid);
}
