/*
 * Wraps a subclass's content view in a FrameLayout together with status views for loading, no
 * network, server error and an empty-data message, and the show methods swap which of them is
 * visible. The lifecycle calls createView, which fills the status views through setStatusView,
 * from onCreateView before the root is built. initData and then initView run from
 * onActivityCreated. loadData sends one POST at a time, guarded by the loading flag. The listener
 * turns each reply or failure into a ResultEntity and hands it through the handler to
 * analyzeResultEntity, which subclasses override.
 */
package com.fennonia.paixin.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.trinea.android.common.util.ToastUtils;

import com.android.http.RequestManager;
import com.fennonia.paixin.Application.PXApplication;
import com.fennonia.paixin.R;
import com.fennonia.paixin.Util.LogUtil;
import com.fennonia.paixin.Util.NetUtils;
import com.fennonia.paixin.bean.ResultEntity;
import com.umeng.analytics.MobclickAgent;

public abstract class BaseFragment extends Fragment {

	private static final int MSG_GET_DATA = 101;
	/**
	 * When true, the root FrameLayout is returned and the show methods toggle mContentView. When
	 * false, mContentView is returned as is and the show methods toggle mListView instead.
	 */
	protected boolean isCreate = true;
	protected View mProgressView;
	protected View mNetworkInvalidView;
	protected FrameLayout mRootView;// 当前fragment的根view
	protected View mContentView;
	/**
	 * Set by subclasses to the list inside mContentView. The show methods use it in place of
	 * mContentView when isCreate is false, and showMessageView hides it whatever isCreate is.
	 */
	protected View mListView;
	protected View mErrorResultView;
	protected View mMessageView;
	private ProgressDialog progressDialog;// 加载数据弹框
	/**
	 * Set by loadData and cleared once a reply has been handled; while it is true, further
	 * loadData calls are refused with a toast.
	 */
	private boolean loading;// 是否正在加载状态

	public Context mContext;

	/**
	 * Only used when message -101 reaches the handler, which then attaches onKeyListener to it.
	 */
	protected View editView;

