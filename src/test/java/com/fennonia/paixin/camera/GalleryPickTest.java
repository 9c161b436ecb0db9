/*
 * Robolectric tests of the gallery picker, which is opened only through its implicit actions:
 * "Paixin.ACTION_MULTIPLE_PICK" with a "total" limit, or "Paixin.ACTION_PICK". Setup adds three
 * pictures to the fake media store and keeps their file paths. The tests compare those paths with
 * the "all_path" array or the "single_path" string that the gallery sets as its result.
 */
package com.fennonia.paixin.camera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.fennonia.paixin.DeviceMediaStore;
import com.fennonia.paixin.R;
import com.fennonia.paixin.ScreenTest;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

/**
 * Picking photos from the device's gallery with MultiPickGallery, opened by its implicit actions.
 */
public class GalleryPickTest extends ScreenTest {

	/**
	 * File paths of the three pictures, read back from the media store so they match what the
	 * gallery reports.
	 */
	private String first, second, third;

	@Before
	public void putPicturesInTheMediaStore() throws Exception {
		DeviceMediaStore mediaStore = DeviceMediaStore.install();
		first = pathOf(mediaStore.addPicture("first.jpg", 40, 30, 0xffff0000));
		second = pathOf(mediaStore.addPicture("second.jpg", 40, 30, 0xff00ff00));
		third = pathOf(mediaStore.addPicture("third.jpg", 40, 30, 0xff0000ff));
	}

	private static String pathOf(Uri picture) {
		// Takes the first row of the picture's own URI and reads its DATA column, the file path.
		// If the query returns no row, getString fails.
		Cursor row = RuntimeEnvironment.getApplication().getContentResolver().query(picture, null, null, null, null);
		row.moveToFirst();
		return row.getString(row.getColumnIndex(MediaStore.Images.Media.DATA));
	}

	/**
	 * Opens the gallery with the action and waits until it lists the pictures.
	 */
	private GridView openGallery(Intent intent) throws Exception {
		// screenOf resolves the implicit action to the activity class that start launches.
		final Activity gallery = start(screenOf(intent), intent);
		final GridView grid = (GridView) gallery.findViewById(R.id.gridGallery);
		waitFor("the gallery's pictures", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The pictures are loaded after the screen starts. Three laid-out children means
				// all of them are in the grid.
				return grid.getChildCount() == 3;
			}
		});
		return grid;
	}

	private void pick(GridView grid, int position) {
		// The position is passed as the row id too.
		grid.performItemClick(grid.getChildAt(position), position, position);
	}

	@Test
	public void multiplePickHandsBackThePickedPaths() throws Exception {
		GridView grid = openGallery(new Intent("Paixin.ACTION_MULTIPLE_PICK").putExtra("total", 2));
		Activity gallery = (Activity) grid.getContext();
		pick(grid, 0);
		pick(grid, 2);
		// With a total of 2 and two picks, the limit label counts 2 chosen and 0 left.
		assertEquals("已选2张，还可以选择0张", ((TextView) gallery.findViewById(R.id.gallery_limitation)).getText().toString());

		click(gallery, R.id.right_layout);

		assertEquals(Activity.RESULT_OK, shadowOf(gallery).getResultCode());
		// Picks at positions 0 and then 2 must come back as {third, first}, in exactly this order.
		assertArrayEquals(new String[] { third, first }, shadowOf(gallery).getResultIntent().getStringArrayExtra("all_path"));
	}

	@Test
	public void aPickBeyondTheTotalIsRefusedUntilOneIsPutBack() throws Exception {
		GridView grid = openGallery(new Intent("Paixin.ACTION_MULTIPLE_PICK").putExtra("total", 1));
		Activity gallery = (Activity) grid.getContext();
		ViewGroup picked = (ViewGroup) gallery.findViewById(R.id.gallery_picked_photo_container);
		pick(grid, 0);
		// With a total of 1, this second pick is refused, so the picked strip still holds one
		// tile.
		pick(grid, 1);
		assertEquals(1, picked.getChildCount());

		// Deleting the tile frees the only slot, so picking position 1 now succeeds and the result
		// holds just that path.
		picked.getChildAt(0).findViewById(R.id.picked_photo_item_delete).performClick();
		assertEquals(0, picked.getChildCount());
		pick(grid, 1);
		click(gallery, R.id.right_layout);

		assertArrayEquals(new String[] { second }, shadowOf(gallery).getResultIntent().getStringArrayExtra("all_path"));
	}

	@Test
	public void singlePickHandsBackOnePathAtOnce() throws Exception {
		GridView grid = openGallery(new Intent("Paixin.ACTION_PICK"));
		pick(grid, 1);

		Activity gallery = (Activity) grid.getContext();
		// A single pick needs no confirm. The first item clicked finishes the screen with its
		// path.
		assertTrue(gallery.isFinishing());
		assertEquals(second, shadowOf(gallery).getResultIntent().getStringExtra("single_path"));
	}
}
