/*
 * Stand-in for com.android.http.LoadControler of the app's HTTP client library (not served by
 * Maven Central). The app only declares a field of this type and never calls it.
 */
package com.android.http;

public interface LoadControler
{
}
