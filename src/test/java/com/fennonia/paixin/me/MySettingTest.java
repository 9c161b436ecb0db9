/*
 * Drives the settings screen through feedback, password change, logout, cache clearing and update
 * checks. Each outcome is checked both in the app (toasts, activities finishing, dialogs) and in
 * the test server's recorded state. Tests that need a logged-in user reach the screen through the
 * settings helper; the others start the screen directly. Server round-trips are asynchronous, so
 * tests wait with waitFor on a condition before asserting, such as the sending screen finishing or
 * a given toast appearing. toastShown builds that kind of condition.
 */
package com.fennonia.paixin.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.easemob.chat.EMChatManager;
import com.fennonia.paixin.Activity.Homepage;
import com.fennonia.paixin.Activity.Login;
import com.fennonia.paixin.Activity_Me.Feedback;
import com.fennonia.paixin.Activity_Me.Me;
import com.fennonia.paixin.Activity_Me.ModifyPassword;
import com.fennonia.paixin.Activity_Me.MySetting;
import com.fennonia.paixin.Application.PXApplication;
import com.fennonia.paixin.R;
import com.fennonia.paixin.model_data.LoginInfo;
import com.umeng.update.UpdateService;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import paixin.server.User;

public class MySettingTest extends MeTest {

	/**
	 * Reaches settings the way a user would: from the Me tab of the homepage that logIn returned,
	 * by tapping the settings row, and then expects MySetting to be the screen that opened.
	 */
	private MySetting settings(Homepage homepage) throws Exception {
		Me me = meTab(homepage);
		click(me, R.id.my_setting_layoutt);
		return open(MySetting.class);
	}

