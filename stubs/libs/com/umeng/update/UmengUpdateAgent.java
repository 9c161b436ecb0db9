/*
 * Stand-in for com.umeng.update.UmengUpdateAgent of the Umeng update SDK (a discontinued manual
 * download, not on Maven Central), a plain stand-in: there is no update service, so a check finds
 * no update and shows nothing.
 */
package com.umeng.update;

import android.content.Context;

public class UmengUpdateAgent
{
	public static void forceUpdate(Context context)
	{
	}
}
