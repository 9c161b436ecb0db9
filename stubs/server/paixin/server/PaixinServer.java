/*
 * Stand-in for the app's server (test code, not the app): the backend the app calls on its
 * placeholder hosts (stubs/hosts points them all at this machine). It answers on port 80 (HTTP)
 * and 443 (HTTPS, key from -Dpaixin.keystore / -Dpaixin.keystore.password, a PKCS12 file) with
 * the same handlers, keeps its data in memory and routes "/api/<endpoint>" whatever the host.
 * Every other GET path serves an uploaded image (Images).
 *
 * Areas register their endpoints in their constructors: server.handle("login", request -> ...).
 */
package paixin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class PaixinServer {

	/** One endpoint's work: the reply to a request. */
	public interface Handler {
		Reply handle(Request request) throws Exception;
	}

	public static final String SESSION_COOKIE = "PXSESSID";
	private static final Charset UTF8 = Charset.forName("UTF-8");

	private static PaixinServer running;

	private final Map<String, Handler> handlers = new HashMap<String, Handler>();
	private final Map<String, Session> sessions = new HashMap<String, Session>();
	private final SecureRandom random = new SecureRandom();
	private HttpServer httpServer;
	private HttpsServer httpsServer;
	private ExecutorService executor;

	public final Images images = new Images();
	public final Accounts accounts = new Accounts(this);
	public final People people = new People(this);
	public final Photos photos = new Photos(this);
	public final Settings settings = new Settings(this);
	public final Communities communities = new Communities(this);
	public final Chats chats = new Chats(this);
	public final PhotoDetails photoDetails = new PhotoDetails(this);
	/** The endpoints asked for over plain HTTP, not HTTPS. */
	public final Set<String> plainHttpEndpoints = Collections.synchronizedSet(new HashSet<String>());

	private PaixinServer() {
	}

	/** Starts a server with empty data on 127.0.0.1:80 and :443 (stopping a running one first). */
	public static synchronized PaixinServer start() throws Exception {
		stop();
		PaixinServer server = new PaixinServer();
		server.bind();
		running = server;
		return server;
	}

	public static synchronized void stop() {
		if (running != null) {
			running.httpServer.stop(0);
			running.httpsServer.stop(0);
			running.executor.shutdownNow();
			running = null;
		}
	}

	/** The last SMS code the running server "texted" to this phone (registration or reset), or null. */
	public static String lastSmsCode(String phone) {
		return running.accounts.lastSmsCode(phone);
	}

	/** Registers the handler of "/api/<endpoint>", e.g. handle("regcode/fpwd", ...). */
	public void handle(String endpoint, Handler handler) {
		handlers.put(endpoint, handler);
	}

	/** The handler of "/api/<endpoint>", so that one replaced for a while can be put back. */
	public Handler handler(String endpoint) {
		return handlers.get(endpoint);
	}

	/** A fresh random hex string (tokens, session ids, keys). */
	public String randomHex(int bytes) {
		byte[] value = new byte[bytes];
		random.nextBytes(value);
		StringBuilder text = new StringBuilder();
		for (byte part : value) {
			text.append(String.format("%02x", part & 0xff));
		}
		return text.toString();
	}

	public int randomNumber(int bound) {
		return random.nextInt(bound);
	}

	private void bind() throws Exception {
		InetAddress loopback = InetAddress.getLoopbackAddress();
		// One thread answers both ports, so the handlers never run at the same time.
		executor = Executors.newSingleThreadExecutor();
		HttpHandler handler = new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				try {
					answer(exchange);
				} finally {
					exchange.close();
				}
			}
		};
		httpServer = HttpServer.create(new InetSocketAddress(loopback, 80), 0);
		httpServer.createContext("/", handler);
		httpServer.setExecutor(executor);
		httpsServer = HttpsServer.create(new InetSocketAddress(loopback, 443), 0);
		httpsServer.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
		httpsServer.createContext("/", handler);
		httpsServer.setExecutor(executor);
		httpServer.start();
		httpsServer.start();
	}

	private static SSLContext sslContext() throws Exception {
		String path = System.getProperty("paixin.keystore", "target/paixin-stand-in.p12");
		char[] password = System.getProperty("paixin.keystore.password", "paixin-stand-in").toCharArray();
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		InputStream input = new FileInputStream(path);
		try {
			keyStore.load(input, password);
		} finally {
			input.close();
		}
		KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keyManagers.init(keyStore, password);
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(keyManagers.getKeyManagers(), null, null);
		return context;
	}

	private void answer(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getRawPath();
		byte[] body = Request.readAll(exchange.getRequestBody());
		if (!path.startsWith("/api/")) {
			byte[] image = images.get(path.substring(1));
			if (image == null || !"GET".equals(exchange.getRequestMethod())) {
				send(exchange, 404, "text/plain", ("no such file: " + path).getBytes(UTF8));
			} else {
				send(exchange, 200, Images.contentType(path), image);
			}
			return;
		}
		String endpoint = path.substring("/api/".length());
		if (!(exchange instanceof HttpsExchange)) {
			plainHttpEndpoints.add(endpoint);
		}
		Session session = session(exchange);
		Handler handler = handlers.get(endpoint);
		Reply reply;
		int status = 200;
		if (handler == null) {
			status = 404;
			reply = Reply.fail("no such endpoint: " + endpoint);
		} else {
			try {
				Request request = new Request(session, exchange.getRequestURI().getRawQuery(),
						exchange.getRequestHeaders().getFirst("Content-Type"), body);
				reply = handler.handle(request);
			} catch (Reply.Failure failure) {
				reply = Reply.fail(failure.getMessage());
			} catch (Exception exception) {
				exception.printStackTrace();
				status = 500;
				reply = Reply.fail("server error: " + exception);
			}
		}
		if (reply.file != null) {
			send(exchange, status, reply.fileType, reply.file);
			return;
		}
		send(exchange, status, "application/json; charset=utf-8", reply.toJson(randomHex(16)).getBytes(UTF8));
	}

	/** The session the request's cookie names; a new one (and its Set-Cookie) when none. */
	private Session session(HttpExchange exchange) {
		String cookies = exchange.getRequestHeaders().getFirst("Cookie");
		if (cookies != null) {
			for (String cookie : cookies.split(";")) {
				cookie = cookie.trim();
				if (cookie.startsWith(SESSION_COOKIE + "=")) {
					Session session = sessions.get(cookie.substring(SESSION_COOKIE.length() + 1));
					if (session != null) {
						return session;
					}
				}
			}
		}
		Session session = new Session(randomHex(16));
		sessions.put(session.id, session);
		exchange.getResponseHeaders().add("Set-Cookie", SESSION_COOKIE + "=" + session.id + "; Path=/");
		return session;
	}

	private static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", contentType);
		exchange.sendResponseHeaders(status, body.length);
		OutputStream output = exchange.getResponseBody();
		output.write(body);
		output.close();
	}
}
