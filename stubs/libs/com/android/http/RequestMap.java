/*
 * Stand-in for com.android.http.RequestMap of the app's HTTP client library (not served by Maven
 * Central): the text fields and files of one POST. Written from the app's calls.
 */
package com.android.http;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

public class RequestMap
{
	private final Map<String, String> fields = new LinkedHashMap<String, String>();
	private final Map<String, File> files = new LinkedHashMap<String, File>();

	/** A null value leaves the field out of the request. */
	public void put(String key, String value)
	{
		if (value != null)
		{
			fields.put(key, value);
		}
	}

	/** A null file leaves the part out of the request. */
	public void put(String key, File file)
	{
		if (file != null)
		{
			files.put(key, file);
		}
	}

	Map<String, String> getFields()
	{
		return fields;
	}

	Map<String, File> getFiles()
	{
		return files;
	}
}
