/*
 * Drives Homepage's Me tab against the test server. The first test seeds a user with a name,
 * birthday, avatar and reminders, checks that they appear as the name, constellation, avatar,
 * unread counts and red dot, then checks that every entry row starts its own screen. The second
 * test binds Weibo through the social picker, checks the uid the server stored and the logos, then
 * unbinds it through the confirm dialog.
 */
package com.fennonia.paixin.me;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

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

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.utils.OauthHelper;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.Callable;

import paixin.server.Json;
import paixin.server.User;

public class MeTabTest extends MeTest {

	@Test
	public void theMeTabShowsTheUserAndOpensItsScreens() throws Exception {
		User alice = registered("13800000001", "secret1");
		alice.name = "Alice";
		alice.birthday = "1990-05-01";
		server.images.put("upload/alice.png", picture());
		alice.avatars.add("upload/alice.png");
		User bob = registered("13800000003", "secret3");
		// Two reply reminders and one like, so the homepage's unread total is 3, split on the Me
		// tab as 2 replies and 1 like.
		server.people.remind(alice, bob, "reply", "Nice", "", Json.object());
		server.people.remind(alice, bob, "reply", "Where?", "", Json.object());
		server.people.remind(alice, bob, "like", "", "", Json.object());
		final Homepage homepage = logIn("13800000001", "secret1");
		waitFor("the unread messages", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return homepage.newTotal == 3;
			}
		});
		final Me me = meTab(homepage);

		// The avatar is loaded from the picture seeded under upload/alice.png, so the image view
		// gets its drawable only later.
		waitFor("the avatar", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ((ImageView) me.findViewById(R.id.me_avatar)).getDrawable() != null;
			}
		});
		assertEquals("Alice", text(me, R.id.me_name));
		// The constellation is derived from the 1990-05-01 birthday.
		assertEquals("金牛座", text(me, R.id.constellation));
		assertEquals(2, me.newReplay);
		assertEquals(1, me.newLike);
		assertEquals(View.VISIBLE, homepage.findViewById(R.id.homepage_me_red_dot).getVisibility());

		// entries and screens are parallel: the row at index i must start screens[i], so both
		// arrays keep the same order and length.
		int[] entries = { R.id.global_header_bar_add, R.id.my_page_layout, R.id.my_info_layout,
				R.id.my_likes_layout, R.id.my_stickers_layout, R.id.my_setting_layoutt, R.id.my_messages_layout };
		Class<?>[] screens = { AddFriend.class, PersonalPage.class, MyInfo.class, MyLikes.class, StickerList.class,
				MySetting.class, MyMessageActivity.class };
		for (int i = 0; i < entries.length; i++) {
			click(me, entries[i]);
			Intent started = nextStarted();
			assertEquals(screens[i], screenOf(started));
			// PersonalPage must be told to show the user's own page, and MyMessageActivity gets
			// the Me tab's reply count, 2 here.
			if (screens[i] == PersonalPage.class) {
				assertEquals("me", started.getStringExtra("action"));
			} else if (screens[i] == MyMessageActivity.class) {
				assertEquals(2, started.getIntExtra("newReplay", 0));
			}
		}
	}

	@Test
	public void weiboIsBoundAndUnboundFromTheMeTab() throws Exception {
		final User alice = registered("13800000002", "secret1");
		Homepage homepage = logIn("13800000002", "secret1");
		Me me = meTab(homepage);
		assertEquals(R.drawable.sina_unbind, logo(me, R.id.my_sina_logo));
		click(me, R.id.my_social_layout);
		// Opening the social picker hides the homepage's tab bar, and picking an entry brings it
		// back.
		assertEquals(View.GONE, homepage.findViewById(R.id.homepage_tab_bar).getVisibility());
		clickText(me, "微博");
		assertEquals(View.VISIBLE, homepage.findViewById(R.id.homepage_tab_bar).getVisibility());
		waitFor("the binding", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return server.settings.bindings(alice).containsKey("weibo");
			}
		});
		// The server must hold the SINA uid that OauthHelper keeps for this screen, and only the
		// Weibo logo turns to its bound drawable.
		assertEquals(OauthHelper.getUid(me, SHARE_MEDIA.SINA), server.settings.bindings(alice).get("weibo"));
		assertEquals(R.drawable.sina_binded, logo(me, R.id.my_sina_logo));
		assertEquals(R.drawable.qq_unbind, logo(me, R.id.my_qq_logo));

		click(me, R.id.my_social_layout);
		clickText(me, "微博");
		// Unbinding asks for confirmation; the toast and the logo show the effect of the positive
		// button.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals("取消绑定成功", latestToast());
		assertEquals(R.drawable.sina_unbind, logo(me, R.id.my_sina_logo));
	}

	/**
	 * The resource id the drawable was created from, read through Robolectric's shadow so that it
	 * can be compared with R.drawable constants.
	 */
	private static int logo(Me me, int id) {
		return shadowOf(((ImageView) me.findViewById(id)).getDrawable()).getCreatedFromResId();
	}
}
