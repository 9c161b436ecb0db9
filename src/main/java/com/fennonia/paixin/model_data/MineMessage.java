package com.fennonia.paixin.model_data;

/**
 * A comment, reply or like on one of my photos (remind list), filled by
 * JsonUtils.analyzeMineMessageList. know is "0" while unread, "1" once read.
 */
public class MineMessage {
	public String content;
	public String emotion;
	public String know;
	public MineMessagePhoto photo;
	public UserDataModel user;

	public String getContent() {
		return content;
	}

	public String getEmotion() {
		return emotion;
	}

	public String getKnow() {
		return know;
	}

	public void setKnow(String know) {
		this.know = know;
	}

	public MineMessagePhoto getPhoto() {
		return photo;
	}

	public UserDataModel getUser() {
		return user;
	}
}
