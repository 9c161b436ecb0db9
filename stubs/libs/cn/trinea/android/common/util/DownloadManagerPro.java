/*
 * Stand-in for cn.trinea.android.common.util.DownloadManagerPro of trinea-android-common (not
 * served by Maven Central): reads a download's progress and status from Android's DownloadManager.
 */
package cn.trinea.android.common.util;

import android.app.DownloadManager;
import android.database.Cursor;
import android.net.Uri;

public class DownloadManagerPro
{
	/** The downloads' content, which changes as a download makes progress. */
	public static final Uri CONTENT_URI = Uri.parse("content://downloads/my_downloads");

	private final DownloadManager downloadManager;

	public DownloadManagerPro(DownloadManager downloadManager)
	{
		this.downloadManager = downloadManager;
	}

	/**
	 * {bytes downloaded so far, total bytes, DownloadManager.STATUS_*} of download id; {-1, -1, 0}
	 * when there is no such download.
	 */
	public int[] getBytesAndStatus(long downloadId)
	{
		int[] bytesAndStatus = new int[] {-1, -1, 0};
		Cursor cursor = downloadManager.query(new DownloadManager.Query().setFilterById(downloadId));
		if (cursor == null)
		{
			return bytesAndStatus;
		}
		try
		{
			if (cursor.moveToFirst())
			{
				bytesAndStatus[0] = (int) cursor.getLong(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
				bytesAndStatus[1] = (int) cursor.getLong(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
				bytesAndStatus[2] = cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS));
			}
		}
		finally
		{
			cursor.close();
		}
		return bytesAndStatus;
	}

	/** The DownloadManager.STATUS_* of download id, 0 when there is no such download. */
	public int getStatusById(long downloadId)
	{
		return getBytesAndStatus(downloadId)[2];
	}
}
