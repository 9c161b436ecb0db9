/*
 * Base activity that hides the title bar, reports page resume and pause to analytics, and runs the
 * same one-at-a-time request pipeline as the fragment base. Here loadData takes a full URL and
 * picks POST or GET. Replies and failures become ResultEntity objects delivered to
 * analyzeResultEntity on the handler's thread. A network-change receiver built around networkView
 * is registered through a queued handler message after onCreate, and is unregistered in onDestroy.
 */
package com.fennonia.paixin.fragment;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import cn.trinea.android.common.util.ToastUtils;

import com.android.http.RequestManager;
import com.fennonia.paixin.Application.PXApplication;
import com.fennonia.paixin.R;
import com.fennonia.paixin.Util.LogUtil;
import com.fennonia.paixin.Util.NetUtils;
import com.fennonia.paixin.bean.ResultEntity;
import com.fennonia.paixin.receiver.NetworkChangeReceiver;
import com.umeng.analytics.MobclickAgent;

public abstract class BaseFragmentActivity extends FragmentActivity {

	public ProgressDialog progressDialog;//加载进度弹框
	
	//判断网络状态时候使用
	protected View networkView;
	
    protected View mProgressView;
    protected View mNetworkInvalidView;
    protected View mContentView;
    protected View mErrorResultView;
    protected View mMessageView;
    
	private static final int MSG_GET_DATA = 101;
	protected ProgressDialog pg = null;
	
	protected SharedPreferences preferences;
	protected NotificationManager notificationManager;
	private boolean loading;//是否正在加载状态
	private NetworkChangeReceiver networkChangeReceiver = null;
	
	public Context mContext;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to be called before any content is set, which is why it runs
		// here ahead of a subclass's setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		mContext=this;
		PXApplication.getInstance().addActivity((Activity) mContext);
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		pg = new ProgressDialog(mContext);
		// Queues -100 instead of registering right away, so registerReceiver runs from the handler
		// after onCreate returns. A subclass that sets networkView in its own onCreate has
		// therefore done so by then.
		handler.sendEmptyMessageAtTime(-100, 500);
	}
	
		public void showProgressDialog(String title, String message) {
			if (progressDialog == null) {
				progressDialog = ProgressDialog.show(mContext, null, message, true);
			}
		}

		@Override
		protected void onResume() {
			super.onResume();
		    MobclickAgent.onResume(mContext);
		}

		@Override
		protected void onPause() {
			super.onPause();
		    MobclickAgent.onPause(mContext);
		}

		public void dissProgressDialog() {
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
		}

	/**
	 * Dismisses any open dialog and unregisters the network receiver that the -100 message
	 * registered.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		dissProgressDialog();
		unregisterReceiver();
	}

	/**
	 * 是否正在加载状态
	 */
	public boolean isLoadingData() {
		return loading;
	}

	/**
	 * Same dispatch as in the fragment base: MSG_GET_DATA closes the dialog, hands the result over
	 * and only then clears loading.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_GET_DATA:
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
					progressDialog = null;
				}
				processResponse((ResultEntity) msg.obj);
				loading = false;
				break;
			// Deferred registration of the network receiver, queued from onCreate.
			case -100:
				registerReceiver();
				break;
			default:
				break;
			}
		}
	};

	private RequestManager.RequestListener requestListener = new RequestManager.RequestListener() {
		@Override
		public void onRequest() {

		}

		@Override
		public void onSuccess(String response, String url, int key) {
			NetUtils.updateTokenFromResponse(response);
			ResultEntity resultEntity = new ResultEntity();
			resultEntity.setCode(NetUtils.getRetFromResponse(response));
			resultEntity.setData(NetUtils.getDataFromResponse(response));
			resultEntity.setMsg(NetUtils.getMsgFromResponse(response));
			Message msg = new Message();
			msg.what = MSG_GET_DATA;
			msg.obj = resultEntity;
			handler.sendMessage(msg);
		}

		// Unlike the fragment base, the failure is delivered by calling processResponse directly
		// inside the posted runnable, with no MSG_GET_DATA message. Here loading is still true
		// while analyzeResultEntity handles the -2 result.
		@Override
		public void onError(String error, String url, int key) {
			final ResultEntity resultEntity = new ResultEntity();
			resultEntity.setMsg(error);
			resultEntity.setCode(-2);
			// 请求失败时关闭弹框并结束加载状态
			handler.post(new Runnable() {
				@Override
				public void run() {
					dissProgressDialog();
					processResponse(resultEntity);
					loading = false;
				}
			});
			if (error.contains("No address associated with hostname")) {
				showShortToast(mContext.getResources().getString(R.string.connect_failuer_toast));
			} else {
				ToastUtils.show(mContext, error, 1);
				LogUtil.i(error);
			}
		}
	};
	
	/**
	 * loadData:(远程加载数据). <br/>
	 *
	 * @param type
	 * @param url
	 * @param object
	 * @param isShow
	 * @param content
	 */
	protected void loadData(int type, String url, Object object,
			boolean isShow, String content) {
		// While a request is outstanding, new calls only get a toast. When isShow is set, the
		// dialog opened here is closed by the handler or by the error runnable.
		if (!loading) {
			loading = true;
			if (isShow) {
				progressDialog = ProgressDialog.show(mContext, null, content, true);
			}
			// Type 1 posts the body with key 1. Any other type issues a GET with key 2, and object
			// is ignored.
			if (1 == type) {
				RequestManager.getInstance().post(url, object, requestListener,
						1);
			} else {
				RequestManager.getInstance().get(url, requestListener,
						2);
			}
		} else {
			showShortToast("正在加载数据");
		}
	}
	
	
	public void showShortToast(String content) {
		Toast.makeText(mContext, content, Toast.LENGTH_SHORT).show();
	}
	
	public void showLongToast(String content) {
		Toast.makeText(mContext, content, Toast.LENGTH_LONG).show();
	}

	private void processResponse(ResultEntity result) {
		analyzeResultEntity(result);
	}

	/**
	 * 分析返回对象
	 * 
	 * @param result
	 */
	protected void analyzeResultEntity(ResultEntity result) {

	}

	/**
	 * 注册监听
	 */
	private void registerReceiver(){
		// The receiver is built with whatever networkView holds at this moment; assigning it later
		// has no effect on the registered receiver.
		networkChangeReceiver=new NetworkChangeReceiver(networkView,mContext);
        IntentFilter filter=new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);  
        filter.setPriority(Integer.MAX_VALUE);  
        registerReceiver(networkChangeReceiver, filter);     
	}
	
	/**
	 * 停止监听
	 */
	private void unregisterReceiver(){
		unregisterReceiver(networkChangeReceiver);
	}

}
