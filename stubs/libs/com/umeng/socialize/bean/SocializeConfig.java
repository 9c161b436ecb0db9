/*
 * Stand-in for com.umeng.socialize.bean.SocializeConfig of the Umeng social SDK 4.x (not served by
 * Maven Central). This stand-in signs in without any platform's client app, so no single-sign-on
 * handler is ever registered and getSsoHandler answers null, which the app's callers allow for.
 */
package com.umeng.socialize.bean;

import com.umeng.socialize.sso.UMSsoHandler;

public class SocializeConfig
{
	public UMSsoHandler getSsoHandler(int requestCode)
	{
		return null;
	}
}
