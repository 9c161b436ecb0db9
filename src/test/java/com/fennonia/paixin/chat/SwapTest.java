/*
 * Tests the photo swap between two users in a chat. One user sends a gallery photo and waits, the
 * peer sees that a photo has been uploaded and answers with one of their own, and then both photos
 * are revealed. Each photo opens large from the images the server stores. The gallery is installed
 * fresh before each test.
 */
package com.fennonia.paixin.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import com.fennonia.paixin.Activity.ShowBigImage;
import com.fennonia.paixin.Activity_Chat.ChatActivity;
import com.fennonia.paixin.DeviceMediaStore;
import com.fennonia.paixin.R;

import org.junit.Before;
import org.junit.Test;

import java.util.concurrent.Callable;

import paixin.server.User;

public class SwapTest extends ChatScreenTest {

	private DeviceMediaStore mediaStore;

	@Before
	public void putTheGalleryOnTheDevice() {
		mediaStore = DeviceMediaStore.install();
	}

	@Test
	public void aPhotoSwappedInAChatIsRevealedWhenThePeerAnswers() throws Exception {
		User ann = newUser("Ann");
		User bob = newUser("Bob");
		logIn(ann);
		final ChatActivity annChat = chatWith(bob);
		// The swap button opens an action sheet; swapFromGallery takes its 相册 entry.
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
		// Bob answers by tapping his own photo slot, image_my, which starts his swap with the same
		// sheet.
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
		// The extra is a full address; cutting it from "upload/" on gives the key the server
		// stores images under, so an address ending in upload/2.jpg yields upload/2.jpg.
		String path = url.substring(url.indexOf("upload/"));
		// A non-empty stored image shows that the picture opened large is one the server actually
		// holds.
		assertTrue(server.images.get(path).length > 0);
		return path;
	}

	/** Picks the picture in the action sheet's gallery, crops it as it is and confirms. */
	private void swapFromGallery(ChatActivity chat, Uri picture) throws Exception {
		clickText(chat, "相册");
		fromGallery(chat, picture);
	}
}
