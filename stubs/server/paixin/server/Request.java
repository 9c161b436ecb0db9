/*
 * Part of the stand-in for the app's server (test code, not the app): one request to /api/...,
 * with its parameters (GET query, form-urlencoded or multipart/form-data body), its uploaded
 * files and the session its cookie names.
 */
package paixin.server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public final class Request {

	private static final Charset UTF8 = Charset.forName("UTF-8");

	/** A file sent in a multipart body. */
	public static final class Upload {
		public final String filename;
		public final String contentType;
		public final byte[] bytes;

		Upload(String filename, String contentType, byte[] bytes) {
			this.filename = filename;
			this.contentType = contentType;
			this.bytes = bytes;
		}
	}

	public final Session session;
	private final Map<String, String> parameters = new LinkedHashMap<String, String>();
	private final Map<String, Upload> files = new LinkedHashMap<String, Upload>();

	Request(Session session, String rawQuery, String contentType, byte[] body) {
		this.session = session;
		parseUrlEncoded(rawQuery);
		if (contentType != null && contentType.toLowerCase().startsWith("multipart/form-data")) {
			parseMultipart(contentType, body);
		} else if (body.length > 0) {
			parseUrlEncoded(new String(body, UTF8));
		}
	}

	/** The parameter's value, or null when it was not sent. */
	public String param(String name) {
		return parameters.get(name);
	}

	public String param(String name, String fallback) {
		String value = parameters.get(name);
		return value != null ? value : fallback;
	}

	/** The parameter's value; a missing or empty one answers ret -1 with the given message. */
	public String required(String name, String message) {
		String value = parameters.get(name);
		if (value == null || value.isEmpty()) {
			throw new Reply.Failure(message);
		}
		return value;
	}

	public Map<String, String> params() {
		return Collections.unmodifiableMap(parameters);
	}

	/** The file sent under this name, or null. */
	public Upload file(String name) {
		return files.get(name);
	}

	/** The user logged in on this session, or null. */
	public User user() {
		return session.user;
	}

	/** The user logged in on this session; without one the reply is ret -1 "UNLOGIN". */
	public User me() {
		if (session.user == null) {
			throw new Reply.Failure("UNLOGIN");
		}
		return session.user;
	}

	private void parseUrlEncoded(String text) {
		if (text == null || text.isEmpty()) {
			return;
		}
		for (String pair : text.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int equals = pair.indexOf('=');
			String name = equals < 0 ? pair : pair.substring(0, equals);
			String value = equals < 0 ? "" : pair.substring(equals + 1);
			parameters.put(decode(name), decode(value));
		}
	}

	private static String decode(String text) {
		try {
			return URLDecoder.decode(text, "UTF-8");
		} catch (UnsupportedEncodingException | IllegalArgumentException exception) {
			return text;
		}
	}

	private void parseMultipart(String contentType, byte[] body) {
		String boundary = null;
		for (String part : contentType.split(";")) {
			part = part.trim();
			if (part.startsWith("boundary=")) {
				boundary = part.substring("boundary=".length()).replace("\"", "");
			}
		}
		if (boundary == null) {
			return;
		}
		byte[] delimiter = ("--" + boundary).getBytes(UTF8);
		int start = indexOf(body, delimiter, 0);
		while (start >= 0) {
			int partStart = start + delimiter.length;
			// "--" after the delimiter closes the body.
			if (partStart + 1 < body.length && body[partStart] == '-' && body[partStart + 1] == '-') {
				return;
			}
			partStart = skipLineEnd(body, partStart);
			int next = indexOf(body, delimiter, partStart);
			if (next < 0) {
				return;
			}
			int partEnd = next;
			// The line end before the next delimiter belongs to the delimiter.
			if (partEnd >= 2 && body[partEnd - 2] == '\r' && body[partEnd - 1] == '\n') {
				partEnd -= 2;
			} else if (partEnd >= 1 && body[partEnd - 1] == '\n') {
				partEnd -= 1;
			}
			readPart(Arrays.copyOfRange(body, partStart, Math.max(partStart, partEnd)));
			start = next;
		}
	}

	private void readPart(byte[] part) {
		int headersEnd = indexOf(part, "\r\n\r\n".getBytes(UTF8), 0);
		int contentStart = headersEnd + 4;
		if (headersEnd < 0) {
			headersEnd = indexOf(part, "\n\n".getBytes(UTF8), 0);
			contentStart = headersEnd + 2;
		}
		if (headersEnd < 0) {
			return;
		}
		String name = null;
		String filename = null;
		String partType = "application/octet-stream";
		for (String line : new String(part, 0, headersEnd, UTF8).split("\r?\n")) {
			String lower = line.toLowerCase();
			if (lower.startsWith("content-disposition:")) {
				name = attribute(line, "name");
				filename = attribute(line, "filename");
			} else if (lower.startsWith("content-type:")) {
				partType = line.substring("content-type:".length()).trim();
			}
		}
		if (name == null) {
			return;
		}
		byte[] content = Arrays.copyOfRange(part, contentStart, part.length);
		if (filename != null) {
			files.put(name, new Upload(filename, partType, content));
		} else {
			parameters.put(name, new String(content, UTF8));
		}
	}

	/** The value of name="..." in a Content-Disposition line (not matching inside filename=). */
	private static String attribute(String line, String attributeName) {
		for (String piece : line.split(";")) {
			piece = piece.trim();
			if (piece.startsWith(attributeName + "=")) {
				String value = piece.substring(attributeName.length() + 1).trim();
				if (value.startsWith("\"") && value.endsWith("\"") && value.length() >= 2) {
					value = value.substring(1, value.length() - 1);
				}
				return value;
			}
		}
		return null;
	}

	private static int skipLineEnd(byte[] body, int position) {
		if (position < body.length && body[position] == '\r') {
			position++;
		}
		if (position < body.length && body[position] == '\n') {
			position++;
		}
		return position;
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer: for (int position = from; position <= data.length - pattern.length; position++) {
			for (int offset = 0; offset < pattern.length; offset++) {
				if (data[position + offset] != pattern[offset]) {
					continue outer;
				}
			}
			return position;
		}
		return -1;
	}

	static byte[] readAll(InputStream input) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int count = input.read(buffer); count >= 0; count = input.read(buffer)) {
			bytes.write(buffer, 0, count);
		}
		return bytes.toByteArray();
	}
}
