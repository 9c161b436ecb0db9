package com.fennonia.paixin.people;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.fennonia.paixin.Activity_Chat.ChatActivity;
import com.fennonia.paixin.Activity_Me.PersonalPage;
import com.fennonia.paixin.R;
import com.fennonia.paixin.ViewElems.NotifyingScrollView;
import com.fennonia.paixin.ViewElems.viewPagerIndicator.AvatarPagerView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import paixin.server.User;

public class PersonalPageTest extends PeopleTest {

	@Test
	public void aUsersPageShowsTheirProfileAvatarsAndOpensAChat() throws Exception {
		logIn("13900000001", "Viewer");
		User other = other("13900000002", "Lin", "0");
		other.about = "Takes photos of cats";
		other.avatars.add("upload/a.jpg");
		other.avatars.add("upload/b.jpg");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PersonalPage.class);
		intent.putExtra("action", "PersonPreviewAdapter");
		intent.putExtra("paixinID", other.paixinID);
		final PersonalPage page = start(PersonalPage.class, intent);
		waitFor("the profile", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "Lin".contentEquals(((TextView) page.findViewById(R.id.personal_page_name)).getText());
			}
		});
		String shown = screenText(page);
		assertTrue(shown, shown.contains("personal_page_about: Takes photos of cats"));
		assertTrue(shown, shown.contains("personal_page_pxid: " + other.paixinID));
		AvatarPagerView avatars = (AvatarPagerView) ((android.view.ViewGroup) page.findViewById(R.id.avatar_layout)).getChildAt(0);
		assertEquals(2, avatars.pager.getAdapter().getCount());

		// The page measures its banner on a timer before the banner can fade.
		waitFor("the banner measured", new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				Field fade = PersonalPage.class.getDeclaredField("deltaHeight");
				fade.setAccessible(true);
				return fade.getInt(page) > 0;
			}
		});
		NotifyingScrollView scroll = (NotifyingScrollView) page.findViewById(R.id.personal_page_scrollview);
		scroll.scrollTo(0, 200);
		assertTrue(page.findViewById(R.id.personal_page_name).getAlpha() < 1f);

		click(page, R.id.personal_page_to_chat);
		Intent chat = nextStarted();
		assertEquals(ChatActivity.class, screenOf(chat));
		assertEquals(other.paixinID, chat.getStringExtra("userId"));
		assertEquals("Lin", chat.getStringExtra("userNick"));
	}
}
