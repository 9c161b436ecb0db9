package com.fennonia.paixin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.android.http.RequestManager;
import com.easemob.EMCallBack;
import com.fennonia.paixin.Activity_Camera.CropSquare;
import com.fennonia.paixin.Adapter.RemoteExpressionAdapter;
import com.fennonia.paixin.model_data.LoginInfo;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import paixin.server.PaixinServer;
import paixin.server.User;

/**
 * Base of the job tests and of the start: the server stand-in runs for each test class, and the
 * helpers drive the app's screens under Robolectric, following the activities they start.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ScreenTest {

	protected static PaixinServer server;

	/** A chat callback for calls whose answer a test does not read. */
	protected static final EMCallBack IGNORED = new EMCallBack() {
		@Override
		public void onSuccess() {
		}

		@Override
		public void onError(int code, String error) {
		}

		@Override
		public void onProgress(int progress, String status) {
		}
	};

	@BeforeClass
	public static void startServer() throws Exception {
		server = PaixinServer.start();
	}

	@AfterClass
	public static void stopServer() {
		PaixinServer.stop();
	}

	/**
	 * Each test starts as a new install: no session with the server, nobody logged in.
	 */
	@Before
	public void resetClient() {
		RequestManager requestManager = RequestManager.getInstance();
		requestManager.resetCookie();
		requestManager.theToken = null;
		requestManager.alreadyLogin = false;
	}

	/**
	 * Each server numbers its images from 1, so the images the app kept in an earlier test would
	 * stand for other ones: the image loader forgets them.
	 */
	@Before
	public void forgetImages() {
		if (ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().clearMemoryCache();
			ImageLoader.getInstance().clearDiskCache();
		}
	}

	/**
	 * The replies still on their way belong to this test: its screens take them before it ends, so
	 * that the next test's main looper does not hand them to screens of this one.
	 */
	@After
	public void takeLateReplies() throws Exception {
		Field executor = RequestManager.class.getDeclaredField("executor");
		executor.setAccessible(true);
		final ThreadPoolExecutor requests = (ThreadPoolExecutor) executor.get(RequestManager.getInstance());
		waitFor("the replies still on their way", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return requests.getActiveCount() == 0 && requests.getQueue().isEmpty()
						&& shadowOf(Looper.getMainLooper()).isIdle();
			}
		});
	}

	protected <T extends Activity> T start(Class<T> screen) {
		return Robolectric.buildActivity(screen).setup().get();
	}

	protected <T extends Activity> T start(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/**
	 * The intent of the next activity the app started, or null.
	 */
	protected Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/**
	 * Starts the activity the app asked for last and checks it is the expected screen.
	 */
	@SuppressWarnings("unchecked")
	protected <T extends Activity> T startNext(Class<T> expected) throws Exception {
		Intent intent = nextStarted();
		assertNotNull("no activity was started, " + expected.getSimpleName() + " expected", intent);
		assertEquals(expected, screenOf(intent));
		return start((Class<T>) screenOf(intent), intent);
	}

	/**
	 * The screen an intent opens, named in it or found by an action the manifest declares.
	 */
	@SuppressWarnings("unchecked")
	protected static Class<? extends Activity> screenOf(Intent intent) throws ClassNotFoundException {
		String className;
		if (intent.getComponent() != null) {
			className = intent.getComponent().getClassName();
		} else {
			ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager()
					.resolveActivity(intent, 0);
			assertNotNull("no screen answers " + intent, info);
			className = info.activityInfo.name;
		}
		return (Class<? extends Activity>) Class.forName(className);
	}

	/**
	 * Lets the main looper run (the replies of the server arrive there) until the condition
	 * holds, or fails after ten seconds.
	 */
	protected void waitFor(String what, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			Thread.sleep(20);
		}
	}

	/**
	 * Waits until the app has started another activity and returns its intent.
	 */
	protected Intent waitForStarted(String what) throws Exception {
		final Intent[] started = new Intent[1];
		waitFor(what, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				started[0] = nextStarted();
				return started[0] != null;
			}
		});
		return started[0];
	}

	/**
	 * Waits until the app starts its next activity, checks it is the expected screen and starts it.
	 */
	protected <T extends Activity> T arrived(Class<T> expected) throws Exception {
		Intent intent = waitForStarted(expected.getSimpleName());
		assertEquals(expected, screenOf(intent));
		return start(expected, intent);
	}

	protected void click(Activity screen, int id) {
		View view = screen.findViewById(id);
		assertNotNull("no view " + name(id), view);
		tap(view);
	}

	/**
	 * Clicks the shown view whose text this is, or the clickable view holding it (a button of an
	 * action sheet, a list row's text).
	 */
	protected static void clickText(Activity screen, String text) {
		clickText(screen.getWindow().getDecorView(), text);
	}

	protected static void clickText(View root, String text) {
		View view = withText(root, text);
		assertNotNull("nothing shows " + text, view);
		while (!view.isClickable() && view.getParent() instanceof View) {
			view = (View) view.getParent();
		}
		tap(view);
	}

	/** Clicks the view and lets the screen answer. */
	protected static void tap(View view) {
		view.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The last shown text view with this text (what is drawn on top). */
	private static View withText(View view, String text) {
		if (view.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = ((ViewGroup) view).getChildCount() - 1; i >= 0; i--) {
				View found = withText(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	protected void type(Activity screen, int id, String text) {
		EditText field = (EditText) screen.findViewById(id);
		assertNotNull("no field " + name(id), field);
		field.setText(text);
	}

	/**
	 * Picks the picture in the gallery the screen opened, crops it as it is and confirms; answers
	 * what the crop handed back.
	 */
	protected Intent fromGallery(Activity screen, Uri picture) throws Exception {
		Intent gallery = nextStarted();
		assertEquals(Intent.ACTION_PICK, gallery.getAction());
		shadowOf(screen).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picture));
		return cropAsItIs(screen);
	}

	/**
	 * Crops the picture in the CropSquare the screen opened as it is, confirms and hands the crop's
	 * result back to the screen; answers that result.
	 */
	protected Intent cropAsItIs(Activity screen) throws Exception {
		final CropSquare square = startNext(CropSquare.class);
		click(square, R.id.right_layout);
		waitFor("the cropped picture", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return square.isFinishing();
			}
		});
		shadowOf(screen).receiveResult(shadowOf(screen).peekNextStartedActivityForResult().intent,
				shadowOf(square).getResultCode(), shadowOf(square).getResultIntent());
		return shadowOf(square).getResultIntent();
	}

	/**
	 * Picks every picture of the multi-pick gallery, once it shows that many, and confirms.
	 */
	protected void pickAll(Activity gallery, final int pictures) throws Exception {
		final GridView grid = (GridView) gallery.findViewById(R.id.gridGallery);
		waitFor("the gallery's pictures", () -> grid.getChildCount() == pictures);
		for (int i = 0; i < pictures; i++) {
			grid.performItemClick(grid.getChildAt(i), i, i);
		}
		click(gallery, R.id.right_layout);
	}

	/**
	 * Sticker pack 1 as StickerDetail leaves it once downloaded: its sticker s1, a preview .png
	 * beside the .gif.
	 */
	protected static void downloadedPack() throws Exception {
		File pack = new File(Environment.getExternalStoragePublicDirectory("/.paixin"), "sticker_1");
		pack.mkdirs();
		FileOutputStream png = new FileOutputStream(new File(pack, "s1.png"));
		Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		png.close();
		FileOutputStream gif = new FileOutputStream(new File(pack, "s1.gif"));
		gif.write(Base64.decode("R0lGODlhAQABAIAAAAAAAP///yH5BAEAAAAALAAAAAABAAEAAAIBRAA7", 0));
		gif.close();
	}

	/** The grid of a downloaded pack's stickers in a sticker panel. */
	protected static GridView stickers(View view) {
		if (view instanceof GridView && ((GridView) view).getAdapter() instanceof RemoteExpressionAdapter) {
			return (GridView) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			GridView found = stickers(((ViewGroup) view).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	protected String latestToast() {
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowToast.getTextOfLatestToast();
	}

	/**
	 * A user the server already knows, as if registered earlier.
	 */
	protected User registered(String phone, String password) {
		return server.accounts.register(phone, password);
	}

	/**
	 * The credentials a previous login left on the phone (Welcome logs in with them).
	 */
	protected void storeLogin(String user, String password) {
		new LoginInfo(user, password);
	}

	/**
	 * What the screen shows: each visible text with its view's id, a line each.
	 */
	protected static String screenText(Activity screen) {
		return screenText(screen.getWindow().getDecorView());
	}

	/**
	 * What a part of a screen shows (e.g. one page of a pager), as screenText(Activity).
	 */
	protected static String screenText(View part) {
		StringBuilder text = new StringBuilder();
		appendTexts(part, text);
		return text.toString();
	}

	private static void appendTexts(View view, StringBuilder text) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			CharSequence shown = ((TextView) view).getText();
			if (shown.length() > 0) {
				text.append(name(view.getId())).append(": ").append(shown).append('\n');
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				appendTexts(group.getChildAt(i), text);
			}
		}
	}

	protected static String name(int id) {
		if (id == View.NO_ID) {
			return "(no id)";
		}
		try {
			return RuntimeEnvironment.getApplication().getResources().getResourceEntryName(id);
		} catch (RuntimeException e) {
			return String.valueOf(id);
		}
	}
}
