/*
 * Part of the stand-in for the app's server (test code, not the app): uploaded images, kept in
 * memory under relative paths "upload/<number>.<extension>" and served back by GET at
 * "/upload/..." on every host. The app puts its own prefix before such a path
 * (http://img.photoshare.example/ for avatars and users, http://media.example/ for photos).
 */
package paixin.server;

import java.util.HashMap;
import java.util.Map;

public final class Images {
	private final Map<String, byte[]> images = new HashMap<String, byte[]>();
	private int count;

	/** Keeps the upload and returns its relative path. */
	public String save(Request.Upload upload) {
		String extension = "jpg";
		String filename = upload.filename.toLowerCase();
		if (filename.endsWith(".png") || filename.endsWith(".gif") || filename.endsWith(".jpeg")) {
			extension = filename.substring(filename.lastIndexOf('.') + 1);
		}
		String path = "upload/" + (++count) + "." + extension;
		images.put(path, upload.bytes);
		return path;
	}

	/** Keeps an image the server makes itself (e.g. sticker images) under the given path. */
	public void put(String path, byte[] bytes) {
		images.put(path, bytes);
	}

	/** The image kept under this relative path, or null. */
	public byte[] get(String path) {
		return images.get(path);
	}

	static String contentType(String path) {
		if (path.endsWith(".png")) {
			return "image/png";
		}
		if (path.endsWith(".gif")) {
			return "image/gif";
		}
		return "image/jpeg";
	}
}
