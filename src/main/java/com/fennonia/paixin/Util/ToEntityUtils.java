/*
 * Turns backend JSON response strings into the app's model objects. Each method parses text with
 * JsonUtils (object to Map, array to List of Maps) and branches on the "ret" code where it reads
 * one. It then either copies named keys into setters by hand or hands a map to Map2Entity, which
 * builds an entity from a class name, and finally calls addUrlPrefix on what it built. Nested JSON
 * values are held as strings inside the maps, so each one is turned back into text with toString
 * and parsed again. The only state outside the arguments is GlobalVariables.MyUsername, which the
 * user-list methods read to drop the current user.
 */
package com.fennonia.paixin.Util;

import android.util.Log;

import com.fennonia.paixin.model_data.AttachImage;
import com.fennonia.paixin.model_data.Attachment;
import com.fennonia.paixin.model_data.CommentItemDataModel;
import com.fennonia.paixin.model_data.CommunityDataModel;
import com.fennonia.paixin.model_data.CommunityPostCommentDataModel;
import com.fennonia.paixin.model_data.CommunityPostDataModel;
import com.fennonia.paixin.model_data.DiscoverItemDataModel;
import com.fennonia.paixin.model_data.PhotoItemDataModel;
import com.fennonia.paixin.model_data.PhotoPath;
import com.fennonia.paixin.model_data.StickerAuthor;
import com.fennonia.paixin.model_data.StickerItemDataModel;
import com.fennonia.paixin.model_data.UserDataModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 用于处理后台返回的数据
 */
public class ToEntityUtils {
	
	/**
	 * Builds photo feed items where each "data" entry holds a "user" object plus a "list" array
	 * whose first element carries the photo details, comments and likers.
	 */
	public static PhotoItemDataModel[] getPhotoDatas(String jsonObjectString) {
		Log.d("dynamic", jsonObjectString);
		Map<String,Object> retMap = JsonUtils.jsonObject2Map(jsonObjectString);
		PhotoItemDataModel[] items = null;
		// Only the exact text -1 selects the zero-length result; any other "ret" value goes on to
		// read "data", so the returned array is never null.
		if (retMap.get("ret").toString().equals("-1")) {
			items = new PhotoItemDataModel[0];
		} else {
			List<Map<String, Object>> list = JsonUtils.jsonArray2List(retMap.get("data").toString());
			int dataSize = list.size();
			items = new PhotoItemDataModel[dataSize];
			
			// Every slot is created before the fill loop, so a throw part-way through the second
			// loop never leaves earlier slots null.
			for (int i=0; i<dataSize; ++i) {
				items[i] = new PhotoItemDataModel();
			}
			
			for (int i=0; i<dataSize; ++i) {
				PhotoItemDataModel curItem = items[i];
				Map<String, Object> curMap = list.get(i);
				
				// 头像、用户名
				curItem.setAvatarUrl(JsonUtils.jsonObject2Map(curMap.get("user").toString()).get("avatar").toString());
				// The "user" value is parsed again for each field, four parses per entry, with the
				// same result each time.
				curItem.setUsername(JsonUtils.jsonObject2Map(curMap.get("user").toString()).get("name").toString());
				
				//性别、年龄
				curItem.gender = JsonUtils.jsonObject2Map(curMap.get("user").toString()).get("gender").toString();
				curItem.age = JsonUtils.jsonObject2Map(curMap.get("user").toString()).get("age").toString();
				
				// 发布时间
				curItem.setDateline(curMap.get("dateline").toString());
				
				// 照片相关
				List<Map<String, Object>> photosMapList = JsonUtils.jsonArray2List(curMap.get("list").toString());
				// Only element 0 of "list" is used; an entry whose list is empty makes get(0)
				// throw instead of being skipped.
				Map<String, Object>  photosMap = photosMapList.get(0);
				
				// 照片ID
				curItem.setPid(photosMap.get("pid").toString());
				
				// 多张大大大图片路径
				List<Map<String, Object>> pathList = JsonUtils.jsonArray2List(photosMap.get("path").toString());
				List<String> photoUrls = new ArrayList<String>();
				for (int j=0; j<pathList.size(); ++j) {
					// The "limb" value of each path entry is appended to the fixed media prefix,
					// keeping array order: three path entries give three URLs in the same order.
					photoUrls.add("http://media.example/" + pathList.get(j).get("limb").toString());
				}
				curItem.setPhotoUrls(photoUrls);
				
				// 文字描述
				curItem.setContent(photosMap.get("content").toString());
				
				// 评论相关
				List<Map<String, Object>> commentListMap = JsonUtils.jsonArray2List(photosMap.get("comments").toString());
				// Comments are cut down to four keys (content, dateline, commenter, avatar);
				// unlike likers below, the commenter avatar is stored without the media prefix.
				List<Map<String, Object>> commentListMapNeed = new ArrayList<Map<String, Object>>();
				for (int j=0; j<commentListMap.size(); ++j) {
					Map<String, Object> curMapTemp = commentListMap.get(j);
					Map<String, Object> curCommentMap = new HashMap<String, Object>();
					//　评论内容
					curCommentMap.put("content", curMapTemp.get("content"));
					// 评论时间
					curCommentMap.put("dateline", curMapTemp.get("dateline"));
					// 评论者
					curCommentMap.put("commenter", JsonUtils.jsonObject2Map(curMapTemp.get("user").toString()).get("name").toString());
					// 评论头像
					curCommentMap.put("avatar", JsonUtils.jsonObject2Map(curMapTemp.get("user").toString()).get("avatar").toString());
					commentListMapNeed.add(curCommentMap);
				}
				curItem.setCommentsRelated(commentListMapNeed);
				
				// 评论数量
				curItem.setCommentNum(Integer.parseInt(photosMap.get("comment_num").toString()));
				
				// 点赞者相关
				List<Map<String, Object>> likersMap = JsonUtils.jsonArray2List(photosMap.get("likers").toString());
				// Each liker becomes a map with a prefixed avatar, "uid" taken from "idx", plus
				// about and name; the avatar uses string concatenation, so an absent avatar
				// becomes the prefix followed by the text null rather than a throw.
				List<Map<String, Object>> likersMapNeed = new ArrayList<Map<String, Object>>();
				for (int j=0; j<likersMap.size(); ++j) {
					Map<String, Object> curMapTemp = likersMap.get(j);
					Map<String, Object> mapTemp = new HashMap<String, Object>();
					// 头像
					mapTemp.put("avatar", "http://media.example/" + curMapTemp.get("avatar"));
					// 用户id
					mapTemp.put("uid", curMapTemp.get("idx"));
					// 用户签名
					mapTemp.put("about", curMapTemp.get("about"));
					// 用户名
					mapTemp.put("name", curMapTemp.get("name"));
					likersMapNeed.add(mapTemp);
				}
				curItem.setLikersRelated(likersMapNeed);
				
				// 点赞数量
				curItem.setLikerNum(Integer.parseInt(photosMap.get("like_num").toString()));
				
				// 是否点赞
				curItem.setLiked(photosMap.get("liked").toString());
				
				// 图片TAG
				curItem.setTag(photosMap.get("label").toString());
				
				// 地址
				curItem.setLocation(photosMap.get("country").toString() + " " + photosMap.get("city").toString());
			}
		}
		// Either the zero-length array from the -1 branch or one filled item per "data" entry, in
		// the same order.
		return items;
	}
	
