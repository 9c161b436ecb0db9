/*
 * Checks the offline bar from its network broadcast. With both Wi-Fi and mobile disconnected, the
 * bar is visible with its message, and a tap on it starts Settings.ACTION_SETTINGS. A connection
 * instead hides the bar, and the broadcast must be handled in under 500 ms. Both tests run the
 * main looper themselves, so each step's posted work is done before it is checked.
 */
package com.fennonia.paixin.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.fennonia.paixin.Activity.ConstantActivity;
import com.fennonia.paixin.R;
import com.fennonia.paixin.ScreenTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.concurrent.TimeUnit;

/**
 * The offline bar of the screens on BaseActivity (NetworkChangeReceiver): shown when no network
 * is left, it opens the system settings.
 */
public class OfflineBarTest extends ScreenTest {

	@Test
	public void withoutNetworkTheBarShowsAndOpensTheSettings() {
		ConstantActivity contacts = start(ConstantActivity.class);
		// A second on the main looper lets the screen finish its start-up before the network
		// changes.
		shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
		// Takes off whatever was started during that second, so that the bar's intent is the next
		// one read at the end.
		nextStarted();

		ConnectivityManager connectivity = (ConnectivityManager) contacts
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Both network types are set to disconnected, because a single connected type would leave
		// a network in place.
		shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
				NetworkInfo.State.DISCONNECTED));
		shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true,
				NetworkInfo.State.DISCONNECTED));
		// Robolectric delivers the broadcast on the main looper, so idle() runs the receiver
		// before the checks.
		contacts.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();

		View bar = contacts.findViewById(R.id.network_content);
		assertEquals(View.VISIBLE, bar.getVisibility());
		assertEquals("当前网络不可用，请检查网络设置",
				((TextView) bar.findViewById(R.id.textViewInfo)).getText().toString());
		bar.performClick();
		assertEquals(Settings.ACTION_SETTINGS, nextStarted().getAction());
	}

	@Test
	public void aConnectionHidesTheBarWithoutHoldingTheScreen() {
		ConstantActivity contacts = start(ConstantActivity.class);
		shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
		ConnectivityManager connectivity = (ConnectivityManager) contacts
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
				NetworkInfo.State.CONNECTED));

		// The timer covers the broadcast and the looper run. The 500 ms bound fails the test if
		// handling the connection blocks the main thread.
		long start = System.nanoTime();
		contacts.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(System.nanoTime() - start < TimeUnit.MILLISECONDS.toNanos(500));
		assertEquals(View.GONE, contacts.findViewById(R.id.network_content).getVisibility());
	}
}
