package com.fennonia.paixin.Util;

import android.content.Context;
import android.util.Log;

import com.fennonia.paixin.DB.dao.ErrorLogDao;
import com.fennonia.paixin.model_data.ErrorLog;

/**
 * Logging switched by GlobalVariables.LogConfig. The warnAndStore forms keep a caught exception
 * as an ErrorLog row in state 1 (not uploaded) through ErrorLogDao.
 */
public class LogUtil {
	private static final String TAG = "paixin";

	/**
	 * Set while a row is being stored, so that a failure reported by the store itself (ErrorLogDao
	 * and BaseDataHelper log their own errors here) is only logged.
	 */
	private static boolean storing = false;

	public static void i(String msg) {
		if (GlobalVariables.LogConfig.LOG_I) {
			Log.i(TAG, msg);
		}
	}

	public static void e(String msg, Exception e) {
		if (GlobalVariables.LogConfig.LOG_E) {
			Log.e(TAG, msg, e);
		}
	}

	/**
	 * Logs the caught exception and stores it for a later upload. msg may be null.
	 */
	public static void warnAndStore(Context context, String msg, Exception e) {
		if (GlobalVariables.LogConfig.LOG_W) {
			Log.w(TAG, msg, e);
		}
		synchronized (LogUtil.class) {
			if (GlobalVariables.LogConfig.LOG_S && context != null && !storing) {
				storing = true;
				try {
					new ErrorLogDao(context).addOrUpdate(new ErrorLog(msg, Log.getStackTraceString(e)));
				} catch (Exception storeError) {
					Log.w(TAG, "error log not stored", storeError);
				} finally {
					storing = false;
				}
			}
		}
	}

	/**
	 * As warnAndStore, and reports the exception as an error at once.
	 */
	public static void errorAndStore(Context context, String msg, Exception e) {
		e(msg, e);
		warnAndStore(context, msg, e);
	}
}