	/**
	 * Builds discover cards in a single pass: the same ret rule, then idx, cover, logo, title and
	 * intro copied as they arrive, with no URL prefix added to cover or logo.
	 */
	public static DiscoverItemDataModel[] getDiscoverDatas(String jsonObjectString) {
		Log.d("discover", jsonObjectString);
		Map<String, Object> retMap = JsonUtils.jsonObject2Map(jsonObjectString);
		DiscoverItemDataModel[] items = null;
		if (retMap.get("ret").toString().equals("-1")) {
			items = new DiscoverItemDataModel[0];
		} else {
			List<Map<String, Object>> list = JsonUtils.jsonArray2List(retMap.get("data").toString());
			int dataSize = list.size();
			items = new DiscoverItemDataModel[dataSize];
			
			for (int i=0; i<dataSize; ++i) {
				items[i] = new DiscoverItemDataModel();
				
				DiscoverItemDataModel curItem = items[i];
				Map<String, Object> curMap = list.get(i);
				// ID
				curItem.setIdx(curMap.get("idx").toString());
				
				// 封面
				curItem.setCoverUrl(curMap.get("cover").toString());
				
				// logo
				curItem.setLogoUrl(curMap.get("logo").toString());
				
				// 标题
				curItem.setTitle(curMap.get("title").toString());
				
				// 简单介绍
				curItem.setIntro(curMap.get("intro").toString());
			}
		}
		return items;
	}
	
	/**
	 * Builds plain comment items under the same -1 rule, adding the media prefix only to the
	 * avatar.
	 */
	public static CommentItemDataModel[] getCommentDatas(String jsonObjectString) {
		Map<String, Object> retMap = JsonUtils.jsonObject2Map(jsonObjectString);
		CommentItemDataModel[] items = null;
		if (retMap.get("ret").toString().equals("-1")) {
			items = new CommentItemDataModel[0];
		} else {
			List<Map<String, Object>> list = JsonUtils.jsonArray2List(retMap.get("data").toString());
			int dataSize = list.size();
			items = new CommentItemDataModel[dataSize];
			
			for (int i=0; i<dataSize; ++i) {
				items[i] = new CommentItemDataModel();
				
				CommentItemDataModel curItem = items[i];
				Map<String, Object>	curMap = list.get(i);
				// 评论内容
				curItem.setConent(curMap.get("content").toString());
				
				// 评论日期
				curItem.setDateline(curMap.get("dateline").toString());
				
				// 用户信息
				Map<String, Object> userMap = JsonUtils.jsonObject2Map(curMap.get("user").toString());
				// The "user" object is parsed once into userMap here and reused for both name and
				// avatar.
				curItem.setUsername(userMap.get("name").toString());
				
				// 用户头像
				curItem.setAvatar("http://media.example/" + userMap.get("avatar").toString());
			}
		}
		return items;
	}
	
