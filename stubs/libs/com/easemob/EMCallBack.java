/*
 * Stand-in for com.easemob.EMCallBack of the Easemob chat SDK 2.x (not served by Maven Central):
 * the result of a chat operation (login, logout, send, download). Written from the app's calls.
 */
package com.easemob;

public interface EMCallBack
{
	void onSuccess();

	void onError(int code, String error);

	void onProgress(int progress, String status);
}
