/*
 * Checks the actions on a photo's detail through the app, against both the screen and the server's
 * stored state. A long press offers deletion only on one's own comment. Deleting one's photo from
 * a detail opened out of Dynamics closes the detail and takes the row out of that still-open list.
 * On another user's photo the more menu has no delete item. Sharing to moments is checked through
 * the sharing service's log, and a report is sent with a chosen reason.
 */
package com.fennonia.paixin.photodetail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;

import com.fennonia.paixin.Activity.Report;
import com.fennonia.paixin.Activity_Photos.Dynamics;
import com.fennonia.paixin.Activity_Photos.PhotoDetail;
import com.fennonia.paixin.R;
import com.fennonia.paixin.Util.GlobalVariables;
import com.fennonia.paixin.fragment.FragmentPhoto;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

import paixin.server.People;
import paixin.server.User;

/**
 * What one does with a photo's detail: delete one's comment or photo, share it, report it.
 */
public class PhotoActionsTest extends PhotoDetailScreenTest {

	@Test
	public void onlyMyOwnCommentOffersToBeDeletedAndGoes() throws Exception {
		User poster = user("13800000541", "摄影师");
		User fan = user("13800000542", "粉丝");
		String id = photoOf(poster, "桥");
		comment(poster, id, "谢谢来看");
		comment(fan, id, "拍得好");
		logIn(fan);
		PhotoDetail detail = detail(id, 2);

		// Row 0 is the poster's comment, so the fan's long press on it must open no dialog.
		comments(detail).getView(0, null, null).findViewById(R.id.layout).performLongClick();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		comments(detail).getView(1, null, null).findViewById(R.id.layout).performLongClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Confirming deletes the fan's own comment, leaving one comment on screen and on the
		// server.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor("the comment deleted", () -> comments(detail).getItemDatas().size() == 1);
		assertEquals(1, ((List<?>) server.photos.json(server.photos.find(id), null).get("comments")).size());
	}

	@Test
	public void deletingMyPhotoTakesItOutOfTheListItWasOpenedFrom() throws Exception {
		User poster = user("13800000551", "摄影师");
		String id = photoOf(poster, "旧照片");
		photoOf(poster, "新照片");
		logIn(poster);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Dynamics.class);
		// The list's address carries the poster's username as uid, so Dynamics lists only the
		// poster's photos.
		intent.putExtra("url", "http://px.example/api/photo_list?uid=" + poster.username);
		Dynamics dynamics = start(Dynamics.class, intent);
		FragmentPhoto list = photoList(dynamics, GlobalVariables.DYNAMIC);
		waitFor("my photos", () -> adapter(list).getItemDatas().size() == 2);

		// The list puts the newest photo first, so row 1 is the older photo, the one whose id is
		// kept.
		adapter(list).getView(1, null, listView(list).getRefreshableView()).findViewById(R.id.layout).performClick();
		PhotoDetail detail = startNext(PhotoDetail.class);
		click(detail, R.id.btn_more);
		clickText(detail, "删除");
		waitFor("the detail closed", () -> detail.isFinishing());
		// The list stays open the whole time and must lose the deleted row.
		assertEquals(1, adapter(list).getItemDatas().size());
		assertNull(server.photos.find(id));
	}

	@Test
	public void someoneElsesPhotoIsSharedToMomentsAndReported() throws Exception {
		User poster = user("13800000561", "摄影师");
		User fan = user("13800000562", "粉丝");
		String id = photoOf(poster, "花");
		logIn(fan);
		PhotoDetail detail = detail(id, 0);
		click(detail, R.id.btn_more);
		// Another user's photo offers no delete in the more menu.
		assertFalse(screenText(detail).contains("删除"));
		clickText(detail, "分享");
		clickText(detail, "朋友圈");
		assertEquals("分享成功.", latestToast());
		// What was shared is read from the first log entry under the sharing service's tag.
		String shared = ShadowLog.getLogsForTag("UMSocialService").get(0).msg;
		// The shared text must hold the photo's web link followed by an uploaded image address.
		assertTrue(shared, shared.contains("http://photoapp.example/webview/photo?id=" + id + " [http://img.photoshare.example/upload/"));

		click(detail, R.id.btn_more);
		clickText(detail, "举报");
		Report report = startNext(Report.class);
		ListView reasons = (ListView) report.findViewById(R.id.list);
		// Row 1 is the second reason; its text is what the server must store as content.
		reasons.getAdapter().getView(1, null, reasons).findViewById(R.id.radio_list_item_layout).performClick();
		click(report, R.id.right_layout);
		waitFor("the report sent", () -> report.isFinishing());
		assertEquals("举报成功，我们会尽快处理", latestToast());
		People.Report sent = server.people.reports().get(0);
		assertEquals(fan, sent.reporter);
		assertEquals(id, sent.object);
		// Type "2" marks a photo report, where a user report is "1".
		assertEquals("2", sent.type);
		assertEquals("骗钱", sent.content);
	}
}
