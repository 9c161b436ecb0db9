/*
 * Stand-in for com.umeng.update.UmengUpdateAgent of the Umeng update SDK (a discontinued manual
 * download, not on Maven Central): a check compares the installed version with the newest one
 * UpdateService (the update server's stand-in, beside this file) has published, and offers that
 * one for download through Android's DownloadManager, or tells the user the app is up to date.
 */
package com.umeng.update;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.Toast;

public class UmengUpdateAgent
{
	public static void forceUpdate(final Context context)
	{
		PackageInfo installed;
		try
		{
			installed = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		}
		catch (PackageManager.NameNotFoundException e)
		{
			throw new IllegalStateException(e);
		}
		final String name;
		final String downloadUrl;
		synchronized (UpdateService.class)
		{
			if (UpdateService.versionCode <= installed.versionCode)
			{
				Toast.makeText(context, "已是最新版本", Toast.LENGTH_SHORT).show();
				return;
			}
			name = UpdateService.versionName;
			downloadUrl = UpdateService.downloadUrl;
		}
		new AlertDialog.Builder(context).setTitle("发现新版本")
				.setMessage("最新版本: " + name + "\n当前版本: " + installed.versionName)
				.setPositiveButton("下载", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						DownloadManager.Request request = new DownloadManager.Request(Uri.parse(downloadUrl));
						request.setMimeType("application/vnd.android.package-archive");
						((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
					}
				})
				.setNegativeButton("取消", null)
				.show();
	}
}
