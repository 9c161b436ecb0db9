package com.fennonia.paixin.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.easemob.chat.EMChatManager;
import com.fennonia.paixin.Activity.Homepage;
import com.fennonia.paixin.Activity.Login;
import com.fennonia.paixin.Activity.Welcome;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import paixin.server.User;

/**
 * The chat server ends the session of the user at Homepage: Login opens with its prompt.
 */
public class ForcedReloginTest extends AccountTest {

	@Test
	public void signingInOnAnotherDeviceAsksToRestart() throws Exception {
		User user = registered("13800000061", "secret61");
		Homepage homepage = loggedIn("13800000061", "secret61");
		// A second login with the same paixinID and imkey, as another device would make, is what
		// ends the session held at Homepage.
		new EMChatManager().login(user.paixinID, user.imkey, IGNORED);

		AlertDialog prompt = promptAtLogin(homepage);
		assertEquals("当前账号已在其他设备登陆，为了您的账号安全，请重启或退出！", shadowOf(prompt).getMessage());
		// The prompt cannot be dismissed with back.
		assertFalse(shadowOf(prompt).isCancelable());
		tap(prompt.getButton(DialogInterface.BUTTON_POSITIVE));
		Intent restart = nextStarted();
		// The restart goes to Welcome, and the flag is tested with a mask because other flags may
		// be set beside it.
		assertEquals(Welcome.class, screenOf(restart));
		assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		assertFalse(prompt.isShowing());
	}

	@Test
	public void removedAccountIsToldSo() throws Exception {
		User user = registered("13800000062", "secret62");
		Homepage homepage = loggedIn("13800000062", "secret62");
		// Removing the account on the chat side gives the other prompt, with its own message.
		EMChatManager.removeAccount(user.paixinID);

		assertEquals("当前账号已失效", shadowOf(promptAtLogin(homepage)).getMessage());
	}

	/** The app starts at Welcome, which logs in with the stored login and opens Homepage. */
	private Homepage loggedIn(String phone, String password) throws Exception {
		storeLogin(phone, password);
		start(Welcome.class);
		return arrived(Homepage.class);
	}

	private AlertDialog promptAtLogin(Homepage homepage) throws Exception {
		arrived(Login.class);
		assertTrue(homepage.isFinishing());
		// The latest alert dialog is taken as the prompt, so no other dialog may open between the
		// session ending and this read.
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(prompt.isShowing());
		return prompt;
	}
}
