package com.fennonia.paixin.Util;

import android.util.Base64;

import com.fennonia.paixin.model_data.BannerData;
import com.fennonia.paixin.model_data.MessageNews;
import com.fennonia.paixin.model_data.MineMessage;
import com.fennonia.paixin.model_data.PhotoComment;
import com.fennonia.paixin.model_data.PhotoData;
import com.fennonia.paixin.model_data.PhotoLiker;
import com.fennonia.paixin.model_data.UserDataModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * JSON text to maps, lists and models. Nested objects and arrays stay JSONObject and JSONArray
 * values, so map.get(key).toString() is their JSON text and can be parsed again. Text that does
 * not parse gives an empty map or list.
 */
public class JsonUtils {

	public static Map<String, Object> jsonObject2Map(String jsonString) {
		try {
			return toMap(new JSONObject(jsonString));
		} catch (JSONException e) {
			LogUtil.i("not a JSON object: " + jsonString);
			return new LinkedHashMap<String, Object>();
		}
	}

	/**
	 * One map per object of the array; other elements are left out.
	 */
	public static List<Map<String, Object>> jsonArray2List(String jsonString) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		try {
			JSONArray array = new JSONArray(jsonString);
			for (int i = 0; i < array.length(); i++) {
				Object element = array.get(i);
				if (element instanceof JSONObject) {
					list.add(toMap((JSONObject) element));
				}
			}
		} catch (JSONException e) {
			LogUtil.i("not a JSON array: " + jsonString);
		}
		return list;
	}

	private static Map<String, Object> toMap(JSONObject jsonObject) throws JSONException {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		Iterator<String> keys = jsonObject.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			map.put(key, jsonObject.get(key));
		}
		return map;
	}

	/**
	 * The data of photo/with_comments: one photo with its path, likers, comments and user.
	 */
	public static PhotoData analyzeSinglePhotoData(String data) {
		return (PhotoData) Map2Entity.map2Entity(PhotoData.class.getName(), jsonObject2Map(data));
	}

	public static List<PhotoComment> analyzePhotoComments(String data) {
		return analyzeList(data, PhotoComment.class);
	}

	public static List<PhotoLiker> analyzePhotoLikers(String data) {
		List<PhotoLiker> likers = analyzeList(data, PhotoLiker.class);
		for (PhotoLiker liker : likers) {
			liker.addUrlPrefix();
		}
		return likers;
	}

	public static List<MineMessage> analyzeMineMessageList(String data) {
		return analyzeList(data, MineMessage.class);
	}

	public static List<BannerData> analyzeBannerDatas(String data) {
		return analyzeList(data, BannerData.class);
	}

	/**
	 * A bare user array as ToEntityUtils.getUsersFromData reads it (the current user left out,
	 * avatar queue added, URLs prefixed). The callers store the users in the database.
	 */
	public static List<UserDataModel> analyzeUserDataModelList(String data) {
		return ToEntityUtils.getUsersFromData(data);
	}

	/**
	 * The items of a chat "news" attribute: a JSON array of news objects, or one news object.
	 */
	public static List<MessageNews> jsonObject2MessageNews(String news) {
		if (news.trim().startsWith("[")) {
			return analyzeList(news, MessageNews.class);
		}
		List<MessageNews> list = new ArrayList<MessageNews>();
		list.add((MessageNews) Map2Entity.map2Entity(MessageNews.class.getName(), jsonObject2Map(news)));
		return list;
	}

	/**
	 * The server sends the text values of a news attribute Base64-encoded (UTF-8); this gives the
	 * same JSON with every text value decoded, at any depth. A value that is not Base64 stays as
	 * it is, and so does text that is not JSON.
	 */
	public static String buildJsonWithBase64ToString(String json) {
		try {
			String trimmed = json.trim();
			Object decoded = trimmed.startsWith("[") ? new JSONArray(trimmed) : new JSONObject(trimmed);
			return decodeBase64Values(decoded).toString();
		} catch (JSONException e) {
			LogUtil.i("news is not JSON: " + json);
			return json;
		}
	}

	private static Object decodeBase64Values(Object value) throws JSONException {
		if (value instanceof JSONObject) {
			JSONObject object = (JSONObject) value;
			JSONObject result = new JSONObject();
			Iterator<String> keys = object.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				result.put(key, decodeBase64Values(object.get(key)));
			}
			return result;
		}
		if (value instanceof JSONArray) {
			JSONArray array = (JSONArray) value;
			JSONArray result = new JSONArray();
			for (int i = 0; i < array.length(); i++) {
				result.put(decodeBase64Values(array.get(i)));
			}
			return result;
		}
		if (value instanceof String) {
			try {
				return new String(Base64.decode((String) value, Base64.DEFAULT), "UTF-8");
			} catch (Exception e) {
				return value;
			}
		}
		return value;
	}

	/**
	 * One entityClass model per object of the JSON array, filled by Map2Entity.
	 */
	@SuppressWarnings("unchecked")
	public static <T> List<T> analyzeList(String data, Class<T> entityClass) {
		List<T> list = new ArrayList<T>();
		for (Map<String, Object> map : jsonArray2List(data)) {
			list.add((T) Map2Entity.map2Entity(entityClass.getName(), map));
		}
		return list;
	}
}