	/**
	 * Same field mapping as getPhotoDatas, except that each "data" entry is itself the photo
	 * record with no "list" wrapper, so the photo id comes from "idx" rather than "pid".
	 */
	public static PhotoItemDataModel[] getMyLikes(String jsonObjectString) {
		Log.d("my likes", jsonObjectString);
		Map<String,Object> retMap = JsonUtils.jsonObject2Map(jsonObjectString);
		PhotoItemDataModel[] items = null;
		if (retMap.get("ret").toString().equals("-1")) {
			items = new PhotoItemDataModel[0];
		} else {
			List<Map<String, Object>> list = JsonUtils.jsonArray2List(retMap.get("data").toString());
			int dataSize = list.size();
			items = new PhotoItemDataModel[dataSize];
			
			for (int i=0; i<dataSize; ++i) {
				items[i] = new PhotoItemDataModel();
			}
			
			for (int i=0; i<dataSize; ++i) {
				PhotoItemDataModel curItem = items[i];
				Map<String, Object> curMap = list.get(i);
				
				// 头像、用户名
				curItem.setAvatarUrl(JsonUtils.jsonObject2Map(curMap.get("user").toString()).get("avatar").toString());
				curItem.setUsername(JsonUtils.jsonObject2Map(curMap.get("user").toString()).get("name").toString());
				
				//性别、年龄
				curItem.gender = JsonUtils.jsonObject2Map(curMap.get("user").toString()).get("gender").toString();
				curItem.age = JsonUtils.jsonObject2Map(curMap.get("user").toString()).get("age").toString();
				
				// 发布时间
				curItem.setDateline(curMap.get("dateline").toString());
				
				// 照片相关
				Map<String, Object>  photosMap = curMap;
				
				// 照片ID
				curItem.setPid(photosMap.get("idx").toString());
				
				// 多张大大大图片路径
				List<Map<String, Object>> pathList = JsonUtils.jsonArray2List(photosMap.get("path").toString());
				// Same path-to-URL rule as the feed: prefix plus each entry's "limb" value, in
				// array order.
				List<String> photoUrls = new ArrayList<String>();
				for (int j=0; j<pathList.size(); ++j) {
					photoUrls.add("http://media.example/" + pathList.get(j).get("limb").toString());
				}
				curItem.setPhotoUrls(photoUrls);
				
				// 文字描述
				curItem.setContent(photosMap.get("content").toString());
				
				// 评论相关
				List<Map<String, Object>> commentListMap = JsonUtils.jsonArray2List(photosMap.get("comments").toString());
				// Comment maps keep the commenter avatar unprefixed here too, matching
				// getPhotoDatas, so views showing either list see the same format.
				List<Map<String, Object>> commentListMapNeed = new ArrayList<Map<String, Object>>();
				for (int j=0; j<commentListMap.size(); ++j) {
					Map<String, Object> curMapTemp = commentListMap.get(j);
					Map<String, Object> curCommentMap = new HashMap<String, Object>();
					//　评论内容
					curCommentMap.put("content", curMapTemp.get("content"));
					// 评论时间
					curCommentMap.put("dateline", curMapTemp.get("dateline"));
					// 评论者
					curCommentMap.put("commenter", JsonUtils.jsonObject2Map(curMapTemp.get("user").toString()).get("name").toString());
					// 评论头像
					curCommentMap.put("avatar", JsonUtils.jsonObject2Map(curMapTemp.get("user").toString()).get("avatar").toString());
					commentListMapNeed.add(curCommentMap);
				}
				curItem.setCommentsRelated(commentListMapNeed);
				
				// 评论数量
				curItem.setCommentNum(Integer.parseInt(photosMap.get("comment_num").toString()));
				
				// 点赞者相关
				List<Map<String, Object>> likersMap = JsonUtils.jsonArray2List(photosMap.get("likers").toString());
				// Liker maps get the prefixed avatar and "uid" from "idx", the same shape as in
				// getPhotoDatas.
				List<Map<String, Object>> likersMapNeed = new ArrayList<Map<String, Object>>();
				for (int j=0; j<likersMap.size(); ++j) {
					Map<String, Object> curMapTemp = likersMap.get(j);
					Map<String, Object> mapTemp = new HashMap<String, Object>();
					// 头像
					mapTemp.put("avatar", "http://media.example/" + curMapTemp.get("avatar"));
					// 用户id
					mapTemp.put("uid", curMapTemp.get("idx"));
					// 用户签名
					mapTemp.put("about", curMapTemp.get("about"));
					// 用户名
					mapTemp.put("name", curMapTemp.get("name"));
					likersMapNeed.add(mapTemp);
				}
				curItem.setLikersRelated(likersMapNeed);
				
				// 点赞数量
				curItem.setLikerNum(Integer.parseInt(photosMap.get("like_num").toString()));
				
				// 是否点赞
				curItem.setLiked(photosMap.get("liked").toString());
				
				// 图片TAG
				curItem.setTag(photosMap.get("label").toString());
				
				// 地址
				curItem.setLocation(photosMap.get("country").toString() + " " + photosMap.get("city").toString());
			}
		}
		return items;
	}

