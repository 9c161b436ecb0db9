/*
 * Opens a photo's detail, taps its first photo to reach the full-screen ImageBrowser and checks
 * that the header shows 1/1. Then it long-presses the image, picks the save item and reads the
 * saved path back from the toast. That file must exist with content.
 */
package com.fennonia.paixin.photodetail;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ImageView;

import com.fennonia.paixin.Activity.ImageBrowser;
import com.fennonia.paixin.R;

import org.junit.Test;

import java.io.File;

import paixin.server.User;

/**
 * A photo of a detail seen full screen (ImageBrowser) and saved with a long press.
 */
public class ImageBrowserTest extends PhotoDetailScreenTest {

	@Test
	public void aPhotoIsSeenFullScreenAndSaved() throws Exception {
		User poster = user("13800000591", "摄影师");
		String id = photoOf(poster, "街角");
		logIn(poster);
		click(detail(id, 0), R.id.photo0);
		ImageBrowser browser = startNext(ImageBrowser.class);
		// One published photo gives position 1/1 in the header; the screen text doubles as the
		// failure message.
		assertTrue(screenText(browser), screenText(browser).contains("global_header_bar_text_center: 1/1\n"));
		ImageView image = (ImageView) browser.findViewById(R.id.image);
		waitFor("the photo", () -> image.getDrawable() != null);

		image.performLongClick();
		// Idles so the long-press menu is showing before its item is clicked.
		shadowOf(Looper.getMainLooper()).idle();
		clickText(browser, "保存图片");
		waitFor("the saved photo", () -> latestToast() != null && latestToast().startsWith("已保存到："));
		// The toast text after its fixed prefix is the saved file's path.
		File saved = new File(latestToast().substring("已保存到：".length()));
		assertTrue(saved.getPath(), saved.length() > 0);
	}
}
