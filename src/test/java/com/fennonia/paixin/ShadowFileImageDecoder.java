package com.fennonia.paixin;

import android.graphics.ImageDecoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowImageDecoder;

import java.io.FileDescriptor;
import java.io.FileInputStream;

/**
 * Host set-up: Robolectric's ImageDecoder shadow cannot open a picture from a file descriptor (and
 * misses this SDK's form of the call), so a picture decoded from a file or a content uri (as
 * MediaStore.Images.Media.insertImage and getBitmap do) has no decoder. Here it is read from the
 * descriptor as a stream, as the shadow reads streams; the rest is Robolectric's shadow as it is.
 */
@Implements(value = ImageDecoder.class, isInAndroidSdk = false)
public class ShadowFileImageDecoder extends ShadowImageDecoder {

	@Implementation
	protected static ImageDecoder nCreate(FileDescriptor fd, long length, boolean preferAnimation,
			ImageDecoder.Source source) {
		return ImageDecoder_nCreateInputStream(new FileInputStream(fd), null, source);
	}
}
