package com.fennonia.paixin.model_data;

/**
 * 赞用户数据
 */

public class PhotoLikedItemDataModel {
	/*
	 * idx : 17 idx : 17 username : 17 avatar : 17 about : 17 name : 22
	 * attentioned : 22 friendship : 1 islike : 1
	 */

	public String idx;
	public String username;
	public String avatar;
	public String about;
	public String name;
	public int attentioned;
	public int friendship;
	public int islike;
	

	/**
	 * 将相对地址转换为绝对地址
	 */
	public void addUrlPrefix() {
		if (avatar != null && !avatar.startsWith("http")) {
			avatar = "http://img.photoshare.example/" + avatar;
		}
	}

}
