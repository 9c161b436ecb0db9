package com.fennonia.paixin.chat;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.http.RequestManager;
import com.easemob.chat.EMChatManager;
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
import java.util.concurrent.Callable;

import paixin.server.User;

/**
 * The chat tests: users log in as the app does on start (Welcome with stored credentials, then
 * the chat login), and chats are opened as the other screens open them.
 */
public abstract class ChatScreenTest extends ScreenTest {

	/**
	 * The in-process chat and the app's user table outlive a test, and each server stand-in
	 * numbers its users from the start: every test starts with an empty chat and no stored users.
	 */
	@Before
	public void emptyChatAndUsers() throws Exception {
		Field instance = EMChatManager.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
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
