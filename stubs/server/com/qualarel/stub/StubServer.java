package com.qualarel.stub;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

/**
 * Stand-in for the app's backend: every *.example host of stubs/hosts on 127.0.0.1, http port 80 and https port 443
 * (keystore from -Dstub.keystore / -Dstub.storepass). Each path is an Endpoint of the registry that the areas fill;
 * "<folder>/*" answers every file of that folder, the file name in param "file".
 * Start by hand from the project root: java -cp <test classes>:<gson jar> com.qualarel.stub.StubServer
 */
public class StubServer {
	/** One request the app sent: method, normalized path, query and form params, and whether it came over https. */
	public record Request(String method, String path, Map<String, String> params, boolean secure) {
	}

	private static final List<Request> requests = new CopyOnWriteArrayList<>();
	private static volatile StubData data;
	private static volatile Map<String, Endpoint> endpoints;
	private static boolean started;

	public static void main(String[] args) {
		start();
	}

	public static synchronized void start() {
		if (started) {
			return;
		}
		reset();
		try {
			char[] pass = System.getProperty("stub.storepass", "qualarel").toCharArray();
			KeyStore keys = KeyStore.getInstance(new File(System.getProperty("stub.keystore", "target/stub-server.jks")), pass);
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(keys, pass);
			SSLContext ssl = SSLContext.getInstance("TLS");
			ssl.init(kmf.getKeyManagers(), null, null);
			ExecutorService pool = Executors.newFixedThreadPool(4);
			// binds where the hosts file (-Djdk.net.hosts.file) points the backend's names
			InetAddress address = InetAddress.getByName("api.service.example");
			HttpServer http = HttpServer.create(new InetSocketAddress(address, 80), 0);
			HttpsServer https = HttpsServer.create(new InetSocketAddress(address, 443), 0);
			https.setHttpsConfigurator(new HttpsConfigurator(ssl));
			for (HttpServer s : Arrays.asList(http, https)) {
				s.createContext("/", StubServer::handle);
				s.setExecutor(pool);
				s.start();
			}
		} catch (Exception e) {
			throw new IllegalStateException("stand-in server did not start", e);
		}
		started = true;
	}

	/** Reloads the data files, rebuilds the registry and forgets the recorded requests. */
	public static synchronized void reset() {
		StubData d = new StubData();
		Map<String, Endpoint> e = new HashMap<>();
		e.put("/img/*", p -> picture(p.get("file")));
		e.put("/article/*", p -> article(d, p.get("file")));
		AccountApi.register(e, d);
		HomeApi.register(e, d);
		ContentApi.register(e, d);
		FollowerApi.register(e, d);
		SettingApi.register(e, d);
		ChatApi.register(e, d);
		data = d;
		endpoints = e;
		requests.clear();
	}

	/** The current state, for a test to look at or to set up. */
	public static StubData data() {
		return data;
	}

	/** The requests since the last reset, oldest first (clear() forgets them). */
	public static List<Request> requests() {
		return requests;
	}

	private static void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		if (path.length() > 1 && path.endsWith("/")) {
			path = path.substring(0, path.length() - 1);
		}
		Map<String, String> params = new LinkedHashMap<>();
		parse(ex.getRequestURI().getRawQuery(), params);
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		byte[] in = ex.getRequestBody().readAllBytes();
		if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
			parse(new String(in, StandardCharsets.UTF_8), params);
		}
		Endpoint e = endpoints.get(path);
		if (e == null) {
			int slash = path.lastIndexOf('/');
			e = endpoints.get(path.substring(0, slash) + "/*");
			if (e != null) {
				params.put("file", path.substring(slash + 1));
			}
		}
		requests.add(new Request(ex.getRequestMethod(), path, params, ex instanceof HttpsExchange));
		int code = 200;
		Reply reply;
		try {
			if (e == null) {
				code = 404;
				reply = new Reply("text/plain", ("no endpoint " + path).getBytes(StandardCharsets.UTF_8));
			} else {
				Object body;
				synchronized (StubServer.class) {
					body = e.answer(params);
				}
				reply = body instanceof Reply ? (Reply) body
						: new Reply("application/json; charset=utf-8", body.toString().getBytes(StandardCharsets.UTF_8));
			}
		} catch (RuntimeException x) {
			x.printStackTrace();
			code = 500;
			reply = new Reply("text/plain", x.toString().getBytes(StandardCharsets.UTF_8));
		}
		ex.getResponseHeaders().set("Content-Type", reply.type);
		ex.sendResponseHeaders(code, reply.body.length == 0 ? -1 : reply.body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(reply.body);
		}
	}

	private static void parse(String query, Map<String, String> params) {
		if (query == null || query.isEmpty()) {
			return;
		}
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
	}

	/** /img/<name>.png: a solid 48x48 picture whose colour comes from the name. */
	private static Reply picture(String name) {
		int rgb = Color.HSBtoRGB((name.hashCode() & 0xffff) / 65536f, 0.5f, 0.85f);
		BufferedImage img = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
		int[] pixels = new int[48 * 48];
		Arrays.fill(pixels, rgb);
		img.setRGB(0, 0, 48, 48, pixels, 0, 48);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(img, "png", out);
		} catch (IOException x) {
			throw new IllegalStateException(x);
		}
		return new Reply("image/png", out.toByteArray());
	}

	/** /article/<imgTextId>.html: the article page of articles.json. */
	private static Reply article(StubData d, String file) {
		JsonObject a = StubData.first(d.articles, "imgTextId", file.replace(".html", ""));
		if (a == null) {
			return Reply.html("<html><body>文章不存在</body></html>");
		}
		return Reply.html("<html><head><meta charset=\"utf-8\"><title>" + a.get("title").getAsString() + "</title></head><body><h2>"
				+ a.get("title").getAsString() + "</h2><p>" + StubData.day(a.get("dayAgo").getAsInt(), "yyyy-MM-dd") + "</p><img src=\""
				+ a.get("img").getAsString() + "\"/><p>" + a.get("text").getAsString() + "</p></body></html>");
	}
}