	/**
	 * Returns the default Fragment view when no content view was supplied, otherwise either the
	 * assembled FrameLayout or the bare content view, as chosen by isCreate.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mContext = getActivity();
		createView(inflater);
		PXApplication.getInstance().addActivity((Activity) mContext);
		int color = this.getResources().getColor(R.color.beige);
		// FrameLayout draws later children over earlier ones, so the order of the addView calls
		// sets the stacking order, and content, added last, sits on top. The show methods hide it
		// to reveal a status view underneath.
		if (isCreate) {
			mRootView = new FrameLayout(getActivity());
			mRootView.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.FILL_PARENT));
			if (null != mProgressView) {
				mRootView.addView(mProgressView,
						new ViewGroup.LayoutParams(
								ViewGroup.LayoutParams.FILL_PARENT,
								ViewGroup.LayoutParams.FILL_PARENT));
			}
			if (null != mNetworkInvalidView) {
				// 没有网络情况View
				mNetworkInvalidView.setBackgroundColor(color);
				mRootView.addView(mNetworkInvalidView,
						new ViewGroup.LayoutParams(
								ViewGroup.LayoutParams.FILL_PARENT,
								ViewGroup.LayoutParams.FILL_PARENT));
			}
			if (null != mErrorResultView) {
				// 返回服务器错误View
				mErrorResultView.setBackgroundColor(color);
				mRootView.addView(mErrorResultView,
						new ViewGroup.LayoutParams(
								ViewGroup.LayoutParams.FILL_PARENT,
								ViewGroup.LayoutParams.FILL_PARENT));
			}
			if (null != mMessageView) {
				//返回空数据View
				mMessageView.setBackgroundColor(color);
				mRootView.addView(mMessageView,
						new ViewGroup.LayoutParams(
								ViewGroup.LayoutParams.FILL_PARENT,
								ViewGroup.LayoutParams.FILL_PARENT));
			}
			if (null != mContentView) {
				mContentView.setBackgroundColor(color);
				mRootView.addView(mContentView,
						new ViewGroup.LayoutParams(
								ViewGroup.LayoutParams.FILL_PARENT,
								ViewGroup.LayoutParams.FILL_PARENT));
			}
		}
		// Repeats the background colour so that the content view also gets it on the isCreate
		// false path, where the block above is skipped.
		if (null != mContentView) {
			mContentView.setBackgroundColor(color);
		}
		return mContentView == null ? super.onCreateView(inflater, container,
				savedInstanceState) : (isCreate ? mRootView : mContentView);
	}
	

	@Override
	public void onResume() {
		super.onResume();
	    MobclickAgent.onResume(mContext);
	}

	@Override
	public void onDestroy() {
		dissProgressDialog();
		super.onDestroy();
	}

	public void update() {
	}

	@Override
	public void onPause() {
		super.onPause();
	    MobclickAgent.onPause(mContext);
	}

	/**
	 * Subclasses that override this must assign mContentView before calling super, as
	 * BaseListViewFragment does. This method runs inside onCreateView, before the root is
	 * assembled.
	 */
	protected void createView(LayoutInflater inflater) {
		setStatusView(inflater);

		// Every status view starts hidden, so nothing but the content view shows until one of the
		// show methods is called.
		mProgressView.setVisibility(View.GONE);
		mNetworkInvalidView.setVisibility(View.GONE);
		mErrorResultView.setVisibility(View.GONE);
		mMessageView.setVisibility(View.GONE);

		// The error, no-network and message views all route their clicks to
		// onErrorResultViewClick. The progress view gets no click handler.
		if (mErrorResultView != null) {
			mErrorResultView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					onErrorResultViewClick();
				}
			});
		}

		if (mNetworkInvalidView != null) {
			mNetworkInvalidView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					onErrorResultViewClick();
				}
			});
		}
		if (mMessageView != null) {
			mMessageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onErrorResultViewClick();
				}
			});
		}
	}

	/**
	 * Inflates with a null parent; the full-size layout params are supplied later by the addView
	 * calls in onCreateView.
	 */
	protected void setStatusView(LayoutInflater inflater) {
		mNetworkInvalidView = inflater.inflate(R.layout.base_network_invalid,
				null);
		mProgressView = inflater.inflate(R.layout.base_progress,
				null);
		mErrorResultView = inflater.inflate(R.layout.base_error_result,
				null);
		mMessageView=inflater.inflate(R.layout.base_message, null);
	}

	/**
	 * Each show method makes exactly one state visible and hides the rest. Which content-side view
	 * is hidden depends on isCreate: mListView when false, mContentView when true.
	 */
	protected void showNetworkInvalidView() {

		if (null != mNetworkInvalidView) {
			mNetworkInvalidView.setVisibility(View.VISIBLE);
		}
		if (null != mProgressView) {
			mProgressView.setVisibility(View.GONE);
		}
		if (null != mErrorResultView) {
			mErrorResultView.setVisibility(View.GONE);
		}
		if (!isCreate) {
			if (null != mListView) {
				mListView.setVisibility(View.GONE);
			}
		} else {
			if (null != mContentView) {
				mContentView.setVisibility(View.GONE);
			}
		}
		if (null != mMessageView) {
			mMessageView.setVisibility(View.GONE);
		}
	}

	protected void showProgressView() {
		if (null != mNetworkInvalidView) {
			mNetworkInvalidView.setVisibility(View.GONE);
		}
		if (null != mProgressView) {
			mProgressView.setVisibility(View.VISIBLE);
		}
		if (null != mErrorResultView) {
			mErrorResultView.setVisibility(View.GONE);
		}
		if (!isCreate) {
			if (null != mListView) {
				mListView.setVisibility(View.GONE);
			}
		} else {
			if (null != mContentView) {
				mContentView.setVisibility(View.GONE);
			}
		}
		if (null != mMessageView) {
			mMessageView.setVisibility(View.GONE);
		}
	}

	protected void showErrorResultView() {
		if (null != mNetworkInvalidView) {
			mNetworkInvalidView.setVisibility(View.GONE);
		}
		if (null != mProgressView) {
			mProgressView.setVisibility(View.GONE);
		}
		if (null != mErrorResultView) {
			mErrorResultView.setVisibility(View.VISIBLE);
		}
		if (!isCreate) {
			if (null != mListView) {
				mListView.setVisibility(View.GONE);
			}
		} else {
			if (null != mContentView) {
				mContentView.setVisibility(View.GONE);
			}
		}
		if(null != mMessageView){
			mMessageView.setVisibility(View.GONE);
		}
	}

	protected void showContentView() {
		if (null != mNetworkInvalidView) {
			mNetworkInvalidView.setVisibility(View.GONE);
		}
		if (null != mProgressView) {
			mProgressView.setVisibility(View.GONE);
		}
		if (null != mErrorResultView) {
			mErrorResultView.setVisibility(View.GONE);
		}
		if (!isCreate) {
			if (null != mListView) {
				mListView.setVisibility(View.VISIBLE);
			}
		} else {
			if (null != mContentView) {
				mContentView.setVisibility(View.VISIBLE);
			}
		}
		if(null != mMessageView){
			mMessageView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Unlike the other show methods, this one hides mListView on either path and also hides
	 * mContentView when isCreate is true.
	 */
	protected void showMessageView(String message){
		if (null != mNetworkInvalidView) {
			mNetworkInvalidView.setVisibility(View.GONE);
		}
		if (null != mProgressView) {
			mProgressView.setVisibility(View.GONE);
		}
		if (null != mErrorResultView) {
			mErrorResultView.setVisibility(View.GONE);
		}
		if (null != mListView) {
			mListView.setVisibility(View.GONE);
		}
		if (isCreate && null != mContentView) {
			mContentView.setVisibility(View.GONE);
		}
		if(null != mMessageView){
			mMessageView.setVisibility(View.VISIBLE);
			// The base_message layout must contain a TextView with id message, which receives the
			// text.
			TextView messgeTV=(TextView)mMessageView.findViewById(R.id.message);
			messgeTV.setText(message);
		}
	}

	/**
	 * initData runs before initView, so view setup can rely on whatever initData prepared.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initData();
		initView();
	}

	/**
	 * 初始化数据
	 */
	public abstract void initData();

	/**
	 * 初始化View
	 */
	public abstract void initView();

	/**
	 * 当Fragment隐藏时执行
	 */
	public void onHide() {

	}

	/**
	 * 当Fragment显示时执行
	 */
	public void onShow() {

	}

	/**
	 * 所在页被选中时执行（TabFragment.setUpdate）
	 */
	public void onTabSelected() {
		// Selecting a tab counts as showing the fragment, so subclasses' onShow logic, such as a
		// first load, also runs on tab selection.
		onShow();
		onFragmentResume();
	}

	/**
	 * 所在页不再被选中时执行
	 */
	public void onTabUnselected() {
		onHide();
	}

	public void onFragmentResume() {
	}

	/**
	 * 没有网络状态的mNetworkInvalidView事件
	 */
	protected void onNetworkInvalidViewClick() {

	}

	/**
	 * 服务器错误状态点击mErrorResultView事件
	 */
	protected void onErrorResultViewClick() {

	}
	
	protected void onMessageViewClick(){
		
	}
	
	/**
	 * Shows an indeterminate dialog with the message. While a dialog is already held it does
	 * nothing, so repeated calls never stack dialogs.
	 */
	public void showProgressDialog(String title, String message) {
		if (progressDialog == null) {
			progressDialog = ProgressDialog.show(mContext, null, message, true);
		}
	}

	/**
	 * Clearing the field after dismissing lets the next showProgressDialog or loadData create a
	 * fresh dialog.
	 */
	public void dissProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	public boolean isLoadingData() {
		return loading;
	}

	/**
	 * The no-argument Handler binds to the looper of the thread that constructs the fragment, so
	 * the network callbacks are turned into main-thread work here.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_GET_DATA:
				// Closes the loading dialog before the subclass sees the result, so
				// analyzeResultEntity can open its own dialog.
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
					progressDialog = null;
				}
				processResponse((ResultEntity) msg.obj);
				// Cleared only after analyzeResultEntity returns, so on a successful reply a
				// loadData call made from inside it is still refused.
				loading = false;
				break;
			// Message -101 wires the enter-key listener onto editView, if a subclass has set one.
			case -101:
				if (editView != null) {
					editView.setOnKeyListener(onKeyListener);
				}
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
		public void onSuccess(String success, String url, int action) {
			// The token is refreshed from the raw reply before anything else is parsed out of it.
			NetUtils.updateTokenFromResponse(success);
			ResultEntity resultEntity = new ResultEntity();
			resultEntity.setCode(NetUtils.getRetFromResponse(success));
			resultEntity.setData(NetUtils.getDataFromResponse(success));
			resultEntity.setMsg(NetUtils.getMsgFromResponse(success));
			Message msg = new Message();
			msg.what = MSG_GET_DATA;
			msg.obj = resultEntity;
			// Sent to the handler rather than processed here, so that analyzeResultEntity touches
			// views on the handler's thread.
			handler.sendMessage(msg);
		}

		@Override
		public void onError(String error, String url, int action) {
			ResultEntity resultEntity = new ResultEntity();
			resultEntity.setMsg(error);
			// Code -2 marks a request that failed before any server reply, letting subclasses tell
			// it apart from server-side codes.
			resultEntity.setCode(-2);
			// 请求失败时关闭弹框并结束加载状态
			handler.post(new Runnable() {
				@Override
				public void run() {
					dissProgressDialog();
					loading = false;
				}
			});
			// This message is queued after the posted runnable, so the dialog is already closed
			// and loading already false when analyzeResultEntity receives the -2 result.
			handler.obtainMessage(MSG_GET_DATA, resultEntity).sendToTarget();
			// A hostname-resolution failure gets the localized connection-failure toast; any other
			// error text is shown as it is and logged.
			if (error.contains("No address associated with hostname")) {
				showShortToast(mContext.getResources().getString(
						R.string.connect_failuer_toast));
			} else {
				ToastUtils.show(mContext, error, 1);
				LogUtil.i(error);
			}
		}
	};

	/**
	 * loadData:(远程加载数据). <br/>
	 * void<br/>
	 */
	protected void loadData(String url, Object object, boolean isShow,
			String content) {
		// Only one request runs at a time. A call made while loading is true sends nothing and
		// just shows a toast.
		if (!loading) {
			loading = true;
			if (isShow) {
				// Any dialog still open is dismissed first, so the new one with the given content
				// replaces it rather than being stacked on top.
				dissProgressDialog();
				progressDialog = ProgressDialog.show(mContext, null, content,
						true);
			}
			// url is a path relative to the fixed API base. For example, loadData("list", params,
			// true, "…") posts to the base followed by list, with action 1.
			url = "https://server.example/api/" + url;
			RequestManager.getInstance().post(url, object, requestListener,
					1);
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
	
	protected void onEnter(){
		
	}

	/**
	 * Consumes every Enter key event, both down and up since the action is not checked, and hides
	 * the soft keyboard when the input method is active.
	 */
	View.OnKeyListener onKeyListener = new View.OnKeyListener() {

		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {

			if (keyCode == KeyEvent.KEYCODE_ENTER) {
				InputMethodManager inputMethodManager = (InputMethodManager) v
						.getContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);
				if (inputMethodManager.isActive()) {
					inputMethodManager.hideSoftInputFromWindow(
							v.getApplicationWindowToken(), 0);
				}
				return true;
			}

			// Any other key falls through to the view's normal handling.
			return false;
		}
	};

}
