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
	private final String remoteUrl;
	private final String secret = "";
	EMCallBack downloadCallback;

	FileMessageBody(File file)
	{
		localUrl = file.getAbsolutePath();
		remoteUrl = localUrl;
	}

	public String getLocalUrl()
	{
		return localUrl;
	}

	public String getRemoteUrl()
	{
		return remoteUrl;
	}

	public String getSecret()
	{
		return secret;
	}

	/**
	 * The SDK reports the fetching of a received attachment here. In this in-process chat a
	 * received attachment is complete on arrival, so the callback is only kept.
	 */
	public void setDownloadCallback(EMCallBack callback)
	{
		downloadCallback = callback;
	}
}
