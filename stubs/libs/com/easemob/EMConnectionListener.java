/*
 * Stand-in for com.easemob.EMConnectionListener of the Easemob chat SDK 2.x (not served by Maven
 * Central): told when the chat server ends this device's session. Written from the app's calls.
 */
package com.easemob;

public interface EMConnectionListener
{
	/** The session has ended; error is an EMError code telling why. */
	void onDisconnected(int error);
}
