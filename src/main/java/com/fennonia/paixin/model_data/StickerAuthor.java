/*
 * Holds a sticker-pack author's profile and can turn a relative avatar path into an absolute image
 * URL.
 */
package com.fennonia.paixin.model_data;

/**
 * 表情包对应作者数据接口
 */

public class StickerAuthor {

	public String username;
	public String about;
	public String avatar;
	public String name;

	/**
	 * 将相对地址转换为绝对地址
	 */
	public void addUrlPrefix() {
		if (avatar != null && !avatar.startsWith("http://") && !avatar.startsWith("https://")) {
			avatar="http://img.photoshare.example/"+ avatar;
		}
	}
}
