package com.fennonia.paixin.account;

import com.fennonia.paixin.ScreenTest;

import org.robolectric.shadows.ShadowToast;

/**
 * What the account tests share: waiting for a toast.
 */
public abstract class AccountTest extends ScreenTest {

	protected void waitForToast(String message) throws Exception {
		waitFor(message, () -> ShadowToast.showedToast(message));
	}
}
