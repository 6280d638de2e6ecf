/*
 * Stand-in for the messaging SDK's KID (the SDK can't be had): a messaging address made of the app
 * id, a user (or group) id and a type. toString() gives "appId:userId:type", which new KID(String)
 * parses back.
 */
package cn.joysim.kmsg.data;

public class KID {

	private int appId;

	private long userId;

	private short type;

	public KID(int appId, long userId, short type) {
		this.appId = appId;
		this.userId = userId;
		this.type = type;
	}

	/**
	 * Parses the form toString() gives. A null or malformed string gives the empty address 0:0:0.
	 */
	public KID(String kid) {
		if (kid == null) {
			return;
		}
		String[] parts = kid.split(":");
		try {
			appId = Integer.parseInt(parts[0]);
			userId = Long.parseLong(parts[1]);
			type = Short.parseShort(parts[2]);
		} catch (RuntimeException e) {
			appId = 0;
			userId = 0;
			type = 0;
		}
	}

	public int getAppId4() {
		return appId;
	}

	public long getUserId() {
		return userId;
	}

	@Override
	public String toString() {
		return appId + ":" + userId + ":" + type;
	}
}
