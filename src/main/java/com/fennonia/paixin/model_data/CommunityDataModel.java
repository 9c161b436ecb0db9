package com.fennonia.paixin.model_data;

import java.util.List;

/**
 * 社区组数据接口
 */

public class CommunityDataModel {

	public String idx;
	public String name;
	public UserDataModel _creater;
	public String uid;
	public String user_num;
	public String post_num;

	public String logo;
	public String bg;
	public String description;

	public String dateline;

	public String status;

	public int lord;

	public List<UserDataModel> _lords;
	
	// for board list to create new post, if not a member, it is the same
	// as visitor
	public int ismember=0;

	/**
	 * 将相对地址转换为绝对地址
	 */
	public void addUrlPrefix() {
		if(bg!=null&&!bg.startsWith("http")){
			bg="http://img.photoshare.example/"+bg;
		}
		if(logo!=null&&!logo.startsWith("http")){
			logo="http://img.photoshare.example/"+logo;
		}
	}

}
