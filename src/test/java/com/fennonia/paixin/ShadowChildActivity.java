package com.fennonia.paixin;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.reflector.Accessor;
import org.robolectric.util.reflector.ForType;

/**
 * Host set-up: Robolectric's Activity shadow answers getParent() from a field of its own that only
 * tests set, so a tab activity that Homepage (an ActivityGroup) starts had no parent; with this
 * shadow it answers the parent the framework attached.
 */
@Implements(Activity.class)
public class ShadowChildActivity extends ShadowActivity {

	@RealObject
	private Activity realActivity;

	@Implementation
	@Override
	protected Activity getParent() {
		Activity parent = super.getParent();
		return parent != null ? parent : reflector(ActivityReflector.class, realActivity).getParent();
	}

	@ForType(Activity.class)
	interface ActivityReflector {
		@Accessor("mParent")
		Activity getParent();
	}
}
