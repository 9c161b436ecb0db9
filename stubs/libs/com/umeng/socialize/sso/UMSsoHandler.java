/*
 * Stand-in for com.umeng.socialize.sso.UMSsoHandler of the Umeng social SDK 4.x (not served by
 * Maven Central): a platform's single sign-on, which takes the platform app's activity result.
 */
package com.umeng.socialize.sso;

import android.content.Intent;

public abstract class UMSsoHandler
{
	public abstract void authorizeCallBack(int requestCode, int resultCode, Intent data);
}
