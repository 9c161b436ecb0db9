/*
 * Part of the stand-in for the app's server (test code, not the app): a photo's detail, on the
 * photos Photos keeps. The photo with its comments (photo/with_comments; every photo list carries
 * "comments" and "comment_num" too), its comments page by page (photo_comment_list), commenting
 * or replying to a comment with text, a sticker or both (photo_comment; People's remind is told),
 * deleting one's own comment (photo_comment_del) or photo (photo_del), who liked a photo
 * (photo_likers), the photo search (search?search_type=photo: the photos whose text holds the
 * words) and reports of photos (expose with obj_type 2 needs a stored photo).
 */
package paixin.server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class PhotoDetails {

	/** Comments on a page of photo_comment_list, likers on a page of photo_likers. */
	public static final int PAGE_SIZE = 20;

	/** A comment on a photo, or a reply to one of its comments. */
	private static final class Comment {
		final String idx;
		final Photos.Photo photo;
		final User user;
		final String content;
		final String emotion;
		final long dateline;
		/** The comment replied to and its writer, or null for a comment on the photo. */
		final Comment to;

		Comment(String idx, Photos.Photo photo, User user, String content, String emotion, Comment to) {
			this.idx = idx;
			this.photo = photo;
			this.user = user;
			this.content = content;
			this.emotion = emotion;
			this.dateline = Accounts.now();
			this.to = to;
		}
	}

	private final PaixinServer server;
	/** Oldest first. */
	private final List<Comment> comments = new ArrayList<Comment>();
	private int count;

	PhotoDetails(final PaixinServer server) {
		this.server = server;
		server.photos.addPhotoPart((photo, stored, viewer) -> {
			List<Object> list = commentsJson(commentsOf(stored), viewer);
			photo.put("comments", list);
			photo.put("comment_num", list.size());
		});
		server.people.addReportTarget("2", id -> server.photos.find(id) != null);
		server.people.addSearch("photo", request -> {
			String words = request.required("search_string", "请输入搜索内容");
			List<Photos.Photo> found = new ArrayList<Photos.Photo>();
			for (Photos.Photo photo : server.photos.all()) {
				if (photo.content.contains(words)) {
					found.add(photo);
				}
			}
			if (found.isEmpty()) {
				return Reply.fail("没有找到相关的照片");
			}
			return server.photos.list(found, request);
		});
		server.handle("photo/with_comments", request -> {
			return Reply.ok(server.photos.json(server.photos.found(request.param("id")), request.user()));
		});
		server.handle("photo_comment_list", request -> {
			List<Comment> list = commentsOf(server.photos.found(request.param("id")));
			return Reply.ok(commentsJson(Photos.page(list, request, PAGE_SIZE), request.user())).total(list.size());
		});
		// pid, content, emotion (a sticker's <img> tag), and for a reply toid (the comment; the app
		// sends its writer as touid too).
		server.handle("photo_comment", request -> {
			User me = request.me();
			Photos.Photo photo = server.photos.found(request.param("pid"));
			String content = request.param("content", "");
			String emotion = request.param("emotion", "");
			if (content.trim().isEmpty() && emotion.isEmpty()) {
				return Reply.fail("评论内容不能为空");
			}
			Comment to = null;
			if (request.param("toid") != null) {
				to = comment(request.param("toid"));
				if (to.photo != photo) {
					return Reply.fail("回复的评论不存在");
				}
			}
			Comment comment = new Comment(String.valueOf(++count), photo, me, content, emotion, to);
			comments.add(comment);
			Map<String, Object> remindPhoto = Json.object("idx", photo.idx, "date", Photos.date(photo), "path",
					Photos.paths(photo));
			if (to == null) {
				server.people.remind(photo.owner, me, "comment", content, emotion, remindPhoto);
			} else {
				server.people.remind(to.user, me, "reply", content, emotion, remindPhoto);
			}
			return Reply.ok(comment.idx, to == null ? "评论成功" : "回复成功");
		});
		server.handle("photo_comment_del", request -> {
			User me = request.me();
			Comment comment = comment(request.param("id"));
			if (comment.user != me) {
				return Reply.fail("只能删除自己的评论");
			}
			comments.remove(comment);
			return Reply.ok("", "删除成功");
		});
		server.handle("photo_del", request -> {
			User me = request.me();
			Photos.Photo photo = server.photos.found(request.param("id"));
			if (photo.owner != me) {
				return Reply.fail("只能删除自己的照片");
			}
			server.photos.remove(photo);
			comments.removeAll(commentsOf(photo));
			return Reply.ok("", "删除成功");
		});
		server.handle("photo_likers", request -> {
			List<User> likers = new ArrayList<User>(server.photos.found(request.param("id")).likers);
			List<Object> list = new ArrayList<Object>();
			for (User liker : Photos.page(likers, request, PAGE_SIZE)) {
				list.add(server.accounts.profile(liker, request.user()));
			}
			return Reply.ok(list).total(likers.size());
		});
	}

	private Comment comment(String idx) {
		for (Comment comment : comments) {
			if (comment.idx.equals(idx)) {
				return comment;
			}
		}
		throw new Reply.Failure("评论不存在");
	}

	private List<Comment> commentsOf(Photos.Photo photo) {
		List<Comment> list = new ArrayList<Comment>();
		for (Comment comment : comments) {
			if (comment.photo == photo) {
				list.add(comment);
			}
		}
		return list;
	}

	/** The comments as the app reads them (PhotoComment). */
	private List<Object> commentsJson(List<Comment> list, User viewer) {
		List<Object> json = new ArrayList<Object>();
		for (Comment comment : list) {
			json.add(Json.object("idx", comment.idx, "pid", comment.photo.idx, "uid", comment.user.username, "puid",
					comment.photo.owner.username, "toid", comment.to == null ? "" : comment.to.idx, "touid",
					comment.to == null ? "" : comment.to.user.username, "dateline", String.valueOf(comment.dateline),
					"content", comment.content, "emotion", comment.emotion, "user",
					server.accounts.profile(comment.user, viewer)));
		}
		return json;
	}
}
