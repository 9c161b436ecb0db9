package com.fennonia.paixin.me;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;

import com.fennonia.paixin.Activity.Homepage;
import com.fennonia.paixin.Activity.MyMessageActivity;
import com.fennonia.paixin.Activity_Me.AddFriend;
import com.fennonia.paixin.Activity_Me.Me;
import com.fennonia.paixin.Activity_Me.MyInfo;
import com.fennonia.paixin.Activity_Me.MySetting;
import com.fennonia.paixin.Activity_Me.PersonalPage;
import com.fennonia.paixin.Activity_Me.StickerList;
import com.fennonia.paixin.Activity_Photos.MyLikes;
import com.fennonia.paixin.R;

import org.junit.Test;

import paixin.server.User;

public class MeTabTest extends MeTest {

	@Test
	public void theMeTabShowsTheUserAndOpensItsScreens() throws Exception {
		User alice = registered("13800000001", "secret1");
		alice.name = "Alice";
		alice.birthday = "1990-05-01";
		Homepage homepage = logIn("13800000001", "secret1");
		homepage.newReplay = 2;
		homepage.newLike = 1;
		Me me = meTab(homepage);

		assertEquals("Alice", text(me, R.id.me_name));
		assertEquals("金牛座", text(me, R.id.constellation));
		// No unread interaction: Me clears it on Homepage, whose red dot counts the rest.
		assertEquals(2, me.newReplay);
		assertEquals(3, homepage.newTotal);
		assertEquals(View.VISIBLE, homepage.findViewById(R.id.homepage_me_red_dot).getVisibility());

		int[] entries = { R.id.global_header_bar_add, R.id.my_page_layout, R.id.my_info_layout,
				R.id.my_likes_layout, R.id.my_stickers_layout, R.id.my_setting_layoutt, R.id.my_messages_layout };
		Class<?>[] screens = { AddFriend.class, PersonalPage.class, MyInfo.class, MyLikes.class, StickerList.class,
				MySetting.class, MyMessageActivity.class };
		for (int i = 0; i < entries.length; i++) {
			click(me, entries[i]);
			Intent started = nextStarted();
			assertEquals(screens[i], screenOf(started));
			if (screens[i] == PersonalPage.class) {
				assertEquals("me", started.getStringExtra("action"));
			} else if (screens[i] == MyMessageActivity.class) {
				assertEquals(2, started.getIntExtra("newReplay", 0));
			}
		}
	}
}
