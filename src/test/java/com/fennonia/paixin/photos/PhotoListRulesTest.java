/*
 * Three rules of the photo lists. Loading past the last page leaves the items alone and shows a
 * toast. A like the server refuses changes nothing on screen or on the server. A row view reused
 * for another position gets that position's top padding again. Each test publishes through the
 * server first, and then reads the list through the helpers of PhotoScreenTest.
 */
package com.fennonia.paixin.photos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.http.RequestManager;
import com.fennonia.paixin.Activity_Photos.DiscoverDetail;
import com.fennonia.paixin.R;
import com.fennonia.paixin.Util.GlobalVariables;
import com.fennonia.paixin.fragment.FragmentPhoto;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

public class PhotoListRulesTest extends PhotoScreenTest {

	@Test
	public void loadingMorePastTheLastPageSaysThereIsNoMore() throws Exception {
		registered("13800000501", "poster5");
		publish("13800000501", "poster5", "4", "小猫");
		// Homepage is opened only to log poster5 in the way the app does. The channel screen is
		// then started directly with the extra "idx" set to "4".
		homepage("13800000501", "poster5");
		DiscoverDetail channel = start(DiscoverDetail.class,
				new Intent(RuntimeEnvironment.getApplication(), DiscoverDetail.class).putExtra("idx", "4"));
		final FragmentPhoto list = photoList(channel, GlobalVariables.DISCOVER_ALL);
		final long built = System.currentTimeMillis();
		waitFor("the channel's photo and the footer's two seconds between loads", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return adapter(list).getItemDatas().size() == 1 && System.currentTimeMillis() - built > 2000;
			}
		});
		// With one photo in the list, position 1 is the footer row.
		View footer = adapter(list).getView(1, null, listView(list).getRefreshableView());
		footer.findViewById(R.id.click_to_load_more_layout).performClick();
		waitFor("the answer to the next page", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// isLoadingMore turning false shows the page request's reply was handled, whether
				// or not it brought photos.
				return !adapter(list).isLoadingMore;
			}
		});
		assertEquals("没有更多数据", latestToast());
		assertEquals(1, adapter(list).getItemDatas().size());
	}

	@Test
	public void aLikeTheServerRefusesLeavesThePhotoAsItWas() throws Exception {
		registered("13800000511", "poster5");
		registered("13800000512", "viewer5");
		publish("13800000511", "poster5", "1", "树林");
		FragmentPhoto list = feedShowing("13800000512", "viewer5", 1);
		View row = row(list, 0);

		// Clearing the app's cookie leaves the like request without a session. The test expects
		// the refusal message UNLOGIN to come back as the toast.
		RequestManager.getInstance().resetCookie();
		row.findViewById(R.id.btn_like).performClick();
		waitFor("the refusal", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "UNLOGIN".equals(latestToast());
			}
		});
		// On refusal, neither the count text nor the server's likers may change.
		assertEquals("来做第一个喜欢的人吧", ((TextView) row.findViewById(R.id.liker_num)).getText().toString());
		assertTrue(server.photos.all().get(0).likers.isEmpty());
	}

	@Test
	public void aRowRecycledFromTheLastGetsItsPaddingBack() throws Exception {
		registered("13800000521", "poster5");
		registered("13800000522", "viewer5");
		publish("13800000521", "poster5", "1", "湖");
		publish("13800000521", "poster5", "1", "山");
		FragmentPhoto list = feedShowing("13800000522", "viewer5", 2);
		ListView parent = listView(list).getRefreshableView();
		// A fresh last row gets top padding 0 and a fresh first row gets more. Passed back as
		// convertView for position 0, the last row's view must regain the first row's padding and
		// not keep 0.
		View recycled = adapter(list).getView(adapter(list).getItemDatas().size() - 1, null, parent);
		assertEquals(0, recycled.findViewById(R.id.layout).getPaddingTop());
		int padding = adapter(list).getView(0, null, parent).findViewById(R.id.layout).getPaddingTop();
		assertTrue(padding > 0);
		adapter(list).getView(0, recycled, parent);
		assertEquals(padding, recycled.findViewById(R.id.layout).getPaddingTop());
	}
}
