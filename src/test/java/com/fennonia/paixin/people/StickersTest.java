/*
 * Runs the sticker shop end to end, with Robolectric's download manager taking the phone's place.
 * The first test opens the first pack from the shop list and starts its download. It then reports
 * half the bytes through the shadow request and finishes with complete, which fetches the real
 * file and broadcasts completion. After that it checks the unpacked files where the post, comment
 * and chat panels look for them, and that a fresh detail screen shows the pack as owned. The
 * second test cancels a download at once and expects the download button to be offered again.
 */
package com.fennonia.paixin.people;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.trinea.android.common.util.PreferencesUtils;

import com.fennonia.paixin.Activity_Me.StickerDetail;
import com.fennonia.paixin.Activity_Me.StickerList;
import com.fennonia.paixin.R;
import com.fennonia.paixin.Util.ImageUtils;
import com.fennonia.paixin.Util.SharedPerferenceUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

public class StickersTest extends PeopleTest {

	@Test
	public void aPackFromTheShopIsDownloadedUnzippedAndShowsInTheStickerPanels() throws Exception {
		logIn("13900000071", "Viewer");
		final StickerList shop = start(StickerList.class);
		final LinearLayout packs = (LinearLayout) shop.findViewById(R.id.sticker_list_layout);
		// The shop adds its rows once the pack list arrives, so the test waits for all three.
		waitFor("the packs", () -> packs.getChildCount() == 3);
		assertEquals("小怪兽", ((TextView) packs.getChildAt(0).findViewById(R.id.sticker_list_item_title)).getText().toString());
		packs.getChildAt(0).performClick();
		final StickerDetail detail = startNext(StickerDetail.class);
		final Button download = (Button) detail.findViewById(R.id.sticker_detail_download);
		// The download button gets its listener only after the pack's details have arrived, which
		// marks the page as ready.
		waitFor("the pack's page", () -> download.hasOnClickListeners());
		assertEquals("小怪兽（家族系列）", ((TextView) detail.findViewById(R.id.sticker_detail_title)).getText().toString());
		assertEquals("拍信贴纸", ((TextView) detail.findViewById(R.id.sticker_detail_author_name)).getText().toString());

		download.performClick();
		DownloadManager downloads = (DownloadManager) detail.getSystemService(Context.DOWNLOAD_SERVICE);
		// The detail screen keeps the download id in preferences under the zip's name; the shadow
		// request for that id is the one this test drives.
		ShadowDownloadManager.ShadowRequest request = shadowOf(
				shadowOf(downloads).getRequest(PreferencesUtils.getLong(detail, "sticker_1.zip")));
		// Idles the main looper so the progress layout is already shown when checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, detail.findViewById(R.id.sticker_detail_progressbar_layout).getVisibility());
		// The phone's download service tells of progress through the downloads' content.
		request.setTotalSize(2048);
		// 1024 of 2048 bytes is half, so the percentage shown after the change notice must read
		// 50%.
		request.setBytesSoFar(1024);
		request.setStatus(DownloadManager.STATUS_RUNNING);
		// The change notice on the downloads' content is what makes the screen read progress
		// again; the looper is idled to deliver it.
		detail.getContentResolver().notifyChange(Uri.parse("content://downloads/my_downloads"), null);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("50%", ((TextView) detail.findViewById(R.id.download_precent)).getText().toString());
		// Unpacking follows the completion broadcast, so the test waits for the button's owned
		// text, not for the broadcast.
		complete(request);
		waitFor("the pack unzipped", () -> "已拥有".contentEquals(download.getText()));

		// The panels of posts and comments read the recorded packs; the chat's reads the folder.
		List<String> folders = SharedPerferenceUtil.getEmoteFolder();
		// One recorded pack folder, equal to the folder list under the public directory, so both
		// sources the panels read agree.
		assertEquals(1, folders.size());
		assertEquals(folders, ImageUtils.getEmoteDirectoryFiles(Environment.getExternalStoragePublicDirectory("/.paixin").getPath()));
		assertEquals(Arrays.asList("s1.png", "s2.png", "s3.png", "s4.png"), names(ImageUtils.getEmoteDirectoryFilesUri(folders.get(0))));
		// The zip next to the folder is deleted once it is unpacked.
		assertFalse(new File(folders.get(0) + ".zip").exists());

		// A pack already there is owned: no download is offered.
		final StickerDetail again = start(StickerDetail.class);
		final Button owned = (Button) again.findViewById(R.id.sticker_detail_download);
		waitFor("the pack's page", () -> "已拥有".contentEquals(owned.getText()));
		assertFalse(owned.isClickable());
	}

	@Test
	public void aCancelledDownloadLeavesThePackToDownload() throws Exception {
		logIn("13900000072", "Canceller");
		final StickerList shop = start(StickerList.class);
		final LinearLayout packs = (LinearLayout) shop.findViewById(R.id.sticker_list_layout);
		waitFor("the packs", () -> packs.getChildCount() == 3);
		packs.getChildAt(2).performClick();
		StickerDetail detail = startNext(StickerDetail.class);
		final Button download = (Button) detail.findViewById(R.id.sticker_detail_download);
		waitFor("the pack's page", () -> download.hasOnClickListeners());

		download.performClick();
		// Cancelled straight after the click, before any progress is reported.
		detail.findViewById(R.id.sticker_detail_download_cancel).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("下载", download.getText().toString());
		assertTrue(download.isClickable());
	}

	/** What the phone's download service does: fetches the request's URL into its destination. */
	private void complete(ShadowDownloadManager.ShadowRequest download) throws Exception {
		// The destination is the file path the detail screen asked the download manager to write
		// to.
		File destination = new File(download.getDestination().getPath());
		InputStream body = new URL(download.getUri().toString()).openStream();
		// Files.copy fails if the destination already exists; the byte count it returns serves as
		// both total and downloaded size.
		long size = Files.copy(body, destination.toPath());
		body.close();
		download.setTotalSize(size);
		download.setBytesSoFar(size);
		// The request reads as finished before the broadcast, so a query made on the broadcast
		// sees success.
		download.setStatus(DownloadManager.STATUS_SUCCESSFUL);
		Intent done = new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
		// The broadcast carries the request's id, the one the screen stored when it asked for the
		// download.
		done.putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, download.getId());
		RuntimeEnvironment.getApplication().sendBroadcast(done);
	}

	/**
	 * Keeps only each path's file name, in order, so files are compared without their folder.
	 */
	private static List<String> names(List<String> paths) {
		String[] names = new String[paths.size()];
		for (int i = 0; i < names.length; i++) {
			names[i] = new File(paths.get(i)).getName();
		}
		return Arrays.asList(names);
	}
}
