package com.fennonia.paixin.Util;

import android.app.Activity;
import android.widget.Toast;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.UMImage;

/**
 * Shares a text with an image and a link to Sina Weibo, WeChat Moments or Qzone through the Umeng
 * share service, and tells the user how it went.
 */
public class UmengShare {
	private Activity activity;
	private UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");

	public UmengShare(Activity activity) {
		this.activity = activity;
	}

	public void shareToSina(String content, String imageUrl, String targetUrl) {
		share(SHARE_MEDIA.SINA, content, imageUrl, targetUrl);
	}

	public void shareToMoments(String content, String imageUrl, String targetUrl) {
		share(SHARE_MEDIA.WEIXIN_CIRCLE, content, imageUrl, targetUrl);
	}

	public void shareToQzone(String content, String imageUrl, String targetUrl) {
		share(SHARE_MEDIA.QZONE, content, imageUrl, targetUrl);
	}

	/**
	 * Shares to each platform chosen (after publishing, with its share toggles).
	 */
	public void start(boolean sina, boolean wechat, boolean qzone, String content, String imageUrl,
			String targetUrl) {
		if (sina) {
			shareToSina(content, imageUrl, targetUrl);
		}
		if (wechat) {
			shareToMoments(content, imageUrl, targetUrl);
		}
		if (qzone) {
			shareToQzone(content, imageUrl, targetUrl);
		}
	}

	/**
	 * The link follows the text; the image is left out when there is none (imageUrl null).
	 */
	private void share(SHARE_MEDIA platform, String content, String imageUrl, String targetUrl) {
		mController.setShareContent(content + " " + targetUrl);
		mController.setShareMedia(imageUrl == null ? null : new UMImage(activity, imageUrl));
		mController.postShare(activity, platform, new SocializeListeners.SnsPostListener() {
			@Override
			public void onStart() {
			}

			@Override
			public void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity) {
				if (eCode == 200) {
					Toast.makeText(activity, "分享成功.", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(activity, "分享失败[" + eCode + "]", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
}
