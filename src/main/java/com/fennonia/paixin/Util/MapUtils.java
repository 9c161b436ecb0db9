/*
 * Looks up the device position through the location proxy and shows results as toasts. The
 * openGPSSettings overloads prompt for and open the system location settings when GPS is off.
 * getLocationObject picks one enabled provider, returns its cached fix and leaves the caller's
 * listener registered for updates. sendLoaction uses it with a listener that shows one fix and
 * then unregisters, while getLocationManagerProxy makes its own network-only request.
 */
package com.fennonia.paixin.Util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.location.LocationProviderProxy;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MapUtils
{
	/**
	 * Keys in the map from getLocationObject, naming which provider gave the cached fix.
	 */
	public final static String NETWORK = "NETWORK";
	public final static String GPS = "GPS";

	/**
	 * 如果GPS未开启，提示并打开位置设置页面
	 * 
	 * @param context
	 */
	public static void openGPSSettings(Context context)
	{
		LocationManager alm = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		// Returns without a prompt when GPS is on, so only a disabled GPS leads to the settings
		// page.
		if (alm.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER))
		{
			return;
		}
		else
		{
			Toast.makeText(context, "请开启GPS！", Toast.LENGTH_SHORT).show();

			Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
			context.startActivity(intent);
		}
	}

	/**
	 * 如果GPS未开启，提示并打开位置设置页面
	 * 
	 * @param currentActivity
	 */
	public static void openGPSSettings(Activity currentActivity)
	{
		LocationManager alm = (LocationManager) currentActivity
				.getSystemService(Context.LOCATION_SERVICE);
		if (alm.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER))
		{
			return;
		}
		else
		{
			Toast.makeText(currentActivity, "请开启GPS！", Toast.LENGTH_SHORT).show();

			Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
			// Request code 0 comes back to this activity's onActivityResult once the user leaves
			// the settings page.
			currentActivity.startActivityForResult(intent, 0); // 设置完成后返回到原来的界面
		}
	}

	public final static long mLocationUpdateMinTime = 60; // 侦听器通知之间的最小时间间隔
	public final static float mLocationUpdateMinDistance = 1; // 侦听器通知地点之间的最小距离

	/**
	 * 获取位置
	 */
	public static Map<String, Location> getLocationObject(Context context, AMapLocationListener l)
	{
		return getLocationObject(LocationManagerProxy.getInstance(context), l);
	}

	/**
	 * Stops at the first enabled provider, in the proxy's order, that is GPS or network, and skips
	 * any other provider, so the listener is registered on one provider only. The map holds at
	 * most one entry. It is empty when no such provider is enabled or the chosen one has no cached
	 * fix. The listener stays registered after return.
	 */
	private static Map<String, Location> getLocationObject(LocationManagerProxy locationApi, AMapLocationListener l)
	{
		Map<String, Location> lMap = new HashMap<String, Location>();
		// Passing true lists only providers that are currently enabled.
		List<String> providers = locationApi.getProviders(true);

		for (String provider : providers)
		{
			if (LocationManager.GPS_PROVIDER.equals(provider))
			{
				Location location = locationApi.getLastKnownLocation(provider);
				if (location != null)
				{
					lMap.put(GPS, location);
				}

				locationApi.requestLocationUpdates(provider, mLocationUpdateMinTime,
						mLocationUpdateMinDistance, l);
				break;
			}
			else if (LocationManager.NETWORK_PROVIDER.equals(provider))
			{
				Location location = locationApi.getLastKnownLocation(provider);
				if (location != null)
				{
					lMap.put(NETWORK, location);
				}
				locationApi.requestLocationUpdates(provider, mLocationUpdateMinTime,
						mLocationUpdateMinDistance, l);
				break;
			}
		}

		return lMap;
	}

	/**
	 * Toasts the position once as "lat, lng", for example "31.2, 121.5". The listener acts only on
	 * a non-null fix with error code 0 and then removes itself from the same proxy instance.
	 * Failed fixes keep it waiting, and later fixes show nothing. The cached map returned by
	 * getLocationObject is ignored.
	 */
	public static void sendLoaction(final Context context)
	{
		final LocationManagerProxy locationApi = LocationManagerProxy.getInstance(context);

		final AMapLocationListener l = new AMapLocationListener()
		{

			@Override
			public void onLocationChanged(Location location)
			{

			}

			@Override
			public void onLocationChanged(AMapLocation loction)
			{
				if (loction != null && loction.getAMapException().getErrorCode() == 0)
				{
					Double geoLat = loction.getLatitude();
					Double geoLng = loction.getLongitude();
					String str = (geoLat + ", " + geoLng);
					Toast.makeText(context, str, Toast.LENGTH_SHORT).show();
					locationApi.removeUpdates(this);
				}
			}

			@Override
			public void onProviderDisabled(String provider)
			{

			}

			@Override
			public void onProviderEnabled(String provider)
			{

			}

			@Override
			public void onStatusChanged(String provider, int status, Bundle extras)
			{

			}

		};
		getLocationObject(locationApi, l);
	}
	
	/**
	 * Requests network location with an anonymous listener that toasts every fix with error code
	 * 0. That listener is not removed here, so it keeps firing while the returned proxy delivers
	 * updates.
	 */
	public static LocationManagerProxy getLocationManagerProxy(final Context context) {
		LocationManagerProxy mLocationManagerProxy = LocationManagerProxy
				.getInstance(context);
		mLocationManagerProxy.requestLocationData(
				LocationProviderProxy.AMapNetwork, -1, -1, new AMapLocationListener() {

					@Override
					public void onLocationChanged(Location location) {}

					@Override
					public void onLocationChanged(
							AMapLocation amapLocation) {// 定位回调函数
						if (amapLocation != null
								&& amapLocation.getAMapException()
										.getErrorCode() == 0) {
							
							Double locationLat = amapLocation.getLatitude();
							Double locationLng = amapLocation.getLongitude();
							String position = (locationLat + ", " + locationLng);
							Toast.makeText(context, position, Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onProviderDisabled(String provider) {}

					@Override
					public void onProviderEnabled(String provider) {}

					@Override
					public void onStatusChanged(String provider, int status,
							Bundle extras) {}
				});

		// Turns off GPS use on the proxy after the network request is registered.
		mLocationManagerProxy.setGpsEnable(false);
		return mLocationManagerProxy;
	}
}
