/*
 * Exercises MyInfo's editors through MeTest's open and returnTo. Each test seeds a user on the
 * server, logs in, reaches MyInfo from the Me tab and edits one detail in the screen that MyInfo
 * starts. It then saves, hands the editor's result back, and checks both what MyInfo shows and
 * what the server's user record now holds. Saving clicks the header's right button and waits for
 * the editor to close. The avatar tests install DeviceMediaStore first, then feed a camera file or
 * gallery pictures through CropSquare or MultiPickGallery.
 */
package com.fennonia.paixin.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.net.Uri;
import android.provider.MediaStore;

import com.fennonia.paixin.Activity.MultiPickGallery;
import com.fennonia.paixin.Activity_Camera.CropSquare;
import com.fennonia.paixin.Activity_Me.Me;
import com.fennonia.paixin.Activity_Me.ModifyBirthday;
import com.fennonia.paixin.Activity_Me.ModifyInfo;
import com.fennonia.paixin.Activity_Me.ModifyMovieAndBook;
import com.fennonia.paixin.Activity_Me.MyInfo;
import com.fennonia.paixin.Activity_Me.SetEducation;
import com.fennonia.paixin.Activity_Me.SetProfession;
import com.fennonia.paixin.DeviceMediaStore;
import com.fennonia.paixin.R;
import com.fennonia.paixin.ViewElems.ProgressWheel;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import kankan.wheel.widget.WheelView;

import paixin.server.User;

public class MyInfoTest extends MeTest {

	/**
	 * The server's record of the user that myInfo created; tests read it to see what the app
	 * saved.
	 */
	private User alice;

	/**
	 * Each avatar path gets a generated PNG in server.images so that the app can load it; open
	 * asserts that MyInfo is the screen the click started.
	 */
	private MyInfo myInfo(String phone, String... avatars) throws Exception {
		alice = registered(phone, "secret1");
		alice.name = "Alice";
		alice.birthday = "1990-05-01";
		for (String avatar : avatars) {
			server.images.put(avatar, picture());
			alice.avatars.add(avatar);
		}
		Me me = meTab(logIn(phone, "secret1"));
		click(me, R.id.my_info_layout);
		return open(MyInfo.class);
	}

