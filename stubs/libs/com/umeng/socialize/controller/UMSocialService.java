/*
 * Stand-in for com.umeng.socialize.controller.UMSocialService of the Umeng social SDK 4.x (not
 * served by Maven Central), a plain stand-in of a share and sign-in service that lets the app run:
 * no platform is contacted. doOauthVerify "signs in" at once, answering a Bundle with the
 * platform's uid ("uid"), made once and kept (see OauthHelper); deleteOauth forgets it;
 * getPlatformInfo answers the stored info (status 200, "uid"), or -101 when not signed in;
 * postShare answers 200 (it only logs the text and image set before). Listeners are called on the
 * caller's thread before the call returns.
 */
package com.umeng.socialize.controller;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners.SnsPostListener;
import com.umeng.socialize.controller.listener.SocializeListeners.SocializeClientListener;
import com.umeng.socialize.controller.listener.SocializeListeners.UMAuthListener;
import com.umeng.socialize.controller.listener.SocializeListeners.UMDataListener;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.utils.OauthHelper;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class UMSocialService
{
	private static final int STATUS_OK = 200;
	private static final int STATUS_NOT_AUTHORIZED = -101;

	private final SocializeConfig config = new SocializeConfig();
	private final SocializeEntity entity = new SocializeEntity();
	private String shareContent;
	private UMImage shareMedia;

	UMSocialService()
	{
	}

	public SocializeConfig getConfig()
	{
		return config;
	}

	public void setShareContent(String content)
	{
		shareContent = content;
	}

	/** The image shared with the text; null shares the text alone. */
	public void setShareMedia(UMImage media)
	{
		shareMedia = media;
	}

	public void doOauthVerify(Context context, SHARE_MEDIA platform, UMAuthListener listener)
	{
		listener.onStart(platform);
		String uid = OauthHelper.getUid(context, platform);
		if (uid == null)
		{
			uid = platform.name().toLowerCase() + "_" + UUID.randomUUID().toString().replace("-", "");
			OauthHelper.setUid(context, platform, uid);
		}
		Bundle value = new Bundle();
		value.putString("uid", uid);
		listener.onComplete(value, platform);
	}

	public void deleteOauth(Context context, SHARE_MEDIA platform, SocializeClientListener listener)
	{
		listener.onStart();
		OauthHelper.setUid(context, platform, null);
		listener.onComplete(STATUS_OK, entity);
	}

	public void getPlatformInfo(Context context, SHARE_MEDIA platform, UMDataListener listener)
	{
		listener.onStart();
		String uid = OauthHelper.getUid(context, platform);
		if (uid == null)
		{
			listener.onComplete(STATUS_NOT_AUTHORIZED, null);
			return;
		}
		Map<String, Object> info = new HashMap<String, Object>();
		info.put("uid", uid);
		listener.onComplete(STATUS_OK, info);
	}

	/** Shares the text and image last set; they are only logged. */
	public void postShare(Context context, SHARE_MEDIA platform, SnsPostListener listener)
	{
		listener.onStart();
		Log.d("UMSocialService", "share to " + platform + ": " + shareContent
				+ (shareMedia == null ? "" : " [" + shareMedia.getImageUrl() + "]"));
		listener.onComplete(platform, STATUS_OK, entity);
	}
}
