/*
 * Tests Welcome's auto-login: when the server accepts the stored credentials Welcome opens
 * Homepage and finishes, with the user's paixinID in PXApplication's userData; when it refuses
 * them Welcome stays, shows its buttons and sets no user.
 */
package com.fennonia.paixin.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.fennonia.paixin.Activity.Homepage;
import com.fennonia.paixin.Activity.Welcome;
import com.fennonia.paixin.Application.PXApplication;
import com.fennonia.paixin.R;

import org.junit.Test;

import paixin.server.User;

/**
 * Auto-login at launch: Welcome logs in with the credentials a previous login stored.
 */
public class WelcomeTest extends AccountTest {

	@Test
	public void storedCredentialsLogInAndOpenHomepage() throws Exception {
		User user = registered("13800000021", "secret21");
		storeLogin("13800000021", "secret21");
		Welcome welcome = start(Welcome.class);

		arrived(Homepage.class);
		assertTrue(welcome.isFinishing());
		assertEquals(user.paixinID, PXApplication.getInstance().userData.paixinID);
	}

	@Test
	public void refusedStoredCredentialsShowTheButtons() throws Exception {
		registered("13800000022", "secret22");
		// The stored password differs from the registered one, so the server refuses the login.
		storeLogin("13800000022", "changed22");
		Welcome welcome = start(Welcome.class);

		// The buttons appear only after the refusal arrives, so the test waits on their visibility
		// instead of checking at once.
		waitFor("the buttons", () -> welcome.findViewById(R.id.btns).getVisibility() == View.VISIBLE);
		assertNull(nextStarted());
		assertNull(PXApplication.getInstance().userData);
	}
}
