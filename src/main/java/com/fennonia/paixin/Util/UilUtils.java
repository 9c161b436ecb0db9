package com.fennonia.paixin.Util;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fennonia.paixin.Activity.ImageBrowser;
import com.fennonia.paixin.Application.PXApplication;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * Image loading through Universal Image Loader. initImageLoader runs once at start-up
 * (PXApplication); each Uil* method loads a URL into a view, some reshaping the bitmap first.
 * The forms with a cache id also keep the shown bitmap under that id, in memory and in
 * .paixin/temp, where the lists look before they download.
 */
public class UilUtils {

	private static final DisplayImageOptions options = new DisplayImageOptions.Builder()
			.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).build();

	public static void initImageLoader(Context context) {
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
				.threadPriority(Thread.NORM_PRIORITY - 2).denyCacheImageMultipleSizesInMemory()
				.diskCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO).defaultDisplayImageOptions(options).build();
		ImageLoader.getInstance().init(config);
	}

	/**
	 * Turns the loaded bitmap into the one the view shows and keeps it where the caller wants it.
	 */
	private static abstract class Shaper {
		abstract Bitmap shape(Bitmap loaded);

		void keep(Bitmap shown) {
		}
	}

	private static void display(ImageView imageView, String url, final Shaper shaper) {
		ImageLoader.getInstance().displayImage(url, imageView, options, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				if (loadedImage != null) {
					Bitmap shown = shaper.shape(loadedImage);
					((ImageView) view).setImageBitmap(shown);
					shaper.keep(shown);
				}
			}
		});
	}

	/**
	 * Keeps a bitmap in ChatImageCache and in .paixin/temp under cacheId.
	 */
	private static void keepInChatCache(String cacheId, Bitmap bitmap) {
		ChatImageCache.getInstance().put(cacheId, bitmap);
		FileUtils.saveMyBitmap(cacheId, bitmap);
	}

	public static void UilDownloadRawImage(ImageView imageView, String url) {
		ImageLoader.getInstance().displayImage(url, imageView, options);
	}

	public static void UilDownloadRawImage(ImageView imageView, String url, final String cacheId) {
		display(imageView, url, new Shaper() {
			@Override
			Bitmap shape(Bitmap loaded) {
				return loaded;
			}

			@Override
			void keep(Bitmap shown) {
				keepInChatCache(cacheId, shown);
			}
		});
	}

	public static void UilDownloadImage(ImageView imageView, String url) {
		UilDownloadRawImage(imageView, url);
	}

	/**
	 * The centre square of the image.
	 */
	public static void UilDownloadAutoSquareImage(ImageView imageView, String url) {
		display(imageView, url, new Shaper() {
			@Override
			Bitmap shape(Bitmap loaded) {
				return ImageUtils.ImageCropToSquare(loaded);
			}
		});
	}

	/**
	 * A community cover: screen wide, with the 1.56 : 1 proportions of its header.
	 */
	public static void UilDownloadCommunityBgImage(ImageView imageView, String url) {
		display(imageView, url, new Shaper() {
			@Override
			Bitmap shape(Bitmap loaded) {
				return ImageUtils.ImageCropToRectangle(loaded, GlobalVariables.screenWidth,
						(int) (GlobalVariables.screenWidth / 1.56));
			}
		});
	}

	/**
	 * Shows the small image; a tap opens the full-size one in ImageBrowser.
	 */
	public static void UilDownloadLowImageWithClick(final ImageView imageView, String lowUrl,
			final String sourceUrl) {
		UilDownloadRawImage(imageView, lowUrl);
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(imageView.getContext(), ImageBrowser.class);
				intent.putExtra("urls", new String[] { sourceUrl });
				intent.putExtra("index", "0");
				imageView.getContext().startActivity(intent);
			}
		});
	}

	/**
	 * The image scaled to the screen width, keeping its proportions.
	 */
	public static void UilDownloadRawImageMatchWidth(ImageView imageView, String url) {
		display(imageView, url, new Shaper() {
			@Override
			Bitmap shape(Bitmap loaded) {
				return matchScreenWidth(loaded);
			}
		});
	}

	/**
	 * A sticker pack cover: screen wide, cut to half the screen width high around its middle.
	 */
	public static void UilDownloadRawImageMatchWidthCutStickerCover(ImageView imageView, String url) {
		display(imageView, url, new Shaper() {
			@Override
			Bitmap shape(Bitmap loaded) {
				return ImageUtils.ImageCropToRectangle(matchScreenWidth(loaded), GlobalVariables.screenWidth,
						GlobalVariables.screenWidth / 2);
			}
		});
	}

	private static Bitmap matchScreenWidth(Bitmap bitmap) {
		int width = GlobalVariables.screenWidth;
		int height = Math.max(1, bitmap.getHeight() * width / bitmap.getWidth());
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}

	/**
	 * A square avatar of the given size with rounded corners (GlobalVariables.imageRadiusRatio).
	 */
	public static void UilDownloadRoundedCornerImage(ImageView imageView, String url, final int size) {
		display(imageView, url, new RoundedCorner(size));
	}

	public static void UilDownloadRoundedCornerImage(ImageView imageView, String url, final int size,
			final String cacheId) {
		display(imageView, url, new RoundedCorner(size) {
			@Override
			void keep(Bitmap shown) {
				keepInChatCache(cacheId, shown);
			}
		});
	}

	/**
	 * As UilDownloadRoundedCornerImage, kept in PXApplication.headCaches (the chat avatars) and in
	 * .paixin/temp under cacheId.
	 */
	public static void UilDownloadRoundedCornerImageWithCache(ImageView imageView, String url, int size,
			final String cacheId) {
		display(imageView, url, new RoundedCorner(size) {
			@Override
			void keep(Bitmap shown) {
				PXApplication.getInstance().headCaches.put(cacheId, shown);
				FileUtils.saveMyBitmap(cacheId, shown);
			}
		});
	}

	/**
	 * The rounded avatar of a personal page; its frame shows once the avatar is there.
	 */
	public static void UilDownloadPersonalPageAvatar(ImageView imageView, String url,
			final LinearLayout avatarBackground) {
		final int size = LayoutResizer.getRealWidth(360);
		display(imageView, url, new RoundedCorner(size) {
			@Override
			void keep(Bitmap shown) {
				avatarBackground.setVisibility(View.VISIBLE);
			}
		});
	}

	/**
	 * My picture of a photo swap, kept in memory and in .paixin/temp under its file name.
	 */
	public static void UilDownloadMySwapImage(ImageView imageView, String url, int size,
			Resources resources) {
		final String cacheId = url.substring(url.lastIndexOf("/") + 1);
		display(imageView, url, new RoundedCorner(size) {
			@Override
			void keep(Bitmap shown) {
				keepInChatCache(cacheId, shown);
			}
		});
	}

	/**
	 * The other side's picture of a photo swap. Until the swap is done (trace 0) it is shown
	 * pixelated. It is kept under trace + file name, in memory and in .paixin/temp/<username>.
	 */
	public static void UilDownloadOtherSwapImage(ImageView imageView, String url, int size,
			final int trace, Resources resources, final String username) {
		final String cacheId = trace + url.substring(url.lastIndexOf("/") + 1);
		display(imageView, url, new RoundedCorner(size) {
			@Override
			Bitmap shape(Bitmap loaded) {
				Bitmap rounded = super.shape(loaded);
				return trace == 1 ? rounded : pixelate(rounded);
			}

			@Override
			void keep(Bitmap shown) {
				ChatImageCache.getInstance().put(cacheId, shown);
				FileUtils.save(Environment.getExternalStoragePublicDirectory(GlobalVariables.FILE_PIC_TEMP
						+ "/" + username), cacheId, shown);
			}
		});
	}

	private static Bitmap pixelate(Bitmap bitmap) {
		Bitmap small = Bitmap.createScaledBitmap(bitmap, 8, 8, false);
		return Bitmap.createScaledBitmap(small, bitmap.getWidth(), bitmap.getHeight(), false);
	}

	private static class RoundedCorner extends Shaper {
		private final int size;

		RoundedCorner(int size) {
			this.size = size;
		}

		@Override
		Bitmap shape(Bitmap loaded) {
			return ImageUtils.toRoundCorner(ImageUtils.ImageCropToSquare(loaded), size,
					GlobalVariables.imageRadiusRatio);
		}
	}
}
