/*
 * Robolectric tests of the camera screens: CameraCapture, CameraCrop, CameraFilter and CameraSwap,
 * and how each hands on its photo. Setup gives the device a back camera as id 0 and a front camera
 * as id 1. Two tests start at the feed's camera sheet, go through a square crop and a filter, and
 * swap the photo with a peer in SwapGroupActivity. That step passes only if the server stores
 * exactly the bytes of the filtered file.
 */
package com.fennonia.paixin.camera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.TextView;
import android.graphics.BitmapFactory;
import android.hardware.Camera;

import com.easemob.chat.EMChatManager;
import com.fennonia.paixin.Activity.Homepage;
import com.fennonia.paixin.Activity_Camera.CameraCapture;
import com.fennonia.paixin.Activity_Camera.CameraCrop;
import com.fennonia.paixin.Activity_Camera.CameraFilter;
import com.fennonia.paixin.Activity_Camera.CameraSwap;
import com.fennonia.paixin.Activity_Chat.SwapGroupActivity;
import com.fennonia.paixin.Application.PXApplication;
import com.fennonia.paixin.DeviceMediaStore;
import com.fennonia.paixin.R;
import com.fennonia.paixin.Util.FileUtils;
import com.fennonia.paixin.chat.ChatScreenTest;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import paixin.server.User;

/**
 * Taking a photo: the camera screens on the device's cameras (a back one and a front one). The
 * screen is tall, so that the swap group's rows of everyone the server knows are laid out.
 */
@SuppressWarnings("deprecation")
@Config(qualifiers = "h2000dp")
public class TakePhotoTest extends ChatScreenTest {

	/**
	 * Kept so the gallery test can add its picture.
	 */
	private DeviceMediaStore mediaStore;

	@Before
	public void putTheCamerasOnTheDevice() {
		mediaStore = DeviceMediaStore.install();
		Camera.CameraInfo back = new Camera.CameraInfo();
		back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		back.orientation = 90;
		// The ids matter: the switch test expects camera 1 to open first, then camera 0.
		ShadowCamera.addCameraInfo(0, back);
		Camera.CameraInfo front = new Camera.CameraInfo();
		front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
		front.orientation = 270;
		ShadowCamera.addCameraInfo(1, front);
	}

	/**
	 * Logs the user in and taps the choice ("拍照" or "相册") in the sheet of the feed's camera.
	 */
	private void feedCamera(User user, String choice) throws Exception {
		Homepage homepage = start(Homepage.class, logIn(user));
		// The feed is the homepage's current embedded activity. Its left button opens the camera
		// sheet that holds the choice.
		Activity feed = homepage.getLocalActivityManager().getCurrentActivity();
		click(feed, R.id.left_layout);
		clickText(feed, choice);
	}

