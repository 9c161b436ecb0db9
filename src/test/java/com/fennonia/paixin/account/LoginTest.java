package com.fennonia.paixin.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fennonia.paixin.Activity.Homepage;
import com.fennonia.paixin.Activity.Login;
import com.fennonia.paixin.Activity.LoginOrRegister;
import com.fennonia.paixin.Application.PXApplication;
import com.fennonia.paixin.R;
import com.fennonia.paixin.model_data.LoginInfo;

import org.junit.Test;

import paixin.server.User;

/**
 * Logging in on the Login screen, opened from the LoginOrRegister gate.
 */
public class LoginTest extends AccountTest {

	@Test
	public void loginWithPaixinIdOpensHomepageAndClosesTheGates() throws Exception {
		User user = registered("13800000011", "secret11");
		LoginOrRegister gate = start(LoginOrRegister.class);
		click(gate, R.id.login_or_register_login);
		// startNext takes the activity the gate has just started, here Login, so the test can type
		// into it.
		Login login = startNext(Login.class);
		type(login, R.id.login_edittext_username, user.paixinID);
		type(login, R.id.login_edittext_password, "secret11");
		assertTrue(login.findViewById(R.id.btn).isClickable());
		click(login, R.id.btn);

		arrived(Homepage.class);
		assertTrue(login.isFinishing());
		// Both screens that led here finish once Homepage opens.
		assertTrue(gate.isFinishing());
		assertEquals(user.username, PXApplication.getInstance().userData.username);
		// The stored user is the paixinID that was typed, read back through a new LoginInfo.
		assertEquals(user.paixinID, new LoginInfo().user);
		// The login request must not have reached the server over plain HTTP.
		assertFalse(server.plainHttpEndpoints.contains("login"));
	}

	@Test
	public void wrongPasswordAndUnknownUserShowTheServersRefusal() throws Exception {
		registered("13800000012", "secret12");
		Login login = start(Login.class);
		type(login, R.id.login_edittext_username, "13800000012");
		type(login, R.id.login_edittext_password, "wrong12");
		click(login, R.id.btn);
		waitForToast("登录失败，密码错误！");
		// The same Login is reused, typing replaces both fields, and an unknown phone gets its own
		// refusal message.
		type(login, R.id.login_edittext_username, "13800000099");
		type(login, R.id.login_edittext_password, "secret12");
		click(login, R.id.btn);
		waitForToast("登录失败，用户不存在！");
		assertFalse(login.isFinishing());
		// Neither failed attempt started a screen or stored a login.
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
		// Clearing a field makes the button unclickable again, so the check follows every edit and
		// not just the first fill.
		type(login, R.id.login_edittext_username, "");
		assertFalse(login.findViewById(R.id.btn).isClickable());
	}
}
