/*
 * Stand-in for com.amap.api.location.AMapLocationListener of the old AMap location SDK (Maven
 * Central only serves a later, different API): an Android location listener that also takes AMap
 * fixes.
 */
package com.amap.api.location;

import android.location.LocationListener;

public interface AMapLocationListener extends LocationListener
{
	void onLocationChanged(AMapLocation location);
}
