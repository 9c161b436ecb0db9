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
		logo="http://img.photoshare.example/"+logo;
		cover="http://img.photoshare.example/"+cover;
		banner="http://img.photoshare.example/"+banner;
	}
}
