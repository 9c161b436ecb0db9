/*
 * Stand-in for com.easemob.chat.NormalFileMessageBody of the Easemob chat SDK 2.x (not served by
 * Maven Central): the file of a file message (the app sends GIF stickers this way).
 */
package com.easemob.chat;

import java.io.File;

public class NormalFileMessageBody extends FileMessageBody
{
	public NormalFileMessageBody(File file)
	{
		super(file);
	}
}
