/*
 * Tests the prompt Login shows when its extra to is FROM_NET_ERROR: the prompt is already showing
 * once the screen has started, and its positive button opens the system settings and closes it.
 */
package com.fennonia.paixin.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.fennonia.paixin.Activity.Login;
import com.fennonia.paixin.ScreenTest;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The offline prompt Login opens for its extra to = -200 (ForcedReloginTest has the prompts of a
 * forced relogin).
 */
public class LoginPromptsTest extends ScreenTest {

	@Test
	public void offlinePromptOpensTheSettings() throws Exception {
		AlertDialog dialog = promptFor(new Intent().putExtra("to", Login.FROM_NET_ERROR));
		assertEquals("请设置网络！", shadowOf(dialog).getMessage());

		tap(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
		// android.settings.SETTINGS is the action of the platform's main settings screen.
		assertEquals("android.settings.SETTINGS", nextStarted().getAction());
		assertFalse(dialog.isShowing());
	}

	private AlertDialog promptFor(Intent extras) {
		// setClass gives the intent its component, so a caller only supplies extras; the dialog is
		// read right after the start, with no waiting, so Login must open it while starting.
		start(Login.class, extras.setClass(RuntimeEnvironment.getApplication(), Login.class));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		return dialog;
	}
}
