/*
 * Covers community posts from writing to removal. It publishes a post with gallery and camera
 * photos and shares it, reads a post with its floors, and replies by text, to a floor, with a
 * picture or with a sticker. It also stars posts, pins them, marks essence, deletes, shares and
 * reports. Setup goes straight to the server through found, post and the reply helper. The post is
 * then opened by read through its community's home, and results are checked both on screen and in
 * the server's stored posts.
 */
package com.fennonia.paixin.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.http.RequestMap;
import com.fennonia.paixin.Activity.Report;

import com.fennonia.paixin.Activity_Community.Community;
import com.fennonia.paixin.Activity_Community.CommunityDetail;
import com.fennonia.paixin.Activity_Community.CommunityPostDetail;
import com.fennonia.paixin.Activity_Community.CommunityPostMine;
import com.fennonia.paixin.Activity_Community.CommunityWritePost;
import com.fennonia.paixin.DeviceMediaStore;
import com.fennonia.paixin.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import paixin.server.Communities;
import paixin.server.People;
import paixin.server.User;

public class CommunityPostsTest extends CommunityScreenTest {

	@Test
	public void aPostIsPublishedWithPhotosFromTheGalleryAndTheCameraAndShared() throws Exception {
		DeviceMediaStore mediaStore = DeviceMediaStore.install();
		mediaStore.addPicture("lake.jpg", 40, 30, 0xff3366cc);
		mediaStore.addPicture("hill.jpg", 40, 30, 0xff33cc66);
		logIn("13900000101", "老林");
		CommunityDetail detail = open(found("风光"));
		click(detail, R.id.global_header_bar_image_right2);
		final CommunityWritePost write = startNext(CommunityWritePost.class);

		click(write, R.id.input_btn_pickpic);
		clickText(write, "相册");
		Intent pick = nextStarted();
		// The gallery is started with a total of 6.
		assertEquals(6, pick.getIntExtra("total", 0));
		// The gallery runs as its own screen, started from a copy of the pick intent; its result
		// is then handed back to the writer as the answer to that pick.
		Activity gallery = start(screenOf(pick), new Intent(pick));
		pickAll(gallery, 2);
		shadowOf(write).receiveResult(pick, Activity.RESULT_OK, shadowOf(gallery).getResultIntent());

		ViewGroup picked = (ViewGroup) write.findViewById(R.id.input_bar_extend_picked);
		ViewGroup firstRow = (ViewGroup) picked.getChildAt(0);
		// Two picked pictures plus the cell at index 2, whose tap opens the 拍照 and 相册 sheet again.
		assertEquals(3, firstRow.getChildCount());
		tap(firstRow.getChildAt(2).findViewById(R.id.picture_container));
		clickText(write, "拍照");
		Intent camera = nextStarted();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The camera result carries no picture, so the test itself writes a 40 by 30 JPEG to the
		// file named by EXTRA_OUTPUT and then returns RESULT_OK with an empty intent.
		Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		FileOutputStream out = new FileOutputStream(output.getPath());
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		shadowOf(write).receiveResult(camera, Activity.RESULT_OK, new Intent());
		cropAsItIs(write);
		// Four children now: three pictures and the add cell.
		assertEquals(4, ((ViewGroup) ((ViewGroup) write.findViewById(R.id.input_bar_extend_picked)).getChildAt(0)).getChildCount());

		// Ticks the Sina share before publishing.
		click(write, R.id.input_btn_sina);
		type(write, R.id.edittext_title, "湖光山色");
		type(write, R.id.edittext_content, "周末拍的");
		click(write, R.id.right_layout);
		final CommunityPostDetail post = start(CommunityPostDetail.class,
				waitForStarted("the new post"));
		waitFor("the post", () -> screenText(post).contains("湖光山色"));
		assertEquals(3, ((ViewGroup) post.findViewById(R.id.photo_layout_inner)).getChildCount());
		Communities.Post stored = server.communities.posts().get(server.communities.posts().size() - 1);
		assertEquals(3, stored.photos.size());
		List<ShadowLog.LogItem> shares = ShadowLog.getLogsForTag("UMSocialService");
		// Two shares are logged under UMSocialService: SINA, as ticked, with the title and the
		// post's web address ending in its stored idx, and then WEIXIN_CIRCLE.
		assertEquals(2, shares.size());
		assertTrue(shares.get(0).msg, shares.get(0).msg.startsWith("share to SINA: 湖光山色 http://service.example/webview/group_post?id=" + stored.idx));
		assertTrue(shares.get(1).msg, shares.get(1).msg.startsWith("share to WEIXIN_CIRCLE: "));
	}