	/**
	 * Reads nearby photo records shaped like getMyLikes entries, but never reads comments or
	 * likers: both lists are set empty and both counts to zero.
	 */
	public static PhotoItemDataModel[] getNearby(String jsonObjectString) {
		Log.d("my likes", jsonObjectString);
		Map<String,Object> retMap = JsonUtils.jsonObject2Map(jsonObjectString);
		PhotoItemDataModel[] items = null;
		if (retMap.get("ret").toString().equals("-1")) {
			items = new PhotoItemDataModel[0];
		} else {
			List<Map<String, Object>> list = JsonUtils.jsonArray2List(retMap
					.get("data").toString());
			int dataSize = list.size();
			items = new PhotoItemDataModel[dataSize];

			for (int i = 0; i < dataSize; ++i) {
				items[i] = new PhotoItemDataModel();
			}

			for (int i = 0; i < dataSize; ++i) {
				PhotoItemDataModel curItem = items[i];
				Map<String, Object> curMap = list.get(i);

				// 头像、用户名
				curItem.setAvatarUrl(JsonUtils
						.jsonObject2Map(curMap.get("user").toString())
						.get("avatar").toString());
				curItem.setUsername(JsonUtils
						.jsonObject2Map(curMap.get("user").toString())
						.get("name").toString());

				// 性别、年龄
				curItem.gender = JsonUtils
						.jsonObject2Map(curMap.get("user").toString())
						.get("gender").toString();
				curItem.age = JsonUtils
						.jsonObject2Map(curMap.get("user").toString())
						.get("age").toString();

				// 发布时间
				curItem.setDateline(curMap.get("dateline").toString());

				// 照片相关
				Map<String, Object> photosMap = curMap;

				// 照片ID
				curItem.setPid(photosMap.get("idx").toString());

				// 多张大大大图片路径
				JsonUtils.jsonArray2List(photosMap.get("path").toString());
				// Only this parse of "path" is kept; each entry's "limb" value becomes a prefixed
				// URL as in the other photo parsers.
				List<Map<String, Object>> pathList = JsonUtils
						.jsonArray2List(photosMap.get("path").toString());
				List<String> photoUrls = new ArrayList<String>();
				for (int j = 0; j < pathList.size(); ++j) {
					photoUrls.add("http://media.example/"
							+ pathList.get(j).get("limb").toString());
				}
				curItem.setPhotoUrls(photoUrls);

				// 文字描述
				curItem.setContent(photosMap.get("content").toString());

				// 评论相关
				List<Map<String, Object>> commentListMapNeed = new ArrayList<Map<String, Object>>();
				// A fresh empty list rather than null, so code iterating the comments of a nearby
				// item sees zero elements.
				curItem.setCommentsRelated(commentListMapNeed);

				// 评论数量
				curItem.setCommentNum(0);

				// 点赞者相关
				List<Map<String, Object>> likersMapNeed = new ArrayList<Map<String, Object>>();
				// The likers list is likewise empty, and the liker count below is fixed at 0
				// regardless of the response.
				curItem.setLikersRelated(likersMapNeed);

				// 点赞数量
				curItem.setLikerNum(0);

				// 是否点赞
				curItem.setLiked(photosMap.get("liked").toString());

				// 图片TAG
				curItem.setTag(photosMap.get("label").toString());

				// 地址
				curItem.setLocation(photosMap.get("country").toString() + " "
						+ photosMap.get("city").toString());
			}
		}
		return items;
	}

	/**
	 * Reads no "ret" code: it takes the data object's "newphoto" array and, for each photo,
	 * prefixes the "li" value of the first entry in its path array; a photo whose path array is
	 * empty makes get(0) throw.
	 */
	public static List<String> getNewPhotosFromResponse(String response) {
		List<String> photoUrls = new ArrayList<String>();
		Map<String, Object> dataMap = JsonUtils.jsonObject2Map(NetUtils
				.getDataFromResponse(response));
		List<Map<String, Object>> photoPaths = JsonUtils.jsonArray2List(dataMap
				.get("newphoto").toString());
		for (Map<String, Object> tempMap : photoPaths) {
			// 一个压缩图路径队列
			List<Map<String, Object>> pathList = JsonUtils
					.jsonArray2List(tempMap.get("path").toString());
			photoUrls.add("http://media.example/" + pathList.get(0).get("li")
					.toString());
		}
		return photoUrls;
	}

	/**
	 * Builds nearby users through Map2Entity and drops any whose username equals
	 * GlobalVariables.MyUsername, so the result can be shorter than "data": five entries including
	 * the current user give four.
	 */
	public static List<UserDataModel> getNearbyPersonsFromResponse(String response) {
		List<UserDataModel> userDatas;
		if (NetUtils.getRetFromResponse(response) == -1) {
			userDatas = new ArrayList<UserDataModel>();
		} else {
			List<Map<String, Object>> list = JsonUtils.jsonArray2List(NetUtils
					.getDataFromResponse(response));
			int userNum = list.size();
			userDatas = new ArrayList<UserDataModel>();
			UserDataModel userData;
			for (int i = 0; i < userNum; ++i) {
				// Each element of the data array is mapped straight to a UserDataModel by its
				// class name.
				Map<String, Object> map = list.get(i);
				userData = (UserDataModel) Map2Entity.map2Entity(UserDataModel.class.getName(), map);
				// 过滤掉自己
				if (userData.username.equals(GlobalVariables.MyUsername)) {
					// The skipped user is never given URL prefixes or added, so the current user's
					// entity goes nowhere.
					continue;
				}
				// Prefixes are applied only to users that survive the filter, after every field
				// has been filled from the map.
				userData.addUrlPrefix();
				userDatas.add(userData);
			}
		}
		return userDatas;
	}

