/*
 * Stand-in for com.easemob.chat.EMConversation of the Easemob chat SDK 2.x (not served by Maven
 * Central), written from the app's calls: one user's messages with one peer, oldest first, kept in
 * memory (the whole history is loaded, so the "DB" and the list are the same).
 */
package com.easemob.chat;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class EMConversation
{
	private final String userName;
	private final List<EMMessage> messages = new ArrayList<EMMessage>();
	private final Set<String> unread = new HashSet<String>();

	EMConversation(String userName)
	{
		this.userName = userName;
	}

	/** Appends the message, or replaces the one with the same id where it stands. */
	public synchronized void addMessage(EMMessage message)
	{
		int index = indexOf(message.getMsgId());
		if (index >= 0)
		{
			messages.set(index, message);
		}
		else
		{
			messages.add(message);
		}
	}

	synchronized void addReceivedMessage(EMMessage message)
	{
		addMessage(message);
		unread.add(message.getMsgId());
	}

	/** Puts the message in place of the stored one with its id; false when there is none. */
	synchronized boolean replaceMessage(EMMessage message)
	{
		int index = indexOf(message.getMsgId());
		if (index < 0)
		{
			return false;
		}
		messages.set(index, message);
		return true;
	}

	public synchronized List<EMMessage> getAllMessages()
	{
		return new ArrayList<EMMessage>(messages);
	}

	/** The newest message, or null when there is none. */
	public synchronized EMMessage getLastMessage()
	{
		return messages.isEmpty() ? null : messages.get(messages.size() - 1);
	}

	/** The message at this position, which reading it marks read. */
	public synchronized EMMessage getMessage(int position)
	{
		unread.remove(messages.get(position).getMsgId());
		return messages.get(position);
	}

	/** The message with this id, or null. */
	public synchronized EMMessage getMessage(String msgId)
	{
		int index = indexOf(msgId);
		return index >= 0 ? messages.get(index) : null;
	}

	public synchronized int getMsgCount()
	{
		return messages.size();
	}

	public String getUserName()
	{
		return userName;
	}

	/** Up to size messages just older than startMsgId, oldest first. */
	public synchronized List<EMMessage> loadMoreMsgFromDB(String startMsgId, int size)
	{
		int end = indexOf(startMsgId);
		if (end < 0)
		{
			return new ArrayList<EMMessage>();
		}
		return new ArrayList<EMMessage>(messages.subList(Math.max(0, end - size), end));
	}

	public synchronized void removeMessage(String msgId)
	{
		int index = indexOf(msgId);
		if (index >= 0)
		{
			messages.remove(index);
		}
	}

	/** Received messages not yet read (getMessage(int)) nor marked read (resetUnsetMsgCount). */
	public synchronized int getUnreadMsgCount()
	{
		return unread.size();
	}

	public synchronized void resetUnsetMsgCount()
	{
		unread.clear();
	}

	synchronized void clear()
	{
		messages.clear();
		unread.clear();
	}

	private int indexOf(String msgId)
	{
		for (int i = 0; i < messages.size(); i++)
		{
			if (messages.get(i).getMsgId().equals(msgId))
			{
				return i;
			}
		}
		return -1;
	}
}
