/*
 * Stand-in for com.easemob.chat.EMChatManager of the Easemob chat SDK 2.x (not served by Maven
 * Central), written from the app's calls: a small chat working inside this process. Sign-in is a
 * plain stand-in (any user and password is accepted and becomes the current user). Each user has
 * their own conversations in memory, so a user who logs in later sees what others sent them.
 * Sending stores the message in the sender's conversation with the peer and delivers an unread
 * copy into the peer's conversation with the sender. The broadcasts carry the extras "msgid" and
 * "from" and are sent as ordered broadcasts to the current user only: a new message when the
 * peer is logged in here (chatting with oneself), a delivery ack when the sender is, and a read
 * ack when the sender of a message the current user reads is the current user.
 * The chat server keeps the device each user is signed in on: another EMChatManager (another
 * device) signing in as the same user, or removeAccount, ends that device's session and tells its
 * connection listeners why, on the main thread.
 */
package com.easemob.chat;

import android.app.ActivityThread;
import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.easemob.EMCallBack;
import com.easemob.EMConnectionListener;
import com.easemob.EMError;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMChatManager
{
	/** The error code passed to EMCallBack.onError when a message cannot be sent. */
	private static final int ERROR_SEND = -1;

	private static EMChatManager instance;

	/** The chat server's record of the device each user is signed in on. */
	private static final Map<String, EMChatManager> signedIn = new HashMap<String, EMChatManager>();

	private final Map<String, Hashtable<String, EMConversation>> conversationsByUser =
			new HashMap<String, Hashtable<String, EMConversation>>();
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private String currentUser;
	private String accessToken;
	private final List<EMConnectionListener> connectionListeners =
			new CopyOnWriteArrayList<EMConnectionListener>();

	public static synchronized EMChatManager getInstance()
	{
		if (instance == null)
		{
			instance = new EMChatManager();
		}
		return instance;
	}

	synchronized String getCurrentUser()
	{
		return currentUser;
	}

	/**
	 * Accepts any user and password and calls back at once; a session of this user on another
	 * device ends with CONNECTION_CONFLICT.
	 */
	public void login(String username, String password, EMCallBack callback)
	{
		EMChatManager elsewhere;
		synchronized (EMChatManager.class)
		{
			elsewhere = signedIn.put(username, this);
		}
		if (elsewhere != null && elsewhere != this)
		{
			elsewhere.disconnect(username, EMError.CONNECTION_CONFLICT);
		}
		synchronized (this)
		{
			currentUser = username;
			accessToken = UUID.randomUUID().toString();
		}
		callback.onSuccess();
	}

	public void logout(EMCallBack callback)
	{
		synchronized (EMChatManager.class)
		{
			signedIn.remove(getCurrentUser(), this);
		}
		synchronized (this)
		{
			currentUser = null;
			accessToken = null;
		}
		callback.onSuccess();
	}

	/** The server side removes the account: the device signed in as it is told USER_REMOVED. */
	public static void removeAccount(String username)
	{
		EMChatManager device;
		synchronized (EMChatManager.class)
		{
			device = signedIn.remove(username);
		}
		if (device != null)
		{
			device.disconnect(username, EMError.USER_REMOVED);
		}
	}

	/** Ends this device's session of username, if it still has it, and tells the listeners. */
	private void disconnect(String username, final int error)
	{
		synchronized (this)
		{
			if (!username.equals(currentUser))
			{
				return;
			}
			currentUser = null;
			accessToken = null;
		}
		mainHandler.post(new Runnable()
		{
			@Override
			public void run()
			{
				for (EMConnectionListener listener : connectionListeners)
				{
					listener.onDisconnected(error);
				}
			}
		});
	}

	public void addConnectionListener(EMConnectionListener listener)
	{
		connectionListeners.add(listener);
	}

	public void removeConnectionListener(EMConnectionListener listener)
	{
		connectionListeners.remove(listener);
	}

	/** A token of the current sign-in, null when nobody is logged in. */
	public synchronized String getAccessToken()
	{
		return accessToken;
	}

	/** The current user's conversations by peer user name (the live table). */
	public synchronized Hashtable<String, EMConversation> getAllConversations()
	{
		return conversationsOf(currentUser);
	}

	/** The current user's conversation with username, made empty if there is none yet. */
	public synchronized EMConversation getConversation(String username)
	{
		return conversationOf(currentUser, username);
	}

	/** The current user's message with this id, or null. */
	public synchronized EMMessage getMessage(String msgId)
	{
		for (EMConversation conversation : conversationsOf(currentUser).values())
		{
			EMMessage message = conversation.getMessage(msgId);
			if (message != null)
			{
				return message;
			}
		}
		return null;
	}

	/**
	 * Sends on the main thread's next turn: the message is stored in its sender's conversation
	 * with the peer and marked SUCCESS, the callback gets onSuccess, then the peer gets its copy,
	 * taken as the message stands when it is sent. The sender is the message's, or else the user
	 * logged in now; a message without a sender (nobody logged in) or a receipt fails with onError.
	 */
	public void sendMessage(final EMMessage message, final EMCallBack callback)
	{
		message.status = EMMessage.Status.INPROGRESS;
		final EMMessage copy = message.receivedCopy();
		mainHandler.post(new Runnable()
		{
			@Override
			public void run()
			{
				if (message.getFrom() == null)
				{
					message.setFrom(getCurrentUser());
				}
				String sender = message.getFrom();
				String receiver = message.getTo();
				if (sender == null || receiver == null)
				{
					message.status = EMMessage.Status.FAIL;
					callback.onError(ERROR_SEND, sender == null ? "not logged in" : "no receipt set");
					return;
				}
				synchronized (EMChatManager.this)
				{
					conversationOf(sender, receiver).addMessage(message);
				}
				message.progress = 100;
				message.status = EMMessage.Status.SUCCESS;
				callback.onSuccess();
				deliver(message, copy, sender, receiver);
			}
		});
	}

	private void deliver(EMMessage message, EMMessage copy, String sender, String receiver)
	{
		// A message to oneself lands in the same conversation, so its copy gets its own id.
		String copyId = sender.equals(receiver) ? EMMessage.newMsgId() : message.getMsgId();
		copy.setReceived(copyId, sender);
		String user;
		synchronized (this)
		{
			conversationOf(receiver, sender).addReceivedMessage(copy);
			message.isDelivered = true;
			user = currentUser;
		}
		if (receiver.equals(user))
		{
			broadcast(getNewMessageBroadcastAction(), copyId, sender);
		}
		if (sender.equals(user))
		{
			broadcast(getDeliveryAckMessageBroadcastAction(), message.getMsgId(), receiver);
		}
	}

	/** The current user has read message msgId from user from: the sender's copy is acked. */
	public void ackMessageRead(String from, String msgId)
	{
		String sourceId;
		String user;
		synchronized (this)
		{
			user = currentUser;
			EMConversation mine = findConversation(user, from);
			EMMessage received = mine != null ? mine.getMessage(msgId) : null;
			sourceId = received != null && received.sourceMsgId != null ? received.sourceMsgId : msgId;
			EMConversation theirs = findConversation(from, user);
			EMMessage sent = theirs != null ? theirs.getMessage(sourceId) : null;
			if (sent == null || sent.direct != EMMessage.Direct.SEND || sent.isAcked)
			{
				return;
			}
			sent.isAcked = true;
		}
		if (from.equals(user))
		{
			broadcast(getAckMessageBroadcastAction(), sourceId, user);
		}
	}

	/**
	 * Stores the message in the current user's conversation with its peer, in place of the one
	 * with the same id or as a new one. The in-memory conversations are the store here, so the
	 * message is stored the same way whatever addToConversation says.
	 */
	public synchronized void importMessage(EMMessage message, boolean addToConversation)
	{
		conversationOf(currentUser, message.getPeer()).addMessage(message);
	}

	/** Stores the message's changes in place of the one with its id, if it is stored. */
	public synchronized void updateMessageBody(EMMessage message)
	{
		EMConversation conversation = findConversation(currentUser, message.getPeer());
		if (conversation != null)
		{
			conversation.replaceMessage(message);
		}
	}

	/** Empties the current user's conversation with username; false if there is none. */
	public synchronized boolean clearConversation(String username)
	{
		EMConversation conversation = findConversation(currentUser, username);
		if (conversation == null)
		{
			return false;
		}
		conversation.clear();
		return true;
	}

	/** Drops the current user's conversation with username; false if there is none. */
	public synchronized boolean deleteConversation(String username)
	{
		return conversationsOf(currentUser).remove(username) != null;
	}

	/** The SDK clears its new-message notifications here; this stand-in shows none. */
	public void activityResumed()
	{
	}

	public String getNewMessageBroadcastAction()
	{
		return "easemob.newmsg." + packageName();
	}

	public String getAckMessageBroadcastAction()
	{
		return "easemob.ackmsg." + packageName();
	}

	public String getDeliveryAckMessageBroadcastAction()
	{
		return "easemob.deliverymsg." + packageName();
	}

	private Hashtable<String, EMConversation> conversationsOf(String user)
	{
		Hashtable<String, EMConversation> conversations = conversationsByUser.get(user);
		if (conversations == null)
		{
			conversations = new Hashtable<String, EMConversation>();
			conversationsByUser.put(user, conversations);
		}
		return conversations;
	}

	private EMConversation conversationOf(String user, String peer)
	{
		Hashtable<String, EMConversation> conversations = conversationsOf(user);
		EMConversation conversation = conversations.get(peer);
		if (conversation == null)
		{
			conversation = new EMConversation(peer);
			conversations.put(peer, conversation);
		}
		return conversation;
	}

	private EMConversation findConversation(String user, String peer)
	{
		Hashtable<String, EMConversation> conversations = conversationsByUser.get(user);
		return conversations != null && peer != null ? conversations.get(peer) : null;
	}

	private void broadcast(String action, String msgId, String from)
	{
		Application application = ActivityThread.currentApplication();
		if (application == null)
		{
			return;
		}
		Intent intent = new Intent(action);
		intent.putExtra("msgid", msgId);
		intent.putExtra("from", from);
		application.sendOrderedBroadcast(intent, null);
	}

	/** The app's package name (the SDK's actions are per app), read from the running app. */
	private static String packageName()
	{
		Application application = ActivityThread.currentApplication();
		return application != null ? application.getPackageName() : "";
	}
}
