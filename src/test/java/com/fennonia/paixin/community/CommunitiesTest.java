/*
 * Covers the community screens: the square on the Homepage community tab, the community list with
 * its hot, joined and reply tabs, a community's three detail tabs, members, search, joining and
 * leaving, applying to lead, reporting, and links to items that no longer exist. Setup goes
 * straight to the server through logIn, found, post and call, which create users, communities,
 * posts, joins and replies. Each test then opens only the screen it checks and reads it through
 * its screen text, its toasts and the intents it starts.
 */
package com.fennonia.paixin.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabWidget;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.android.http.RequestMap;
import com.fennonia.paixin.Activity.Homepage;
import com.fennonia.paixin.Activity.PxWebView;
import com.fennonia.paixin.Activity.Report;
import com.fennonia.paixin.Activity_Community.ApplyForLord;
import com.fennonia.paixin.Activity_Community.Community;
import com.fennonia.paixin.Activity_Community.CommunityBriefList;
import com.fennonia.paixin.Activity_Community.CommunityDetail;
import com.fennonia.paixin.Activity_Community.CommunityMembers;
import com.fennonia.paixin.Activity_Community.CommunityPostDetail;
import com.fennonia.paixin.Activity_Community.CommunityRecommend;
import com.fennonia.paixin.Activity_Community.CommunitySearch;
import com.fennonia.paixin.Activity_Me.PersonalPage;
import com.fennonia.paixin.Application.PXApplication;
import com.fennonia.paixin.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import paixin.server.Communities;
import paixin.server.People;
import paixin.server.User;

public class CommunitiesTest extends CommunityScreenTest {

	@Test
	public void theSquareShowsBannersAndPostsAndOpensWhatTheyLinkTo() throws Exception {
		logIn("13900000001", "用户01");
		String id = post("1", "清晨的湖面", "在湖边拍的");
		Homepage homepage = start(Homepage.class);
		click(homepage, R.id.homepage_tab_community);
		// The community tab runs its screen inside the Homepage, so the square is the local
		// activity manager's current activity and not a started one.
		final Activity square = homepage.getLocalActivityManager().getCurrentActivity();
		assertTrue(square instanceof CommunityRecommend);
		waitFor("the square", () -> screenText(square).contains("清晨的湖面"));
		assertTrue(screenText(square).contains("拍信社群指南"));

		// The right banner's intent is only checked for its screen; it is never started.
		click(square, R.id.banner_right);
		assertEquals(Community.class, screenOf(nextStarted()));
		click(square, R.id.banner_left);
		PxWebView page = startNext(PxWebView.class);
		WebView webView = (WebView) page.findViewById(R.id.webview);
		assertEquals("http://px.appsite.example/group_guide.html", shadowOf(webView).getLastLoadedUrl());
		WebViewClient client = shadowOf(webView).getWebViewClient();
		assertTrue(client.shouldOverrideUrlLoading(webView, "px://group?id=2"));
		Intent community = nextStarted();
		assertEquals(CommunityDetail.class, screenOf(community));
		assertEquals("2", community.getStringExtra("gid"));
		client.shouldOverrideUrlLoading(webView, "px://group_post?id=" + id);
		assertEquals(id, startNext(CommunityPostDetail.class).getIntent().getStringExtra("id"));
		// Tapping the post's title on the square opens the same post that the web link did.
		clickText(square, "清晨的湖面");
		assertEquals(id, startNext(CommunityPostDetail.class).getIntent().getStringExtra("id"));
	}

