/*
 * Stand-in for com.easemob.chat.FileMessageBody of the Easemob chat SDK 2.x (not served by Maven
 * Central): the attachment of an image or file message. In this in-process chat the attachment is
 * never uploaded, so its remote url is the sender's local path, which the peer in the same
 * process can read; the secret stays empty.
 */
package com.easemob.chat;

import com.easemob.EMCallBack;

import java.io.File;

public abstract class FileMessageBody extends MessageBody
{
	private final String localUrl;

	FileMessageBody(File file)
	{
		localUrl = file.getAbsolutePath();
	}

	public String getLocalUrl()
	{
		return localUrl;
	}

	public String getRemoteUrl()
	{
		return localUrl;
	}

	public String getSecret()
	{
		return "";
	}

	/**
	 * The SDK reports the fetching of a received attachment here. In this in-process chat a
	 * received attachment is complete on arrival, so there is nothing to report.
	 */
	public void setDownloadCallback(EMCallBack callback)
	{
	}
}
