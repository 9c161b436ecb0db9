/*
 * Drives the group photo swap from start to end. Each test logs a user in and goes from the
 * Homepage camera tab through CameraSwap, with a gallery picture, to SwapGroupActivity. That
 * screen lists everyone the server knows as nearby. Rows are found by their shown name through
 * rowOf, a tick on a row's swap_selected marks a receiver, and right_layout sends. The results are
 * read from toasts, from the server's chat records and from each chat's message count.
 */
package com.fennonia.paixin.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.easemob.chat.EMChatManager;
import com.fennonia.paixin.Activity.Homepage;
import com.fennonia.paixin.Activity_Camera.CameraSwap;
import com.fennonia.paixin.Activity_Chat.ChatActivity;
import com.fennonia.paixin.Activity_Chat.ChatHistory;
import com.fennonia.paixin.Activity_Chat.SwapGroupActivity;
import com.fennonia.paixin.DeviceMediaStore;
import com.fennonia.paixin.R;
import com.fennonia.paixin.fragment.TabFragment;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;

import java.util.concurrent.Callable;

import paixin.server.User;

/**
 * The group swap, with a server of its own: everyone it knows is nearby. The screen is tall, so
 * that all their rows are laid out.
 */
@Config(qualifiers = "h2000dp")
public class SwapGroupTest extends ChatScreenTest {

	/**
	 * Installed before each test; swapFrom adds the picture each swap sends to it.
	 */
	private DeviceMediaStore mediaStore;

	/**
	 * Besides the gallery, registers one back-facing camera at index 0 for the camera screen that
	 * swapFrom passes through.
	 */
	@Before
	public void putTheGalleryAndACameraOnTheDevice() {
		mediaStore = DeviceMediaStore.install();
		Camera.CameraInfo back = new Camera.CameraInfo();
		back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		ShadowCamera.addCameraInfo(0, back);
	}

