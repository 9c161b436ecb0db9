package com.fennonia.paixin.model_data;

/**
 * One item of a chat "news" message (attribute "news"), filled by JsonUtils.jsonObject2MessageNews.
 */
public class MessageNews {
	public String title;
	public String about;
	public String date;
	public String image;

	public String getTitle() {
		return title;
	}

	public String getAbout() {
		return about;
	}

	public String getDate() {
		return date;
	}

	public String getImage() {
		return image;
	}
}
