package com.fennonia.paixin.people;

import com.fennonia.paixin.Application.PXApplication;
import com.fennonia.paixin.Interface.LoadHomepageData;
import com.fennonia.paixin.Interface.LoginInterface;
import com.fennonia.paixin.Util.NetUtils;
import com.fennonia.paixin.photos.PhotoScreenTest;

import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import paixin.server.User;

/**
 * The people screens' tests: each starts with a user logged in through the app's own login
 * (NetUtils.login, then the globals Login readies for Homepage); the photo tests'
 * helpers publish and like photos as other users.
 */
public abstract class PeopleTest extends PhotoScreenTest {

	protected User logIn(String phone, String name) throws Exception {
		User user = registered(phone, "secret1");
		user.name = name;
		final boolean[] done = new boolean[1];
		NetUtils.login(RuntimeEnvironment.getApplication(), phone, "secret1", new LoginInterface() {
			@Override
			public void onLoginSuccess(String data) {
				PXApplication.getInstance().toLoadHomepageData(new LoadHomepageData() {
					@Override
					public void onSuccess() {
						done[0] = true;
					}

					@Override
					public void onError() {
					}
				});
			}

			@Override
			public void onLoginFailed(String error) {
			}
		});
		waitFor("the login", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return done[0];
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
