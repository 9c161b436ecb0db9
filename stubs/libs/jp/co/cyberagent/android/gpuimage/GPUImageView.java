/*
 * Stand-in for jp.co.cyberagent.android.gpuimage.GPUImageView of GPUImage for Android (served, but
 * it needs OpenGL and native code, and lacks getmGPUImage): the view shows its image, unfiltered
 * (no GL here), in a child ImageView; the image is kept in its GPUImage.
 */
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.io.File;

public class GPUImageView extends FrameLayout
{
	private final GPUImage gpuImage;
	private final ImageView imageView;

	public GPUImageView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		gpuImage = new GPUImage(context);
		imageView = new ImageView(context);
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public GPUImage getmGPUImage()
	{
		return gpuImage;
	}

	public void setFilter(GPUImageFilter filter)
	{
		gpuImage.setFilter(filter);
		requestRender();
	}

	public void setImage(Bitmap bitmap)
	{
		gpuImage.setImage(bitmap);
		requestRender();
	}

	public void setImage(File file)
	{
		setImage(BitmapFactory.decodeFile(file.getAbsolutePath()));
	}

	/** Shows the current image again. */
	public void requestRender()
	{
		imageView.setImageBitmap(gpuImage.getBitmapWithFilterApplied());
	}
}
