/*
 * Walks the start path. On the first run, the splash screen's four-page guide lets the join button
 * through only on the last page; on an earlier page it shows a toast and starts nothing. Later
 * runs go straight to Welcome, whose two buttons open Login and RegisterPhone.
 */
package com.fennonia.paixin.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.fennonia.paixin.Activity.Login;
import com.fennonia.paixin.Activity.SplashActivity;
import com.fennonia.paixin.Activity.Welcome;
import com.fennonia.paixin.Activity_Register.RegisterPhone;
import com.fennonia.paixin.R;
import com.fennonia.paixin.ScreenTest;

import org.junit.Test;

/**
 * The start path: the guide on the first run, then Welcome and its two buttons.
 */
public class StartPathTest extends ScreenTest {

	@Test
	public void firstRunShowsTheGuideWhoseJoinButtonLeadsToWelcome() throws Exception {
		SplashActivity splash = start(SplashActivity.class);
		ViewPager guide = (ViewPager) splash.findViewById(R.id.viewpager);
		assertEquals(4, guide.getAdapter().getCount());

		// Index 3 is the last of the four pages, counting from 0.
		guide.setCurrentItem(3);
		click(splash, R.id.btn_join);
		startNext(Welcome.class);
	}

	@Test
	public void joinBeforeTheLastGuidePageIsSeenAsksToWait() {
		SplashActivity splash = start(SplashActivity.class);
		((ViewPager) splash.findViewById(R.id.viewpager)).setCurrentItem(2);
		click(splash, R.id.btn_join);

		assertEquals("正在初始化数据，请稍等...", latestToast());
		assertNull(nextStarted());
	}

	@Test
	public void laterRunsGoStraightToWelcomeWithItsTwoButtons() throws Exception {
		start(SplashActivity.class);
		// The first run's start is taken off. The test expects that run to be remembered, so the
		// second start opens Welcome directly.
		nextStarted();

		start(SplashActivity.class);
		Welcome welcome = startNext(Welcome.class);
		assertEquals(View.VISIBLE, welcome.findViewById(R.id.btns).getVisibility());

		click(welcome, R.id.login_or_register_login);
		startNext(Login.class);
		// A fresh Welcome is started for the register button, since the first one has already
		// moved on to Login.
		Welcome other = start(Welcome.class);
		click(other, R.id.login_or_register_register);
		startNext(RegisterPhone.class);
		assertNull(nextStarted());
	}
}
