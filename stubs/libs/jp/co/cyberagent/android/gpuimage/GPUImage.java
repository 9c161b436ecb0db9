/*
 * Stand-in for jp.co.cyberagent.android.gpuimage.GPUImage of GPUImage for Android (served, but it
 * needs OpenGL and native code), a plain stand-in of the renderer: there is no GL here, so the
 * surface gets a renderer that draws nothing, the camera preview is not drawn and the filter is
 * not applied; getBitmapWithFilterApplied hands back the image it was given, unfiltered.
 * saveToPictures really writes the bitmap as a JPEG to the public Pictures/<folder>/<fileName>
 * on a worker thread and answers the file's Uri on the main thread.
 */
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GPUImage
{
	public interface OnPictureSavedListener
	{
		void onPictureSaved(Uri uri);
	}

	private static final int JPEG_QUALITY = 90;

	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private Bitmap image;

	public GPUImage(Context context)
	{
	}

	/** The surface the preview would be drawn on, rendered when asked; nothing is drawn without GL. */
	public void setGLSurfaceView(GLSurfaceView view)
	{
		view.setEGLContextClientVersion(2);
		view.setRenderer(new GLSurfaceView.Renderer()
		{
			@Override
			public void onSurfaceCreated(GL10 unused, EGLConfig config)
			{
			}

			@Override
			public void onSurfaceChanged(GL10 unused, int width, int height)
			{
			}

			@Override
			public void onDrawFrame(GL10 unused)
			{
			}
		});
		view.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
	}

	/** The camera whose preview would be filtered; nothing is drawn without GL. */
	public void setUpCamera(Camera camera, int degrees, boolean flipHorizontal, boolean flipVertical)
	{
	}

	/** The filter the image would be drawn through; nothing is drawn without GL. */
	public void setFilter(GPUImageFilter filter)
	{
	}

	public void setImage(Bitmap bitmap)
	{
		image = bitmap;
	}

	/** The image as given: no filter is applied without GL. */
	public Bitmap getBitmapWithFilterApplied()
	{
		return image;
	}

	public void saveToPictures(final Bitmap bitmap, final String folderName, final String fileName,
			final OnPictureSavedListener listener)
	{
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				File folder = new File(Environment.getExternalStoragePublicDirectory(
						Environment.DIRECTORY_PICTURES), folderName);
				final File file = new File(folder, fileName);
				try
				{
					folder.mkdirs();
					OutputStream out = new FileOutputStream(file);
					try
					{
						bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out);
					}
					finally
					{
						out.close();
					}
				}
				catch (IOException e)
				{
					Log.e("GPUImage", "cannot save " + file, e);
					return;
				}
				mainHandler.post(new Runnable()
				{
					@Override
					public void run()
					{
						listener.onPictureSaved(Uri.fromFile(file));
					}
				});
			}
		}, "GPUImage save").start();
	}
}