	/**
	 * Takes an already extracted data array, with no ret check, and builds users whose avatarList
	 * starts with the main avatar followed by every value of the "avatar_queue" object.
	 */
	public static List<UserDataModel> getUsersFromData(String data) {
		List<Map<String, Object>> list = JsonUtils.jsonArray2List(data);
		int userNum = list.size();
		List<UserDataModel> userDatas = new ArrayList<UserDataModel>();
		UserDataModel userData;
		for (int i = 0; i < userNum; ++i) {
			Map<String, Object> map = list.get(i);
			userData = (UserDataModel) Map2Entity.map2Entity(UserDataModel.class.getName(), map);
			// 过滤掉自己
			if (userData.username.equals(GlobalVariables.MyUsername)) {
				continue;
			}
			
			// 头像队列可能为空，且放在jobject中，需要特殊处理
			List<String> avatarList = new ArrayList<String>();
			// The main avatar is always element 0, even when it is null.
			avatarList.add(userData.avatar);
			// 防止队列为空的情况
			if (map.containsKey("avatar_queue")
					&& !map.get("avatar_queue").toString().toString()
							.equals("")) {
				// Runs only when "avatar_queue" is present and not empty text; otherwise the list
				// holds the main avatar alone.
				Map<String, Object> avatarQueueMap = JsonUtils
						.jsonObject2Map(map.get("avatar_queue").toString());
				// All queue values are taken in the parsed map's iteration order, with no 1-to-5
				// key limit; this differs from addUserAvatars below.
				for (Object avatar : avatarQueueMap.values()) {
					avatarList.add(avatar.toString());
				}
			}
			// The list is attached before addUrlPrefix runs, so whatever that call does to the
			// entity happens after the list is complete.
			userData.avatarList = avatarList;
			userData.addUrlPrefix();
			userDatas.add(userData);
		}
		return userDatas;
	}

	/**
	 * Returns a zero-length array when ret is -1; otherwise one StickerItemDataModel per data
	 * entry, built by Map2Entity and prefixed, with the array index matching the response order.
	 */
	public static StickerItemDataModel[] getStickersFromResponse(String response) {
		StickerItemDataModel[] arr;
		if (-1 == NetUtils.getRetFromResponse(response)) {
			arr = new StickerItemDataModel[0];
		} else {
			List<Map<String, Object>> list = JsonUtils.jsonArray2List(NetUtils
					.getDataFromResponse(response));
			StickerItemDataModel itemData;
			int packNum = list.size();
			arr = new StickerItemDataModel[packNum];
			for (int i = 0; i < packNum; ++i) {
				Map<String, Object> map = list.get(i);
				itemData = (StickerItemDataModel) Map2Entity.map2Entity(
						StickerItemDataModel.class.getName(), map);
				itemData.addUrlPrefix();
				arr[i] = itemData;
			}
		}
		return arr;
	}

	/**
	 * Fills an existing sticker entity in place and returns nothing; when ret is -1 the passed
	 * object is left untouched.
	 */
	public static void addStickerDetailFromResponse(String response,
			StickerItemDataModel stickerItemData) {
		if (-1 != NetUtils.getRetFromResponse(response)) {
			List<String> previewList = new ArrayList<String>();
			// The data object is applied onto the caller's instance through setEntityFromMap
			// instead of creating a new entity, so fields absent from the map keep their earlier
			// values.
			Map<String, Object> map = JsonUtils.jsonObject2Map(NetUtils
					.getDataFromResponse(response));
			// 将该数据加入实体
			Map2Entity.setEntityFromMap(StickerItemDataModel.class.getName(),
					map, stickerItemData);
			// 加入预览图
			Map<String, Object> imgMap = JsonUtils.jsonObject2Map(JsonUtils
					.jsonObject2Map(map.get("remark").toString()).get("contain")
					.toString());
			// Preview URLs come from the keys of the remark object's "contain" object, never its
			// values: with path p1 and keys a.png and b.png, two URLs ending in p1/a.png and
			// p1/b.png.
			Set<String> keys = imgMap.keySet();
			for (String key : keys) {
				previewList.add("http://media.example/" + stickerItemData.path
						+ "/" + key);
			}
			// The previews are built from path before addUrlPrefix runs below, so they use path as
			// it came from the map.
			stickerItemData.previewList = previewList;

			// 加入贴纸作者
			stickerItemData.stickerAuthor = (StickerAuthor) Map2Entity
					.map2Entity("com.fennonia.paixin.model_data.StickerAuthor",
							JsonUtils.jsonObject2Map(map.get("user").toString()));
			// 加入url前缀
			stickerItemData.addUrlPrefix();
			// The author entity is created from the "user" object by literal class name and gets
			// its own prefix call, separate from the sticker's.
			stickerItemData.stickerAuthor.addUrlPrefix();
		}
	}

