package com.fennonia.paixin.model_data;

import java.util.List;

/**
 * GET /index/photo?id=1
 * 
 * 当前照片 图片详细接口
 * 
 * 
 */
public class PhotoData {

	// id : 1 uid : 2 dateline : 注册时间戳 点赞/评论时候需要 否则不需要
	//
	// content : 内容 limit 100
	// label : 标记
	// path : 路径 list 数组
	// [
	//
	// source : createthumb图片地址 sumb : sumb图片地址 thumb : 缩略图地址 li : 大图地址
	//
	// ]
	// user 用户信息
	//
	// username : 大库用户username avatar : 用户头像 follow : 是否关注该用户
	//
	// lng : 经度 lat : 纬度 country : 国家 city : 城市 distance : 所离p1距离 liked : 1 // or
	// 0 是否赞过 s
	//
	// like_num : 3 --- 赞过数目 likers : 赞过用户 【
	//
	// idx : 赞数据id photoid : 图片id uid : 1 dateline : 点赞时间 账号名称 尽量需要
	// username : 大库用户username avatar : 用户头像 follow : 是否关注该用户【
	//
	// comment_num : 1 --- 回复数目 comments : 回复用户内容 【
	//
	// idx : 回复id photoid : 图片id uid :用户id 用户名称 dateline : 点赞时间 账号名称 尽量需要
	// username : 大库用户username avatar : 用户头像 follow : 是否关注该用户【
	// replyto:防跨站加密 这个是相对谁进行的回复 暂时没想好 不用弄 这个先 touids:touid
	// populate touusernames : touuid name 】 content : 内容 限制 200
	// 】

	public String idx;
	public String uid;
	public String dateline;
	public String content;
	public String label;
	public String country;
	public String city;

	public int distance;

	public String lng;
	public String lat;

	public int liked;
	public int like_num;

	public int comment_num;

	public List<PhotoPath> path;

	public List<PhotoLiker> likers;
	public List<PhotoComment> comments;

	public UserDataModel user;
}
