/*
 * Verification-code step: runs a 60-second countdown on the resend button, lets the user request a
 * new code afterwards, and forwards the phone number and the typed four-character code to
 * SetRegister. The activity is itself the Runnable posted to a Handler. Each run ticks remainTime
 * down, relabels the resend button and reposts itself until the count is used up, then enables the
 * button. A successful resend resets remainTime and starts the chain again. The code is not
 * checked here; SetRegister submits it with the registration.
 */
package com.fennonia.paixin.Activity_Register;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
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

public class Validation extends ActionBarActivity implements ActivityMethods, Runnable{
	private GlobalHeaderBar globalHeaderBar;
	private String phone;
	private Button nextBtn, resend;
	private EditText validationCode;
	/**
	 * Seconds left before resend is allowed. Because run() post-decrements, the first tick shows
	 * 59.
	 */
	private int remainTime = 60;
	/**
	 * Created during field initialisation on the UI thread, so run() executes there and can update
	 * the button directly.
	 */
	private Handler handler = new Handler();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_validation);
		Extras.setActionBarLayout(getActivity(), R.layout.global_header_bar_common);
		PXApplication.getInstance().regActivities.add(this);
		phone = this.getIntent().getExtras().getString("phone");
		// The first tick can be posted before the views are found, because the posted run() only
		// executes after onCreate returns.
		handler.postDelayed(this, 1000);
		this.findViewsAndSetListeners();
	}
	
	@Override
	protected void onDestroy() {
		// Removing pending callbacks stops the countdown chain from touching the views of a
		// destroyed activity.
		handler.removeCallbacks(this);
		KeyboardUtils.hideKeoard(validationCode);
		super.onDestroy();
	}
	
	@Override
	public void findViewsAndSetListeners() {
		globalHeaderBar = new GlobalHeaderBar(this.getActivity(), new GlobalHeaderBar.GlobalHeaderBarClickCallBack() {
			@Override public void right() {}
			@Override public void center() {}
			@Override public void left() {	finish();	}
		});
		globalHeaderBar.setValue(true, "验证手机", false, null, false, null, false, -1);
		nextBtn = (Button) findViewById(R.id.btn);
		validationCode = (EditText) findViewById(R.id.validation_edittext_code);
		resend = (Button) findViewById(R.id.validation_btn_resend);
		validationCode.addTextChangedListener(textWatcher);
		KeyboardUtils.KeyBoard(validationCode, true);
		resend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				RequestMap paramMap = new RequestMap();
				paramMap.put("phone", phone);
				RequestManager.getInstance().post("http://api.example/api/regcode", paramMap, new RequestManager.RequestListener() {
					@Override
					public void onSuccess(String data, String url, int requestCode) {
						NetUtils.updateTokenFromResponse(data);
						// The server message is shown whatever ret is; only ret 1 restarts the
						// countdown.
						Toast.makeText(getActivity(), NetUtils.getMsgFromResponse(data), Toast.LENGTH_LONG).show();
						if(1 == NetUtils.getRetFromResponse(data)) {
							// Resetting to 60 and posting a new tick repeats the same 60-second
							// countdown that onCreate started.
							remainTime = 60;
							resend.setBackgroundResource(R.drawable.rc_lor_btn_pressed);
							resend.setTextColor(getResources().getColor(R.color.lor_btn_text_pressed));
							resend.setClickable(false);
							resend.setText("重新获得验证码（" + remainTime + "）");
							handler.postDelayed(Validation.this, 1000);
						}
					}
					@Override public void onRequest() {}
					@Override public void onError(String errorMsg, String url, int requestCode) {}
				}, 1);
			}
		});
		// Resend stays disabled until the first countdown ends. This must follow
		// setOnClickListener, which makes the button clickable.
		resend.setClickable(false);
		nextBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String code = validationCode.getText().toString();
				if (code.equals("")){
					Toast.makeText(getActivity(), "请输入验证码", Toast.LENGTH_LONG).show();
				}else{
					Intent intent = new Intent();
		        	intent.setClass(getActivity(), SetRegister.class);
		        	intent.putExtra("phone", phone);
		        	// The code is passed on unverified. SetRegister posts it with the registration
		        	// and finishes itself if the server message complains about the code.
		        	intent.putExtra("code", validationCode.getText().toString());
		        	startActivity(intent);
				}
			}
		});
		nextBtn.setClickable(false);
	}
	
	private TextWatcher textWatcher = new TextWatcher() {
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Next is enabled only for exactly four characters: "123" or "12345" disables it,
			// "1234" enables it.
			if (!"".equals(validationCode.getText().toString()) && validationCode.getText().toString().length() == 4) {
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

	@Override
	public Context getActivity() {
		return this;
	}

	@Override
	public void run() {
		// Post-decrement: when remainTime is 1, the test passes, the label shows 0 and one more
		// tick is posted. On that tick 0 > 0 fails, remainTime becomes -1 and resend is enabled,
		// so the button unlocks about 60 seconds after the chain starts.
		if(remainTime-- > 0) {
			resend.setBackgroundResource(R.drawable.rc_lor_btn_pressed);
			resend.setTextColor(getResources().getColor(R.color.lor_btn_text_pressed));
			resend.setClickable(false);
			resend.setText("重新获得验证码（" + remainTime + "）");
			handler.postDelayed(Validation.this, 1000);
		}else {
			resend.setBackgroundResource(R.drawable.rc_lor_btn_selector);
			resend.setTextColor(getResources().getColor(R.color.lor_btn_text_normal));
			resend.setClickable(true);
			resend.setText("重新获得验证码");
		}
	}
}