	@Test
	public void aPhotoSwappedWithNearbyPeopleReachesTheirChats() throws Exception {
		User ann = newUser("Ann");
		User bob = newUser("Bob");
		// Cid is known to the server, and so is listed nearby, but is never ticked; the history
		// check below shows that only ticked people get a chat.
		newUser("Cid");
		Homepage homepage = start(Homepage.class, logIn(ann));
		final SwapGroupActivity group = swapFrom(homepage);
		waitFor("the people nearby", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return rowOf(group, "Bob") != null;
			}
		});
		// Sending before any row is ticked only gives the toast 请先选择接收人！ and the screen stays
		// open, so the send that follows goes out because of the tick on Bob's row.
		click(group, R.id.right_layout);
		assertEquals("请先选择接收人！", latestToast());
		rowOf(group, "Bob").findViewById(R.id.swap_selected).performClick();
		click(group, R.id.right_layout);
		// The screen finishing marks the send as done; only then are the toast and the server's
		// record of Bob as the other party checked.
		waitFor("the swap to go out", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return group.isFinishing();
			}
		});
		assertEquals("信息已发出！", latestToast());
		assertTrue(server.chats.otherParties.containsValue(bob.paixinID));
		// The chat list runs inside the Homepage as the ChatHistory child of its local activity
		// manager, and the new conversation shows there under Bob's nick.
		final ChatHistory history = (ChatHistory) homepage.getLocalActivityManager().getActivity("ChatHistory");
		waitFor("the chat with Bob", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return screenText(history).contains("chat_history_nick: Bob\n");
			}
		});
		assertFalse(screenText(history).contains("Cid"));

		// Logging in as Bob and opening his chat with Ann shows that the swap was delivered as a
		// chat message: it reads 对方已经上传图片.
		logIn(bob);
		ChatActivity bobChat = chatWith(ann);
		assertTrue(screenText(bobChat), screenText(bobChat).contains("swap_msg: 对方已经上传图片\n"));
	}

	/**
	 * A second swap screen, opened after one that sent to Fay, must not keep Fay ticked.
	 */
	@Test
	public void aNewSwapScreenStartsWithNobodyTicked() throws Exception {
		newUser("Eve");
		User fay = newUser("Fay");
		Homepage homepage = start(Homepage.class, logIn(newUser("Ida")));
		final SwapGroupActivity first = swapFrom(homepage);
		waitFor("Fay nearby", () -> rowOf(first, "Fay") != null);
		rowOf(first, "Fay").findViewById(R.id.swap_selected).performClick();
		click(first, R.id.right_layout);
		waitFor("the swap to go out", first::isFinishing);
		// Fay's message count after the first send; the refused second send must leave it
		// unchanged.
		int sent = EMChatManager.getInstance().getConversation(fay.paixinID).getMsgCount();

		final SwapGroupActivity second = swapFrom(homepage);
		waitFor("Fay nearby", () -> rowOf(second, "Fay") != null);
		click(second, R.id.right_layout);
		assertEquals("请先选择接收人！", latestToast());
		// The sleep and the looper idle give any send still on its way time to land before the
		// counts are compared, so a late send would still show up.
		Thread.sleep(1000);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(second.isFinishing());
		assertEquals(sent, EMChatManager.getInstance().getConversation(fay.paixinID).getMsgCount());
	}

	/**
	 * A row click followed by a tap on the same row's checkbox must leave Oda unticked, so the
	 * send is refused and Oda's conversation stays empty.
	 */
	@Test
	public void aRowTappedThenUntickedByItsCheckboxGetsNothing() throws Exception {
		User oda = newUser("Oda");
		final SwapGroupActivity group = swapFrom(start(Homepage.class, logIn(newUser("Ned"))));
		waitFor("Oda nearby", () -> rowOf(group, "Oda") != null);
		// performItemClick needs the row's adapter position and item id, which come from the
		// ListView inside the pull-to-refresh wrapper.
		ListView rows = ((PullToRefreshListView) group.findViewById(R.id.refresh_listview)).getRefreshableView();
		int position = rows.getPositionForView(rowOf(group, "Oda"));
		rows.performItemClick(rowOf(group, "Oda"), position, rows.getItemIdAtPosition(position));
		// Lets work posted by the row click run before the checkbox is tapped.
		later(100);
		tap(rowOf(group, "Oda").findViewById(R.id.swap_selected));
		click(group, R.id.right_layout);
		assertEquals("请先选择接收人！", latestToast());
		Thread.sleep(1000);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, EMChatManager.getInstance().getConversation(oda.paixinID).getMsgCount());
	}

	@Test
	public void aSearchByNameShowsTheMatchingUser() throws Exception {
		newUser("Jon");
		newUser("Kay");
		newUser("Lea");
		final SwapGroupActivity group = swapFrom(start(Homepage.class, logIn(newUser("Max"))));
		waitFor("the people nearby", () -> rowOf(group, "Lea") != null);
		// Opens the search bar, then types the name and submits it.
		click(group, R.id.search_layout_no);
		type(group, R.id.filter_edit, "Lea");
		click(group, R.id.btn_search);
		waitFor("Lea found", () -> screenText(group).contains("friends_name: Lea\n"));
		String shown = screenText(group);
		// Splitting the screen text on the label gives one more piece than there are rows: a
		// single Lea row gives 2 pieces, minus 1 is 1.
		assertEquals(shown, 1, shown.split("friends_name: ").length - 1);
	}

	@Test
	public void theFriendsTabListsFriendsByName() throws Exception {
		User gus = newUser("Gus");
		User hal = newUser("Hal");
		// Following each other both ways makes Gus and Hal friends on the server, which is what
		// the friends tab should list.
		server.people.follow(gus, hal);
		server.people.follow(hal, gus);
		SwapGroupActivity group = swapFrom(start(Homepage.class, logIn(gus)));
		((ViewPager) group.findViewById(R.id.pager)).setCurrentItem(1);
		// The friends list is page 1 of the pager. Its view comes from the fragment that
		// TabFragment's adapter holds for that page.
		TabFragment tabs = (TabFragment) group.getSupportFragmentManager().findFragmentById(R.id.container);
		View friends = tabs.mTabsAdapter.getItem(1).getView();
		waitFor("Hal among the friends", () -> screenText(friends).contains("friends_name: Hal\n"));
	}

	/** The swap group a photo picked after the camera tab goes to. */
	private SwapGroupActivity swapFrom(Homepage homepage) throws Exception {
		// Each call adds one more gallery picture and walks camera tab, CameraSwap and gallery
		// pick, so two calls on one Homepage give two separate swap screens.
		click(homepage, R.id.homepage_tab_camera);
		CameraSwap camera = startNext(CameraSwap.class);
		click(camera, R.id.btn_camera_select);
		// A plain 60 by 40 picture of one colour: only that the gallery returns it matters.
		fromGallery(camera, mediaStore.addPicture("street.jpg", 60, 40, 0xffcc3333));
		return startNext(SwapGroupActivity.class);
	}
}
