/*
 * Stand-in for com.easemob.chat.EMChatConfig of the Easemob chat SDK 2.x (not served by Maven
 * Central), written from the app's calls. APPKEY is read from the manifest's meta-data
 * "EASEMOB_APPKEY" (null without it). The file storage of this in-process chat is the app's
 * own chat folder (the parent of PathUtil's image folder), so the storage url is its file: url.
 */
package com.easemob.chat;

import android.app.ActivityThread;
import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.easemob.util.PathUtil;

public class EMChatConfig
{
	private static EMChatConfig instance;

	public String APPKEY;

	private EMChatConfig()
	{
		Application application = ActivityThread.currentApplication();
		if (application != null)
		{
			try
			{
				ApplicationInfo info = application.getPackageManager().getApplicationInfo(
						application.getPackageName(), PackageManager.GET_META_DATA);
				if (info.metaData != null)
				{
					APPKEY = info.metaData.getString("EASEMOB_APPKEY");
				}
			}
			catch (PackageManager.NameNotFoundException e)
			{
				APPKEY = null;
			}
		}
	}

	public static synchronized EMChatConfig getInstance()
	{
		if (instance == null)
		{
			instance = new EMChatConfig();
		}
		return instance;
	}

	/** The base that relative attachment paths are resolved against, ending in "/". */
	public String getStorageUrl()
	{
		return Uri.fromFile(PathUtil.getInstance().getImagePath().getParentFile()).toString() + "/";
	}
}
