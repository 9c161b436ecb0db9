/*
 * Wraps one private SharedPreferences file chosen by name, with typed getters and putters. Each
 * put gets a new editor and commits it synchronously. Getters return true, null or 0 for an absent
 * key unless a default is given.
 */
package com.fennonia.paixin.Util;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesHelper
{
	SharedPreferences sp;

	SharedPreferences.Editor editor;

	Context context;

	public SharedPreferencesHelper(Context c, String name)
	{
		this.context = c;
		sp = context.getSharedPreferences(name, Context.MODE_PRIVATE);
		editor = sp.edit();
	}

	public void putStringValue(String key, String value)
	{
		editor = sp.edit();
		editor.putString(key, value);
		editor.commit();
	}

	public void putLongValue(String key, Long value)
	{
		editor = sp.edit();
		editor.putLong(key, value);
		editor.commit();
	}

	public void putIntValue(String key, int value)
	{
		editor = sp.edit();
		editor.putInt(key, value);
		editor.commit();
	}

	public void putBooleanValue(String key, boolean value)
	{
		editor = sp.edit();
		editor.putBoolean(key, value);
		editor.commit();
	}

	/**
	 * Unwritten keys read as true here, not false.
	 */
	public boolean getBooleanValue(String key)
	{
		return getBooleanValue(key, true);
	}

	public boolean getBooleanValue(String key, boolean defalut)
	{
		return sp.getBoolean(key, defalut);
	}

	public String getStringValue(String key)
	{
		return sp.getString(key, null);
	}

	public int getIntValue(String key)
	{
		return sp.getInt(key, 0);
	}

	public int getIntValue(String key, int defalutValue)
	{
		return sp.getInt(key, defalutValue);
	}

	/**
	 * Returns a boxed Long, 0 when the key is absent.
	 */
	public Long getLongValue(String key)
	{
		return sp.getLong(key, 0);
	}

}
