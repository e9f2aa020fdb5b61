package server;

/**
 * Test code only: makes a user own an item, to reach what lies behind a purchase. The server
 * itself never grants anything (its billing always answers unpaid).
 */
public final class Grants {
	private Grants() {
	}

	/** item: an article code, an issue's ThName, or PYKM + year for a whole year. */
	public static void own(CpadServer server, String userName, String item) {
		server.users.get(userName).owned.add(item);
	}

	/** The UID the server's Login answers for this user (what the app stores after a login). */
	public static String uid(CpadServer server, String userName) {
		return server.users.get(userName).uid;
	}
}
