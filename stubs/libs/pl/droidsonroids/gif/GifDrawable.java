/*
 * Stand-in for pl.droidsonroids.gif.GifDrawable of android-gif-drawable (served, but it needs its
 * native decoder): a drawable showing the first frame of a GIF, decoded by BitmapFactory, with
 * the media controls of a one-frame animation (no duration, nothing to seek).
 */
package pl.droidsonroids.gif;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.MediaController;

import java.io.IOException;
import java.io.InputStream;

public class GifDrawable extends Drawable implements MediaController.MediaPlayerControl
{
	private final Bitmap frame;
	private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private boolean playing = true;

	/** Reads the GIF at uri; its first frame, or nothing if it is not an image. */
	public GifDrawable(ContentResolver resolver, Uri uri) throws IOException
	{
		InputStream in = resolver.openInputStream(uri);
		if (in == null)
		{
			throw new IOException("cannot open " + uri);
		}
		try
		{
			frame = BitmapFactory.decodeStream(in);
		}
		finally
		{
			in.close();
		}
	}

	@Override
	public void draw(Canvas canvas)
	{
		if (frame != null)
		{
			canvas.drawBitmap(frame, null, getBounds(), paint);
		}
	}

	@Override
	public int getIntrinsicWidth()
	{
		return frame != null ? frame.getWidth() : -1;
	}

	@Override
	public int getIntrinsicHeight()
	{
		return frame != null ? frame.getHeight() : -1;
	}

	@Override
	public void setAlpha(int alpha)
	{
		paint.setAlpha(alpha);
		invalidateSelf();
	}

	@Override
	public void setColorFilter(ColorFilter colorFilter)
	{
		paint.setColorFilter(colorFilter);
		invalidateSelf();
	}

	@Override
	public int getOpacity()
	{
		return PixelFormat.TRANSLUCENT;
	}

	@Override
	public void start()
	{
		playing = true;
	}

	@Override
	public void pause()
	{
		playing = false;
	}

	@Override
	public int getDuration()
	{
		return 0;
	}

	@Override
	public int getCurrentPosition()
	{
		return 0;
	}

	@Override
	public void seekTo(int position)
	{
	}

	@Override
	public boolean isPlaying()
	{
		return playing;
	}

	@Override
	public int getBufferPercentage()
	{
		return 100;
	}

	@Override
	public boolean canPause()
	{
		return true;
	}

	@Override
	public boolean canSeekBackward()
	{
		return false;
	}

	@Override
	public boolean canSeekForward()
	{
		return false;
	}

	@Override
	public int getAudioSessionId()
	{
		return 0;
	}
}
