/*
 * Stand-in for com.easemob.chat.MessageBody of the Easemob chat SDK 2.x (not served by Maven
 * Central): the common type of a message's bodies, as EMMessage.addBody and getBody take it.
 */
package com.easemob.chat;

public abstract class MessageBody
{
}
