/*
 * Stand-in for com.umeng.socialize.bean.SHARE_MEDIA of the Umeng social SDK 4.x (not served by
 * Maven Central): the share and sign-in platforms the app names.
 */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA
{
	SINA, QQ, RENREN, WEIXIN_CIRCLE, QZONE
}
