/*
 * Stands in for the app's servers on this machine: the TV and media feeds (data.tvprovider.example and the
 * other names of that server), the hotspot list (hotspots.netprovider.example), the FAQ pages
 * (www.northwind.example), the pictures the feeds point at, and Twitter's status page (status.twitter.com) and
 * search (api.twitter.com, by StubTwitter) with its OAuth request token (a fixed one). Plain http on
 * 127.0.0.1:80 and https on 127.0.0.1:443 (the key pair in server.p12 next to javax.net.ssl.trustStore, else
 * in target/stubs-host/). The app reaches it through -Djdk.net.hosts.file=stubs/host/hosts. The feeds and pages are computed by
 * StubFeeds from a data file (see sample-data.json); each picture the data names is a plain placeholder.
 * Tests: StubServers.start(json) before the app runs, StubServers.stop() after.
 */
package host.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Both servers share one handler and a daemon thread pool. The handler routes each request by its
 * Host header (port dropped, lower-cased) and path to StubFeeds, StubTwitter, a generated PNG or a
 * fixed text. A route that finds nothing answers 404, and a RuntimeException or JSONException
 * while computing answers 500 with the exception's text. stop() may be called when nothing runs,
 * which is how start() clears an earlier instance and cleans up after a failed bind.
 */
public final class StubServers {

	static final String PASSWORD = "stubhost";

	/** The names of the TV and media server; each serves the same feeds and pictures. */
	static final List<String> TV_HOSTS = Arrays.asList("data.tvprovider.example", "www.tvprovider.example",
			"data.tvguide.example", "www.media-portal.example", "data.cytavision.com.cy", "www.cytavision.com.cy");
	static final String HOTSPOTS_HOST = "hotspots.netprovider.example";
	static final String FAQ_HOST = "www.northwind.example";
	static final String TWITTER_STATUS_HOST = "status.twitter.com";
	static final String TWITTER_API_HOST = "api.twitter.com";

	private static HttpServer http;
	private static HttpsServer https;
	private static ExecutorService pool;

	private StubServers() {
	}

	/** Serves the data file until stop(). */
	public static void start(File data) throws Exception {
		start(new String(Files.readAllBytes(data.toPath()), "UTF-8"));
	}

