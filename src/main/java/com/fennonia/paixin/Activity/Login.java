/*
 * Signs a user in with a username or phone number and a password. The login button is enabled only
 * while both fields hold text. A click runs a chain of callbacks: server login, then homepage
 * data, then loginEm, and finally a switch to Homepage that also finishes the registered
 * LoginOrRegister screen. onCreate also reads intent flags and shows dialogs for an account
 * conflict, a removed account or a network error. The header's left button closes the screen and
 * its right button opens registration.
 */
package com.fennonia.paixin.Activity;

import android.app.Dialog;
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

import com.fennonia.paixin.Activity_Register.RegisterPhone;
import com.fennonia.paixin.Application.PXApplication;
import com.fennonia.paixin.DB.UserService;
import com.fennonia.paixin.Encapsulation.GlobalHeaderBar;
import com.fennonia.paixin.Interface.LoadHomepageData;
import com.fennonia.paixin.Interface.LoginEMInterface;
import com.fennonia.paixin.Interface.LoginInterface;
import com.fennonia.paixin.R;
import com.fennonia.paixin.Util.DialogUtil;
import com.fennonia.paixin.Util.Extras;
import com.fennonia.paixin.Util.KeyboardUtils;
import com.fennonia.paixin.Util.NetUtils;
import com.fennonia.paixin.ViewElems.ProgressDialog;
import com.fennonia.paixin.model_data.UserPassword;

public class Login extends ActionBarActivity {

	private Dialog dialog;

	private GlobalHeaderBar globalHeaderBar;
	private EditText usernameEditText, passwordEditText;
	private Button loginBtn;
	private PXApplication app = PXApplication.getInstance();
	private UserPassword userPassword;
	private UserService userService;
	
	private String username;
	private String password;
	
	public static final String INTENT_TO_RESET="reset";
	/**
	 * Value of the "to" extra that makes onCreate open the settings dialog. A missing extra reads
	 * as -1 and shows nothing.
	 */
	public static final int FROM_NET_ERROR=-200;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		
		Extras.setActionBarLayout(getActivity(), R.layout.global_header_bar_common);
		dialog=ProgressDialog.createLoadingDialog(getActivity(),null);
		globalHeaderBar = new GlobalHeaderBar(getActivity(), new GlobalHeaderBar.GlobalHeaderBarClickCallBack() {

			@Override
			public void right() {
				startActivity(new Intent(getActivity(), RegisterPhone.class));

			}

			@Override
			public void left() {
				finish();
			}

			@Override
			public void center() {
			}
		});
		globalHeaderBar.setValue(true, "登陆", false, null, true, "免费注册", false, 0);
		
		userService= new UserService(getActivity());
		
		findViewsAndSetListeners();
		