	@Test
	public void aPostShowsItsRepliesOrThePostersOnly() throws Exception {
		User poster = logIn("13900000102", "老何");
		String gid = found("露营");
		String id = post(gid, "营地推荐", "山里很凉快");
		// Three replies make floors 1 to 3: the poster's, the second user's, then the poster's
		// again, so floor 2 belongs to the other user.
		reply(id, "在哪座山", null);
		logIn("13900000103", "小吕");
		reply(id, "求地址", null);
		logIn(poster);
		reply(id, "西山脚下", null);
		final CommunityPostDetail post = read(gid, "营地推荐", "西山脚下");
		String shown = screenText(post);
		assertTrue(shown, shown.contains("floor: 2楼\ncontent: 求地址"));
		// The avatar gets its listener only once the post has loaded, so the tap waits for it.
		waitFor("the poster's avatar", () -> post.findViewById(R.id.poster_avatar).hasOnClickListeners());
		tap(post.findViewById(R.id.poster_avatar));
		assertEquals(poster.paixinID, nextStarted().getStringExtra("paixinID"));

		// 只看楼主 hides floor 2, which is the other user's, and keeps the poster's floors; 查看全部
		// brings floor 2 back.
		click(post, R.id.more_layout);
		clickText(post, "只看楼主");
		assertFalse(screenText(post).contains("求地址"));
		assertTrue(screenText(post).contains("西山脚下"));
		click(post, R.id.more_layout);
		clickText(post, "查看全部");
		assertTrue(screenText(post).contains("求地址"));
	}

	@Test
	public void repliesGoToThePostOrAFloorWithTextOrAPictureAndMineCanBeDeleted() throws Exception {
		DeviceMediaStore.install().addPicture("tent.jpg", 40, 30, 0xffcc6633);
		logIn("13900000104", "老施");
		String gid = found("徒步");
		String id = post(gid, "路线分享", "十公里");
		reply(id, "欢迎补充", null);
		logIn("13900000105", "小张");
		final CommunityPostDetail post = read(gid, "路线分享", "欢迎补充");
		type(post, R.id.input_edittext, "收藏了");
		click(post, R.id.input_btn_send);
		waitFor("my reply", () -> screenText(post).contains("content: 收藏了"));

		// Tapping floor 1 aims the next reply at it. The hint names the floor and its author, and
		// the reply shows with that hint as its prefix.
		clickText(post, "欢迎补充");
		assertEquals("回复 1楼 老施：", ((EditText) post.findViewById(R.id.input_edittext)).getHint().toString());
		type(post, R.id.input_edittext, "一起去");
		click(post, R.id.input_btn_send);
		waitFor("my reply to the floor", () -> screenText(post).contains("content: 回复 1楼 老施：一起去"));

		click(post, R.id.input_btn_pickpic);
		Intent pick = nextStarted();
		Activity gallery = start(screenOf(pick), new Intent(pick));
		final GridView grid = (GridView) gallery.findViewById(R.id.gridGallery);
		// The device gallery holds only the picture added at the start, so one grid child means
		// the gallery has loaded.
		waitFor("the gallery", () -> grid.getChildCount() == 1);
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		shadowOf(post).receiveResult(pick, Activity.RESULT_OK, shadowOf(gallery).getResultIntent());
		type(post, R.id.input_edittext, "帐篷");
		click(post, R.id.input_btn_send);
		waitFor("my picture", () -> screenText(post).contains("content: 帐篷"));
		Communities.Post stored = server.communities.posts().get(server.communities.posts().size() - 1);
		// Four replies: the setup floor, the text, the floor reply and the picture reply, so index
		// 3 is the picture reply.
		assertEquals(4, stored.replies.size());
		assertTrue(stored.replies.get(3).photo != null);
		// The sent picture is cleared: the next reply goes without it.
		assertEquals(0, ((ViewGroup) post.findViewById(R.id.input_bar_extend_picked)).getChildCount());
		type(post, R.id.input_edittext, "下次见");
		click(post, R.id.input_btn_send);
		waitFor("my next reply", () -> screenText(post).contains("content: 下次见"));
		// Index 4 is the text reply sent after the picture reply.
		assertTrue(stored.replies.get(4).photo == null);

		// A long press on the user's own reply offers deletion. Once the reply is gone from the
		// screen, the server's list is back from 5 to 4.
		row(post, "收藏了").performLongClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor("the deletion", () -> !screenText(post).contains("收藏了"));
		assertEquals(4, stored.replies.size());
	}

