/*
 * Stand-in for the error of an AMap location fix (com.amap.api.location.core.AMapLocException of
 * the old AMap location SDK, whose API Maven Central no longer serves). Fixes come from Android's
 * own location providers here, so each one carries error code 0 (no error).
 */
package com.amap.api.location.core;

public class AMapLocException
{
	private final int errorCode;

	public AMapLocException(int errorCode)
	{
		this.errorCode = errorCode;
	}

	public int getErrorCode()
	{
		return errorCode;
	}
}
