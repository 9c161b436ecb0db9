/*
 * Checks the photo detail screen. Users, photos, likes and comments are set up through the
 * server's API before the app opens the detail. The tests cover what the detail shows, liking and
 * unliking, and sending comments, replies and stickers. They also cover a send whose answer comes
 * after more typing, an empty comment the server refuses, and the load-more footer. storedComments
 * reads the server's own JSON for the photo so the screen can be compared with what was stored.
 */
package com.fennonia.paixin.photodetail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennonia.paixin.Activity_Photos.PhotoDetail;
import com.fennonia.paixin.R;
import com.fennonia.paixin.model_data.PhotoComment;

import org.junit.Test;

import java.util.List;
import java.util.Map;

import paixin.server.User;

/**
 * A photo's detail: the photo, its likers and comments, liking it, commenting and replying.
 */
public class PhotoDetailTest extends PhotoDetailScreenTest {

	@Test
	public void theDetailShowsThePhotoItsLikersAndComments() throws Exception {
		User poster = user("13800000501", "摄影师");
		User fan = user("13800000502", "粉丝");
		String id = photoOf(poster, "海边的日落");
		like(fan, id);
		comment(fan, id, "真好看");
		// The viewer is a third user, so neither the poster's nor the fan's own state is what is
		// shown.
		logIn(user("13800000503", "路人"));

		PhotoDetail detail = detail(id, 1);
		String text = screenText(detail);
		assertTrue(text, text.contains("username: 摄影师\n"));
		assertTrue(text, text.contains("content: 海边的日落\n"));
		// "text: 1" is the like count from the fan's single like.
		assertTrue(text, text.contains("text: 1\n"));
		assertTrue(text, text.contains("username: 粉丝\n"));
		assertTrue(text, text.contains("content: 真好看\n"));
		// One photo was published, so only the first photo slot is visible.
		assertEquals(View.VISIBLE, detail.findViewById(R.id.photo0).getVisibility());
		assertEquals(View.GONE, detail.findViewById(R.id.photo1).getVisibility());
	}

	@Test
	public void likingAndUnlikingChangeTheButtonTheCountAndMyAvatar() throws Exception {
		User poster = user("13800000511", "摄影师");
		User fan = user("13800000512", "粉丝");
		String id = photoOf(poster, "山");
		logIn(fan);
		PhotoDetail detail = detail(id, 0);
		final TextView like = (TextView) detail.findViewById(R.id.btn_like_text);
		TextView count = (TextView) detail.findViewById(R.id.text);
		LinearLayout likers = (LinearLayout) detail.findViewById(R.id.liker_avatar_layout);
		assertEquals("赞", like.getText().toString());

		click(detail, R.id.btn_like);
		waitFor("the like", () -> "赞了".equals(like.getText().toString()));
		assertEquals("1", count.getText().toString());
		assertTrue(server.photos.find(id).likers.contains(fan));
		// The viewer's avatar is taken as child 1 of the likers row; the same view is checked
		// again after unliking and must then be gone.
		View myAvatar = likers.getChildAt(1);
		assertEquals(View.VISIBLE, myAvatar.getVisibility());

		click(detail, R.id.btn_like);
		waitFor("the like taken back", () -> "赞".equals(like.getText().toString()));
		assertEquals("0", count.getText().toString());
		assertFalse(server.photos.find(id).likers.contains(fan));
		assertEquals(View.GONE, myAvatar.getVisibility());
	}

