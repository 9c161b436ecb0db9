package com.fennonia.paixin.model_data;

import java.util.List;

/**
 * 
 * GET /index/more?id=1
 * 
 * 更多图片接口
 * 
 * 这个接口的评论是 图片评论 不是 GROUP 评论 要返回 photoid 区分
 * 
 * 
 */
public class PhotoDataInner {

	// 图片对象信息 ，大致上是 和 图片详细信息 一样
	//
	// 区别在于 上面是： uid : 1 puid : 用户id dateline : 注册时间戳
	//
	// pid : 1 --- photoid --- type : photo， upload，normal, flog

	// pdateline : 上传照片的时间戳 pdate:格式时间YYYY-MM-DD HH:II pdate2 :格式时间MM月DD
	// content : 内容 limit 100

	// path : 路径 list 数组
	// [
	//
	// source : createthumb图片地址 sumb : sumb图片地址 thumb : 缩略图地址 li : 大图地址
	//
	// ]
	// user 用户信息
	//
	// username : 大库用户username avatar : 用户头像 【 follow : 是否关注该用户】

	// lng : 经度 lat : 纬度 country : 国家 city : 城市 distance : 所离p1距离 liked : 1 // or
	// 0 是否赞过

	// like_num : 3 --- 赞过数目 likers : 赞过用户 【
	//
	// idx : 赞数据id photoid : 图片id uid : 1 dateline : 点赞时间 账号名称 尽量需要
	// username : 大库用户username avatar : 用户头像 follow : 是否关注该用户】

	// touuid populate retname 回复别人 这个 populate 回复名称

	// comment_num : 3 --- 回复数目 comments : 回复用户内容 【
	//
	// idx : 回复id photoid : 图片id uid :用户id 用户名称 dateline : 点赞时间 账号名称 尽量需要
	// username : 大库用户username avatar : 用户头像 【follow : 是否关注该用户】
	// replyto:防跨站加密 这个是相对谁进行的回复 暂时没想好
	// content : 内容 限制 200】

 

	// "gid" 和 "gname" 是 图片关联的 group信息
	 
	public String gid;
	public String name;
	public String logo;
	public String bg;
	public String user_num;
	public String description;
	public String remark;
	public String post_num;
	public String status;
	public String emotion;
	public String gdateline;
	public String gdate;
	public String pid;
	public String uid;// 用户id，上传照片用户
	public String puid; // 原始做照片用户
	public String dateline;
	public String pdateline;
	public String content;
	public String type;
	public String toid;
	
	public String pdate;
	
	public String city;// 城市
	public String country;// 国家
	public String date;// 照片上传时间
	
	public String lng;
	public String lat;

	 
	public int distance;// 此照片和当前位置距离
	public int liked;// 当前用户是否点过赞0 or 1

	public int like_num;// 赞的数目

	public int comment_num;// 评论，回复的数目

	public String label;// 标记

	 

	public List<PhotoPath> path;

	public List<PhotoLiker> likers;

	public List<PhotoComment> comments;

	public UserDataModel user;// 图片发布或者说上传用户
}
