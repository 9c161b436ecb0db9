/*
 * Robolectric tests of the CameraFilter screen. Setup writes a blank 50x50 JPEG to the cache
 * directory and points the shared application's captureUri at it. Each test sets app.CameraAction
 * before the screen starts, because that field decides where confirming goes: CA_PublishPhoto
 * leads to PublishPhoto, and null leads to SwapGroupActivity. Both tests check that the filtered
 * photo is saved under a name built from capturetime.
 */
package com.fennonia.paixin.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.fennonia.paixin.Activity_Camera.CameraFilter;
import com.fennonia.paixin.Activity_Chat.SwapGroupActivity;
import com.fennonia.paixin.Activity_Photos.PublishPhoto;
import com.fennonia.paixin.Application.PXApplication;
import com.fennonia.paixin.DeviceMediaStore;
import com.fennonia.paixin.R;
import com.fennonia.paixin.ScreenTest;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Applying a filter with CameraFilter, then going on as app.CameraAction says.
 */
public class FilterTest extends ScreenTest {

	/**
	 * The application singleton that CameraFilter also reads, so the fields set here are the
	 * screen's input.
	 */
	private PXApplication app;
	private File photo;

	@Before
	public void aSquarePhotoWasTaken() throws Exception {
		DeviceMediaStore.install();
		app = PXApplication.getInstance();
		// The filtered file's name comes from this value, which is why both tests expect a name
		// ending in "1234.jpg".
		app.capturetime = 1234L;
		photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "shot.jpg");
		FileOutputStream out = new FileOutputStream(photo);
		Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		// The stream is closed before captureUri is set, so the screen only ever sees a complete
		// JPEG.
		out.close();
		app.captureUri = Uri.fromFile(photo);
	}

	/**
	 * This cast assumes the row's layout view has a plain colour background. Any other drawable
	 * throws ClassCastException.
	 */
	private static int background(View row) {
		return ((ColorDrawable) row.findViewById(R.id.layout).getBackground()).getColor();
	}

	@Test
	public void theChosenFilterIsMarkedAndTheFilteredPhotoGoesToPublishing() throws Exception {
		app.CameraAction = PXApplication.CA_PublishPhoto;
		CameraFilter filter = start(CameraFilter.class);
		AdapterView<?> list = (AdapterView<?>) filter.findViewById(R.id.camera_filter_listview);
		assertEquals(18, list.getChildCount());
		assertEquals("原图", ((TextView) list.getChildAt(0).findViewById(R.id.title)).getText().toString());
		// A positive height shows the thumbnail was given a real size rather than left to wrap.
		assertTrue(list.getChildAt(0).findViewById(R.id.image).getLayoutParams().height > 0);

		list.performItemClick(list.getChildAt(11), 11, 0);
		assertEquals("黑白", ((TextView) list.getChildAt(11).findViewById(R.id.title)).getText().toString());
		// Only the clicked row changes colour. Row 1 still matches row 0, so marking one row
		// leaves the others unmarked.
		assertNotEquals(background(list.getChildAt(0)), background(list.getChildAt(11)));
		assertEquals(background(list.getChildAt(0)), background(list.getChildAt(1)));

		click(filter, R.id.camera_filter_confirm);
		// Waits for the next screen to start instead of checking at once.
		Intent next = waitForStarted("the publishing screen");
		assertEquals(PublishPhoto.class.getName(), next.getComponent().getClassName());
		assertEquals("1234.jpg", app.captureUri.getLastPathSegment());
		// captureUri now names a non-empty 1234.jpg, and the filter screen finishes behind the
		// publishing screen.
		assertTrue(new File(app.captureUri.getPath()).length() > 0);
		assertTrue(filter.isFinishing());
	}

	@Test
	public void withoutAnActionTheFilteredPhotoGoesToTheSwapGroup() throws Exception {
		app.CameraAction = null;
		// With no action set, the photo comes in through the "filePath" extra.
		CameraFilter filter = start(CameraFilter.class, new Intent(RuntimeEnvironment.getApplication(), CameraFilter.class)
				.putExtra("filePath", photo.getAbsolutePath()));
		click(filter, R.id.camera_filter_confirm);

		Intent next = waitForStarted("the swap group");
		assertEquals(SwapGroupActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(next.getStringExtra("filePath").endsWith("1234.jpg"));
	}
}
