package com.fennonia.paixin;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.view.ViewPager;

import com.fennonia.paixin.Activity.SplashActivity;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.util.Collections;
import java.util.concurrent.Callable;

/**
 * The README's start command (not one of the tests): runs the app in its host, Robolectric, with
 * the server stand-in, launches the manifest's launcher (SplashActivity) and prints what each
 * screen shows, its visible texts with their view ids. The system property start.steps drives
 * it, steps split by spaces:
 * click:ID, type:ID=TEXT, page:ID=N (swipes a pager), each on the current screen or, for a view
 * that is not Homepage's own, on its open tab, sms:ID=PHONE (types the code the server
 * texted to PHONE), user:PHONE=PASSWORD (a user the server already knows), photo:PHONE=TEXT (a photo
 * that user published earlier).
 */
public class StartApp extends ScreenTest {

	private Activity current;

	@Test
	public void start() throws Exception {
		current = start(SplashActivity.class);
		follow();
		show();
		String steps = System.getProperty("start.steps", "").trim();
		for (String step : steps.isEmpty() ? new String[0] : steps.split("\\s+")) {
			System.out.println("> " + step);
			perform(step);
			follow();
			show();
		}
	}

	private void perform(String step) throws Exception {
		String verb = step.substring(0, step.indexOf(':'));
		String target = step.substring(step.indexOf(':') + 1);
		String value = target.contains("=") ? target.substring(target.indexOf('=') + 1) : null;
		String idName = target.contains("=") ? target.substring(0, target.indexOf('=')) : target;
		int id = id(idName);
		if (verb.equals("user")) {
			registered(idName, value);
		} else if (verb.equals("photo")) {
			ByteArrayOutputStream image = new ByteArrayOutputStream();
			Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, image);
			server.images.put("upload/start-" + value + ".jpg", image.toByteArray());
			server.photos.publish(server.accounts.byPhone(idName), "1", value,
					Collections.singletonList("upload/start-" + value + ".jpg"));
		} else if (verb.equals("click")) {
			click(holder(id), id);
		} else if (verb.equals("type")) {
			type(holder(id), id, value);
		} else if (verb.equals("sms")) {
			type(holder(id), id, server.accounts.lastSmsCode(value));
		} else if (verb.equals("page")) {
			((ViewPager) holder(id).findViewById(id)).setCurrentItem(Integer.parseInt(value));
		} else {
			throw new IllegalArgumentException("unknown step " + step);
		}
	}

	/**
	 * Lets the replies of the server arrive for a moment; an activity the app starts becomes the
	 * current screen.
	 */
	private void follow() throws Exception {
		final long end = System.currentTimeMillis() + 1500;
		final Intent[] started = new Intent[1];
		waitFor("the screen to settle", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				started[0] = nextStarted();
				return started[0] != null || System.currentTimeMillis() > end;
			}
		});
		if (started[0] != null) {
			current = start(screenOf(started[0]), started[0]);
			follow();
		}
	}

	private void show() {
		System.out.println("== " + current.getClass().getSimpleName());
		System.out.print(screenText(current));
	}

	/** The screen that holds the view: the current one, or else the open tab of Homepage. */
	private Activity holder(int id) {
		if (current.findViewById(id) == null && current instanceof ActivityGroup) {
			return ((ActivityGroup) current).getLocalActivityManager().getCurrentActivity();
		}
		return current;
	}

	private int id(String name) {
		return current.getResources().getIdentifier(name, "id", current.getPackageName());
	}
}
