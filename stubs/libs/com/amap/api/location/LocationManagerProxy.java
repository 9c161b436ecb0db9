/*
 * Stand-in for com.amap.api.location.LocationManagerProxy of the old AMap location SDK (Maven
 * Central only serves a later, different API), a plain stand-in that hands on to Android's
 * LocationManager: AMap's network provider "lbs" is Android's network provider (and also GPS once
 * setGpsEnable(true)), and each Android fix reaches the listener as an AMapLocation on the main
 * thread. A negative minimum time asks for one fix only.
 */
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LocationManagerProxy
{
	private final LocationManager locationManager;
	private final Map<AMapLocationListener, List<LocationListener>> listeners =
			new HashMap<AMapLocationListener, List<LocationListener>>();
	private boolean gpsEnabled;

	private LocationManagerProxy(Context context)
	{
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public static LocationManagerProxy getInstance(Context context)
	{
		return new LocationManagerProxy(context);
	}

	public List<String> getProviders(boolean enabledOnly)
	{
		return locationManager.getProviders(enabledOnly);
	}

	/** The last fix of the provider, as an AMapLocation, or null. */
	public Location getLastKnownLocation(String provider)
	{
		Location location = locationManager.getLastKnownLocation(androidProvider(provider));
		return location != null ? new AMapLocation(location) : null;
	}

	public void requestLocationUpdates(String provider, long minTime, float minDistance,
			AMapLocationListener listener)
	{
		request(androidProvider(provider), minTime, minDistance, listener);
		if (gpsEnabled && LocationProviderProxy.AMapNetwork.equals(provider))
		{
			request(LocationManager.GPS_PROVIDER, minTime, minDistance, listener);
		}
	}

	public void requestLocationData(String provider, long minTime, float minDistance,
			AMapLocationListener listener)
	{
		requestLocationUpdates(provider, minTime, minDistance, listener);
	}

	/** Whether later requests for "lbs" also ask GPS. */
	public void setGpsEnable(boolean enable)
	{
		gpsEnabled = enable;
	}

	public void removeUpdates(AMapLocationListener listener)
	{
		List<LocationListener> forwarders = listeners.remove(listener);
		if (forwarders != null)
		{
			for (LocationListener forwarder : forwarders)
			{
				locationManager.removeUpdates(forwarder);
			}
		}
	}

	/** Stops every request made through this proxy. */
	public void destory()
	{
		for (AMapLocationListener listener : new ArrayList<AMapLocationListener>(listeners.keySet()))
		{
			removeUpdates(listener);
		}
	}

	private void request(String provider, long minTime, float minDistance,
			final AMapLocationListener listener)
	{
		LocationListener forwarder = new LocationListener()
		{
			@Override
			public void onLocationChanged(Location location)
			{
				listener.onLocationChanged(new AMapLocation(location));
			}

			@Override
			public void onStatusChanged(String provider, int status, Bundle extras)
			{
				listener.onStatusChanged(provider, status, extras);
			}

			@Override
			public void onProviderEnabled(String provider)
			{
				listener.onProviderEnabled(provider);
			}

			@Override
			public void onProviderDisabled(String provider)
			{
				listener.onProviderDisabled(provider);
			}
		};
		List<LocationListener> forwarders = listeners.get(listener);
		if (forwarders == null)
		{
			forwarders = new ArrayList<LocationListener>();
			listeners.put(listener, forwarders);
		}
		forwarders.add(forwarder);
		if (minTime < 0)
		{
			locationManager.requestSingleUpdate(provider, forwarder, Looper.getMainLooper());
		}
		else
		{
			locationManager.requestLocationUpdates(provider, minTime, Math.max(0, minDistance), forwarder,
					Looper.getMainLooper());
		}
	}

	private static String androidProvider(String provider)
	{
		return LocationProviderProxy.AMapNetwork.equals(provider) ? LocationManager.NETWORK_PROVIDER : provider;
	}
}
