package com.fennonia.paixin.Activity_Me;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.widget.EditText;
import android.widget.Toast;

import com.android.http.RequestManager;
import com.android.http.RequestMap;
import com.fennonia.paixin.Encapsulation.GlobalHeaderBar;
import com.fennonia.paixin.Interface.ActivityMethods;
import com.fennonia.paixin.R;
import com.fennonia.paixin.Util.Extras;
import com.fennonia.paixin.Util.GlobalVariables;
import com.fennonia.paixin.Util.NetUtils;
import com.fennonia.paixin.ViewElems.ProgressDialog;

/**
 * 意见反馈 (from MySetting): the text typed is posted to feedback as "content"; an empty text is
 * refused with a toast. The screen closes when the server takes it.
 */
public class Feedback extends ActionBarActivity implements ActivityMethods {

	private GlobalHeaderBar globalHeaderBar;
	private EditText editText;
	private String content;

	private Dialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		Extras.setActionBarLayout(getActivity(), R.layout.global_header_bar_common2);

		dialog = ProgressDialog.createLoadingDialog(getActivity(), "反馈提交中");

		findViewsAndSetListeners();
	}

	@Override
	public void findViewsAndSetListeners() {

		globalHeaderBar = new GlobalHeaderBar(getActivity(), new GlobalHeaderBar.GlobalHeaderBarClickCallBack() {

			@Override
			public void left() {
				finish();
			}

			@Override
			public void center() {

			}

			@Override
			public void right() {
				content = editText.getText().toString();
				if (content.equals("")) {
					Toast.makeText(getActivity(), "请输入反馈内容", Toast.LENGTH_LONG).show();
				} else {
					sendFeedback();
				}
			}
		});
		globalHeaderBar.setValue(true, "意见反馈", false, null, true, "发送", false, 0);

		editText = (EditText) findViewById(R.id.feedback_content);
	}

	private void sendFeedback() {
		dialog.show();
		RequestMap params = new RequestMap();
		params.put("content", content);
		RequestManager.getInstance().post(GlobalVariables.Feedback, params, new RequestManager.RequestListener() {

			@Override
			public void onSuccess(String response, String url, int actionId) {
				dialog.dismiss();
				NetUtils.updateTokenFromResponse(response);
				Toast.makeText(getActivity(), NetUtils.getMsgFromResponse(response), Toast.LENGTH_LONG).show();
				if (NetUtils.getRetFromResponse(response) != -1) {
					finish();
				}
			}

			@Override
			public void onRequest() {

			}

			@Override
			public void onError(String errorMsg, String url, int actionId) {
				dialog.dismiss();
				Toast.makeText(getActivity(), "反馈提交失败", Toast.LENGTH_LONG).show();
			}
		}, 0);
	}

	@Override
	public Context getActivity() {
		return this;
	}

}
