/*
 * Part of the stand-in for the app's server (test code, not the app): the photos of chat photo
 * swaps. photo_exchange_v3 (step "upload", by the logged-in user as "selfid") keeps the swapped
 * picture and a thumbnail of it, and the swap's other party ("otherid") by its "trace", and answers
 * their paths, "image" and "thumbnail", which the app carries in its swap messages; the chat itself
 * runs in the app (the in-process chat SDK).
 */
package paixin.server;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

public final class Chats {

	/** The longest side of a thumbnail, twice the 93dp a swap row shows. */
	static final int THUMBNAIL_SIDE = 186;

	/** The other party of each swap an upload started, by the swap's trace. */
	public final Map<String, String> otherParties = new HashMap<String, String>();

	Chats(final PaixinServer server) {
		server.handle("photo_exchange_v3", request -> {
			User me = request.me();
			if (!"upload".equals(request.param("step"))) {
				return Reply.fail("未知操作");
			}
			request.required("trace", "缺少交换标识");
			if (!me.paixinID.equals(request.param("selfid"))) {
				return Reply.fail("只能上传自己的照片");
			}
			Request.Upload upload = request.file("userfile");
			if (upload == null || upload.bytes.length == 0) {
				return Reply.fail("请选择图片");
			}
			String image = server.images.save(upload);
			String thumbnail = image.substring(0, image.lastIndexOf('.')).replace("upload/", "upload/th") + ".jpg";
			server.images.put(thumbnail, thumbnail(upload.bytes));
			otherParties.put(request.param("trace"), request.param("otherid"));
			return Reply.ok(Json.object("image", image, "thumbnail", thumbnail), "上传成功");
		});
	}

	/** The picture scaled down to THUMBNAIL_SIDE as a JPEG, or as it is if it cannot be read. */
	private static byte[] thumbnail(byte[] picture) throws IOException {
		BufferedImage image = ImageIO.read(new ByteArrayInputStream(picture));
		if (image == null) {
			return picture;
		}
		double scale = Math.min(1, (double) THUMBNAIL_SIDE / Math.max(image.getWidth(), image.getHeight()));
		int width = Math.max(1, (int) Math.round(image.getWidth() * scale));
		int height = Math.max(1, (int) Math.round(image.getHeight() * scale));
		BufferedImage small = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		small.getGraphics().drawImage(image.getScaledInstance(width, height, Image.SCALE_SMOOTH), 0, 0, null);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ImageIO.write(small, "jpg", bytes);
		return bytes.toByteArray();
	}
}
