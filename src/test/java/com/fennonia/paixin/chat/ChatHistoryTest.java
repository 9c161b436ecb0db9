/*
 * Robolectric tests of the chat tab (ChatHistory) and the homepage's unread badge. Messages reach
 * the logged-in user either through the chat screen or straight from the chat manager. later lets
 * delivery and the screens' updates run after each message. The counts are read from screenText
 * lines such as "homepage_unread_label: N". chatTab opens the tab and waits until the sender's
 * conversation is listed.
 */
package com.fennonia.paixin.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.easemob.chat.EMChatManager;
import com.fennonia.paixin.Activity.Homepage;
import com.fennonia.paixin.Activity_Chat.ChatActivity;
import com.fennonia.paixin.Activity_Chat.ChatHistory;
import com.fennonia.paixin.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import paixin.server.User;

public class ChatHistoryTest extends ChatScreenTest {

	@Test
	public void theChatTabListsConversationsAndDeletesOne() throws Exception {
		User ann = newUser("Ann");
		User bob = newUser("Bob");
		logIn(ann);
		// The first user sends from an open chat. Then the second user logs in and opens the
		// homepage, which shows one unread message.
		ChatActivity chat = chatWith(bob);
		type(chat, R.id.intput_send_et, "hi Bob");
		click(chat, R.id.input_btn_send);
		later(100);

		Homepage homepage = start(Homepage.class, logIn(bob));
		assertTrue(screenText(homepage).contains("homepage_unread_label: 1\n"));
		ChatHistory history = chatTab(homepage, "Ann");
		assertTrue(screenText(history).contains("chat_history_message: hi Bob\n"));
		assertTrue(screenText(history).contains("chat_history_unread: 1\n"));

		ListView rows = (ListView) history.findViewById(R.id.conversation_history_list);
		// Clicking the conversation opens ChatActivity with the sender's id.
		rows.performItemClick(rows.getChildAt(0), 0, 0);
		Intent opened = nextStarted();
		assertEquals(ChatActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals(ann.paixinID, opened.getStringExtra("userId"));

		// The long-press listener is called directly, and the "删除" entry is clicked in the dialog
		// it shows.
		rows.getOnItemLongClickListener().onItemLongClick(rows, rows.getChildAt(0), 0, 0);
		Dialog menu = ShadowDialog.getLatestDialog();
		clickText(menu.getWindow().getDecorView(), "删除");
		assertEquals(0, rows.getCount());
		assertEquals(View.VISIBLE, history.findViewById(R.id.no_his).getVisibility());
		// With its only conversation deleted, the tab shows its empty view and the badge is
		// hidden.
		assertEquals(View.GONE, homepage.findViewById(R.id.homepage_unread_label).getVisibility());
	}

	@Test
	public void messagesArrivingOnTheHomepageAreCountedListedAndTheirNewsDecoded() throws Exception {
		User ann = newUser("Ann");
		User bob = newUser("Bob");
		Homepage homepage = start(Homepage.class, logIn(ann));
		// One at a time: Robolectric gives two ordered broadcasts on their way together to one
		// receiver a single result, which the second one finishes again.
		for (String text : new String[] {"hi Ann", "are you there?"}) {
			EMChatManager.getInstance().sendMessage(messageFrom(bob, ann, text), IGNORED);
			later(100);
		}
		assertTrue(screenText(homepage).contains("homepage_unread_label: 2\n"));
		ChatHistory history = chatTab(homepage, "Bob");
		assertTrue(screenText(history).contains("chat_history_unread: 2\n"));

		EMChatManager.getInstance().sendMessage(newsFrom(bob, ann), IGNORED);
		later(100);
		// A news message counts as unread like text, making three. Opening the chat shows it
		// decoded into title and content.
		assertTrue(screenText(history).contains("chat_history_unread: 3\n"));
		ListView rows = (ListView) history.findViewById(R.id.conversation_history_list);
		rows.performItemClick(rows.getChildAt(0), 0, 0);
		String shown = screenText(startNext(ChatActivity.class));
		assertTrue(shown, shown.contains("mes_news_title: 今日精选\n"));
		assertTrue(shown, shown.contains("mes_news_content: 十张好照片\n"));
	}

	@Test
	public void aMessageShownInTheOpenChatIsNoLongerUnread() throws Exception {
		User ann = newUser("Ann");
		User bob = newUser("Bob");
		User cid = newUser("Cid");
		// A controller is used so the homepage can be paused while a chat is in front and resumed
		// afterwards.
		ActivityController<Homepage> home = Robolectric.buildActivity(Homepage.class, logIn(ann)).setup();
		home.pause();
		ChatActivity chat = chatWith(bob);
		// One message comes from the open chat's partner and one from a third user. Only the first
		// is shown in the open chat.
		for (User sender : new User[] {bob, cid}) {
			EMChatManager.getInstance().sendMessage(messageFrom(sender, ann, "hi from " + sender.name), IGNORED);
			later(100);
		}
		assertTrue(screenText(chat).contains("chat_row_content: hi from Bob\n"));

		chat.onBackPressed();
		// Going back and resuming the homepage refreshes its badge, which counts only the third
		// user's message.
		home.resume();
		assertTrue(screenText(home.get()).contains("homepage_unread_label: 1\n"));
		String rows = screenText(chatTab(home.get(), "Bob"));
		// one unread count, Cid's: the row's nick, message and time, then the count
		assertEquals(rows, 1, rows.split("chat_history_unread").length - 1);
		assertTrue(rows, rows.matches("(?s).*nick: Cid\n[^\n]*\n[^\n]*\nchat_history_unread: 1\n.*"));
	}

	/** The 消息 tab of the homepage, once it lists the conversation with the user of that nick. */
	private ChatHistory chatTab(Homepage homepage, final String nick) throws Exception {
		click(homepage, R.id.homepage_tab_chat);
		// The tab's screen is found by the id "ChatHistory" in the homepage's local activity
		// manager.
		final ChatHistory history = (ChatHistory) homepage.getLocalActivityManager().getActivity("ChatHistory");
		waitFor(nick + "'s conversation", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The trailing newline makes the nick match whole, so one nick cannot match as the
				// start of a longer one.
				return screenText(history).contains("chat_history_nick: " + nick + "\n");
			}
		});
		return history;
	}
}
