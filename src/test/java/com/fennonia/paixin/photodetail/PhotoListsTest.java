/*
 * Each test sets up photos through the server, opens a list screen the way the app reaches it, and
 * waits for the photo fragment's adapter to hold the expected items. A user's page leads to
 * Dynamics and the Me tab leads to MyLikes. A search either starts the found-photos screen or
 * stays put and shows a no-result toast. photoList finds the fragment by the list's kind constant.
 */
package com.fennonia.paixin.photodetail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.fennonia.paixin.Activity.Homepage;
import com.fennonia.paixin.Activity_Me.PersonalPage;
import com.fennonia.paixin.Activity_Photos.Dynamics;
import com.fennonia.paixin.Activity_Photos.MyLikes;
import com.fennonia.paixin.Activity_Photos.ShowSearchedPhotos;
import com.fennonia.paixin.Activity_Photos.ToSearchPhoto;
import com.fennonia.paixin.R;
import com.fennonia.paixin.Util.GlobalVariables;
import com.fennonia.paixin.fragment.FragmentPhoto;
import com.fennonia.paixin.model_data.PhotoDataUniversal;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import paixin.server.User;

/**
 * The photo lists of this area: a user's photos (Dynamics, from their page), my liked photos
 * (MyLikes, from Me) and the photos a search found (ToSearchPhoto, then ShowSearchedPhotos).
 */
public class PhotoListsTest extends PhotoDetailScreenTest {

	@Test
	public void aUsersPageOpensTheirPhotos() throws Exception {
		User poster = user("13800000601", "摄影师");
		User other = user("13800000602", "路人");
		// Photos by two users are interleaved, so the list must keep only the poster's and put the
		// newest first.
		photoOf(poster, "第一张");
		photoOf(other, "别人的");
		photoOf(poster, "第二张");
		logIn(other);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PersonalPage.class);
		intent.putExtra("action", "username");
		intent.putExtra("username", poster.username);
		PersonalPage page = start(PersonalPage.class, intent);
		View photos = page.findViewById(R.id.personal_page_photo_indicator);
		// The photos row becomes visible only once the page has loaded the user.
		waitFor("the photos' row", () -> photos.getVisibility() == View.VISIBLE);
		// The count is two: the other user's photo is left out.
		assertTrue(screenText(page), screenText(page).contains("2个动态"));

		photos.performClick();
		Dynamics dynamics = startNext(Dynamics.class);
		FragmentPhoto list = photoList(dynamics, GlobalVariables.DYNAMIC);
		waitFor("the photos", () -> adapter(list).getItemDatas().size() == 2);
		// Newest first, so the second photo leads.
		assertEquals("第二张", ((PhotoDataUniversal) adapter(list).getItemDatas().get(0)).content);
		assertEquals("第一张", ((PhotoDataUniversal) adapter(list).getItemDatas().get(1)).content);
	}

	@Test
	public void meOpensThePhotosILiked() throws Exception {
		User poster = user("13800000631", "摄影师");
		User fan = user("13800000632", "粉丝");
		String liked = photoOf(poster, "喜欢的");
		photoOf(poster, "没喜欢的");
		like(fan, liked);
		Homepage homepage = homepage(fan.phone, "secret");
		click(homepage, R.id.homepage_tab_me);
		// The Me tab's activity runs inside Homepage, so its views are reached through the local
		// activity manager.
		click(homepage.getLocalActivityManager().getCurrentActivity(), R.id.my_likes_layout);
		MyLikes likes = startNext(MyLikes.class);
		FragmentPhoto list = photoList(likes, GlobalVariables.MYLIKES);
		waitFor("the liked photos", () -> adapter(list).getItemDatas().size() == 1);
		// Only the liked photo is listed, not the poster's other photo.
		assertEquals("喜欢的", ((PhotoDataUniversal) adapter(list).getItemDatas().get(0)).content);
	}

	@Test
	public void aSearchShowsThePhotosWhoseTextHoldsTheWords() throws Exception {
		User poster = user("13800000611", "摄影师");
		photoOf(poster, "海边的日落");
		photoOf(poster, "山里的日出");
		logIn(poster);
		ToSearchPhoto search = start(ToSearchPhoto.class);
		type(search, R.id.to_search_photo_content, "日落");
		clickText(search, "搜索");
		// waitForStarted gives the intent the search screen started; the test starts that screen
		// itself, and the search screen has finished.
		ShowSearchedPhotos found = start(ShowSearchedPhotos.class, waitForStarted("the found photos"));
		assertTrue(search.isFinishing());
		// The found screen shows the searched words.
		assertTrue(screenText(found), screenText(found).contains("日落"));
		FragmentPhoto list = photoList(found, GlobalVariables.SHOWSEARCHEDPHOTOS);
		// Only the photo whose text holds the words is listed.
		waitFor("the photos", () -> adapter(list).getItemDatas().size() == 1);
		assertEquals("海边的日落", ((PhotoDataUniversal) adapter(list).getItemDatas().get(0)).content);
	}

	@Test
	public void aSearchWithoutHitsSaysSoAndStays() throws Exception {
		User poster = user("13800000621", "摄影师");
		photoOf(poster, "湖面的晨雾");
		logIn(poster);
		ToSearchPhoto search = start(ToSearchPhoto.class);
		type(search, R.id.to_search_photo_content, "雪山");
		clickText(search, "搜索");
		waitFor("the answer", () -> "没有找到相关的照片".equals(latestToast()));
		// Without hits no screen is started.
		assertNull(nextStarted());
	}
}
