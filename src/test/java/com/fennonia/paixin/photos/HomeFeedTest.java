/*
 * Follows the feed tab from empty to full. It checks the empty message, then a tap that reloads,
 * then pull-to-refresh, then the footer that loads the next page. One user publishes exactly one
 * page of photos while the other user watches. One more photo then pushes the oldest photo onto a
 * second page. All checks read the adapter that PhotoScreenTest.adapter digs out from under the
 * header wrapper.
 */
package com.fennonia.paixin.photos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.fennonia.paixin.Activity.Homepage;
import com.fennonia.paixin.Activity_Photos.DynamicAndNearby;
import com.fennonia.paixin.Adapter.PhotoListViewAdapter;
import com.fennonia.paixin.R;
import com.fennonia.paixin.Util.GlobalVariables;
import com.fennonia.paixin.fragment.FragmentPhoto;
import com.fennonia.paixin.model_data.PhotoDataUniversal;

import org.junit.Test;

import java.util.concurrent.Callable;

import paixin.server.Photos;

public class HomeFeedTest extends PhotoScreenTest {

	@Test
	public void theFeedTabShowsThePublishedPhotosRefreshesAndLoadsMore() throws Exception {
		registered("13800000101", "poster1");
		registered("13800000102", "viewer1");
		final Homepage homepage = homepage("13800000102", "viewer1");
		DynamicAndNearby feed = (DynamicAndNearby) homepage.getLocalActivityManager().getCurrentActivity();
		final FragmentPhoto list = photoList(feed, GlobalVariables.DYNAMIC);
		final PhotoListViewAdapter adapter = adapter(list);
		// Marks when the list was built, because the footer keeps two seconds between loads; the
		// load-more click below waits until that much has passed.
		final long built = System.currentTimeMillis();
		waitFor("the empty feed's message", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return screenText(homepage).contains("暂无数据!");
			}
		});

		// PAGE_SIZE photos exactly fill the first page. Tapping the empty message's parent then
		// asks the server again.
		for (int photo = 1; photo <= Photos.PAGE_SIZE; photo++) {
			publish("13800000101", "poster1", "1", "照片" + photo);
		}
		((View) list.getView().findViewById(R.id.message).getParent()).performClick();
		waitFor("the first page", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return adapter.getItemDatas().size() == Photos.PAGE_SIZE;
			}
		});
		assertTrue(screenText(homepage).contains("照片" + Photos.PAGE_SIZE));

		publish("13800000101", "poster1", "1", "新照片");
		// pullDown sends a down event, three moves and an up event, dragging from y 10 to y 600 at
		// x 50, far past the header.
		pullDown(listView(list));
		waitFor("the refreshed feed", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "新照片".equals(((PhotoDataUniversal) adapter.getItemDatas().get(0)).content);
			}
		});
		// The refresh replaces the first page instead of appending to it, so the size stays
		// PAGE_SIZE.
		assertEquals(Photos.PAGE_SIZE, adapter.getItemDatas().size());

		// The last adapter position is the footer row. Here it is built directly with getView
		// instead of taken from the screen.
		View footer = adapter.getView(adapter.getCount() - 1, null, listView(list).getRefreshableView());
		waitFor("the footer's two seconds between loads", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return System.currentTimeMillis() - built > 2000;
			}
		});
		footer.findViewById(R.id.click_to_load_more_layout).performClick();
		waitFor("the second page", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return adapter.getItemDatas().size() == Photos.PAGE_SIZE + 1;
			}
		});
		// Newest first: with PAGE_SIZE 10, page one holds 新照片 and 照片10 down to 照片2, so page two
		// holds only 照片1, at index 10.
		assertEquals("照片1", ((PhotoDataUniversal) adapter.getItemDatas().get(Photos.PAGE_SIZE)).content);
	}
}
