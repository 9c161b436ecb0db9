package com.fennonia.paixin;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

import java.io.ByteArrayOutputStream;

/**
 * Host set-up: Robolectric's camera never reports focus by itself and hands takePicture's JPEG
 * callback an empty picture. A camera reports focus soon after it is asked, and hands a JPEG: this
 * one reports it on the main thread, and its picture is a JPEG of the size its parameters ask for,
 * a plain grey frame (nothing is filmed here). The rest is Robolectric's camera shadow as it is.
 */
@SuppressWarnings("deprecation")
@Implements(Camera.class)
public class ShadowCameraPicture extends ShadowCamera {

	@RealObject
	private Camera camera;

	@Implementation
	protected void autoFocus(final Camera.AutoFocusCallback callback) {
		if (callback != null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					callback.onAutoFocus(true, camera);
				}
			});
		}
	}

	@Implementation
	protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
		if (shutter != null) {
			shutter.onShutter();
		}
		Camera.Size size = camera.getParameters().getPictureSize();
		Bitmap frame = Bitmap.createBitmap(size.width, size.height, Bitmap.Config.ARGB_8888);
		frame.eraseColor(Color.GRAY);
		ByteArrayOutputStream picture = new ByteArrayOutputStream();
		frame.compress(Bitmap.CompressFormat.JPEG, 90, picture);
		if (jpeg != null) {
			jpeg.onPictureTaken(picture.toByteArray(), camera);
		}
	}
}
