/*
 * Part of the stand-in for the app's server (test code, not the app): people. Follows
 * (user_attention toggles; user_friends are mutual follows; user_attentioned lists whom a user
 * follows, user_attentionee who follows the user; user_v2's "attentioned" says whether the viewer
 * follows), people nearby, the user search (and the search types other areas add), the address
 * book match, my messages (remind, remind_v2: the comments, replies and likes other areas report
 * with remind(...)), sticker packs (list, detail, a zip built from the stored sticker images, one
 * sticker by name) and reports (expose).
 */
package paixin.server;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

public final class People {

	public static final int PAGE_SIZE = 20;
	/** The obj_type values of expose: 1 user, 2 photo, 3 post, 4 community. */
	private static final int REPORT_TYPES = 4;
	private static final String[] STICKER_COLOURS = { "#E5533D", "#3D8BE5", "#4CAF50", "#F2B705", "#9C27B0", "#00897B" };

	/** One follow: who follows whom, kept in the order made. */
	private static final class Follow {
		final User follower;
		final User followed;

		Follow(User follower, User followed) {
			this.follower = follower;
			this.followed = followed;
		}
	}

	/** A comment, reply or like on a user's photo, as remind lists it. */
	private static final class Remind {
		final User to;
		final String mod;
		final Map<String, Object> item;
		boolean known;

		Remind(User to, String mod, Map<String, Object> item) {
			this.to = to;
			this.mod = mod;
			this.item = item;
		}
	}

	/** A sticker pack: its data and its stickers (file name without extension). */
	private static final class Pack {
		final String idx;
		final Map<String, Object> data;
		final List<String> stickers = new ArrayList<String>();

		Pack(String idx, Map<String, Object> data) {
			this.idx = idx;
			this.data = data;
		}
	}

	/** A report sent with expose. */
	public static final class Report {
		public final User reporter;
		public final String object;
		public final String type;
		public final String content;

		Report(User reporter, String object, String type, String content) {
			this.reporter = reporter;
			this.object = object;
			this.type = type;
			this.content = content;
		}
	}

	private final PaixinServer server;
	private final List<Follow> follows = new ArrayList<Follow>();
	private final Map<User, double[]> places = new LinkedHashMap<User, double[]>();
	private final Map<String, PaixinServer.Handler> searches = new LinkedHashMap<String, PaixinServer.Handler>();
	private final List<Remind> reminds = new ArrayList<Remind>();
	private final List<Pack> packs = new ArrayList<Pack>();
	private final Map<String, Predicate<String>> reportTargets = new LinkedHashMap<String, Predicate<String>>();
	private final List<Report> reports = new ArrayList<Report>();

