/*
 * Shows a welcome screen and, when stored credentials are present, tries to sign the user in
 * without any input. The banner animates in at once. The login and register buttons appear only
 * when no credentials exist or the server login fails. A successful auto-login runs three
 * asynchronous steps in order (server login, homepage data load, messaging login) before opening
 * the home screen. A failure after the server login sends the user to the login screen instead.
 */
package com.fennonia.paixin.Activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fennonia.paixin.Activity_Register.RegisterPhone;
import com.fennonia.paixin.Application.PXApplication;
import com.fennonia.paixin.Interface.LoadHomepageData;
import com.fennonia.paixin.Interface.LoginEMInterface;
import com.fennonia.paixin.Interface.LoginInterface;
import com.fennonia.paixin.R;
import com.fennonia.paixin.Util.LayoutResizer;
import com.fennonia.paixin.Util.NetUtils;
import com.fennonia.paixin.model_data.LoginInfo;

public class Welcome extends Activity {
	private ImageView banner;
	private Button goLoginBtn, goRegisterBtn;
	private LoginInfo loginInfo;
	private LinearLayout btns;
	private PXApplication app = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);
		banner = (ImageView) findViewById(R.id.welcome_banner);
		btns = (LinearLayout) findViewById(R.id.btns);
		// The resize has to happen before setAnimNormal, so the banner animates at its final
		// width.
		LayoutResizer.widthResizer(banner,0.6666666666666666);	 //banner width is two thirds of the screen width
		setAnimNormal();
		goLoginBtn = (Button) findViewById(R.id.login_or_register_login);
		goRegisterBtn = (Button) findViewById(R.id.login_or_register_register);
		
		goLoginBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				startActivity(new Intent(getActivity(),Login.class));
				finish();
			}
		});
		
		goRegisterBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				startActivity(new Intent(getActivity(),RegisterPhone.class));
				finish();
			}
		});
		
		app = (PXApplication) getApplication();
		loginInfo = new LoginInfo();
		// Auto-login needs both user and password to be non-null; if either is null, the buttons
		// are revealed at once.
		if (loginInfo.user != null && loginInfo.password != null) {
			login(loginInfo);
		} else {
			setAnimAll();
		}
	}
	
	/**
	 * The callbacks are nested, so each step starts only after the previous one succeeds. Both
	 * later failures open Login with extra "to" set to -200. A server-side failure instead stays
	 * here and shows the buttons.
	 */
	private void login(LoginInfo loginInfo) {
		NetUtils.login(getActivity(), loginInfo.user, loginInfo.password, new LoginInterface() {
			public void onLoginSuccess(String uid) {
				app.toLoadHomepageData(new LoadHomepageData() {
					public void onSuccess() {
						PXApplication.getInstance().loginEm(new LoginEMInterface() {
							public void onSuccess() {
								startActivity(new Intent(getActivity(), Homepage.class));
								finish();
							}
							public void onError() {
								Intent intent = new Intent(getActivity(),Login.class);
								intent.putExtra("to", -200);
								startActivity(intent);
								finish();
							}
						}); //login in easemobim of register
					}
					public void onError() {
						Intent intent = new Intent(getActivity(),Login.class);
						intent.putExtra("to", -200);
						startActivity(intent);
						finish();
					}
				});
			}
			public void onLoginFailed(String str) {
				setAnimAll();
			}
		});
	}
	
	/**
	 * setFillAfter keeps both views at the animation's end position rather than snapping back;
	 * buttons and banner are animated together.
	 */
	private void setAnimAll() {
		Animation testAnim = AnimationUtils.loadAnimation(this, R.anim.push_up_btns);
		testAnim.setFillAfter(true);
		btns.startAnimation(testAnim);
		btns.setVisibility(View.VISIBLE);
		Animation testAnim1 = AnimationUtils.loadAnimation(this, R.anim.push_up_banner);
		testAnim1.setFillAfter(true);
		banner.startAnimation(testAnim1);
		banner.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Animates only the banner; the button row keeps whatever visibility the layout gives it until
	 * setAnimAll runs.
	 */
	private void setAnimNormal() {
		Animation testAnim1 = AnimationUtils.loadAnimation(this, R.anim.push_up_banner_normal);
		testAnim1.setFillAfter(true);
		banner.startAnimation(testAnim1);
		banner.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Lets the anonymous listeners and callbacks pass this Activity where a Context is needed.
	 */
	private Context getActivity() {
		return this;
	}
	
	
	
}
