package com.fennonia.paixin.model_data;

import java.util.List;

/**
 * 社区数据接口
 */
public class CommunityPostDataModel {

	/*
	 * gid : 1 title : ?73 uid : 1 reply_num : 0 look_num : 0 lock : 0 top : 0
	 * good : 0 content : 589jkjlk remark : 23 emotion : favor : 1 idx : 1
	 * dateline : 1402214498
	 */

	public CommunityDataModel _group;

	public UserDataModel _user;

	public String gid;
	public String title;
	public String uid;
	public String reply_num;
	public String look_num;
	public String lock;
	public String top;
	public String good;
	public String content;
	public String remark;
	public String emotion;
	public int favor;
	public String idx;
	public String dateline;

	public List<Attachment> _attach;

}
