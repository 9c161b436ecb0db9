/*
 * Downloads an image by URL in the background and crops it to width×height for a view's
 * background. The bottom cropHeight strip of that crop is stored as the view's tag. Retries work
 * as in the avatar task: a failed decode retries the same URL, and an error switches to the
 * default background URL. tryTime is shared across the recursive calls, and after three failures
 * the bundled default drawable is decoded instead.
 */
package com.fennonia.paixin.Util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.view.View;

import com.fennonia.paixin.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

public class DownloadBackground extends AsyncTask<String, Void, Bitmap> {

	private View view = null;
	private Context context;
	private int width;
	private int height;
	private Bitmap cropBitmap;
	private int cropHeight;
	private int tryTime = 0;

	public DownloadBackground(Context context, View view, int width,
			int height, Bitmap cropBitmap, int cropHeight) {
		super();
		this.view = view;
		this.context = context;
		this.width = width;
		this.height = height;
		this.cropBitmap = cropBitmap;
		this.cropHeight = cropHeight;
	}

	@Override
	protected Bitmap doInBackground(String... params) {
		String url = params[0];
		// Prints each attempted URL, including the retries made with the default background.
		System.out.println(url);
		InputStream inputStream = null;
		Bitmap bitmap = null;
		// Trace: failures raise tryTime to 1, 2 and 3, each followed by a recursive call; the call
		// that sees 3 skips this block and falls to the bundled drawable below.
		if (tryTime < 3) {
			try {

				URL filePath = new URL(url);
				inputStream = filePath.openStream();
				bitmap = BitmapFactory.decodeStream(inputStream);
				if (bitmap == null) {
					tryTime++;
					bitmap = doInBackground(url);
				}
				return bitmap;
			} catch (MalformedURLException e) {
				tryTime++;
				bitmap = doInBackground(GlobalVariables.PersonalPageDefaultBg);
				return bitmap;
			} catch (IOException e) {
				tryTime++;
				bitmap = doInBackground(GlobalVariables.PersonalPageDefaultBg);
				return bitmap;
			} finally {
				if (inputStream != null) {
					try {
						inputStream.close();
					} catch (IOException e) {
					}
				}
			}

		}
		if (tryTime == 3) {
			bitmap = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.personal_page_default_bg);
		}
		return bitmap;
	}

	@Override
	protected void onPostExecute(Bitmap result) {
		// 设置裁剪后图片，并获得裁剪后图片
		Bitmap bgbitmap = ImageUtils.ImageCropToRectangle(result, width, height);
		// The bitmap is cropped first so the background and the bottom strip both come from the
		// same width×height image.
		view.setBackgroundDrawable(new BitmapDrawable(bgbitmap));
		// The tag is how the bottom strip leaves this task. Assigning cropBitmap below only
		// changes this task's field, not the Bitmap the caller passed in.
		view.setTag(ImageUtils.ImageCropBottom(bgbitmap, width, cropHeight));
		cropBitmap = ImageUtils.ImageCropBottom(bgbitmap, width, cropHeight);
	}
}
