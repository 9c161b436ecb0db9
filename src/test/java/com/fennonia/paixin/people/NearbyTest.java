/*
 * Covers the nearby-people screen, reached from the chat tab through an intro screen, with paged
 * loading, a gender filter and opening a person's page. idleFor advances the main looper's clock
 * between load-more taps so the adapter accepts each tap. waitForPeople polls the adapter's data
 * for an exact count and returns the first and last names. adapter unwraps PersonPreviewAdapter
 * from the header wrapper.
 */
package com.fennonia.paixin.people;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.fennonia.paixin.Activity.Homepage;
import com.fennonia.paixin.Activity.NearPerActivity;
import com.fennonia.paixin.Activity.Nearby;
import com.fennonia.paixin.Activity_Chat.ChatHistory;
import com.fennonia.paixin.Activity_Me.PersonalPage;
import com.fennonia.paixin.Adapter.PersonPreviewAdapter;
import com.fennonia.paixin.R;
import com.fennonia.paixin.model_data.UserDataModel;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

/** The adapter's clock is the test's (its "more" row counts two seconds between clicks). */
@Config(instrumentedPackages = "com.fennonia.paixin.Adapter")
public class NearbyTest extends PeopleTest {

	@Test
	public void nearbyPeopleComeByPagesFilterByGenderAndOpenTheirPage() throws Exception {
		registered("13900000051", "secret1");
		for (int number = 1; number <= 22; number++) {
			// Users 10 and 20 get gender "0" and every other user "1", so the "只看女♀" filter leaves
			// exactly those two, read as "User10 ... User20".
			other(String.valueOf(13900000100L + number), "User" + number, number % 10 == 0 ? "0" : "1");
		}
		Homepage homepage = homepage("13900000051", "secret1");
		click(homepage, R.id.homepage_tab_chat);
		ChatHistory chats = (ChatHistory) homepage.getLocalActivityManager().getCurrentActivity();
		click(chats, R.id.left_layout);
		NearPerActivity intro = startNext(NearPerActivity.class);
		click(intro, R.id.btn_open);
		Nearby nearby = startNext(Nearby.class);
		// Once the intro has been passed, the same chat-tab button goes straight to Nearby.
		click(chats, R.id.left_layout);
		assertEquals(Nearby.class, screenOf(nextStarted()));
		final ListView list = ((PullToRefreshListView) nearby.findViewById(R.id.refresh_listview)).getRefreshableView();
		// The first page holds 20 of the 22 people.
		assertEquals("User1 ... User20", waitForPeople(list, 20));

		// Three seconds is enough to clear the adapter's two-second gap before the next tap
		// counts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		PersonPreviewAdapter people = adapter(list);
		people.getView(people.getCount() - 1, null, list).findViewById(R.id.click_to_load_more_layout).performClick();
		assertEquals("User1 ... User22", waitForPeople(list, 22));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		// A third page has no one, so the end-of-list toast must appear.
		people.getView(people.getCount() - 1, null, list).findViewById(R.id.click_to_load_more_layout).performClick();
		waitFor("the end of the list", () -> "没有更多啦～～～".equals(latestToast()));

		click(nearby, R.id.right_layout);
		clickText(nearby, "只看女♀");
		assertEquals("User10 ... User20", waitForPeople(list, 2));

		// After filtering, position 0 is User10, registered with phone 13900000110, whose paixinID
		// the opened page must carry.
		people.getView(0, null, list).findViewById(R.id.layout).performClick();
		Intent page = nextStarted();
		assertEquals(PersonalPage.class, screenOf(page));
		assertEquals(server.accounts.byPhone("13900000110").paixinID, page.getStringExtra("paixinID"));
	}

	@Test
	public void aFilterChosenBeforeTheFirstPageArrivesThenShowsThePeople() throws Exception {
		registered("13900000052", "secret1");
		other("13900000201", "Boy", "1");
		Homepage homepage = homepage("13900000052", "secret1");
		click(homepage, R.id.homepage_tab_chat);
		ChatHistory chats = (ChatHistory) homepage.getLocalActivityManager().getCurrentActivity();
		click(chats, R.id.left_layout);
		NearPerActivity intro = startNext(NearPerActivity.class);
		click(intro, R.id.btn_open);
		Intent open = nextStarted();
		assertEquals(Nearby.class, screenOf(open));
		// Opened and filtered without the looper running, so the first page is still on its way.
		Nearby nearby = Robolectric.buildActivity(Nearby.class, open).create().start().postCreate(null).resume().get();
		nearby.findViewById(R.id.right_layout).performClick();
		// Runs the fragment transaction started by the right button so the filter entry exists
		// before it is clicked.
		nearby.getSupportFragmentManager().executePendingTransactions();
		clickText(nearby, "只看男♂");
		ListView list = ((PullToRefreshListView) nearby.findViewById(R.id.refresh_listview)).getRefreshableView();
		// With only one other user, who is male, any entry shows that the page still in flight was
		// kept and shown under the filter.
		waitFor("the people nearby", () -> !adapter(list).getItemDatas().isEmpty());
	}

	private static PersonPreviewAdapter adapter(ListView list) {
		return (PersonPreviewAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	/** Waits for that many people in the list; gives the first and last name. */
	private String waitForPeople(final ListView list, final int count) throws Exception {
		// Written by the polling condition and read once waitFor returns.
		final String[] names = new String[2];
		waitFor(count + " people", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				List<Object> people = adapter(list).getItemDatas();
				// An exact count is required, so a partial page doesn't pass.
				if (people.size() != count) {
					return false;
				}
				names[0] = ((UserDataModel) people.get(0)).name;
				names[1] = ((UserDataModel) people.get(count - 1)).name;
				return true;
			}
		});
		return names[0] + " ... " + names[1];
	}
}
