/*
 * Part of the stand-in for the app's server (test code, not the app): photos. Publishing
 * (photo_pub: the images are kept by Images), the feed (dynamic), photos nearby, a user's photos
 * (photo_list, in the feed's form), the channels (channel_list, channel_recommend, channel),
 * likes (photo_like, photo_like_list: a like is reported to People's remind), and the unread
 * counts of my messages (redot/remind). Other areas reach the stored photos through find, all,
 * remove, json, paths and addPhotoPart (e.g. the comments of a photo).
 */
package paixin.server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class Photos {

	/** Photos on a page of a photo list ("p" counts from 1). */
	public static final int PAGE_SIZE = 10;

	/** Adds an area's keys to each photo as the lists give it (e.g. "comments", "comment_num"). */
	public interface PhotoPart {
		void addTo(Map<String, Object> photo, Photo stored, User viewer);
	}

	/** A channel of the discover list: data of the backend, seeded when the server starts. */
	public static final class Channel {
		public final String idx;
		public final String title;
		public final String intro;
		public final boolean recommended;

		Channel(String idx, String title, String intro, boolean recommended) {
			this.idx = idx;
			this.title = title;
			this.intro = intro;
			this.recommended = recommended;
		}
	}

	public static final class Photo {
		public final String idx;
		public final User owner;
		/** The channel it was published to, or null. */
		public final Channel channel;
		public final String content;
		/** Seconds. */
		public final long dateline;
		/** Relative image paths (Images), in the order they were sent. */
		public final List<String> images;
		/** Who likes it, in the order they liked it. */
		public final Set<User> likers = new LinkedHashSet<User>();

		Photo(String idx, User owner, Channel channel, String content, long dateline, List<String> images) {
			this.idx = idx;
			this.owner = owner;
			this.channel = channel;
			this.content = content;
			this.dateline = dateline;
			this.images = images;
		}
	}

	private final PaixinServer server;
	private final List<Channel> channels = new ArrayList<Channel>();
	/** Newest first. */
	private final List<Photo> photos = new ArrayList<Photo>();
	private final List<PhotoPart> photoParts = new ArrayList<PhotoPart>();
	private int count;

	Photos(final PaixinServer server) {
		this.server = server;
		channels.add(new Channel("1", "随手拍", "生活里随手拍下的瞬间", true));
		channels.add(new Channel("2", "美食", "好吃的都在这里", true));
		channels.add(new Channel("3", "旅行", "路上的风景", false));
		channels.add(new Channel("4", "萌宠", "猫猫狗狗", false));
		server.accounts.addProfilePart((profile, user, viewer) -> profile.put("newphoto", newPhotos(user)));

		// cid (a channel, or none), content and the images file0, file1 ...
		server.handle("photo_pub", request -> {
			User me = request.me();
			List<String> images = new ArrayList<String>();
			for (int index = 0; request.file("file" + index) != null; index++) {
				if (request.file("file" + index).bytes.length > 0) {
					images.add(server.images.save(request.file("file" + index)));
				}
			}
			if (images.isEmpty()) {
				return Reply.fail("请选择照片");
			}
			Photo photo = publish(me, request.param("cid"), request.param("content", ""), images);
			return Reply.ok(Json.object("idx", photo.idx, "path", paths(photo)), "发布成功");
		});
		// What users did, newest first, each with its photo in "list".
		server.handle("dynamic", request -> dynamic(photos, request));
		// The app sends no location, so the stand-in knows none: the photos of the others.
		server.handle("photo_nearby", request -> {
			List<Photo> others = new ArrayList<Photo>();
			for (Photo photo : photos) {
				if (photo.owner != request.user()) {
					others.add(photo);
				}
			}
			return list(others, request);
		});
		server.handle("photo_list", request -> {
			User user = server.accounts.byUsername(request.required("uid", "用户不存在"));
			if (user == null) {
				return Reply.fail("用户不存在");
			}
			return dynamic(byOwner(user), request);
		});
		server.handle("photo_like_list", request -> list(likedBy(request.me()), request));
		server.handle("channel_list", request -> Reply.ok(channelsJson(false)));
		server.handle("channel_recommend", request -> Reply.ok(channelsJson(true)));
		// hot=1: the most liked first; otherwise the newest first.
		server.handle("channel", request -> {
			Channel channel = channel(request.required("id", "频道不存在"));
			List<Photo> inChannel = new ArrayList<Photo>();
			for (Photo photo : photos) {
				if (photo.channel == channel) {
					inChannel.add(photo);
				}
			}
			if ("1".equals(request.param("hot"))) {
				Collections.sort(inChannel, new Comparator<Photo>() {
					@Override
					public int compare(Photo one, Photo other) {
						return other.likers.size() - one.likers.size();
					}
				});
			}
			return list(inChannel, request);
		});
		// A toggle: likes the photo, or takes the like back.
		server.handle("photo_like", request -> {
			User me = request.me();
			Photo photo = found(request.param("id"));
			boolean liked = !photo.likers.remove(me);
			if (liked) {
				photo.likers.add(me);
				server.people.remind(photo.owner, me, "like", "", "",
						Json.object("idx", photo.idx, "date", date(photo), "path", paths(photo)));
			}
			return Reply.ok(Json.object("liked", liked ? 1 : 0, "like_num", photo.likers.size()),
					liked ? "已喜欢" : "已取消喜欢");
		});
		// How many of my messages of each kind (People's remind) are unread, for the red dots.
		server.handle("redot/remind", request -> {
			User me = request.me();
			Map<String, Object> unread = Json.object("comment", 0, "reply", 0, "like", 0);
			for (String mod : unread.keySet()) {
				unread.put(mod, server.people.unread(me, mod));
			}
			return Reply.ok(unread);
		});
	}

	/** Stores a photo as photo_pub does: the owner's, in a channel (null: none), of kept images. */
	public Photo publish(User owner, String channel, String content, List<String> images) {
		Photo photo = new Photo(String.valueOf(++count), owner, channel == null ? null : channel(channel), content,
				Accounts.now(), images);
		photos.add(0, photo);
		return photo;
	}

	/** The photo with this idx, or null. */
	public Photo find(String idx) {
		for (Photo photo : photos) {
			if (photo.idx.equals(idx)) {
				return photo;
			}
		}
		return null;
	}

	/** The photo with this idx; none answers ret -1 "照片不存在". */
	public Photo found(String idx) {
		Photo photo = find(idx);
		if (photo == null) {
			throw new Reply.Failure("照片不存在");
		}
		return photo;
	}

	/** Every photo, newest first (a copy). */
	public List<Photo> all() {
		return new ArrayList<Photo>(photos);
	}

	public void remove(Photo photo) {
		photos.remove(photo);
	}

	public List<Photo> byOwner(User user) {
		List<Photo> owned = new ArrayList<Photo>();
		for (Photo photo : photos) {
			if (photo.owner == user) {
				owned.add(photo);
			}
		}
		return owned;
	}

	public List<Photo> likedBy(User user) {
		List<Photo> liked = new ArrayList<Photo>();
		for (Photo photo : photos) {
			if (photo.likers.contains(user)) {
				liked.add(photo);
			}
		}
		return liked;
	}

	public void addPhotoPart(PhotoPart part) {
		photoParts.add(part);
	}

	/** Page "p" of the photos as what their owners did (the feed's form), each photo in "list". */
	private Reply dynamic(List<Photo> list, Request request) {
		User viewer = request.user();
		List<Object> page = new ArrayList<Object>();
		for (Photo photo : page(list, request, PAGE_SIZE)) {
			Map<String, Object> inner = json(photo, viewer);
			inner.put("pid", photo.idx);
			inner.put("puid", photo.owner.username);
			inner.put("pdateline", String.valueOf(photo.dateline));
			inner.put("type", "photo");
			page.add(Json.object("uid", photo.owner.username, "user", inner.get("user"), "dateline",
					String.valueOf(photo.dateline), "type", "1", "list", Collections.singletonList(inner)));
		}
		return Reply.ok(page);
	}

	/** Page "p" (from 1) of the photos as the lists give them (PhotoData). */
	public Reply list(List<Photo> list, Request request) {
		List<Object> page = new ArrayList<Object>();
		for (Photo photo : page(list, request, PAGE_SIZE)) {
			page.add(json(photo, request.user()));
		}
		return Reply.ok(page).total(list.size());
	}

	/** The photo as the app reads it (PhotoData), seen by viewer (null: nobody logged in). */
	public Map<String, Object> json(Photo photo, User viewer) {
		List<Object> likers = new ArrayList<Object>();
		for (User liker : photo.likers) {
			likers.add(server.accounts.profile(liker, viewer));
		}
		Map<String, Object> json = Json.object("idx", photo.idx, "uid", photo.owner.username, "cid",
				photo.channel == null ? "" : photo.channel.idx, "dateline", String.valueOf(photo.dateline), "date",
				date(photo), "content", photo.content, "label", "", "country", "", "city", "", "distance", -1, "lng",
				"", "lat", "", "liked", photo.likers.contains(viewer) ? 1 : 0, "like_num", photo.likers.size(),
				"likers", likers, "comment_num", 0, "comments", new ArrayList<Object>(), "path", paths(photo), "user",
				server.accounts.profile(photo.owner, viewer));
		for (PhotoPart part : photoParts) {
			part.addTo(json, photo, viewer);
		}
		return json;
	}

	/** Each image in the sizes the app names (the stand-in keeps one size). */
	public static List<Object> paths(Photo photo) {
		List<Object> paths = new ArrayList<Object>();
		for (String image : photo.images) {
			paths.add(Json.object("source", image, "sumb", image, "thumb", image, "limb", image, "li", image));
		}
		return paths;
	}

	static <T> List<T> page(List<T> list, Request request, int size) {
		int page;
		try {
			page = Math.max(1, Integer.parseInt(request.param("p", "1")));
		} catch (NumberFormatException exception) {
			page = 1;
		}
		int from = Math.min(list.size(), (page - 1) * size);
		return new ArrayList<T>(list.subList(from, Math.min(list.size(), from + size)));
	}

	private Channel channel(String idx) {
		for (Channel channel : channels) {
			if (channel.idx.equals(idx)) {
				return channel;
			}
		}
		throw new Reply.Failure("频道不存在");
	}

	private List<Object> channelsJson(boolean recommendedOnly) {
		List<Object> list = new ArrayList<Object>();
		for (Channel channel : channels) {
			if (channel.recommended || !recommendedOnly) {
				list.add(Json.object("idx", channel.idx, "title", channel.title, "intro", channel.intro, "logo", "",
						"cover", ""));
			}
		}
		return list;
	}

	/** The user's photos, newest first, as user_v2's "newphoto" (their paths). */
	private List<Object> newPhotos(User user) {
		List<Object> list = new ArrayList<Object>();
		for (Photo photo : byOwner(user)) {
			list.add(Json.object("idx", photo.idx, "path", paths(photo)));
		}
		return list;
	}

	static String date(Photo photo) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(photo.dateline * 1000));
	}
}
