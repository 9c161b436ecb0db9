package com.fennonia.paixin.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.fennonia.paixin.Activity.Homepage;
import com.fennonia.paixin.Activity.Login;
import com.fennonia.paixin.Activity.LoginOrRegister;
import com.fennonia.paixin.Application.PXApplication;
import com.fennonia.paixin.R;
import com.fennonia.paixin.ScreenTest;
import com.fennonia.paixin.model_data.LoginInfo;

import org.junit.Test;

import java.util.concurrent.Callable;

import paixin.server.User;

/**
 * Logging in on the Login screen, opened from the LoginOrRegister gate.
 */
public class LoginTest extends ScreenTest {

	@Test
	public void loginWithPaixinIdOpensHomepageAndClosesTheGates() throws Exception {
		User user = registered("13800000011", "secret11");
		LoginOrRegister gate = start(LoginOrRegister.class);
		click(gate, R.id.login_or_register_login);
		Login login = startNext(Login.class);
		type(login, R.id.login_edittext_username, user.paixinID);
		type(login, R.id.login_edittext_password, "secret11");
		assertTrue(login.findViewById(R.id.btn).isClickable());
		click(login, R.id.btn);

		Intent next = waitForStarted("Homepage");
		assertEquals(Homepage.class, screenOf(next));
		assertTrue(login.isFinishing());
		assertTrue(gate.isFinishing());
		assertEquals(user.username, PXApplication.getInstance().userData.username);
		assertEquals(user.paixinID, new LoginInfo().user);
		start(Homepage.class, next);
	}

	@Test
	public void wrongPasswordAndUnknownUserShowTheServersRefusal() throws Exception {
		registered("13800000012", "secret12");
		Login login = start(Login.class);
		assertRefused(login, "13800000012", "wrong12", "登录失败，密码错误！");
		assertRefused(login, "13800000099", "secret12", "登录失败，用户不存在！");
		assertFalse(login.isFinishing());
		assertNull(nextStarted());
		assertNull(new LoginInfo().user);
	}

	@Test
	public void loginButtonWorksOnlyWithBothFieldsFilled() {
		Login login = start(Login.class);
		assertFalse(login.findViewById(R.id.btn).isClickable());
		type(login, R.id.login_edittext_username, "13800000013");
		assertFalse(login.findViewById(R.id.btn).isClickable());
		type(login, R.id.login_edittext_password, "secret13");
		assertTrue(login.findViewById(R.id.btn).isClickable());
		type(login, R.id.login_edittext_username, "");
		assertFalse(login.findViewById(R.id.btn).isClickable());
	}

	private void assertRefused(Activity login, String user, String password, final String message)
			throws Exception {
		type(login, R.id.login_edittext_username, user);
		type(login, R.id.login_edittext_password, password);
		click(login, R.id.btn);
		waitFor(message, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return message.equals(latestToast());
			}
		});
	}
}
