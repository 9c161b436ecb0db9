/*
 * Stand-in for com.easemob.cloud.HttpFileManager of the Easemob chat SDK 2.x (not served by Maven
 * Central), written from the app's call: a real download on the caller's thread (the app calls it
 * from its own worker thread). The remote url may be a full url (http, https, file), an absolute
 * local path (the attachments of this in-process chat), or a path relative to the storage url.
 * Each header is sent with an http(s) request; the app key is not needed here.
 */
package com.easemob.cloud;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Map;

public class HttpFileManager
{
	private static final int TIMEOUT_MS = 15000;

	private final String storageUrl;

	/** The context is not needed by this stand-in. */
	public HttpFileManager(Context context, String storageUrl)
	{
		this.storageUrl = storageUrl;
	}

	/** Writes remoteUrl to localPath, reporting progress in percent, then the local path. */
	public void downloadFile(String remoteUrl, String localPath, String appKey,
			Map<String, String> headers, CloudOperationCallback callback)
	{
		File target = new File(localPath);
		File partial = new File(localPath + ".part");
		try
		{
			URLConnection connection = open(remoteUrl);
			connection.setConnectTimeout(TIMEOUT_MS);
			connection.setReadTimeout(TIMEOUT_MS);
			if (connection instanceof HttpURLConnection)
			{
				for (Map.Entry<String, String> header : headers.entrySet())
				{
					connection.setRequestProperty(header.getKey(), header.getValue());
				}
				HttpURLConnection http = (HttpURLConnection) connection;
				int code = http.getResponseCode();
				if (code < 200 || code > 299)
				{
					throw new IOException("HTTP " + code + " " + http.getResponseMessage());
				}
			}
			long total = connection.getContentLengthLong();
			if (target.getParentFile() != null)
			{
				target.getParentFile().mkdirs();
			}
			InputStream in = connection.getInputStream();
			try
			{
				OutputStream out = new FileOutputStream(partial);
				try
				{
					byte[] buffer = new byte[8192];
					long done = 0;
					int lastPercent = -1;
					int count;
					while ((count = in.read(buffer)) != -1)
					{
						out.write(buffer, 0, count);
						done += count;
						if (total > 0)
						{
							int percent = (int) (done * 100 / total);
							if (percent != lastPercent)
							{
								lastPercent = percent;
								callback.onProgress(percent);
							}
						}
					}
				}
				finally
				{
					out.close();
				}
			}
			finally
			{
				in.close();
			}
			if (!partial.renameTo(target))
			{
				throw new IOException("cannot write " + localPath);
			}
		}
		catch (IOException e)
		{
			partial.delete();
			callback.onError(e.getMessage() != null ? e.getMessage() : e.toString());
			return;
		}
		callback.onSuccess(localPath);
	}

	private URLConnection open(String remoteUrl) throws IOException
	{
		if (remoteUrl.contains("://"))
		{
			return new URL(remoteUrl).openConnection();
		}
		if (remoteUrl.startsWith("/"))
		{
			return new File(remoteUrl).toURI().toURL().openConnection();
		}
		return new URL(storageUrl + remoteUrl).openConnection();
	}
}
