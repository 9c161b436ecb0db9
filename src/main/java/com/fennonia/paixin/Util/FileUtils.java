package com.fennonia.paixin.Util;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Files of the app. Relative folders are under the external storage, e.g. ".paixin/temp".
 */
public class FileUtils {
	private static final String PAIXIN_FOLDER = ".paixin";

	/**
	 * Adds to files the paths of the files in path whose names end with extension, in name order;
	 * with isIterative the sub-folders are searched too.
	 */
	public static void GetFilesWithExtension(String path, String extension, boolean isIterative,
			ArrayList<String> files) {
		File[] children = new File(path).listFiles();
		if (children == null) {
			return;
		}
		Arrays.sort(children);
		for (File child : children) {
			if (child.isFile() && child.getName().endsWith(extension)) {
				files.add(child.getAbsolutePath());
			} else if (child.isDirectory() && isIterative) {
				GetFilesWithExtension(child.getAbsolutePath(), extension, true, files);
			}
		}
	}

	/**
	 * Closes a stream that may never have been opened; a failure to close is only printed.
	 */
	public static void closeQuietly(Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public static void createDirectory(String relativePath) {
		Environment.getExternalStoragePublicDirectory(relativePath).mkdirs();
	}

	/**
	 * Deletes the folder and everything in it.
	 */
	public static void deleteDirectory(String relativePath) {
		delete(Environment.getExternalStoragePublicDirectory(relativePath));
	}

	static void delete(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		file.delete();
	}

	/**
	 * The file path of an image Uri: a file Uri's own path, or the path the media store keeps for
	 * a content Uri.
	 */
	public static String getRealPathFromURI(Uri uri, Activity activity) {
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		String path = uri.getPath();
		Cursor cursor = activity.getContentResolver().query(uri,
				new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		if (cursor != null) {
			try {
				if (cursor.moveToFirst()) {
					path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
				}
			} finally {
				cursor.close();
			}
		}
		return path;
	}

	/**
	 * An image path as a full URL, the same way as Extras.getFullWebUrl.
	 */
	public static String regHttp(String url) {
		return Extras.getFullWebUrl(url);
	}

	/**
	 * Keeps the bitmap under .paixin/temp, where the lists look before downloading.
	 */
	public static void saveMyBitmap(String fileName, Bitmap bitmap) {
		save(Environment.getExternalStoragePublicDirectory(GlobalVariables.FILE_PIC_TEMP), fileName, bitmap);
	}

	/**
	 * Saves the bitmap in the .paixin folder and answers its path (null if it could not be saved).
	 */
	public static String saveMyBitmapToPaixinFolder(String fileName, Bitmap bitmap) {
		return save(Environment.getExternalStoragePublicDirectory(PAIXIN_FOLDER), fileName, bitmap);
	}

	/**
	 * Writes the bitmap as PNG for a .png name, otherwise as JPEG; answers the file's path.
	 */
	static String save(File folder, String fileName, Bitmap bitmap) {
		folder.mkdirs();
		File file = new File(folder, fileName);
		Bitmap.CompressFormat format = fileName.toLowerCase().endsWith(".png") ? Bitmap.CompressFormat.PNG
				: Bitmap.CompressFormat.JPEG;
		try {
			FileOutputStream out = new FileOutputStream(file);
			try {
				bitmap.compress(format, 100, out);
			} finally {
				out.close();
			}
			return file.getAbsolutePath();
		} catch (Exception e) {
			LogUtil.i("not saved: " + file + ": " + e);
			return null;
		}
	}
}
