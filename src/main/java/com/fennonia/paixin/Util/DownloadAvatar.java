/*
 * Downloads an image by URL on a background thread, decodes it, and sets a round-cropped copy on
 * the given ImageView. A failed decode retries the same URL, and a URL or network error retries
 * with the default background URL. tryTime counts the attempts, and after three failures the
 * bundled default background drawable is used.
 */
package com.fennonia.paixin.Util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.fennonia.paixin.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

public class DownloadAvatar extends AsyncTask<String, Void, Bitmap> {

	private ImageView imageView = null;
	private Context context;
	private int width;
	private int height;
	/**
	 * Shared by the recursive doInBackground calls, so the three-attempt limit covers the whole
	 * task and not each call.
	 */
	private int tryTime = 0;

	public DownloadAvatar(Context context, ImageView view, int width, int height) {
		super();
		this.imageView = view;
		this.context = context;
		this.width = width;
		this.height = height;
	}

	@Override
	protected Bitmap doInBackground(String... params) {
		String url = params[0];
		InputStream inputStream = null;
		Bitmap bitmap = null;
		// Each pass ends at the return below, so retries come from the recursive calls, not from
		// looping.
		while (tryTime < 3) {
			try {
				URL filePath = new URL(url);
				inputStream = filePath.openStream();
				bitmap = BitmapFactory.decodeStream(inputStream);
				// Trace: three failed attempts raise tryTime to 1, 2 and 3; the fourth call skips
				// the loop and decodes the bundled drawable.
				if (bitmap == null) {
					tryTime++;
					bitmap = doInBackground(url);
				}
			} catch (MalformedURLException e) {
				tryTime++;
				bitmap = doInBackground(GlobalVariables.PersonalPageDefaultBg);
			} catch (IOException e) {
				tryTime++;
				bitmap = doInBackground(GlobalVariables.PersonalPageDefaultBg);
			} finally {
				if (inputStream != null) {
					try {
						inputStream.close();
					} catch (IOException e) {
						// ignore close failure
					}
				}
			}
			return bitmap;
		}
		if (tryTime == 3) {
			bitmap = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.personal_page_default_bg);
		}
		return bitmap;
	}

	@Override
	protected void onPostExecute(Bitmap result) {
		// 设置圆形头像

		imageView.setImageBitmap(ImageUtils.toRoundBitmap(result));
	}
}
