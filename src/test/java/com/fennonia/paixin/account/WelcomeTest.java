package com.fennonia.paixin.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.fennonia.paixin.Activity.Homepage;
import com.fennonia.paixin.Activity.Welcome;
import com.fennonia.paixin.Application.PXApplication;
import com.fennonia.paixin.R;
import com.fennonia.paixin.ScreenTest;

import org.junit.Test;

import java.util.concurrent.Callable;

import paixin.server.User;

/**
 * Auto-login at launch: Welcome logs in with the credentials a previous login stored.
 */
public class WelcomeTest extends ScreenTest {

	@Test
	public void storedCredentialsLogInAndOpenHomepage() throws Exception {
		User user = registered("13800000021", "secret21");
		storeLogin("13800000021", "secret21");
		Welcome welcome = start(Welcome.class);

		Intent next = waitForStarted("Homepage");
		assertEquals(Homepage.class, screenOf(next));
		assertTrue(welcome.isFinishing());
		assertEquals(user.paixinID, PXApplication.getInstance().userData.paixinID);
		start(Homepage.class, next);
	}

	@Test
	public void refusedStoredCredentialsShowTheButtons() throws Exception {
		registered("13800000022", "secret22");
		storeLogin("13800000022", "changed22");
		final Welcome welcome = start(Welcome.class);

		waitFor("the buttons", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return welcome.findViewById(R.id.btns).getVisibility() == View.VISIBLE;
			}
		});
		assertNull(nextStarted());
		assertNull(PXApplication.getInstance().userData);
	}
}
