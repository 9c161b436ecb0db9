package com.fennonia.paixin.camera;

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

import com.fennonia.paixin.Activity_Camera.CameraCapture;
import com.fennonia.paixin.Activity_Camera.CameraCrop;
import com.fennonia.paixin.Activity_Camera.CameraFilter;
import com.fennonia.paixin.Activity_Camera.CameraSwap;
import com.fennonia.paixin.Activity_Chat.SwapGroupActivity;
import com.fennonia.paixin.Application.PXApplication;
import com.fennonia.paixin.DeviceMediaStore;
import com.fennonia.paixin.R;
import com.fennonia.paixin.ScreenTest;
import com.fennonia.paixin.Util.FileUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;

import java.io.File;
import java.util.concurrent.Callable;

/**
 * Taking a photo: the camera screens on the device's cameras (a back one and a front one).
 */
@SuppressWarnings("deprecation")
public class TakePhotoTest extends ScreenTest {

	private DeviceMediaStore mediaStore;

	@Before
	public void putTheCamerasOnTheDevice() {
		mediaStore = DeviceMediaStore.install();
		Camera.CameraInfo back = new Camera.CameraInfo();
		back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		back.orientation = 90;
		ShadowCamera.addCameraInfo(0, back);
		Camera.CameraInfo front = new Camera.CameraInfo();
		front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
		front.orientation = 270;
		ShadowCamera.addCameraInfo(1, front);
	}

	@Test
	public void aCapturedPhotoIsCroppedSquareAndGoesToTheFilters() throws Exception {
		CameraCapture capture = start(CameraCapture.class);
		click(capture, R.id.camera_capture);

		Intent filter = waitForStarted("the filters");
		assertEquals(CameraFilter.class.getName(), filter.getComponent().getClassName());
		assertEquals("camera", filter.getStringExtra("action"));
		BitmapFactory.Options size = new BitmapFactory.Options();
		size.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(PXApplication.getInstance().captureUri.getPath(), size);
		assertTrue(size.outWidth > 0);
		assertEquals(size.outWidth, size.outHeight);
	}

	@Test
	public void theSwitchTurnsToTheFrontCameraAndBack() {
		CameraCapture capture = start(CameraCapture.class);
		click(capture, R.id.camera_switch);
		assertEquals(1, ShadowCamera.getLastOpenedCameraId());
		click(capture, R.id.camera_switch);
		assertEquals(0, ShadowCamera.getLastOpenedCameraId());
	}

	private void shoot(final Activity swap) throws Exception {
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
		assertEquals("captureUri", shadowOf(swap).getResultIntent().getStringExtra("captureUri"));
		Uri captured = PXApplication.getInstance().captureUri;
		assertEquals(MediaStore.AUTHORITY, captured.getAuthority());
		assertTrue(new File(FileUtils.getRealPathFromURI(captured, swap)).length() > 0);
	}

	@Test
	public void aSwapShotFromTheHomepageGoesToTheSwapGroup() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CameraSwap.class).putExtra(CameraSwap.INTENT_FROM, "homepage");
		CameraSwap swap = start(CameraSwap.class, intent);
		shoot(swap);

		Intent group = nextStarted();
		assertEquals(SwapGroupActivity.class.getName(), group.getComponent().getClassName());
		assertTrue(new File(group.getStringExtra("filePath")).length() > 0);
	}

	@Test
	public void aGalleryPictureIsCroppedSquareThenFiltered() throws Exception {
		Uri picture = mediaStore.addPicture("beach.jpg", 60, 40, 0xff3366cc);
		CameraCrop crop = start(CameraCrop.class);
		Intent cropped = fromGallery(crop, picture);

		Intent filter = nextStarted();
		assertEquals(CameraFilter.class.getName(), filter.getComponent().getClassName());
		assertEquals(cropped.getStringExtra("filePath"), filter.getStringExtra("filePath"));
		assertTrue(crop.isFinishing());
	}
}
