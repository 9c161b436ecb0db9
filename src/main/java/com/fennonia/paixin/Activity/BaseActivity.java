/*
 * Base screen that wraps HTTP loading, progress dialogs, toasts, the network-change receiver and
 * Umeng analytics for subclasses. loadData sends one request at a time through RequestManager;
 * requestListener turns each reply or error into a ResultEntity and posts it to handler, which
 * dismisses the dialog and passes it to analyzeResultEntity on the handler's thread. onCreate
 * registers the receiver, then queues messages that register it again and attach the Enter-key
 * listener, so views that subclasses assign later are picked up. onDestroy unregisters the
 * receiver.
 */
package com.fennonia.paixin.Activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBarActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import cn.trinea.android.common.util.ToastUtils;

import com.android.http.RequestManager;
import com.easemob.chat.EMChatManager;
import com.fennonia.paixin.Application.PXApplication;
import com.fennonia.paixin.R;
import com.fennonia.paixin.Util.LogUtil;
import com.fennonia.paixin.Util.NetUtils;
import com.fennonia.paixin.bean.ResultEntity;
import com.fennonia.paixin.receiver.NetworkChangeReceiver;
import com.umeng.analytics.MobclickAgent;

public class BaseActivity extends ActionBarActivity {

	/**
	 * Static, so it is shared by every instance: true from any onResume until the next onPause.
	 */
	public static boolean isForeground = false;
	
	public Context mContext;

	private static final int MSG_GET_DATA = 101;

	/**
	 * Set when loadData starts a request and cleared on the error path or after the reply is
	 * handled; while it is true, further loadData calls are rejected.
	 */
	private boolean loading;

	public ProgressDialog progressDialog;
	
	/**
	 * Rebuilt by each registerReceiver call, which first unregisters the previous one, so only one
	 * is registered at a time.
	 */
	private NetworkChangeReceiver networkChangeReceiver = null;
	
	protected View networkView;
	
	protected View editView;
	private View topBar;
	
	/**
	 * Built on the thread that creates the activity, so listener callbacks are handled on that
	 * thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Registers again, now with whatever networkView holds at this point, since a subclass
			// may set it after super.onCreate.
			case -100:
				//动态注册网络连接监听
				registerReceiver();
				break;
			// Deferred for the same reason: editView is normally assigned by the subclass after
			// super.onCreate.
			case -101:
				//键盘监听
				if (editView != null) {
					editView.setOnKeyListener(onKeyListener);
				}
				break;
			// Reached on both success and error; on error the dialog is already gone and loading
			// is already false.
			case MSG_GET_DATA:
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
					progressDialog = null;
				}
				processResponse((ResultEntity) msg.obj);
				// Reset only after the subclass hook returns, so calling loadData from inside
				// analyzeResultEntity after a success is refused with the toast.
				loading = false;
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Shared by every request; actionId is ignored, so subclasses tell responses apart only by the
	 * ResultEntity contents.
	 */
	private RequestManager.RequestListener requestListener = new RequestManager.RequestListener() {
		@Override
		public void onRequest() {}

		@Override
		public void onSuccess(String data, String url, final int actionId) {
			// Stores any token carried by the reply before the body is split into code, data and
			// message.
			NetUtils.updateTokenFromResponse(data);
			ResultEntity resultEntity = new ResultEntity();
			resultEntity.setCode(NetUtils.getRetFromResponse(data));
			resultEntity.setData(NetUtils.getDataFromResponse(data));
			resultEntity.setMsg(NetUtils.getMsgFromResponse(data));
			// Posted rather than handled here so that the dialog and the subclass hook are touched
			// on the handler's thread.
			Message message = new Message();
			message.what = MSG_GET_DATA;
			message.obj = resultEntity;
			handler.sendMessage(message);
		}
		
		@Override
		public void onError(String errorMsg, String url, final int actionId) {
			ResultEntity entity = new ResultEntity();
			entity.setMsg(errorMsg);
			entity.setCode(-2); //-2表示接口返回异常
			dissProgressDialog();
			loading = false;
			// Delivered as code -2, so subclasses see failures through the same
			// analyzeResultEntity path.
			handler.sendMessage(handler.obtainMessage(MSG_GET_DATA, entity));
			// DNS failures show the localized connection-failure message as a short toast; every
			// other error is shown raw as a long toast and logged.
			if (errorMsg.contains("No address associated with hostname")) {
				showShortToast(mContext.getResources().getString(R.string.connect_failuer_toast));
				return;
			}
			ToastUtils.show(mContext, errorMsg, Toast.LENGTH_LONG);
			LogUtil.i(errorMsg);
		}
		
	};

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		
		registerReceiver();	//动态注册网络连接监听
		PXApplication.getInstance().addActivity(this);	//Activity设置
		