	People(final PaixinServer server) {
		this.server = server;
		server.accounts.addProfilePart((profile, user, viewer) -> profile.put("attentioned",
				viewer != null && follows(viewer, user) ? 1 : 0));
		reportTargets.put("1", id -> server.accounts.byUsername(id) != null);
		server.handle("user_attention", request -> {
			User me = request.me();
			User other = server.accounts.byUsername(request.required("id", "用户不存在"));
			if (other == null) {
				return Reply.fail("用户不存在");
			}
			if (other == me) {
				return Reply.fail("不能关注自己");
			}
			if (!follow(me, other)) {
				return Reply.ok(Json.object("attentioned", 0), "已取消关注");
			}
			return Reply.ok(Json.object("attentioned", 1), "关注成功");
		});
		server.handle("user_friends", request -> {
			User viewer = request.me();
			return Reply.ok(profiles(friends(listOwner(request)), viewer));
		});
		server.handle("user_attentioned", request -> {
			User viewer = request.me();
			return page(following(listOwner(request)), request, viewer);
		});
		server.handle("user_attentionee", request -> {
			User viewer = request.me();
			return page(followers(listOwner(request)), request, viewer);
		});
		server.handle("user_nearby_v2", request -> {
			User me = request.me();
			if (request.param("lat") != null && request.param("lng") != null) {
				places.put(me, new double[] { number(request.param("lat")), number(request.param("lng")) });
			}
			return page(nearby(me), request, me);
		});
		server.handle("search", request -> {
			String type = request.param("search_type", "");
			PaixinServer.Handler other = searches.get(type);
			if (other != null) {
				return other.handle(request);
			}
			User viewer = request.me();
			String text = request.required("search_string", "请输入搜索内容！");
			List<User> found = new ArrayList<User>();
			for (User user : searchSet(type, listOwner(request))) {
				if (user.name.contains(text) || user.paixinID.equals(text) || user.phone.equals(text)) {
					found.add(user);
				}
			}
			return page(found, request, viewer);
		});
		server.handle("user_abook", request -> {
			User viewer = request.me();
			List<Object> found = new ArrayList<Object>();
			for (String phone : request.param("phones", "").split(",")) {
				User user = server.accounts.byPhone(phone.trim());
				if (user != null && user != viewer) {
					Map<String, Object> profile = server.accounts.profile(user, viewer);
					profile.put("phone", user.phone);
					found.add(profile);
				}
			}
			return Reply.ok(found);
		});
		server.handle("remind", request -> {
			List<Remind> mine = reminds(request.me(), request.required("mod", "未知消息类型"), false);
			return Reply.ok(deliver(Photos.page(mine, request, PAGE_SIZE))).total(mine.size());
		});
		server.handle("remind_v2", request -> {
			return Reply.ok(deliver(reminds(request.me(), request.required("mod", "未知消息类型"), true)));
		});
		server.handle("emotion_recommend", request -> {
			List<Object> list = new ArrayList<Object>();
			list.add(packs().get(0).data);
			return Reply.ok(list);
		});
		server.handle("emotion_list", request -> {
			List<Object> list = new ArrayList<Object>();
			for (Pack pack : packs()) {
				list.add(pack.data);
			}
			return Reply.ok(list);
		});
		server.handle("emotion", request -> {
			Pack pack = pack(request.param("id", ""));
			Map<String, Object> contain = new LinkedHashMap<String, Object>();
			for (String sticker : pack.stickers) {
				contain.put(sticker + ".png", sticker + ".gif");
			}
			User author = server.accounts.byUsername((String) pack.data.get("uid"));
			Map<String, Object> detail = new LinkedHashMap<String, Object>(pack.data);
			detail.put("remark", Json.object("contain", contain));
			detail.put("user", Json.object("username", author.username, "name", author.name, "about", author.about,
					"avatar", author.avatars.isEmpty() ? "" : author.avatars.get(0)));
			return Reply.ok(detail);
		});
		// The pack as a zip: each sticker's .png preview and its .gif, from the stored images.
		server.handle("emotion_download", request -> {
			Pack pack = pack(request.param("id", ""));
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ZipOutputStream zip = new ZipOutputStream(bytes);
			for (String sticker : pack.stickers) {
				for (String file : new String[] { sticker + ".png", sticker + ".gif" }) {
					zip.putNextEntry(new ZipEntry(file));
					zip.write(server.images.get(pack.data.get("path") + "/" + file));
					zip.closeEntry();
				}
			}
			zip.close();
			return Reply.file("application/zip", bytes.toByteArray());
		});
		// One sticker's image: emotion_find?id=<pack>&name=<file>.
		server.handle("emotion_find", request -> {
			Pack pack = pack(request.param("id", ""));
			byte[] image = server.images.get(pack.data.get("path") + "/" + request.param("name", ""));
			if (image == null) {
				return Reply.fail("贴纸不存在");
			}
			return Reply.file(Images.contentType(request.param("name")), image);
		});
		server.handle("expose", request -> {
			User me = request.me();
			String type = request.param("obj_type", "");
			String object = request.required("obj", "举报对象不存在");
			String content = request.required("content", "请选择举报原因");
			Predicate<String> target = reportTargets.get(type);
			if (!type.matches("[1-9]\\d*") || Integer.parseInt(type) > REPORT_TYPES) {
				return Reply.fail("举报类型错误");
			}
			if (target != null && !target.test(object)) {
				return Reply.fail("举报对象不存在");
			}
			reports.add(new Report(me, object, type, content));
			return Reply.ok("", "举报成功，我们会尽快处理");
		});
	}

