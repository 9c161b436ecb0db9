package com.fennonia.paixin.model_data;

import java.util.List;

/**
 * 社区数据接口
 *
 */
public class CommunityPostCommentDataModel {
	/*
	 * rid : 1 pid : 1 uid : 1 toid : 0 reply : 0 idx : 1 rid : 1 pid : 1 uid :
	 * 1 dateline : 1402301983 content : xcvb emotion : floor : 0
	 */

	public String rid;
	public String pid;
	public String uid;
	public String toid;
	public String reply;// 这个是返回数据里的一个字段
	public String idx;
	public String dateline;
	public String content;
	public String emotion;
	public String floor;
	public int tofloor;
	
	public UserDataModel _user;
	public UserDataModel _touser;
	
	public String touid;

	public List<Attachment> _attach;

}
