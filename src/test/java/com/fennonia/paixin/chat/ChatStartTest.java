/*
 * Logs a user in, opens the ChatStart entry screen and follows its second button into a chat whose
 * header shows the fixed user 1000307, then waits until the server answers with the toast 用户不存在
 * for that user.
 */
package com.fennonia.paixin.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.fennonia.paixin.Activity_Chat.ChatActivity;
import com.fennonia.paixin.ChatStart;
import com.fennonia.paixin.R;

import org.junit.Test;

import java.util.concurrent.Callable;

public class ChatStartTest extends ChatScreenTest {

	@Test
	public void theEntryOpensTheChatWithItsFixedUser() throws Exception {
		logIn(newUser("Ann"));
		ChatStart entry = start(ChatStart.class);
		// The first button is hidden, so the second one is the only way on from this screen.
		assertEquals(View.GONE, entry.findViewById(R.id.button1).getVisibility());
		click(entry, R.id.button2);
		ChatActivity chat = startNext(ChatActivity.class);
		assertTrue(screenText(chat), screenText(chat).contains("global_header_bar_text_center: 1000307\n"));
		waitFor("the server's answer about user 1000307", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "用户不存在".equals(latestToast());
			}
		});
	}
}