	/**
	 * For each community entry it builds the community, its "creater" user and its "lords" users,
	 * prefixing each nested user before attaching it; ret -1 gives an empty list.
	 */
	public static List<CommunityDataModel> getCommunityDatasFromResponse(
			String response) {
		List<CommunityDataModel> communityDatas;
		if (NetUtils.getRetFromResponse(response) == -1) {
			communityDatas = new ArrayList<CommunityDataModel>();
		} else {
			String data = NetUtils.getDataFromResponse(response);
			List<Map<String, Object>> list = JsonUtils.jsonArray2List(data);
			int communitySize = list.size();
			communityDatas = new ArrayList<CommunityDataModel>();
			for (int i = 0; i < communitySize; ++i) {
				Map<String, Object> map = list.get(i);
				CommunityDataModel communityData = (CommunityDataModel) Map2Entity
						.map2Entity(CommunityDataModel.class.getName(), map);
				// 创建者
				Map<String, Object> createrMap = JsonUtils.jsonObject2Map(map
						.get("creater").toString());
				UserDataModel creater = (UserDataModel) Map2Entity.map2Entity(
						UserDataModel.class.getName(), createrMap);
				creater.addUrlPrefix();
				communityData._creater = creater;
				// 管理员
				List<UserDataModel> lords = new ArrayList<UserDataModel>();
				// The lords array can be empty, which leaves _lords as an empty list rather than
				// null.
				List<Map<String, Object>> lordsList = JsonUtils
						.jsonArray2List(map.get("lords").toString());
				for (Map<String, Object> lordsMap : lordsList) {
					UserDataModel lord = (UserDataModel) Map2Entity.map2Entity(
							UserDataModel.class.getName(), lordsMap);
					lord.addUrlPrefix();
					lords.add(lord);
				}
				communityData._lords = lords;
				communityData.addUrlPrefix();
				communityDatas.add(communityData);
			}
		}
		return communityDatas;
	}

	/**
	 * Reads the "group" object inside data; unlike the list methods, ret -1 returns null, so
	 * callers must check for it.
	 */
	public static CommunityDataModel getCommunityDataFromResponse(String response) {
		CommunityDataModel communityData;
		if (NetUtils.getRetFromResponse(response) == -1) {
			communityData = null;
		} else {
			String data = NetUtils.getDataFromResponse(response);
			Map<String, Object> map = JsonUtils.jsonObject2Map(JsonUtils
					.jsonObject2Map(data).get("group").toString());
			communityData = (CommunityDataModel) Map2Entity.map2Entity(
					CommunityDataModel.class.getName(), map);
			// 创建者
			Map<String, Object> createrMap = JsonUtils.jsonObject2Map(map.get(
					"creater").toString());
			UserDataModel creater = (UserDataModel) Map2Entity.map2Entity(
					UserDataModel.class.getName(), createrMap);
			creater.addUrlPrefix();
			communityData._creater = creater;
			// 管理员
			List<UserDataModel> lords = new ArrayList<UserDataModel>();
			List<Map<String, Object>> lordsList = JsonUtils.jsonArray2List(map
					.get("lords").toString());
			for (Map<String, Object> lordsMap : lordsList) {
				UserDataModel lord = (UserDataModel) Map2Entity.map2Entity(
						UserDataModel.class.getName(), lordsMap);
				lord.addUrlPrefix();
				lords.add(lord);
			}
			communityData._lords = lords;
			communityData.addUrlPrefix();
		}
		return communityData;
	}

	/**
	 * Builds posts with attachments, author and group; attach given as empty text sets _attach to
	 * null, so null means no attachments at all rather than an empty list.
	 */
	public static List<CommunityPostDataModel> getPostsFromResponse(String response) {
		List<CommunityPostDataModel> postDatas;
		if (NetUtils.getRetFromResponse(response) == -1) {
			postDatas = new ArrayList<CommunityPostDataModel>();
		} else {
			String data = NetUtils.getDataFromResponse(response);
			List<Map<String, Object>> list = JsonUtils.jsonArray2List(data);
			int postSize = list.size();
			postDatas = new ArrayList<CommunityPostDataModel>();
			for (int i = 0; i < postSize; ++i) {
				Map<String, Object> map = list.get(i);
				CommunityPostDataModel postData = (CommunityPostDataModel) Map2Entity
						.map2Entity(CommunityPostDataModel.class.getName(), map);
				// 附件相关
				if (!map.get("attach").toString().equals("")) {
					List<Attachment> attach = new ArrayList<Attachment>();
					List<Map<String, Object>> attachList = JsonUtils
							.jsonArray2List(map.get("attach").toString());
					for (Map<String, Object> attachMap : attachList) {
						// 只处理图片附件，其它类型加入 null
						Attachment attachment = null;
						if (attachMap.get("type").equals("image")) {
							attachment = (Attachment) Map2Entity.map2Entity(
									AttachImage.class.getName(), attachMap);
							((AttachImage) attachment).addUrlPrefix();
						}
						attach.add(attachment);
					}
					postData._attach = attach;
				} else {
					postData._attach = null;
				}
				// 发表者
				Map<String, Object> userMap = JsonUtils.jsonObject2Map(map.get(
						"user").toString());
				UserDataModel user = (UserDataModel) Map2Entity.map2Entity(
						UserDataModel.class.getName(), userMap);
				user.addUrlPrefix();
				postData._user = user;
				// 所属小组
				Map<String, Object> groupMap = JsonUtils.jsonObject2Map(map.get(
						"group").toString());
				CommunityDataModel group = (CommunityDataModel) Map2Entity
						.map2Entity(CommunityDataModel.class.getName(), groupMap);
				group.addUrlPrefix();
				postData._group = group;

				postDatas.add(postData);
			}
		}
		return postDatas;
	}

