/*
 * Stand-in for pl.droidsonroids.gif.GifImageButton of android-gif-drawable (served, but it needs
 * its native decoder): an ImageButton whose image set by uri is a GifDrawable, as the app's
 * callers expect when they hand getDrawable() to a MediaController.
 */
package pl.droidsonroids.gif;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageButton;

import java.io.IOException;

public class GifImageButton extends ImageButton
{
	public GifImageButton(Context context)
	{
		super(context);
	}

	public GifImageButton(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	/** Shows the GIF at uri; an unreadable uri clears the image. */
	@Override
	public void setImageURI(Uri uri)
	{
		if (uri == null)
		{
			super.setImageURI(null);
			return;
		}
		try
		{
			setImageDrawable(new GifDrawable(getContext().getContentResolver(), uri));
		}
		catch (IOException e)
		{
			Log.w("GifImageButton", "cannot read " + uri, e);
			setImageDrawable(null);
		}
	}
}
