/*
 * Entry screen with no action bar and two buttons, one opening Login and one opening
 * RegisterPhone. It registers itself in PXApplication so a successful login can finish it. At
 * creation it also passes the cache and files directory paths to Extras.setPermission.
 */
package com.fennonia.paixin.Activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.Button;

import com.fennonia.paixin.Activity_Register.RegisterPhone;
import com.fennonia.paixin.Application.PXApplication;
import com.fennonia.paixin.R;
import com.fennonia.paixin.Util.Extras;

public class LoginOrRegister extends ActionBarActivity {

	private Button goLoginBtn,goRegisterBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_or_register);
		getSupportActionBar().hide();
		// Lets Login finish this screen after a successful login. The reference stays until
		// this screen is destroyed or another instance replaces it.
		PXApplication.getInstance().loginOrRegister=this; 

		Extras.setPermission(getCacheDir().getAbsolutePath());
		Extras.setPermission(getFilesDir().getAbsolutePath());
		
		goLoginBtn=(Button) findViewById(R.id.login_or_register_login);
		goRegisterBtn=(Button) findViewById(R.id.login_or_register_register);
		
		goLoginBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(),Login.class));
			}
		});
		goRegisterBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(),RegisterPhone.class));
			}
		});
	}

	@Override
	protected void onDestroy() {
		// The reference is cleared only if it still points here. If a newer instance registered
		// itself before this one is destroyed, that newer reference is kept.
		if (PXApplication.getInstance().loginOrRegister == this) {
			PXApplication.getInstance().loginOrRegister = null;
		}
		super.onDestroy();
	}

	private Context getActivity() {
		return this;
	}
}
