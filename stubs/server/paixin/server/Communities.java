/*
 * Part of the stand-in for the app's server (test code, not the app): communities and their posts.
 * Communities, members and lords; the square's banners and recommended posts; search of
 * communities and posts (search_type "group" and "post"); requests for new communities; posts with
 * photos or a sticker, their floors of replies, stars, pinning, essence and deletion; the
 * "mygroups" key of user_v2.
 *
 * Backend content, seeded plainly on every fresh server: the communities SEEDED (created by the
 * staff, no lord yet) and the square's BANNERS (a web page and the list of communities). A
 * community asked for with group_quick_create, and an application to be lord, wait for the
 * staff's review: approveCommunity and approveLord apply it, as the staff's back office would.
 *
 * Roles, as the app's post menu shows them: a community's lord may pin, mark essence and delete
 * its posts; the poster may delete the post; a reply is deleted by its author only.
 */
package paixin.server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class Communities {

	/** Name and description of each community a fresh server has. */
	static final String[][] SEEDED = { { "摄影爱好者", "分享你镜头下的世界" }, { "旅行日记", "记录每一次出发" },
			{ "美食分享", "好吃的都在这里" } };
	/** Title and link of each banner of the square. */
	static final String[][] BANNERS = { { "拍信社群指南", "http://px.appsite.example/group_guide.html" },
			{ "全部社群", "px://group_list" } };
	static final String STAFF_NAME = "拍信小编";
	static final int PAGE_SIZE = 20;
	static final int MOST_PHOTOS = 6;

	/** A community, post or reply, numbered from 1 in the order made. */
	public static class Numbered {
		public final int idx;

		Numbered(int idx) {
			this.idx = idx;
		}
	}

	/** A community; status "1" is open, "0" waits for review. */
	public static final class Group extends Numbered {
		public final String name;
		public final String description;
		/** Null for a community the staff created. */
		public final User creater;
		public final long dateline = Accounts.now();
		public String status;
		public final Set<User> members = new LinkedHashSet<User>();
		public final Set<User> lords = new LinkedHashSet<User>();
		/** Users whose lord application waits for review, with their reasons. */
		public final Map<User, String> lordApplications = new LinkedHashMap<User, String>();

		Group(int idx, String name, String description, User creater, String status) {
			super(idx);
			this.name = name;
			this.description = description;
			this.creater = creater;
			this.status = status;
		}
	}

	public static final class Post extends Numbered {
		public final Group group;
		public final User user;
		public final String title;
		public final String content;
		public final String emotion;
		public final List<String> photos;
		public final long dateline = Accounts.now();
		/** Raised by each new reply, so the community's home lists the liveliest posts first. */
		long lastActive = System.nanoTime();
		public boolean top;
		public boolean good;
		public int lookNum;
		public final List<Floor> replies = new ArrayList<Floor>();
		public final Set<User> collectors = new LinkedHashSet<User>();
		int floors;

		Post(int idx, Group group, User user, String title, String content, String emotion, List<String> photos) {
			super(idx);
			this.group = group;
			this.user = user;
			this.title = title;
			this.content = content;
			this.emotion = emotion;
			this.photos = photos;
		}
	}

	public static final class Floor extends Numbered {
		public final Post post;
		public final User user;
		public final int floor;
		/** The reply answered, or null for a reply to the post. */
		public final Floor to;
		public final String content;
		public final String emotion;
		/** The picture's path, or null. */
		public final String photo;
		public final long dateline = Accounts.now();

		Floor(int idx, Post post, User user, int floor, Floor to, String content, String emotion, String photo) {
			super(idx);
			this.post = post;
			this.user = user;
			this.floor = floor;
			this.to = to;
			this.content = content;
			this.emotion = emotion;
			this.photo = photo;
		}
	}

	private final PaixinServer server;
	private final List<Group> groups = new ArrayList<Group>();
	private final List<Post> posts = new ArrayList<Post>();
	private final List<Floor> replies = new ArrayList<Floor>();
	private int postCount;
	private int replyCount;

	Communities(final PaixinServer server) {
		this.server = server;
		for (String[] seeded : SEEDED) {
			groups.add(new Group(groups.size() + 1, seeded[0], seeded[1], null, "1"));
		}
		server.accounts.addProfilePart((profile, user, viewer) -> {
			List<Object> mine = new ArrayList<Object>();
			for (Group group : open()) {
				if (group.members.contains(user)) {
					mine.add(groupFields(group, viewer));
				}
			}
			profile.put("mygroups", mine);
		});
		server.people.addSearch("group", request -> {
			List<Object> found = new ArrayList<Object>();
			for (Group group : open()) {
				if (matches(request, group.name, group.description)) {
					found.add(group(group, request.user()));
				}
			}
			return found.isEmpty() ? Reply.fail("没有找到相关的社群") : Reply.ok(found);
		});
		server.people.addSearch("post", request -> {
			List<Post> found = new ArrayList<Post>();
			for (Post post : posts) {
				if (matches(request, post.title, post.content)) {
					found.add(post);
				}
			}
			return found.isEmpty() ? Reply.fail("没有找到相关的帖子") : posts(found, request.user());
		});
		server.people.addReportTarget("3", id -> find(posts, id) != null);
		server.people.addReportTarget("4", id -> find(open(), id) != null);
		server.handle("banner", request -> {
			List<Object> banners = new ArrayList<Object>();
			if ("2".equals(request.param("typ"))) {
				for (int index = 0; index < BANNERS.length; index++) {
					banners.add(Json.object("idx", String.valueOf(index + 1), "title", BANNERS[index][0], "content",
							"", "image", "", "url", BANNERS[index][1], "dateline", ""));
				}
			}
			return Reply.ok(banners);
		});
		server.handle("group_list", request -> {
			List<Group> hot = open();
			Collections.sort(hot, new Comparator<Group>() {
				@Override
				public int compare(Group first, Group second) {
					return second.members.size() - first.members.size();
				}
			});
			return groups(page(hot, request), request.user());
		});
		server.handle("group_mine", request -> {
			User me = request.me();
			List<Group> mine = new ArrayList<Group>();
			for (Group group : open()) {
				if ("1".equals(request.param("lord")) ? group.lords.contains(me) : group.members.contains(me)) {
					mine.add(group);
				}
			}
			return groups(page(mine, request), me);
		});
		server.handle("group", request -> Reply.ok(Json.object("group", group(group(request.param("id")),
				request.user()))));
		server.handle("group_quick_create", request -> {
			User me = request.me();
			String name = request.required("name", "请输入社群名称").trim();
			for (Group group : groups) {
				if (group.name.equals(name)) {
					return Reply.fail("0".equals(group.status) ? "该社群正在审核中" : "该社群已存在");
				}
			}
			groups.add(new Group(groups.size() + 1, name, "", me, "0"));
			return Reply.ok("", "申请已提交，请等候审核");
		});
		server.handle("group_join", request -> {
			User me = request.me();
			Group group = group(request.param("gid"));
			if (!group.members.add(me)) {
				return Reply.fail("你已经加入了该社群");
			}
			return Reply.ok("", "加入成功");
		});
		server.handle("group_exit", request -> {
			User me = request.me();
			Group group = group(request.param("gid"));
			if (!group.members.remove(me)) {
				return Reply.fail("你还没有加入该社群");
			}
			group.lords.remove(me);
			return Reply.ok("", "已退出社群");
		});
		server.handle("group_user_list", request -> {
			Group group = group(request.param("gid"));
			List<User> members = new ArrayList<User>(group.lords);
			for (User member : group.members) {
				if (!group.lords.contains(member)) {
					members.add(member);
				}
			}
			List<Object> list = new ArrayList<Object>();
			for (User member : page(members, request)) {
				Map<String, Object> brief = brief(member, request.user());
				brief.put("lord", group.lords.contains(member) ? 1 : 0);
				list.add(brief);
			}
			return Reply.ok(list).total(members.size());
		});
		server.handle("group_lord_apply", request -> {
			User me = request.me();
			Group group = group(request.param("gid"));
			String reason = request.required("reason", "请输入申请原因，及自我介绍");
			if (group.lords.contains(me)) {
				return Reply.fail("你已经是社长了");
			}
			if (group.lordApplications.containsKey(me)) {
				return Reply.fail("你的申请正在审核中");
			}
			group.lordApplications.put(me, reason);
			return Reply.ok("", "申请已提交，请等候审核");
		});
		server.handle("group_square", request -> {
			// The most replied to first; among equals, the newest.
			List<Post> square = new ArrayList<Post>(posts);
			Collections.reverse(square);
			Collections.sort(square, new Comparator<Post>() {
				@Override
				public int compare(Post first, Post second) {
					return second.replies.size() - first.replies.size();
				}
			});
			return posts(page(square, request), request.user());
		});
		server.handle("group_post_list", request -> {
			Group group = group(request.param("gid"));
			String mod = request.param("mod", "0");
			List<Post> list = new ArrayList<Post>();
			for (int index = posts.size() - 1; index >= 0; index--) {
				Post post = posts.get(index);
				if (post.group == group && (!"2".equals(mod) || post.good)) {
					list.add(post);
				}
			}
			if ("0".equals(mod)) {
				// The community's home: pinned posts first, then the latest replied to.
				Collections.sort(list, new Comparator<Post>() {
					@Override
					public int compare(Post first, Post second) {
						if (first.top != second.top) {
							return first.top ? -1 : 1;
						}
						return Long.compare(second.lastActive, first.lastActive);
					}
				});
			}
			return posts(page(list, request), request.user());
		});
		server.handle("group_post_pub", request -> {
			User me = request.me();
			Group group = group(request.param("gid"));
			String title = request.required("title", "请填写标题");
			String content = request.param("content", "");
			String emotion = request.param("emotion", "");
			List<String> photos = new ArrayList<String>();
			for (int index = 0; request.file("file" + index) != null; index++) {
				if (index == MOST_PHOTOS) {
					return Reply.fail("最多" + MOST_PHOTOS + "张图片");
				}
				photos.add(server.images.save(request.file("file" + index)));
			}
			if (content.isEmpty() && photos.isEmpty() && emotion.isEmpty()) {
				return Reply.fail("内容和图片(贴纸)必选一项");
			}
			Post post = new Post(++postCount, group, me, title, content,
					emotion, photos);
			posts.add(post);
			return Reply.ok(post(post, me), "发布成功");
		});
		server.handle("group_post", request -> {
			Post post = post(request.param("id"));
			post.lookNum++;
			return Reply.ok(post(post, request.user()));
		});
		server.handle("group_postreply", request -> {
			List<Object> list = new ArrayList<Object>();
			Post post = post(request.param("id"));
			for (Floor reply : page(post.replies, request)) {
				list.add(reply(reply, request.user()));
			}
			return Reply.ok(list).total(post.replies.size());
		});
		server.handle("group_post_reply", request -> {
			User me = request.me();
			Post post = post(request.param("pid"));
			Floor to = null;
			if (request.param("toid") != null) {
				to = reply(request.param("toid"));
				if (to.post != post) {
					return Reply.fail("回复的楼层不存在");
				}
			}
			String content = request.param("content", "");
			String emotion = request.param("emotion", "");
			Request.Upload attach = request.file("attach");
			if (content.isEmpty() && emotion.isEmpty() && attach == null) {
				return Reply.fail("请输入评论内容");
			}
			Floor reply = new Floor(++replyCount, post, me, ++post.floors, to, content, emotion,
					attach == null ? null : server.images.save(attach));
			replies.add(reply);
			post.replies.add(reply);
			post.lastActive = System.nanoTime();
			return Reply.ok(reply(reply, me), "评论成功");
		});
		server.handle("group_post_reply_del", request -> {
			User me = request.me();
			Floor reply = reply(request.param("id"));
			if (reply.user != me) {
				return Reply.fail("只能删除自己的评论");
			}
			replies.remove(reply);
			reply.post.replies.remove(reply);
			return Reply.ok("", "删除成功");
		});
		server.handle("group_collect_post", request -> {
			if (!post(request.param("id")).collectors.add(request.me())) {
				return Reply.fail("已经收藏过了");
			}
			return Reply.ok("", "收藏成功");
		});
		server.handle("group_uncollect_post", request -> {
			if (!post(request.param("id")).collectors.remove(request.me())) {
				return Reply.fail("还没有收藏");
			}
			return Reply.ok("", "已取消收藏");
		});
		server.handle("group_post_collection", request -> {
			User me = request.me();
			List<Post> list = new ArrayList<Post>();
			for (int index = posts.size() - 1; index >= 0; index--) {
				if (posts.get(index).collectors.contains(me)) {
					list.add(posts.get(index));
				}
			}
			return posts(page(list, request), me);
		});
		server.handle("group_post_publist", request -> {
			User me = request.me();
			List<Post> list = new ArrayList<Post>();
			for (int index = posts.size() - 1; index >= 0; index--) {
				if (posts.get(index).user == me) {
					list.add(posts.get(index));
				}
			}
			return posts(page(list, request), me);
		});
		server.handle("group_postreply_mine", request -> {
			User me = request.me();
			List<Floor> list = new ArrayList<Floor>();
			for (int index = replies.size() - 1; index >= 0; index--) {
				if (replies.get(index).user == me) {
					list.add(replies.get(index));
				}
			}
			List<Object> page = new ArrayList<Object>();
			for (Floor reply : page(list, request)) {
				page.add(reply(reply, me));
			}
			return Reply.ok(page).total(list.size());
		});
		server.handle("group_top_post", request -> {
			Post post = lordsPost(request);
			if (post.top) {
				return Reply.fail("该帖已置顶");
			}
			post.top = true;
			return Reply.ok("", "置顶成功");
		});
		server.handle("group_good_post", request -> {
			Post post = lordsPost(request);
			if (post.good) {
				return Reply.fail("该帖已是精华");
			}
			post.good = true;
			return Reply.ok("", "已设为精华");
		});
		server.handle("group_post_del", request -> {
			User me = request.me();
			Post post = post(request.param("id"));
			if (post.user != me && !post.group.lords.contains(me)) {
				return Reply.fail("没有删除的权限");
			}
			posts.remove(post);
			replies.removeAll(post.replies);
			return Reply.ok("", "删除成功");
		});
	}

	/** The staff's review: the community asked for under this name opens, its asker as its lord. */
	public Group approveCommunity(String name) {
		for (Group group : groups) {
			if (group.name.equals(name) && "0".equals(group.status)) {
				group.status = "1";
				group.members.add(group.creater);
				group.lords.add(group.creater);
				return group;
			}
		}
		throw new IllegalArgumentException("no community waits for review under " + name);
	}

	/** The staff's review: the user's application to lead the community is granted. */
	public void approveLord(int gid, User user) {
		Group group = groups.get(gid - 1);
		if (group.lordApplications.remove(user) == null) {
			throw new IllegalArgumentException(user.username + " has not applied to lead " + group.name);
		}
		group.members.add(user);
		group.lords.add(user);
	}

	/** Every community, open or waiting for review, in the order they were made. */
	public List<Group> groups() {
		return Collections.unmodifiableList(groups);
	}

	/** The posts that stand, in the order they were published. */
	public List<Post> posts() {
		return Collections.unmodifiableList(posts);
	}

	private List<Group> open() {
		List<Group> open = new ArrayList<Group>();
		for (Group group : groups) {
			if ("1".equals(group.status)) {
				open.add(group);
			}
		}
		return open;
	}

	private Group group(String id) {
		return existing(find(open(), id), "社群不存在");
	}

	private Post post(String id) {
		return existing(find(posts, id), "帖子不存在或已被删除");
	}

	private Floor reply(String id) {
		return existing(find(replies, id), "评论不存在或已被删除");
	}

	/** The community, post or reply numbered id in the list, or null. */
	private static <T extends Numbered> T find(List<T> list, String id) {
		for (T item : list) {
			if (String.valueOf(item.idx).equals(id)) {
				return item;
			}
		}
		return null;
	}

	private static <T> T existing(T item, String message) {
		if (item == null) {
			throw new Reply.Failure(message);
		}
		return item;
	}

	/** The post named by "id", when the user asking leads its community. */
	private Post lordsPost(Request request) {
		User me = request.me();
		Post post = post(request.param("id"));
		if (!post.group.lords.contains(me)) {
			throw new Reply.Failure("只有社长可以操作");
		}
		return post;
	}

	private static boolean matches(Request request, String... texts) {
		String wanted = request.required("search_string", "请输入搜索内容");
		for (String text : texts) {
			if (text.contains(wanted)) {
				return true;
			}
		}
		return false;
	}

	/** Page "p" (from 1) of the list. */
	private static <T> List<T> page(List<T> list, Request request) {
		return Photos.page(list, request, PAGE_SIZE);
	}

	/** A user inside a community, post or reply: the keys of user_v2 the lists show. */
	private Map<String, Object> brief(User user, User viewer) {
		if (user == null) {
			return Json.object("username", "", "uid", "", "idx", "", "paixinID", "", "name", STAFF_NAME, "avatar",
					"", "gender", "", "age", 0);
		}
		Map<String, Object> profile = server.accounts.profile(user, viewer);
		Map<String, Object> brief = Json.object();
		for (String key : new String[] { "username", "uid", "idx", "paixinID", "name", "avatar", "gender", "age",
				"distance" }) {
			brief.put(key, profile.get(key));
		}
		return brief;
	}

	/** The community's own fields, as the viewer sees them (lord: the viewer leads it). */
	private Map<String, Object> groupFields(Group group, User viewer) {
		int postNum = 0;
		for (Post post : posts) {
			if (post.group == group) {
				postNum++;
			}
		}
		return Json.object("idx", String.valueOf(group.idx), "name", group.name, "description", group.description,
				"logo", "", "bg", "", "uid", group.creater == null ? "" : group.creater.username, "user_num",
				String.valueOf(group.members.size()), "post_num", String.valueOf(postNum), "dateline",
				String.valueOf(group.dateline), "status", group.status, "lord", group.lords.contains(viewer) ? 1 : 0,
				"ismember", group.members.contains(viewer) ? 1 : 0);
	}

	private Map<String, Object> group(Group group, User viewer) {
		Map<String, Object> fields = groupFields(group, viewer);
		fields.put("creater", brief(group.creater, viewer));
		List<Object> lords = new ArrayList<Object>();
		for (User lord : group.lords) {
			lords.add(brief(lord, viewer));
		}
		fields.put("lords", lords);
		return fields;
	}

	private Reply groups(List<Group> list, User viewer) {
		List<Object> data = new ArrayList<Object>();
		for (Group group : list) {
			data.add(group(group, viewer));
		}
		return Reply.ok(data);
	}

	private static Object attach(List<String> photos) {
		if (photos.isEmpty()) {
			return "";
		}
		List<Object> attach = new ArrayList<Object>();
		for (String photo : photos) {
			attach.add(Json.object("type", "image", "source", photo, "thumb", photo, "li", photo));
		}
		return attach;
	}

	private Map<String, Object> post(Post post, User viewer) {
		return Json.object("idx", String.valueOf(post.idx), "gid", String.valueOf(post.group.idx), "uid",
				post.user.username, "title", post.title, "content", post.content, "emotion", post.emotion, "remark",
				"", "reply_num", String.valueOf(post.replies.size()), "look_num", String.valueOf(post.lookNum), "lock",
				"0", "top", post.top ? "1" : "0", "good", post.good ? "1" : "0", "favor",
				post.collectors.contains(viewer) ? 1 : 0, "dateline", String.valueOf(post.dateline), "attach",
				attach(post.photos), "user", brief(post.user, viewer), "group", groupFields(post.group, viewer));
	}

	private Reply posts(List<Post> list, User viewer) {
		List<Object> data = new ArrayList<Object>();
		for (Post post : list) {
			data.add(post(post, viewer));
		}
		return Reply.ok(data);
	}

	private Map<String, Object> reply(Floor reply, User viewer) {
		Map<String, Object> fields = Json.object("idx", String.valueOf(reply.idx), "rid", String.valueOf(reply.idx),
				"pid", String.valueOf(reply.post.idx), "uid", reply.user.username, "toid",
				reply.to == null ? "0" : String.valueOf(reply.to.idx), "touid",
				reply.to == null ? "0" : reply.to.user.username, "reply", "0", "floor", String.valueOf(reply.floor),
				"tofloor", reply.to == null ? 0 : reply.to.floor, "content", reply.content, "emotion", reply.emotion,
				"dateline", String.valueOf(reply.dateline), "attach",
				attach(reply.photo == null ? Collections.<String>emptyList() : Collections.singletonList(reply.photo)),
				"user", brief(reply.user, viewer));
		if (reply.to != null) {
			fields.put("touser", brief(reply.to.user, viewer));
		}
		return fields;
	}
}
