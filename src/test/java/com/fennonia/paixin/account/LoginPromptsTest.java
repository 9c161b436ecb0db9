package com.fennonia.paixin.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.fennonia.paixin.Activity.Login;
import com.fennonia.paixin.Activity.Welcome;
import com.fennonia.paixin.ScreenTest;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The prompts Login opens for its extras: a forced relogin (conflict, account_remove) and the
 * offline prompt (to = -200).
 */
public class LoginPromptsTest extends ScreenTest {

	@Test
	public void conflictAsksToRestartAndRestartOpensWelcome() throws Exception {
		AlertDialog dialog = promptFor(new Intent().putExtra("conflict", true));
		assertEquals("当前账号已在其他设备登陆，为了您的账号安全，请重启或退出！", shadowOf(dialog).getMessage());
		assertFalse(shadowOf(dialog).isCancelable());

		tap(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
		Intent restart = nextStarted();
		assertEquals(Welcome.class, screenOf(restart));
		assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		assertFalse(dialog.isShowing());
	}

	@Test
	public void removedAccountIsToldSo() throws Exception {
		AlertDialog dialog = promptFor(new Intent().putExtra("account_remove", true));
		assertEquals("当前账号已失效", shadowOf(dialog).getMessage());
		dialog.dismiss();
	}

	@Test
	public void offlinePromptOpensTheSettings() throws Exception {
		AlertDialog dialog = promptFor(new Intent().putExtra("to", Login.FROM_NET_ERROR));
		assertEquals("请设置网络！", shadowOf(dialog).getMessage());

		tap(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
		assertEquals("android.settings.SETTINGS", nextStarted().getAction());
		assertFalse(dialog.isShowing());
	}

	private AlertDialog promptFor(Intent extras) {
		start(Login.class, extras.setClass(RuntimeEnvironment.getApplication(), Login.class));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		return dialog;
	}
}
