/*
 * Part of the stand-in for the app's server (test code, not the app): the reply envelope the app
 * parses (NetUtils): {"ret": 1 or -1, "msg": text, "data": JSON, "token": text, "total": count}.
 * The server fills in the token when it sends the reply.
 */
package paixin.server;

import java.util.Collection;
import java.util.Map;

public final class Reply {

	/** Thrown by a handler to answer ret -1 with this message (e.g. "UNLOGIN"). */
	public static final class Failure extends RuntimeException {
		public Failure(String message) {
			super(message);
		}
	}

	final int ret;
	final String message;
	final Object data;
	private Integer total;
	/** A reply that is a file, not JSON (e.g. a zip to download), with its content type. */
	byte[] file;
	String fileType;

	private Reply(int ret, String message, Object data) {
		this.ret = ret;
		this.message = message;
		this.data = data;
	}

	/** ret 1; data is a Map (object), a List (array) or a string. */
	public static Reply ok(Object data, String message) {
		return new Reply(1, message, data);
	}

	public static Reply ok(Object data) {
		return ok(data, "");
	}

	/** ret -1 with the message the app shows or compares; data is "". */
	public static Reply fail(String message) {
		return new Reply(-1, message, "");
	}

	/** A file as the whole body of the reply (status 200), e.g. a sticker pack's zip. */
	public static Reply file(String contentType, byte[] bytes) {
		Reply reply = new Reply(1, "", "");
		reply.file = bytes;
		reply.fileType = contentType;
		return reply;
	}

	/** The "total" the app reads for paged lists; by default the size of a list in data, else 0. */
	public Reply total(int total) {
		this.total = total;
		return this;
	}

	String toJson(String token) {
		int count = total != null ? total : data instanceof Collection ? ((Collection<?>) data).size() : 0;
		Map<String, Object> envelope = Json.object("ret", ret, "msg", message, "data", data, "token", token,
				"total", count);
		return Json.write(envelope);
	}
}
