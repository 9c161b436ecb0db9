/*
 * Stand-in for com.amap.api.location.LocationProviderProxy of the old AMap location SDK (Maven
 * Central only serves a later, different API): the name of AMap's network location provider.
 */
package com.amap.api.location;

public class LocationProviderProxy
{
	public static final String AMapNetwork = "lbs";
}