	/**
	 * For other areas: `from` commented on ("comment"), replied to ("reply") or liked ("like") a
	 * photo of `to`. photo is {"idx", "date", "path": [{"li", "sumb", ...}]} as the photo lists
	 * give it; content and emotion are the comment's text and sticker ("" for a like).
	 */
	public void remind(User to, User from, String mod, String content, String emotion, Map<String, Object> photo) {
		if (to == from) {
			return;
		}
		Map<String, Object> item = Json.object("mod", mod, "content", content, "emotion", emotion, "know", "0",
				"dateline", String.valueOf(Accounts.now()), "photo", photo, "user",
				Json.object("username", from.username, "idx", from.username, "paixinID", from.paixinID, "name",
						from.name, "avatar", from.avatars.isEmpty() ? "" : from.avatars.get(0)));
		reminds.add(0, new Remind(to, mod, item));
	}

	/** For other areas: how many of the user's messages of this mod are still unread. */
	public int unread(User user, String mod) {
		return reminds(user, mod, true).size();
	}

	/** For other areas: answers search with this search_type (e.g. "photo", "group", "post"). */
	public void addSearch(String searchType, PaixinServer.Handler handler) {
		searches.put(searchType, handler);
	}

	/** For other areas: expose of this obj_type is refused unless the object exists. */
	public void addReportTarget(String objType, Predicate<String> exists) {
		reportTargets.put(objType, exists);
	}

	public List<Report> reports() {
		return Collections.unmodifiableList(reports);
	}

	/** user_attention's toggle: the follower now follows (true) or no longer does (false). */
	public boolean follow(User follower, User followed) {
		for (Follow follow : follows) {
			if (follow.follower == follower && follow.followed == followed) {
				follows.remove(follow);
				return false;
			}
		}
		follows.add(new Follow(follower, followed));
		return true;
	}

	public boolean follows(User follower, User followed) {
		for (Follow follow : follows) {
			if (follow.follower == follower && follow.followed == followed) {
				return true;
			}
		}
		return false;
	}

	/** Whom the user follows, the latest first. */
	public List<User> following(User user) {
		return related(user, true);
	}

	/** Who follows the user, the latest first. */
	public List<User> followers(User user) {
		return related(user, false);
	}

	private List<User> related(User user, boolean following) {
		List<User> list = new ArrayList<User>();
		for (Follow follow : follows) {
			if ((following ? follow.follower : follow.followed) == user) {
				list.add(0, following ? follow.followed : follow.follower);
			}
		}
		return list;
	}

	/** The users the user follows who follow the user back. */
	public List<User> friends(User user) {
		List<User> list = new ArrayList<User>();
		for (User followed : following(user)) {
			if (follows(followed, user)) {
				list.add(followed);
			}
		}
		return list;
	}

	/** Everyone else, the nearest first where both places are known, then the last logged in. */
	public List<User> nearby(User me) {
		List<User> list = new ArrayList<User>();
		for (User user : server.accounts.users()) {
			if (user != me) {
				list.add(user);
			}
		}
		list.sort((first, second) -> {
			double a = distance(me, first);
			double b = distance(me, second);
			if (a >= 0 && b >= 0 && a != b) {
				return Double.compare(a, b);
			}
			if ((a >= 0) != (b >= 0)) {
				return a >= 0 ? -1 : 1;
			}
			return Long.compare(second.lastLogin, first.lastLogin);
		});
		return list;
	}

	/** The users whose lists the request asks for: idx (the app's encrypted paixinID), else me. */
	private User listOwner(Request request) {
		String idx = request.param("idx");
		if (idx == null) {
			return request.me();
		}
		User user = server.accounts.byPaixinID(Accounts.decodeIdx(idx));
		if (user == null) {
			throw new Reply.Failure("用户不存在");
		}
		return user;
	}

	private List<User> searchSet(String type, User owner) {
		if ("friends".equals(type) || "Friends".equals(type)) {
			return friends(owner);
		}
		// The contacts' 关注 tab lists user_attentioned and searches "attentionee"; the 粉丝 tab
		// lists user_attentionee and searches "attentioned".
		if ("attentionee".equals(type)) {
			return following(owner);
		}
		if ("attentioned".equals(type)) {
			return followers(owner);
		}
		if ("Near".equals(type)) {
			return nearby(owner);
		}
		throw new Reply.Failure("未知搜索类型");
	}

	/** Page "p" (from 1) of PAGE_SIZE users as the viewer sees them; total is the whole count. */
	private Reply page(List<User> users, Request request, User viewer) {
		return Reply.ok(profiles(Photos.page(users, request, PAGE_SIZE), viewer)).total(users.size());
	}

