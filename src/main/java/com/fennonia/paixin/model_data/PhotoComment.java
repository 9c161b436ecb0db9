/*
 * One entry of the comments lists in PhotoData and PhotoDataInner, with ids and times as strings
 * and the author as a UserDataModel.
 */
package com.fennonia.paixin.model_data;

public class PhotoComment {
	public String idx;
	public String pid;
	public String rootid;
	public String replyto;
	public String uid;
	public String toid;
	public String touid;
	public String puid;
	public String date;
	public String dateline;
	public String content;
	public String emotion;
	
	public UserDataModel user;
}
