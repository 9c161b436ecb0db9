package com.fennonia.paixin.people;

import com.fennonia.paixin.Application.PXApplication;
import com.fennonia.paixin.Interface.LoginInterface;
import com.fennonia.paixin.ScreenTest;
import com.fennonia.paixin.Util.NetUtils;

import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import paixin.server.User;

/**
 * The people screens' tests: each starts with a user logged in through the app's own login
 * (NetUtils.login: the session, the token and PXApplication's user data).
 */
public abstract class PeopleTest extends ScreenTest {

	protected User logIn(String phone, String name) throws Exception {
		User user = registered(phone, "secret1");
		user.name = name;
		final boolean[] done = new boolean[1];
		NetUtils.login(RuntimeEnvironment.getApplication(), phone, "secret1", new LoginInterface() {
			@Override
			public void onLoginSuccess(String data) {
				done[0] = true;
			}

			@Override
			public void onLoginFailed(String error) {
			}
		});
		waitFor("the login", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return done[0] && PXApplication.getInstance().userData != null;
			}
		});
		return user;
	}

	protected User other(String phone, String name, String gender) {
		User user = registered(phone, "secret2");
		user.name = name;
		user.gender = gender;
		return user;
	}
}
