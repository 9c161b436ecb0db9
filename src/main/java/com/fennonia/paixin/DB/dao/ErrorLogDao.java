/*
 * Manages stored error logs through an OrmLite Dao taken from the shared BaseDataHelper. A log's
 * state column drives its life: the queries return state 1 rows oldest first by createTime,
 * updateUploadState moves the given logIds to state 2, and deleteUploadLog removes all state 2
 * rows. Errors are caught; the queries then return null and updateUploadState returns -1.
 */
package com.fennonia.paixin.DB.dao;

import android.content.Context;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.fennonia.paixin.DB.BaseDataHelper;
import com.fennonia.paixin.Util.LogUtil;
import com.fennonia.paixin.model_data.ErrorLog;

import java.util.List;

/**
 * 数据访问类
 */
public class ErrorLogDao{

	private static final String TAG = ErrorLogDao.class.getName();
	
	//数据库工具类
	private BaseDataHelper dbHelper = null;
	
	protected Context context = null;
	
	protected Dao<ErrorLog, Long> dao = null;
	
	public ErrorLogDao(Context context){
		// OpenHelperManager hands out one shared, reference-counted BaseDataHelper, so every DAO
		// here uses the same database connection.
		dbHelper = OpenHelperManager.getHelper(context, BaseDataHelper.class);
        try {
        	// If getDao fails the error is stored and dao stays null.
        	this.dao = dbHelper.getDao(ErrorLog.class);
        } catch (Exception e) {
        	LogUtil.errorAndStore(context,TAG, e);
        }
        this.context = context;
	}
	
	//删除已经上传的日志
	public void deleteUploadLog(){
		DeleteBuilder<ErrorLog,Long> deleteBuilder = dao.deleteBuilder();
        try {
			//删除状态为2的错误日志
			deleteBuilder.where().eq("state",2);
			//// 在执行删除具体的对象之前一定要先执行where语句
			deleteBuilder.delete();
		} catch (Exception e) {
			LogUtil.errorAndStore(context,TAG+":删除日志出错", e);
		} 
	}
	
	public void deleteLog(ErrorLog log){
		DeleteBuilder<ErrorLog,Long> deleteBuilder = dao.deleteBuilder();
        try {
			// Deletes only the row whose logId equals this log's id.
			deleteBuilder.where().eq("logId",log.getLogId());
			//// 在执行删除具体的对象之前一定要先执行where语句
			deleteBuilder.delete();
		} catch (Exception e) {
			LogUtil.errorAndStore(context,TAG+":删除日志出错", e);
		} 
	}
	
	public void addOrUpdate(ErrorLog errorLog){
		try {
            // Inserts when the id is absent or not found in the table, otherwise updates that row.
            dao.createOrUpdate(errorLog);
        } catch (Exception e) {
        	LogUtil.errorAndStore(context,TAG, e);
        }
	}
	

	
	//获取未上传的错误日志
	public List<ErrorLog> getUnUploadErrorLog(long limit){
		List<ErrorLog> errorLogList = null;
		QueryBuilder<ErrorLog,Long> queryBuilder = dao.queryBuilder();
		try {
			List<ErrorLog> orders = null;
			queryBuilder.where().eq("state", 1);
			queryBuilder.orderBy("createTime",true);
			// Caps the result; for example, a limit of 20 with 50 pending logs returns the 20
			// oldest.
			queryBuilder.limit(limit);
			orders = queryBuilder.query();
			errorLogList = orders;
		} catch (Exception e) {
			// Unlike the other methods, a failure here is only logged with LogUtil.i, not stored,
			// and null is returned.
			LogUtil.i("获取未上传日志出错"+e);
		}
		return errorLogList;
	}
	
	/**
	 * Same query as above without a row limit.
	 */
	public List<ErrorLog> getUnUploadErrorLog(){
		List<ErrorLog> errorLogList = null;
		QueryBuilder<ErrorLog,Long> queryBuilder = dao.queryBuilder();
		try {
			List<ErrorLog> orders = null;
			queryBuilder.where().eq("state", 1);
			queryBuilder.orderBy("createTime",true);
			orders = queryBuilder.query();
			errorLogList = orders;
		} catch (Exception e) {
			LogUtil.i("获取未上传日志出错"+e);
		}
		return errorLogList;
	}
	
	//修改上传到服务器的日志状态
	public int updateUploadState(List<ErrorLog> errorLogList){
		// Collects the logIds in list order for the IN condition below.
		Object[] obj = new Object[errorLogList.size()];
		for (int i = 0;i < obj.length;i++) {
			obj[i] = errorLogList.get(i).getLogId();
		}
		UpdateBuilder<ErrorLog, Long> updateBuilder = dao.updateBuilder();
		int flag = -1;
		try {
			updateBuilder.where().in("logId", obj);//设置修改的条件
			updateBuilder.updateColumnValue("state",2);
			// Holds the number of rows changed; it stays -1 only when an exception was caught.
			flag = updateBuilder.update();
		} catch (Exception e) {
			LogUtil.errorAndStore(context, "更新上传日志出错", e);
		}
		return flag;
	} 
	
	
}