	private void waitForCompleteness(MyInfo myInfo, final int percent) throws Exception {
		final ProgressWheel wheel = (ProgressWheel) myInfo.findViewById(R.id.pw_profile);
		waitFor("the completeness " + percent + "%", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The wheel's progress is in degrees, computed in int arithmetic: 28% waits for
				// 28*360/100 = 100, and 35% for 126.
				return wheel.getProgress() == percent * 360 / 100;
			}
		});
	}

	private void save(Activity editor) throws Exception {
		click(editor, R.id.right_layout);
		// Polls until the editor is finishing; the later assertions on alice rely on the save
		// having reached the server by then.
		waitFor("the server's answer", finished(editor));
	}

	private static Callable<Boolean> finished(final Activity screen) {
		return new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return screen.isFinishing();
			}
		};
	}

	@Test
	public void anEditedDetailShowsInMyInfo() throws Exception {
		MyInfo myInfo = myInfo("13800000021");
		// Of 8 fields and 6 avatars: name, birthday, the job line (profession "无") and the empty
		// avatar the login keeps for a user without one, 4 of 14.
		waitForCompleteness(myInfo, 28);
		assertEquals("Alice", text(myInfo, R.id.my_info_name));
		click(myInfo, R.id.my_info_about_layout);
		ModifyInfo modify = open(ModifyInfo.class);
		type(modify, R.id.modify_info_edittext, "I take photos of cats");
		save(modify);
		returnTo(myInfo, modify);
		assertEquals("I take photos of cats", text(myInfo, R.id.my_info_about));
		assertEquals("I take photos of cats", alice.about);
		// The about text adds one of the 14 items: 5 of 14 is 35% once truncated.
		waitForCompleteness(myInfo, 35);
	}

	@Test
	public void theBirthdayIsPickedOnWheels() throws Exception {
		MyInfo myInfo = myInfo("13800000022");
		click(myInfo, R.id.my_info_birthday_layout);
		ModifyBirthday modify = open(ModifyBirthday.class);
		assertEquals("金牛座", text(modify, R.id.modify_birthday_constellation));
		((WheelView) modify.findViewById(R.id.year)).setCurrentItem(1995 - 1950);
		((WheelView) modify.findViewById(R.id.month)).setCurrentItem(8 - 1);
		((WheelView) modify.findViewById(R.id.day)).setCurrentItem(23 - 1);
		assertEquals("处女座", text(modify, R.id.modify_birthday_constellation));
		save(modify);
		returnTo(myInfo, modify);
		// MyInfo shows the date in Chinese year-month-day form, while the server keeps it as
		// yyyy-MM-dd.
		assertEquals("1995年08月23日", text(myInfo, R.id.my_info_birthday));
		assertEquals("1995-08-23", alice.birthday);
	}

	@Test
	public void professionAndEducationAreChosenFromListsAndKept() throws Exception {
		MyInfo myInfo = myInfo("13800000023");
		click(myInfo, R.id.my_info_job_layout);
		SetProfession profession = open(SetProfession.class);
		clickText(profession, "文化/广告/传媒/创意");
		click(profession, R.id.right_layout);
		// Saving with an industry but no position is refused with a toast, and the screen stays
		// open.
		assertEquals("请填写职业", latestToast());
		type(profession, R.id.set_profession_position, "Photographer");
		save(profession);
		returnTo(myInfo, profession);
		// MyInfo shows the position above the industry; the server keeps the industry as an id and
		// the position as text.
		assertEquals("Photographer\n文化/广告/传媒/创意", text(myInfo, R.id.my_info_job));
		assertEquals(5, alice.professionId);
		assertEquals("Photographer", alice.position);

		click(myInfo, R.id.my_info_degree_layout);
		SetEducation education = open(SetEducation.class);
		clickText(education, "本科");
		save(education);
		returnTo(myInfo, education);
		assertEquals("本科", text(myInfo, R.id.my_info_degree));
		assertEquals(7, alice.edugrade);

		// Opened again, the lists start at the saved choice: saving without a tap keeps it.
		click(myInfo, R.id.my_info_job_layout);
		profession = open(SetProfession.class);
		type(profession, R.id.set_profession_position, "Editor");
		save(profession);
		assertEquals(5, alice.professionId);
		click(myInfo, R.id.my_info_degree_layout);
		save(open(SetEducation.class));
		assertEquals(7, alice.edugrade);
	}

	@Test
	public void favouriteMoviesAreListedAndSaved() throws Exception {
		MyInfo myInfo = myInfo("13800000024");
		click(myInfo, R.id.my_info_movie_layout);
		ModifyMovieAndBook movies = open(ModifyMovieAndBook.class);
		// Saving an empty field only shows a toast; each later right-button click adds the typed
		// title to the list.
		click(movies, R.id.right_layout);
		assertEquals("请输入内容", latestToast());
		type(movies, R.id.edittext, "Up");
		click(movies, R.id.right_layout);
		type(movies, R.id.edittext, "Ran");
		click(movies, R.id.right_layout);
		// Leaving with the left button asks whether to save; the positive button sends the list
		// and closes the screen.
		click(movies, R.id.left_layout);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor("the server's answer", finished(movies));
		returnTo(myInfo, movies);
		// The server stores the titles in order, joined by ^, and MyInfo lists each title on its
		// own line.
		assertEquals("Up^Ran", alice.movie);
		assertTrue(screenText(myInfo).contains("movie: Up\nmovie: Ran\n"));
	}

	@Test
	public void anAvatarIsTakenCroppedAndUploadedAnotherDeleted() throws Exception {
		DeviceMediaStore.install();
		MyInfo myInfo = myInfo("13800000025", "upload/first.png", "upload/second.png");
		click(myInfo, R.id.avatar1);
		// Deletes the second avatar, leaving its slot free for the photo.
		clickText(myInfo, "删除该张头像");
		click(myInfo, R.id.avatar1);
		clickText(myInfo, "拍照");
		// The camera is started for a result with an output Uri; the test writes the PNG to that
		// path itself and reports RESULT_OK with no data, so the picture reaches the app only
		// through that file.
		IntentForResult camera = shadowOf(myInfo).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		FileOutputStream photo = new FileOutputStream(output.getPath());
		photo.write(picture());
		photo.close();
		shadowOf(myInfo).receiveResult(camera.intent, Activity.RESULT_OK, null);

		CropSquare crop = open(CropSquare.class);
		save(crop);
		returnTo(myInfo, crop);
		// MyInfo's own right button sends the avatars; the new picture takes slot 1 under a new
		// path, not the deleted one's.
		save(myInfo);
		assertEquals(2, alice.avatars.size());
		assertEquals("upload/first.png", alice.avatars.get(0));
		assertNotEquals("upload/second.png", alice.avatars.get(1));
		assertNotNull(server.images.get(alice.avatars.get(1)));
	}

	@Test
	public void picturesPickedInTheGalleryReplaceTheMissingAvatar() throws Exception {
		DeviceMediaStore mediaStore = DeviceMediaStore.install();
		// Two 40 by 30 pictures in different colours, so the gallery has two items to pick.
		mediaStore.addPicture("one.jpg", 40, 30, 0xffff0000);
		mediaStore.addPicture("two.jpg", 40, 30, 0xff0000ff);
		MyInfo myInfo = myInfo("13800000026");
		click(myInfo, R.id.avatar0);
		clickText(myInfo, "相册");
		MultiPickGallery gallery = open(MultiPickGallery.class);
		pickAll(gallery, 2);
		returnTo(myInfo, gallery);
		save(myInfo);
		assertEquals(2, alice.avatars.size());
		// The second avatar's picture must have been uploaded to server.images.
		assertNotNull(server.images.get(alice.avatars.get(1)));
	}
}