	@Test
	public void tappingThePosterLineAfterAFloorRepliesToThePost() throws Exception {
		logIn("13900000115", "老钱");
		String gid = found("钓鱼");
		String id = post(gid, "周末钓点", "水库边");
		reply(id, "带我一个", null);
		logIn("13900000116", "小孙");
		final CommunityPostDetail post = read(gid, "周末钓点", "带我一个");
		// A floor is tapped first and then the poster line, so the reply must go to the post and
		// be stored with no to.
		tap(row(post, "带我一个"));
		click(post, R.id.poster);
		type(post, R.id.input_edittext, "几点出发");
		click(post, R.id.input_btn_send);
		Communities.Post stored = server.communities.posts().get(server.communities.posts().size() - 1);
		waitFor("my reply", () -> stored.replies.size() == 2);
		assertNull("the reply answered a floor", stored.replies.get(1).to);
	}

	@Test
	public void aStarredPostAndMyPostsAreListedAsMine() throws Exception {
		logIn("13900000106", "老孔");
		String gid = found("读书");
		post(gid, "本月书单", "三本");
		logIn("13900000107", "小曹");
		post(gid, "读后感", "很好");
		final CommunityPostDetail post = read(gid, "本月书单", "三本");
		// The star text turns to 已收藏 once the star has gone through.
		click(post, R.id.star_layout);
		waitFor("the star", () -> "已收藏".equals(((TextView) post.findViewById(R.id.star_text)).getText().toString()));
		final Community community = start(Community.class);
		waitFor("my communities", () -> screenText(community).contains("我加入的社群"));

		// The starred list shows only the other user's post that was starred, and the published
		// list shows only this user's own post.
		click(community, R.id.post_stared);
		final CommunityPostMine starred = startNext(CommunityPostMine.class);
		waitFor("my starred posts", () -> screenText(starred).contains("本月书单"));
		assertFalse(screenText(starred).contains("读后感"));
		click(community, R.id.post_published);
		final CommunityPostMine published = startNext(CommunityPostMine.class);
		waitFor("my posts", () -> screenText(published).contains("读后感"));
		assertFalse(screenText(published).contains("本月书单"));

		// A second tap on the star unstars, and the text goes back to 收藏.
		click(post, R.id.star_layout);
		waitFor("the unstar", () -> "收藏".equals(((TextView) post.findViewById(R.id.star_text)).getText().toString()));
	}

