/*
 * Checks the new-reminder dot on the home feed's comments tab. aLike sets up two registered users,
 * a published photo and a like by a named liker, all through the server's API. The first test
 * waits for the dot and a count of one. It then moves the pager to that tab and expects the like
 * shown, the dot gone, the count at zero and the server's unread likes cleared. The second makes
 * the reminder handler fail for replies, expects the like to show anyway, and puts the handler
 * back afterwards.
 */
package com.fennonia.paixin.photos;

import static org.junit.Assert.assertEquals;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TabHost;

import com.android.http.RequestMap;
import com.fennonia.paixin.Activity.Homepage;
import com.fennonia.paixin.Activity_Photos.DynamicAndNearby;
import com.fennonia.paixin.R;
import com.fennonia.paixin.Util.GlobalVariables;

import org.junit.Test;

import java.io.IOException;
import java.util.concurrent.Callable;

import paixin.server.PaixinServer;

public class BadgesTest extends PhotoScreenTest {

	@Test
	public void aLikeOnMyPhotoLightsTheCommentsTabUntilItIsSeen() throws Exception {
		aLike("13800000401", "13800000402", "小明");

		final Homepage homepage = homepage("13800000401", "owner4");
		final DynamicAndNearby feed = (DynamicAndNearby) homepage.getLocalActivityManager().getCurrentActivity();
		// Tab 3 is the comments tab; its icon view carries the dot.
		final View dot = ((TabHost) feed.findViewById(android.R.id.tabhost)).getTabWidget().getChildTabViewAt(3)
				.findViewById(R.id.tab_icon);
		waitFor("the dot of the comments tab", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return dot.getVisibility() == View.VISIBLE;
			}
		});
		// newTotal counts unseen reminders, so the single like makes it 1.
		assertEquals(1, feed.newTotal);

		((ViewPager) feed.findViewById(R.id.pager)).setCurrentItem(3);
		waitFor("the like shown and the dot gone", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return screenText(homepage).contains("小明") && dot.getVisibility() == View.GONE;
			}
		});
		assertEquals(0, feed.newTotal);
		// Seeing the tab also clears the owner's unread likes on the server.
		assertEquals(0, server.people.unread(server.accounts.byPhone("13800000401"), "like"));
	}

	@Test
	public void aFailedRepliesStepStillShowsTheLikes() throws Exception {
		aLike("13800000403", "13800000404", "小红");
		// The normal handler is kept so the wrapper can hand other requests to it and it can be
		// put back.
		final PaixinServer.Handler reminds = server.handler("remind_v2");
		server.handle("remind_v2", request -> {
			// Only the replies mode fails; the likes still go through the kept handler.
			if ("reply".equals(request.param("mod"))) {
				throw new IOException("the replies are out of reach");
			}
			return reminds.handle(request);
		});
		try {
			final Homepage homepage = homepage("13800000403", "owner4");
			DynamicAndNearby feed = (DynamicAndNearby) homepage.getLocalActivityManager().getCurrentActivity();
			((ViewPager) feed.findViewById(R.id.pager)).setCurrentItem(3);
			waitFor("the like shown", new Callable<Boolean>() {
				@Override
				public Boolean call() {
					return screenText(homepage).contains("小红");
				}
			});
		} finally {
			// Put back even when the test fails, so later tests on this server get the normal
			// handler.
			server.handle("remind_v2", reminds);
		}
	}

	/** The owner's new photo, liked by the liker, who goes by name. */
	private void aLike(String owner, String liker, String name) throws Exception {
		registered(owner, "owner4");
		registered(liker, "liker4");
		String photo = idx(publish(owner, "owner4", "1", "晚霞"));
		// The liker's name is set on the server so the shown like can be found by that name.
		RequestMap profile = new RequestMap();
		profile.put("name", name);
		asUser(liker, "liker4", GlobalVariables.ModifyUserInfoUrl, profile);
		asUser(liker, "liker4", "http://api.photos.example/api/photo_like?id=" + photo, new RequestMap());
	}
}