	private List<Object> profiles(List<User> users, User viewer) {
		List<Object> list = new ArrayList<Object>();
		for (User user : users) {
			Map<String, Object> profile = server.accounts.profile(user, viewer);
			double distance = distance(viewer, user);
			if (distance >= 0) {
				profile.put("distance", Math.round(distance));
			}
			list.add(profile);
		}
		return list;
	}

	/** Metres between two users' last known places, or -1 when either is unknown. */
	private double distance(User first, User second) {
		double[] a = places.get(first);
		double[] b = places.get(second);
		if (a == null || b == null) {
			return -1;
		}
		double latitude = Math.toRadians(b[0] - a[0]);
		double longitude = Math.toRadians(b[1] - a[1]);
		double h = Math.pow(Math.sin(latitude / 2), 2)
				+ Math.cos(Math.toRadians(a[0])) * Math.cos(Math.toRadians(b[0])) * Math.pow(Math.sin(longitude / 2), 2);
		return 2 * 6371000 * Math.asin(Math.sqrt(h));
	}

	private static double number(String text) {
		try {
			return Double.parseDouble(text);
		} catch (NumberFormatException exception) {
			throw new Reply.Failure("位置错误");
		}
	}

	private List<Remind> reminds(User user, String mod, boolean unknownOnly) {
		List<Remind> list = new ArrayList<Remind>();
		for (Remind remind : reminds) {
			if (remind.to == user && remind.mod.equals(mod) && !(unknownOnly && remind.known)) {
				list.add(remind);
			}
		}
		return list;
	}

	/** The items as they are now; once delivered they count as known. */
	private static List<Object> deliver(List<Remind> list) {
		List<Object> items = new ArrayList<Object>();
		for (Remind remind : list) {
			Map<String, Object> item = new LinkedHashMap<String, Object>(remind.item);
			item.put("know", remind.known ? "1" : "0");
			remind.known = true;
			items.add(item);
		}
		return items;
	}

	private Pack pack(String idx) {
		for (Pack pack : packs()) {
			if (pack.idx.equals(idx)) {
				return pack;
			}
		}
		throw new Reply.Failure("表情包不存在");
	}

	/** The sticker packs of the shop: plain data, made on first use with their images. */
	private List<Pack> packs() {
		if (packs.isEmpty()) {
			User studio = server.accounts.register("19900000000", server.randomHex(8));
			studio.name = "拍信贴纸";
			studio.about = "拍信官方贴纸";
			studio.avatars.add(placeholder("sticker/studio.png", Color.decode(STICKER_COLOURS[5]), "png"));
			addPack(studio, "1", "小怪兽", "会动的小怪兽", 4);
			addPack(studio, "2", "拍拍猫", "拍拍猫的日常", 6);
		}
		return packs;
	}

	private void addPack(User author, String idx, String title, String intro, int stickers) {
		String path = "sticker/" + idx;
		Color colour = Color.decode(STICKER_COLOURS[Integer.parseInt(idx) - 1]);
		Pack pack = new Pack(idx, Json.object("idx", idx, "title", title, "intro", intro, "introduce", intro, "uid",
				author.username, "path", path, "label", "", "dateline", String.valueOf(Accounts.now()), "logo",
				placeholder(path + "/logo.png", colour, "png"), "cover", placeholder(path + "/cover.png", colour, "png"),
				"banner", placeholder(path + "/banner.png", colour, "png"), "isdownload", 0));
		for (int number = 1; number <= stickers; number++) {
			String sticker = "s" + number;
			Color shade = Color.decode(STICKER_COLOURS[(number - 1) % STICKER_COLOURS.length]);
			placeholder(path + "/" + sticker + ".png", shade, "png");
			placeholder(path + "/" + sticker + ".gif", shade, "gif");
			pack.stickers.add(sticker);
		}
		packs.add(pack);
	}

	/** Stores a plain solid 64 x 64 image under the path and returns the path. */
	private String placeholder(String path, Color colour, String format) {
		BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 64; x++) {
			for (int y = 0; y < 64; y++) {
				image.setRGB(x, y, colour.getRGB());
			}
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try {
			ImageIO.write(image, format, bytes);
		} catch (IOException exception) {
			throw new IllegalStateException(exception);
		}
		server.images.put(path, bytes.toByteArray());
		return path;
	}
}
