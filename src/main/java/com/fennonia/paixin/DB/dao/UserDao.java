/*
 * Stores and looks up cached user records through an OrmLite Dao keyed by a String id, sharing
 * BaseDataHelper with ErrorLogDao. Single and batch saves go through createOrUpdate. Lookups go by
 * primary key, by the paixinID column, or by a flag column equal to 1 combined with a LIKE match
 * on name. Failures are logged and stored, and lookups then return null instead of throwing.
 */
package com.fennonia.paixin.DB.dao;

import android.content.Context;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.fennonia.paixin.DB.BaseDataHelper;
import com.fennonia.paixin.Util.LogUtil;
import com.fennonia.paixin.model_data.UserDataModel;

import java.sql.SQLException;
import java.util.List;

/**
 * 数据访问类
 */
public class UserDao {
	
	/**
	 * Uses ErrorLogDao's class name, so entries from this class are logged under that tag.
	 */
	private static final String TAG = ErrorLogDao.class.getName();
	
	//数据库工具类
	private BaseDataHelper dbHelper = null;
	
	protected Context context = null;
	
	protected Dao<UserDataModel, String> dao = null;
	
	public UserDao(Context context) {
		//初始化dbHelper!!获取dao
		dbHelper = OpenHelperManager.getHelper(context, BaseDataHelper.class);
        try {
        	this.dao = dbHelper.getDao(UserDataModel.class);
        } catch (Exception e) {
        	LogUtil.errorAndStore(context,TAG, e);
        }
        this.context = context;
	}
	
	public void addOrUpdate(UserDataModel obj){
        try {
            dao.createOrUpdate(obj);
        } catch (Exception e) {
        	LogUtil.errorAndStore(context,TAG, e);
        }
	}
	
	public void batchAddOrUpdate(List<UserDataModel> list){
        try {
        	// No transaction wraps the loop: the first SQLException stops it, earlier records stay
        	// saved and later ones are skipped.
        	for (UserDataModel userDataModel : list) {
        		dao.createOrUpdate(userDataModel);
			}
		} catch (SQLException e) {
			LogUtil.warnAndStore(context,TAG, e);
		}
	}
	
	public UserDataModel getUserByUserName(String userName){
		UserDataModel userByUserName = null;
		try {
			// The user name is used as the primary key; null when no row matches.
			userByUserName = dao.queryForId(userName);
		} catch (SQLException e) {
			LogUtil.errorAndStore(context,TAG, e);
		}
		return userByUserName;
		
	}
	public UserDataModel getUserByPaiXinId(String paiXinID){
		QueryBuilder<UserDataModel, String> queryBuilder = dao.queryBuilder();
		UserDataModel userByUserName = null;
		try {
			queryBuilder.where().eq("paixinID", paiXinID);
			// Returns the first matching row, or null when none matches.
			userByUserName = queryBuilder.queryForFirst();
		} catch (SQLException e) {
			// Passes null in place of a message tag.
			LogUtil.warnAndStore(context, null, e);
		}
		return userByUserName;
		
	}
	//获取我的好友
	public List<UserDataModel> getMyFriendsListByNick(String nickName) {
		QueryBuilder<UserDataModel, String> queryBuilder = dao.queryBuilder();
		List<UserDataModel> userList = null;
		try {
			// The nickName is wrapped in % signs, so "an" matches "Dan" and "Joan"; a null
			// nickName becomes the text "%null%".
			queryBuilder.where().eq("myFriends", 1).and().like("name", "%"+nickName+"%");
			userList = queryBuilder.query();
		} catch (SQLException e) {
			e.printStackTrace();
			LogUtil.errorAndStore(context,TAG, e);
		}
		return userList;
	}
	//获取我关注的用户
	public List<UserDataModel> getMyAtedListByNick(String nickName) {
		QueryBuilder<UserDataModel, String> queryBuilder = dao.queryBuilder();
		List<UserDataModel> userList = null;
		try {
			// Filters on the myAttentioneed flag equal to 1.
			queryBuilder.where().eq("myAttentioneed", 1).and().like("name", "%"+nickName+"%");
			userList = queryBuilder.query();
		} catch (SQLException e) {
			e.printStackTrace();
			LogUtil.errorAndStore(context,TAG, e);
		}
		return userList;
	}
	
	//获取关注我的用户
	public List<UserDataModel> getUserListByNick(String nickName) {
		QueryBuilder<UserDataModel, String> queryBuilder = dao.queryBuilder();
		List<UserDataModel> userList = null;
		try {
			// Filters on the myAttentionee flag equal to 1.
			queryBuilder.where().eq("myAttentionee", 1).and().like("name", "%"+nickName+"%");
			userList = queryBuilder.query();
		} catch (SQLException e) {
			e.printStackTrace();
			LogUtil.errorAndStore(context,TAG, e);
		}
		return userList;
	}
	
	
}