		Intent intent=getIntent();
		if(intent!=null){
			int from=intent.getIntExtra("to", -1);
			boolean conflict=intent.getBooleanExtra("conflict", false);
	        boolean account_remove = intent.getBooleanExtra("account_remove", false);
			
	        // The three checks are independent, so an intent with several flags set shows several
	        // dialogs.
	        if(conflict){
	            DialogUtil.showReLoginSettingDialog(Login.this,"当前账号已在其他设备登陆，为了您的账号安全，请重启或退出！");
	        }
	        if(account_remove){
	            DialogUtil.showReLoginSettingDialog(Login.this,"当前账号已失效");
	        }
	        if(from==FROM_NET_ERROR){
	        	DialogUtil.showToSettingDialog(Login.this);
	        }
		}
	}
	
	@Override
	protected void onDestroy() {
		// Hides the keyboard tied to the username field before the activity is torn down.
		KeyboardUtils.hideKeoard(usernameEditText);
		super.onDestroy();
	}

	private void findViewsAndSetListeners() {
		loginBtn = (Button) findViewById(R.id.btn);

		usernameEditText = (EditText) findViewById(R.id.login_edittext_username);
		passwordEditText = (EditText) findViewById(R.id.login_edittext_password);
		
		// Both fields share one watcher, and it checks both of them every time, so an edit in
		// either field updates the button.
		usernameEditText.addTextChangedListener(textWatcher);
		passwordEditText.addTextChangedListener(textWatcher);
		
		userPassword=app.userPassword;
		
		KeyboardUtils.KeyBoard(usernameEditText, true);

		findViewById(R.id.btn_forget).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Login.this, ResetPassActivity.class);
				startActivity(intent);
			}
		});

		//点击登陆
		loginBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				username = usernameEditText.getText().toString();
				// Only an exact empty string is rejected. Text made of spaces passes and is sent
				// to the server.
				if (username.equals("")) {
					Toast toast=Toast.makeText(getActivity(), "请输入手机号或拍信号", Toast.LENGTH_LONG);
					toast.show();
				} else {
					password = passwordEditText.getText().toString();
					if (password.equals("")) {
						Toast.makeText(getActivity(), "请输入密码", Toast.LENGTH_LONG).show();
					} else {
						// Shown before the request; every success or failure branch below
						// dismisses it.
						dialog.show();
						// Each step starts only after the previous one succeeds: login, then
						// homepage data, then loginEm, then navigation. The loading dialog is
						// dismissed when any step fails or on full success.
						NetUtils.login(getActivity(), username, password,new LoginInterface() {
							@Override
							public void onLoginSuccess(String response) {
								//拉取homepage某些数据
								app.toLoadHomepageData(new LoadHomepageData() {

									@Override
									public void onSuccess() {
										PXApplication.getInstance().loginEm(new LoginEMInterface() {
											
											@Override
											public void onSuccess() {
												runOnUiThread(new Runnable() {
													@Override
													public void run() {
														dialog.dismiss();
														startActivity(new Intent(getActivity(), Homepage.class));
														finish();
														// LoginOrRegister sets this reference while it
														// exists. Finishing it here removes the entry screen
														// from the back stack once Homepage opens.
														if(app.loginOrRegister!=null){
															app.loginOrRegister.finish();
														}
													}
												});
											}
											
											@Override
											public void onError() {
												dialog.dismiss();
												DialogUtil.showToSettingDialog(Login.this);
											}
										});			
									}
									
									@Override
									public void onError() {
										dialog.dismiss();
										DialogUtil.showToSettingDialog(Login.this);
									}
								});
							}

							@Override
							public void onLoginFailed(String response) {
								dialog.dismiss();
								// The message shown is whatever NetUtils.getMsgFromResponse
								// extracts from the server response.
								Toast.makeText(getActivity(), NetUtils.getMsgFromResponse(response), Toast.LENGTH_LONG).show();
							}
						});
					}
				}
			}
		});
		
		// This runs after setOnClickListener, which marks a view clickable. Starting with an empty
		// field therefore leaves the button disabled until the watcher sees both fields filled.
		// The button keeps its layout styling until the first edit.
		if("".equals(usernameEditText.getText().toString())||"".equals(passwordEditText.getText().toString()))
			loginBtn.setClickable(false);
	}

	public Context getActivity() {
		return this;
	}

	/**
	 * Created before onCreate runs, but the callback reads the edit text fields only when text
	 * changes, and by then both have been assigned.
	 */
	private TextWatcher textWatcher=new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// If either field is empty, the button gets the pressed-look background and text
			// colour and stops being clickable. If both are filled, it gets the normal selector
			// and becomes clickable. Example: username filled and password empty leaves it
			// disabled.
			if("".equals(usernameEditText.getText().toString())||"".equals(passwordEditText.getText().toString())){
				loginBtn.setBackgroundResource(R.drawable.rc_lor_btn_pressed);
				loginBtn.setTextColor(getResources().getColor(R.color.lor_btn_text_pressed));
				loginBtn.setClickable(false);
			}else{
				loginBtn.setBackgroundResource(R.drawable.rc_lor_btn_selector);
				loginBtn.setTextColor(getResources().getColor(R.color.lor_btn_text_normal));
				loginBtn.setClickable(true);
			}
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}
		
		@Override
		public void afterTextChanged(Editable s) {
		}
	};
}
