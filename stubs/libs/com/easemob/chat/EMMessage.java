/*
 * Stand-in for com.easemob.chat.EMMessage of the Easemob chat SDK 2.x (not served by Maven
 * Central), written from the app's calls: one chat message with its body, its string attributes,
 * its direction and send status. Sender, time and id are set when it is created.
 */
package com.easemob.chat;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class EMMessage
{
	public enum Type
	{
		TXT, IMAGE, FILE, LOCATION
	}

	public enum Status
	{
		CREATE, INPROGRESS, SUCCESS, FAIL
	}

	public enum Direct
	{
		SEND, RECEIVE
	}

	public enum ChatType
	{
		Chat, GroupChat
	}

	public Direct direct;
	public Status status;
	public boolean isAcked;
	public boolean isDelivered;
	public int progress;

	private final Type type;
	private ChatType chatType = ChatType.Chat;
	private String msgId;
	private long msgTime;
	private String from;
	private String to;
	private MessageBody body;
	private final Map<String, String> attributes = new HashMap<String, String>();
	/** For a received copy, the id of the sender's message it was made from. */
	String sourceMsgId;

	EMMessage(Type type)
	{
		this.type = type;
	}

	/** A new outgoing message from the logged-in user, not sent yet. */
	public static EMMessage createSendMessage(Type type)
	{
		EMMessage message = new EMMessage(type);
		message.direct = Direct.SEND;
		message.status = Status.CREATE;
		message.msgId = newMsgId();
		message.msgTime = System.currentTimeMillis();
		message.from = EMChatManager.getInstance().getCurrentUser();
		return message;
	}

	static String newMsgId()
	{
		return UUID.randomUUID().toString();
	}

	/**
	 * The copy the peer receives: same time, body and attributes, unread; its id and sender are
	 * given on delivery (setReceived).
	 */
	EMMessage receivedCopy()
	{
		EMMessage copy = new EMMessage(type);
		copy.direct = Direct.RECEIVE;
		copy.status = Status.SUCCESS;
		copy.chatType = chatType;
		copy.sourceMsgId = msgId;
		copy.msgTime = msgTime;
		copy.to = to;
		copy.body = body;
		copy.attributes.putAll(attributes);
		return copy;
	}

	/** Gives a received copy its own id and the sender it came from. */
	void setReceived(String id, String sender)
	{
		msgId = id;
		from = sender;
	}

	void setFrom(String from)
	{
		this.from = from;
	}

	public void addBody(MessageBody body)
	{
		this.body = body;
	}

	public MessageBody getBody()
	{
		return body;
	}

	public ChatType getChatType()
	{
		return chatType;
	}

	public String getFrom()
	{
		return from;
	}

	public String getTo()
	{
		return to;
	}

	public String getMsgId()
	{
		return msgId;
	}

	public long getMsgTime()
	{
		return msgTime;
	}

	public Type getType()
	{
		return type;
	}

	public String getStringAttribute(String name, String defaultValue)
	{
		String value = attributes.get(name);
		return value != null ? value : defaultValue;
	}

	public void setAttribute(String name, String value)
	{
		attributes.put(name, value);
	}

	/** Sets the user the message goes to. */
	public void setReceipt(String to)
	{
		this.to = to;
	}

	/** The user on the other side of the conversation this message belongs to. */
	String getPeer()
	{
		return direct == Direct.RECEIVE ? from : to;
	}
}