		//注册网络连接监听
		handler.sendEmptyMessageAtTime(-100, 500);
		
		//键盘监听注册
		handler.sendEmptyMessageAtTime(-101, 500);
	}
	
	@Override
	protected void onDestroy() {
		// Only the -100 message is removed; a pending -101 message can still run after this.
		handler.removeMessages(-100);
		unregisterReceiver();
		super.onDestroy();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(mContext);
		// 友盟统计
		
		EMChatManager.getInstance().activityResumed();
		
		isForeground = true;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(mContext);
		// 友盟统计
		isForeground = false;
	}

	public void showShortToast(final String msg) {
		Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
	}

	public void showLongToast(final String msg) {
		Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();
	}

	/**
	 * The title is ignored, and nothing happens if a dialog is already referenced.
	 */
	public void showProgressDialog(String title, String msg) {
		if (progressDialog == null) {
			progressDialog = ProgressDialog.show(mContext, null, msg, true);
		}
	}
	
	public void dissProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
	
	public boolean isLoadingData() {
		return loading;
	}

	protected void loadData(int postOrGet, String urlStr, Object params,
			boolean showProgressDialog, String progerssTips) {
		// Allows one request in flight per activity; a second call only shows the "loading" toast.
		if (!loading) {
			loading = true;
			if (showProgressDialog) {
				progressDialog = ProgressDialog.show(this, null, progerssTips,
						true);
			}
			// 1 = POST, anything else = GET
			if (1 == postOrGet) {
				RequestManager.getInstance().post(urlStr, params,
						requestListener, 1);
			} else {
				RequestManager.getInstance().get(urlStr, requestListener,
						2);
			}
		} else {
			showShortToast("正在加载数据");
		}

	}

	/**
	 * 子类可重写的空方法
	 */
	protected void onEnter() {

	}

	/**
	 * Enter hides the soft keyboard and consumes the key; all other keys return false so the view
	 * handles them normally.
	 */
	View.OnKeyListener onKeyListener = new View.OnKeyListener() {

		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			boolean result = false;
			switch (keyCode) {
			case KeyEvent.KEYCODE_ENTER:
				InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
	            if (imm.isActive()) {
	                imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0); 
	            }
				result = true;
				break;
			}
			return result;
		}
	};

	private void processResponse(ResultEntity resultEntity) {
		analyzeResultEntity(resultEntity);
	}
	
	/**
	 * Empty hook for subclasses; ret/data/msg arrive as parsed from the reply, or code -2 with the
	 * error text.
	 */
	protected void analyzeResultEntity(ResultEntity resultEntity) {
		
	}

	private void registerReceiver() {
        if (networkChangeReceiver != null) {
            unregisterReceiver(networkChangeReceiver);
        }
        networkChangeReceiver = new NetworkChangeReceiver(networkView, mContext);
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        // Highest possible priority, so this receiver is ordered ahead of any others for the
        // connectivity broadcast.
        filter.setPriority(Integer.MAX_VALUE);
        registerReceiver(networkChangeReceiver, filter);
    }
	/**
	 * Assumes registerReceiver has already run, which onCreate guarantees.
	 */
	private void unregisterReceiver() {
		unregisterReceiver(networkChangeReceiver);
	}
}
