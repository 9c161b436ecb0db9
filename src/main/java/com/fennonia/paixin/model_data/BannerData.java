package com.fennonia.paixin.model_data;

/**
 * 轮播数据
 *
 */
public class BannerData {
	//id
	public String idx;
	//页面抬头 
	public String title;
	//详情
	public String content;
	//图片
	public String image;
	public String url;
	public String dateline;
}
