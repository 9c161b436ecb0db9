/*
 * Models a user profile: fields marked @DatabaseField are stored by ORMLite with username as the
 * key, and the rest live only in memory. The setters turn string data into lists, and addUrlPrefix
 * makes avatar URLs absolute. The static helpers either return the application's current user or
 * set a relation flag and save the user through UserDao.
 */
package com.fennonia.paixin.model_data;

import android.content.Context;

import com.j256.ormlite.field.DatabaseField;
import com.fennonia.paixin.Application.PXApplication;
import com.fennonia.paixin.DB.dao.UserDao;
import com.fennonia.paixin.Util.Extras;
import com.fennonia.paixin.Util.JsonUtils;
import com.fennonia.paixin.Util.Map2Entity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * 用户数据接口
 */

public class UserDataModel {
	
	/**
	 * Each value equals the name of the matching persisted field, for example TABLE_FIELD_NICK is
	 * "name".
	 */
	public class Table {
		public static final String TABLE_FIELD_NICK = "name";
		public static final String TABLE_FIELD_PAIXIN_ID = "paixinID";
		public static final String TABLE_FIELD_USERNAME = "username";
		public static final String TABLE_FIELD_MY_ATEE = "myAttentionee";
		public static final String TABLE_FIELD_MY_ATED = "myAttentioneed";
		public static final String TABLE_FIELD_MY_FRIEND = "myFriends";
	}
	
	@DatabaseField
	public String about;
	@DatabaseField
	public String avatar;
	/**
	 * Because username is the ORMLite id, two models with the same username are one record.
	 */
	@DatabaseField(id = true)
	public String username;
	@DatabaseField
	public String name;// 用户昵称
	@DatabaseField
	public String paixinID;
	@DatabaseField
	public int myFriends;
	@DatabaseField
	public int myAttentionee;
	@DatabaseField
	public int myAttentioneed;

	public int lord;

	public int attentioned;

	public String uid;

	public int islike;

	public boolean isSeleted;
	
	// 是否是空用户信息
	public boolean isNullUser;
	
	/**
	 * 默认相对小于0
	 */
	public int distance = -1;

	@DatabaseField
	public String birthday;

	@DatabaseField
	public int age;

	@DatabaseField
	public String location;

	@DatabaseField
	public String idx;

	@DatabaseField
	public String gender;

	@DatabaseField
	public String imkey;

	@DatabaseField
	public String email;

	@DatabaseField
	public String last_login;

	@DatabaseField
	public String create_time;

	@DatabaseField
	public String create_date;

	@DatabaseField
	public String profession;

	@DatabaseField
	public String education;

	@DatabaseField
	public String school;

	@DatabaseField
	public String profession_id;

	@DatabaseField
	public String birth_date;

	@DatabaseField
	public String edugrade;

	public String phone;

	@DatabaseField
	public String position;

	@DatabaseField
	public String skill;

	@DatabaseField
	public String constellation;

	public List<String> avatarList;

	public List<String> newPhotoList;

	public String hourgo;

	public String ibg;
	public String lat;
	public String lng;

	public List<CommunityDataModel> _mygroups;
	public List<String> _book;
	public List<String> _movie;

	/**
	 * 将相对地址转换为绝对地址 ， 这里将头像和头像组合成一个字段
	 */
	public String[] avatarArray;

	/**
	 * The avatar is prefixed first; a null avatarList is then seeded with that avatar, even when
	 * it is null. Every entry is prefixed into avatarArray, and avatarList is refilled in place
	 * with the same values. For example, avatar "u/1.jpg" with no list ends with both holding only
	 * the host plus "u/1.jpg". An existing list is used as is, without the avatar added.
	 */
	public void addUrlPrefix() {
		if (avatar != null && !avatar.startsWith("http")) {
			avatar = "http://img.photoshare.example/" + avatar;
		}
		if (avatarList == null) {
			avatarList = new ArrayList<String>();
			avatarList.add(avatar);
		}

		avatarArray = new String[avatarList.size()];
		for (int i = 0; i < avatarList.size(); i++) {
			if (avatarList.get(i) != null && !avatarList.get(i).startsWith("http")) {
				avatarArray[i] = "http://img.photoshare.example/" + avatarList.get(i);
			} else {
				avatarArray[i] = avatarList.get(i);
			}
		}
		avatarList.clear();
		avatarList.addAll(Arrays.asList(avatarArray));
	}

	/**
	 * 解析书籍数据
	 * 
	 * @param bookData
	 */
	public void setBook(String bookData) {
		_book = Extras.MBString2List(bookData);
	}

	public void setMovie(String movieData) {
		_movie = Extras.MBString2List(movieData);
	}

	/**
	 * _mygroups is replaced with a new list even for null or empty input, so old groups are
	 * dropped; each JSON array element becomes a CommunityDataModel with absolute logo and bg.
	 */
	public void setCommunity(String communityData) {
		_mygroups = new ArrayList<CommunityDataModel>();
		if (communityData != null && !communityData.equals("")) {
			List<Map<String, Object>> _communityMaps = JsonUtils.jsonArray2List(communityData);
			for (Map<String, Object> map : _communityMaps) {
				CommunityDataModel communityDataModel = (CommunityDataModel) Map2Entity.map2Entity(
						CommunityDataModel.class.getName(), map);
				communityDataModel.addUrlPrefix();
				_mygroups.add(communityDataModel);
			}
		}
	}

	/**
	 * With no current user, this returns a new empty model that is not stored back, so each such
	 * call gets a separate instance and changes to it are lost.
	 */
	public static UserDataModel getUser() {
		UserDataModel curUserDataModel = PXApplication.getInstance().userData;
		if (curUserDataModel == null) {
			curUserDataModel = new UserDataModel();
		}

		return curUserDataModel;
	}
	
	/**
	 * A non-null user gets its friend flag set to 1 and is saved; null comes back unchanged with
	 * nothing saved. The two helpers below work the same way for the other flags.
	 */
	public static UserDataModel setUserFriends(UserDataModel user, Context mContext) {
		if (user != null) {
			UserDao userDao = new UserDao(mContext);
			user.myFriends = 1;
			userDao.addOrUpdate(user);
		}
		return user;
	}
	
	public static UserDataModel setUserAtee(UserDataModel user, Context mContext) {
		if (user != null) {
			UserDao userDao = new UserDao(mContext);
			user.myAttentionee = 1;
			userDao.addOrUpdate(user);
		}
		return user;
	}
	
	public static UserDataModel setUserAted(UserDataModel user, Context mContext) {
		if (user != null) {
			UserDao userDao = new UserDao(mContext);
			user.myAttentioneed = 1;
			userDao.addOrUpdate(user);
		}
		return user;
	}
}
