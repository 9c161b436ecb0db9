package com.fennonia.paixin.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.widget.TextView;

import com.fennonia.paixin.Activity.Homepage;
import com.fennonia.paixin.Activity.Login;
import com.fennonia.paixin.Activity_Me.Me;
import com.fennonia.paixin.R;
import com.fennonia.paixin.ScreenTest;

import java.io.ByteArrayOutputStream;

/**
 * The Me screens' tests: a user logs in on the Login screen and reaches Homepage's Me tab; the
 * screens that Me and MyInfo start are followed, and what they hand back is returned to them.
 */
public abstract class MeTest extends ScreenTest {

	private Intent lastOpened;

	/** Logs in on the Login screen and opens the Homepage the login asks for. */
	protected Homepage logIn(String phone, String password) throws Exception {
		Login login = start(Login.class);
		type(login, R.id.login_edittext_username, phone);
		type(login, R.id.login_edittext_password, password);
		click(login, R.id.btn);
		return arrived(Homepage.class);
	}

	protected Me meTab(Homepage homepage) {
		click(homepage, R.id.homepage_tab_me);
		return (Me) homepage.getLocalActivityManager().getActivity(Me.class.getSimpleName());
	}

	/** Starts the screen the app asked for last, as startNext, keeping its intent for returnTo. */
	@SuppressWarnings("unchecked")
	protected <T extends Activity> T open(Class<T> expected) throws Exception {
		lastOpened = nextStarted();
		assertNotNull("no activity was started, " + expected.getSimpleName() + " expected", lastOpened);
		assertEquals(expected, screenOf(lastOpened));
		return start((Class<T>) screenOf(lastOpened), new Intent(lastOpened));
	}

	/** Hands what the finished screen (opened last) set as its result back to its caller. */
	protected void returnTo(Activity caller, Activity finished) {
		assertTrue(finished.getClass().getSimpleName() + " is still open", finished.isFinishing());
		shadowOf(caller).receiveResult(lastOpened, shadowOf(finished).getResultCode(),
				shadowOf(finished).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A picture as a camera or a gallery hands it over (PNG). */
	protected static byte[] picture() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	protected static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}
}
