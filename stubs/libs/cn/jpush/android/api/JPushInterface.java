/*
 * Stand-in for cn.jpush.android.api.JPushInterface of the JPush SDK (not served by Maven Central;
 * the real one needs native code), a plain stand-in: no push service, so the activity life-cycle
 * reports it takes do nothing.
 */
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface
{
	public static void onResume(Context context)
	{
	}

	public static void onPause(Context context)
	{
	}
}
