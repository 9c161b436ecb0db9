/*
 * Flattens the two photo response shapes, PhotoDataOuter and PhotoData, into one object, so
 * display code can read a single type. Each constructor copies only the fields its source has, and
 * the rest keep Java defaults, null or 0. Lists and user objects are assigned by reference, so
 * changes made through either object are seen by both.
 */
package com.fennonia.paixin.model_data;

import java.util.List;

/**
 * 照片数据Wrapper数据类
 *
 */
public class PhotoDataUniversal {
	public String type;
	public String uid;
	public UserDataModel user;
	public String dateline;
	
	//GROUP 专用数据接口数据
	//"gid" 和 "gname" 是 图片关联的 group信息
	 
	public String gid;
	public String name;
	public String description;
	public String logo;
	public String bg;
	public String user_num;
	public String post_num;
	public String status;
	public String gdateline;
	public String gdate;
	
	//图片数据接口数据
	public String pid;
	public String id;
	public String puid; // 原始做照片用户
	public String pdateline;
	public String pdate;
	public String content;
	public String toid;
	public String emotion;
	public String remark;
	
	public String idx;
	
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
	
	/**
	 * Top-level type, uid, user and dateline come from the wrapper, and everything else comes from
	 * the first list element, so data.list must be non-null and non-empty or this throws.
	 */
	public PhotoDataUniversal(PhotoDataOuter data) {
		type = data.type;
		uid = data.uid;
		user = data.user;
		dateline = data.dateline;
		
		PhotoDataInner inner = data.list.get(0);
		pid = inner.pid;
		// id and pid both take the inner pid, while idx stays null on this path.
		id = inner.pid;
		date = inner.date;
		toid = inner.toid;
		remark = inner.remark;
		content = inner.content;
		emotion = inner.emotion;
		path = inner.path;
		pdateline = inner.pdateline;
		pdate = inner.pdate;
		
		label = inner.label;
		country = inner.country;
		city = inner.city;
		puid = inner.puid;
		lng = inner.lng;
		lat = inner.lat;
		distance = inner.distance;
		liked = inner.liked;
		like_num = inner.like_num;
		likers = inner.likers;
		comment_num = inner.comment_num;
		comments = inner.comments;
		
		gid = inner.gid;
		name = inner.name;
		description = inner.description;
		logo = inner.logo;
		bg = inner.bg;
		// post_num is filled from post_num
		user_num = inner.user_num;
		post_num = inner.post_num;
		
		status = inner.status;
		gdateline = inner.gdateline;
		gdate = inner.gdate;
	}
	
	/**
	 * idx, id and pid all receive data.idx; group fields, type, puid, pdate and date stay null on
	 * this path.
	 */
	public PhotoDataUniversal(PhotoData data) {
		idx = data.idx;
		id = data.idx;
		pid = data.idx;

		content = data.content;

		label = data.label;
		country = data.country;
		city = data.city;
		 
		path = data.path;
		 
		dateline = data.dateline;
		uid = data.uid;
		
		lng = data.lng;
		lat = data.lat;
		
		distance = data.distance;
		
		user = data.user;
		liked = data.liked;
		like_num = data.like_num;
		comment_num = data.comment_num;
		 
		likers = data.likers;
		comments = data.comments;
	}
}
