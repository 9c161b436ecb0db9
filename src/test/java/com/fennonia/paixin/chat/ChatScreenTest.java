package com.fennonia.paixin.chat;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.http.RequestManager;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.fennonia.paixin.Activity.Homepage;
import com.fennonia.paixin.Activity.Welcome;
import com.fennonia.paixin.Activity_Chat.ChatActivity;
import com.fennonia.paixin.DB.BaseDataHelper;
import com.fennonia.paixin.DB.dao.UserDao;
import com.fennonia.paixin.R;
import com.fennonia.paixin.ScreenTest;
import com.fennonia.paixin.model_data.UserDataModel;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.table.TableUtils;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.Callable;

import paixin.server.User;

/**
 * The chat tests: users log in as the app does on start (Welcome with stored credentials, then
 * the chat login), and chats are opened as the other screens open them.
 */
public abstract class ChatScreenTest extends ScreenTest {

	/**
	 * The in-process chat, the app's user table and its chat screen of an earlier test outlive a
	 * test, and each server stand-in numbers its users from the start: every test starts with an
	 * empty chat, nobody signed in to it (a sign-in left by an earlier test's chat would be ended
	 * as a conflict, sending that test's screens to Login), no chat screen and no stored users.
	 */
	@Before
	public void emptyChatAndUsers() throws Exception {
		ChatActivity.activityInstance = null;
		Field instance = EMChatManager.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		Field signedIn = EMChatManager.class.getDeclaredField("signedIn");
		signedIn.setAccessible(true);
		((Map<?, ?>) signedIn.get(null)).clear();
		BaseDataHelper users = OpenHelperManager.getHelper(RuntimeEnvironment.getApplication(), BaseDataHelper.class);
		TableUtils.clearTable(users.getConnectionSource(), UserDataModel.class);
		OpenHelperManager.releaseHelper();
	}

	private static int users;

	/** A new user the server knows, named name, with the password "secret". */
	protected User newUser(String name) {
		User user = registered(String.valueOf(13900000000L + ++users), "secret");
		user.name = name;
		return user;
	}

	/** Logs the user in from the welcome screen and returns the Homepage it opens, not started. */
	protected Intent logIn(User user) throws Exception {
		RequestManager.getInstance().resetCookie();
		storeLogin(user.phone, user.password);
		start(Welcome.class);
		Intent homepage = waitForStarted("the homepage after logging in " + user.phone);
		assertEquals(Homepage.class.getName(), homepage.getComponent().getClassName());
		return homepage;
	}

	/**
	 * A chat with the user, as a profile opens it, once the user's profile has come (the list is
	 * then made anew) and the face panel is ready.
	 */
	protected ChatActivity chatWith(final User user) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class);
		intent.putExtra("userId", user.paixinID);
		intent.putExtra("userNick", user.name);
		ChatActivity chat = start(ChatActivity.class, intent);
		final UserDao users = new UserDao(chat);
		waitFor("the profile of " + user.name, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return users.getUserByPaiXinId(user.paixinID) != null;
			}
		});
		later(500);
		return chat;
	}

	/**
	 * A text message the sender's device makes for the receiver, who is the one logged in here
	 * again once it is made; the chat delivers it on sendMessage.
	 */
	protected static EMMessage messageFrom(User sender, User receiver, String text) {
		EMChatManager.getInstance().login(sender.paixinID, sender.imkey, IGNORED);
		EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
		message.addBody(new TextMessageBody(text));
		message.setReceipt(receiver.paixinID);
		EMChatManager.getInstance().login(receiver.paixinID, receiver.imkey, IGNORED);
		return message;
	}

	/** The server's news as it goes out through the chat: two cards, their texts in Base64. */
	protected static EMMessage newsFrom(User system, User receiver) throws Exception {
		EMMessage news = messageFrom(system, receiver, "news");
		news.setAttribute("type", "news");
		news.setAttribute("news", "[" + newsItem("今日精选", "十张好照片", "upload/1.jpg") + ","
				+ newsItem("换照活动", "和附近的人换照", "upload/2.jpg") + "]");
		return news;
	}

	private static String newsItem(String title, String about, String image) throws Exception {
		return "{\"title\":\"" + base64(title) + "\",\"about\":\"" + base64(about) + "\",\"date\":\""
				+ base64("2026-12-16") + "\",\"image\":\"" + base64(image) + "\"}";
	}

	private static String base64(String text) throws Exception {
		return Base64.encodeToString(text.getBytes("UTF-8"), Base64.NO_WRAP);
	}

	/** Lets the main looper's clock move on by that many milliseconds. */
	protected static void later(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** The row of the list that shows the name, or null. */
	protected static View rowOf(Activity screen, String name) {
		ListView rows = ((PullToRefreshListView) screen.findViewById(R.id.refresh_listview)).getRefreshableView();
		for (int i = 0; i < rows.getChildCount(); i++) {
			TextView shown = (TextView) rows.getChildAt(i).findViewById(R.id.friends_name);
			if (shown != null && name.equals(shown.getText().toString())) {
				return rows.getChildAt(i);
			}
		}
		return null;
	}
}
