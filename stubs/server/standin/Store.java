/*
 * Stand-in server (the app's backend can't be had): the one in-memory store that the backend,
 * the volunteer server and the KMsg message relay share.
 */
package standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class Store {

	/** An account. User ids stay below 20,000,000 (department ids are at or above it). */
	public static class User {
		public long ownerid;
		public String account = "";
		public String password = "";
		public String mobile = "";
		public String name = "";
		public String nhvaid = "";
		public String dcode = "";
		public String session = "";
		public int fromtype;
	}

	public final Map<Long, User> users = new LinkedHashMap<Long, User>();

	/** Chat group id to the ownerids of its members. */
	public final Map<Integer, List<Long>> groupMembers = new LinkedHashMap<Integer, List<Long>>();

	private long nextUserId = 10001;

	public synchronized User addUser(String account, String password) {
		User user = new User();
		user.ownerid = nextUserId++;
		user.account = account;
		user.password = password;
		user.nhvaid = "NH" + user.ownerid;
		users.put(user.ownerid, user);
		return user;
	}

	/** The user whose account or mobile is this, or null. */
	public synchronized User findByAccount(String account) {
		for (User user : users.values()) {
			if (user.account.equals(account) || (!user.mobile.isEmpty() && user.mobile.equals(account))) {
				return user;
			}
		}
		return null;
	}

	/** Checks the password and gives the user a new session; null when they don't match. */
	public synchronized User login(String account, String password) {
		User user = findByAccount(account);
		if (user == null || !user.password.equals(password)) {
			return null;
		}
		user.session = UUID.randomUUID().toString().replace("-", "");
		return user;
	}

	public synchronized List<Long> groupMembers(int groupId) {
		List<Long> members = groupMembers.get(groupId);
		return members == null ? new ArrayList<Long>() : new ArrayList<Long>(members);
	}
}
