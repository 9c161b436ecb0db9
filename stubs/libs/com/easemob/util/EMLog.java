/*
 * Stand-in for com.easemob.util.EMLog of the Easemob chat SDK 2.x (not served by Maven Central):
 * the SDK's log, written to Android's log.
 */
package com.easemob.util;

import android.util.Log;

public class EMLog
{
	public static void d(String tag, String message)
	{
		Log.d(tag, message);
	}
}
