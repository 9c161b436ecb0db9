/*
 * One user in a photo's likers list; addUrlPrefix prefixes a relative avatar with the image host
 * and leaves null or "http"-prefixed values alone.
 */
package com.fennonia.paixin.model_data;

public class PhotoLiker {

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
