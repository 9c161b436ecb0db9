/*
 * Part of the stand-in for the app's server (test code, not the app): accounts. Registration with
 * an SMS code (kept here, see lastSmsCode), login by phone or paixinID, logout, relog, password
 * reset and change, profile fields, avatars, and user_v2, the profile the app maps onto
 * UserDataModel. Other areas add their keys to that profile with addProfilePart.
 */
package paixin.server;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class Accounts {

	/** Adds an area's keys to a user's profile (e.g. "mygroups", "newphoto", "attentioned"). */
	public interface ProfilePart {
		void addTo(Map<String, Object> profile, User user, User viewer);
	}

	/** The key the app's AESCrypt uses for user_v2?idx= (AES/ECB/PKCS5Padding, Base64). */
	public static final String IDX_KEY = "PaixinStandInKey";
	/** The app's list in SetEducation; edugrade is 1-based. */
	static final String[] EDUCATIONS = { "小学", "初中", "职中", "高中", "中专", "大专", "本科", "硕士研究生", "博士研究生" };
	/** The app's list in SetProfession; profession_id is 0-based. */
	static final String[] PROFESSIONS = { "无", "计算机/互联网/IT", "生产/加工/制造", "商业/服务业/个体经营",
			"金融/银行/投资/保险", "文化/广告/传媒/创意", "娱乐/影视/艺术/写作", "医疗/护理/制药", "律师/法务", "教育/培训",
			"军人/警察", "学术/科研", "公务员/事业单位", "学生" };
	/** The day each sign starts in months 1 to 12 (水瓶座 on 20 January ... 摩羯座 on 22 December). */
	private static final int[] CONSTELLATION_STARTS = { 20, 19, 21, 20, 21, 22, 23, 23, 23, 24, 23, 22 };
	private static final int AVATAR_SLOTS = 6;
	private static final String AVATAR_HOST = "http://img.photoshare.example/";
	private static final Charset UTF8 = Charset.forName("UTF-8");

	private final PaixinServer server;
	private final List<User> users = new ArrayList<User>();
	private final Map<String, String> registrationCodes = new HashMap<String, String>();
	private final Map<String, String> resetCodes = new HashMap<String, String>();
	private final Map<String, String> lastCodes = new HashMap<String, String>();
	private final List<ProfilePart> profileParts = new ArrayList<ProfilePart>();

	Accounts(final PaixinServer server) {
		this.server = server;
		server.handle("regcode", request -> {
			String phone = request.required("phone", "请输入手机号");
			if (byPhone(phone) != null) {
				return Reply.fail("该手机号已注册");
			}
			registrationCodes.put(phone, sendCode(phone));
			return Reply.ok("", "验证码已发送");
		});
		server.handle("regcode/fpwd", request -> {
			String phone = request.required("phone", "请输入手机号");
			if (byPhone(phone) == null) {
				return Reply.fail("该手机号未注册");
			}
			resetCodes.put(phone, sendCode(phone));
			return Reply.ok("", "验证码已发送");
		});
		server.handle("regist", request -> {
			String phone = request.required("phone", "请输入手机号");
			String password = request.param("password", "");
			if (byPhone(phone) != null) {
				return Reply.fail("该手机号已注册");
			}
			if (!checkCode(registrationCodes, phone, request.param("code"))) {
				return Reply.fail("验证码错误");
			}
			if (password.length() < 6) {
				return Reply.fail("密码至少6位");
			}
			User user = register(phone, password);
			request.session.user = user;
			return Reply.ok(loginData(user), "注册成功");
		});
		server.handle("fpwd", request -> {
			String phone = request.required("phone", "请输入手机号");
			String password = request.param("password", "");
			User user = byPhone(phone);
			if (user == null) {
				return Reply.fail("该手机号未注册");
			}
			if (!checkCode(resetCodes, phone, request.param("code"))) {
				return Reply.fail("验证码错误");
			}
			if (password.length() < 6) {
				return Reply.fail("密码至少6位");
			}
			user.password = password;
			return Reply.ok("", "密码重置成功");
		});
		server.handle("login", request -> {
			if (request.user() != null) {
				return Reply.fail("ALREADY_LOGIN");
			}
			String name = request.param("user", "");
			User user = byPhone(name);
			if (user == null) {
				user = byPaixinID(name);
			}
			if (user == null) {
				return Reply.fail("登录失败，用户不存在！");
			}
			if (!user.password.equals(request.param("pass"))) {
				return Reply.fail("登录失败，密码错误！");
			}
			user.lastLogin = now();
			request.session.user = user;
			return Reply.ok(loginData(user), "登录成功");
		});
		server.handle("logout", request -> {
			request.session.user = null;
			return Reply.ok("", "已退出");
		});
		server.handle("relog", request -> {
			return Reply.ok(loginData(request.me()), "已登录");
		});
		server.handle("user_v2", request -> {
			User user;
			if (request.param("id") != null) {
				user = byUsername(request.param("id"));
			} else if (request.param("idx") != null) {
				String id = decodeIdx(request.param("idx"));
				user = byPaixinID(id);
				if (user == null) {
					user = byUsername(id);
				}
			} else {
				user = request.me();
			}
			if (user == null) {
				return Reply.fail("用户不存在");
			}
			return Reply.ok(profile(user, request.user()));
		});
		server.handle("user_chinf", request -> {
			User me = request.me();
			if (!changeFields(me, request.params())) {
				return Reply.fail("没有要修改的资料");
			}
			return Reply.ok(profile(me, me), "修改成功");
		});
		server.handle("user_chpwd", request -> {
			User me = request.me();
			String newPassword = request.param("newpword", "");
			if (!me.password.equals(request.param("oldpword"))) {
				return Reply.fail("修改失败，旧密码错误！");
			}
			if (newPassword.length() < 6) {
				return Reply.fail("修改失败，新密码至少6位！");
			}
			me.password = newPassword;
			return Reply.ok("", "修改成功");
		});
		// "userfile" goes into slot "key" (0 = the avatar, 1 to 5 the queue; none = 0): it replaces
		// what is there, or is added after the last slot.
		server.handle("user_avatar", request -> {
			User me = request.me();
			Request.Upload upload = request.file("userfile");
			if (upload == null || upload.bytes.length == 0) {
				return Reply.fail("请选择图片");
			}
			int slot = index(request.param("key", "0"), 0, Math.min(me.avatars.size(), AVATAR_SLOTS - 1), "头像位置错误");
			String path = server.images.save(upload);
			if (slot < me.avatars.size()) {
				me.avatars.set(slot, path);
			} else {
				me.avatars.add(path);
			}
			return Reply.ok(Json.object("avatar", path, "url", AVATAR_HOST + path), "上传成功");
		});
		// mod=del&src=<slot> removes that avatar; later slots move up one.
		server.handle("user_chavatar", request -> {
			User me = request.me();
			if (!"del".equals(request.param("mod"))) {
				return Reply.fail("未知操作");
			}
			int slot = index(request.param("src", ""), 0, me.avatars.size() - 1, "头像不存在");
			me.avatars.remove(slot);
			return Reply.ok("", "删除成功");
		});
	}

	/** The last SMS code sent to this phone, or null. */
	public String lastSmsCode(String phone) {
		return lastCodes.get(phone);
	}

	/** Creates a user as regist does (without the SMS code) and returns it. */
	public User register(String phone, String password) {
		int number = users.size() + 1;
		User user = new User(String.valueOf(1000000 + number), String.valueOf(800000 + number), phone, password,
				server.randomHex(8), now());
		users.add(user);
		return user;
	}

	/** Every user, in the order registered. */
	public List<User> users() {
		return Collections.unmodifiableList(users);
	}

	public User byUsername(String username) {
		return find(username, user -> user.username);
	}

	public User byPaixinID(String paixinID) {
		return find(paixinID, user -> user.paixinID);
	}

	public User byPhone(String phone) {
		return find(phone, user -> user.phone);
	}

	private User find(String value, Function<User, String> key) {
		for (User user : users) {
			if (key.apply(user).equals(value)) {
				return user;
			}
		}
		return null;
	}

	public void addProfilePart(ProfilePart part) {
		profileParts.add(part);
	}

	/**
	 * The user as user_v2 gives it (UserDataModel's fields and the keys NetUtils.login reads). The
	 * avatars are full URLs: MyInfo shows the ones that are not as local files.
	 */
	public Map<String, Object> profile(User user, User viewer) {
		Map<String, Object> avatarQueue = new LinkedHashMap<String, Object>();
		for (int slot = 1; slot < user.avatars.size(); slot++) {
			avatarQueue.put(String.valueOf(slot), AVATAR_HOST + user.avatars.get(slot));
		}
		Map<String, Object> profile = Json.object("username", user.username, "uid", user.username, "idx",
				user.username, "paixinID", user.paixinID, "name", user.name, "avatar",
				user.avatars.isEmpty() ? "" : AVATAR_HOST + user.avatars.get(0), "avatar_queue",
				avatarQueue.isEmpty() ? "" : avatarQueue, "about", user.about, "gender", user.gender, "birthday",
				user.birthday, "birth_date", chineseDate(user.birthday), "age", age(user.birthday), "constellation",
				String.valueOf(constellation(user.birthday)), "location", user.location, "school", user.school,
				"skill", user.skill, "profession_id", String.valueOf(user.professionId), "profession",
				PROFESSIONS[user.professionId], "position", user.position, "edugrade", String.valueOf(user.edugrade),
				"education", user.edugrade > 0 ? EDUCATIONS[user.edugrade - 1] : "", "email", user.email, "book",
				user.book, "movie", user.movie, "create_time", String.valueOf(user.createTime), "create_date",
				new SimpleDateFormat("yyyy-MM-dd").format(new Date(user.createTime * 1000)), "last_login",
				String.valueOf(user.lastLogin), "hourgo", ago(user.lastLogin), "distance", -1, "lat", "", "lng", "",
				"ibg", "", "attentioned", 0, "mygroups", new ArrayList<Object>(), "newphoto", new ArrayList<Object>());
		if (user == viewer) {
			profile.put("phone", user.phone);
		}
		for (ProfilePart part : profileParts) {
			part.addTo(profile, user, viewer);
		}
		return profile;
	}

	/**
	 * The id in user_v2?idx=: "<Base64 of AES("#" + id)>123456" as the app's getAesSearchContent
	 * makes it; a value without that form is the id itself.
	 */
	public static String decodeIdx(String idx) {
		if (idx.length() > 6 && idx.endsWith("123456")) {
			try {
				// An unescaped '+' of the Base64 text arrives as a space.
				byte[] encrypted = Base64.getMimeDecoder().decode(idx.substring(0, idx.length() - 6).replace(' ', '+'));
				Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
				cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(IDX_KEY.getBytes(UTF8), "AES"));
				String plain = new String(cipher.doFinal(encrypted), UTF8);
				if (plain.startsWith("#")) {
					return plain.substring(1);
				}
			} catch (GeneralSecurityException | IllegalArgumentException exception) {
				// Not encrypted: a plain id that happens to end in 123456.
			}
		}
		return idx;
	}

	private String sendCode(String phone) {
		String code = String.format("%04d", server.randomNumber(10000));
		lastCodes.put(phone, code);
		return code;
	}

	private static boolean checkCode(Map<String, String> codes, String phone, String code) {
		if (code == null || !code.equals(codes.get(phone))) {
			return false;
		}
		codes.remove(phone);
		return true;
	}

	private static Map<String, Object> loginData(User user) {
		return Json.object("username", user.username, "paixinID", user.paixinID, "imkey", user.imkey);
	}

	/** Sets the profile fields the app's screens post; false when none of them was sent. */
	private static boolean changeFields(User user, Map<String, String> fields) {
		boolean changed = false;
		for (Map.Entry<String, String> field : fields.entrySet()) {
			String value = field.getValue();
			String key = field.getKey();
			if ("name".equals(key)) {
				user.name = value;
			} else if ("about".equals(key)) {
				user.about = value;
			} else if ("school".equals(key)) {
				user.school = value;
			} else if ("location".equals(key)) {
				user.location = value;
			} else if ("skill".equals(key)) {
				user.skill = value;
			} else if ("position".equals(key)) {
				user.position = value;
			} else if ("email".equals(key)) {
				user.email = value;
			} else if ("movie".equals(key)) {
				user.movie = value;
			} else if ("book".equals(key)) {
				user.book = value;
			} else if ("birthday".equals(key)) {
				if (!value.matches("\\d{4}-(0[1-9]|1[0-2])-(0[1-9]|[12]\\d|3[01])")) {
					throw new Reply.Failure("生日格式错误");
				}
				user.birthday = value;
			} else if ("gender".equals(key)) {
				if (!"0".equals(value) && !"1".equals(value)) {
					throw new Reply.Failure("请选择性别");
				}
				user.gender = value;
			} else if ("edugrade".equals(key)) {
				user.edugrade = index(value, 1, EDUCATIONS.length, "请选择学历");
			} else if ("profession_id".equals(key)) {
				user.professionId = index(value, 0, PROFESSIONS.length - 1, "请选择职业");
			} else {
				continue;
			}
			changed = true;
		}
		return changed;
	}

	private static int index(String value, int lowest, int highest, String message) {
		try {
			int index = Integer.parseInt(value);
			if (index >= lowest && index <= highest) {
				return index;
			}
		} catch (NumberFormatException exception) {
			// answered below
		}
		throw new Reply.Failure(message);
	}

	static long now() {
		return System.currentTimeMillis() / 1000;
	}

	/** "1990年05月01日" from "1990-05-01", as the app shows birth_date. */
	private static String chineseDate(String birthday) {
		if (birthday.isEmpty()) {
			return "";
		}
		return birthday.substring(0, 4) + "年" + birthday.substring(5, 7) + "月" + birthday.substring(8, 10) + "日";
	}

	private static int age(String birthday) {
		if (birthday.isEmpty()) {
			return 0;
		}
		Calendar today = Calendar.getInstance();
		int month = Integer.parseInt(birthday.substring(5, 7));
		int day = Integer.parseInt(birthday.substring(8, 10));
		int age = today.get(Calendar.YEAR) - Integer.parseInt(birthday.substring(0, 4));
		int todayMonth = today.get(Calendar.MONTH) + 1;
		if (todayMonth < month || todayMonth == month && today.get(Calendar.DAY_OF_MONTH) < day) {
			age--;
		}
		return Math.max(age, 0);
	}

	/**
	 * The sign as the index the app looks up in Extras.serverConstellationArr: 0 no birthday, 1
	 * 水瓶座, 2 双鱼座, 3 白羊座, 4 金牛座, 5 双子座, 6 巨蟹座, 7 狮子座, 8 处女座, 9 天秤座, 10 天蝎座, 11 射手座,
	 * 12 摩羯座.
	 */
	static int constellation(String birthday) {
		if (birthday.isEmpty()) {
			return 0;
		}
		int month = Integer.parseInt(birthday.substring(5, 7));
		int day = Integer.parseInt(birthday.substring(8, 10));
		if (day >= CONSTELLATION_STARTS[month - 1]) {
			return month;
		}
		return month == 1 ? 12 : month - 1;
	}

	/** How long ago a time (in seconds) was, as PersonalPage shows "hourgo". */
	private static String ago(long time) {
		long minutes = Math.max(0, now() - time) / 60;
		if (minutes < 1) {
			return "刚刚";
		}
		if (minutes < 60) {
			return minutes + "分钟前";
		}
		if (minutes < 60 * 24) {
			return minutes / 60 + "小时前";
		}
		return minutes / (60 * 24) + "天前";
	}
}
