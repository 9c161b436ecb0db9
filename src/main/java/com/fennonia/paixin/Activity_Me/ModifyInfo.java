/*
 * Edits one text field of the user profile: the caller passes the field key, its current value and
 * a title, and the save button posts the edited text under that key. On ret 1 the text is written
 * into the shared user model by field name and the screen finishes. Leaving by the left button or
 * the back key returns the current text with result code -100.
 */
package com.fennonia.paixin.Activity_Me;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.KeyEvent;
import android.widget.EditText;

import com.android.http.RequestManager;
import com.android.http.RequestMap;
import com.fennonia.paixin.Application.PXApplication;
import com.fennonia.paixin.Encapsulation.GlobalHeaderBar;
import com.fennonia.paixin.R;
import com.fennonia.paixin.Util.Extras;
import com.fennonia.paixin.Util.Map2Entity;
import com.fennonia.paixin.Util.NetUtils;
import com.fennonia.paixin.model_data.UserDataModel;

public class ModifyInfo extends ActionBarActivity {

	private UserDataModel userData;
	private PXApplication app;

	private Intent intent;
	private Bundle bundle;

	private EditText editText;

	private String about;
	private String value;
	private String key;
	
	private String newValue;
	
	private String postUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_info);
		Extras.setActionBarLayout(getActivity(),
				R.layout.global_header_bar_common2);
		app = (PXApplication) getApplication();
		userData = app.userData;
		editText = (EditText) findViewById(R.id.modify_info_edittext);
		intent = getIntent();
		bundle = intent.getExtras();
		key = bundle.getString("key");
		value = bundle.getString("value");
		about = bundle.getString("about");
		GlobalHeaderBar globalHeaderBar = new GlobalHeaderBar(getActivity(),
				new GlobalHeaderBar.GlobalHeaderBarClickCallBack() {
					
					@Override
					public void right() {
						postInfo();
					}
					
					@Override
					public void left() {
						justExit();
					}
					
					@Override
					public void center() {
						
					}
				});
		globalHeaderBar.setValue(false, null, true, about,
				true, "保存", false, 0);
		editText.setText(value);
	}

	private void postInfo() {
		newValue=editText.getText().toString();
		com.android.http.RequestMap postParam = new com.android.http.RequestMap();
		// key serves both as the request parameter name and, after success, as the model field
		// name, so it has to match a field of UserDataModel.
		postParam.put(key, newValue);
		RequestManager.getInstance().post("https://app.example/api/user_chinf",
				postParam, new RequestManager.RequestListener() {

					@Override
					public void onSuccess(String data, String url, int actionId) {
						NetUtils.updateTokenFromResponse(data);
						System.out.print(data);
						int ret = NetUtils.getRetFromResponse(data);
						if (1 == ret) {
							Map2Entity.setEntityValueByFieldName("com.fennonia.paixin.model_data.UserDataModel", key, newValue, userData);
							Intent intent = new Intent();
							intent.putExtra("value", editText.getText()
									.toString());
							// Success is reported as RESULT_CANCELED carrying the posted text,
							// while leaving without posting uses -100.
							setResult(Activity.RESULT_CANCELED, intent);
							finish();
						}
					}

					@Override
					public void onRequest() {
					}

					@Override
					public void onError(String error, String url, int actionId) {
						System.out.print(error);
					}
				}, 1);
	}

	private void justExit() {
		Intent intent = new Intent();
		// The unsaved text is still returned here even though nothing was posted.
		intent.putExtra("value", editText.getText().toString());
		setResult(-100, intent);
		finish();
	}

	private Context getActivity() {
		return this;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			justExit();
		}
		return super.dispatchKeyEvent(event);
	}
}