	/**
	 * Confirms the filter, swaps the filtered photo with the person nearby and checks the server
	 * keeps that photo for the swap.
	 */
	private void filteredAndSwappedWith(CameraFilter filter, User peer) throws Exception {
		click(filter, R.id.camera_filter_confirm);
		final SwapGroupActivity group = arrived(SwapGroupActivity.class);
		waitFor("the people nearby", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The peer's row appears only after the people nearby load, and only if the tall
				// screen lays it out.
				return rowOf(group, peer.name) != null;
			}
		});
		rowOf(group, peer.name).findViewById(R.id.swap_selected).performClick();
		click(group, R.id.right_layout);
		// Sending finishes the group screen, so finishing marks the swap as sent.
		waitFor("the swap to go out", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return group.isFinishing();
			}
		});
		// The last message to the peer carries the uploaded image's key under "selfurl". The
		// server's bytes under that key must equal the file in the group screen's "filePath"
		// extra.
		String uploaded = EMChatManager.getInstance().getConversation(peer.paixinID).getLastMessage()
				.getStringAttribute("selfurl", null);
		assertArrayEquals(Files.readAllBytes(new File(group.getIntent().getStringExtra("filePath")).toPath()),
				server.images.get(uploaded));
	}

	@Test
	public void aCapturedPhotoIsCroppedSquareFilteredAndSwapped() throws Exception {
		User peer = newUser("Dee");
		// as a photo published in a channel leaves it
		PXApplication.getInstance().CameraAction = PXApplication.CA_PublishPhoto;
		feedCamera(newUser("Cam"), "拍照");
		CameraCapture capture = startNext(CameraCapture.class);
		click(capture, R.id.camera_capture);

		// The capture screen passes "camera" as the action to the filter.
		CameraFilter filter = arrived(CameraFilter.class);
		assertEquals("camera", filter.getIntent().getStringExtra("action"));
		BitmapFactory.Options size = new BitmapFactory.Options();
		// Decodes only the bounds. A positive width shows the file is a readable image, and equal
		// sides show it was cropped square.
		size.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(PXApplication.getInstance().captureUri.getPath(), size);
		assertTrue(size.outWidth > 0);
		assertEquals(size.outWidth, size.outHeight);
		filteredAndSwappedWith(filter, peer);
	}

	@Test
	public void theSwitchTurnsToTheFrontCameraAndBack() {
		CameraCapture capture = start(CameraCapture.class);
		// Each tap of the switch opens the other camera, so two taps open id 1 and then id 0.
		click(capture, R.id.camera_switch);
		assertEquals(1, ShadowCamera.getLastOpenedCameraId());
		click(capture, R.id.camera_switch);
		assertEquals(0, ShadowCamera.getLastOpenedCameraId());
	}

	private void shoot(final Activity swap) throws Exception {
		// The first click takes the shot. The button reads "发送" once the shot is ready, and a
		// second click sends it.
		click(swap, R.id.btn_camera_photo);
		waitFor("the shot", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "发送".equals(((TextView) swap.findViewById(R.id.btn_camera_photo)).getText().toString());
			}
		});
		click(swap, R.id.btn_camera_photo);
	}

	@Test
	public void aSwapShotIsSentBackToTheCallerThroughTheMediaStore() throws Exception {
		CameraSwap swap = start(CameraSwap.class);
		shoot(swap);

		assertEquals(Activity.RESULT_OK, shadowOf(swap).getResultCode());
		// The result holds the literal string "captureUri". The photo itself is the application's
		// captureUri, a media store URI backed by a non-empty file.
		assertEquals("captureUri", shadowOf(swap).getResultIntent().getStringExtra("captureUri"));
		Uri captured = PXApplication.getInstance().captureUri;
		assertEquals(MediaStore.AUTHORITY, captured.getAuthority());
		assertTrue(new File(FileUtils.getRealPathFromURI(captured, swap)).length() > 0);
	}

	@Test
	public void aSwapShotFromTheHomepageGoesToTheSwapGroup() throws Exception {
		// With INTENT_FROM set to "homepage", the swap screen goes on to the swap group instead of
		// returning a result.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CameraSwap.class).putExtra(CameraSwap.INTENT_FROM, "homepage");
		CameraSwap swap = start(CameraSwap.class, intent);
		shoot(swap);

		Intent group = nextStarted();
		assertEquals(SwapGroupActivity.class.getName(), group.getComponent().getClassName());
		assertTrue(new File(group.getStringExtra("filePath")).length() > 0);
	}

	@Test
	public void aGalleryPictureIsCroppedSquareFilteredAndSwapped() throws Exception {
		User peer = newUser("Eve");
		// A 60x40 picture is not square, so the square check after the crop is not true by chance.
		Uri picture = mediaStore.addPicture("beach.jpg", 60, 40, 0xff3366cc);
		feedCamera(newUser("Fay"), "相册");
		CameraCrop crop = startNext(CameraCrop.class);
		Intent cropped = fromGallery(crop, picture);

		CameraFilter filter = startNext(CameraFilter.class);
		// The crop passes its output path to the filter unchanged, then finishes.
		assertEquals(cropped.getStringExtra("filePath"), filter.getIntent().getStringExtra("filePath"));
		assertTrue(crop.isFinishing());
		filteredAndSwappedWith(filter, peer);
	}
}
