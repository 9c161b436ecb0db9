package com.fennonia.paixin;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Stand-in for the device's media store (the provider behind MediaStore.Images, which the host
 * lacks): each picture is a row (_id, _data, display name, date added) kept in memory, its image
 * in the file _data names. Queries answer the asked columns in the asked order (a column, "desc"
 * for newest first), inserts without a file get one under Pictures, and the rows' files open for
 * reading and writing, as MediaStore.Images.Media.insertImage and getBitmap use them.
 */
public class DeviceMediaStore extends ContentProvider {

	private final List<ContentValues> rows = new ArrayList<ContentValues>();

	/**
	 * Puts the media store on the device of the running test.
	 */
	public static DeviceMediaStore install() {
		return Robolectric.setupContentProvider(DeviceMediaStore.class, MediaStore.AUTHORITY);
	}

	/**
	 * A picture taken or saved earlier: written under Pictures as a JPEG, then listed; answers its
	 * uri.
	 */
	public Uri addPicture(String name, int width, int height, int color) throws IOException {
		File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), name);
		file.getParentFile().mkdirs();
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		FileOutputStream out = new FileOutputStream(file);
		try {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		} finally {
			out.close();
		}
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
		values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
		return insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public String getType(Uri uri) {
		return "image/jpeg";
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		ContentValues row = new ContentValues(values);
		long id = rows.isEmpty() ? 1 : rows.get(rows.size() - 1).getAsLong(MediaStore.Images.Media._ID) + 1;
		row.put(MediaStore.Images.Media._ID, id);
		if (!row.containsKey(MediaStore.Images.Media.DATA)) {
			File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
			folder.mkdirs();
			row.put(MediaStore.Images.Media.DATA, new File(folder, "image" + id + ".jpg").getAbsolutePath());
		}
		if (!row.containsKey(MediaStore.Images.Media.DATE_ADDED)) {
			row.put(MediaStore.Images.Media.DATE_ADDED, id);
		}
		rows.add(row);
		return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		List<ContentValues> found = rowsOf(uri);
		if (sortOrder != null) {
			final String[] order = sortOrder.trim().split("\\s+");
			final int sign = order.length > 1 && order[1].equalsIgnoreCase("desc") ? -1 : 1;
			Collections.sort(found, new Comparator<ContentValues>() {
				@Override
				public int compare(ContentValues one, ContentValues other) {
					return sign * Long.compare(one.getAsLong(order[0]), other.getAsLong(order[0]));
				}
			});
		}
		String[] columns = projection != null ? projection : new String[] { MediaStore.Images.Media._ID,
				MediaStore.Images.Media.DATA, MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.DATE_ADDED };
		MatrixCursor cursor = new MatrixCursor(columns);
		for (ContentValues row : found) {
			Object[] values = new Object[columns.length];
			for (int i = 0; i < columns.length; i++) {
				values[i] = row.get(columns[i]);
			}
			cursor.addRow(values);
		}
		return cursor;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		List<ContentValues> found = rowsOf(uri);
		for (ContentValues row : found) {
			row.putAll(values);
		}
		return found.size();
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		List<ContentValues> found = rowsOf(uri);
		rows.removeAll(found);
		return found.size();
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		List<ContentValues> found = rowsOf(uri);
		if (!namesOne(uri) || found.isEmpty()) {
			throw new FileNotFoundException("no picture " + uri);
		}
		File file = new File(found.get(0).getAsString(MediaStore.Images.Media.DATA));
		return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
	}

	/**
	 * The row a picture's uri names, or every row for the table's uri.
	 */
	private List<ContentValues> rowsOf(Uri uri) {
		List<ContentValues> found = new ArrayList<ContentValues>();
		for (ContentValues row : rows) {
			if (!namesOne(uri) || row.getAsString(MediaStore.Images.Media._ID).equals(uri.getLastPathSegment())) {
				found.add(row);
			}
		}
		return found;
	}

	private static boolean namesOne(Uri uri) {
		return uri.getLastPathSegment() != null && uri.getLastPathSegment().matches("\\d+");
	}
}