	@Test
	public void theLordPinsAndMarksEssenceAndThePosterDeletes() throws Exception {
		User lord = logIn("13900000108", "老严");
		String gid = found("跑步");
		User poster = logIn("13900000109", "小华");
		post(gid, "晨跑打卡", "五公里");
		logIn("13900000110", "小金");
		CommunityPostDetail post = read(gid, "晨跑打卡", "五公里");
		// A plain reader's menu offers 只看楼主 but no 删除.
		click(post, R.id.more_layout);
		assertFalse(screenText(post).contains("删除"));
		assertTrue(screenText(post).contains("只看楼主"));

		logIn(lord);
		post = read(gid, "晨跑打卡", "五公里");
		click(post, R.id.more_layout);
		// The lord pins the post and marks it as essence; both show as flags on the stored post.
		clickText(post, "置顶");
		waitFor("the pin", () -> "置顶成功".equals(latestToast()));
		click(post, R.id.more_layout);
		clickText(post, "设精");
		waitFor("the essence", () -> "已设为精华".equals(latestToast()));
		Communities.Post stored = server.communities.posts().get(server.communities.posts().size() - 1);
		assertTrue(stored.top && stored.good);

		logIn(poster);
		final CommunityPostDetail mine = read(gid, "晨跑打卡", "五公里");
		click(mine, R.id.more_layout);
		// The poster's menu has no 置顶. The poster deletes, the screen finishes and the server no
		// longer holds the post.
		assertFalse(screenText(mine).contains("置顶"));
		clickText(mine, "删除");
		waitFor("the deletion", () -> mine.isFinishing());
		assertFalse(server.communities.posts().contains(stored));
	}

	@Test
	public void aPostIsSharedAndReported() throws Exception {
		logIn("13900000111", "老魏");
		String gid = found("骑行");
		String id = post(gid, "环湖骑行", "六十公里");
		User me = logIn("13900000112", "小陶");
		CommunityPostDetail post = read(gid, "环湖骑行", "六十公里");
		// Sharing to 朋友圈 logs the title with the suffix _拍信社群 and the post's web address ending in
		// its id.
		click(post, R.id.share_layout);
		clickText(post, "朋友圈");
		List<ShadowLog.LogItem> shares = ShadowLog.getLogsForTag("UMSocialService");
		assertEquals("share to WEIXIN_CIRCLE: 环湖骑行_拍信社群 http://server.example/webview/group_post?id=" + id,
				shares.get(shares.size() - 1).msg);

		click(post, R.id.more_layout);
		clickText(post, "举报");
		Report report = startNext(Report.class);
		click(report, R.id.right_layout);
		waitFor("the report", () -> report.isFinishing());
		People.Report sent = server.people.reports().get(server.people.reports().size() - 1);
		assertEquals(me, sent.reporter);
		// A post report carries type "3" and the post id as its object.
		assertEquals("3", sent.type);
		assertEquals(id, sent.object);
	}

	@Test
	public void aPostNeedsATitleAndTextOrAPictureOrASticker() throws Exception {
		// Puts a sticker pack on the device, so the sticker panels have a first sticker to pick.
		downloadedPack();
		logIn("13900000113", "老谢");
		CommunityDetail detail = open(found("表情"));
		click(detail, R.id.global_header_bar_image_right2);
		final CommunityWritePost write = startNext(CommunityWritePost.class);
		// A post with no title is refused first, then a title with neither text nor picture nor
		// sticker.
		click(write, R.id.right_layout);
		assertEquals("请填写标题", latestToast());
		type(write, R.id.edittext_title, "今天的心情");
		click(write, R.id.right_layout);
		assertEquals("内容和图片(贴纸)必选一项", latestToast());

		// The first sticker becomes the post's only content.
		click(write, R.id.input_btn_sticker);
		GridView stickers = stickers(write.findViewById(R.id.input_bar_extend_sticker));
		stickers.performItemClick(stickers.getChildAt(0), 0, 0);
		click(write, R.id.right_layout);
		final CommunityPostDetail post = start(CommunityPostDetail.class,
				waitForStarted("the new post"));
		// The sticker is fetched from the server into .paixin under its own name; its first three
		// bytes are the GIF signature.
		final File gif = new File(Environment.getExternalStoragePublicDirectory(".paixin"), "emotion_find?id=1&name=s1.gif");
		waitFor("the sticker from the server", () -> gif.length() > 0);
		assertEquals("GIF", new String(java.nio.file.Files.readAllBytes(gif.toPath()), 0, 3, "US-ASCII"));
		Communities.Post stored = server.communities.posts().get(server.communities.posts().size() - 1);
		// The text stays empty, and the sticker reaches the server in the emotion field.
		assertEquals("", stored.content);
		assertTrue(stored.emotion, stored.emotion.contains("emotion_find?id=1&name=s1.gif"));
	}

