/*
 * Stand-in for com.easemob.EMError of the Easemob chat SDK 2.x (not served by Maven Central): the
 * reasons the chat server gives for ending a session. Written from the app's calls.
 */
package com.easemob;

public class EMError
{
	/** The same account has signed in on another device. */
	public static final int CONNECTION_CONFLICT = -2;

	/** The account has been removed on the server. */
	public static final int USER_REMOVED = -3;
}
