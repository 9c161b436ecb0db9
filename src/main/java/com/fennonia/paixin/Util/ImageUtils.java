package com.fennonia.paixin.Util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.DisplayMetrics;

import com.easemob.util.PathUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Bitmap crops and rounding, sizes in dp, chat image paths and the downloaded sticker folders.
 */
public class ImageUtils {

	/**
	 * Pixels for a size in dp, at the density PXApplication stored at start-up.
	 */
	public static int dp2px(float dp) {
		return (int) (dp * GlobalVariables.screenDensity + 0.5f);
	}

	/**
	 * The activity's display size: [0] width, [1] height, in pixels.
	 */
	public static int[] getDisplayMetrics(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return new int[] { dm.widthPixels, dm.heightPixels };
	}

	/**
	 * The left square of a landscape shot.
	 */
	public static Bitmap CaptureSquareLeft(Bitmap bitmap) {
		int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
		return Bitmap.createBitmap(bitmap, 0, 0, side, side);
	}

	/**
	 * The right square of a landscape shot.
	 */
	public static Bitmap CaptureSquareRight(Bitmap bitmap) {
		int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
		return Bitmap.createBitmap(bitmap, bitmap.getWidth() - side, 0, side, side);
	}

	/**
	 * The top square of a portrait shot.
	 */
	public static Bitmap CaptureSquareTop(Bitmap bitmap) {
		return CaptureSquareLeft(bitmap);
	}

	/**
	 * The centre square.
	 */
	public static Bitmap ImageCropToSquare(Bitmap bitmap) {
		int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
		return Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2, (bitmap.getHeight() - side) / 2,
				side, side);
	}

	/**
	 * The centre part with the proportions width:height, scaled to width x height.
	 */
	public static Bitmap ImageCropToRectangle(Bitmap bitmap, int width, int height) {
		int cropWidth = bitmap.getWidth();
		int cropHeight = cropWidth * height / width;
		if (cropHeight > bitmap.getHeight()) {
			cropHeight = bitmap.getHeight();
			cropWidth = cropHeight * width / height;
		}
		Bitmap cropped = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - cropWidth) / 2,
				(bitmap.getHeight() - cropHeight) / 2, cropWidth, cropHeight);
		return Bitmap.createScaledBitmap(cropped, width, height, true);
	}

	/**
	 * The bottom strip, at most width wide and height high; null when there is none (no bitmap, as
	 * for a view not drawn yet, or an empty strip, as before PersonalPage has measured its header).
	 */
	public static Bitmap ImageCropBottom(Bitmap bitmap, int width, int height) {
		if (bitmap == null || width <= 0 || height <= 0) {
			return null;
		}
		int cropWidth = Math.min(width, bitmap.getWidth());
		int cropHeight = Math.min(height, bitmap.getHeight());
		return Bitmap.createBitmap(bitmap, 0, bitmap.getHeight() - cropHeight, cropWidth, cropHeight);
	}

	/**
	 * The bitmap scaled to size x size with corners of radius size * radiusRatio.
	 */
	public static Bitmap toRoundCorner(Bitmap bitmap, int size, double radiusRatio) {
		Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		float radius = (float) (size * radiusRatio);
		drawClipped(bitmap, output, radius);
		return output;
	}

	/**
	 * The centre square cut to a circle.
	 */
	public static Bitmap toRoundBitmap(Bitmap bitmap) {
		Bitmap square = ImageCropToSquare(bitmap);
		int side = square.getWidth();
		Bitmap output = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
		drawClipped(square, output, side / 2f);
		return output;
	}

	/**
	 * Draws source over the whole of target inside a rounded rectangle of the given radius.
	 */
	private static void drawClipped(Bitmap source, Bitmap target, float radius) {
		Canvas canvas = new Canvas(target);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		RectF rect = new RectF(0, 0, target.getWidth(), target.getHeight());
		canvas.drawRoundRect(rect, radius, radius, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(source, new Rect(0, 0, source.getWidth(), source.getHeight()),
				new Rect(0, 0, target.getWidth(), target.getHeight()), paint);
	}

	/**
	 * Where the chat SDK keeps a received image, by the file name of its remote URL.
	 */
	public static String getImagePath(String remoteUrl) {
		String imageName = remoteUrl.substring(remoteUrl.lastIndexOf("/") + 1);
		return PathUtil.getInstance().getImagePath() + "/" + imageName;
	}

	/**
	 * Where the thumbnail of a chat image is kept: "th" before the file name, in the same folder.
	 */
	public static String getThumbnailImagePath(String thumbRemoteUrl) {
		String imageName = thumbRemoteUrl.substring(thumbRemoteUrl.lastIndexOf("/") + 1);
		return PathUtil.getInstance().getImagePath() + "/th" + imageName;
	}

	/**
	 * The downloaded sticker packs: the sticker_<id> folders StickerDetail unzips into the given
	 * .paixin folder, by name.
	 */
	public static List<String> getEmoteDirectoryFiles(String paixinFolder) {
		List<String> folders = new ArrayList<String>();
		File[] files = new File(paixinFolder).listFiles();
		if (files != null) {
			Arrays.sort(files);
			for (File file : files) {
				if (file.isDirectory() && file.getName().startsWith("sticker_")) {
					folders.add(file.getAbsolutePath());
				}
			}
		}
		return folders;
	}

	/**
	 * The id of the sticker pack a local sticker file lies in: the run of digits that ends its
	 * folder's name, so ".../sticker_12/a.png" gives "12".
	 */
	public static String getStickerId(String path) {
		int lastIndexOfSlash = path.lastIndexOf("/");
		int idStart = lastIndexOfSlash;
		while (idStart > 0 && Character.isDigit(path.charAt(idStart - 1))) {
			idStart--;
		}
		return path.substring(idStart, lastIndexOfSlash);
	}

	/**
	 * For each pack folder the image its menu shows: the first .png that has no .gif beside it, or
	 * else its first sticker (then every .png is one).
	 */
	public static List<String> getEmoteDirectoryFilesBanner(List<String> folders) {
		List<String> banners = new ArrayList<String>();
		for (String folder : folders) {
			List<String> pngs = getPngFiles(folder);
			String banner = pngs.size() > 0 ? pngs.get(0) : null;
			for (String png : pngs) {
				if (!new File(png.replace(".png", ".gif")).exists()) {
					banner = png;
					break;
				}
			}
			banners.add(banner);
		}
		return banners;
	}

	/**
	 * The stickers of a pack folder: each .png preview that has its .gif beside it, by name.
	 */
	public static List<String> getEmoteDirectoryFilesUri(String folder) {
		List<String> stickers = new ArrayList<String>();
		for (String png : getPngFiles(folder)) {
			if (new File(png.replace(".png", ".gif")).exists()) {
				stickers.add(png);
			}
		}
		return stickers;
	}

	private static List<String> getPngFiles(String folder) {
		ArrayList<String> pngs = new ArrayList<String>();
		FileUtils.GetFilesWithExtension(folder, ".png", false, pngs);
		return pngs;
	}
}
