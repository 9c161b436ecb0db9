/*
 * Opens the app's SQLite database through OrmLite and builds the ErrorLog and UserDataModel
 * tables. onCreate creates both tables if they are missing. onUpgrade runs onCreate, then drops
 * both tables and creates them again, so a version change wipes their stored rows. Table errors
 * are logged and stored through LogUtil using the saved context rather than thrown.
 */
package com.fennonia.paixin.DB;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.fennonia.paixin.Util.LogUtil;
import com.fennonia.paixin.model_data.ErrorLog;
import com.fennonia.paixin.model_data.UserDataModel;

import java.sql.SQLException;

public class BaseDataHelper extends OrmLiteSqliteOpenHelper {

	//数据库名
    public static final String DATABASE_NAME = "paixin.db";
    //数据库版本号使用默认值1
    public static final int DATABASE_VERSION = 1;
	/**
	 * Kept only so table errors can be stored with LogUtil.errorAndStore.
	 */
	private Context context;
	
    public BaseDataHelper(Context context) {
        super(context, DATABASE_NAME, null,DATABASE_VERSION);
        this.context = context ;
    }

    /**
	 * 创建数据库表
	 */
	@Override
	public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
		LogUtil.i("-----创建表");
		// Both creates share one try, so a failure on ErrorLog skips creating the UserDataModel
		// table.
		try {
			//创建数据表的方法
			TableUtils.createTableIfNotExists(connectionSource, ErrorLog.class);
			TableUtils.createTableIfNotExists(connectionSource, UserDataModel.class);
		} catch (SQLException e) {
			e.printStackTrace();
			LogUtil.e("创建表不成功", e);
			LogUtil.errorAndStore(context,"创建表不成功", e);
		}
	}

	 /**
	  *  表更新时调用的方法
	  */
	@Override
	public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion,
			int newVersion) {
		 // Running onCreate first means both tables exist before the drops; the creates below then
		 // rebuild them empty.
		 onCreate(db, connectionSource);
		 LogUtil.i("-----更新表");
		 try {
			 // The true flag makes a failed drop be ignored instead of throwing, so the creates
			 // still run.
			 TableUtils.dropTable(connectionSource, ErrorLog.class, true);
			 //更新的话,在这里需要添加需要更新的表!!
			 TableUtils.dropTable(connectionSource, UserDataModel.class, true);
			 TableUtils.createTableIfNotExists(connectionSource, ErrorLog.class);
			 TableUtils.createTableIfNotExists(connectionSource, UserDataModel.class);
		} catch (SQLException e) {
			LogUtil.e("表更新失败", e);
			LogUtil.errorAndStore(context,"表更新失败", e);
		}
	}
}
