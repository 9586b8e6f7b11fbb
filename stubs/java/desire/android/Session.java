// Stand-in for the desire library, which can't be had: desire.android.Session, a process-wide object map (get/put/remove).
package desire.android;

import java.util.HashMap;

public class Session extends HashMap<String, Object> {
	private static final Session session = new Session();

	public static Session getSession() {
		return session;
	}
}
