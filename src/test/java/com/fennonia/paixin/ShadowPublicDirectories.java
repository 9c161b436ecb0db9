package com.fennonia.paixin;

import android.os.Environment;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

/**
 * Host set-up: Robolectric resolves the name given to Environment.getExternalStoragePublicDirectory
 * as a path, so a name with a leading slash (the app's "/.paixin", where sticker packs go) lands at
 * the machine's root, shared by every run. On a device the name is a child of external storage
 * whatever its slashes, and here it is too.
 */
@Implements(Environment.class)
public class ShadowPublicDirectories extends ShadowEnvironment {

	@Implementation
	protected static File getExternalStoragePublicDirectory(String type) {
		while (type != null && type.startsWith(File.separator)) {
			type = type.substring(1);
		}
		return ShadowEnvironment.getExternalStoragePublicDirectory(type);
	}
}
