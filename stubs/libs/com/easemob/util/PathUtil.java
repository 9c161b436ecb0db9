/*
 * Stand-in for com.easemob.util.PathUtil of the Easemob chat SDK 2.x (not served by Maven
 * Central): the chat's folders, under the app's own files folder.
 */
package com.easemob.util;

import android.app.ActivityThread;

import java.io.File;

public class PathUtil
{
	private static PathUtil instance;

	public static synchronized PathUtil getInstance()
	{
		if (instance == null)
		{
			instance = new PathUtil();
		}
		return instance;
	}

	/** files/easemob/image of the running app, made if missing. */
	public File getImagePath()
	{
		File folder = new File(new File(ActivityThread.currentApplication().getFilesDir(), "easemob"), "image");
		folder.mkdirs();
		return folder;
	}
}