	@Test
	public void communitiesShowTheHotOnesMineAndMyReplies() throws Exception {
		logIn("13900000002", "用户02");
		String id = post("3", "周末去哪吃", "求推荐");
		logIn("13900000003", "用户03");
		// The third user joins community 2 and replies to the second user's post through the
		// server, so the list has a community with a member and a reply to show.
		call("http://host.example/api/group_join?gid=2", null);
		RequestMap reply = new RequestMap();
		reply.put("pid", id);
		reply.put("content", "巷口的面馆");
		call("http://server.example/api/group_post_reply", reply);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Community.class);
		// newComDis 1 stands for one unseen reply and should light the dot on the third tab;
		// newComTotal 3 has to come back unchanged in the result.
		intent.putExtra("newComDis", 1);
		intent.putExtra("newComTotal", 3);
		final Community community = start(Community.class, intent);
		waitFor("the communities", () -> screenText(community).contains("我加入的社群"));
		String shown = screenText(community);
		// 旅行日记 has a member, so it leads the hot ones, and it shows again among mine.
		assertTrue(shown.indexOf("旅行日记") < shown.indexOf("摄影爱好者"));
		// Splitting on the label gives one more piece than there are rows, so 3 pieces means 2
		// rows.
		assertEquals(2, shown.split("community_item_name: 旅行日记").length - 1);
		TabWidget tabs = (TabWidget) community.findViewById(android.R.id.tabs);
		View newReplies = tabs.getChildTabViewAt(2).findViewById(R.id.tab_icon);
		assertEquals(View.VISIBLE, newReplies.getVisibility());

