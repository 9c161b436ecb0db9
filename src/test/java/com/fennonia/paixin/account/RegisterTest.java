package com.fennonia.paixin.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.widget.Button;

import com.fennonia.paixin.Activity.Homepage;
import com.fennonia.paixin.Activity.LoginOrRegister;
import com.fennonia.paixin.Activity.Welcome;
import com.fennonia.paixin.Activity_Register.RegisterPhone;
import com.fennonia.paixin.Activity_Register.SetBirthday;
import com.fennonia.paixin.Activity_Register.SetRegister;
import com.fennonia.paixin.Activity_Register.UploadAvatar;
import com.fennonia.paixin.Activity_Register.Validation;
import com.fennonia.paixin.DeviceMediaStore;
import com.fennonia.paixin.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import kankan.wheel.widget.WheelView;
import paixin.server.User;

/**
 * Registering: phone, SMS code, name and password, birthday and gender, avatar, then the new
 * user is logged in from Welcome.
 */
public class RegisterTest extends AccountTest {

	@Test
	public void registerWithAvatarThenLogIn() throws Exception {
		LoginOrRegister gate = start(LoginOrRegister.class);
		click(gate, R.id.login_or_register_register);
		RegisterPhone registerPhone = startNext(RegisterPhone.class);
		// The expected 1990-05-01 shows the wheels start at year 1990 and day 1; month item 4 is
		// May, as items count from 0.
		SetBirthday setBirthday = toBirthday(registerPhone, "13800000041", "小林", "secret41");
		((WheelView) setBirthday.findViewById(R.id.month)).setCurrentItem(4);
		// The girl button is what gives gender 0 on the server.
		click(setBirthday, R.id.set_birthday_btn_girl);
		assertTrue(setBirthday.findViewById(R.id.btn).isClickable());
		click(setBirthday, R.id.btn);

		// The gallery must already hold the picture when the avatar screen is asked to choose from
		// it.
		Uri picture = DeviceMediaStore.install().addPicture("gallery.jpg", 300, 200, Color.BLUE);
		UploadAvatar uploadAvatar = arrived(UploadAvatar.class);
		click(uploadAvatar, R.id.upload_avatar_imageview);
		clickText(uploadAvatar, "从相册中选取");
		// fromGallery hands the picture's uri back to UploadAvatar; only after that is the confirm
		// button clickable.
		fromGallery(uploadAvatar, picture);
		assertTrue(uploadAvatar.findViewById(R.id.btn).isClickable());
		click(uploadAvatar, R.id.btn);

		Welcome welcome = arrived(Welcome.class);
		assertTrue(registerPhone.isFinishing());
		// Both ends of the registration flow finish once Welcome opens.
		assertTrue(uploadAvatar.isFinishing());
		User user = server.accounts.byPhone("13800000041");
		assertEquals("小林", user.name);
		assertEquals("1990-05-01", user.birthday);
		assertEquals("0", user.gender);
		// Exactly one avatar, the chosen picture, is stored with the new account.
		assertEquals(1, user.avatars.size());
		arrived(Homepage.class);
		assertTrue(welcome.isFinishing());
		// The register request must not have reached the server over plain HTTP.
		assertFalse(server.plainHttpEndpoints.contains("regist"));
	}

	@Test
	public void aDayPastTheEndOfTheMonthIsRegisteredAsItsLastDay() throws Exception {
		// Month item 1 is February and day item 30 is day 31, which February 1990 lacks; as 1990
		// is not a leap year, the last day is 28.
		SetBirthday setBirthday = toBirthday(start(RegisterPhone.class), "13800000046", "小陈", "secret46");
		((WheelView) setBirthday.findViewById(R.id.month)).setCurrentItem(1);
		((WheelView) setBirthday.findViewById(R.id.day)).setCurrentItem(30);
		click(setBirthday, R.id.set_birthday_btn_boy);
		click(setBirthday, R.id.btn);
		arrived(UploadAvatar.class);
		assertEquals("1990-02-28", server.accounts.byPhone("13800000046").birthday);
	}

