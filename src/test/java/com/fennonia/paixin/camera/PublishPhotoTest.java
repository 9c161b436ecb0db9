/*
 * Robolectric tests of PublishPhoto against the fake server that PhotoScreenTest provides. One
 * test runs the whole path: pick two pictures from a channel's gallery, publish them with a
 * caption, then find the post first in the channel and in the feed. The others build the screen
 * through composing, which fills the application fields PublishPhoto reads at start. Those tests
 * check that an empty pick is refused and that a camera shot is added to the picked photos after
 * crop and filter.
 */
package com.fennonia.paixin.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;

import com.fennonia.paixin.Activity.Homepage;
import com.fennonia.paixin.Activity_Camera.CameraFilter;
import com.fennonia.paixin.Activity_Photos.DiscoverDetail;
import com.fennonia.paixin.Activity_Photos.DynamicAndNearby;
import com.fennonia.paixin.Activity_Photos.PublishPhoto;
import com.fennonia.paixin.Adapter.PhotoListViewAdapter;
import com.fennonia.paixin.Application.PXApplication;
import com.fennonia.paixin.DeviceMediaStore;
import com.fennonia.paixin.R;
import com.fennonia.paixin.Util.GlobalVariables;
import com.fennonia.paixin.fragment.FragmentPhoto;
import com.fennonia.paixin.model_data.PhotoDataUniversal;
import com.fennonia.paixin.photos.PhotoScreenTest;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Publishing photos with PublishPhoto: picked in a channel, uploaded to photo_pub, then seen in
 * the channel and in the feed.
 */
public class PublishPhotoTest extends PhotoScreenTest {

	/**
	 * Writes a blank 40x40 JPEG. It serves both as a picked file and as the camera's output.
	 */
	private static void writePicture(File file) throws IOException {
		FileOutputStream out = new FileOutputStream(file);
		Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
	}

	private static String picture(String name) throws IOException {
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		writePicture(file);
		// Returns an absolute path because capturePaths holds file paths, not URIs.
		return file.getAbsolutePath();
	}