	@Test
	public void aCommentAndAReplyWithAFaceAndACommentWithADownloadedSticker() throws Exception {
		User poster = user("13800000521", "摄影师");
		User fan = user("13800000522", "粉丝");
		String id = photoOf(poster, "湖");
		comment(poster, id, "欢迎评论");
		// A downloaded pack has to be in place before the detail opens, for the sticker page used
		// below.
		downloadedPack();
		logIn(fan);
		PhotoDetail detail = detail(id, 1);

		type(detail, R.id.input_edittext, "好看");
		click(detail, R.id.input_btn_emotion);
		((GridView) detail.findViewById(R.id.express_gridview)).performItemClick(null, 0, 0);
		click(detail, R.id.input_btn_send);
		waitFor("the comment", () -> "评论成功".equals(latestToast()));
		// The new comment lands at row 1, after the poster's, timed as just now.
		assertEquals("刚刚", ((TextView) comments(detail).getView(1, null, null).findViewById(R.id.time)).getText().toString());

		comments(detail).getView(0, null, null).findViewById(R.id.layout).performClick();
		// Tapping a comment turns the box into a reply to it, with its floor (the stored idx) and
		// author in the hint.
		assertEquals("回复 " + storedComments(id).get(0).get("idx") + "楼 摄影师：", ((EditText) detail.findViewById(R.id.input_edittext)).getHint().toString());
		type(detail, R.id.input_edittext, "谢谢");
		click(detail, R.id.input_btn_send);
		waitFor("the reply", () -> "回复成功".equals(latestToast()));

		((GridView) detail.findViewById(R.id.input_bar_extend_face_menu_grid)).performItemClick(null, 1, 1);
		ViewGroup stickers = (ViewGroup) ((ViewGroup) detail.findViewById(R.id.input_bar_extend_face_vpager)).getChildAt(1);
		((GridView) stickers.findViewById(R.id.express_gridview)).performItemClick(null, 0, 0);
		waitFor("the sticker", () -> comments(detail).getItemDatas().size() == 4);

		List<Map<String, Object>> stored = storedComments(id);
		assertEquals("好看[de_01]", stored.get(1).get("content"));
		assertEquals("谢谢", stored.get(2).get("content"));
		// The reply's toid is the idx of the comment it answers.
		assertEquals(stored.get(0).get("idx"), stored.get(2).get("toid"));
		// The sticker comment has empty text; its emotion address names the pack id and the file.
		assertEquals("", stored.get(3).get("content"));
		assertTrue(stored.get(3).get("emotion").toString().contains("emotion_find?id=1&name=s1.gif"));
		PhotoComment shown = (PhotoComment) comments(detail).getItemDatas().get(3);
		assertEquals(stored.get(3).get("emotion"), shown.emotion);
		assertEquals(View.VISIBLE, comments(detail).getView(3, null, null).findViewById(R.id.content_gif).getVisibility());
	}

	@Test
	public void theSentTextIsShownAndTextTypedMeanwhileStaysInTheBox() throws Exception {
		User poster = user("13800000551", "摄影师");
		String id = photoOf(poster, "云");
		logIn(poster);
		PhotoDetail detail = detail(id, 0);
		type(detail, R.id.input_edittext, "hello");
		// Sent without letting the main looper run, so the server's reply comes after "more" is typed.
		detail.findViewById(R.id.input_btn_send).performClick();
		type(detail, R.id.input_edittext, "more");
		// Waits for the single comment; it must show the text sent, not the text typed afterwards.
		waitFor("the comment", () -> comments(detail).getItemDatas().size() == 1);
		assertEquals("hello", ((TextView) comments(detail).getView(0, null, null).findViewById(R.id.content)).getText().toString());
		// The send's answer must not clear the box, which now holds what was typed after sending.
		assertEquals("more", ((EditText) detail.findViewById(R.id.input_edittext)).getText().toString());
	}

	@Test
	public void anEmptyCommentIsRefusedByTheServerAndNotShown() throws Exception {
		User poster = user("13800000531", "摄影师");
		String id = photoOf(poster, "雪");
		logIn(poster);
		PhotoDetail detail = detail(id, 0);
		// Nothing was typed, so the server's refusal is the only answer expected.
		click(detail, R.id.input_btn_send);
		waitFor("the refusal", () -> "评论内容不能为空".equals(latestToast()));
		assertEquals(0, comments(detail).getItemDatas().size());
		assertTrue(storedComments(id).isEmpty());
	}

	@Test
	public void loadMoreAddsTheNextPageOfComments() throws Exception {
		User poster = user("13800000541", "摄影师");
		String id = photoOf(poster, "桥");
		// 21 comments are one more than the 20 the detail first shows.
		for (int i = 1; i <= 21; i++) {
			comment(poster, id, "评论" + i);
		}
		logIn(poster);
		PhotoDetail detail = detail(id, 20);
		// The footer takes a tap only 2 s after the list was made.
		Thread.sleep(2000);
		// Row 20, just after the 20 loaded comments, is the load-more footer.
		comments(detail).getView(20, null, null).findViewById(R.id.click_to_load_more_layout).performClick();
		waitFor("the second page", () -> comments(detail).getItemDatas().size() == 21);
		// Comments are shown in posting order, so index 20 holds the 21st.
		assertEquals("评论21", ((PhotoComment) comments(detail).getItemDatas().get(20)).content);
	}

	@SuppressWarnings("unchecked")
	private List<Map<String, Object>> storedComments(String id) {
		return (List<Map<String, Object>>) server.photos.json(server.photos.find(id), null).get("comments");
	}
}
