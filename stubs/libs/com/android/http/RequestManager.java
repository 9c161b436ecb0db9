/*
 * Stand-in for com.android.http.RequestManager of the app's HTTP client library (not served by
 * Maven Central), written from the app's calls. A real HTTP client: each request runs on a worker
 * thread over HttpURLConnection (redirects followed, https with the JVM's default trust; bodies
 * are buffered, so a POST may be redirected). A POST is form-urlencoded, or multipart/form-data
 * when its RequestMap holds files. The session cookie from Set-Cookie is kept in theCookie and
 * sent back as "Cookie" on every request; theToken, when set, goes out as the request header
 * "token". The listener is called on the main thread.
 */
package com.android.http;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class RequestManager
{
	public interface RequestListener
	{
		void onRequest();

		void onSuccess(String response, String url, int actionId);

		void onError(String errorMsg, String url, int actionId);
	}

	private static final String CHARSET = "UTF-8";
	private static final int TIMEOUT_MS = 15000;
	private static RequestManager instance;

	public boolean alreadyLogin;
	public String user;
	public String password;
	public String theToken;
	/** The session cookies as sent in the "Cookie" header, e.g. "PHPSESSID=ab12; lang=zh". */
	public String theCookie;

	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final ExecutorService executor = Executors.newFixedThreadPool(4, new ThreadFactory()
	{
		@Override
		public Thread newThread(Runnable runnable)
		{
			Thread thread = new Thread(runnable, "RequestManager");
			thread.setDaemon(true);
			return thread;
		}
	});

	public static synchronized RequestManager getInstance()
	{
		if (instance == null)
		{
			instance = new RequestManager();
		}
		return instance;
	}

	public void resetCookie()
	{
		theCookie = null;
	}

	public void get(String url, RequestListener listener)
	{
		get(url, listener, 0);
	}

	public void get(String url, RequestListener listener, int actionId)
	{
		send("GET", url, null, false, listener, actionId);
	}

	public void post(String url, Object data, RequestListener listener)
	{
		post(url, data, listener, 0);
	}

	/**
	 * data is a RequestMap (multipart when it holds files), a String (sent as the body as it is),
	 * or null (an empty body).
	 */
	public void post(String url, Object data, RequestListener listener, int actionId)
	{
		send("POST", url, data, false, listener, actionId);
	}

	public void postFile(String url, RequestMap data, RequestListener listener, int actionId)
	{
		send("POST", url, data, true, listener, actionId);
	}

	private void send(final String method, final String url, final Object data,
			final boolean multipart, final RequestListener listener, final int actionId)
	{
		if (Looper.myLooper() == Looper.getMainLooper())
		{
			listener.onRequest();
		}
		else
		{
			mainHandler.post(new Runnable()
			{
				@Override
				public void run()
				{
					listener.onRequest();
				}
			});
		}
		executor.execute(new Runnable()
		{
			@Override
			public void run()
			{
				String response = null;
				String error = null;
				try
				{
					response = execute(method, url, data, multipart);
				}
				catch (IOException | RuntimeException e)
				{
					error = e.getMessage() != null ? e.getMessage() : e.toString();
				}
				final String result = response;
				final String errorMsg = error;
				mainHandler.post(new Runnable()
				{
					@Override
					public void run()
					{
						if (errorMsg == null)
						{
							listener.onSuccess(result, url, actionId);
						}
						else
						{
							listener.onError(errorMsg, url, actionId);
						}
					}
				});
			}
		});
	}

	private String execute(String method, String url, Object data, boolean multipart)
			throws IOException
	{
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try
		{
			connection.setConnectTimeout(TIMEOUT_MS);
			connection.setReadTimeout(TIMEOUT_MS);
			connection.setInstanceFollowRedirects(true);
			connection.setUseCaches(false);
			connection.setRequestMethod(method);
			String cookie = theCookie;
			if (cookie != null && cookie.length() > 0)
			{
				connection.setRequestProperty("Cookie", cookie);
			}
			String token = theToken;
			if (token != null && token.length() > 0)
			{
				connection.setRequestProperty("token", token);
			}
			if ("POST".equals(method))
			{
				writeBody(connection, data, multipart);
			}
			int code = connection.getResponseCode();
			for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet())
			{
				// Header names are case-insensitive (the JDK's HttpServer sends "Set-cookie").
				if ("Set-Cookie".equalsIgnoreCase(header.getKey()))
				{
					keepCookies(header.getValue());
				}
			}
			if (code < 200 || code > 299)
			{
				throw new IOException("HTTP " + code + " " + connection.getResponseMessage());
			}
			return readAll(connection.getInputStream(), charsetOf(connection.getContentType()));
		}
		finally
		{
			connection.disconnect();
		}
	}

	private void writeBody(HttpURLConnection connection, Object data, boolean multipart)
			throws IOException
	{
		connection.setDoOutput(true);
		RequestMap map = data instanceof RequestMap ? (RequestMap) data : null;
		if (map != null && (multipart || !map.getFiles().isEmpty()))
		{
			String boundary = "----RequestManager" + UUID.randomUUID().toString().replace("-", "");
			connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			OutputStream out = connection.getOutputStream();
			try
			{
				writeMultipart(out, map, boundary);
			}
			finally
			{
				out.close();
			}
			return;
		}
		byte[] body;
		if (map != null)
		{
			body = formEncode(map.getFields()).getBytes(CHARSET);
		}
		else
		{
			body = data == null ? new byte[0] : data.toString().getBytes(CHARSET);
		}
		connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + CHARSET);
		OutputStream out = connection.getOutputStream();
		try
		{
			out.write(body);
		}
		finally
		{
			out.close();
		}
	}

	private static String formEncode(Map<String, String> fields) throws UnsupportedEncodingException
	{
		StringBuilder builder = new StringBuilder();
		for (Map.Entry<String, String> entry : fields.entrySet())
		{
			if (builder.length() > 0)
			{
				builder.append('&');
			}
			builder.append(URLEncoder.encode(entry.getKey(), CHARSET)).append('=')
					.append(URLEncoder.encode(entry.getValue(), CHARSET));
		}
		return builder.toString();
	}

	private static void writeMultipart(OutputStream out, RequestMap map, String boundary)
			throws IOException
	{
		for (Map.Entry<String, String> entry : map.getFields().entrySet())
		{
			out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey()
					+ "\"\r\nContent-Type: text/plain; charset=" + CHARSET + "\r\n\r\n").getBytes(CHARSET));
			out.write(entry.getValue().getBytes(CHARSET));
			out.write("\r\n".getBytes(CHARSET));
		}
		for (Map.Entry<String, File> entry : map.getFiles().entrySet())
		{
			File file = entry.getValue();
			String type = URLConnection.guessContentTypeFromName(file.getName());
			if (type == null)
			{
				type = "application/octet-stream";
			}
			out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey()
					+ "\"; filename=\"" + file.getName() + "\"\r\nContent-Type: " + type + "\r\n\r\n")
					.getBytes(CHARSET));
			InputStream in = new FileInputStream(file);
			try
			{
				byte[] buffer = new byte[8192];
				int count;
				while ((count = in.read(buffer)) != -1)
				{
					out.write(buffer, 0, count);
				}
			}
			finally
			{
				in.close();
			}
			out.write("\r\n".getBytes(CHARSET));
		}
		out.write(("--" + boundary + "--\r\n").getBytes(CHARSET));
	}

	/** Merges each "name=value" of the Set-Cookie headers into theCookie, by name. */
	private synchronized void keepCookies(List<String> setCookies)
	{
		if (setCookies == null || setCookies.isEmpty())
		{
			return;
		}
		Map<String, String> cookies = new LinkedHashMap<String, String>();
		if (theCookie != null)
		{
			for (String pair : theCookie.split(";"))
			{
				putCookie(cookies, pair);
			}
		}
		for (String header : setCookies)
		{
			putCookie(cookies, header.split(";", 2)[0]);
		}
		StringBuilder builder = new StringBuilder();
		for (Map.Entry<String, String> entry : cookies.entrySet())
		{
			if (builder.length() > 0)
			{
				builder.append("; ");
			}
			builder.append(entry.getKey()).append('=').append(entry.getValue());
		}
		theCookie = builder.toString();
	}

	/** Puts the cookie of one "name=value" pair into cookies; a pair without a name is skipped. */
	private static void putCookie(Map<String, String> cookies, String pair)
	{
		int equals = pair.indexOf('=');
		if (equals > 0)
		{
			cookies.put(pair.substring(0, equals).trim(), pair.substring(equals + 1).trim());
		}
	}

	private static String charsetOf(String contentType)
	{
		if (contentType != null)
		{
			for (String part : contentType.split(";"))
			{
				part = part.trim();
				if (part.toLowerCase().startsWith("charset="))
				{
					return part.substring("charset=".length()).replace("\"", "");
				}
			}
		}
		return CHARSET;
	}

	private static String readAll(InputStream in, String charset) throws IOException
	{
		try
		{
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int count;
			while ((count = in.read(buffer)) != -1)
			{
				bytes.write(buffer, 0, count);
			}
			return new String(bytes.toByteArray(), charset);
		}
		finally
		{
			in.close();
		}
	}
}
