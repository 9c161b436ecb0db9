package com.fennonia.paixin.account;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;

import com.fennonia.paixin.ScreenTest;

import org.robolectric.shadows.ShadowToast;

/**
 * What the account tests share: waiting for the screen a reply opens, and for a toast.
 */
public abstract class AccountTest extends ScreenTest {

	/**
	 * Waits until the app starts its next activity, checks it is the expected screen and starts it.
	 */
	@SuppressWarnings("unchecked")
	protected <T extends Activity> T arrived(Class<T> expected) throws Exception {
		Intent intent = waitForStarted(expected.getSimpleName());
		assertEquals(expected, screenOf(intent));
		return start(expected, intent);
	}

	protected void waitForToast(String message) throws Exception {
		waitFor(message, () -> ShadowToast.showedToast(message));
	}
}
