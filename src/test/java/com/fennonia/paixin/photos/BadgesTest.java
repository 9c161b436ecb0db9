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

import java.util.concurrent.Callable;

public class BadgesTest extends PhotoScreenTest {

	@Test
	public void aLikeOnMyPhotoLightsTheCommentsTabUntilItIsSeen() throws Exception {
		registered("13800000401", "owner4");
		registered("13800000402", "liker4");
		String photo = idx(publish("13800000401", "owner4", "1", "晚霞"));
		RequestMap name = new RequestMap();
		name.put("name", "小明");
		asUser("13800000402", "liker4", GlobalVariables.ModifyUserInfoUrl, name);
		asUser("13800000402", "liker4", "http://api.photos.example/api/photo_like?id=" + photo, new RequestMap());

		final Homepage homepage = homepage("13800000401", "owner4");
		final DynamicAndNearby feed = (DynamicAndNearby) homepage.getLocalActivityManager().getCurrentActivity();
		final View dot = ((TabHost) feed.findViewById(android.R.id.tabhost)).getTabWidget().getChildTabViewAt(3)
				.findViewById(R.id.tab_icon);
		waitFor("the dot of the comments tab", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return dot.getVisibility() == View.VISIBLE;
			}
		});
		assertEquals(1, feed.newTotal);

		((ViewPager) feed.findViewById(R.id.pager)).setCurrentItem(3);
		waitFor("the like shown and the dot gone", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return screenText(homepage).contains("小明") && dot.getVisibility() == View.GONE;
			}
		});
		assertEquals(0, feed.newTotal);
		assertEquals(0, server.people.unread(server.accounts.byPhone("13800000401"), "like"));
	}
}
