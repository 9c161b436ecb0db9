/*
 * Part of the stand-in for the app's server (test code, not the app): one client session, named
 * by the cookie the server sets; it holds who is logged in.
 */
package paixin.server;

public final class Session {
	public final String id;
	/** The logged-in user, or null. */
	public User user;

	Session(String id) {
		this.id = id;
	}
}
