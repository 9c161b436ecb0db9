/*
 * Follows a user from their personal page, then unfollows through the page's action sheet,
 * checking the button label, the toast and the server's following and follower lists at each step.
 * Profile loading and follow calls are asynchronous. So open starts PersonalPage by username and
 * waits for the name to fill, and waitForFollowText polls the follow button's label.
 */
package com.fennonia.paixin.people;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import com.fennonia.paixin.Activity_Me.PersonalPage;
import com.fennonia.paixin.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;

import paixin.server.User;

public class FollowTest extends PeopleTest {

	@Test
	public void followingFromTheirPageListsThemAndUnfollowingFromTheSheetTakesThemOff() throws Exception {
		User me = logIn("13900000011", "Viewer");
		User other = other("13900000012", "Lin", "0");
		PersonalPage page = open(other);
		click(page, R.id.personal_page_add_friend);
		waitForFollowText(page, "已关注");
		assertEquals("关注成功", latestToast());
		assertEquals(Arrays.asList(other), server.people.following(me));
		assertEquals(Arrays.asList(me), server.people.followers(other));

		// The page is opened again so the followed state comes from a fresh load rather than from
		// the earlier tap.
		page = open(other);
		waitForFollowText(page, "已关注");
		click(page, R.id.right_layout);
		// Unfollowing sits in a sheet behind the title bar's right button.
		clickText(page, "取消关注");
		waitForFollowText(page, "关注");
		assertEquals("已取消关注", latestToast());
		assertEquals(Collections.emptyList(), server.people.following(me));
	}

	/** Their page, once it shows them. */
	private PersonalPage open(User user) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PersonalPage.class);
		// The "username" action makes the page look the user up by the username extra.
		intent.putExtra("action", "username");
		intent.putExtra("username", user.username);
		final PersonalPage page = start(PersonalPage.class, intent);
		waitFor("the profile", () -> ((TextView) page.findViewById(R.id.personal_page_name)).getText().length() > 0);
		return page;
	}

	private void waitForFollowText(final PersonalPage page, final String text) throws Exception {
		waitFor("the follow button to read " + text, () -> text.contentEquals(
				((TextView) page.findViewById(R.id.personal_page_add_friend_text)).getText()));
	}
}
