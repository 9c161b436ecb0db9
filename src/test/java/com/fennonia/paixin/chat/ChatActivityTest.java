/*
 * Robolectric tests of ChatActivity, run over the chat and server fakes that ChatScreenTest
 * provides. Each test creates users, logs one in and opens a chat with another. Helpers here send
 * text, long-press a row to use its edit popup, and write pictures and files. Assertions search
 * screenText, which lists views as "id: text" lines. later lets the delivery, location or sticker
 * work that the screen schedules run for the given milliseconds.
 */
package com.fennonia.paixin.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.util.Base64;
import android.view.View;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fennonia.paixin.Activity.MapActivity;
import com.fennonia.paixin.Activity.ShowBigImage;
import com.easemob.chat.EMChatManager;
import com.fennonia.paixin.Activity_Chat.ChatActivity;
import com.fennonia.paixin.Activity_Me.StickerList;
import com.fennonia.paixin.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

import paixin.server.User;

public class ChatActivityTest extends ChatScreenTest {

	private User me;
	private User peer;

	/** Ann, logged in, in a chat with Bob. */
	private ChatActivity chatOfTwo() throws Exception {
		me = newUser("Ann");
		peer = newUser("Bob");
		logIn(me);
		return chatWith(peer);
	}

	@Test
	public void textWithAFaceReachesThePeer() throws Exception {
		ChatActivity chat = chatOfTwo();
		ListView rows = (ListView) chat.findViewById(R.id.chat_list_view);
		click(chat, R.id.input_btn_send);
		// Sending with an empty input adds no row.
		assertEquals(0, rows.getCount());

		type(chat, R.id.intput_send_et, "hello ");
		click(chat, R.id.input_btn_face);
		GridView faces = (GridView) chat.findViewById(R.id.express_gridview);
		// Face 0 is inserted into the input as the code "[de_01]" after the typed text.
		faces.performItemClick(null, 0, 0);
		click(chat, R.id.input_btn_send);
		later(100);
		assertTrue(screenText(chat), screenText(chat).contains("chat_row_content: hello [de_01]"));

		// Logging in as the peer and opening the chat back shows the message as received.
		logIn(peer);
		ChatActivity peerChat = chatWith(me);
		TextView row = (TextView) peerChat.findViewById(R.id.chat_row_content);
		assertEquals("hello [de_01]", row.getText().toString());
		// On the receiving side the code stays in the text but is drawn as one ImageSpan.
		assertEquals(1, ((Spanned) row.getText()).getSpans(0, row.length(), ImageSpan.class).length);
	}

	@Test
	public void textTypedAsTheChatOpensIsSent() throws Exception {
		me = newUser("Ann");
		peer = newUser("Bob");
		logIn(me);
		// The extras are filled by hand instead of through chatWith. The text is typed straight
		// after start and sent after 500 ms, so input entered while the chat is still opening is
		// kept.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class);
		intent.putExtra("userId", peer.paixinID);
		intent.putExtra("userNick", peer.name);
		ChatActivity chat = start(ChatActivity.class, intent);
		type(chat, R.id.intput_send_et, "hi");
		later(500);
		click(chat, R.id.input_btn_send);
		later(100);
		// The newline after "hi" makes sure the row holds exactly that text.
		assertTrue(screenText(chat), screenText(chat).contains("chat_row_content: hi\n"));
	}

