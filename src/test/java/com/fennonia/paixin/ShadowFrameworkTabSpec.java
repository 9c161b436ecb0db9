package com.fennonia.paixin;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;

/**
 * Host set-up: the framework's TabHost.TabSpec, not Robolectric's, beside ShadowFrameworkTabHost.
 */
@Implements(TabHost.TabSpec.class)
public class ShadowFrameworkTabSpec {
}
