/*
 * Reads and writes simple values in a private SharedPreferences file, with static helpers for
 * first-visit flags and sticker folders. Each put takes a new editor and commits it synchronously.
 * Getters fall back to true, null, 0 or the given default. isFirst and isNotFirst use the file
 * named by SYS_XML_KEY.FILE_NAME, which is also the file the one-argument constructor opens.
 */
package com.fennonia.paixin.Util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

public class SharedPerferenceUtil
{
	SharedPreferences sp;

	SharedPreferences.Editor editor;

	Context context;

	public SharedPerferenceUtil(Context c, String name)
	{
		this.context = c;
		sp = this.context.getSharedPreferences(name, Context.MODE_PRIVATE);
		editor = sp.edit();
	}

	public SharedPerferenceUtil(Context c)
	{
		this.context = c;
		sp = this.context.getSharedPreferences("paxin_sys", Context.MODE_PRIVATE);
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

	public Long getLongValue(String key)
	{
		return sp.getLong(key, 0);
	}

	/**
	 * Reads from GlobalVariables.sharedPreferences, not from an instance's file. stickerNum sets
	 * how many keys are read, so 2 reads sticker_1_src and sticker_2_src. A missing key adds null
	 * to the list, and a missing, zero or negative count gives an empty list.
	 */
	public static List<String> getEmoteFolder()
	{
		List<String> list = new ArrayList<String>();
		if (GlobalVariables.sharedPreferences != null)
		{
			int num = GlobalVariables.sharedPreferences.getInt("stickerNum", -1);
			if (num > 0)
			{
				for (int i = 1; i <= num; i++)
				{
					String folderNameKey = "sticker_" + i + "_src";
					String folderName = GlobalVariables.sharedPreferences
							.getString(folderNameKey, null);
					list.add(folderName);
				}
			}
		}
		return list;
	}
	
	/**
	 * check if it is first to show guide page
	 * 
	 * @param mContext
	 * @return true if it is the first in to see this kind of page and false if
	 *         not
	 */
	public static boolean isFirst(Context mContext, String xmlName)
	{
		// A key never written reads as true, so each page counts as first until isNotFirst stores
		// false for it.
		return new SharedPerferenceUtil(mContext, SharedPerferenceUtil.SYS_XML_KEY.FILE_NAME)
				.getBooleanValue(xmlName, true);
	}

	/**
	 * record that you have seen this kind of tip page
	 * 
	 * @param mContext
	 * @param xmlName
	 *            the key of shared prefrence
	 */
	public static void isNotFirst(Context mContext, String xmlName)
	{
		new SharedPerferenceUtil(mContext, SharedPerferenceUtil.SYS_XML_KEY.FILE_NAME)
				.putBooleanValue(xmlName, false);
	}
	
	/**
	 * Key names for the system preferences file; FILE_NAME equals the default used by the
	 * one-argument constructor.
	 */
	public static class SYS_XML_KEY
	{
		public static final String FILE_NAME = "paxin_sys";
		public static final String FIRST_RUN = "first_run";
		public static final String FIRST_HOME = "first_hompage";
		public static final String FIRST_NEAR = "first_near";
		public static final String FIRST_DN = "first_d_n";
		public static final String FIRST_CHAT = "first_chat";
		public static final String FIRST_CHAT_HIS = "first_chat_his";

		public static final String DATE_TIME_DN = "date_time_dn";

		public static final String SYS_COM = "red_poi_com";
	}
}
