/*
 * Drives reporting another user through the app and checks what the server stored. One test opens
 * the user's personal page by username, reports from the right-hand menu and picks a reason row.
 * The other starts Report directly, sends without picking a row, then reports a username the
 * server does not know. Each path compares the stored People.Report (reporter, object, type,
 * content) with what was chosen on screen.
 */
package com.fennonia.paixin.people;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.fennonia.paixin.Activity.Report;
import com.fennonia.paixin.Activity_Me.PersonalPage;
import com.fennonia.paixin.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import paixin.server.People;
import paixin.server.User;

public class ReportUserTest extends PeopleTest {

	@Test
	public void aUserIsReportedFromTheirPageWithTheChosenReason() throws Exception {
		User me = logIn("13900000061", "Viewer");
		User other = other("13900000062", "Lin", "0");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PersonalPage.class);
		intent.putExtra("action", "username");
		intent.putExtra("username", other.username);
		final PersonalPage page = start(PersonalPage.class, intent);
		// The menu is used only once the profile has loaded, shown by the name view holding the
		// other user's name.
		waitFor("the profile", () -> "Lin".contentEquals(((TextView) page.findViewById(R.id.personal_page_name)).getText()));
		click(page, R.id.right_layout);
		clickText(page, "举报");
		final Report report = startNext(Report.class);
		ListView reasons = (ListView) report.findViewById(R.id.list);
		// The row view is built from the adapter and its radio layout clicked directly; row 2 is
		// the third reason, and its text is what the server must store as content.
		reasons.getAdapter().getView(2, null, reasons).findViewById(R.id.radio_list_item_layout).performClick();
		click(report, R.id.right_layout);
		waitFor("the report sent", () -> report.isFinishing());
		assertEquals("举报成功，我们会尽快处理", latestToast());
		// Reading the first stored report assumes this server held no report before this test.
		People.Report sent = server.people.reports().get(0);
		assertEquals(me, sent.reporter);
		assertEquals(other.username, sent.object);
		// Type "1" is a user report, the same type reportOf puts in its intent.
		assertEquals("1", sent.type);
		assertEquals("广告骚扰", sent.content);
	}

	@Test
	public void noRowChosenSendsTheCheckedFirstReasonAndARefusalKeepsTheScreen() throws Exception {
		logIn("13900000063", "Viewer");
		User other = other("13900000064", "Wang", "1");
		final Report report = start(Report.class, reportOf(other.username));
		click(report, R.id.right_layout);
		waitFor("the report sent", () -> report.isFinishing());
		// With no row clicked, the reason checked by default is sent; the last stored report is
		// read because earlier ones may exist.
		assertEquals("色情", server.people.reports().get(server.people.reports().size() - 1).content);

		final Report unknown = start(Report.class, reportOf("no-such-user"));
		// Counted just before sending, so the assertion below shows the refused report added
		// nothing.
		int reports = server.people.reports().size();
		click(unknown, R.id.right_layout);
		waitFor("the refusal", () -> "举报对象不存在".equals(latestToast()));
		assertFalse(unknown.isFinishing());
		assertEquals(reports, server.people.reports().size());
	}

	/**
	 * The intent Report reads when started directly: the reported id and type "1".
	 */
	private static Intent reportOf(String username) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Report.class);
		intent.putExtra("id", username);
		intent.putExtra("type", "1");
		return intent;
	}
}
