/*
 * Checks one feed row end to end: the like button on, then off, then a tap that opens the photo's
 * detail screen. Each like click is checked three ways: the row's count text, the toast, and the
 * liker set on the server's own photo record. Opening is checked by the started intent and by the
 * application's storedPhotoData, which must already hold the photo when PhotoDetail starts.
 */
package com.fennonia.paixin.photos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.fennonia.paixin.Activity_Photos.DynamicAndNearby;
import com.fennonia.paixin.Activity_Photos.PhotoDetail;
import com.fennonia.paixin.Application.PXApplication;
import com.fennonia.paixin.R;
import com.fennonia.paixin.Util.GlobalVariables;
import com.fennonia.paixin.fragment.FragmentPhoto;

import org.junit.Test;

import java.util.concurrent.Callable;

import paixin.server.Photos;
import paixin.server.User;

public class FeedItemTest extends PhotoScreenTest {

	@Test
	public void aFeedPhotoIsLikedUnlikedAndOpened() throws Exception {
		registered("13800000301", "poster3");
		User viewer = registered("13800000302", "viewer3");
		// The server-side record is kept so that likes are checked where they are stored, not only
		// on screen.
		final Photos.Photo photo = server.photos.find(idx(publish("13800000301", "poster3", "1", "湖边")));
		DynamicAndNearby feed = (DynamicAndNearby) homepage("13800000302", "viewer3").getLocalActivityManager()
				.getCurrentActivity();
		final FragmentPhoto list = photoList(feed, GlobalVariables.DYNAMIC);
		waitFor("the feed", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return adapter(list).getItemDatas().size() == 1;
			}
		});
		// row scrolls until this item is the first visible child and returns child 0. The count
		// view is found once and read again after each click.
		View row = row(list, 0);
		final TextView likes = (TextView) row.findViewById(R.id.liker_num);

		row.findViewById(R.id.btn_like).performClick();
		waitFor("the like", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "1次喜欢".equals(likes.getText().toString());
			}
		});
		assertEquals("已喜欢", latestToast());
		assertTrue(photo.likers.contains(viewer));

		// The same button takes the like back, so the test expects a toggle rather than a second
		// like.
		row.findViewById(R.id.btn_like).performClick();
		waitFor("the like taken back", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "来做第一个喜欢的人吧".equals(likes.getText().toString());
			}
		});
		assertEquals("已取消喜欢", latestToast());
		assertTrue(photo.likers.isEmpty());

		row.findViewById(R.id.layout).performClick();
		Intent opened = nextStarted();
		assertEquals(PhotoDetail.class, screenOf(opened));
		// The tap must store the photo in the application before the detail screen starts, since
		// the id is checked here.
		assertEquals(photo.idx, PXApplication.getInstance().storedPhotoData.id);
		assertTrue(screenText(start(PhotoDetail.class, opened)).contains("content: 湖边"));
	}
}
