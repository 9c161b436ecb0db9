package com.fennonia.paixin.Activity;

import android.app.Dialog;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.easemob.chat.EMChatConfig;
import com.easemob.chat.EMChatManager;
import com.easemob.cloud.CloudOperationCallback;
import com.easemob.cloud.HttpFileManager;
import com.fennonia.paixin.Util.ImageUtils;
import com.fennonia.paixin.ViewElems.ProgressDialog;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * One picture full screen: ImageBrowser with a single page. The extras say where the picture is:
 * "uri", a local file; "remotepath", a URL; or "remotepath" with "secret", a chat attachment, which
 * is first fetched from the chat server into the chat's image folder and then shown from there.
 */
public class ShowBigImage extends ImageBrowser {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Uri uri = getIntent().getParcelableExtra("uri");
		String remotepath = getIntent().getStringExtra("remotepath");
		String secret = getIntent().getStringExtra("secret");
		String url = remotepath;
		File toFetch = null;
		if (uri != null) {
			url = uri.toString();
		} else if (secret != null) {
			File local = new File(ImageUtils.getImagePath(remotepath));
			url = Uri.fromFile(local).toString();
			if (!local.exists()) {
				toFetch = local;
			}
		}
		getIntent().putExtra("urls", new String[] { url });
		super.onCreate(savedInstanceState);
		if (toFetch != null) {
			download(remotepath, toFetch.getPath(), secret);
		}
	}

	/**
	 * Fetches the attachment off the main thread, then shows the screen again from the local file.
	 */
	private void download(final String remotepath, final String localPath, String secret) {
		final Dialog dialog = ProgressDialog.createLoadingDialog(this, "下载图片中...");
		dialog.show();
		final Map<String, String> headers = new HashMap<String, String>();
		headers.put("Authorization", "Bearer " + EMChatManager.getInstance().getAccessToken());
		if (!TextUtils.isEmpty(secret)) {
			headers.put("share-secret", secret);
		}
		headers.put("Accept", "application/octet-stream");
		new Thread(new Runnable() {
			@Override
			public void run() {
				new HttpFileManager(ShowBigImage.this, EMChatConfig.getInstance().getStorageUrl()).downloadFile(
						remotepath, localPath, EMChatConfig.getInstance().APPKEY, headers, new CloudOperationCallback() {
							@Override
							public void onSuccess(String result) {
								done(dialog, true);
							}

							@Override
							public void onProgress(int progress) {
							}

							@Override
							public void onError(String msg) {
								done(dialog, false);
							}
						});
			}
		}).start();
	}

	private void done(final Dialog dialog, final boolean fetched) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				dialog.dismiss();
				if (isFinishing()) {
					return;
				}
				if (fetched) {
					recreate();
				} else {
					Toast.makeText(ShowBigImage.this, "图片下载失败", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
}
