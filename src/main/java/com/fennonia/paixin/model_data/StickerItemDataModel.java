/*
 * Describes one sticker pack; addUrlPrefix makes only logo, cover and banner absolute, and leaves
 * path, previewList and stickerAuthor untouched.
 */
package com.fennonia.paixin.model_data;

import java.util.List;

/**
 * 表情包数据接口
 */

public class StickerItemDataModel {
	
	/*
	 * idx : 1 title : ?? desc : ???????? cover : sticker-collection-enterprise.jpg
	 * label : path : path dateline : 1404386257
	 */
	
	public String idx;
	public String title;
	public String dateline;
	public String path;
	public String label;
	public String uid;
	
	public String logo;
	public String cover;
	public String banner;
	
	public String intro;// 介绍
	
	public String introduce;//下载项中的介绍
	
	public List<String> previewList;// 预览
	
	public int isdownload;// 是否已下载 已下载  显示 取消
	
	public StickerAuthor stickerAuthor;
	
	/**
	 * 将相对地址转换为绝对地址
	 */
	public void addUrlPrefix() {
		logo=withPrefix(logo);
		cover=withPrefix(cover);
		banner=withPrefix(banner);
	}
	
	private static String withPrefix(String url) {
		// Null, empty and already absolute values come back as given; otherwise the host is
		// prepended, so "cover.jpg" becomes the host URL followed by "cover.jpg".
		if (url == null || url.length() == 0 || url.startsWith("http://") || url.startsWith("https://")) {
			return url;
		}
		return "http://img.photoshare.example/"+url;
	}
}
