/*
 * Part of the stand-in for the app's server (test code, not the app): a registered user, kept in
 * memory. Accounts turns it into the profile shape the app reads (UserDataModel's fields).
 */
package paixin.server;

import java.util.ArrayList;
import java.util.List;

public final class User {
	/** The internal id: login's "username", user_v2?id=, and "uid"/"idx" in lists. */
	public final String username;
	/** The id shown to people (拍信号); login accepts it as well as the phone. */
	public final String paixinID;
	public final String phone;
	public String password;
	/** The chat password handed out at login. */
	public final String imkey;
	public final long createTime;
	public long lastLogin;

	public String name = "";
	public String about = "";
	/** yyyy-MM-dd, or "" until set. */
	public String birthday = "";
	/** "1" male, "0" female, "" until set. */
	public String gender = "";
	public String school = "";
	public String location = "";
	public String skill = "";
	public String position = "";
	public String email = "";
	/** '^'-joined lists, as the app posts them. */
	public String movie = "";
	public String book = "";
	/** 1-based index of the app's education list; 0 until set. */
	public int edugrade;
	/** Index of the app's profession list (0 = none). */
	public int professionId;
	/** Relative image paths: slot 0 is the avatar, slots 1 to 5 the avatar queue. */
	public final List<String> avatars = new ArrayList<String>();

	User(String username, String paixinID, String phone, String password, String imkey, long createTime) {
		this.username = username;
		this.paixinID = paixinID;
		this.phone = phone;
		this.password = password;
		this.imkey = imkey;
		this.createTime = createTime;
		this.lastLogin = createTime;
	}
}