	/**
	 * Maps each member entry to a prefixed UserDataModel with no self-filter, unlike the
	 * nearby-user parsers.
	 */
	public static List<UserDataModel> getCommunityMembersFromResponse(String response) {
		List<UserDataModel> memberDatas;
		if (NetUtils.getRetFromResponse(response) == -1) {
			memberDatas = new ArrayList<UserDataModel>();
		} else {
			String data = NetUtils.getDataFromResponse(response);
			List<Map<String, Object>> list = JsonUtils.jsonArray2List(data);
			int memberSize = list.size();
			memberDatas = new ArrayList<UserDataModel>();
			for (int i = 0; i < memberSize; ++i) {
				Map<String, Object> map = list.get(i);
				UserDataModel memberData = (UserDataModel) Map2Entity
						.map2Entity(UserDataModel.class.getName(), map);
				memberData.addUrlPrefix();
				memberDatas.add(memberData);
			}
		}
		return memberDatas;
	}

	/**
	 * The list is created up front, so ret -1 returns it empty without a separate branch.
	 */
	public static List<CommunityPostCommentDataModel> getCommunityPostCommentsFromResponse(
			String response) {
		List<CommunityPostCommentDataModel> commentDatas = new ArrayList<CommunityPostCommentDataModel>();
		if (NetUtils.getRetFromResponse(response) != -1) {
			String data = NetUtils.getDataFromResponse(response);
			List<Map<String, Object>> list = JsonUtils.jsonArray2List(data);
			int commentSize = list.size();
			for (int i = 0; i < commentSize; ++i) {
				Map<String, Object> map = list.get(i);
				// 实体
				CommunityPostCommentDataModel commentData = (CommunityPostCommentDataModel) Map2Entity
						.map2Entity(
								CommunityPostCommentDataModel.class.getName(),
								map);
				// 发表者
				Map<String, Object> userMap = JsonUtils.jsonObject2Map(map.get(
						"user").toString());
				UserDataModel user = (UserDataModel) Map2Entity.map2Entity(
						UserDataModel.class.getName(), userMap);
				user.addUrlPrefix();
				commentData._user = user;
				// 可能存在的评论对象
				if (commentData.tofloor != 0) {
					Map<String, Object> touserMap = JsonUtils
							.jsonObject2Map(map.get("touser").toString());
					UserDataModel touser = (UserDataModel) Map2Entity
							.map2Entity(UserDataModel.class.getName(),
									touserMap);
					touser.addUrlPrefix();
					commentData._touser = touser;
				}
				// 附件相关
				if (!map.get("attach").toString().equals("")) {
					List<Attachment> attach = new ArrayList<Attachment>();
					List<Map<String, Object>> attachList = JsonUtils
							.jsonArray2List(map.get("attach").toString());
					for (Map<String, Object> attachMap : attachList) {
						// 只处理图片附件，其它类型加入 null
						Attachment attachment = null;
						if (attachMap.get("type").equals("image")) {
							attachment = (Attachment) Map2Entity.map2Entity(
									AttachImage.class.getName(), attachMap);
							((AttachImage) attachment).addUrlPrefix();
						}
						attach.add(attachment);
					}
					commentData._attach = attach;
				} else {
					commentData._attach = null;
				}

				commentDatas.add(commentData);
			}
		}
		return commentDatas;
	}

