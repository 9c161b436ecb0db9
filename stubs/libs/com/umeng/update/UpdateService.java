/*
 * Stand-in for the Umeng update service's server side, which UmengUpdateAgent asks: it holds the
 * newest version published, none at first, until the staff (a test) publish one.
 */
package com.umeng.update;

public class UpdateService
{
	static int versionCode;
	static String versionName;
	static String downloadUrl;

	/** Publishes a version: the checks from now on offer it to the installs older than it. */
	public static synchronized void publish(int code, String name, String url)
	{
		versionCode = code;
		versionName = name;
		downloadUrl = url;
	}
}
