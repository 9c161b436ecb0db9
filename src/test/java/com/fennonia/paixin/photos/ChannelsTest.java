/*
 * Checks that a channel picked on the discover page opens with two lists: the hot one ranked by
 * likes and the newest one. Two photos are published into channel "2" and one into channel "3",
 * and the first of them gets a like. The viewer then opens the third feed page and taps the second
 * channel. Both lists of the detail screen must hold just channel 2's two photos.
 */
package com.fennonia.paixin.photos;

import static org.junit.Assert.assertEquals;

import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.http.RequestMap;
import com.fennonia.paixin.Activity_Photos.DiscoverDetail;
import com.fennonia.paixin.Activity_Photos.DynamicAndNearby;
import com.fennonia.paixin.R;
import com.fennonia.paixin.Util.GlobalVariables;
import com.fennonia.paixin.fragment.FragmentPhoto;
import com.fennonia.paixin.model_data.PhotoDataUniversal;

import org.junit.Test;

import java.util.concurrent.Callable;

public class ChannelsTest extends PhotoScreenTest {

	@Test
	public void aChannelOfTheListOpensWithItsHotAndNewestPhotos() throws Exception {
		registered("13800000201", "poster2");
		registered("13800000202", "viewer2");
		// idx reads the "idx" field of publish's reply data, so noodles is the new photo's id,
		// which the like request below needs.
		String noodles = idx(publish("13800000201", "poster2", "2", "面条"));
		publish("13800000201", "poster2", "2", "饺子");
		publish("13800000201", "poster2", "3", "雪山");
		// asUser sends the like as viewer2 and then puts the app's own cookie and token back. The
		// one like puts 面条 ahead in the hot list although 饺子 is newer.
		asUser("13800000202", "viewer2", "http://api.photos.example/api/photo_like?id=" + noodles, new RequestMap());

		final DynamicAndNearby feed = (DynamicAndNearby) homepage("13800000202", "viewer2").getLocalActivityManager()
				.getCurrentActivity();
		((ViewPager) feed.findViewById(R.id.pager)).setCurrentItem(2);
		final ViewGroup recommended = (ViewGroup) feed.findViewById(R.id.discover_recommend_layout);
		final ViewGroup channels = (ViewGroup) feed.findViewById(R.id.discover_channel_layout);
		// The two layouts fill only after server replies, so the counts are polled rather than
		// read at once.
		waitFor("the channels", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return recommended.getChildCount() == 2 && channels.getChildCount() == 4;
			}
		});
		assertEquals("美食", ((TextView) channels.getChildAt(1).findViewById(R.id.discover_item_title)).getText());
		channels.getChildAt(1).performClick();

		DiscoverDetail detail = startNext(DiscoverDetail.class);
		// photoList matches fragments by their "from" argument and throws an AssertionError when
		// none matches.
		final FragmentPhoto hot = photoList(detail, GlobalVariables.DISCOVER_SELECTED);
		final FragmentPhoto newest = photoList(detail, GlobalVariables.DISCOVER_ALL);
		waitFor("both tabs of the channel", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return adapter(hot).getItemDatas().size() == 2 && adapter(newest).getItemDatas().size() == 2;
			}
		});
		// Hot ranks 面条 first by its like; newest ranks 饺子 first, as it was published after 面条.
		assertEquals("面条", ((PhotoDataUniversal) adapter(hot).getItemDatas().get(0)).content);
		assertEquals("饺子", ((PhotoDataUniversal) adapter(newest).getItemDatas().get(0)).content);
	}
}
