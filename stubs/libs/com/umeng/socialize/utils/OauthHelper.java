/*
 * Stand-in for com.umeng.socialize.utils.OauthHelper of the Umeng social SDK 4.x (not served by
 * Maven Central). Sign-in here is a plain stand-in: UMSocialService.doOauthVerify stores a uid per
 * platform in the app's preferences and deleteOauth removes it; a stored uid means signed in.
 */
package com.umeng.socialize.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class OauthHelper
{
	private static final String PREFERENCES = "umeng_socialize_oauth";

	public static boolean isAuthenticatedAndTokenNotExpired(Context context, SHARE_MEDIA platform)
	{
		return getUid(context, platform) != null;
	}

	/** The stored uid of the platform, or null when not signed in. */
	public static String getUid(Context context, SHARE_MEDIA platform)
	{
		return preferences(context).getString(platform.name(), null);
	}

	public static void setUid(Context context, SHARE_MEDIA platform, String uid)
	{
		if (uid == null)
		{
			preferences(context).edit().remove(platform.name()).commit();
		}
		else
		{
			preferences(context).edit().putString(platform.name(), uid).commit();
		}
	}

	private static SharedPreferences preferences(Context context)
	{
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}
}
