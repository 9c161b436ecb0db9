/*
 * Second registration step: collects a name and a password, posts the phone number, password and
 * verification code to the register endpoint, and on success opens SetBirthday with all four
 * values. The phone and code arrive in the launching intent from Validation. One TextWatcher
 * shared by both fields keeps the Next button disabled until the name is non-empty and the
 * password has at least six characters. A server reply about the code sends the user back to
 * Validation by finishing this screen.
 */
package com.fennonia.paixin.Activity_Register;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.http.RequestManager;
import com.android.http.RequestMap;
import com.fennonia.paixin.Application.PXApplication;
import com.fennonia.paixin.Encapsulation.GlobalHeaderBar;
import com.fennonia.paixin.Interface.ActivityMethods;
import com.fennonia.paixin.R;
import com.fennonia.paixin.Util.Extras;
import com.fennonia.paixin.Util.KeyboardUtils;
import com.fennonia.paixin.Util.NetUtils;
import com.fennonia.paixin.model_data.LoginInfo;

public class SetRegister extends ActionBarActivity implements ActivityMethods{
	/**
	 * Both are read once from the intent extras. They are forwarded unchanged to the register
	 * request and to SetBirthday.
	 */
	private String phone, code;
	private GlobalHeaderBar globalHeaderBar;
	private EditText usernameField, passwordField;
	private Button nextBtn;
	/**
	 * These are copied from the fields only when Next is clicked, so goNext forwards exactly the
	 * values that were submitted, not text typed afterwards.
	 */
	private String name, password;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_register);
		Extras.setActionBarLayout(getActivity(), R.layout.global_header_bar_common);
		// Joining regActivities lets UploadAvatar's ready() pass this activity to
		// killRegActivities once registration ends.
		PXApplication.getInstance().regActivities.add(this);
		// getExtras() is dereferenced without a check, so this activity must be started with
		// extras, as Validation does.
		phone = getIntent().getExtras().getString("phone");
		code = getIntent().getExtras().getString("code");
		this.findViewsAndSetListeners();
	}
	
	@Override
	protected void onDestroy() {
		KeyboardUtils.hideKeoard(usernameField);
		super.onDestroy();
	}
	
	@Override
	public void findViewsAndSetListeners() {
		globalHeaderBar = new GlobalHeaderBar(this.getActivity(), new GlobalHeaderBar.GlobalHeaderBarClickCallBack() {
			@Override public void right() {}
			@Override public void center() {}
			@Override public void left() {	finish();	}
		});
		globalHeaderBar.setValue(true, "名字和密码", false, null, false, null, false, -1);
		usernameField = (EditText) findViewById(R.id.set_register_edittext_name);
		passwordField = (EditText) findViewById(R.id.set_register_edittext_password);
		usernameField.addTextChangedListener(textWatcher);
		passwordField.addTextChangedListener(textWatcher);
		// The keyboard opened on the name field here is hidden again in onDestroy.
		KeyboardUtils.KeyBoard(usernameField, true);
		nextBtn = (Button) findViewById(R.id.btn);
		nextBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				name = usernameField.getText().toString();
				password = passwordField.getText().toString();
				RequestMap paramMap = new RequestMap();
				// Only phone, password and code are posted; the name travels on to SetBirthday
				// through goNext.
				paramMap.put("phone", phone);
				paramMap.put("password", password);
				paramMap.put("code", code);
				RequestManager.getInstance().post("https://api.example/api/regist", paramMap,
					new RequestManager.RequestListener() {
						@Override public void onRequest() {}
						@Override public void onError(String errorMsg, String url, int requestCode) {
							Toast.makeText(getActivity(), errorMsg, Toast.LENGTH_LONG).show();
						}
						@Override public void onSuccess(String data, String url, int requestCode) {
							// The token is refreshed from every successful HTTP response before
							// the result code is checked, whether or not registration was
							// accepted.
							NetUtils.updateTokenFromResponse(data);
							// A ret of 1 means the server accepted the registration. Any other
							// value shows the server message, and if that message contains the
							// text checked below the activity finishes, returning to Validation to
							// enter a new code.
							if(1 == NetUtils.getRetFromResponse(data)) {
								// The new LoginInfo instance is not stored anywhere in this class.
								new LoginInfo(phone, password);
								goNext();
							} else {
								String info = NetUtils.getMsgFromResponse(data);
								Toast.makeText(getActivity(), info, Toast.LENGTH_LONG).show();
								if(info.contains("验证码")) finish();
							}
						}
					}, 0);
			}
		});
		// setOnClickListener makes a View clickable, so disabling has to come after it; the
		// TextWatcher re-enables the button later.
		nextBtn.setClickable(false);
	}
	
	private void goNext() {
		Intent intent = new Intent();
		intent.setClass(getActivity(), SetBirthday.class);
		intent.putExtra("phone", phone);
		intent.putExtra("code", code);
		intent.putExtra("name", name);
		intent.putExtra("password", password);
		startActivity(intent);
	}
	
	/**
	 * Runs on every edit of either field and re-checks both. For example, name "a" with password
	 * "abc12" (5 chars) keeps the button disabled, while "abc123" (6 chars) enables it.
	 */
	private TextWatcher textWatcher = new TextWatcher() {
		public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			if (!"".equals(usernameField.getText().toString()) && !"".equals(passwordField.getText().toString())
					&& passwordField.getText().toString().length() >= 6) {
				nextBtn.setBackgroundResource(R.drawable.rc_lor_btn_selector);
				nextBtn.setTextColor(getResources().getColor(R.color.lor_btn_text_normal));
				nextBtn.setClickable(true);
			} else {
				nextBtn.setBackgroundResource(R.drawable.rc_lor_btn_pressed);
				nextBtn.setTextColor(getResources().getColor(R.color.lor_btn_text_pressed));
				nextBtn.setClickable(false);
			}	
		}
		public void afterTextChanged(Editable s) { }
	};
	
	/**
	 * Anonymous listeners use this as their Context, because inside them the keyword this refers
	 * to the listener rather than the activity.
	 */
	@Override
	public Context getActivity() {
		return this;
	}

}
