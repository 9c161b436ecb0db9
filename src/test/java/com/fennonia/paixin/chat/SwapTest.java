package com.fennonia.paixin.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fennonia.paixin.Activity.Homepage;
import com.fennonia.paixin.Activity.ShowBigImage;
import com.fennonia.paixin.Activity_Camera.CameraSwap;
import com.fennonia.paixin.Activity_Camera.CropSquare;
import com.fennonia.paixin.Activity_Chat.ChatActivity;
import com.fennonia.paixin.Activity_Chat.ChatHistory;
import com.fennonia.paixin.Activity_Chat.SwapGroupActivity;
import com.fennonia.paixin.DeviceMediaStore;
import com.fennonia.paixin.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowCamera;

import java.util.concurrent.Callable;

import paixin.server.User;

public class SwapTest extends ChatScreenTest {

	private DeviceMediaStore mediaStore;

	@Before
	public void putTheGalleryAndACameraOnTheDevice() {
		mediaStore = DeviceMediaStore.install();
		Camera.CameraInfo back = new Camera.CameraInfo();
		back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		ShadowCamera.addCameraInfo(0, back);
	}

	@Test
	public void aPhotoSwappedInAChatIsRevealedWhenThePeerAnswers() throws Exception {
		User ann = newUser("Ann");
		User bob = newUser("Bob");
		logIn(ann);
		final ChatActivity annChat = chatWith(bob);
		click(annChat, R.id.input_btn_swap);
		swapFromGallery(annChat, mediaStore.addPicture("beach.jpg", 60, 40, 0xff3366cc));
		waitFor("Ann's swap to be sent", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return screenText(annChat).contains("swap_msg: 等待对方上传图片\n");
			}
		});

		logIn(bob);
		final ChatActivity bobChat = chatWith(ann);
		assertTrue(screenText(bobChat), screenText(bobChat).contains("swap_msg: 对方已经上传图片\n"));
		click(bobChat, R.id.image_my);
		swapFromGallery(bobChat, mediaStore.addPicture("hill.jpg", 50, 50, 0xff33cc66));
		waitFor("both photos to be revealed", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return screenText(bobChat).contains("swap_msg: 点击查看详情\n");
			}
		});
		// Ann's upload came first on the server, Bob's second.
		assertEquals("upload/1.jpg", shownLarge(bobChat, R.id.image_other));
		assertEquals("upload/2.jpg", shownLarge(bobChat, R.id.image_my));
	}

	/** The picture a tap on the view opens large, as a path on the server, which keeps it. */
	private String shownLarge(ChatActivity chat, int view) throws Exception {
		click(chat, view);
		Intent large = nextStarted();
		assertEquals(ShowBigImage.class.getName(), large.getComponent().getClassName());
		String url = large.getStringExtra("remotepath");
		String path = url.substring(url.indexOf("upload/"));
		assertTrue(server.images.get(path).length > 0);
		return path;
	}

	@Test
	public void aPhotoSwappedWithNearbyPeopleReachesTheirChats() throws Exception {
		User ann = newUser("Ann");
		User bob = newUser("Bob");
		newUser("Cid");
		Homepage homepage = start(Homepage.class, logIn(ann));
		click(homepage, R.id.homepage_tab_camera);
		CameraSwap camera = startNext(CameraSwap.class);
		click(camera, R.id.btn_camera_select);
		fromGallery(camera, mediaStore.addPicture("street.jpg", 60, 40, 0xffcc3333));
		final SwapGroupActivity group = startNext(SwapGroupActivity.class);
		waitFor("the people nearby", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return screenText(group).contains("friends_name: Cid\n");
			}
		});
		click(group, R.id.right_layout);
		assertEquals("请先选择接收人！", latestToast());
		rowOf(group, "Bob").findViewById(R.id.swap_selected).performClick();
		click(group, R.id.right_layout);
		waitFor("the swap to go out", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return group.isFinishing();
			}
		});
		assertEquals("信息已发出！", latestToast());
		final ChatHistory history = (ChatHistory) homepage.getLocalActivityManager().getActivity("ChatHistory");
		waitFor("the chat with Bob", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return screenText(history).contains("chat_history_nick: Bob\n");
			}
		});
		assertFalse(screenText(history).contains("Cid"));

		logIn(bob);
		ChatActivity bobChat = chatWith(ann);
		assertTrue(screenText(bobChat), screenText(bobChat).contains("swap_msg: 对方已经上传图片\n"));
	}

	/** The row of the list that shows the name. */
	private static View rowOf(Activity screen, String name) {
		ListView rows = ((PullToRefreshListView) screen.findViewById(R.id.refresh_listview)).getRefreshableView();
		for (int i = 0; i < rows.getChildCount(); i++) {
			TextView shown = (TextView) rows.getChildAt(i).findViewById(R.id.friends_name);
			if (shown != null && name.equals(shown.getText().toString())) {
				return rows.getChildAt(i);
			}
		}
		throw new AssertionError("no row of " + name);
	}

	/** Picks the picture in the action sheet's gallery, crops it as it is and confirms. */
	private void swapFromGallery(ChatActivity chat, Uri picture) throws Exception {
		clickText(chat, "相册");
		fromGallery(chat, picture);
	}

	/** Picks the picture in the gallery the screen opened, crops it as it is and confirms. */
	private void fromGallery(Activity screen, Uri picture) throws Exception {
		Intent gallery = nextStarted();
		assertEquals(Intent.ACTION_PICK, gallery.getAction());
		shadowOf(screen).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picture));
		final CropSquare square = startNext(CropSquare.class);
		click(square, R.id.right_layout);
		waitFor("the cropped picture", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return square.isFinishing();
			}
		});
		shadowOf(screen).receiveResult(shadowOf(screen).peekNextStartedActivityForResult().intent, Activity.RESULT_OK,
				shadowOf(square).getResultIntent());
	}
}
