/*
 * Holds one feed entry as public fields that callers may read directly or fill through the
 * setters. Gender and age have no setter, so they are written through the fields themselves.
 */
package com.fennonia.paixin.model_data;

import java.util.List;
import java.util.Map;

/**
 * A feed item of the older flat form that ToEntityUtils.getPhotoDatas, getMyLikes and getNearby
 * fill; PhotoData and PhotoDataUniversal hold the current typed form.
 */
public class PhotoItemDataModel {
	public String pid;
	public String avatarUrl;
	public String username;
	public String gender;
	public String age;
	public String dateline;
	public String content;
	/**
	 * Liked is kept as text, not a boolean, so its meaning rests on what the filler puts there.
	 */
	public String liked;
	public String tag;
	public String location;
	/**
	 * The two counts are the only numeric fields and stay 0 until set.
	 */
	public int commentNum;
	public int likerNum;
	public List<String> photoUrls;
	/**
	 * Each related comment or liker is an untyped key-to-value map, so readers must cast its
	 * values.
	 */
	public List<Map<String, Object>> commentsRelated;
	public List<Map<String, Object>> likersRelated;

	public void setPid(String pid) {
		this.pid = pid;
	}

	public void setAvatarUrl(String avatarUrl) {
		this.avatarUrl = avatarUrl;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public void setDateline(String dateline) {
		this.dateline = dateline;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setLiked(String liked) {
		this.liked = liked;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public void setCommentNum(int commentNum) {
		this.commentNum = commentNum;
	}

	public void setLikerNum(int likerNum) {
		this.likerNum = likerNum;
	}

	/**
	 * The list itself is stored, not copied, so later changes by the caller show here.
	 */
	public void setPhotoUrls(List<String> photoUrls) {
		this.photoUrls = photoUrls;
	}

	public void setCommentsRelated(List<Map<String, Object>> commentsRelated) {
		this.commentsRelated = commentsRelated;
	}

	public void setLikersRelated(List<Map<String, Object>> likersRelated) {
		this.likersRelated = likersRelated;
	}
}
