package com.fennonia.paixin;

import android.os.Environment;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

/**
 * Host set-up: Robolectric resolves Environment.getExternalStoragePublicDirectory("/.paixin") (the
 * app's folders start with a slash) to the machine's own /.paixin; as on a device, the folder is
 * kept under the test's external storage.
 */
@Implements(Environment.class)
public class ShadowPublicDirectoryEnvironment extends ShadowEnvironment {

	@Implementation
	protected static File getExternalStoragePublicDirectory(String type) {
		return new File(Environment.getExternalStorageDirectory(), type);
	}
}
