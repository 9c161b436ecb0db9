/*
 * Stand-in for com.easemob.util.LatLng of the Easemob chat SDK 2.x (not served by Maven
 * Central): a latitude and longitude pair.
 */
package com.easemob.util;

public class LatLng
{
	public final double latitude;
	public final double longitude;

	public LatLng(double latitude, double longitude)
	{
		this.latitude = latitude;
		this.longitude = longitude;
	}
}
