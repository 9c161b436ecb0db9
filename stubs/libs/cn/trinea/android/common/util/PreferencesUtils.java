/*
 * Stand-in for cn.trinea.android.common.util.PreferencesUtils of trinea-android-common (not served
 * by Maven Central): values kept in one SharedPreferences file of the app.
 */
package cn.trinea.android.common.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferencesUtils
{
	private static final String PREFERENCES = "common_preferences";

	/** The stored value, or -1 when there is none. */
	public static long getLong(Context context, String key)
	{
		return preferences(context).getLong(key, -1);
	}

	public static boolean putLong(Context context, String key, long value)
	{
		return preferences(context).edit().putLong(key, value).commit();
	}

	private static SharedPreferences preferences(Context context)
	{
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}
}
