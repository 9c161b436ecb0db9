/*
 * Opens PersonalPage for another user by paixinID and for the viewer by username, checking what it
 * shows and where its buttons lead. The first test seeds the other user's about text, two avatars,
 * a published photo and one group membership before the page loads. It then checks the profile
 * text through screenText, the avatar pager's size, the name fading on scroll, and the photos,
 * communities and chat links. The second test confirms that the viewer's own page hides follow and
 * chat and offers editing.
 */
package com.fennonia.paixin.people;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.http.RequestMap;
import com.fennonia.paixin.Activity_Chat.ChatActivity;
import com.fennonia.paixin.Activity_Community.CommunityBriefList;
import com.fennonia.paixin.Activity_Me.MyInfo;
import com.fennonia.paixin.Activity_Me.PersonalPage;
import com.fennonia.paixin.Activity_Photos.Dynamics;
import com.fennonia.paixin.R;
import com.fennonia.paixin.Util.GlobalVariables;
import com.fennonia.paixin.ViewElems.NotifyingScrollView;
import com.fennonia.paixin.ViewElems.viewPagerIndicator.AvatarPagerView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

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
		publish("13900000002", "secret2", "1", "晚霞");
		// Joining group 1 as that user makes the page report one community.
		asUser("13900000002", "secret2", GlobalVariables.GroupJoin + "1", new RequestMap());
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PersonalPage.class);
		// With this action, the page finds the user through the paixinID extra.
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
		// The avatar pager is the avatar layout's first child, and its adapter has one page per
		// avatar, so two avatars give 2.
		AvatarPagerView avatars = (AvatarPagerView) ((ViewGroup) page.findViewById(R.id.avatar_layout)).getChildAt(0);
		assertEquals(2, avatars.pager.getAdapter().getCount());

		NotifyingScrollView scroll = (NotifyingScrollView) page.findViewById(R.id.personal_page_scrollview);
		// Scrolling 200 pixels down must start fading the name.
		scroll.scrollTo(0, 200);
		assertTrue(page.findViewById(R.id.personal_page_name).getAlpha() < 1f);

		click(page, R.id.personal_page_photo_indicator);
		Intent photos = nextStarted();
		assertEquals(Dynamics.class, screenOf(photos));
		// The photos link passes a list url keyed by the user's username.
		assertEquals("http://px.example/api/photo_list?uid=" + other.username, photos.getStringExtra("url"));

		assertTrue(shown, shown.contains("personal_page_community_num: 1个社群"));
		click(page, R.id.personal_page_community_go_detail);
		CommunityBriefList communities = startNext(CommunityBriefList.class);
		// The community list must show the joined group's name.
		assertTrue(screenText(communities).contains("name: 摄影爱好者"));

		click(page, R.id.personal_page_to_chat);
		Intent chat = nextStarted();
		assertEquals(ChatActivity.class, screenOf(chat));
		assertEquals(other.paixinID, chat.getStringExtra("userId"));
		// The chat gets both the user's id and nickname.
		assertEquals("Lin", chat.getStringExtra("userNick"));
	}

	@Test
	public void myOwnPageOffersEditingAndNeitherFollowNorChat() throws Exception {
		User me = logIn("13900000003", "Viewer");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PersonalPage.class);
		intent.putExtra("action", "username");
		intent.putExtra("username", me.username);
		final PersonalPage page = start(PersonalPage.class, intent);
		waitFor("the profile", () -> "Viewer".contentEquals(((TextView) page.findViewById(R.id.personal_page_name)).getText()));
		// On one's own page the follow and chat buttons are hidden and the edit button opens
		// MyInfo.
		assertEquals(View.GONE, page.findViewById(R.id.personal_page_add_friend).getVisibility());
		assertEquals(View.GONE, page.findViewById(R.id.personal_page_to_chat).getVisibility());
		click(page, R.id.personal_page_to_edit);
		assertEquals(MyInfo.class, screenOf(nextStarted()));
	}
}
