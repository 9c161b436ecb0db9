package com.fennonia.paixin;

import android.app.DownloadManager;
import android.os.Environment;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;

/**
 * Host set-up for downloads: on Android 10 and later a download may only go to a standard public
 * folder; StickerDetail downloads its packs into its own ".paixin" folder, as the phones it was
 * made for allow. Here any public folder is taken (made when missing), as there. A request is
 * pending once queued, as the phone's download service reports it (Robolectric's has no status).
 */
@Implements(DownloadManager.Request.class)
public class ShadowDownloadRequest extends ShadowDownloadManager.ShadowRequest {

	@RealObject
	private DownloadManager.Request request;

	public ShadowDownloadRequest() {
		setStatus(DownloadManager.STATUS_PENDING);
	}

	@Implementation
	@Override
	protected DownloadManager.Request setDestinationInExternalPublicDir(String dirType, String subPath) {
		File folder = Environment.getExternalStoragePublicDirectory(dirType);
		folder.mkdirs();
		setDestinationFromBase(folder, subPath);
		return request;
	}
}
