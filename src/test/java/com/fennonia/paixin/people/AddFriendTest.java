/*
 * Checks that the add-friend screen splits the phone's contacts into people already registered on
 * the app, who can be followed, and the rest, who can be invited by SMS or a share. A fake
 * address-book provider is registered under the contacts authority before the screen opens, so the
 * screen's contact query gets two fixed rows. The test waits for the on-app list to fill from the
 * server and follows its one entry. It then checks the invite list, the SMS that was sent, and the
 * logged share call.
 */
package com.fennonia.paixin.people;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.telephony.SmsManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennonia.paixin.Activity.ConstantActivity;
import com.fennonia.paixin.Activity_Me.AddFriend;
import com.fennonia.paixin.R;
import com.fennonia.paixin.Util.GlobalVariables;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSmsManager;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import paixin.server.User;

public class AddFriendTest extends PeopleTest {

	/** The phone's address book: Lin, who uses the app, and Mom, who does not. */
	public static class AddressBook extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] arguments, String order) {
			// Rows are built for whatever projection the caller passes, and each row supplies two
			// values. A projection that isn't exactly two columns makes MatrixCursor.addRow throw.
			MatrixCursor contacts = new MatrixCursor(projection);
			contacts.addRow(new Object[] { "Lin", "139-0000-0042" });
			// The numbers are stored with dashes and spaces; the assertions below expect the
			// digits-only forms 13900000042 and 13800009999.
			contacts.addRow(new Object[] { "Mom", "138 0000 9999" });
			return contacts;
		}

		@Override
		public String getType(Uri uri) {
			// Only query is exercised; the other operations return null or zero.
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] arguments) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] arguments) {
			return 0;
		}
	}

	@Test
	public void contactsOnTheAppAreFollowedAndTheOthersInvitedBySmsOrShare() throws Exception {
		User me = logIn("13900000041", "Viewer");
		// This phone equals the first contact's number without dashes, which is what puts that
		// contact on the app list.
		User lin = other("13900000042", "Lin", "0");
		// Registers the fake provider under the contacts authority before any screen queries it.
		Robolectric.buildContentProvider(AddressBook.class).create(ContactsContract.AUTHORITY);
		ConstantActivity contacts = start(ConstantActivity.class);
		click(contacts, R.id.right_layout);
		AddFriend addFriend = startNext(AddFriend.class);
		final LinearLayout onPaixin = (LinearLayout) addFriend.findViewById(R.id.add_friend_on_paixin_list);
		// Exactly one row is expected, because only one of the two contacts is registered.
		waitFor("the contacts on the app", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return onPaixin.getChildCount() == 1;
			}
		});
		assertEquals("Lin", text(onPaixin, R.id.friend_list_item_name));
		final TextView follow = (TextView) onPaixin.findViewById(R.id.friend_list_item_btn);
		follow.performClick();
		// Following is asynchronous; the button text switching to "已关注" marks completion before
		// the server's following list is checked.
		waitFor("the follow", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "已关注".contentEquals(follow.getText());
			}
		});
		assertEquals(Arrays.asList(lin), server.people.following(me));

		LinearLayout invite = (LinearLayout) addFriend.findViewById(R.id.add_friend_invite_list);
		// The unregistered contact is listed once for inviting. Tapping its button texts the share
		// content plus the caller's paixinID to the digits-only number.
		assertEquals(1, invite.getChildCount());
		assertEquals("Mom", text(invite, R.id.friend_list_item_name));
		invite.findViewById(R.id.friend_list_item_btn).performClick();
		ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
		assertEquals("13800009999", sms.getLastSentTextMessageParams().getDestinationAddress());
		assertEquals(GlobalVariables.SinaShareContent + me.paixinID, sms.getLastSentTextMessageParams().getText());

		// The title bar's right button shares. Success shows as a toast and as the newest log
		// entry under the share service's tag, which must contain the invite title followed by the
		// invite content.
		click(addFriend, R.id.right_layout);
		assertEquals("分享成功.", latestToast());
		List<ShadowLog.LogItem> shares = ShadowLog.getLogsForTag("UMSocialService");
		assertTrue(shares.get(shares.size() - 1).msg
				.contains(GlobalVariables.InviteFriendTitle + GlobalVariables.InviteFriendContent));
	}

	/**
	 * findViewById returns the first match under the list, so this reads the first row's text
	 * only.
	 */
	private static String text(LinearLayout list, int id) {
		return ((TextView) list.findViewById(id)).getText().toString();
	}
}
