/*
 * Opens the likers list from a photo detail's likers row and works with its rows. Following a
 * liker must reach the server, show the success toast and switch the button to its followed
 * drawable. Tapping the row must start the liker's personal page with their username and the
 * "liker" action. Following oneself is refused with a toast and leaves the server and the icon as
 * they were. The private helpers unwrap the pull-to-refresh list to reach the liker adapter and
 * build rows.
 */
package com.fennonia.paixin.photodetail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fennonia.paixin.Activity.PhotoLikers;
import com.fennonia.paixin.Activity_Me.PersonalPage;
import com.fennonia.paixin.Adapter.PhotoLikerAdapter;
import com.fennonia.paixin.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;

import paixin.server.User;

/**
 * Who liked a photo (PhotoLikers, from the likers' row of its detail): follow one, open their page.
 */
public class PhotoLikersTest extends PhotoDetailScreenTest {

	@Test
	public void aLikerIsFollowedAndTheirPageOpened() throws Exception {
		User poster = user("13800000571", "摄影师");
		User fan = user("13800000572", "粉丝");
		String id = photoOf(poster, "塔");
		like(fan, id);
		logIn(poster);
		PhotoLikers likers = likers(id);
		View row = row(likers, 0);
		assertEquals("粉丝", ((TextView) row.findViewById(R.id.username)).getText().toString());

		row.findViewById(R.id.attention_btn).performClick();
		waitFor("the follow", () -> "关注成功".equals(latestToast()));
		assertTrue(server.people.follows(poster, fan));
		assertEquals(R.drawable.btn_liker_attentioned, icon(row));

		row.findViewById(R.id.layout).performClick();
		// nextStarted gives the started intent without running the screen, so only its class and
		// extras are checked.
		Intent page = nextStarted();
		assertEquals(PersonalPage.class, screenOf(page));
		assertEquals(fan.username, page.getStringExtra("username"));
		assertEquals("liker", page.getStringExtra("action"));
	}

	@Test
	public void followingOneselfIsRefusedAndTheButtonStays() throws Exception {
		User poster = user("13800000581", "摄影师");
		String id = photoOf(poster, "塔");
		// The poster likes their own photo and becomes its only liker.
		like(poster, id);
		logIn(poster);
		View row = row(likers(id), 0);
		row.findViewById(R.id.attention_btn).performClick();
		waitFor("the refusal", () -> "不能关注自己".equals(latestToast()));
		assertFalse(server.people.follows(poster, poster));
		assertEquals(R.drawable.btn_liker_unattention, icon(row));
	}

	/** The likers of the photo, opened from its detail's likers row. */
	private PhotoLikers likers(String id) throws Exception {
		// The detail is ready once its zero comments have arrived; the likers row is then clicked.
		click(detail(id, 0), R.id.liker_avatar_layout);
		PhotoLikers likers = startNext(PhotoLikers.class);
		// Each photo here has exactly one liker.
		waitFor("the likers", () -> adapter(likers).getItemDatas().size() == 1);
		return likers;
	}

	private static PhotoLikerAdapter adapter(PhotoLikers likers) {
		// The list has header views, so its adapter is a HeaderViewListAdapter wrapping the liker
		// adapter.
		return (PhotoLikerAdapter) ((HeaderViewListAdapter) list(likers).getAdapter()).getWrappedAdapter();
	}

	private static ListView list(PhotoLikers likers) {
		return ((PullToRefreshListView) likers.findViewById(R.id.refresh_listview)).getRefreshableView();
	}

	private static View row(PhotoLikers likers, int position) {
		// Rows are built from the adapter with no view to reuse.
		return adapter(likers).getView(position, null, list(likers));
	}

	private static int icon(View row) {
		// Robolectric records the resource a drawable was made from, so the button's icon is
		// compared by resource id.
		return shadowOf(((ImageView) row.findViewById(R.id.attention_btn)).getDrawable()).getCreatedFromResId();
	}
}
