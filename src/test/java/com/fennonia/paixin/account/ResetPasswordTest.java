/*
 * Tests resetting a forgotten password. A registered user asks for a code on ResetPassActivity,
 * types it with a new password on ResetComActivity, and is then logged in to Homepage; the new
 * password is then held by both the server's record and the stored LoginInfo. The other tests
 * check that an unknown phone gets no code and that a short password or a wrong code changes
 * nothing.
 */
package com.fennonia.paixin.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fennonia.paixin.Activity.Homepage;
import com.fennonia.paixin.Activity.Login;
import com.fennonia.paixin.Activity.ResetComActivity;
import com.fennonia.paixin.Activity.ResetPassActivity;
import com.fennonia.paixin.R;
import com.fennonia.paixin.model_data.LoginInfo;

import org.junit.Test;

import paixin.server.User;

/**
 * Resetting a forgotten password with an SMS code: Login, ResetPassActivity, ResetComActivity,
 * then the automatic login.
 */
public class ResetPasswordTest extends AccountTest {

	@Test
	public void resetPasswordLogsInWithTheNewOne() throws Exception {
		User user = registered("13800000031", "old31pass");
		Login login = start(Login.class);
		click(login, R.id.btn_forget);
		ResetPassActivity resetPass = startNext(ResetPassActivity.class);
		type(resetPass, R.id.register_phone_edittext_phone_num, "13800000031");
		assertTrue(resetPass.findViewById(R.id.btn).isClickable());
		click(resetPass, R.id.btn);

		ResetComActivity resetCom = arrived(ResetComActivity.class);
		type(resetCom, R.id.reset_validation, server.accounts.lastSmsCode("13800000031"));
		type(resetCom, R.id.reset_pass, "new31pass");
		// The reset is sent by clicking right_layout, not btn.
		click(resetCom, R.id.right_layout);

		arrived(Homepage.class);
		assertTrue(resetCom.isFinishing());
		assertEquals("new31pass", user.password);
		assertEquals("new31pass", new LoginInfo().password);
		// The reset request must not have reached the server over plain HTTP.
		assertFalse(server.plainHttpEndpoints.contains("fpwd"));
	}

	@Test
	public void unknownPhoneGetsNoCode() throws Exception {
		ResetPassActivity resetPass = start(ResetPassActivity.class);
		type(resetPass, R.id.register_phone_edittext_phone_num, "13800000032");
		click(resetPass, R.id.btn);
		waitForToast("该手机号未注册");
		assertNull(nextStarted());
		assertNull(server.accounts.lastSmsCode("13800000032"));
	}

	@Test
	public void newPasswordNeedsSixCharactersAndTheRightCode() throws Exception {
		User user = registered("13800000033", "old33pass");
		ResetPassActivity resetPass = start(ResetPassActivity.class);
		type(resetPass, R.id.register_phone_edittext_phone_num, "13800000033");
		click(resetPass, R.id.btn);
		ResetComActivity resetCom = arrived(ResetComActivity.class);
		String code = server.accounts.lastSmsCode("13800000033");

		type(resetCom, R.id.reset_validation, code);
		type(resetCom, R.id.reset_pass, "short");
		click(resetCom, R.id.right_layout);
		// A five-character password is refused with a toast that is already shown when the click
		// returns, so it is read without waiting.
		assertEquals("请输入6位以上新密码", latestToast());
		// A wrong code is made by taking 0000, or 1111 when the real code is 0000, so the typed
		// code always differs from the one sent.
		type(resetCom, R.id.reset_validation, code.equals("0000") ? "1111" : "0000");
		type(resetCom, R.id.reset_pass, "new33pass");
		click(resetCom, R.id.right_layout);
		waitForToast("验证码错误");
		// Neither refusal changed the password, finished the screen or started another one.
		assertEquals("old33pass", user.password);
		assertFalse(resetCom.isFinishing());
		assertNull(nextStarted());
	}
}
