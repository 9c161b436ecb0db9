/*
 * Stand-in for com.umeng.socialize.bean.UMFriend of the Umeng social SDK 4.x (not served by Maven
 * Central): a friend on a share platform, with id, name and avatar url.
 */
package com.umeng.socialize.bean;

public class UMFriend
{
	private final String fid;
	private final String name;
	private final String icon;

	public UMFriend(String fid, String name, String icon)
	{
		this.fid = fid;
		this.name = name;
		this.icon = icon;
	}

	public String getFid()
	{
		return fid;
	}

	public String getName()
	{
		return name;
	}

	public String getIcon()
	{
		return icon;
	}
}