	private static <T> Callable<Boolean> hasItems(final List<T> items) {
		return new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Polls the one list object given when the Callable was made, so it turns true
				// only once that same list gets an item.
				return !items.isEmpty();
			}
		};
	}

	@Test
	public void photosPickedInAChannelArePublishedThereAndInTheFeed() throws Exception {
		// The user is registered and logged in, and the feed is shown empty before anything is
		// published. The feed therefore has to load again later to show the new photo.
		registered("13800000601", "poster601");
		final Homepage homepage = homepage("13800000601", "poster601");
		waitFor("the empty feed", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return screenText(homepage).contains("暂无数据!");
			}
		});
		DeviceMediaStore mediaStore = DeviceMediaStore.install();
		// These two pictures match pickAll's count of 2.
		mediaStore.addPicture("dinner.jpg", 60, 40, 0xffcc6633);
		mediaStore.addPicture("dessert.jpg", 60, 40, 0xff3366cc);

		DiscoverDetail channel = start(DiscoverDetail.class,
				new Intent(RuntimeEnvironment.getApplication(), DiscoverDetail.class).putExtra("idx", "2"));
		click(channel, R.id.right_layout);
		clickText(channel.getWindow().getDecorView(), "相册");
		Intent pick = nextStarted();
		// The gallery is started from a copy of the intent the channel sent, standing in for the
		// system resolving it.
		final Activity gallery = start(screenOf(pick), new Intent(pick));
		pickAll(gallery, 2);
		// The gallery's result is handed back to the channel as its activity result, which leads
		// the channel to start PublishPhoto.
		shadowOf(channel).receiveResult(pick, Activity.RESULT_OK, shadowOf(gallery).getResultIntent());

		PublishPhoto publish = startNext(PublishPhoto.class);
		type(publish, R.id.publish_photo_content, "周末的晚餐");
		click(publish, R.id.right_layout);
		// Publishing returns to the channel. The intent it sends is started next to see the
		// channel's newest photos.
		Intent shown = waitForStarted("the channel again");
		assertEquals("发布成功", latestToast());

		DiscoverDetail again = start(DiscoverDetail.class, shown);
		PhotoListViewAdapter newest = adapter(photoList(again, GlobalVariables.DISCOVER_ALL));
		waitFor("the channel's newest photos", hasItems(newest.getItemDatas()));
		PhotoDataUniversal published = (PhotoDataUniversal) newest.getItemDatas().get(0);
		assertEquals("周末的晚餐", published.content);
		// Both picked pictures belong to the one published post.
		assertEquals(2, published.path.size());

		DynamicAndNearby feed = (DynamicAndNearby) homepage.getLocalActivityManager().getCurrentActivity();
		FragmentPhoto feedPhotos = photoList(feed, GlobalVariables.DYNAMIC);
		PhotoListViewAdapter feedList = adapter(feedPhotos);
		((View) feedPhotos.getView().findViewById(R.id.message).getParent()).performClick();
		waitFor("the feed", hasItems(feedList.getItemDatas()));
		assertEquals("周末的晚餐", ((PhotoDataUniversal) feedList.getItemDatas().get(0)).content);
	}

	/**
	 * PublishPhoto as the gallery leaves it in a channel, with these photos picked.
	 */
	private PublishPhoto composing(String... paths) {
		// These fields must be set before start, since the screen takes its photos and target from
		// them. captureUri is cleared so only capturePaths counts.
		PXApplication app = PXApplication.getInstance();
		app.capturePaths = new ArrayList<String>(Arrays.asList(paths));
		app.captureUri = null;
		app.CameraAction = PXApplication.CA_PublishPhoto;
		app.channelId = "1";
		return start(PublishPhoto.class);
	}

	private static ViewGroup tiles(PublishPhoto publish) {
		// The first child of the picked area holds one tile per photo, followed by the add tile.
		return (ViewGroup) ((ViewGroup) publish.findViewById(R.id.publish_photo_picked)).getChildAt(0);
	}

	@Test
	public void aPublishWithNoPhotoIsRefused() throws Exception {
		registered("13800000602", "poster602");
		homepage("13800000602", "poster602");
		// The server's photo count is taken first, so the refusal can be shown as no new upload.
		int published = server.photos.all().size();
		PublishPhoto publish = composing(picture("lonely.jpg"));
		tiles(publish).getChildAt(0).findViewById(R.id.delete).performClick();
		// After the only photo is deleted, the one tile left is the add tile.
		assertEquals(1, tiles(publish).getChildCount());

		click(publish, R.id.right_layout);

		assertEquals("请选择照片", latestToast());
		assertFalse(publish.isFinishing());
		// The screen stays open with the toast, and the server has no new photo.
		assertEquals(published, server.photos.all().size());
	}

	@Test
	public void aPhotoAddedByCameraJoinsThePickedOnes() throws Exception {
		PublishPhoto publish = composing(picture("first.jpg"));
		// With one photo picked, tile 1 is the add tile.
		View add = tiles(publish).getChildAt(1);
		tap(add.findViewById(R.id.picture_container));
		clickText(publish.getWindow().getDecorView(), "拍照");

		Intent camera = nextStarted();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// Plays the camera app: it writes a picture to the EXTRA_OUTPUT file and then reports
		// success.
		writePicture(new File(output.getPath()));
		shadowOf(publish).receiveResult(camera, Activity.RESULT_OK, new Intent());

		cropAsItIs(publish);
		CameraFilter filter = startNext(CameraFilter.class);
		click(filter, R.id.camera_filter_confirm);

		// Confirming the filter starts a new PublishPhoto and finishes the old one.
		Intent next = waitForStarted("the publishing screen again");
		assertTrue(publish.isFinishing());
		PublishPhoto again = start(PublishPhoto.class, next);
		// The new screen has three tiles: the first photo, the camera photo and the add tile.
		assertEquals(3, tiles(again).getChildCount());
	}
}