		// Opening the replies tab hides the dot, and pressing back then returns newComDis 0, while
		// newComTotal stays 3.
		tabs.getChildTabViewAt(2).performClick();
		waitFor("my replies", () -> screenText(community).contains("巷口的面馆"));
		assertEquals(View.GONE, newReplies.getVisibility());
		community.onBackPressed();
		Intent result = shadowOf(community).getResultIntent();
		assertEquals(0, result.getIntExtra("newComDis", -1));
		assertEquals(3, result.getIntExtra("newComTotal", -1));
	}

	@Test
	public void aCommunityShowsItsHomeItsNewestAndItsEssencePosts() throws Exception {
		logIn("13900000004", "老王");
		String gid = found("星空");
		String first = post(gid, "第一帖", "早");
		String second = post(gid, "第二帖", "晚");
		// One post is pinned and the other marked as essence, so the tabs differ: home puts the
		// pinned first post ahead, newest puts the later post first, and essence holds only the
		// second post.
		call("http://server.example/api/group_top_post?id=" + first, null);
		call("http://server.example/api/group_good_post?id=" + second, null);
		final Community community = start(Community.class);
		waitFor("the communities", () -> screenText(community).contains("星空"));
		clickText(community, "星空");
		final CommunityDetail detail = startNext(CommunityDetail.class);
		// Waiting for the second post in all three tabs makes sure each tab has loaded before the
		// orders are compared.
		waitFor("the three tabs", () -> tab(detail, "0").contains("第二帖") && tab(detail, "1").contains("第二帖")
				&& tab(detail, "2").contains("第二帖"));
		String home = tab(detail, "0");
		// One member, the founder, and both posts counted.
		assertTrue(home, home.contains("name: 星空\nmember_num: 1人\npost_num: 话题2"));
		assertTrue(home, home.contains("社长: 老王"));
		assertTrue(home, home.indexOf("第一帖") < home.indexOf("第二帖"));
		String newest = tab(detail, "1");
		assertTrue(newest.indexOf("第二帖") < newest.indexOf("第一帖"));
		assertFalse(tab(detail, "2").contains("第一帖"));
	}

	@Test
	public void joiningAndLeavingAreCountedAndListed() throws Exception {
		logIn("13900000015", "老孙");
		// One user founds the community and a second user joins it through the 加入 entry of its
		// menu.
		final String gid = found("登山");
		logIn("13900000005", "小李");
		choose(gid, "加入");
		waitFor("the join", () -> "加入成功".equals(latestToast()));
		final Community community = start(Community.class);
		waitFor("my communities", () -> screenText(community).contains("我加入的社群\ncommunity_item_name: 登山"));
		// Reopening the community reads the count again after the join: 2, with the founder.
		final CommunityDetail again = open(gid);
		assertTrue(tab(again, "0").contains("member_num: 2人"));
		// The join button now reads 已加入; tapping it leaves the community, the button turns back to
		// 加入, and a freshly opened detail shows 1 member again.
		clickText(again, "已加入");
		waitFor("the exit", () -> "已退出社群".equals(latestToast()));
		assertTrue(tab(again, "0").contains("btn_join: 加入"));
		assertTrue(tab(open(gid), "0").contains("member_num: 1人"));
	}

	@Test
	public void membersShowTheLordFirstAndOpenTheirPages() throws Exception {
		User lord = logIn("13900000006", "老张");
		String gid = found("钓鱼");
		User member = logIn("13900000007", "小赵");
		call("http://host.example/api/group_join?gid=" + gid, null);
		CommunityDetail detail = open(gid);
		clickText(detail, "成员");
		final CommunityMembers members = startNext(CommunityMembers.class);
		waitFor("the members", () -> screenText(members).contains("name: 老张"));
		// The lord's badge shows on the first cell only; lord2 stays invisible for the plain
		// member in the second cell.
		assertEquals(View.VISIBLE, members.findViewById(R.id.lord1).getVisibility());
		assertEquals(View.INVISIBLE, members.findViewById(R.id.lord2).getVisibility());
		// layout2 is the second member's cell, and tapping it opens that member's PersonalPage
		// with their paixinID.
		click(members, R.id.layout2);
		Intent page = nextStarted();
		assertEquals(PersonalPage.class, screenOf(page));
		assertEquals(member.paixinID, page.getStringExtra("paixinID"));

		// After right_layout the members are shown again, and the lord's name opens the lord's
		// page too.
		click(members, R.id.right_layout);
		waitFor("the member list", () -> screenText(members).contains("小赵"));
		clickText(members, "老张");
		assertEquals(lord.paixinID, nextStarted().getStringExtra("paixinID"));
	}

	@Test
	public void turningTheMembersScreenKeepsOneGrid() throws Exception {
		logIn("13900000017", "老唐");
		CommunityDetail detail = open(found("摄影"));
		clickText(detail, "成员");
		// The screen is built from the intent the detail started, then recreated as a turn of the
		// device would recreate it.
		ActivityController<CommunityMembers> members = Robolectric.buildActivity(CommunityMembers.class, nextStarted())
				.setup();
		members.recreate();
		shadowOf(Looper.getMainLooper()).idle();
		// After idling, the container must hold one grid and not a second grid added on top of the
		// first.
		assertEquals(1, ((ViewGroup) members.get().findViewById(R.id.container)).getChildCount());
	}

	@Test
	public void searchFindsCommunitiesAndPostsOrAsksForANewCommunity() throws Exception {
		logIn("13900000008", "老周");
		String gid = found("围棋");
		String id = post(gid, "围棋入门", "先学定式");
		final Community community = start(Community.class);
		waitFor("the communities", () -> screenText(community).contains("围棋"));
		clickText(community, "搜索社群");
		final CommunitySearch search = startNext(CommunitySearch.class);
		// An empty search only toasts and searches nothing.
		click(search, R.id.search_btn);
		assertEquals("请输入搜索内容", latestToast());
		type(search, R.id.edittext, "围棋");
		click(search, R.id.search_btn);
		// One post and one community match the name.
		waitFor("the results", () -> screenText(search).contains("搜索到1个相关的帖子"));
		assertTrue(screenText(search).contains("搜索到1个社群\ncommunity_item_name: 围棋"));
		clickText(search, "围棋");
		assertEquals(CommunityDetail.class, screenOf(nextStarted()));
		clickText(search, "围棋入门");
		assertEquals(id, nextStarted().getStringExtra("id"));

		// A name that matches no community offers to create it; accepting sends a request.
		type(search, R.id.edittext, "天文");
		click(search, R.id.search_btn);
		waitFor("the offer", () -> screenText(search).contains("创建 “天文“ 社群"));
		click(search, R.id.create_new_community);
		waitFor("the request", () -> String.valueOf(latestToast()).contains("申请已成功提交"));
		// The request lands as the server's last group, with that name and status "0".
		Communities.Group asked = server.communities.groups().get(server.communities.groups().size() - 1);
		assertEquals("天文", asked.name);
		assertEquals("0", asked.status);
	}

	@Test
	public void myCommunitiesOpenTheirPages() throws Exception {
		logIn("13900000009", "老吴");
		String gid = found("书法");
		User me = logIn("13900000010", "小郑");
		// The second user joins community 2 and the one just founded, then logs in again, so that
		// the profile the app loads lists both under _mygroups.
		call("http://host.example/api/group_join?gid=2", null);
		call("http://host.example/api/group_join?gid=" + gid, null);
		logIn(me);
		// As PersonalPage hands on the communities of the profile (user_v2's mygroups).
		PXApplication.getInstance().communityList = PXApplication.getInstance().userData._mygroups;
		CommunityBriefList list = start(CommunityBriefList.class);
		// Both are listed in join order: community 2 first, then the one just founded.
		assertTrue(screenText(list).contains("name: 旅行日记\nname: 书法"));
		clickText(list, "书法");
		final CommunityDetail detail = startNext(CommunityDetail.class);
		waitFor("the community", () -> tab(detail, "0").contains("社长: 老吴"));
	}

	@Test
	public void applyingToLeadNeedsAReason() throws Exception {
		logIn("13900000011", "老冯");
		String gid = found("象棋");
		User me = logIn("13900000012", "小陈");
		choose(gid, "申请社长");
		ApplyForLord apply = startNext(ApplyForLord.class);
		// Confirming with no reason only toasts and stays on the screen.
		click(apply, R.id.right_layout);
		assertEquals("请输入申请原因，及自我介绍", latestToast());
		type(apply, R.id.edittext, "每天都在线");
		click(apply, R.id.right_layout);
		waitFor("the application", () -> "申请已提交，请等候审核".equals(latestToast()));
		assertTrue(apply.isFinishing());
		// Reads the application from the server's group list with gid taken as 1-based, so gid "3"
		// is element 2, keyed by the applying user.
		assertEquals("每天都在线", server.communities.groups().get(Integer.parseInt(gid) - 1).lordApplications.get(me));
	}

	@Test
	public void aCommunityIsReported() throws Exception {
		logIn("13900000013", "老褚");
		String gid = found("桥牌");
		User me = logIn("13900000014", "小卫");
		choose(gid, "举报");
		Report report = startNext(Report.class);
		click(report, R.id.right_layout);
		waitFor("the report", () -> "举报成功，我们会尽快处理".equals(latestToast()));
		People.Report sent = server.people.reports().get(server.people.reports().size() - 1);
		assertEquals(me, sent.reporter);
		// A community report carries type "4" and the gid as its object; the post report in
		// CommunityPostsTest carries "3" and the post id.
		assertEquals("4", sent.type);
		assertEquals(gid, sent.object);
	}

	@Test
	public void linksToACommunityOrPostThatIsGoneClose() throws Exception {
		logIn("13900000016", "小蒋");
		Intent link = new Intent(RuntimeEnvironment.getApplication(), CommunityDetail.class);
		// With needLoad the screen is given only a gid or an id, and 99 names nothing on the
		// server, so each screen must toast and finish.
		link.putExtra("needLoad", "true");
		link.putExtra("gid", "99");
		final CommunityDetail community = start(CommunityDetail.class, link);
		waitFor("the community's answer", () -> community.isFinishing());
		assertEquals("社群不存在", latestToast());
		link = new Intent(RuntimeEnvironment.getApplication(), CommunityPostDetail.class);
		link.putExtra("needLoad", "true");
		link.putExtra("id", "99");
		final CommunityPostDetail post = start(CommunityPostDetail.class, link);
		waitFor("the post's answer", () -> post.isFinishing());
		assertEquals("帖子加载失败，请重试!", latestToast());
	}

	/** Opens the community and chooses this in its menu. */
	private void choose(String gid, String choice) throws Exception {
		// Opens a fresh detail screen, opens its header menu through the right image, then taps
		// the entry by its text.
		CommunityDetail detail = open(gid);
		click(detail, R.id.global_header_bar_image_right);
		clickText(detail, choice);
	}

}
