package com.fennonia.paixin.people;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.fennonia.paixin.Activity_Me.PersonalPage;
import com.fennonia.paixin.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.Callable;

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

		page = open(other);
		waitForFollowText(page, "已关注");
		click(page, R.id.right_layout);
		clickText(page, "取消关注");
		waitForFollowText(page, "关注");
		assertEquals("已取消关注", latestToast());
		assertEquals(Collections.emptyList(), server.people.following(me));
	}

	private PersonalPage open(User user) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PersonalPage.class);
		intent.putExtra("action", "username");
		intent.putExtra("username", user.username);
		return start(PersonalPage.class, intent);
	}

	private void waitForFollowText(final PersonalPage page, final String text) throws Exception {
		waitFor("the follow button to read " + text, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				TextView button = (TextView) page.findViewById(R.id.personal_page_add_friend_text);
				return button != null && text.contentEquals(button.getText())
						&& page.findViewById(R.id.personal_page_name) != null
						&& ((TextView) page.findViewById(R.id.personal_page_name)).getText().length() > 0;
			}
		});
	}
}