	/** Serves the data (the JSON text of a data file) until stop(); a running instance is stopped first. */
	public static synchronized void start(String json) throws Exception {
		stop();
		JSONObject data = new JSONObject(json);
		final StubFeeds feeds = new StubFeeds(data);
		final StubTwitter twitter = new StubTwitter(data);
		HttpHandler handler = new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				try {
					answer(feeds, twitter, exchange);
				} finally {
					exchange.close();
				}
			}
		};
		pool = Executors.newCachedThreadPool(new ThreadFactory() {
			@Override
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, "stub-servers");
				t.setDaemon(true);
				return t;
			}
		});
		try {
			// The address the hosts file gives the servers' names (127.0.0.1 unless a test run maps them elsewhere).
			InetAddress address = InetAddress.getByName("data.tvprovider.example");
			http = HttpServer.create(new InetSocketAddress(address, 80), 0);
			http.createContext("/", handler);
			http.setExecutor(pool);
			https = HttpsServer.create(new InetSocketAddress(address, 443), 0);
			https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
			https.createContext("/", handler);
			https.setExecutor(pool);
		} catch (Exception e) {
			stop();
			throw e;
		}
		http.start();
		https.start();
	}

	public static synchronized void stop() {
		if (http != null) {
			http.stop(0);
			http = null;
		}
		if (https != null) {
			https.stop(0);
			https = null;
		}
		if (pool != null) {
			pool.shutdownNow();
			pool = null;
		}
	}

	private static SSLContext sslContext() throws Exception {
		String trustStore = System.getProperty("javax.net.ssl.trustStore");
		File file = trustStore != null ? new File(new File(trustStore).getAbsoluteFile().getParentFile(), "server.p12")
				: new File("target/stubs-host/server.p12");
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		InputStream in = new FileInputStream(file);
		try {
			keyStore.load(in, PASSWORD.toCharArray());
		} finally {
			in.close();
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keyStore, PASSWORD.toCharArray());
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(kmf.getKeyManagers(), null, null);
		return context;
	}

	private static void answer(StubFeeds feeds, StubTwitter twitter, HttpExchange exchange) throws IOException {
		String host = exchange.getRequestHeaders().getFirst("Host");
		host = host == null ? "" : host.replaceFirst(":\\d+$", "").toLowerCase(Locale.ROOT);
		String path = exchange.getRequestURI().getPath();
		Map<String, String> query = query(exchange.getRequestURI().getRawQuery());

		int status = 200;
		String type = null;
		byte[] body = null;
		try {
			// Every served host's root path answers only a fixed "OK" page, unlike the real sites,
			// which serve their own pages there.
			if ((TV_HOSTS.contains(host) || host.equals(HOTSPOTS_HOST) || host.equals(FAQ_HOST) || host.equals(TWITTER_STATUS_HOST))
					&& path.equals("/")) {
				type = "text/html; charset=UTF-8";
				body = "<html><body>OK</body></html>".getBytes("UTF-8");
			} else if (TV_HOSTS.contains(host) && path.startsWith("/xmldataout/")) {
				String xml = feeds.feed(path.substring("/xmldataout/".length()), query);
				if (xml != null) {
					type = "text/xml; charset=UTF-8";
					body = xml.getBytes("UTF-8");
				}
			} else if (TV_HOSTS.contains(host) && (path.startsWith("/logos/") || path.startsWith("/posters/"))) {
				body = picture(feeds, path.substring(path.lastIndexOf('/') + 1));
				type = "image/png";
			} else if (host.equals(HOTSPOTS_HOST) && path.equals("/logo.php")) {
				body = picture(feeds, query.get("f"));
				type = "image/png";
			} else if (host.equals(HOTSPOTS_HOST) && path.matches("/index\\.php/(gr|en)/map\\.xml")) {
				String xml = feeds.hotspots(path.contains("/gr/") ? "el" : "en");
				if (xml != null) {
					type = "text/xml; charset=UTF-8";
					body = xml.getBytes("UTF-8");
				}
			} else if (host.equals(FAQ_HOST) && path.startsWith("/faq-")) {
				String[] parts = path.substring("/faq-".length()).split("/");
				String html = null;
				if (parts.length == 1 || (parts.length == 2 && parts[1].equals("en"))) {
					html = feeds.faqPage(parts[0], parts.length == 2 ? "en" : "el");
				}
				if (html != null) {
					type = "text/html; charset=UTF-8";
					body = html.getBytes("UTF-8");
				}
			} else if (host.equals(TWITTER_API_HOST) && path.equals("/1.1/search/tweets.json")) {
				type = "application/json; charset=UTF-8";
				body = twitter.search(query).getBytes("UTF-8");
				status = twitter.rateLimited ? 429 : 200;
			} else if (host.equals(TWITTER_API_HOST) && path.equals("/oauth/request_token")) {
				type = "text/plain; charset=UTF-8";
				body = "oauth_token=request-token&oauth_token_secret=request-secret&oauth_callback_confirmed=true".getBytes("UTF-8");
			}
		} catch (RuntimeException | JSONException e) {
			status = 500;
			type = "text/plain; charset=UTF-8";
			body = String.valueOf(e).getBytes("UTF-8");
		}
		if (body == null) {
			status = 404;
			type = "text/plain; charset=UTF-8";
			body = ("Not found: " + host + path).getBytes("UTF-8");
		}

		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	private static Map<String, String> query(String raw) throws UnsupportedEncodingException {
		Map<String, String> query = new HashMap<String, String>();
		if (raw == null) {
			return query;
		}
		for (String pair : raw.split("&")) {
			int eq = pair.indexOf('=');
			String name = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			query.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
		}
		return query;
	}

	/** A small PNG in a colour taken from the file name, for each picture the data names; null for others. */
	private static byte[] picture(StubFeeds feeds, String name) throws IOException {
		if (name == null || !feeds.pictures().contains(name)) {
			return null;
		}
		int size = 32;
		int rgb = name.hashCode() & 0xffffff;
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		for (int y = 0; y < size; y++) {
			raw.write(0);
			for (int x = 0; x < size; x++) {
				boolean border = x < 2 || y < 2 || x >= size - 2 || y >= size - 2;
				raw.write(border ? 0x20 : rgb >> 16);
				raw.write(border ? 0x20 : (rgb >> 8) & 0xff);
				raw.write(border ? 0x20 : rgb & 0xff);
			}
		}
		ByteArrayOutputStream idat = new ByteArrayOutputStream();
		DeflaterOutputStream deflate = new DeflaterOutputStream(idat, new Deflater());
		deflate.write(raw.toByteArray());
		deflate.close();

		ByteArrayOutputStream png = new ByteArrayOutputStream();
		png.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
		ByteArrayOutputStream header = new ByteArrayOutputStream();
		writeInt(header, size);
		writeInt(header, size);
		header.write(new byte[] { 8, 2, 0, 0, 0 }); // 8 bits, RGB, no interlace
		chunk(png, "IHDR", header.toByteArray());
		chunk(png, "IDAT", idat.toByteArray());
		chunk(png, "IEND", new byte[0]);
		return png.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream png, String type, byte[] data) throws IOException {
		byte[] typeBytes = type.getBytes("US-ASCII");
		writeInt(png, data.length);
		png.write(typeBytes);
		png.write(data);
		CRC32 crc = new CRC32();
		crc.update(typeBytes);
		crc.update(data);
		writeInt(png, (int) crc.getValue());
	}

	private static void writeInt(ByteArrayOutputStream out, int value) {
		out.write(value >>> 24);
		out.write((value >>> 16) & 0xff);
		out.write((value >>> 8) & 0xff);
		out.write(value & 0xff);
	}
}
