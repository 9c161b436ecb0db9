package com.fennonia.paixin.model_data;

/**
 * A photo comment of the older flat form that ToEntityUtils.getCommentDatas fills; PhotoComment
 * holds the current form.
 */
public class CommentItemDataModel {
	private String content;
	private String dateline;
	private String username;
	private String avatar;

	public void setConent(String content) {
		this.content = content;
	}

	public void setDateline(String dateline) {
		this.dateline = dateline;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
}
