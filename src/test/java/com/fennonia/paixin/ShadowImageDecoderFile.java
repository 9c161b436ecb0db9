package com.fennonia.paixin;

import android.graphics.ImageDecoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowImageDecoder;

import java.io.FileDescriptor;
import java.io.FileInputStream;

/**
 * Host set-up: Robolectric's ImageDecoder (without its native graphics mode) has no answer for
 * SDK 35's way of opening a picture from a file or a content URI (nCreate with a file descriptor
 * and a length), so decoding one (MediaStore's insertImage with a path, ImageView.setImageURI)
 * found no decoder. Here the descriptor is read as a stream, which Robolectric does decode.
 */
@Implements(value = ImageDecoder.class, isInAndroidSdk = false)
public class ShadowImageDecoderFile extends ShadowImageDecoder {

	@Implementation
	protected static ImageDecoder nCreate(FileDescriptor fileDescriptor, long length, boolean preferAnimation,
			ImageDecoder.Source source) {
		return ImageDecoder_nCreateInputStream(new FileInputStream(fileDescriptor), null, source);
	}
}