	@Test
	public void aPictureIsSentAndShownLarge() throws Exception {
		final ChatActivity chat = chatOfTwo();
		click(chat, R.id.input_bar_extend_btn_photo);
		Intent pick = nextStarted();
		// The photo button asks for a picture with ACTION_PICK. The result carries a file URI as
		// its data.
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		File picture = picture("sent.jpg");
		shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		waitFor("the picture's row", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The sent picture's row becomes clickable only once it is bound.
				return chat.findViewById(R.id.chat_row_send_photo).hasOnClickListeners();
			}
		});
		click(chat, R.id.chat_row_send_photo);
		Intent large = nextStarted();
		assertEquals(Uri.fromFile(picture), large.getParcelableExtra("uri"));
		ShowBigImage screen = start(ShowBigImage.class, large);
		// The large view opens the same URI and shows "1/1".
		assertTrue(screenText(screen).contains("1/1"));
	}

	@Test
	public void myLocationIsSentAndOpensOnTheMap() throws Exception {
		ChatActivity chat = chatOfTwo();
		click(chat, R.id.input_bar_extend_btn_location);
		// Pressing the location button starts a request. A simulated network fix then gets sent,
		// and opening its row shows both coordinates on the map.
		shadowOf((LocationManager) chat.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(place(31.2304, 121.4737));
		later(100);
		click(chat, R.id.chat_row_send_photo);
		MapActivity map = startNext(MapActivity.class);
		assertTrue(screenText(map), screenText(map).contains("31.2304"));
		assertTrue(screenText(map), screenText(map).contains("121.4737"));
	}

	@Test
	public void withoutALocationFixInTwelveSecondsNothingIsSent() throws Exception {
		ChatActivity chat = chatOfTwo();
		click(chat, R.id.input_bar_extend_btn_location);
		// Twelve seconds with no fix ends the request with a failure toast.
		later(12000);
		assertEquals("定位失败，请稍后重试", latestToast());
		// The request has stopped: a late fix sends nothing.
		shadowOf((LocationManager) chat.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(place(31.2, 121.4));
		later(100);
		assertEquals(0, ((ListView) chat.findViewById(R.id.chat_list_view)).getCount());
	}

	@Test
	public void aStickerOfADownloadedPackIsSent() throws Exception {
		// Each GIF row starts a ten-second GifAsyncTask; it must not hold up other tasks.
		ShadowPausedAsyncTask.overrideExecutor(Executors.newCachedThreadPool());
		// Lays out a downloaded sticker pack under the public ".paixin" directory before the chat
		// opens.
		File pack = new File(Environment.getExternalStoragePublicDirectory("/.paixin"), "sticker_7");
		pack.mkdirs();
		write(new File(pack, "cat.png"), picture("cat.png"));
		write(new File(pack, "cat.gif"), Base64.decode("R0lGODlhAQABAIAAAAAAAP///yH5BAEAAAAALAAAAAABAAEAAAIBRAA7", 0));
		write(new File(pack, "banner.png"), picture("banner.png"));
		ChatActivity chat = chatOfTwo();
		click(chat, R.id.input_btn_face);
		click(chat, R.id.input_bar_extend_face_store);
		assertEquals(StickerList.class.getName(), nextStarted().getComponent().getClassName());
		GridView faceMenu = (GridView) chat.findViewById(R.id.input_bar_extend_face_menu_grid);
		// The face menu has two entries, and entry 1 lists this pack's single sticker.
		assertEquals(2, faceMenu.getCount());
		faceMenu.performItemClick(null, 1, 1);
		later(100);
		GridView stickers = stickers(chat.getWindow().getDecorView());
		assertEquals(1, stickers.getCount());
		stickers.performItemClick(null, 0, 0);
		later(100);
		View gif = chat.findViewById(R.id.chat_row_send_gif);
		assertNotNull(gif);
		// The sticker is sent as a GIF row and marked delivered.
		assertTrue(screenText(chat), screenText(chat).contains("chat_row_delivered"));
	}

	@Test
	public void aMessageIsResentCopiedDeletedAndTheChatCleared() throws Exception {
		ChatActivity chat = chatOfTwo();
		ListView rows = (ListView) chat.findViewById(R.id.chat_list_view);
		// The chat connection drops: the message fails, and is resent once the chat is back.
		EMChatManager.getInstance().logout(IGNORED);
		send(chat, "first");
		// The failed send shows this toast but keeps the row, so it can be resent.
		assertEquals("发送消息失败请检查网络或稍候重试", latestToast());
		EMChatManager.getInstance().login(me.paixinID, me.imkey, IGNORED);
		edit(chat, 0, R.id.op_re_send);
		assertTrue(screenText(chat), screenText(chat).contains("chat_row_delivered"));
		// After the resend the peer's conversation holds one message. The failed attempt adds
		// none.
		assertEquals(1, EMChatManager.getInstance().getConversation(peer.paixinID).getMsgCount());

		send(chat, "second");
		edit(chat, 1, R.id.op_copy);
		ClipboardManager clipboard = (ClipboardManager) chat.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("second", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		// Deleting row 0 removes "first", leaving "second" as the only row. Clearing then empties
		// the list.
		edit(chat, 0, R.id.op_delete);
		assertEquals(1, rows.getCount());
		assertEquals("second", ((TextView) chat.findViewById(R.id.chat_row_content)).getText().toString());
		edit(chat, 0, R.id.op_clear);
		assertEquals(0, rows.getCount());
	}

	@Test
	public void aNewsCardFromTheSystemIsRead() throws Exception {
		// The system sender is a user created with this nick. A news message from it is shown as a
		// card with title, content, date and item fields.
		User system = newUser("拍信小助手");
		me = newUser("Ann");
		logIn(me);
		ChatActivity chat = chatWith(system);
		EMChatManager.getInstance().sendMessage(newsFrom(system, me), IGNORED);
		later(100);
		String shown = screenText(chat);
		assertTrue(shown, shown.contains("mes_news_title: 今日精选\n"));
		assertTrue(shown, shown.contains("mes_news_content: 十张好照片\n"));
		assertTrue(shown, shown.contains("mes_news_date: 2026-12-16\n"));
		assertTrue(shown, shown.contains("mes_news_item_title: 换照活动\n"));
	}

	private void send(ChatActivity chat, String text) {
		type(chat, R.id.intput_send_et, text);
		click(chat, R.id.input_btn_send);
		// Waits 100 ms so the message is delivered before the next step.
		later(100);
	}

	/** Long-presses the text of row position and picks the option of the edit popup. */
	private void edit(ChatActivity chat, int position, int option) {
		ListView rows = (ListView) chat.findViewById(R.id.chat_list_view);
		// getChildAt counts only laid-out rows, so the position is shifted by the first visible
		// one. For example, position 1 with row 0 first visible is child 1.
		View row = rows.getChildAt(position - rows.getFirstVisiblePosition());
		row.findViewById(R.id.chat_row_content).performLongClick();
		// The popup is taken as the application's latest one and must be showing before its option
		// is clicked.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		popup.getContentView().findViewById(option).performClick();
		later(100);
	}

	private static void write(File file, File from) throws Exception {
		// Copies one file's bytes to another.
		write(file, java.nio.file.Files.readAllBytes(from.toPath()));
	}

	private static void write(File file, byte[] bytes) throws Exception {
		FileOutputStream out = new FileOutputStream(file);
		out.write(bytes);
		out.close();
	}

	private static Location place(double latitude, double longitude) {
		// Only latitude and longitude are set on a network-provider location.
		Location place = new Location(LocationManager.NETWORK_PROVIDER);
		place.setLatitude(latitude);
		place.setLongitude(longitude);
		return place;
	}

	private static File picture(String name) throws Exception {
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		// A solid blue 40x30 JPEG, written to the cache directory.
		Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.BLUE);
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		return file;
	}
}
