package com.fennonia.paixin;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Host set-up: Robolectric's own TabHost shadow keeps the tabs to itself and puts no indicator in
 * the TabWidget, which the tab screens (TabFragment, TabBottomFragment and their hosts) read; with
 * this shadow the framework's TabHost runs as it is.
 */
@Implements(TabHost.class)
public class ShadowFrameworkTabHost extends ShadowViewGroup {
}