	@Test
	public void anEmptyReplyIsRefusedAndAStickerIsSentAtOnce() throws Exception {
		downloadedPack();
		logIn("13900000114", "老邹");
		String gid = found("萌宠");
		post(gid, "我家的猫", "三岁了");
		final CommunityPostDetail post = read(gid, "我家的猫", "三岁了");
		// Sending an empty reply only toasts.
		click(post, R.id.input_btn_send);
		assertEquals("请输入评论内容", latestToast());

		click(post, R.id.input_btn_emotion);
		GridView menu = (GridView) post.findViewById(R.id.input_bar_extend_face_menu_grid);
		// Item 1 of the face menu brings up the sticker grid, and tapping a sticker sends the
		// reply at once, with no send button.
		menu.performItemClick(menu.getChildAt(1), 1, 1);
		GridView stickers = stickers(post.findViewById(R.id.input_bar_extend_sticker));
		stickers.performItemClick(stickers.getChildAt(0), 0, 0);
		waitFor("the sticker reply", () -> "评论成功".equals(latestToast()));
		Communities.Post stored = server.communities.posts().get(server.communities.posts().size() - 1);
		assertTrue(stored.replies.get(0).emotion.contains("emotion_find?id=1&name=s1.gif"));
		// The sticker went with that reply only.
		type(post, R.id.input_edittext, "好可爱");
		click(post, R.id.input_btn_send);
		waitFor("the text reply", () -> stored.replies.size() == 2);
		// The next text reply carries an empty emotion.
		assertEquals("", stored.replies.get(1).emotion);
	}

	/** Replies to the post as the logged-in user (to the floor with that reply id, when given). */
	private void reply(String id, String content, String toid) throws Exception {
		// Goes straight to the server's reply call as whoever logIn made current; every caller
		// here passes a null toid.
		RequestMap params = new RequestMap();
		params.put("pid", id);
		params.put("content", content);
		params.put("toid", toid);
		call("http://server.example/api/group_post_reply", params);
	}

	/** Opens the post from its community's home, once it shows the text. */
	private CommunityPostDetail read(String gid, String title, final String text) throws Exception {
		// Opens a fresh detail screen each time, taps the post's title, and returns once the post
		// shows the given text.
		CommunityDetail detail = open(gid);
		clickText(detail, title);
		final CommunityPostDetail post = startNext(CommunityPostDetail.class);
		waitFor("the post", () -> screenText(post).contains(text));
		return post;
	}

	/** The reply's row that shows this text. */
	private static View row(CommunityPostDetail post, String content) {
		// Looks only at laid-out rows. It returns the row's inner layout, the view the tests tap
		// and long-press, and fails the test when no row shows the text.
		ListView replies = (ListView) post.findViewById(R.id.listview);
		for (int i = 0; i < replies.getChildCount(); i++) {
			if (screenText(replies.getChildAt(i)).contains("content: " + content)) {
				return replies.getChildAt(i).findViewById(R.id.layout);
			}
		}
		throw new AssertionError("no reply shows " + content);
	}
}
