/*
 * Fetches a GIF into a cache folder on external storage, naming the file after the last URL path
 * segment, then shows it on a GifImageButton. A cached file with readable bytes is returned at
 * once, and an empty one is deleted and downloaded again. After a download, the method calls
 * itself so the file is returned through the cache check. On failure it retries with a fixed
 * fallback URL and returns null if that fails as well.
 */
package com.fennonia.paixin.Util;

import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

import pl.droidsonroids.gif.GifImageButton;

public class DownloadGifWithCache extends AsyncTask<String, Void, File> {

	/**
	 * When a failing call is already for this URL, recursion stops and null is returned.
	 */
	private static final String FALLBACK_URL = "http://www.baidu.com/img/bdlogo.gif";

	private GifImageButton gifView = null;

	public DownloadGifWithCache(GifImageButton gifMovieView) {
		super();
		gifView = gifMovieView;
	}

	@Override
	protected File doInBackground(String... params) {
		String url = params[0];
		InputStream inputStream = null;
		FileOutputStream fileOutputStream = null;

		// For a path ending in "x/y/cat.gif" the cache name is "cat.gif", so different URLs with
		// the same last segment share one cache file.
		String bitmapName = url.substring(url.lastIndexOf("/") + 1);
		String dirSrc = Environment.getExternalStoragePublicDirectory(
				".paixin").getAbsolutePath();
		String bitmapSrc = dirSrc + "/" + bitmapName;
		File cacheDir = new File(dirSrc);
		File bitmapFile = new File(bitmapSrc);
		FileInputStream instream = null;
		int size = 0;
		// mkdir creates only the last folder level, so the public storage root has to exist
		// already.
		if (!cacheDir.exists()) {
			cacheDir.mkdir();
		}
		if (bitmapFile.exists()) {
			try {
				instream = new FileInputStream(bitmapFile);
				size = instream.available();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				FileUtils.closeQuietly(instream);
			}

			// 缓存文件为空时删除并重新下载
			if (size == 0) {
				bitmapFile.delete();
			} else {
				return bitmapFile;
			}

		}
		try {
			// Creates an empty placeholder; if the download below fails, the catch blocks delete
			// it.
			bitmapFile.createNewFile();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		try {
			URL filePath = new URL(url);

			inputStream = filePath.openStream();

			File file = new File(bitmapSrc);
			if (file.exists()) {
				file.delete();
			}
			file.createNewFile();
			fileOutputStream = new FileOutputStream(file);

			byte[] bytes = new byte[1024];
			int t;
			while ((t = inputStream.read(bytes)) != -1) {
				fileOutputStream.write(bytes, 0, t);
			}
			fileOutputStream.flush();
			// A zero-length result is treated as a failure, so the fallback path runs instead of
			// keeping an empty cache file.
			if (file.length() == 0) {
				throw new IOException("Empty response body");
			}
			// Re-enters with the same URL, and the size check above now returns the freshly
			// written file.
			return doInBackground(url);
		} catch (MalformedURLException e) {
			bitmapFile.delete();
			if (FALLBACK_URL.equals(url)) {
				return null;
			}
			return doInBackground(FALLBACK_URL);
		} catch (IOException e) {
			bitmapFile.delete();
			if (FALLBACK_URL.equals(url)) {
				return null;
			}
			return doInBackground(FALLBACK_URL);
		} finally {
			FileUtils.closeQuietly(inputStream);
			FileUtils.closeQuietly(fileOutputStream);
		}

	}

	@Override
	protected void onPostExecute(File result) {
		// Null means both the URL and the fallback failed; the button keeps its current image.
		if (result != null) {
			gifView.setImageURI(Uri.fromFile(result));
		}
	}
}