	/**
	 * From the phone screen, through the SMS code, name and password, to the birthday screen.
	 */
	private SetBirthday toBirthday(RegisterPhone registerPhone, String phone, String name, String password)
			throws Exception {
		// Each screen is filled, then its btn is clicked.
		type(registerPhone, R.id.register_phone_edittext_phone_num, phone);
		assertTrue(registerPhone.findViewById(R.id.btn).isClickable());
		click(registerPhone, R.id.btn);

		Validation validation = arrived(Validation.class);
		type(validation, R.id.validation_edittext_code, server.accounts.lastSmsCode(phone));
		click(validation, R.id.btn);
		SetRegister setRegister = startNext(SetRegister.class);
		type(setRegister, R.id.set_register_edittext_name, name);
		type(setRegister, R.id.set_register_edittext_password, password);
		click(setRegister, R.id.btn);
		return arrived(SetBirthday.class);
	}

	@Test
	public void codeCanBeSentAgainAfterSixtySeconds() throws Exception {
		// Validation is started directly, with only the phone extra.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Validation.class).putExtra("phone",
				"13800000042");
		Validation validation = start(Validation.class, intent);
		Button resend = (Button) validation.findViewById(R.id.validation_btn_resend);
		int seconds = 0;
		// The main looper is advanced one second at a time until resend becomes clickable, with 90
		// as a cap so the loop ends if it never does.
		while (!resend.isClickable() && seconds < 90) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			seconds++;
		}
		// The button must not free up before 60 seconds; if it frees after the 60th one-second
		// step, seconds is 60 and the check passes, while the cap of 90 makes a timer that never
		// ends fail.
		assertTrue(seconds >= 60 && seconds < 90);
		assertEquals("重新获得验证码", resend.getText().toString());

		click(validation, R.id.validation_btn_resend);
		waitForToast("验证码已发送");
		// After a resend the button is locked again for a new countdown.
		assertFalse(resend.isClickable());
		assertNotNull(server.accounts.lastSmsCode("13800000042"));
	}

	@Test
	public void wrongCodeIsRefusedAndLeadsBackToTheCode() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SetRegister.class)
				.putExtra("phone", "13800000043").putExtra("code", "12345");
		SetRegister setRegister = start(SetRegister.class, intent);
		type(setRegister, R.id.set_register_edittext_name, "小周");
		type(setRegister, R.id.set_register_edittext_password, "secret43");
		click(setRegister, R.id.btn);
		// SetRegister finishes on the refusal; the toast is read only after that.
		waitFor("the refusal", () -> setRegister.isFinishing());
		assertEquals("验证码错误", latestToast());
		// The refused registration created no account.
		assertNull(server.accounts.byPhone("13800000043"));
	}

	@Test
	public void registeredPhoneGetsNoCode() throws Exception {
		// A phone already on the server gets a toast, no next screen and no code.
		registered("13800000044", "secret44");
		RegisterPhone registerPhone = start(RegisterPhone.class);
		type(registerPhone, R.id.register_phone_edittext_phone_num, "13800000044");
		click(registerPhone, R.id.btn);
		waitForToast("该手机号已注册");
		assertNull(nextStarted());
		assertNull(server.accounts.lastSmsCode("13800000044"));
	}

	@Test
	public void avatarCanBeSkipped() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), UploadAvatar.class);
		UploadAvatar uploadAvatar = start(UploadAvatar.class, intent.putExtra("phone", "13800000045"));
		// Without a picture the confirm button stays unclickable; clicking right_layout skips the
		// avatar and starts Welcome.
		assertFalse(uploadAvatar.findViewById(R.id.btn).isClickable());
		click(uploadAvatar, R.id.right_layout);
		assertEquals(Welcome.class, screenOf(nextStarted()));
		assertTrue(uploadAvatar.isFinishing());
	}
}
