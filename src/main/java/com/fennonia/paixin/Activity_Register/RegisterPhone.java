/*
 * First registration step: the user types a phone number, and the next button is usable only while
 * the text passes Extras.checkValidationOfPhone. Tapping it posts the number to the
 * registration-code endpoint and shows the server's message. On ret 1 it opens Validation with the
 * phone number as an extra. Before building its views, the activity adds itself to the
 * application's regActivities list and resets the token through NetUtils.setTokenByLogout.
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

public class RegisterPhone extends ActionBarActivity implements ActivityMethods{
	
	/** 顶部导航栏 */
	private GlobalHeaderBar globalHeaderBar;
	/** 手机号输入框 */
	private EditText phoneNumber = null;
	/** 下一步按钮 */
	private Button nextBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_register_phone);
		Extras.setActionBarLayout(getActivity(), R.layout.global_header_bar_common);
		PXApplication.getInstance().regActivities.add(this);
		
		NetUtils.setTokenByLogout(getActivity());
		
		findViewsAndSetListeners();
		
	}
	
	@Override
	protected void onDestroy() {
		// Hides the keyboard tied to the phone box before the activity is torn down.
		KeyboardUtils.hideKeoard(phoneNumber);
		super.onDestroy();
	}

	@Override
	public void findViewsAndSetListeners() {
		
		/** 先设置好GlobalHeaderBar，并用callback接口回调 */
		globalHeaderBar = new GlobalHeaderBar(getActivity(), new GlobalHeaderBar.GlobalHeaderBarClickCallBack(){
			@Override
			public void left() {
				finish();
			}
			@Override
			public void center() {
			}
			@Override
			public void right() {
			}
		});
		// Of the three header callbacks only left acts, closing this screen; center and right are
		// empty.
		globalHeaderBar.setValue(true, "设置手机", false, null, false, null, false, -1);
		
		phoneNumber = (EditText)findViewById(R.id.register_phone_edittext_phone_num);
		nextBtn = (Button)findViewById(R.id.btn);
		
		phoneNumber.addTextChangedListener(textWatcher);
		KeyboardUtils.KeyBoard(phoneNumber, true);
		nextBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Empty text gets a toast asking for a number, and text that fails validation gets
				// no feedback here. Valid text sends the request. These checks repeat the guard
				// the text watcher already applies to clickability.
				if (phoneNumber.getText().toString().equals("")) {
					Toast.makeText(getActivity(), "请输入手机号", Toast.LENGTH_LONG).show();
				} else if (Extras.checkValidationOfPhone(phoneNumber.getText().toString())) {
					RequestMap params = new RequestMap();
					params.put("phone", phoneNumber.getText().toString());
					RequestManager.getInstance().post("http://api.example/api/regcode",
							params , new RequestManager.RequestListener() {

						@Override
						public void onRequest() {}

						@Override
						public void onSuccess(String response, String url,
								int actionId) {
							NetUtils.updateTokenFromResponse(response);
							Toast.makeText(getActivity(), NetUtils.getMsgFromResponse(response), Toast.LENGTH_LONG).show();
							// The message toast shows for every reply, but only ret 1 advances.
							// This screen is not finished, so Back from Validation returns here.
							if(1 == NetUtils.getRetFromResponse(response)){
								Intent intent = new Intent();
								intent.setClass(getActivity(), Validation.class);
								// Re-reads the box when the reply arrives, so an edit made while
								// the request was in flight is what gets passed on.
								intent.putExtra("phone", phoneNumber.getText().toString());
								startActivity(intent);
							}
						}

						@Override
						public void onError(String errorMsg, String url,
								int actionId) {
							Toast.makeText(getActivity(), "验证码发送失败，请检查网络后重试", Toast.LENGTH_LONG).show();
						}
					}, 0x01);
					
				}
			}
		});
		// Must come after setOnClickListener, which makes a view clickable; without it the button
		// would accept taps before any number is typed.
		nextBtn.setClickable(false);
	
	}
	
	/** 
	 验证手机输入、激活btn按钮的监听器 
	 */
	private TextWatcher textWatcher = new TextWatcher(){
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Runs on each edit. A box that becomes empty or fails validation dims the button and
			// disables it; a valid number restores the normal style and enables it.
			if("".equals(phoneNumber.getText().toString()) || 
					!Extras.checkValidationOfPhone(phoneNumber.getText().toString())){
				nextBtn.setBackgroundResource(R.drawable.rc_lor_btn_pressed);
				nextBtn.setTextColor(getResources().getColor(R.color.lor_btn_text_pressed));
				nextBtn.setClickable(false);
			}else{
				nextBtn.setBackgroundResource(R.drawable.rc_lor_btn_selector);
				nextBtn.setTextColor(getResources().getColor(R.color.lor_btn_text_normal));
				nextBtn.setClickable(true);
			}
		}
		@Override
		public void afterTextChanged(Editable s) {}
	};

	
	@Override
	public Context getActivity() {
		// Lets the anonymous listeners reach the activity as a Context, since this inside them
		// refers to the listener.
		return this;
	}

}