	/**
	 * Parses one comment object with no ret check, using the same user, touser and attachment
	 * steps as the comment list.
	 */
	public static CommunityPostCommentDataModel getSingleCommunityPostCommentFromResponse(
			String response) {
		Map<String, Object> map = JsonUtils.jsonObject2Map(NetUtils
				.getDataFromResponse(response));
		// 实体
		CommunityPostCommentDataModel commentData = (CommunityPostCommentDataModel) Map2Entity
				.map2Entity(CommunityPostCommentDataModel.class.getName(), map);
		// 发表者
		Map<String, Object> userMap = JsonUtils.jsonObject2Map(map.get("user")
				.toString());
		UserDataModel user = (UserDataModel) Map2Entity.map2Entity(
				UserDataModel.class.getName(), userMap);
		user.addUrlPrefix();
		commentData._user = user;
		// 可能存在的评论对象
		if (commentData.tofloor != 0) {
			Map<String, Object> touserMap = JsonUtils.jsonObject2Map(map.get(
					"touser").toString());
			UserDataModel touser = (UserDataModel) Map2Entity.map2Entity(
					UserDataModel.class.getName(), touserMap);
			touser.addUrlPrefix();
			commentData._touser = touser;
		}
		// 附件相关
		if (!map.get("attach").toString().equals("")) {
			List<Attachment> attach = new ArrayList<Attachment>();
			List<Map<String, Object>> attachList = JsonUtils
					.jsonArray2List(map.get("attach").toString());
			for (Map<String, Object> attachMap : attachList) {
				// 只处理图片附件，其它类型加入 null
				Attachment attachment = null;
				if (attachMap.get("type").equals("image")) {
					attachment = (Attachment) Map2Entity.map2Entity(
							AttachImage.class.getName(), attachMap);
					((AttachImage) attachment).addUrlPrefix();
				}
				attach.add(attachment);
			}
			commentData._attach = attach;
		} else {
			commentData._attach = null;
		}
		return commentData;
	}

	/**
	 * Parses one post object with no ret check, using the same attachment, author and group steps
	 * as getPostsFromResponse.
	 */
	public static CommunityPostDataModel getSinglePostFromResponse(String response) {
		Map<String, Object> map = JsonUtils.jsonObject2Map(NetUtils
				.getDataFromResponse(response));
		// 实体
		CommunityPostDataModel postData = (CommunityPostDataModel) Map2Entity
				.map2Entity(CommunityPostDataModel.class.getName(), map);
		// 附件相关
		if (!map.get("attach").toString().equals("")) {
			List<Attachment> attach = new ArrayList<Attachment>();
			List<Map<String, Object>> attachList = JsonUtils
					.jsonArray2List(map.get("attach").toString());
			for (Map<String, Object> attachMap : attachList) {
				// 只处理图片附件，其它类型加入 null
				Attachment attachment = null;
				if (attachMap.get("type").equals("image")) {
					attachment = (Attachment) Map2Entity.map2Entity(
							AttachImage.class.getName(), attachMap);
					((AttachImage) attachment).addUrlPrefix();
				}
				attach.add(attachment);
			}
			postData._attach = attach;
		} else {
			postData._attach = null;
		}
		// 发帖者
		Map<String, Object> userMap = JsonUtils.jsonObject2Map(map.get("user")
				.toString());
		UserDataModel user = (UserDataModel) Map2Entity.map2Entity(
				UserDataModel.class.getName(), userMap);
		user.addUrlPrefix();
		postData._user = user;
		// 所属小组
		Map<String, Object> groupMap = JsonUtils.jsonObject2Map(map.get("group")
				.toString());
		CommunityDataModel group = (CommunityDataModel) Map2Entity.map2Entity(
				CommunityDataModel.class.getName(), groupMap);
		group.addUrlPrefix();
		postData._group = group;
		return postData;
	}

	/**
	 * Returns an empty list when ret is -1, when "path" is absent, or when the path array is
	 * empty; otherwise one prefixed PhotoPath per entry.
	 */
	public static List<PhotoPath> getJustPublishedFromResponse(String response) {
		List<PhotoPath> list = new ArrayList<PhotoPath>();
		
		if (NetUtils.getRetFromResponse(response) != -1) {
			String data = NetUtils.getDataFromResponse(response);
			Map<String, Object> dataMap = JsonUtils.jsonObject2Map(data);
			Object pathObj = dataMap.get("path");
			// A null pathObj is checked before calling toString, so a response without "path"
			// yields an empty result instead of throwing.
			List<Map<String, Object>> pathList = pathObj == null ? null : JsonUtils.jsonArray2List(pathObj.toString());
			if (pathList != null && pathList.size()>0) {
				for (Map<String, Object> map : pathList) {
					PhotoPath photoPath = (PhotoPath) Map2Entity.map2Entity(PhotoPath.class.getName(), map);
					photoPath.addUrlPrefix();
					list.add(photoPath);
				}
			}
		}
		
		return list;
	}
	
	/**
	 * 后台返回的map中应该存在一个键为avatar_queue的键值对，一个表示头像队列的json串
	 */
	public static void addUserAvatars(Map<String, Object> map, List<String> avatars) {
		// 后台可能返回 avatar 为空的情况
		if (map.containsKey("avatar_queue") && !map.get("avatar_queue").toString().toString().equals("")) {
			// 头像队列
			Map<String, Object> avatarMap = JsonUtils.jsonObject2Map(map.get("avatar_queue").toString());
			// 得到 avatar_queue 中的用户头像（最多五个）
			for (int i = 1; i < 6; i++) {	// 1-5
				// Only keys "1" through "5" are read, in numeric order: a queue holding keys 1, 3
				// and 7 adds the values of 1 and 3 and ignores 7.
				if (avatarMap.containsKey(String.valueOf(i))) {
					// Appends to the caller's list without clearing it first, so items already in
					// the list stay ahead of the queue avatars.
					avatars.add(avatarMap.get(String.valueOf(i)).toString());
				}
			}
		}
	}
}
