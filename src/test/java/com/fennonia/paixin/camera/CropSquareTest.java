/*
 * Tests CropSquare: given a 300 by 200 picture in PXApplication.galleryBitmap, confirming writes a
 * square crop to a file, returns RESULT_OK with its path in filePath and sets captureUri. With no
 * picture the screen finishes at once with RESULT_CANCELED.
 */
package com.fennonia.paixin.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.fennonia.paixin.Activity_Camera.CropSquare;
import com.fennonia.paixin.Application.PXApplication;
import com.fennonia.paixin.DeviceMediaStore;
import com.fennonia.paixin.R;
import com.fennonia.paixin.ScreenTest;

import org.junit.Test;

import java.util.concurrent.Callable;

/**
 * Cropping a picture square with CropSquare: the picture comes in app.galleryBitmap, the square
 * goes back as the file "filePath".
 */
public class CropSquareTest extends ScreenTest {

	@Test
	public void cropsTheGalleryPictureSquareAndHandsBackItsFile() throws Exception {
		DeviceMediaStore.install();
		PXApplication.getInstance().galleryBitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
		final CropSquare crop = start(CropSquare.class);

		// Clicking right_layout confirms the crop; the result comes later, so the test waits until
		// the screen finishes.
		click(crop, R.id.right_layout);
		waitFor("the cropped picture", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return crop.isFinishing();
			}
		});

		assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
		String filePath = shadowOf(crop).getResultIntent().getStringExtra("filePath");
		BitmapFactory.Options size = new BitmapFactory.Options();
		// inJustDecodeBounds fills in only the width and height, without decoding the pixels.
		size.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, size);
		// the cropper rounds the frame's sides to whole pixels on their own
		assertTrue(size.outWidth > 100);
		// The sides may differ by one pixel at most, and the width above 100 rules out a crop that
		// came out empty or tiny.
		assertEquals(size.outWidth, size.outHeight, 1);
		assertNotNull(PXApplication.getInstance().captureUri);
	}

	@Test
	public void withoutAPictureTheCropIsCancelledAtOnce() {
		// With galleryBitmap null the screen finishes while starting, so its result is checked
		// with no waiting.
		PXApplication.getInstance().galleryBitmap = null;
		CropSquare crop = start(CropSquare.class);

		assertTrue(crop.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(crop).getResultCode());
	}
}
