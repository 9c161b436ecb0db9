/*
 * Collects a free-text reason and posts it, with the group id taken from the launching intent's
 * "gid" extra, as an application request. The header bar's right button reads the text box and
 * either rejects empty input with a toast or calls applyForLord. applyForLord shows a loading
 * dialog, sends a POST and closes the screen when the server's ret value is anything but -1.
 */
package com.fennonia.paixin.Activity_Community;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.widget.EditText;
import android.widget.Toast;

import com.android.http.RequestManager;
import com.android.http.RequestMap;
import com.fennonia.paixin.Application.PXApplication;
import com.fennonia.paixin.Encapsulation.GlobalHeaderBar;
import com.fennonia.paixin.Interface.ActivityMethods;
import com.fennonia.paixin.R;
import com.fennonia.paixin.Util.Extras;
import com.fennonia.paixin.Util.NetUtils;
import com.fennonia.paixin.ViewElems.ProgressDialog;

public class ApplyForLord extends ActionBarActivity implements ActivityMethods {

	private GlobalHeaderBar globalHeaderBar;
	private PXApplication app = PXApplication.getInstance();
	
	private EditText editText;
	private String gid, content;
	
	private Dialog dialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_apply_for_lord);
		Extras.setActionBarLayout(getActivity(), R.layout.global_header_bar_common2);

		// The caller must supply "gid". finish() only schedules the close, so the dialog and
		// header below are still built during this onCreate.
		gid = getIntent().getStringExtra("gid");
		if (gid == null) {
			finish();
		}

		// Built once here and then shown and dismissed around each request.
		dialog = ProgressDialog.createLoadingDialog(getActivity(), "申请提交中");
		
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
				// Only an exactly empty string is rejected; text of spaces alone is sent.
				content = editText.getText().toString();
				if (content.equals("")) {
					Toast.makeText(getActivity(), "请输入申请原因，及自我介绍", Toast.LENGTH_LONG).show();
				} else {
					applyForLord();
				}

			}
		});
		globalHeaderBar.setValue(true, "申请社长", false, null, true, "发送", false, 0);

		editText = (EditText) findViewById(R.id.edittext);
	}


	private void applyForLord() {
		dialog.show();
		RequestMap params = new RequestMap();
		params.put("gid", gid);
		params.put("reason", content);
		RequestManager.getInstance().post("http://host.example/api/group_lord_apply", params, new RequestManager.RequestListener() {

			@Override
			public void onSuccess(String response, String url, int actionId) {
				// The dialog is dismissed before anything else, so it never stays up after a
				// reply. The server message is shown whatever ret is, but on -1 the screen stays
				// open so the reason can be edited and sent again.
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
				// A transport failure only shows the error text; the screen stays open for a
				// retry.
				Toast.makeText(getActivity(), errorMsg, Toast.LENGTH_LONG).show();
			}
		}, 0);
	}

	@Override
	public Context getActivity() {
		return this;
	}

}
