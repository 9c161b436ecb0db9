/*
 * Stand-in for com.easemob.chat.ImageMessageBody of the Easemob chat SDK 2.x (not served by Maven
 * Central): the picture of an image message. No thumbnail is made, so the thumbnail url is the
 * picture's own remote url.
 */
package com.easemob.chat;

import java.io.File;

public class ImageMessageBody extends FileMessageBody
{
	public ImageMessageBody(File file)
	{
		super(file);
	}

	public String getThumbnailUrl()
	{
		return getRemoteUrl();
	}
}
