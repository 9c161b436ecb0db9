/*
 * Bundles a chat-library EMConversation with the avatar and nickname shown for it; the getters and
 * setters store and return values without checking or converting them.
 */
package com.fennonia.paixin.model_data;

import com.easemob.chat.EMConversation;

public class ChatContactModel {
	private EMConversation conversation;
	private String avatar;
	private String nick;
	
	public String getAvatar() {
		return avatar;
	}
	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
	public EMConversation getConversation() {
		return conversation;
	}
	public void setConversation(EMConversation conversation) {
		this.conversation = conversation;
	}
	public void setNick(String nick) {
		this.nick = nick;
	}
	public String getNick() {
		return nick;
	}
	
	
}
