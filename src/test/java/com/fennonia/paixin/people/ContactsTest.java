/*
 * Exercises the contacts screen's three tabs (mutual friends, people followed, followers) against
 * follow relations set directly on the test server, plus its search box and row clicks. The tab,
 * list and clickOnTab helpers reach into the TabFragment in the container to get a tab's
 * sub-fragment, its pull-to-refresh list and its views. shownOnTab switches to a tab and polls
 * until its list holds the expected number of users.
 */
package com.fennonia.paixin.people;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.fennonia.paixin.Activity.ConstantActivity;
import com.fennonia.paixin.Activity_Chat.ChatActivity;
import com.fennonia.paixin.R;
import com.fennonia.paixin.fragment.BaseFragment;
import com.fennonia.paixin.fragment.TabFragment;
import com.fennonia.paixin.model_data.UserDataModel;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;

import java.util.concurrent.Callable;

import paixin.server.User;

public class ContactsTest extends PeopleTest {

	@Test
	public void theTabsListFriendsFollowingAndFollowersAndARowOpensAChat() throws Exception {
		User me = logIn("13900000021", "Viewer");
		User friend = other("13900000022", "Lin", "0");
		User followed = other("13900000023", "Wang", "1");
		User follower = other("13900000024", "Zhao", "1");
		// Lin and the viewer follow each other, the viewer follows Wang, and Zhao follows the
		// viewer. The expected tabs are "Lin", "Wang Lin" and "Zhao Lin": a mutual friend also
		// appears under following and followers.
		server.people.follow(me, friend);
		server.people.follow(friend, me);
		server.people.follow(me, followed);
		server.people.follow(follower, me);

		ConstantActivity contacts = start(ConstantActivity.class);
		assertEquals("Lin", shownOnTab(contacts, 0, 1));
		assertEquals("Wang Lin", shownOnTab(contacts, 1, 2));
		assertEquals("Zhao Lin", shownOnTab(contacts, 2, 2));

		// Opening the search bar and searching the follower's paixinID narrows the followers tab
		// to that single user.
		clickOnTab(contacts, 2, R.id.search_layout_no);
		((EditText) tab(contacts, 2).getView().findViewById(R.id.filter_edit)).setText(follower.paixinID);
		clickOnTab(contacts, 2, R.id.btn_search);
		assertEquals("Zhao", shownOnTab(contacts, 2, 1));

		ListView list = list(contacts, 2);
		// Clicking the row at position 1 after the search must start a chat keyed by the
		// follower's paixinID.
		list.performItemClick(null, 1, 1);
		Intent chat = nextStarted();
		assertEquals(ChatActivity.class, screenOf(chat));
		assertEquals(follower.paixinID, chat.getStringExtra("userId"));
	}

	@Test
	public void aBlankSearchIsRefused() throws Exception {
		logIn("13900000025", "Viewer");
		ConstantActivity contacts = start(ConstantActivity.class);
		// A search of spaces only counts as blank and must produce the prompt toast.
		clickOnTab(contacts, 0, R.id.search_layout_no);
		((EditText) tab(contacts, 0).getView().findViewById(R.id.filter_edit)).setText("   ");
		clickOnTab(contacts, 0, R.id.btn_search);
		assertEquals("请输入搜索内容！", latestToast());
	}

	/**
	 * Index 0 is friends, 1 is following and 2 is followers, as the tests use them.
	 */
	private static BaseFragment tab(ConstantActivity contacts, int tab) {
		TabFragment tabs = (TabFragment) contacts.getSupportFragmentManager().findFragmentById(R.id.container);
		return tabs.getmSubFragments()[tab];
	}

	private static ListView list(ConstantActivity contacts, int tab) {
		return ((PullToRefreshListView) tab(contacts, tab).getView().findViewById(R.id.refresh_listview))
				.getRefreshableView();
	}

	private void clickOnTab(ConstantActivity contacts, int tab, int id) {
		tap(tab(contacts, tab).getView().findViewById(id));
	}

	/** Shows the tab, waits for its list to hold that many users and gives their names. */
	private String shownOnTab(ConstantActivity contacts, int tab, final int count) throws Exception {
		TabFragment tabs = (TabFragment) contacts.getSupportFragmentManager().findFragmentById(R.id.container);
		// The tab is switched before its list is read.
		tabs.mTabHost.setCurrentTab(tab);
		final ListView list = list(contacts, tab);
		final StringBuilder names = new StringBuilder();
		// Each poll rebuilds the space-joined names from UserDataModel items only. Both the word
		// count and a non-empty string are required, because "".split(" ") has one element and
		// would wrongly pass a count of 1.
		waitFor(count + " users on tab " + tab, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				names.setLength(0);
				for (int i = 0; i < list.getAdapter().getCount(); i++) {
					if (list.getAdapter().getItem(i) instanceof UserDataModel) {
						names.append(names.length() > 0 ? " " : "").append(((UserDataModel) list.getAdapter().getItem(i)).name);
					}
				}
				return names.toString().split(" ").length == count && names.length() > 0;
			}
		});
		return names.toString();
	}
}
