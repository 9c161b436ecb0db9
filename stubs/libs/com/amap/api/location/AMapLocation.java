/*
 * Stand-in for com.amap.api.location.AMapLocation of the old AMap location SDK (Maven Central only
 * serves a later, different API): a fix from Android's location providers, with its error.
 */
package com.amap.api.location;

import android.location.Location;

import com.amap.api.location.core.AMapLocException;

public class AMapLocation extends Location
{
	private final AMapLocException exception = new AMapLocException(0);

	public AMapLocation(Location location)
	{
		super(location);
	}

	public AMapLocException getAMapException()
	{
		return exception;
	}
}
