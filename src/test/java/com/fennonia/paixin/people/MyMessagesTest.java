/*
 * Tests the my-messages screen, whose tabs list activity on the viewer's photos: tab 0 holds
 * comments and tab 2 likes. Data is made by publishing a photo as the viewer, then liking and
 * commenting on it as another user through asUser requests. firstRow switches to a tab and polls
 * until child 1 of its list is a message row, then returns that row. The first test follows a like
 * from unread through opening the photo and the liker's page; the second checks the one-row second
 * page of likes.
 */
package com.fennonia.paixin.people;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.http.RequestMap;
import com.fennonia.paixin.Activity.MyMessageActivity;
import com.fennonia.paixin.Activity_Me.PersonalPage;
import com.fennonia.paixin.Activity_Photos.PhotoDetail;
import com.fennonia.paixin.R;
import com.fennonia.paixin.Util.GlobalVariables;
import com.fennonia.paixin.fragment.BaseFragment;
import com.fennonia.paixin.fragment.TabFragment;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import paixin.server.User;

public class MyMessagesTest extends PeopleTest {

	@Test
	public void commentsAndLikesOnMyPhotoShowUnreadOpenThePhotoAndThePersonAndAreThenRead() throws Exception {
		User me = logIn("13900000031", "Viewer");
		String photo = idx(publish("13900000031", "secret1", "1", "晚霞"));
		other("13900000032", "Lin", "0");
		// The other user likes the photo straight through the API, then comments with the pid and
		// content fields.
		asUser("13900000032", "secret2", "http://api.photos.example/api/photo_like?id=" + photo, new RequestMap());
		RequestMap comment = new RequestMap();
		comment.put("pid", photo);
		comment.put("content", "真美");
		asUser("13900000032", "secret2", GlobalVariables.CommentPhoto, comment);

		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyMessageActivity.class);
		// The intent reports one new like.
		intent.putExtra("newLike", 1);
		MyMessageActivity messages = start(MyMessageActivity.class, intent);
		View comments = firstRow(messages, 0);
		assertEquals("真美", ((TextView) comments.findViewById(R.id.mine_mes_content)).getText().toString());
		final ListView list = list(messages, 2);
		View row = firstRow(messages, 2);
		assertEquals("Lin", ((TextView) row.findViewById(R.id.mine_mes_name)).getText().toString());
		assertEquals(View.VISIBLE, row.findViewById(R.id.tab_unread_msg_number).getVisibility());
		// After the likes tab is shown, the server's unread-like count is back to zero, while the
		// row's badge stays visible until the row is opened.
		assertEquals(0, server.people.unread(me, "like"));

		// Opening the row starts PhotoDetail for that photo; after the main looper idles, the
		// row's badge must be hidden.
		list.performItemClick(row, 1, 1);
		Intent opened = nextStarted();
		assertEquals(PhotoDetail.class, screenOf(opened));
		assertEquals(photo, opened.getStringExtra("id"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.tab_unread_msg_number).getVisibility());

		// Tapping the row's image opens the liker's PersonalPage by their username.
		list.getChildAt(1).findViewById(R.id.mine_mes_image).performClick();
		opened = nextStarted();
		assertEquals(PersonalPage.class, screenOf(opened));
		assertEquals(server.accounts.byPhone("13900000032").username, opened.getStringExtra("username"));
	}

	@Test
	public void loadMoreOnTheLikesTabAddsTheNextPageOnly() throws Exception {
		logIn("13900000033", "Viewer");
		String photo = idx(publish("13900000033", "secret1", "1", "山谷"));
		// 21 likers with phones 13900000110 to 13900000130 make one more like than the 20 shown
		// first, so loading more must add exactly one.
		for (int i = 0; i < 21; i++) {
			other("139000001" + (10 + i), "Fan" + i, "0");
			asUser("139000001" + (10 + i), "secret2", "http://api.photos.example/api/photo_like?id=" + photo, new RequestMap());
		}

		MyMessageActivity messages = start(MyMessageActivity.class);
		firstRow(messages, 2);
		ListView list = list(messages, 2);
		// The wrapped adapter holds only message rows, so its counts leave out the list's header
		// and footer.
		final ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		assertEquals(20, rows.getCount());
		// The outer adapter's last position is the load-more row, which tapping triggers.
		tap(list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list));
		waitFor("the next page", () -> rows.getCount() > 20);
		assertEquals(21, rows.getCount());
	}

	private static ListView list(MyMessageActivity messages, int tab) {
		BaseFragment fragment = ((TabFragment) messages.getSupportFragmentManager().findFragmentById(R.id.container))
				.getmSubFragments()[tab];
		return ((PullToRefreshListView) fragment.getView().findViewById(R.id.refresh_listview)).getRefreshableView();
	}

	/** Shows the tab and waits for its first message. */
	private View firstRow(MyMessageActivity messages, int tab) throws Exception {
		((TabFragment) messages.getSupportFragmentManager().findFragmentById(R.id.container)).mTabHost.setCurrentTab(tab);
		final ListView list = list(messages, tab);
		waitFor("a message on tab " + tab, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return list.getChildCount() > 1 && list.getChildAt(1).findViewById(R.id.mine_mes_name) != null;
			}
		});
		return list.getChildAt(1);
	}
}
