package com.fennonia.paixin;

import android.os.Environment;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

/**
 * Host set-up: Robolectric's Environment puts a public directory named with a leading "/" (the
 * app's "/.paixin") at the root of the machine, where a phone puts it inside its shared storage as
 * for ".paixin"; here both name the same folder in the test's own storage.
 */
@Implements(Environment.class)
public class ShadowEnvironmentPublicDirectory extends ShadowEnvironment {

	@Implementation
	protected static File getExternalStoragePublicDirectory(String type) {
		File storage = ShadowEnvironment.getExternalStoragePublicDirectory(null);
		return type == null ? storage : new File(storage, type);
	}
}