	@Test
	public void sentFeedbackReachesTheServer() throws Exception {
		User alice = registered("13800000011", "secret1");
		MySetting settings = settings(logIn("13800000011", "secret1"));
		click(settings, R.id.my_setting_feed_back_layout);
		final Feedback feedback = open(Feedback.class);
		type(feedback, R.id.feedback_content, "More stickers, please");
		click(feedback, R.id.right_layout);
		// Sending is asynchronous, and the feedback screen finishing marks it as done, so the
		// toast and server checks below only run after the round-trip.
		waitFor("the feedback sent", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return feedback.isFinishing();
			}
		});
		assertEquals("感谢您的反馈", latestToast());
		// Exactly one feedback record must exist, tied to the registered user and holding the
		// typed text verbatim.
		assertEquals(1, server.settings.feedbacks().size());
		assertEquals(alice, server.settings.feedbacks().get(0).user);
		assertEquals("More stickers, please", server.settings.feedbacks().get(0).content);
	}

	@Test
	public void emptyFeedbackIsRefused() throws Exception {
		// Started directly with no login; submitting nothing must show the prompt toast, keep the
		// screen open and leave the server's feedback list empty.
		Feedback feedback = start(Feedback.class);
		click(feedback, R.id.right_layout);
		assertEquals("请输入反馈内容", latestToast());
		assertFalse(feedback.isFinishing());
		assertTrue(server.settings.feedbacks().isEmpty());
	}

	@Test
	public void aChangedPasswordReplacesTheOldOne() throws Exception {
		registered("13800000013", "secret1");
		MySetting settings = settings(logIn("13800000013", "secret1"));
		click(settings, R.id.my_setting_modify_password_layout);
		final ModifyPassword modify = open(ModifyPassword.class);
		type(modify, R.id.modify_password_old, "secret1");
		type(modify, R.id.modify_password_new, "secret2");
		type(modify, R.id.modify_password_new_repeat, "secret2");
		click(modify, R.id.right_layout);
		// The modify screen finishing marks the change as accepted by the server.
		waitFor("the password changed", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return modify.isFinishing();
			}
		});
		assertEquals("修改成功", latestToast());
		// The password change must not be among the endpoints the test server recorded in
		// plainHttpEndpoints.
		assertFalse(server.plainHttpEndpoints.contains("user_chpwd"));

		// The client is reset and a fresh Login screen is used, so the old password is tried as a
		// brand-new login.
		resetClient();
		Login login = start(Login.class);
		type(login, R.id.login_edittext_username, "13800000013");
		type(login, R.id.login_edittext_password, "secret1");
		click(login, R.id.btn);
		// The old password must now get the wrong-password toast, and the final logIn with the new
		// password is the positive check.
		waitFor("the old password refused", toastShown("登录失败，密码错误！"));
		logIn("13800000013", "secret2");
	}

	@Test
	public void aWrongOldPasswordIsRefused() throws Exception {
		User alice = registered("13800000014", "secret1");
		logIn("13800000014", "secret1");
		// With a wrong old password the refusal toast must appear, the screen must stay open, and
		// the server-side password must keep its original value.
		ModifyPassword modify = start(ModifyPassword.class);
		type(modify, R.id.modify_password_old, "guess11");
		type(modify, R.id.modify_password_new, "secret2");
		type(modify, R.id.modify_password_new_repeat, "secret2");
		click(modify, R.id.right_layout);
		waitFor("the refusal", toastShown("修改失败，旧密码错误！"));
		assertFalse(modify.isFinishing());
		assertEquals("secret1", alice.password);
	}

	@Test
	public void loggingOutLeavesForLoginAndForgetsTheUser() throws Exception {
		registered("13800000015", "secret1");
		Homepage homepage = logIn("13800000015", "secret1");
		MySetting settings = settings(homepage);
		click(settings, R.id.my_setting_log_out_layout);
		// Logging out takes two taps: the logout row, then the confirming dialog entry with this
		// text.
		clickText(settings, "退出登陆");
		Intent login = waitForStarted("the logout");
		assertEquals(Login.class, screenOf(login));
		assertTrue(settings.isFinishing());
		assertTrue(homepage.isFinishing());
		// After logout nothing of the user may remain: a fresh LoginInfo has no user, the
		// application holds no userData, and the chat manager has no access token.
		assertNull(new LoginInfo().user);
		assertNull(PXApplication.getInstance().userData);
		assertNull(EMChatManager.getInstance().getAccessToken());
	}

	@Test
	public void theCacheIsCleared() throws Exception {
		MySetting settings = start(MySetting.class);
		// One empty file goes into each of the internal and external cache directories so that
		// clearing can be checked on both.
		File cached = new File(settings.getCacheDir(), "image.jpg");
		new FileOutputStream(cached).close();
		File externallyCached = new File(settings.getExternalCacheDir(), "image.jpg");
		new FileOutputStream(externallyCached).close();
		click(settings, R.id.my_setting_clear_cache_layout);
		// Clearing only happens once the positive button of the confirmation dialog is pressed.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals("缓存清理完成", latestToast());
		assertFalse(cached.exists());
		assertFalse(externallyCached.exists());
		// Only the contents are removed, because the internal cache directory itself must still
		// exist.
		assertTrue(settings.getCacheDir().exists());

		// The current version shown here is 1.0, the value the update check below compares
		// against.
		assertEquals("当前版本: 1.0", text(settings, R.id.my_setting_version));
	}

	@Test
	public void anUpdateCheckOffersTheNewestPublishedVersion() throws Exception {
		registered("13800000016", "secret1");
		MySetting settings = settings(logIn("13800000016", "secret1"));
		click(settings, R.id.btn_check_version);
		// With nothing published yet, the check reports that the app is already the newest
		// version.
		assertEquals("已是最新版本", latestToast());

		// Publishing build 2 as version 1.1 makes the next check offer it. The dialog lists the
		// newest version, then the current one, and accepting queues the published link as the
		// first DownloadManager request.
		UpdateService.publish(2, "1.1", "http://appsite.example/paixin/paixin-1.1.apk");
		click(settings, R.id.btn_check_version);
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(offer.isShowing());
		assertEquals("最新版本: 1.1\n当前版本: 1.0", shadowOf(offer).getMessage().toString());
		tap(offer.getButton(DialogInterface.BUTTON_POSITIVE));
		DownloadManager downloads = (DownloadManager) settings.getSystemService(Context.DOWNLOAD_SERVICE);
		assertEquals(Uri.parse("http://appsite.example/paixin/paixin-1.1.apk"),
				shadowOf(shadowOf(downloads).getRequest(0)).getUri());
	}

	/**
	 * A waitFor condition that holds once the latest toast equals the given text exactly; used
	 * where the screen stays open, so its finishing can't be waited on.
	 */
	private Callable<Boolean> toastShown(final String text) {
		return new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return text.equals(latestToast());
			}
		};
	}
}
